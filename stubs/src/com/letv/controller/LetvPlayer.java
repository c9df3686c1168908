/*
 * Stand-in for the LeCloud SDK's VOD player. It decodes and renders nothing: state, position and
 * duration are kept on the clock, and every change goes to the attached UIObservers as a Bundle with
 * an int "state". The duration comes from the system property "stubs.player.duration" (seconds,
 * default 300).
 */
package com.letv.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.letv.controller.interfacev1.ISplayerController;
import com.letv.universal.notice.UIObserver;

import java.util.Observable;

public class LetvPlayer implements ISplayerController {

    /** Released (onDestroy). */
    public static final int STATE_RELEASE = 1;
    /** Playing, after start() or a resume. */
    public static final int STATE_PLAY = 2;
    /** Played to the end. */
    public static final int STATE_COMPLETED = 201;
    /** First frame shown; the duration is known from here on. */
    public static final int STATE_FIRST_FRAME = 202;
    /** Paused. */
    public static final int STATE_PAUSE = 206;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Notifier observers = new Notifier();
    private final long duration = Long.getLong("stubs.player.duration", 300) * 1000;

    private boolean prepared;
    private boolean playing;
    private boolean completed;
    /** Position at the last start, pause or seek. */
    private long base;
    /** Clock time of the last start or seek while playing. */
    private long startedAt;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            base = duration;
            playing = false;
            completed = true;
            notifyState(STATE_COMPLETED);
        }
    };

    public LetvPlayer(Bundle vodParams) {
        Log.i("LetvPlayer", "play vu=" + vodParams.getString("vu"));
    }

    @Override
    public void attachObserver(UIObserver observer) {
        observers.addObserver(observer);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Starts or resumes; after the end it starts again from 0. The first start shows the first frame.
     */
    @Override
    public void start() {
        if (playing) {
            return;
        }
        if (completed) {
            base = 0;
            completed = false;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(end, duration - base);
        if (!prepared) {
            prepared = true;
            // As with the SDK, the first frame comes after start() has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyState(STATE_FIRST_FRAME);
                }
            });
        }
        notifyState(STATE_PLAY);
    }

    @Override
    public void pause() {
        if (!playing) {
            return;
        }
        base = getPosition();
        playing = false;
        handler.removeCallbacks(end);
        notifyState(STATE_PAUSE);
    }

    @Override
    public void seekTo(long position) {
        base = Math.max(0, Math.min(position, duration));
        completed = false;
        if (playing) {
            startedAt = SystemClock.uptimeMillis();
            handler.removeCallbacks(end);
            handler.postDelayed(end, duration - base);
        }
    }

    @Override
    public long getPosition() {
        if (!playing) {
            return base;
        }
        return Math.min(duration, base + SystemClock.uptimeMillis() - startedAt);
    }

    public long getCurrentPosition() {
        return getPosition();
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isPlayCompleted() {
        return completed;
    }

    /**
     * Stops for good; the observers get STATE_RELEASE and are then dropped.
     */
    public void release() {
        handler.removeCallbacks(end);
        playing = false;
        notifyState(STATE_RELEASE);
        observers.deleteObservers();
    }

    private void notifyState(int state) {
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        observers.post(bundle);
    }

    private static class Notifier extends Observable {
        void post(Bundle bundle) {
            setChanged();
            notifyObservers(bundle);
        }
    }
}
