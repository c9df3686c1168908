package net.valritor.video.utils.letv;

import android.content.Context;
import android.os.Bundle;

import com.letv.controller.LetvPlayer;
import com.letv.skin.v4.V4PlaySkin;
import com.letv.universal.notice.UIObserver;

import java.util.Observable;

/**
 * Plays a LeCloud video (params from LetvParamsUtils.setVodParams) in the V4 skin.
 */
public class LetvNormalAndPanoHelper extends LetvBaseHelper {

	/**
	 * Creates the player, gives it to the skin and starts playing; renderCallback runs on the first
	 * frame.
	 */
	public void init(Context context, Bundle vodParams, V4PlaySkin skin) {
		this.skin = skin;
		player = new LetvPlayer(vodParams);
		skin.setPlayer(player);
		player.attachObserver(new UIObserver() {
			@Override
			public void update(Observable observable, Object data) {
				if (((Bundle) data).getInt("state") == LetvPlayer.STATE_FIRST_FRAME && renderCallback != null) {
					renderCallback.onRender();
				}
			}
		});
		player.start();
	}
}
