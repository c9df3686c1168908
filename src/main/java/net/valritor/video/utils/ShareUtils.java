/*
 * Opens the ShareSDK one-key share panel for a video. The title and comment come from the
 * VideoInfo, the link and text come from the ShareBean, and the image is always the local file
 * sharesdk.jpg under Constant.DEFAULT_FOLDER. The three-argument form leaves the platform unset.
 */
package net.valritor.video.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;

import java.io.File;

import net.valritor.video.Constant;
import net.valritor.video.R;
import net.valritor.video.bean.ShareBean;
import net.valritor.video.bean.VideoInfo;
import net.valritor.video.utils.onekeyshare.OnekeyShare;

public class ShareUtils {

    public void showShare(Context context, ShareBean shareBean,VideoInfo videoinfo) {

        showShare(context, shareBean,videoinfo,null);
    }


    public void showShare(Context context, ShareBean shareBean,VideoInfo videoinfo,String platform) {
        // A null videoinfo makes the call do nothing. Otherwise shareBean must be non-null,
        // because it supplies every URL and the text.
        if (videoinfo != null) {
            ShareSDK.initSDK(context);
            OnekeyShare oks = new OnekeyShare();
            oks.disableSSOWhenAuthorize();
            if (!TextUtils.isEmpty(platform))
                oks.setPlatform(platform);
            oks.setTitle(videoinfo.getVideoInfo().getTitle());
            oks.setTitleUrl(shareBean.getUrl());
            oks.setText(shareBean.getInfo());
            String path = Constant.DEFAULT_FOLDER + "sharesdk.jpg";

            oks.setImagePath(path);// 分享图片的本地路径
            File file = new File(path);
            if (!file.exists()) {
            }
            oks.setUrl(shareBean.getUrl());
            oks.setComment(videoinfo.getVideoInfo().getIntroduce());

            // site is the name of the application
            oks.setSite(context.getString(R.string.app_name));

            oks.setSiteUrl(shareBean.getUrl());

            oks.show(context);
        }

    }


}
