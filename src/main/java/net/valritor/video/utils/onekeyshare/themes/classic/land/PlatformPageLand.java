/*
 * Landscape version of the classic platform list page. It asks for landscape orientation before
 * the base page's own onCreate runs, and it gives the base page a landscape adapter in place of
 * the default one.
 */
package net.valritor.video.utils.onekeyshare.themes.classic.land;

import java.util.ArrayList;

import net.valritor.video.utils.onekeyshare.OnekeyShareThemeImpl;
import net.valritor.video.utils.onekeyshare.themes.classic.PlatformPage;
import net.valritor.video.utils.onekeyshare.themes.classic.PlatformPageAdapter;

/**
 * 横屏的平台列表页面
 */
public class PlatformPageLand extends PlatformPage {

    public PlatformPageLand(OnekeyShareThemeImpl impl) {
        super(impl);
    }

    @Override
    public void onCreate() {
        // The orientation is requested before super.onCreate, so the request comes before anything
        // the base page sets up.
        requestLandscapeOrientation();// 请求横屏
        super.onCreate();
    }

    @Override
    protected PlatformPageAdapter newAdapter(ArrayList<Object> checkedList) {
        return new PlatformPageAdapterLand(this, checkedList);// 使用横屏的适配器
    }

}
