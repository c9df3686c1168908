/*
 * Full-screen press-and-hold video recorder that hands kept clips to EditVideoActivity. A Timer
 * ticks once a second into mHandler, which counts seconds in mTime only while toCount is set by
 * the shoot button. Pressing starts VideoRecorderView recording; releasing at 10 or more seconds,
 * or the view reporting that recording finished, sends a message to handler, whose finishActivity
 * opens the editor with the file path and length. Shorter clips are deleted and the camera
 * reinitialised. isFinish blocks the hand-off after onSaveInstanceState until onResume.
 */
package net.valritor.video.ui.me;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.ui.video.EditVideoActivity;
import net.valritor.video.utils.TimeUtils;
import net.valritor.video.view.VideoRecorderView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 自定义视频录制
 */
@ContentView(R.layout.activity_video_recorder)
public class VideoRecorderActivity extends BaseActivity {

    private VideoRecorderView mRecorderView;
    private ImageButton mShootBtn;
    /**
     * True after onResume, false once onSaveInstanceState stops the recorder; finishActivity acts
     * only while it is true.
     */
    private boolean isFinish = true;
    /**
     * Set by any touch on the shoot button and cleared on release; ticks advance mTime only while
     * it is true.
     */
    private boolean toCount = false;
    @ViewInject(R.id.iv_back)
    private ImageView backIv;
    @ViewInject(R.id.tv_time)
    private TextView timeTv;
    /**
     * Counted in whole timer ticks, so it follows the timer's phase rather than the exact moment
     * of the press.
     */
    private int mTime = 0;
    private Timer mTimer = new Timer();

    private TimerTask mTask = new TimerTask() {

        @Override
        public void run() {
            // The timer thread posts message 1 instead of touching views, so mTime and timeTv
            // change on the handler's thread.
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);
        }
    };

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (toCount) {
                mTime++;
                timeTv.setText(TimeUtils.s2hms(mTime));
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void init() {
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //手机录音权限初始化
        initPermission();
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void bindViews() {
        mRecorderView = (VideoRecorderView) findViewById(R.id.videoRecorderView);
        mShootBtn = (ImageButton) findViewById(R.id.shoot_button);
        // Ticks from now until onDestroy cancels the timer, whether or not anything is recording.
        mTimer.schedule(mTask, 0, 1000);
        mShootBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Set before the action is checked, so DOWN and MOVE events both turn counting on.
                toCount = true;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mShootBtn.setImageResource(R.mipmap.record_video_on);
                    mRecorderView.record(new VideoRecorderView.OnRecordFinishListener() {
                        @Override
                        public void onRecordFinish() {
                            // Captures mTime before the release path resets it to 0.
                            videoLong = mTime;
                            handler.sendEmptyMessage(1);
                        }
                    });
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    toCount = false;
                    mShootBtn.setImageResource(R.mipmap.record_video);
                    // Ten ticks is the shortest clip kept: 10 goes to the editor, 9 is deleted
                    // with a toast.
                    if (mTime >= 10) {
                        videoLong = mTime;
                        handler.sendEmptyMessage(1);
                    } else {
                        // Deletes the short clip, then stops and reinitialises the camera so the
                        // next press can record; an IOException there is only printed.
                        if (mRecorderView.getmVecordFile() != null)
                            mRecorderView.getmVecordFile().delete();
                        mRecorderView.stop();
                        try {
                            mRecorderView.initCamera();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(VideoRecorderActivity.this, R.string.video_time_limit, Toast.LENGTH_SHORT).show();
                    }

                    // Resets the count and display after either outcome, ready for the next press.
                    mTime = 0;
                    timeTv.setText(TimeUtils.s2hms(mTime));
                }
                // Consuming every event keeps the button receiving the ACTION_UP that ends
                // recording.
                return true;
            }
        });
    }

    /**
     * Request code that ties the permission request to its case in onRequestPermissionsResult.
     */
    private final int P_VIDEO = 2001;

    private void initPermission() {
        boolean hasPermission = ContextCompat.checkSelfPermission(VideoRecorderActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            // The answer arrives in onRequestPermissionsResult; nothing waits for it here.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, P_VIDEO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case P_VIDEO:
                // An empty result or a refusal closes the screen.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isFinish = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isFinish = false;
        mRecorderView.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the timer so no ticks are posted after the activity is gone.
        mTimer.cancel();
        super.onDestroy();
    }

    /**
     * The seconds recorded, kept when the clip goes to the editor (mTime is reset on release).
     */
    private int videoLong;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            finishActivity();
        }
    };

    private void finishActivity() {
        // The recorded file must be non-null here. Its path is passed to the editor as
        // "video_path", its length as "video_long".
        if (isFinish) {
            // Stops the recorder before handing the file to the editor and finishing.
            mRecorderView.stop();
            Intent intent = new Intent(context, EditVideoActivity.class);
            intent.putExtra("video_path", mRecorderView.getmVecordFile().toString());
            intent.putExtra("video_long", videoLong);
            startActivity(intent);
            finish();
        }
    }
}
