/*
 * Gives the platform grid six cells per row, a line size that PlatformPage turns into six columns.
 */
package net.valritor.video.utils.onekeyshare.themes.classic.land;

import java.util.ArrayList;

import net.valritor.video.utils.onekeyshare.themes.classic.PlatformPage;
import net.valritor.video.utils.onekeyshare.themes.classic.PlatformPageAdapter;

/**
 * 横屏的平台宫格，每行6格
 */
public class PlatformPageAdapterLand extends PlatformPageAdapter {

    public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> cells) {
        super(page, cells, 6);
    }

}
