/*
 * Builds two kinds of untitled dialogs from layouts. The prompt fills in its message, shows itself
 * at once and closes when its confirm button is tapped. The loading dialog sets optional text and
 * is returned unshown, so the caller must show and dismiss it.
 */
package net.valritor.video.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.valritor.video.R;

import org.json.JSONObject;

public class CustomDialog {
    /**
     * Not set by HintDialog: each prompt's confirm button dismisses the dialog it was built with.
     */
    private static Dialog dialog;
    public static String[] JOCheckOut(JSONObject object){
        return null;
    }

    /**
     * The local dialog is final so the anonymous listener can capture it, and each click closes
     * only the prompt it belongs to.
     */
    public static void HintDialog(Context context,String str){
        View view= LayoutInflater.from(context).inflate(R.layout.prompt_dialog_layout,null);
        TextView context_dialog= (TextView) view.findViewById(R.id.dialog_text_context);
        TextView confirm_dialog= (TextView) view.findViewById(R.id.dialog_text_btn);
        context_dialog.setText(str);
        final Dialog dialog=new Dialog(context);
        // Android requires window features to be requested before any content is added, so this
        // call comes before addContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.addContentView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        confirm_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * The content is sized 400 by 400 pixels. A null loadingText keeps the layout's own text.
     */
    public static Dialog WaitingDialog(Context context, String loadingText) {
        Dialog dialog = new Dialog(context, R.style.myloading_dialog);
        //填充对话框的布局
        View v = LayoutInflater.from(context).inflate(R.layout.click_select_dialog, null);

        //初始化控件
        ProgressBar loading_dialog_pro = (ProgressBar) v.findViewById(R.id.dialog_progress);
        TextView loading_text = (TextView) v.findViewById(R.id.loading_text);
        if (loadingText!=null)
            loading_text.setText(loadingText);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.addContentView(v, new LinearLayout.LayoutParams(400, 400));
        return dialog;
    }
}
