package net.valritor.video.ui.home;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import net.valritor.video.AppTest;
import net.valritor.video.bean.VideoItem;
import net.valritor.video.view.SwipeRefreshLayout;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the catalog's tests do on screens: taps, pulls and the videos a list shows. */
public abstract class Screens extends AppTest {

    /** Pulls a list up past its end, as a finger does to load the next page. */
    public static void pullUp(ListView list) {
        list.setSelection(list.getCount() - 1);
        waitUntil("the list's end on screen", () -> list.getLastVisiblePosition() == list.getCount() - 1);
        SwipeRefreshLayout srl = (SwipeRefreshLayout) list.getParent();
        long t = SystemClock.uptimeMillis();
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** Runs a step with the server down, as a lost connection does: its request fails, and that is told. */
    public static void offline(Step step) throws Exception {
        ShadowToast.reset();
        offline(step, "the failure told", () -> ShadowToast.getLatestToast() != null);
    }

    public static List<Integer> ids(ListView list) {
        List<Integer> ids = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            ids.add(((VideoItem) list.getItemAtPosition(i)).getId());
        }
        return ids;
    }
}
