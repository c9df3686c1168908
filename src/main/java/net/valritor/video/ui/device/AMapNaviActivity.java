/*
 * Builds a car navigation link from four coordinate extras, hands it to whatever handles
 * ACTION_VIEW, and finishes without showing a view.
 */
package net.valritor.video.ui.device;

import android.content.Intent;
import android.net.Uri;

import net.valritor.video.base.BaseActivity;

/**
 * 导航：把起点 (startLat, startLng) 和终点 (endLat, endLng) 交给地图应用（没有地图应用时由浏览器打开），
 * 然后关闭。
 */
public class AMapNaviActivity extends BaseActivity {

    @Override
    public void init() {
        Intent data = getIntent();
        // Absent extras read as 0, so a caller that omits the start sends 0,0 as the origin.
        double startLat = data.getDoubleExtra("startLat", 0);
        double startLng = data.getDoubleExtra("startLng", 0);
        double endLat = data.getDoubleExtra("endLat", 0);
        double endLng = data.getDoubleExtra("endLng", 0);
        // The navigation link takes each point as "lng,lat".
        Uri uri = Uri.parse("http://uri.amap.com/navigation?from=" + startLng + "," + startLat
                + "&to=" + endLng + "," + endLat + "&mode=car");
        // With startLat 31.2 and startLng 121.4, the link carries from=121.4,31.2.
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        // Closing at once means back from the map returns to the caller.
        finish();
    }

    @Override
    public void bindViews() {
    }
}
