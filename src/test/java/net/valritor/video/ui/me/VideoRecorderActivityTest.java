/*
 * Robolectric tests of the video recorder. The setup fakes one back camera with a 720p MP4 profile
 * and grants the camera and audio permissions. It then opens the recorder from My videos' popup
 * and fires surfaceCreated so the camera opens. hold() presses the shoot button, posts timer ticks
 * as message 1 to mHandler, checks the time shown and the file being written, then releases. At 10
 * ticks or more the editor starts with the clip; fewer delete the file and warn. Leaving must stop
 * the ticks.
 */
package net.valritor.video.ui.me;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import net.valritor.video.AppTest;
import net.valritor.video.R;
import net.valritor.video.ui.video.EditVideoActivity;
import net.valritor.video.utils.TimeUtils;
import net.valritor.video.view.VideoRecorderView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Record a video: hold the button at least 10 s, then the editor; a shorter clip is deleted with a warning. */
public class VideoRecorderActivityTest extends AppTest {

    private ActivityController<VideoRecorderActivity> screen;
    private VideoRecorderActivity recorder;

    @Before
    public void openRecorder() throws Exception {
        // The permissions are granted up front, so the recorder needs no permission request before
        // using the camera and microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // the device: one back camera that records 720p mp4
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is registered as a back camera, and the profile on the next line belongs to
        // that same camera id.
        ShadowCamera.addCameraInfo(0, back);
        // The profile describes an MP4 file with H.264 video at 1280×720, 30 fps and 5000000
        // bit/s, and AAC audio at 96000 bit/s, 44100 Hz with one channel.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_HIGH,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 5000000, 30, 1280, 720,
                MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        logIn();
        MyVideoActivity myVideos = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        Thread.sleep(350); // xUtils drops an @Event click that comes within 300 ms of the last one
        myVideos.findViewById(R.id.ib_other).performClick();
        Thread.sleep(350); // xUtils drops an @Event click that comes within 300 ms of the last one
        // The ll_one entry of the popup opened by ib_other is the one that starts the recorder.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_one).performClick();
        screen = Robolectric.buildActivity(VideoRecorderActivity.class, shadowOf(myVideos).getNextStartedActivity()).setup();
        recorder = screen.get();
        VideoRecorderView view = recorder.findViewById(R.id.videoRecorderView);
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(view).getFakeSurfaceHolder();
        // The loop works on a copy, so callbacks added or removed during surfaceCreated cannot
        // disturb it.
        for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) {
            callback.surfaceCreated(surface); // the preview's surface is ready: the camera opens
        }
    }

    /** Holds the shoot button for the given number of timer ticks (seconds), then lets it go. */
    private File hold(int seconds) {
        View shoot = recorder.findViewById(R.id.shoot_button);
        // Pressing the shoot button starts recording into the recorder view's file.
        shoot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int i = 0; i < seconds; i++) {
            // Each message 1 sent to mHandler counts as one second, so n messages stand for n
            // seconds held without waiting in real time.
            recorder.mHandler.sendEmptyMessage(1);
        }
        idle(java.time.Duration.ZERO);
        TextView time = recorder.findViewById(R.id.tv_time);
        // the screen's own one-second timer runs too and may have added a tick
        assertTrue(time.getText().toString().compareTo(TimeUtils.s2hms(seconds)) >= 0);
        File clip = ((VideoRecorderView) recorder.findViewById(R.id.videoRecorderView)).getmVecordFile();
        // The clip's file must exist while recording, before the button is released.
        assertTrue(clip.exists());
        // Releasing the button ends the clip, and the recorder then keeps it or deletes it
        // according to its length.
        shoot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(java.time.Duration.ZERO);
        return clip;
    }

    @Test
    public void tenSecondsOrMoreGoToTheEditor() throws Exception {
        File clip = hold(10);
        Intent edit = shadowOf(recorder).getNextStartedActivity();
        assertEquals(EditVideoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(clip.toString(), edit.getStringExtra("video_path"));
        // video_long is at least the 10 seconds held; it may be more, because the screen's own
        // timer can add a tick.
        assertTrue(edit.getIntExtra("video_long", 0) >= 10); // the seconds held
        assertTrue(clip.getName().endsWith(".mp4"));
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void aShorterClipIsDeletedWithAWarning() throws Exception {
        // Three seconds is under the 10-second minimum, so the clip is deleted, video_time_limit
        // is toasted, no editor starts and the recorder stays open.
        File clip = hold(3);
        assertFalse(clip.exists());
        assertEquals(recorder.getString(R.string.video_time_limit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(recorder).getNextStartedActivity());
        assertFalse(recorder.isFinishing());
    }

    @Test
    public void leavingStopsTheSecondsTicking() throws Exception {
        recorder.findViewById(R.id.iv_back).performClick();
        screen.pause().stop().destroy();
        // Any tick still queued is dropped, so a message found after the one-second sleep could
        // only have been posted again after the screen was destroyed.
        recorder.mHandler.removeMessages(1);
        Thread.sleep(1100);
        assertFalse(recorder.mHandler.hasMessages(1));
    }
}
