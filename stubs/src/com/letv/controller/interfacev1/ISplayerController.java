/*
 * Stand-in for the LeCloud skin's view of the player (com.letv.controller.interfacev1.ISplayerController).
 * Times are in milliseconds.
 */
package com.letv.controller.interfacev1;

import com.letv.universal.notice.UIObserver;

public interface ISplayerController {

    void attachObserver(UIObserver observer);

    boolean isPlaying();

    void pause();

    void start();

    void seekTo(long position);

    long getPosition();

    long getDuration();

    boolean isPlayCompleted();
}
