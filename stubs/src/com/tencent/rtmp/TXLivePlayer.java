/*
 * Stand-in for the Tencent live player (com.tencent.rtmp.TXLivePlayer); the app uses only its snapshot
 * listener type, which TXVodPlayer.snapshot calls.
 */
package com.tencent.rtmp;

import android.graphics.Bitmap;

public class TXLivePlayer {

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bmp);
    }
}
