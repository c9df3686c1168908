/*
 * Wraps a TXVodPlayer video player in a touch skin with play and pause, skip buttons, a seek bar
 * with tappable marks, a playback-rate picker and full-screen switching. The host sets the static
 * mVideoPath, calls playVideo, and forwards its activity's onResume, onPause and onDestroy. Player
 * events arrive in onPlayEvent, which moves the seek bar, writes the mm:ss labels and records the
 * position in the static progressValue. The pause, skip and resume paths seek from that value.
 * Swipes on the video view change brightness, volume or position, and a Handler message hides the
 * controls after a delay. The context must be an Activity, because several methods cast it to one.
 */
package net.valritor.video.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lecloud.leutils.TimerUtils;
import com.letv.skin.model.Label;
import com.letv.skin.utils.DeviceUtil;
import com.letv.skin.utils.DisplayUtils;
import com.quaravex.android.util.toast.ToastUtil;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.List;
import java.util.Locale;

import net.valritor.video.R;

/**
 * Its own click and play listener. Every button in the inflated layout reports to onClick, and
 * player events come back through onPlayEvent.
 */
public class TXPlaySkin extends RelativeLayout implements View.OnClickListener, ITXLivePlayListener {
    private static final String TAG = "TXPlaySkin";
    private Context context;

    private MarkSeekBar mSeekBar;
    private TXVodPlayer mTXVodPlayer ;
    private TXVodPlayConfig mTXPlayConfig = null;
    private TXCloudVideoView mTXCloudVideoView;
    private ImageView playImageView;
    private TextView mProgressTime;
    private TextView mProgressDuration;
    private TextView rateTv,addRateTv,minusRateTv;
    private ImageView backIv;
    private ImageView fullsrceenImageView;
    private RelativeLayout mainRl;
    private RelativeLayout contraLayout;
    private RelativeLayout loading_layout;
    private RelativeLayout operation_layout;
    private RelativeLayout speed_layout;
    private LinearLayout rateLayout;
    private ImageView playFastIv,playRewindIv,fastIv,rewindIv;
    private ImageView operation_bg;
    private ProgressBar operation_progress;

    private List<Label> labelList;

    /**
     * Index into mRateArray. The value 5 selects 1f, normal speed, and the end event and stopPlay
     * reset it to that.
     */
    private int mRateIndex = 5;
    /**
     * Sixteen rates, so valid indexes run from 0 to 15. The rate buttons clamp the index to that
     * range.
     */
    private float[] mRateArray = new float[]{0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 1f, 1.1f, 1.2f,1.3f, 1.4f, 1.5f, 2.0f, 2.5f, 3.0f, 3.5f, 4.0f};
    /**
     * Static, so every instance shares it. playVideo reads it, and it must be set before that
     * call.
     */
    public static String mVideoPath = "";

    /**
     * Time in milliseconds of the last seek-bar release or accepted progress event. onPlayEvent
     * ignores progress events less than 500 ms after it.
     */
    private long mTrackingTouchTS = 0;
    private boolean mStartSeek = false; //用来标记进度条是否处于手动拖动状态，手动拖动时不自动更新进度条的位置
    /**
     * Last known playback position in seconds. It is static, so all instances share one value.
     */
    public static int progressValue = 0;

    private boolean    isFullScreen    = false;
    /**
     * Set by playVideo and cleared by stopPlay. onPause and onResume check it before touching the
     * player.
     */
    boolean mVideoPlay  = false;
    /**
     * True while the user has paused with the play button. An activity pause then leaves the
     * player alone, and the later resume does not restart it.
     */
    boolean mVideoPause = false;
    /**
     * Marks a pause made by onPause, so onResume resumes only what it paused itself.
     */
    boolean mAutoPause = false;
    /**
     * Drives the play button toggle. It starts true, and the end event sets it false so the next
     * tap resumes.
     */
    private boolean isPlaying =true;
    private int mScreenWidth;
    private AudioManager mAudioManager;
    /**
     * Gesture mode flags for the current swipe. At most one is true, and ACTION_UP clears both.
     */
    private boolean isAdjust = false,isSpeed= false;
    /**
     * Distance in raw pixels from the touch-down point that a swipe must pass on an axis before
     * that axis picks a gesture mode.
     */
    private int threshold = 108;
    /**
     * what code of the delayed message whose handling hides the control bar and rate buttons.
     */
    private static final int HIDECONTRE = 0;

