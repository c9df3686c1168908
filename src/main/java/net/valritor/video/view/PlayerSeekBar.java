/*
 * A player progress view that wraps a MarkSeekBar on a 0..1000 scale, keeps it in step with player
 * notices, and turns drags and taps on label dots into player seeks. initView inflates the bar,
 * using the layout the subclass names, and the popup content. initPlayer registers this view as an
 * observer and creates a PlayerTimer whose hideProgress hides the bar. update switches on the
 * bundle's "state": it resets, pauses or resumes the timer, shows the bar, or moves the thumb from
 * position notices, and it skips these while a touch is being tracked. On release, thousandths are
 * turned into milliseconds of duration and the player seeks and starts. setData turns label times
 * in seconds into thousandths for the dots.
 */
package net.valritor.video.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lecloud.leutils.ReUtils;
import com.lecloud.leutils.TimerUtils;
import com.lecloud.xutils.util.LogUtils;
import com.letv.skin.BaseView;
import com.letv.skin.model.Label;
import com.letv.skin.utils.PlayerTimer;
import com.letv.universal.notice.UIObserver;

import java.util.List;
import java.util.Observable;

import net.valritor.video.R;

public abstract class PlayerSeekBar extends BaseView implements UIObserver {
    private static final String TAG = "PlayerSeekbar";
    /**
     * Created in initView. reset and most other methods use it directly, so initView must run
     * first.
     */
    protected MarkSeekBar seekBar;
    private PlayerTimer playerTimer;
    /**
     * The bar value captured when a touch starts. It is restored when there is no player, and
     * setProgress adds to it.
     */
    private int progress;
    protected boolean isdragging = false;
    /**
     * While this is true, position notices (state 4901) leave the thumb alone, so it does not jump
     * under the finger.
     */
    protected boolean isTrackingTouch = false;
    private CurrentTime currentTime;
    private List<Label> listLabel;
    //不设置超时
    private final static int timeout = 0;

    public PlayerSeekBar(Context context) {
        super(context);
    }

    public PlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * These labels are only stored. setData replaces them and passes them to the bar.
     */
    public PlayerSeekBar(Context context, List<Label> listLabel) {
        super(context);
        this.listLabel = listLabel;
    }

    public void pauseSeek() {
        isdragging = true;
    }

    public void resumeSeek() {
        isdragging = false;

    }

    public void setCurrentTime(CurrentTime currentTime) {
        this.currentTime = currentTime;
    }

    @Override
    protected void initView(Context context) {
        // The layout's root must be a MarkSeekBar, or the cast throws.
        seekBar = (MarkSeekBar) LayoutInflater.from(context).inflate(ReUtils.getLayoutId(context, getLayout()), null);
        contentView = LayoutInflater.from(context).inflate(R.layout.item_pop, null);//初始化自定义View
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(seekBar, params);
        // seekBar is assigned before this point, because both initSeekbar and reset use it.
        initSeekbar();
        reset();
    }

    private View contentView;


    /**
     * The timer's hideProgress hides this bar. This view also subscribes to the timer's notices,
     * so update receives those bundles as well.
     */
    private void initPlayTimer() {
        setPlayerTimer(new PlayerTimer(player) {
            @Override
            public void hideProgress() {
                hideSeekbar();
            }
        });
        getPlayerTimer().getObserver().addObserver(this);
    }

