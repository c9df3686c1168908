package net.valritor.video.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;

import net.valritor.video.Constant;

/**
 * 视频录制：相机预览，record 开始用 MediaRecorder 录到 Constant.DEFAULT_FOLDER 下的 mp4 文件，
 * stop 结束录制并释放相机。
 */
public class VideoRecorderView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Longest clip; when it is reached the OnRecordFinishListener is called.
     */
    private static final int MAX_DURATION_MS = 5 * 60 * 1000;

    public interface OnRecordFinishListener {
        void onRecordFinish();
    }

    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    private File mVecordFile;
    private OnRecordFinishListener mOnRecordFinishListener;

    public VideoRecorderView(Context context) {
        this(context, null);
    }

    public VideoRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(this);
        setKeepScreenOn(true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            initCamera();
        } catch (Exception e) {
            // No camera, or no permission for it: the preview stays empty.
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
    }

    /**
     * Opens the camera and starts the preview (again after stop).
     */
    public void initCamera() throws IOException {
        freeCameraResource();
        mCamera = Camera.open();
        mCamera.setDisplayOrientation(90);
        mCamera.setPreviewDisplay(getHolder());
        mCamera.startPreview();
    }

    /**
     * Starts recording into a new file in Constant.DEFAULT_FOLDER.
     */
    public void record(OnRecordFinishListener onRecordFinishListener) {
        mOnRecordFinishListener = onRecordFinishListener;
        File dir = new File(Constant.DEFAULT_FOLDER);
        dir.mkdirs();
        try {
            mVecordFile = File.createTempFile("recording", ".mp4", dir);
            mCamera.unlock();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
            // The preview is turned for portrait; the file is marked the same way.
            mMediaRecorder.setOrientationHint(90);
            mMediaRecorder.setMaxDuration(MAX_DURATION_MS);
            mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && mOnRecordFinishListener != null) {
                        mOnRecordFinishListener.onRecordFinish();
                    }
                }
            });
            mMediaRecorder.setPreviewDisplay(getHolder().getSurface());
            mMediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the recording, if any, and releases the recorder and the camera.
     */
    public void stop() {
        if (mMediaRecorder != null) {
            mMediaRecorder.setOnInfoListener(null);
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop() fails when nothing was recorded yet (a very short press); the file is
                // then unusable and the caller deletes it.
                e.printStackTrace();
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        freeCameraResource();
    }

    private void freeCameraResource() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public File getmVecordFile() {
        return mVecordFile;
    }
}
