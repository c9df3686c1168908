/*
 * Robolectric tests for picking a local video. deviceVideo plants an mp4 under DCIM and registers,
 * through the media shadows, the size, length and frame the framework reports for it. openChooser
 * reaches the chooser from My videos through its popup menu. Each test then polls until the
 * asynchronously filled grid or empty sign appears, and checks names, lengths, covers and the
 * hand-off to the editor. EditVideoActivityTest reuses deviceVideo to plant its clip.
 */
package net.valritor.video.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import net.valritor.video.AppTest;
import net.valritor.video.R;
import net.valritor.video.ui.me.MyVideoActivity;
import net.valritor.video.utils.TimeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choose a local video: the mp4 files under DCIM with thumbnail, name and length; a pick goes to the editor. */
public class ChooseVideoActivityTest extends AppTest {

    /** A video file on the device, as the media framework would read it: 300 x 200, the given length. */
    static File deviceVideo(File file, int ms) throws Exception {
        // Creates the folders on the way, such as DCIM/Camera, because Files.write fails when the
        // parent directory is missing.
        file.getParentFile().mkdirs();
        // Writes twelve fixed bytes so the file exists and is not empty; what the chooser learns
        // about the video comes from the shadow registrations below, not from these bytes.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "300");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "200");
        // The length is registered in milliseconds as a string, e.g. "95000", which the chooser
        // shows and passes on as 95 seconds.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        // getFrameAtTime works in microseconds, so the frame sits at half the length: for 95000 ms
        // that is 95000 * 1000 / 2 = 47,500,000 µs. The long literal keeps the product from
        // overflowing int for clips longer than about 35 minutes.
        ShadowMediaMetadataRetriever.addFrame(path, ms * 1000L / 2, Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        // A MediaPlayer prepared on this path reports the same length, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return file;
    }

    /**
     * The other-actions button shows a popup, and its ll_two entry starts the chooser, which
     * openNext builds from the started intent.
     */
    private static ChooseVideoActivity openChooser(MyVideoActivity myVideos) throws Exception {
        Thread.sleep(350); // xUtils drops an @Event click that comes within 300 ms of the last one
        myVideos.findViewById(R.id.ib_other).performClick();
        Thread.sleep(350); // xUtils drops an @Event click that comes within 300 ms of the last one
        // The popup is found through the application shadow, as it is not in the activity's own
        // view tree.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_two).performClick();
        return openNext(myVideos);
    }

    @Test
    public void theMp4FilesUnderDcimAreShownAndAPickGoesToTheEditor() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File clip = deviceVideo(new File(dcim, "Camera/clip.mp4"), 95000);
        // A file without the mp4 ending directly under DCIM; the grid's single child shows it is
        // left out while the clip in a subfolder is found.
        Files.write(new File(dcim, "notes.txt").toPath(), new byte[]{1});
        logIn();
        MyVideoActivity myVideos = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        ChooseVideoActivity chooser = openChooser(myVideos);
        GridView grid = chooser.findViewById(R.id.gv_main);
        // The grid fills asynchronously, so the test polls until exactly one cell exists.
        waitUntil("the local video", () -> grid.getChildCount() == 1);
        View item = grid.getChildAt(0);
        assertEquals("clip.mp4", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
        // 95000 ms shows as 95 seconds, formatted by TimeUtils.s2hms.
        assertEquals(TimeUtils.s2hms(95), ((TextView) item.findViewById(R.id.tv_time)).getText().toString());
        assertNotNull(((ImageView) item.findViewById(R.id.iv_cover)).getDrawable());

        grid.performItemClick(item, 0, 0);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Robolectric does not route the chooser's result by itself, so it is handed to My videos
        // by hand; My videos then starts the editor.
        myVideos.onActivityResult(3667, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        Intent edit = shadowOf(myVideos).getNextStartedActivity();
        assertEquals(EditVideoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), edit.getStringExtra("video_path"));
        // video_long carries whole seconds: 95000 ms becomes 95.
        assertEquals(95, edit.getIntExtra("video_long", 0));
    }

    @Test
    public void aVideoWithoutAPictureOrWhoseCoverCannotBeWrittenIsStillListed() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        deviceVideo(new File(dcim, "Camera/clip.mp4"), 95000);
        // Writing the cover to clip.png must then fail, and the clip must still get its cell.
        new File(dcim, "Camera/clip.png").mkdirs(); // the cover's place is taken by a folder
        File broken = new File(dcim, "broken.mp4"); // the media framework reads nothing from it
        Files.write(broken.toPath(), new byte[]{1});
        // Preparing a MediaPlayer on broken.mp4 throws, so its length cannot be read; the grid
        // must still reach two cells, one per mp4 file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getAbsolutePath()), new IOException("unsupported"));
        logIn();
        ChooseVideoActivity chooser = openChooser(Robolectric.buildActivity(MyVideoActivity.class).setup().get());
        GridView grid = chooser.findViewById(R.id.gv_main);
        waitUntil("both videos", () -> grid.getChildCount() == 2);
    }

    @Test
    public void withoutVideosTheEmptySignShows() throws Exception {
        // Nothing is planted, so DCIM holds no video and the grid stays empty.
        logIn();
        ChooseVideoActivity chooser = openChooser(Robolectric.buildActivity(MyVideoActivity.class).setup().get());
        View empty = chooser.findViewById(R.id.rl_empty);
        // rl_empty only shows after the asynchronous scan finds nothing, so the test polls
        // isShown.
        waitUntil("the empty sign", empty::isShown);
        assertEquals(chooser.getString(R.string.no_video), ((TextView) chooser.findViewById(R.id.tv_sign)).getText().toString());
    }
}