    /**
     * Called on each progress event while no mark list has been set. The seek bar max then holds
     * the duration, so setListLabel can place the marks.
     */
    public PlayerRenderCallback renderCallback;
    public TXPlaySkin(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public TXPlaySkin(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public TXPlaySkin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        this.context = context;
        initView();
    }

    /**
     * Inflates the skin, caches its child views, wires the click, seek-bar and touch listeners,
     * and then creates the player. Each constructor calls it once.
     */
    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_txplay_skin,null);

        // The screen width is read once here. The touch handler uses half of it to choose between
        // brightness and volume.
        mScreenWidth = DeviceUtil.getScreenWidth(context);

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        mTXCloudVideoView = (TXCloudVideoView)view.findViewById(R.id.video_view);
        mainRl = (RelativeLayout) view.findViewById(R.id.rl_main);
        backIv = (ImageView) view.findViewById(R.id.iv_back);
        contraLayout = (RelativeLayout) view.findViewById(R.id.custom_videoview_contrlayout);
        rateLayout = (LinearLayout) view.findViewById(R.id.rate_layout);
        rateTv = (TextView) view.findViewById(R.id.tv_rate);
        addRateTv = (TextView) view.findViewById(R.id.tv_rate_add);
        minusRateTv = (TextView) view.findViewById(R.id.tv_rate_minus);
        playImageView = (ImageView) view.findViewById(R.id.custom_videoview_play);
        playFastIv = (ImageView) view.findViewById(R.id.custom_videoview_fast);
        playRewindIv = (ImageView) view.findViewById(R.id.custom_videoview_rewind);
        mSeekBar = (MarkSeekBar) view.findViewById(R.id.custom_videoview_seekbar);
        fullsrceenImageView = (ImageView) view.findViewById(R.id.custom_videoview_fullscreen);
        mProgressDuration = (TextView) view.findViewById(R.id.custom_videoview_duration);
        mProgressTime = (TextView) view.findViewById(R.id.custom_videoview_time);
        loading_layout = (RelativeLayout) view.findViewById(R.id.loading_layout);
        operation_layout = (RelativeLayout) view.findViewById(R.id.operation_layout);
        speed_layout = (RelativeLayout) view.findViewById(R.id.speed_layout);
        fastIv = (ImageView) view.findViewById(R.id.iv_fast);
        rewindIv = (ImageView) view.findViewById(R.id.iv_rewind);
        operation_bg = (ImageView) view.findViewById(R.id.operation_bg);
        operation_progress = (ProgressBar) view.findViewById(R.id.operation_progress);

        // The overlay bar shows volume and brightness as a percentage, so 100 is full.
        operation_progress.setMax(100);
        mSeekBar.setPadding(0,0,0,0);

        addView(view);

