/*
 * Serves a wheel from an array, giving each element's toString() as its text.
 */
package net.valritor.video.view.wheel.widget.adapters;

import android.content.Context;

import com.quaravex.android.util.ui_wheelview.WheelAdapter;

/**
 * Wheel adapter over an array: each item is shown as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        // An index outside 0..length-1 gives null instead of throwing.
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        // This is the length of the longest item text, e.g. 2 for {"A", "BC"}, and 0 for an empty
        // array.
        int max = 0;
        for (T item : items) {
            max = Math.max(max, item.toString().length());
        }
        return max;
    }
}
