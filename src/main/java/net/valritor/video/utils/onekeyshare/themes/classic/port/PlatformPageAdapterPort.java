/*
 * Gives the platform grid four cells per row, a line size that PlatformPage turns into four
 * columns.
 */
package net.valritor.video.utils.onekeyshare.themes.classic.port;

import java.util.ArrayList;

import net.valritor.video.utils.onekeyshare.themes.classic.PlatformPage;
import net.valritor.video.utils.onekeyshare.themes.classic.PlatformPageAdapter;

/**
 * 竖屏的平台宫格，每行4格
 */
public class PlatformPageAdapterPort extends PlatformPageAdapter {

    public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> cells) {
        super(page, cells, 4);
    }

}
