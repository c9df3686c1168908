/*
 * Stand-in for the LeCloud v4 skin's full-screen button (com.letv.skin.v4.V4ChgScreenBtn), the
 * "vnew_chg_btn" of the controller layout. In the zoom-in state (full screen) a tap turns the screen
 * to portrait, in the zoom-out state to landscape; the activity's configuration change then reaches
 * V4PlaySkin.setFullScreen through the play helper.
 */
package com.letv.skin.v4;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.letv.leskin.R;

public class V4ChgScreenBtn extends ImageView implements View.OnClickListener {

    private boolean zoomIn;

    public V4ChgScreenBtn(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public V4ChgScreenBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public V4ChgScreenBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
    }

    public void showZoomInState() {
        zoomIn = true;
        setImageResource(R.drawable.letv_skin_v4_btn_chgscreen_small);
    }

    public void showZoomOutState() {
        zoomIn = false;
        setImageResource(R.drawable.letv_skin_v4_btn_chgscreen_large);
    }

    @Override
    public void onClick(View v) {
        ((Activity) getContext()).setRequestedOrientation(zoomIn
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
