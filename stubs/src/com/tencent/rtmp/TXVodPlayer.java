/*
 * Stand-in for the Tencent VOD player (com.tencent.rtmp.TXVodPlayer). It decodes and renders nothing:
 * position and duration are kept on the clock at the set rate. The listener gets a begin event
 * (2004) on startPlay, then once a second while playing 2005 with EVT_PLAY_PROGRESS and
 * EVT_PLAY_DURATION in seconds, and 2006 at the end. snapshot draws the player view into a Bitmap.
 * The duration comes from the system property "stubs.player.duration" (seconds, default 300).
 */
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {

    private static final int EVT_PLAY_BEGIN = 2004;
    private static final int EVT_PLAY_PROGRESS = 2005;
    private static final int EVT_PLAY_END = 2006;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long duration = Long.getLong("stubs.player.duration", 300) * 1000;

    private TXCloudVideoView playerView;
    private ITXLivePlayListener listener;
    private float rate = 1f;
    private boolean playing;
    /** Position in ms at the last start, pause, seek or rate change. */
    private long base;
    /** Clock time of that moment while playing. */
    private long startedAt;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long position = getPosition();
            if (position >= duration) {
                base = duration;
                playing = false;
                event(EVT_PLAY_END, new Bundle());
                return;
            }
            Bundle param = new Bundle();
            param.putInt("EVT_PLAY_PROGRESS", (int) (position / 1000));
            param.putInt("EVT_PLAY_DURATION", (int) (duration / 1000));
            event(EVT_PLAY_PROGRESS, param);
            handler.postDelayed(this, 1000);
        }
    };

    public TXVodPlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView playerView) {
        this.playerView = playerView;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /** Nothing is decoded. */
    public void enableHardwareDecode(boolean enable) {
    }

    /** Nothing is rendered. */
    public void setRenderRotation(int rotation) {
    }

    public void setConfig(TXVodPlayConfig config) {
    }

    public void startPlay(String url) {
        handler.removeCallbacks(tick);
        playing = false;
        base = 0;
        event(EVT_PLAY_BEGIN, new Bundle());
        resume();
    }

    public void pause() {
        base = getPosition();
        playing = false;
        handler.removeCallbacks(tick);
    }

    public void resume() {
        if (playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.post(tick);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seek(int seconds) {
        seek((float) seconds);
    }

    public void seek(float seconds) {
        base = Math.max(0, Math.min(duration, (long) (seconds * 1000)));
        startedAt = SystemClock.uptimeMillis();
    }

    public void setRate(float rate) {
        base = getPosition();
        startedAt = SystemClock.uptimeMillis();
        this.rate = rate;
    }

    /** There is no last frame to keep or clear. */
    public void stopPlay(boolean clearLastFrame) {
        handler.removeCallbacks(tick);
        playing = false;
        base = 0;
    }

    /**
     * Hands over the player view's picture as a Bitmap, or null while the view has no size.
     */
    public void snapshot(final TXLivePlayer.ITXSnapshotListener snapshotListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                if (playerView != null && playerView.getWidth() > 0 && playerView.getHeight() > 0) {
                    bmp = Bitmap.createBitmap(playerView.getWidth(), playerView.getHeight(), Bitmap.Config.ARGB_8888);
                    playerView.draw(new Canvas(bmp));
                }
                snapshotListener.onSnapshot(bmp);
            }
        });
    }

    private long getPosition() {
        if (!playing) {
            return base;
        }
        return Math.min(duration, base + (long) ((SystemClock.uptimeMillis() - startedAt) * rate));
    }

    private void event(int event, Bundle param) {
        if (listener != null) {
            listener.onPlayEvent(event, param);
        }
    }
}
