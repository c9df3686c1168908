/*
 * Stand-in for the LeCloud skin's progress timer (com.letv.skin.utils.PlayerTimer). Message 1 starts
 * the ticks: once a second the observers of getObserver() get a Bundle {state 4901, key_position and
 * key_duration in ms, key_bufferpercentage} read from the player. Message 2 calls hideProgress().
 */
package com.letv.skin.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.letv.controller.interfacev1.ISplayerController;

import java.util.Observable;

public abstract class PlayerTimer extends Handler {

    private static final int TICK = 1;
    private static final int HIDE = 2;

    private final ISplayerController player;
    private final Notifier observer = new Notifier();

    public PlayerTimer(ISplayerController player) {
        super(Looper.getMainLooper());
        this.player = player;
    }

    public abstract void hideProgress();

    public Observable getObserver() {
        return observer;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case TICK:
                // Drops any other pending tick, so a second start does not double the rate.
                removeMessages(TICK);
                Bundle bundle = new Bundle();
                bundle.putInt("state", 4901);
                bundle.putInt("key_position", (int) player.getPosition());
                bundle.putInt("key_duration", (int) player.getDuration());
                // The stand-in player holds the whole video, so nothing is left to buffer.
                bundle.putInt("key_bufferpercentage", 100);
                observer.post(bundle);
                sendEmptyMessageDelayed(TICK, 1000);
                break;
            case HIDE:
                hideProgress();
                break;
        }
    }

    public void reset() {
        removeMessages(TICK);
        removeMessages(HIDE);
    }

    public void resume() {
        sendEmptyMessage(TICK);
    }

    public void pause() {
        removeMessages(TICK);
    }

    private static class Notifier extends Observable {
        void post(Bundle bundle) {
            setChanged();
            notifyObservers(bundle);
        }
    }
}
