package net.valritor.video.ui.video;

import android.app.Activity;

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
        this.videoPlayActivity = activity;
        showTaokeItemDetail(inputData, pid);
    }

    public void showTaokeItemDetail(String proid, String pid) {
    }
}
