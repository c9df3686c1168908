/*
 * Stand-in for the LeCloud skin's seek bar mark (com.letv.skin.model.Label). The app's bean.Label is a
 * copy of it (title, time in seconds, the checked flag spelt "cheak"); this class is that bean plus
 * the place on the bar: position on a 0..1000 scale of the duration, screenPos in pixels.
 */
package com.letv.skin.model;

public class Label extends net.valritor.video.bean.Label {

    private long position;
    private float screenPos;

    public boolean isCheck() {
        return isCheak();
    }

    public void setCheck(boolean check) {
        setCheak(check);
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public float getScreenPos() {
        return screenPos;
    }

    public void setScreenPos(float screenPos) {
        this.screenPos = screenPos;
    }
}
