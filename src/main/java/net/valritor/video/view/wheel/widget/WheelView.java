/*
 * Adds a second listener list on top of the library wheel. Each change that the base class
 * notifies is passed on, with the wheel and both values, to the listeners added through
 * addChangingListener.
 */
package net.valritor.video.view.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.quaravex.android.util.ui_wheelview.WheelAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * The helper library's wheel (com.quaravex.android.util.ui_wheelview.WheelView) under the names
 * the address screens use: setViewAdapter and this package's OnWheelChangedListener.
 */
public class WheelView extends com.quaravex.android.util.ui_wheelview.WheelView {

    private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewAdapter(WheelAdapter adapter) {
        setAdapter(adapter);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void notifyChangingListeners(int oldValue, int newValue) {
        // The base class's own notification runs first, and then each listener added here is
        // called in the order it was added.
        super.notifyChangingListeners(oldValue, newValue);
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }
}
