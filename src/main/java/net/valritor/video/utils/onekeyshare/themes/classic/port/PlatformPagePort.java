/*
 * Portrait version of the classic platform list page. It asks for portrait orientation before the
 * base page's own onCreate runs, and it gives the base page a portrait adapter in place of the
 * default one.
 */
package net.valritor.video.utils.onekeyshare.themes.classic.port;

import java.util.ArrayList;

import net.valritor.video.utils.onekeyshare.OnekeyShareThemeImpl;
import net.valritor.video.utils.onekeyshare.themes.classic.PlatformPage;
import net.valritor.video.utils.onekeyshare.themes.classic.PlatformPageAdapter;

/**
 * 竖屏的平台列表页面
 */
public class PlatformPagePort extends PlatformPage {

    public PlatformPagePort(OnekeyShareThemeImpl impl) {
        super(impl);
    }

    @Override
    public void onCreate() {
        // The orientation is requested before super.onCreate, so the request comes before anything
        // the base page sets up.
        requestPortraitOrientation();// 请求竖屏
        super.onCreate();
    }

    @Override
    protected PlatformPageAdapter newAdapter(ArrayList<Object> checkedList) {
        return new PlatformPageAdapterPort(this, checkedList);// 使用竖屏的适配器
    }

}
