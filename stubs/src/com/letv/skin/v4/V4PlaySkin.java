/*
 * Stand-in for the LeCloud v4 player skin (com.letv.skin.v4.V4PlaySkin). It shows no picture (black);
 * it builds the app's controllers from the "letv_skin_v4_controller_large_layout" layout:
 * V4LargeMediaController2 in portrait and V4LargeMediaController in full screen, one visible at a time,
 * and shows MyGestureSeekToPopWindow while a finger drags across the picture, seeking on release.
 * setPlayer() hands the player to both controllers.
 */
package com.letv.skin.v4;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lecloud.leutils.TimerUtils;
import com.letv.controller.interfacev1.ISplayerController;
import com.letv.skin.UIPlayContext;
import com.letv.skin.base.BasePlayerSeekBar;
import com.letv.skin.model.Label;
import com.letv.skin.popupwindow.MyGestureSeekToPopWindow;

import java.util.List;

public class V4PlaySkin extends RelativeLayout {

    private UIPlayContext uiPlayContext;
    private V4LargeMediaController2 smallController;
    private V4LargeMediaController largeController;
    private MyGestureSeekToPopWindow seekPopWindow;
    private ISplayerController player;
    private BasePlayerSeekBar.CurrentTime currentTime;
    private boolean fullScreen;
    private int normalHeight;
    /** Where the drag began, and the position it would seek to; -1 while no drag is under way. */
    private float downX;
    private long downPosition;
    private long seekTarget = -1;

    public V4PlaySkin(Context context) {
        super(context);
        init(context);
    }

    public V4PlaySkin(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public V4PlaySkin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        uiPlayContext = new UIPlayContext();
        smallController = new V4LargeMediaController2(context);
        largeController = new V4LargeMediaController(context);
        addView(smallController, bottomParams());
        addView(largeController, bottomParams());
        smallController.setViewStart();
        largeController.setViewStart();
        largeController.setVisibility(GONE);
        seekPopWindow = new MyGestureSeekToPopWindow(context);
    }

    private LayoutParams bottomParams() {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        return params;
    }

    public void setPlayer(ISplayerController player) {
        this.player = player;
        smallController.setPlayer(player, uiPlayContext);
        largeController.setPlayer(player, uiPlayContext);
    }

    public void setListLabel(List<Label> list) {
        smallController.setData(list);
        largeController.setData(list);
    }

    /**
     * Only the seek bar of the visible controller reports, so each tick arrives once.
     */
    public void setCurrentTime(BasePlayerSeekBar.CurrentTime currentTime) {
        this.currentTime = currentTime;
        if (fullScreen) {
            largeController.getSeekbar().setCurrentTime(currentTime);
        } else {
            smallController.getSeekbar().setCurrentTime(currentTime);
        }
    }

    /**
     * Full screen fills the parent's height with the large controller; back in portrait the skin gets
     * its height from before.
     */
    public void setFullScreen(boolean full) {
        if (full == fullScreen) {
            return;
        }
        fullScreen = full;
        largeController.setVisibility(full ? VISIBLE : GONE);
        smallController.setVisibility(full ? GONE : VISIBLE);
        largeController.getSeekbar().setCurrentTime(full ? currentTime : null);
        smallController.getSeekbar().setCurrentTime(full ? null : currentTime);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (full) {
            normalHeight = params.height;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.height = normalHeight;
        }
        setLayoutParams(params);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        uiPlayContext.setSaveInstanceState(true);
    }

    /**
     * A drag across the whole width moves over the whole duration; lifting the finger seeks there, a
     * cancelled drag does not.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (player == null) {
            return false;
        }
        long duration = player.getDuration();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downPosition = player.getPosition();
                seekTarget = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (seekTarget < 0 && Math.abs(dx) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    break;
                }
                seekTarget = Math.max(0, Math.min(duration, downPosition + (long) (dx / getWidth() * duration)));
                if (dx >= 0) {
                    seekPopWindow.setImageForward();
                } else {
                    seekPopWindow.setImageRewind();
                }
                seekPopWindow.setProgress(TimerUtils.stringForTime((int) (seekTarget / 1000)),
                        TimerUtils.stringForTime((int) (duration / 1000)));
                if (!seekPopWindow.isShowing()) {
                    seekPopWindow.showPopWindow(this, getHeight());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (seekTarget >= 0) {
                    player.seekTo(seekTarget);
                }
                // fall through: the popup goes away either way
            case MotionEvent.ACTION_CANCEL:
                seekPopWindow.dismiss();
                seekTarget = -1;
                break;
        }
        return true;
    }
}
