/*
 * Stand-in for the LeCloud skin's play/pause button (com.letv.skin.base.BaseRefundBtn), the
 * "vnew_play_btn" of the controller layout. A tap pauses or plays; the look is the layout named by
 * getPauseStyle() while playing and by getPlayStyle() otherwise (getLayout() at first).
 */
package com.letv.skin.base;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.lecloud.leutils.ReUtils;
import com.letv.skin.BaseView;
import com.letv.universal.notice.UIObserver;

import java.util.Observable;

/**
 * Each look replaces all children with the named layout, inflated anew. State 2 shows the pause
 * look, while 1, 201 and 206 (release, end, pause) show the play look. Taps record in
 * uiPlayContext whether the user paused.
 */
public abstract class BaseRefundBtn extends BaseView implements UIObserver, View.OnClickListener {

    public BaseRefundBtn(Context context) {
        super(context);
    }

    public BaseRefundBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRefundBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract String getPauseStyle();

    protected abstract String getPlayStyle();

    protected abstract String getLayout();

    @Override
    protected void initView(Context context) {
        setOnClickListener(this);
        show(getLayout());
    }

    @Override
    protected void initPlayer() {
        player.attachObserver(this);
    }

    @Override
    protected void reset() {
        show(getPlayStyle());
    }

    @Override
    public void update(Observable observable, Object data) {
        switch (((Bundle) data).getInt("state")) {
            case 2:
                show(getPauseStyle());
                break;
            case 1:
            case 201:
            case 206:
                reset();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            uiPlayContext.setClickPauseByUser(true);
        } else {
            uiPlayContext.setClickPauseByUser(false);
            player.start();
        }
    }

    private void show(String layout) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(ReUtils.getLayoutId(getContext(), layout), this);
    }
}
