/*
 * Stand-in for the Tencent player's video view (com.tencent.rtmp.ui.TXCloudVideoView). The stand-in
 * player draws no picture into it and shows no log over it, so its lifecycle calls have nothing to do.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLogText(Bundle status, Bundle event, int eventId) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
