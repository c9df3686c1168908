/*
 * Opens a Taobao item's detail page inside the app's web page screen, through one shared instance
 * that keeps the activity used to start it.
 */
package net.valritor.video.ui.video;

import android.app.Activity;
import android.content.Intent;

import net.valritor.video.ui.search.JumpWepPageActivity;

public class LinkTaoBaoUtil {
    private Activity videoPlayActivity;

    private static volatile LinkTaoBaoUtil singleton = null;

    private LinkTaoBaoUtil() {
    }

    public static LinkTaoBaoUtil getInstance() {
        if (singleton == null) {
            synchronized (LinkTaoBaoUtil.class) {
                singleton = new LinkTaoBaoUtil();
            }
        }
        return singleton;
    }

    /**
     * @param activity
     */
    public void initVideo(Activity activity, String inputData, String pid) {
        // The stored activity is what showTaokeItemDetail starts the screen from, so calling
        // showTaokeItemDetail directly needs an earlier initVideo.
        this.videoPlayActivity = activity;
        showTaokeItemDetail(inputData, pid);
    }

    public void showTaokeItemDetail(String proid, String pid) {
        // The item's public detail page opens in the app's web page screen.
        Intent intent = new Intent(videoPlayActivity, JumpWepPageActivity.class);
        intent.putExtra("webUrl", "https://item.taobao.com/item.htm?id=" + proid);
        videoPlayActivity.startActivity(intent);
    }
}