    private void initSeekbar() {
        if (seekBar == null) {
            return;
        }
        // A max of 1000 makes progress thousandths of the duration. This matches label positions
        // and MarkSeekBar's dot scale.
        seekBar.setMax(1000);
        seekBar.setMyOnSeekBarChangeListener(new MarkSeekBar.MyOnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                stopTrackingTouch();
            }

            @Override
            public void onShowPopupWindow(Label progress) {
                showPopupWindow(seekBar, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startTrackingTouch();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The value passed on is in thousandths of the duration, not milliseconds.
                if (currentTime != null) {
                    currentTime.currentPositon(progress);
                }
            }
        });

    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void showPopupWindow(View view, final Label label) {
        TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        // Label time is whole seconds as an integer string; as in setData, an empty time is the
        // bar's start and spaces around it are dropped. Non-numeric text throws here.
        int ti = TextUtils.isEmpty(label.getTime()) ? 0 : Integer.parseInt(label.getTime().trim());
        tv_title.setText(label.getTitle() + "    " + TimerUtils.stringForTime(ti));
        // Measuring with unspecified size gives a width and height before the popup is shown; they
        // are used to place it.
        contentView.measure(0, 0);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);//创建对象，内容和宽高
        popupWindow.setTouchable(true);
        tv_title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //标记点对应的时间
                long seekTo = ti * 1000L;
                // ti is in seconds; for example 30 becomes 30000 ms.
                player.seekTo(seekTo);
                popupWindow.dismiss();
            }
        });
        Drawable drawable = new BitmapDrawable();
        popupWindow.setBackgroundDrawable(drawable);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // x centers the popup over the dot's stored screen position, then shifts it 30 px right. y
        // puts its bottom edge at the bar's top. For example, screenPos 125 and width 200 give x =
        // 125 - 100 + 30 = 55.
        int popupWidth = popupWindow.getContentView().getMeasuredWidth();
        int popupHeight = popupWindow.getContentView().getMeasuredHeight();
        Log.i("TAG", "label>>" + label.toString() + ",location[0]:" + location[0] + "location[1]:" + location[1] + ",rl.getWidth():" + popupWidth + " ,rl.getHeight():" + popupHeight);
        //控制显示的位置
        popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, (int) label.getScreenPos() - popupWidth / 2 + 30, location[1] - popupHeight);

    }

    /**
     * The guard keeps the value from the first call, so repeated start callbacks do not overwrite
     * it.
     */
    public void startTrackingTouch() {
        if (!isTrackingTouch) {
            isTrackingTouch = true;
            progress = seekBar.getProgress();
        }
    }

    /**
     * Duration times thousandths, divided by 1000, gives milliseconds. For example, 120000 ms at
     * 250 gives 30000. Without a player, the thumb goes back to where the touch began.
     */
    public void stopTrackingTouch() {
        isTrackingTouch = false;
        if (player != null) {
            long duration = player.getDuration();
            seekTo(duration * seekBar.getProgress() / 1000);
        } else {
            seekBar.setProgress(progress);
        }
    }

    @Override
    public void reset() {
        seekBar.setProgress(0);

        if (getPlayerTimer() != null) {
            getPlayerTimer().reset();
        }
        resumeSeek();
    }

    private long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    /**
     * Seeking also starts playback if it was stopped, so releasing the thumb resumes play.
     */
    private void seekTo(long sec) {
        if (player != null) {
            player.seekTo(sec);
            if (!player.isPlaying()) {
                player.start();
            }
        }
    }

    /**
     * Message 1 is always sent right away. When timeout > 0, any pending message 2 is replaced by
     * one delayed by timeout ms. getPlayerTimer must be non-null, which initPlayer ensures.
     */
    public void showSeekbar(int timeout) {
        Log.d(TAG, "[skin][seekbar] show and start timer!!");
        setVisibility(VISIBLE);
        getPlayerTimer().sendEmptyMessage(1);
        if (timeout > 0) {
            getPlayerTimer().removeMessages(2);
            Message msg = getPlayerTimer().obtainMessage(2);
            getPlayerTimer().sendMessageDelayed(msg, timeout);
        }
    }

    public void hideSeekbar() {
        // Runs only while the view is shown. Exceptions from hiding or from the timer reset are
        // ignored.
        if (isShown()) {
            try {
                setVisibility(GONE);
                getPlayerTimer().reset();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void initPlayer() {
        player.attachObserver(this);
        initPlayTimer();
        if (uiPlayContext != null && uiPlayContext.isSaveInstanceState()) {
            if (!player.isPlayCompleted()) {
                showSeekbar(timeout);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        Bundle bundle = (Bundle) data;
        int state = bundle.getInt("state");
        Log.d(TAG, "[ui] seekbar state:" + state);
        switch (state) {
            //复位
            case 1:
                reset();
                break;
            case 2:
            case 3:
                getPlayerTimer().resume();
                break;
            case 100:
            case 101:
            case 201:
            case 400:
                reset();
                break;
            //显示
            case 202:
                showSeekbar(timeout);
                break;
            case 206:
            case 250:
                getPlayerTimer().pause();
                break;
            //播放中，更新seekbar、时间
            case 4901:
                if (isTrackingTouch) {
                    break;
                }
                int totalTime = bundle.getInt("key_duration");
                bundle.getInt("key_bufferpercentage");
                int nowTime = bundle.getInt("key_position");
                // Uses 1000L so the product is a long. For example, 3,000,000 ms × 1000 would
                // overflow an int. 30000 of 120000 gives 250. Before the duration is known (0) the
                // bar stays where it is.
                if (totalTime > 0) {
                    seekBar.setProgress((int) (1000L * nowTime / totalTime));
                }
                break;
            default:
                break;
        }
    }

    public PlayerTimer getPlayerTimer() {
        return playerTimer;
    }

    public void setPlayerTimer(PlayerTimer playerTimer) {
        this.playerTimer = playerTimer;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.w(TAG, "[seekbar] removew from window");
        if (getPlayerTimer() != null) {
            getPlayerTimer().reset();
        }
    }

    /**
     * The value is an offset from the progress captured at touch start. For example, 200 captured
     * and setProgress(50) gives 250.
     */
    public void setProgress(int progress) {
        if (seekBar != null) {
            seekBar.setProgress(this.progress + progress);
        }
    }

    public CharSequence getPlayerProgress() {
        // Thousandths times milliseconds, divided by 1,000,000, gives seconds. For example, 250 ×
        // 120000 = 30,000,000, which gives 30 s.
        long progressTimesDuration = seekBar.getProgress() * player.getDuration();
        return TimerUtils.stringForTime((int) (progressTimesDuration / 1000000));
    }

    public CharSequence getPlayerDuration() {
        // Milliseconds are divided by 1000 to give whole seconds for formatting.
        return TimerUtils.stringForTime((int) (player.getDuration() / 1000));
    }

    public void setData(List<Label> data) {
        listLabel = data;

        // Positions are converted only when the player's duration is known. The same label objects
        // are updated in place.
        if (listLabel != null && listLabel.size() > 0 && player != null && player.getDuration() > 0) {
            for (int i = 0; i < listLabel.size(); i++) {
                Label label = listLabel.get(i);
                LogUtils.e("label>>>" + label.toString());
                long time = 0;
                if (!TextUtils.isEmpty(label.getTime())) {
                    // Times are whole seconds as text. Spaces around them are trimmed, and
                    // non-numeric text makes Long.parseLong throw.
                    time = Long.parseLong(label.getTime().trim()) * 1000;
                }
                LogUtils.i("label player.getDuration()>>>" + player.getDuration());
                // Converts to thousandths. For example, 30 s = 30000 ms of 120000 ms gives 250. If
                // player is null or its duration is not yet known, labels keep whatever position
                // they already had.
                label.setPosition(1000 * time / player.getDuration());//换算为千分比进度
                listLabel.set(i, label);
            }
        }
        // The bar gets the list even when it is null or empty, and redraws its dots.
        seekBar.setListLabel(listLabel);
    }

    /**
     * Receives the bar's progress in thousandths on each accepted change.
     */
    public interface CurrentTime {
        public void currentPositon(long currentPosition);
    }

    /**
     * Names the layout resource that ReUtils resolves. Its root view must be a MarkSeekBar.
     */
    public abstract String getLayout();
}
