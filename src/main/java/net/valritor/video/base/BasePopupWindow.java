package net.valritor.video.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import org.xutils.x;

/**
 * Focusable popup whose content view gets the @ViewInject / @Event members of the subclass; a touch
 * outside it or the back key dismisses it.
 */
public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        x.view().inject(this, contentView);
    }
}
