/*
 * Stand-in for the LeCloud skin's seek bar (com.letv.skin.base.BasePlayerSeekBar), the "vnew_seekbar"
 * of the controller layout. It holds the app's com.letv.skin.v4.MarkSeekBar on a 0..1000 scale, moves
 * it with the PlayerTimer ticks, seeks when a drag ends, and shows a mark's title in a popup
 * (leskin item_pop) that seeks to the mark when tapped. CurrentTime gets the position in ms per tick.
 */
package com.letv.skin.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lecloud.leutils.TimerUtils;
import com.letv.leskin.R;
import com.letv.skin.BaseView;
import com.letv.skin.model.Label;
import com.letv.skin.utils.PlayerTimer;
import com.letv.skin.v4.MarkSeekBar;
import com.letv.universal.notice.UIObserver;

import java.util.List;
import java.util.Observable;

/**
 * Player states drive the timer: 2 and 202 (play, first frame) resume it, 206 pauses it, and 1 and
 * 201 (release, end) reset the bar to 0. A tick leaves the bar alone while a drag is in progress,
 * so the thumb does not jump under the finger. A drag seeks to progress × duration / 1000 and
 * plays if paused; progress 250 of a 300000 ms clip seeks to 75000 ms. setData places marks only
 * once setPlayer has given a player with a positive duration, and the popup sits centred above the
 * mark's screen position.
 */
public class BasePlayerSeekBar extends BaseView implements UIObserver {

    private MarkSeekBar seekBar;
    private PlayerTimer playerTimer;
    private CurrentTime currentTime;
    private boolean tracking;

    public BasePlayerSeekBar(Context context) {
        super(context);
    }

    public BasePlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePlayerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context) {
        seekBar = new MarkSeekBar(context);
        seekBar.setMax(1000);
        seekBar.setMyOnSeekBarChangeListener(new MarkSeekBar.MyOnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromTouch) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                tracking = false;
                if (player != null) {
                    player.seekTo(player.getDuration() * bar.getProgress() / 1000);
                    if (!player.isPlaying()) {
                        player.start();
                    }
                }
            }

            @Override
            public void onShowPopupWindow(Label label) {
                showLabel(label);
            }
        });
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(seekBar, params);
    }

    @Override
    protected void initPlayer() {
        player.attachObserver(this);
        playerTimer = new PlayerTimer(player) {
            @Override
            public void hideProgress() {
                setVisibility(GONE);
            }
        };
        playerTimer.getObserver().addObserver(this);
    }

    @Override
    protected void reset() {
        seekBar.setProgress(0);
        if (playerTimer != null) {
            playerTimer.reset();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        Bundle bundle = (Bundle) data;
        switch (bundle.getInt("state")) {
            case 2:
            case 202:
                playerTimer.resume();
                break;
            case 206:
                playerTimer.pause();
                break;
            case 1:
            case 201:
                reset();
                break;
            case 4901:
                if (!tracking) {
                    seekBar.setProgress((int) (1000L * bundle.getInt("key_position") / bundle.getInt("key_duration")));
                }
                if (currentTime != null) {
                    currentTime.currentPositon(bundle.getInt("key_position"));
                }
                break;
        }
    }

    public PlayerTimer getPlayerTimer() {
        return playerTimer;
    }

    public void setCurrentTime(CurrentTime currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * Places each mark at its time (seconds) as thousandths of the duration.
     */
    public void setData(List<Label> data) {
        if (data != null && player != null && player.getDuration() > 0) {
            for (Label label : data) {
                long time = TextUtils.isEmpty(label.getTime()) ? 0 : Long.parseLong(label.getTime().trim()) * 1000;
                label.setPosition(1000 * time / player.getDuration());
            }
        }
        seekBar.setListLabe(data);
    }

    private void showLabel(final Label label) {
        View content = LayoutInflater.from(getContext()).inflate(R.layout.item_pop, null);
        TextView title = (TextView) content.findViewById(R.id.tv_title);
        title.setText(label.getTitle() + "    " + TimerUtils.stringForTime(Integer.parseInt(label.getTime().trim())));
        content.measure(0, 0);
        final PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                player.seekTo(Long.parseLong(label.getTime().trim()) * 1000);
                popupWindow.dismiss();
            }
        });
        int[] location = new int[2];
        getLocationInWindow(location);
        popupWindow.showAtLocation(this, Gravity.NO_GRAVITY,
                location[0] + (int) label.getScreenPos() - content.getMeasuredWidth() / 2,
                location[1] - content.getMeasuredHeight());
    }

    public interface CurrentTime {
        void currentPositon(long currentPosition);
    }
}
