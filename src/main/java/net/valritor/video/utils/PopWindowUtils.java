/*
 * Dismisses a popup only when it exists and is showing, so repeated calls are harmless.
 */
package net.valritor.video.utils;

import android.widget.PopupWindow;

public class PopWindowUtils {

    public static void popWindowDismiss(PopupWindow popWindow){
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

}
