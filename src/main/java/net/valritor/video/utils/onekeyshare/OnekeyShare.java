/*
 * Collects share content and options through setters, then hands them to OnekeyShareThemeImpl when
 * show is called. Each setter stores its value under a fixed key in one map, so calling a setter
 * twice keeps only the last value.
 */
package net.valritor.video.utils.onekeyshare;

import android.content.Context;

import java.util.HashMap;

/**
 * 快捷分享的入口
 */
public class OnekeyShare {
    /**
     * The share content by its ShareParams key; it is handed to the platform as it is.
     */
    private HashMap<String, Object> params = new HashMap<String, Object>();
    /**
     * Null means no platform was chosen, so show opens the platform list instead of sharing
     * directly.
     */
    private String platform;
    /**
     * False unless disableSSOWhenAuthorize was called; passed on to each platform's SSO setting.
     */
    private boolean disableSSO;

    /** 不使用sso授权 */
    public void disableSSOWhenAuthorize() {
        disableSSO = true;
    }

    /** 设置分享的平台，设置后不显示平台列表而直接分享 */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /** 标题 */
    public void setTitle(String title) {
        params.put("title", title);
    }

    /** 标题的网络链接 */
    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    /** 分享文本 */
    public void setText(String text) {
        params.put("text", text);
    }

    /** 图片的本地路径 */
    public void setImagePath(String imagePath) {
        params.put("imagePath", imagePath);
    }

    /** 网络链接 */
    public void setUrl(String url) {
        params.put("url", url);
    }

    /** 对这条分享的评论 */
    public void setComment(String comment) {
        params.put("comment", comment);
    }

    /** 分享此内容的应用名称 */
    public void setSite(String site) {
        params.put("site", site);
    }

    /** 分享此内容的应用网址 */
    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    /** 显示平台列表，或直接分享到设置的平台 */
    public void show(Context context) {
        // A new OnekeyShareThemeImpl is made on each call and given this object's params map and
        // current platform and SSO choice.
        new OnekeyShareThemeImpl(context, platform, params, disableSSO).show();
    }
}
