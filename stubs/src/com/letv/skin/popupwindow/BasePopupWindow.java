/*
 * Stand-in for the LeCloud skin's popup base (com.letv.skin.popupwindow.BasePopupWindow): keeps the
 * context and builds the content through initView. The subclass shows its own window.
 */
package com.letv.skin.popupwindow;

import android.content.Context;
import android.view.View;

public abstract class BasePopupWindow {

    protected Context context;

    public BasePopupWindow(Context context) {
        this.context = context;
        initView(context);
    }

    protected abstract View getPopContentView();

    protected abstract void initView(Context context);

    protected abstract void initPlayer();

    protected abstract int getPopWidth(View view);

    protected abstract int getPopHeight(View view);
}
