/*
 * Listener interface whose one method receives a wheel with its old and new values.
 */
package net.valritor.video.view.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
