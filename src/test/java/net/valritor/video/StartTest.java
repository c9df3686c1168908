/*
 * Drives LaunchActivity from a fresh setup under Robolectric in two ways. On a first start, the
 * test waits out the launch screen and opens the guide screen, then fakes the guide video's
 * surface and playback. It skips the guide, picks Chinese, and checks the stored choice and the
 * move to MainActivity. With the first-start flag cleared, the test goes straight to MainActivity,
 * waits for the recommended videos from the test server, collects the visible texts and saves a
 * screenshot.
 */
package net.valritor.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.quaravex.android.util.db.SharePrefHelper;

import net.valritor.video.ui.LaunchActivity;
import net.valritor.video.ui.MainActivity;
import net.valritor.video.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: first start through the guide and the language choice, later starts straight to the main screen. */
public class StartTest extends AppTest {

    @Test
    public void firstStartShowsTheGuideThenTheLanguageChoice() throws Exception {
        Uri guide = Uri.parse("http://video-host.example/video/user_guide.mp4");
        // Registers the guide URL with the shadow media player as a 20000 ms clip, so the
        // VideoView can prepare and play it without a network.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), guide, null),
                new ShadowMediaPlayer.MediaInfo(20000, 0));
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Runs the main looper's clock 2 s on, so the launch screen's timed step has started its
        // next activity before openNext reads it.
        idle(Duration.ofSeconds(2));
        SplashActivity splash = openNext(launch);
        ViewPager pager = splash.findViewById(R.id.vp_splash);
        assertEquals(5, pager.getAdapter().getCount());

        pager.setCurrentItem(4);
        VideoView video = splash.findViewById(R.id.vv_splash);
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(video).getFakeSurfaceHolder();
        // The loop iterates over a copy, so a callback that adds or removes callbacks does not
        // disturb it.
        for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) {
            callback.surfaceCreated(surface); // the video's surface is ready
        }
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        if (ask != null) { // not on Wi-Fi: asks before playing
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        TextView skip = splash.findViewById(R.id.tv_skip);
        // Skip is clicked only once it is enabled, which the test ties to the guide playing.
        waitUntil("skip to be enabled once the guide video plays", skip::isEnabled);
        skip.performClick();

        PopupWindow languages = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        languages.getContentView().findViewById(R.id.iv_language_chinese).performClick();
        // The choice is compared to the stored number as it is.
        assertEquals(20529, SharePrefHelper.getInstance(splash).getPref("languages", 0));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** README's start: prints what the main screen shows and saves it as target/main-screen.png. */
    @Test
    public void laterStartsGoStraightToTheMainScreen() throws Exception {
        // With the first-start flag cleared, LaunchActivity skips the guide, as the instanceof
        // check below asserts.
        SharePrefHelper.getInstance(RuntimeEnvironment.getApplication()).setPref("isFirstStartApp", false);
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idle(Duration.ofSeconds(2));
        Activity main = openNext(launch);
        assertTrue(main instanceof MainActivity);
        GridView recommended = main.findViewById(R.id.gv_recommend);
        // Three recommended videos come from the test server's data.
        waitUntil("the home tab's recommended videos", () -> recommended.getCount() == 3);

        List<String> shown = new ArrayList<>();
        texts(main.getWindow().getDecorView(), shown);
        System.out.println("The main screen shows: " + shown);
        savePng(main, "target/main-screen.png");
        assertTrue(shown.contains("冰箱除霜方法"));
    }
}
