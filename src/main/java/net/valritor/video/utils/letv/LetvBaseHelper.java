package net.valritor.video.utils.letv;

import android.content.res.Configuration;

import com.letv.controller.LetvPlayer;
import com.letv.skin.v4.V4PlaySkin;

/**
 * Keeps the LeCloud player and its skin in step with the activity: pauses on onPause and plays on
 * onResume again only if it was this helper that paused, releases on onDestroy, and switches the
 * skin to full screen in landscape.
 */
public class LetvBaseHelper {

	/**
	 * Called once the first frame is shown, when the duration is known.
	 */
	public PlayerRenderCallback renderCallback;

	protected LetvPlayer player;
	protected V4PlaySkin skin;
	private boolean pausedHere;

	/**
	 * Null until the player is set up.
	 */
	public LetvPlayer getPlayer() {
		return player;
	}

	public void onResume() {
		if (player != null && pausedHere) {
			pausedHere = false;
			player.start();
		}
	}

	public void onPause() {
		if (player != null && player.isPlaying()) {
			player.pause();
			pausedHere = true;
		}
	}

	public void onDestroy() {
		if (player != null) {
			player.release();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (skin != null) {
			skin.setFullScreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
		}
	}

	public interface PlayerRenderCallback {
		void onRender();
	}
}
