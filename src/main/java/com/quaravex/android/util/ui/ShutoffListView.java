package com.quaravex.android.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that does not scroll: it is as tall as all its rows, for use inside another scrolling view.
 */
public class ShutoffListView extends ListView {

    public ShutoffListView(Context context) {
        super(context);
    }

    public ShutoffListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
