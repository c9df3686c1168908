/*
 * Stand-in for the LeCloud skin's panorama mode button (com.letv.skin.base.BaseChangeModeBtn). The
 * stand-in player has no panorama mode, so it only keeps the listener it is given.
 */
package com.letv.skin.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.letv.controller.interfacev1.IPanoVideoChangeMode;

public class BaseChangeModeBtn extends ImageView {

    private IPanoVideoChangeMode changeModeListener;

    public BaseChangeModeBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerPanoVideoChange(IPanoVideoChangeMode changeModeListener) {
        this.changeModeListener = changeModeListener;
    }
}
