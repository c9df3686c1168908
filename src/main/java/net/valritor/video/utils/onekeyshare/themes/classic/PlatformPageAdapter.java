/*
 * Feeds the platform grid: one TextView per platform showing its name, with the number of cells
 * per row fixed by the subclass and read by PlatformPage as the column count.
 */
package net.valritor.video.utils.onekeyshare.themes.classic;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

/**
 * 平台宫格的适配器，每格显示平台名称
 */
public class PlatformPageAdapter extends BaseAdapter {
    private PlatformPage page;
    private ArrayList<Object> cells;
    private int lineSize;// 每行格子数

    public PlatformPageAdapter(PlatformPage page, ArrayList<Object> cells, int lineSize) {
        this.page = page;
        this.cells = cells;
        this.lineSize = lineSize;
    }

    public int getLineSize() {
        return lineSize;
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Object getItem(int position) {
        return cells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its gravity and padding, so only the text is reset below.
        TextView cell = (TextView) convertView;
        if (cell == null) {
            // Padding is 16 dp in pixels; at density 3 that is 48 px top and bottom and 12 px left
            // and right.
            int padding = (int) (16 * page.getContext().getResources().getDisplayMetrics().density);
            cell = new TextView(page.getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(padding / 4, padding, padding / 4, padding);
        }
        // Each cell must be a Platform, as PlatformPage fills the list from
        // ShareSDK.getPlatformList.
        cell.setText(((Platform) cells.get(position)).getName());
        return cell;
    }
}