        mainRl.setOnClickListener(this);
        backIv.setOnClickListener(this);
        addRateTv.setOnClickListener(this);
        minusRateTv.setOnClickListener(this);
        playImageView.setOnClickListener(this);
        playFastIv.setOnClickListener(this);
        playRewindIv.setOnClickListener(this);
        fullsrceenImageView.setOnClickListener(this);
        mSeekBar.setMyOnSeekBarChangeListener(new MarkSeekBar.MyOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean bFromUser) {
                // The bar counts seconds, so 125 is shown as "02:05". Minutes are not folded into
                // hours, so 3725 shows as "62:05".
                if (mProgressTime != null) {
                    mProgressTime.setText(String.format(Locale.CHINA,
                            "%02d:%02d", progress / 60, progress % 60));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops onPlayEvent from moving the thumb while the user drags it.
                mStartSeek = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the finger lifts, not on every change during the drag. The time
                // stamp after it then holds off player updates for 500 ms while the seek
                // completes.
                if (mTXVodPlayer != null) {
                    mTXVodPlayer.seek(seekBar.getProgress());
                }
                mTrackingTouchTS = System.currentTimeMillis();
                mStartSeek = false;
            }

            @Override
            public void onShowPopupWindow(final Label label) {
                // The mark's title and time over the bar; tapping it seeks there.
                View contentView = LayoutInflater.from(context).inflate(R.layout.item_pop, null);
                TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
                // The label time must be a whole number of seconds; Integer.parseInt throws a
                // NumberFormatException otherwise.
                tv_title.setText(label.getTitle() + "    " + TimerUtils.stringForTime(Integer.parseInt(label.getTime().trim())));
                // Measures the content before it is shown, so its width and height can be used to
                // place the popup.
                contentView.measure(0, 0);
                final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                tv_title.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        seek(Integer.parseInt(label.getTime().trim()));
                        popupWindow.dismiss();
                    }
                });
                int[] location = new int[2];
                mSeekBar.getLocationInWindow(location);
                // The x value centres the popup on the mark's screen position, counted from the
                // bar's left edge in the window. The y value puts its bottom edge on the bar's top
                // edge.
                popupWindow.showAtLocation(mSeekBar, Gravity.NO_GRAVITY,
                        location[0] + (int) label.getScreenPos() - contentView.getMeasuredWidth() / 2,
                        location[1] - contentView.getMeasuredHeight());
            }
        });
        // Returns true for every event, so this view receives the whole gesture. A tap with no big
        // move only toggles the controls on ACTION_UP.
        mTXCloudVideoView.setOnTouchListener(new OnTouchListener() {
            private float x;
            private float y;
            private float lastX;
            private float lastY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // A touch in progress cancels any pending auto-hide. ACTION_UP decides
                        // again whether to schedule one.
                        handler.removeMessages(HIDECONTRE);
                        x = event.getRawX();
                        y = event.getRawY();
                        lastX = x;
                        lastY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        x = event.getRawX();
                        y = event.getRawY();
                        // lastX and lastY are set only on ACTION_DOWN, so these deltas measure the
                        // total distance from the touch-down point, not the step since the last
                        // move.
                        float deltaX = x - lastX;
                        float deltaY = y - lastY;
                        float absdeltaX = Math.abs(deltaX);
                        float absdeltaY = Math.abs(deltaY);
                        // When both axes pass the threshold, the longer one wins. When neither
                        // passes, the mode from the earlier moves of the same swipe carries on.
                        if(absdeltaX > threshold && absdeltaY > threshold) {
                            if (absdeltaX < absdeltaY) {
                                isAdjust = true;
                                isSpeed = false;
                            } else {
                                isAdjust = false;
                                isSpeed = true;
                            }
                        }else if(absdeltaX < threshold && absdeltaY > threshold) {
                            isAdjust = true;
                            isSpeed = false;
                        }else if(absdeltaX > threshold && absdeltaY < threshold) {
                            isAdjust = false;
                            isSpeed = true;
                        }
                        if(isAdjust){
                            // A vertical swipe on the left half of the screen changes brightness,
                            // and on the right half it changes volume. The sign is flipped because
                            // raw y grows downward, so an upward swipe raises the level.
                            if(x < mScreenWidth /2){
                                changeBrightness(-deltaY);
                            }else{
                                changeVolume(-deltaY);
                            }
                        }else if(isSpeed){
                            changeProgress(deltaX);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Hides the gesture overlays and ends the swipe mode, then toggles the
                        // control bar. When it shows the bar, it schedules the bar to hide after 5
                        // seconds.
                        operation_layout.setVisibility(View.GONE);
                        speed_layout.setVisibility(View.GONE);
                        rewindIv.setVisibility(View.GONE);
                        fastIv.setVisibility(View.GONE);
                        isSpeed=false;
                        isAdjust=false;

                        if (contraLayout.getVisibility() == View.GONE) {
                            contraLayout.setVisibility(VISIBLE);
                            rateLayout.setVisibility(View.VISIBLE);
                            handler.removeMessages(HIDECONTRE);
                            handler.sendEmptyMessageDelayed(HIDECONTRE, 5 * 1000);
                        } else {
                            contraLayout.setVisibility(GONE);
                            rateLayout.setVisibility(View.GONE);
                            handler.removeMessages(HIDECONTRE);
                        }
                        break;
                }
                return true;
            }
        });
        initPlayer();
    }
    //进度 X轴 快进快退
    float lastDeltaX = 0;
    /**
     * Moves the position one second per qualifying move event once the swipe passes 200 pixels.
     * For example, at progress 40, a move to deltaX 250 after 230 gives 41, and a move to -210
     * gives 39. The player is sought on every call, even when the position did not change.
     */
    private void changeProgress(float deltaX) {

        int position = mSeekBar.getProgress();
        if (Math.abs(deltaX - lastDeltaX) > 10) {
            if (deltaX > 200) {
                if (speed_layout.getVisibility() == View.GONE){
                    speed_layout.setVisibility(View.VISIBLE);
                }
                fastIv.setVisibility(View.VISIBLE);
                rewindIv.setVisibility(View.GONE);
                position = Math.min(position + 1, mSeekBar.getMax());

            } else if (deltaX < -200) {
                if (speed_layout.getVisibility() == View.GONE){
                    speed_layout.setVisibility(View.VISIBLE);
                }
                rewindIv.setVisibility(View.VISIBLE);
                fastIv.setVisibility(View.GONE);
                position = Math.max(position - 1, 0);
            }
        }
        lastDeltaX = deltaX;
        // mTXVodPlayer is used without a null check here. initPlayer has set it by the time a
        // touch can arrive.
        mTXVodPlayer.seek(position);
        mSeekBar.setProgress(position);
        loading_layout.setVisibility(GONE);
    }


    //音量 Y轴 增减
    private void changeVolume(float deltaY){
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The step is the swipe's share of the view height times a quarter of the volume range.
        // For example, 300 px on a 600 px view with a maximum of 15 gives 300/600*15/4 = 1.875,
        // truncated to 1.
        int index = (int) (deltaY / (float) mTXCloudVideoView.getHeight() * max / 4F);
        int volume = Math.max(current + index, 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume,0);
        if (operation_layout.getVisibility() == View.GONE){
            operation_layout.setVisibility(View.VISIBLE);
        }

        if (volume > max) {
            volume= max;
        }
        operation_bg.setImageResource(R.mipmap.player_volume);
        // Scales the volume to the overlay's 0..100 range. For example, 7 of 15 gives 46.
        operation_progress.setProgress(volume * 100 / max);
    }

    //亮度 Y轴 增减
    private void changeBrightness(float deltaY) {
        // The brightness is changed for this window only, through its screenBrightness attribute.
        // This requires the context to be an Activity.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        float mBrightness = lp.screenBrightness;
        // A negative value (no window override yet) means the system's brightness, 0..255, is shown.
        if (mBrightness < 0)
            mBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
        // A swipe the full height of the view changes brightness by 1/12. For example, 300 px on a
        // 600 px view adds about 0.042.
        float index = deltaY / (float) mTXCloudVideoView.getHeight() / 12F;
        mBrightness = mBrightness + index;
        if (mBrightness > 1.0f)
            mBrightness = 1.0f;
        // The lower clamp is 0.01 rather than 0, so the override stays a positive value and keeps
        // working.
        if (mBrightness < 0.01f)
            mBrightness = 0.01f;
        lp.screenBrightness = mBrightness;
        if (operation_layout.getVisibility() == View.GONE){
            operation_layout.setVisibility(View.VISIBLE);
        }
        operation_bg.setImageResource(R.mipmap.player_brightness);
        ((Activity) context).getWindow().setAttributes(lp);
        operation_progress.setProgress((int) (mBrightness * 100));
    }


    /**
     * Handles only the HIDECONTRE message. It is posted 5 seconds after a tap shows the controls
     * and is cancelled by any new touch or click.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case HIDECONTRE:
                    contraLayout.setVisibility(GONE);
                    rateLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Builds the player only once and binds it to the video view, with this class as its listener.
     * The config is set with its default values.
     */
    private void initPlayer(){
        if (mTXVodPlayer == null) {
            mTXVodPlayer = new TXVodPlayer(context);
            mTXPlayConfig = new TXVodPlayConfig();
            mTXVodPlayer.setPlayerView(mTXCloudVideoView);
            mTXVodPlayer.setPlayListener(this);
            mTXVodPlayer.enableHardwareDecode(true);
            mTXVodPlayer.setRenderRotation(0);

            mTXVodPlayer.setConfig(mTXPlayConfig);
        }

    }
    public TXVodPlayer getPlayer(){
        return mTXVodPlayer;
    }
    @Override
    public void onClick(View v) {
        // Any button press cancels the pending auto-hide, and no new one is scheduled here.
        handler.removeMessages(HIDECONTRE);
        switch (v.getId()){
            case R.id.iv_back:
                // While in full screen, back leaves full screen. Otherwise it stops playback,
                // clearing the last frame, and finishes the Activity.
                if(isFullScreen == true){
                    setNormalScreen();
                }else{
                    stopPlay(true);
                    ((Activity)context).finish();
                }
                break;
            case R.id.tv_rate_add:
                mRateIndex = Math.min(mRateIndex + 1, mRateArray.length - 1);
                setRate();
                break;
            case R.id.tv_rate_minus:
                mRateIndex = Math.max(mRateIndex - 1, 0);
                setRate();
                break;
            case R.id.custom_videoview_rewind:
                // Skips back 10 seconds from the last recorded position, not lower than 0. For
                // example, at 7 it goes to 0. The forward button likewise adds 10, capped at the
                // bar max.
                int r = Math.max(progressValue - 10, 0);
                mTXVodPlayer.seek(r);
                break;
            case R.id.custom_videoview_play:
                // Pausing stores the bar position in progressValue. Resuming seeks back to that
                // value before resume, so a pause after the end event, or from the lifecycle,
                // restarts where the bar showed.
                if (isPlaying ) {
                    isPlaying = false;
                    mVideoPause = true;
                    playImageView.setImageResource(R.mipmap.player_btn_play);
                    pause();
                } else {
                    isPlaying = true;
                    mVideoPause = false;
                    playImageView.setImageResource(R.mipmap.player_btn_pause);
                    mTXVodPlayer.seek(progressValue);
                    mTXVodPlayer.resume();
                }

                break;

            case R.id.custom_videoview_fast:
                int f = Math.min(progressValue + 10, mSeekBar.getMax());
               mTXVodPlayer.seek(f);
                break;
            case R.id.custom_videoview_fullscreen:
                if(isFullScreen == false){
                    setFullScreen();
                }else{
                    setNormalScreen();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Applies the current index to the player and the label. For example, index 11 sets the player
     * to 2.0 and shows "x2.0".
     */
    public void setRate() {
        mTXVodPlayer.setRate(mRateArray[mRateIndex]);
        rateTv.setText("x"+mRateArray[mRateIndex]);
    }

    public int getCurrentTime(){
        return progressValue;
    }

    /**
     * The orientation requests and the finish in onClick cast the context to an Activity. A
     * different context causes a ClassCastException.
     */
    public void setFullScreen(){
        ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        isFullScreen = true;
        setScreen();
    }

    public void setNormalScreen(){
        ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isFullScreen =false;
        setScreen();
    }

    /**
     * Resizes the skin and the rate-button column to fit the mode: 48x120 dp with 24sp text in
     * full screen, 36x80 dp with 18sp text otherwise. The column is right-aligned and vertically
     * centred with a 16 dp right margin. The skin's own parameters are LinearLayout ones, which
     * fit a LinearLayout parent.
     */
    public void setScreen(){
        LayoutParams layoutParams;
        if(isFullScreen==true){
            setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            fullsrceenImageView.setImageResource(R.mipmap.player_normal_screen);
            addRateTv.setTextSize(24f);
            minusRateTv.setTextSize(24f);
            layoutParams=new LayoutParams(DisplayUtils.dip2px(context,48f),
            DisplayUtils.dip2px(context,120f));
        }else{
            setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            fullsrceenImageView.setImageResource(R.mipmap.player_full_screen);
            layoutParams=new LayoutParams(DisplayUtils.dip2px(context,36f),
            DisplayUtils.dip2px(context,80f));
            addRateTv.setTextSize(18f);
            minusRateTv.setTextSize(18f);
        }
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(0,0,DisplayUtils.dip2px(context,16f),0);
        rateLayout.setLayoutParams(layoutParams);
    }

    /**
     * Needs a non-zero bar max, which the first progress event sets to the duration; otherwise the
     * long division throws an ArithmeticException. For example, a mark at 30 s in a 600 s video
     * gets position 50. Storing the list also stops renderCallback from firing.
     */
    public void setListLabel(List<Label> list){
        labelList = list;
        // The bar counts seconds (its max is the duration); marks are placed in thousandths of it.
        for (Label label : list) {
            label.setPosition(1000L * Long.parseLong(label.getTime().trim()) / mSeekBar.getMax());
        }
        mSeekBar.setListLabel(list);
    }

    /**
     * Records the bar position first, so the play button's resume path can seek back to it.
     */
    private void pause(){
        progressValue = mSeekBar.getProgress();
        mTXVodPlayer.pause();
    }

    /**
     * Resets the recorded position to 0 and leaves the player paused. When the player is still
     * playing it seeks to 0 first; otherwise it resets the bar directly.
     */
    private void stop(){
        progressValue =0;
        if (mTXVodPlayer.isPlaying()) {
            mTXVodPlayer.seek(0);
            mTXVodPlayer.pause();
        }else{
            mSeekBar.setProgress(0);
            mTXVodPlayer.pause();
        }

    }
    /**
     * Sets the chosen rate before starting, so a rate picked earlier or reset to 1x by stopPlay
     * takes effect from the first frame.
     */
    public void playVideo(){
        mTXVodPlayer.setRate(mRateArray[mRateIndex]);
        mTXVodPlayer.startPlay(mVideoPath);
        mVideoPlay = true;
    }
    public  void seek(int position){
        mTXVodPlayer.seek(position);
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        // Passes every event to the video view's log display before it is handled here.
        if (mTXCloudVideoView != null) {
            mTXCloudVideoView.setLogText(null, param, event);
        }
        // This event shows a toast and changes nothing else.
        if(event == 2008) {
            ToastUtil.makeToast(context,"LOADING");
        }else if (event == 2005) {
            // Progress events are ignored while the thumb is being dragged, so the bar does not
            // jump back under the finger.
            if (mStartSeek) {
                return;
            }
            int progress = param.getInt("EVT_PLAY_PROGRESS"); // 获取videoView的播放进度
            int duration = param.getInt("EVT_PLAY_DURATION"); // 获取视频总长度
            //mTrackingTouchTS是考虑到用户Seek后，存在一个SeekTo完成时间，
            // 在这个时间内不应该更新进度条，这里限制了500ms的间隔
            long curTS = System.currentTimeMillis();
            // Also limits bar updates to about one per 500 ms, since each accepted event moves the
            // time stamp forward.
            if (Math.abs(curTS - mTrackingTouchTS) < 500) {
                return;
            }
            mTrackingTouchTS = curTS;

            if (mSeekBar != null) {
                mSeekBar.setProgress(progress);
            }
            if (mProgressDuration != null) {
                mProgressDuration.setText(String.format(Locale.CHINA, "%02d:%02d", duration / 60, duration % 60));
            }
            if (mProgressTime != null) {
                mProgressTime.setText(String.format(Locale.CHINA, "%02d:%02d", progress / 60, progress % 60));
            }
            if (mSeekBar != null) {
                // The bar's max is the duration in seconds. setListLabel depends on this value to
                // place the marks.
                mSeekBar.setMax(duration);
            }
            progressValue = progress;
            // The first progress tells the duration: the marks can be placed from here on.
            if (labelList == null && renderCallback != null) {
                renderCallback.onRender();
            }
        } else if (event == 2006) { //video play end
            if (mProgressTime != null) {
                mProgressTime.setText(String.format(Locale.CHINA, "%s", "00:00"));
            }
            // At the end, it resets the time label, the play button and the rate to 1x, then stops
            // at position 0, so the next tap plays from the start.
            isPlaying = false;
            playImageView.setImageResource(R.mipmap.player_btn_play);
            mRateIndex = 5;
            setRate();
            stop();
        } else if (event == 2007) {
            // This event shows the loading overlay, and any other event not handled above hides
            // it.
            loading_layout.setVisibility(VISIBLE);
        } else {
            loading_layout.setVisibility(GONE);
        }
    }

    @Override
    public void onNetStatus(Bundle param) {
    }

    /**
     * Resumes only a pause that onPause made, then seeks to one second past the recorded position.
     */
    public void onResume(){
        mTXCloudVideoView.onResume();
        if (mVideoPlay && mAutoPause) {
            mTXVodPlayer.resume();
            mAutoPause = false;
        }
        mTXVodPlayer.seek(progressValue + 1);

    }

    /**
     * Pauses only a video that is playing and not paused by the user, and marks it with mAutoPause
     * so onResume can resume it.
     */
    public void onPause(){
        mTXCloudVideoView.onPause();
        if (mVideoPlay && !mVideoPause) {
            mTXVodPlayer.pause();
            mAutoPause = true;
        }
    }

    /**
     * Stops playback and clears the last frame. The player object stays referenced.
     */
    public void onDestroy(){
        mTXCloudVideoView.onDestroy();
        stopPlay(true);
    }

    /**
     * Detaches the listener first, so no more events reach onPlayEvent. The rate index goes back
     * to 1x, which playVideo applies on its next call.
     */
    public void stopPlay(boolean clearLastFrame) {
        if (mTXVodPlayer != null) {
            mTXVodPlayer.setPlayListener(null);
            mTXVodPlayer.stopPlay(clearLastFrame);
            mVideoPlay  = false;
            mRateIndex = 5;
        }
    }


    /**
     * Implemented by the host to learn when the seek bar knows the duration, so that the marks can
     * be set.
     */
    public interface PlayerRenderCallback{
        void onRender();
    }
}
