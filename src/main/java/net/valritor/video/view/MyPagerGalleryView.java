/*
 * start loads the images, builds the dots and places the selection far into a nearly endless
 * adapter whose positions map to images by % count. A Handler runnable moves one step right on
 * each tick and reposts itself. Touch pauses it, release restarts it, and detaching stops it.
 * Selection changes move the focused dot and reach the ScrollViewListener, and clicks reach
 * MyOnItemClickListener with the wrapped index.
 */
package net.valritor.video.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.valritor.video.utils.ImageHelper;

/**
 * 广告轮播：无限循环的 Gallery，每隔一段时间自动翻到下一张，可带圆点指示。
 * Positions keep counting past the number of images; callers wrap them with % count.
 */
public class MyPagerGalleryView extends Gallery {

    public interface MyOnItemClickListener {
        void onItemClick(int curIndex);
    }

    public interface ScrollViewListener {
        /**
         * Receives the raw adapter position, not the wrapped image index.
         */
        void ItemSelected(int position);

        void onTouchListener(MotionEvent mEvent);
    }

    private Context mContext;
    private String[] mUris;
    private int[] mItemIds;
    /**
     * Number of real images; zero when both arrays are null.
     */
    private int count;
    private int switchTime;
    private LinearLayout mOvalLayout;
    private int mFocusedId;
    private int mNormalId;
    /**
     * Index of the dot shown as focused; reset to 0 whenever the dots are rebuilt.
     */
    private int curOvalIndex;

    private MyOnItemClickListener myOnItemClickListener;
    private ScrollViewListener scrollViewListener;

    private Handler handler = new Handler();
    private Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            // A right key press makes Gallery select the next position, one image on.
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            // Reposting from inside keeps the loop going until removeCallbacks is called.
            handler.postDelayed(this, switchTime);
        }
    };

    public MyPagerGalleryView(Context context) {
        super(context);
        // Alpha 1 keeps images beside the selected one at full opacity.
        setUnselectedAlpha(1f);
    }

    public MyPagerGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUnselectedAlpha(1f);
    }

    public MyPagerGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUnselectedAlpha(1f);
    }

    /**
     * @param uris       network images; when null, localIds are shown
     * @param localIds   drawable ids, used only when uris is null
     * @param switchTime milliseconds between automatic moves
     * @param ovalLayout filled with one dot per image (focusedId / normalId), may be null
     */
    public void start(Context context, String[] uris, int[] localIds, int switchTime, LinearLayout ovalLayout,
                      int focusedId, int normalId) {
        // Stops any loop from an earlier start so a second call does not run two timers.
        handler.removeCallbacks(autoScroll);
        mContext = context;
        mUris = uris;
        mItemIds = localIds;
        // uris wins over localIds when both are given.
        count = uris != null ? uris.length : (localIds != null ? localIds.length : 0);
        this.switchTime = switchTime;
        mOvalLayout = ovalLayout;
        mFocusedId = focusedId;
        mNormalId = normalId;
        initOvalLayout();

        setAdapter(new AdAdapter());
        if (count > 0) {
            // Start in the middle, on a position that maps to image 0, so both directions go on.
            int middle = Integer.MAX_VALUE / 2;
            // With count 5, middle is 1073741823 and 1073741823 % 5 is 3, so the selection is
            // 1073741820, which maps to image 0.
            setSelection(middle - middle % count);
        }
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With count 5, position 1073741822 focuses dot 2.
                changeOval(position % count);
                if (scrollViewListener != null) {
                    scrollViewListener.ItemSelected(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // One image or a zero switchTime leaves the gallery still.
        if (count > 1 && switchTime > 0) {
            handler.postDelayed(autoScroll, switchTime);
        }
    }

    private void initOvalLayout() {
        if (mOvalLayout == null) {
            return;
        }
        mOvalLayout.removeAllViews();
        // Dot 0 is drawn focused below, so the index must match it.
        curOvalIndex = 0;
        // Fewer than two images get no dots at all.
        if (count < 2) {
            return;
        }
        // Dots are 7 dp square; at density 2 that is 14 px with 7 px margins on both sides.
        int size = (int) (7 * mContext.getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            dot.setLayoutParams(lp);
            dot.setBackgroundResource(i == 0 ? mFocusedId : mNormalId);
            mOvalLayout.addView(dot);
        }
    }

    private void changeOval(int index) {
        // Covers the dot-less cases: with fewer than two images the layout has no children, so any
        // index returns here.
        if (mOvalLayout == null || mOvalLayout.getChildCount() <= index) {
            return;
        }
        // The old dot is reset before the new one is focused; when both are the same index the dot
        // ends focused.
        mOvalLayout.getChildAt(curOvalIndex).setBackgroundResource(mNormalId);
        mOvalLayout.getChildAt(index).setBackgroundResource(mFocusedId);
        curOvalIndex = index;
    }

    public void setMyOnItemClickListener(MyOnItemClickListener listener) {
        myOnItemClickListener = listener;
    }

    public void setOnItemSelectedInterface(ScrollViewListener listener) {
        scrollViewListener = listener;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (myOnItemClickListener != null && count > 0) {
            // Listeners get the wrapped image index, for example 2 for position 1073741822 with
            // count 5.
            myOnItemClickListener.onItemClick(position % count);
        }
        return super.performItemClick(view, position, id);
    }

    /**
     * A fling moves one image, like a pager.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A finger moving right shows the previous image, moving left the next one.
        int keyCode = e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // Returning true without calling super drops Gallery's fling momentum, so a fling never
        // skips images.
        return true;
    }

    /**
     * The automatic moves pause while a finger is down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollViewListener != null) {
            scrollViewListener.onTouchListener(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A pending move is cancelled while the finger is down.
            handler.removeCallbacks(autoScroll);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Removing first keeps only one pending move after repeated release events.
            handler.removeCallbacks(autoScroll);
            if (count > 1 && switchTime > 0) {
                handler.postDelayed(autoScroll, switchTime);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this the runnable would keep reposting after the view leaves the window.
        handler.removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }

    private class AdAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Integer.MAX_VALUE positions make scrolling endless in practice; zero images give an
            // empty gallery.
            return count == 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            // The raw position is returned as the item; image lookup always uses position % count.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            // A recycled ImageView keeps its scale type and layout, so only the picture is
            // replaced below.
            if (imageView == null) {
                imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (mUris != null) {
                ImageHelper.load(mContext, imageView, mUris[position % count]);
            } else {
                imageView.setImageResource(mItemIds[position % count]);
            }
            return imageView;
        }
    }
}
