/*
 * Runs one share: show either goes straight to the named platform or opens an orientation-matched
 * platform page, and that page calls share with the platform the user taps. share configures the
 * platform, registers this object as its listener and sends the stored parameters. The platform
 * reports back through the three listener methods, each of which only shows a toast.
 */
package net.valritor.video.utils.onekeyshare;

import android.content.Context;
import android.content.res.Configuration;

import com.quaravex.android.util.toast.ToastUtil;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import net.valritor.video.utils.onekeyshare.themes.classic.PlatformPage;
import net.valritor.video.utils.onekeyshare.themes.classic.land.PlatformPageLand;
import net.valritor.video.utils.onekeyshare.themes.classic.port.PlatformPagePort;

/**
 * 一次快捷分享：选择平台并分享，结果以toast提示
 */
public class OnekeyShareThemeImpl implements PlatformActionListener {
    private Context context;
    private String platform;
    private HashMap<String, Object> shareParamsMap;
    private boolean disableSSO;

    public OnekeyShareThemeImpl(Context context, String platform, HashMap<String, Object> shareParamsMap, boolean disableSSO) {
        this.context = context;
        this.platform = platform;
        this.shareParamsMap = shareParamsMap;
        this.disableSSO = disableSSO;
    }

    public void show() {
        if (platform != null) {
            // The name given to OnekeyShare.setPlatform is looked up through ShareSDK here,
            // skipping the list.
            share(ShareSDK.getPlatform(context, platform));
            return;
        }
        // The page matching the current screen orientation.
        PlatformPage page;
        // Landscape picks the landscape page; portrait and any other orientation value fall to the
        // portrait page.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            page = new PlatformPageLand(this);
        } else {
            page = new PlatformPagePort(this);
        }
        page.show(context);
    }

    /** 分享到选中的平台 */
    public void share(Platform plat) {
        // SSO and the listener are set before share, so the result of this share is reported to
        // this object.
        plat.SSOSetting(disableSSO);
        plat.setPlatformActionListener(this);
        // The map is passed to ShareParams as it was stored by the OnekeyShare setters.
        plat.share(new Platform.ShareParams(shareParamsMap));
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        ToastUtil.showShortText(context, "分享成功");
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        ToastUtil.showShortText(context, "分享失败");
    }

    @Override
    public void onCancel(Platform platform, int action) {
        ToastUtil.showShortText(context, "取消分享");
    }
}
