/*
 * Keeps one shared progress dialog for the whole app. getInstance lazily creates the single
 * ShowDialog. showActivityAnimation replaces any dialog it already holds with a new one that shows
 * an animated view and a message, and dismiss hides it. The dialog lives in an instance field, so
 * every caller of getInstance shares it, and any exception while showing or dismissing is
 * swallowed.
 */
package com.quaravex.android.util.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quaravex.android.util.device.DeviceUtil;
import com.quaravex.android.utils.R;

public class ShowDialog {

    private static ShowDialog instance;

    /**
     * The only dialog this class tracks. A new show replaces it, and dismiss keeps the reference,
     * so a later dismiss just calls dismiss on it again.
     */
    private Dialog dlgProgress;

    public static ShowDialog getInstance() {
        if (instance == null) {
            instance = new ShowDialog();
        }
        return instance;
    }

    public void dismiss() {
        try {
            if (dlgProgress != null) {
                dlgProgress.dismiss();
            }
        } catch (Exception e) {

        }
    }

    public void showActivityAnimation(Context context) {

        // With an empty message the text view still exists but shows nothing.
        showActivityAnimation(context, "");
    }

    @TargetApi(11)
    public void showActivityAnimation(Context context, String mess) {
        // Only shown for a live Activity
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        try {
            // Any earlier dialog is closed first, so this class never stacks two progress dialogs.
            if (dlgProgress != null) {
                dlgProgress.dismiss();
                dlgProgress.cancel();
                dlgProgress = null;
            }
            dlgProgress = new AlertDialog.Builder(context,
                    R.style.progressBackground).create();
            View view = LayoutInflater.from(context).inflate(
                    R.layout.view_progress_dialog_anim, null);

            TextView tvInfo = (TextView) view.findViewById(R.id.tv_info);
            tvInfo.setText(mess);

            dlgProgress.setCanceledOnTouchOutside(false);
            // setContentView comes after show() so the custom view replaces the content the
            // AlertDialog builds when it is first shown.
            dlgProgress.show();
            dlgProgress.setContentView(view);
            WindowManager.LayoutParams linearParams = dlgProgress.getWindow()
                    .getAttributes();

            // The size is 150 by 100 scaled by screen density; at density 2.0 the window becomes
            // 300 by 200 pixels.
            linearParams.width = (int) (150 * DeviceUtil
                    .getDensity(context));
            linearParams.height = (int) (100 * DeviceUtil
                    .getDensity(context));
            dlgProgress.getWindow().setAttributes(linearParams);

        } catch (Exception e) {

        }

    }
}
