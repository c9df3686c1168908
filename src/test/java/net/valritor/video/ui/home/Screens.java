package net.valritor.video.ui.home;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import net.valritor.video.AppTest;
import net.valritor.video.bean.VideoItem;
import net.valritor.video.view.SwipeRefreshLayout;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URI;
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

    /** Pulls a list down from its top, as a finger does to load it again. */
    public static void pullDown(SwipeRefreshLayout srl) {
        try {
            Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs a step with the server down, as a lost connection does: its request fails, and that is told. */
    public static void offline(Runnable step) {
        server.stop();
        try {
            ShadowToast.reset();
            step.run();
            waitUntil("the failure told", () -> ShadowToast.getLatestToast() != null);
        } finally {
            try {
                server.start(URI.create(System.getProperty("video.server")).getPort());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public static List<Integer> ids(ListView list) {
        List<Integer> ids = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            ids.add(((VideoItem) list.getItemAtPosition(i)).getId());
        }
        return ids;
    }
}
