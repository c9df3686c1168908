/*
 * Shows the platforms known to ShareSDK as a grid in a dialog at the bottom of the screen. A
 * subclass supplies the adapter, whose line size sets the column count. Tapping a cell dismisses
 * the dialog and shares to that platform through OnekeyShareThemeImpl. If a subclass locked the
 * orientation, dismissing restores the value saved before.
 */
package net.valritor.video.utils.onekeyshare.themes.classic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import net.valritor.video.utils.onekeyshare.OnekeyShareThemeImpl;

/**
 * 平台列表页面：底部对话框中的平台宫格，点击即分享到该平台
 */
public abstract class PlatformPage {
    private OnekeyShareThemeImpl impl;
    private Context context;
    private Dialog dialog;
    private Activity activity;
    /**
     * Only meaningful once requestOrientation has run with an Activity context.
     */
    private int oldOrientation;

    public PlatformPage(OnekeyShareThemeImpl impl) {
        this.impl = impl;
    }

    public void show(Context context) {
        this.context = context;
        // The context must be set before onCreate, which builds every view with it.
        onCreate();
    }

    public void onCreate() {
        // The list order is the grid order, so a tapped position indexes straight back into cells.
        final ArrayList<Object> cells = new ArrayList<Object>(Arrays.asList(ShareSDK.getPlatformList()));
        PlatformPageAdapter adapter = newAdapter(cells);
        GridView grid = new GridView(context);
        grid.setNumColumns(adapter.getLineSize());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first runs the dismiss listener, which restores the orientation
                // before sharing starts.
                dialog.dismiss();
                impl.share((Platform) cells.get(position));
            }
        });

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(grid);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Dismissal by tap or by back both reach this listener.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The host screen gets back the orientation it had before the page was shown.
                if (activity != null) {
                    activity.setRequestedOrientation(oldOrientation);
                }
            }
        });
        dialog.show();
    }

    /** 请求竖屏：页面显示期间保持竖屏 */
    protected void requestPortraitOrientation() {
        requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** 请求横屏：页面显示期间保持横屏 */
    protected void requestLandscapeOrientation() {
        requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void requestOrientation(int orientation) {
        if (context instanceof Activity) {
            activity = (Activity) context;
            // The current request is saved before it is changed, so dismissal can put it back.
            oldOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(orientation);
        }
    }

    public Context getContext() {
        return context;
    }

    /** 平台宫格的适配器，由横屏或竖屏页面提供 */
    protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> cells);
}
