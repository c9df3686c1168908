/*
 * Holds one custom entry for the share list: its name, its icon and its click handler.
 */
package net.valritor.video.utils.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 自定义logo
 */
public class CustomerLogo {
    public String label;//logo名称
    public Bitmap logo;//logo图标
    public View.OnClickListener listener;//logo监听
}
