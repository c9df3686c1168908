package net.valritor.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

/**
 * Pull down to refresh (the support library's layout) and pull up at the end of the list to load more.
 * By default both ends respond.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public interface OnRefreshListener extends android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    }

    public interface OnLoadListener {
        void onLoad();
    }

    public enum Mode {
        /** refresh and load more */
        BOTH,
        /** refresh only */
        PULL_FROM_START,
        /** load more only */
        PULL_FROM_END
    }

    private final int mTouchSlop;
    private OnLoadListener mOnLoadListener;
    private Mode mMode = Mode.BOTH;
    private boolean mLoading;
    private float mYDown;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setMode(Mode mode) {
        mMode = mode;
        setEnabled(mode != Mode.PULL_FROM_END);
    }

    /**
     * Colour resource ids of the spinner.
     */
    public void setColor(int color1, int color2, int color3, int color4) {
        setColorSchemeResources(color1, color2, color3, color4);
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mYDown = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // lifted after pulling up while the list shows its last item; once per gesture
                if (mYDown - ev.getRawY() > mTouchSlop && canLoad()) {
                    setLoading(true);
                    mOnLoadListener.onLoad();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canLoad() {
        if (mOnLoadListener == null || mLoading || isRefreshing() || mMode == Mode.PULL_FROM_START) {
            return false;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbsListView) {
                AbsListView list = (AbsListView) child;
                return list.getCount() > 0 && list.getLastVisiblePosition() == list.getCount() - 1;
            }
        }
        return false;
    }
}
