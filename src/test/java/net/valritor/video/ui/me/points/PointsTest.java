/*
 * Drives the points screen through Robolectric after a login. openPoints builds MyPointsActivity
 * and waits for its three daily tasks. One test checks a task still running, a finished one and a
 * claimable one, claims the last twice and follows the total, the toast and the server's users
 * row. The other follows the rules and history links and drags the history list up to load its
 * second page. The expected numbers are those of the server data the tests run against: 100
 * points, three tasks, and twelve history entries over two pages.
 */
package net.valritor.video.ui.me.points;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.valritor.video.AppTest;
import net.valritor.video.R;
import net.valritor.video.ui.me.MeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** My points and daily tasks (MyPointsActivity), the rules and the history, as the Me tab opens them. */
public class PointsTest extends AppTest {

    /**
     * Reads a label from a row view, such as one built by an adapter's getView; the overload below
     * reads from a whole activity.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Logs in before building the screen so its requests run for user 1. It returns only once the
     * list holds three tasks, so callers can index rows 0 to 2 at once.
     */
    private MyPointsActivity openPoints() throws Exception {
        logIn();
        MyPointsActivity points = Robolectric.buildActivity(MyPointsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyPointsActivity.class)).setup().get();
        ListView tasks = points.findViewById(R.id.lv_daily_task);
        waitUntil("the daily tasks", () -> tasks.getCount() == 3);
        return points;
    }

    @Test
    public void aFinishedTaskIsClaimedForItsPoints() throws Exception {
        MyPointsActivity points = openPoints();
        assertEquals("100", text(points, R.id.tv_points));
        assertEquals(points.getString(R.string.task_count, 2, 3), text(points, R.id.tv_task_count));
        ListView tasks = points.findViewById(R.id.lv_daily_task);
        // Each row is built straight from the adapter with no recycled view. Row 0 is a task still
        // running, 0 of 1 done and with no claim button; row 2 is already finished.
        View running = tasks.getAdapter().getView(0, null, tasks);
        assertEquals(View.GONE, running.findViewById(R.id.btn_status).getVisibility());
        assertEquals("0/1", text(running, R.id.tv_progress));
        assertEquals(points.getString(R.string.task_finished), text(tasks.getAdapter().getView(2, null, tasks), R.id.tv_progress));

        // Cleared before the claim, so the wait below only passes once the claim has set it again.
        MeFragment.ISUPDATEUSER = false;
        View claimable = tasks.getAdapter().getView(1, null, tasks);
        tap(claimable.findViewById(R.id.btn_status));
        tap(claimable.findViewById(R.id.btn_status)); // a second tap claims nothing more
        // 100 plus the task's 10 gives 110, not 120, which shows the second tap added nothing.
        assertEquals("110", text(points, R.id.tv_points));
        assertEquals(points.getString(R.string.point_received, 10), ShadowToast.getTextOfLatestToast());
        waitUntil("the claim to reach the server", () -> MeFragment.ISUPDATEUSER);
        assertEquals(110, server.find("users", "id", "1").getIntValue("integral"));
        // The tasks reload after the claim, and row 1 then reads as finished, like row 2.
        waitUntil("the reloaded tasks", () -> points.getString(R.string.task_finished)
                .equals(text(tasks.getAdapter().getView(1, null, tasks), R.id.tv_progress)));
    }

    @Test
    public void theRulesAndTheHistoryPageByPage() throws Exception {
        MyPointsActivity points = openPoints();
        tap(points.findViewById(R.id.tv_other));
        PointsRuleActivity rules = openNext(points);
        waitUntil("the rules", () -> "积分规则".equals(text(rules, R.id.tv_rule_title)));

        tap(points.findViewById(R.id.tv_point_detail));
        PointsDetailActivity history = openNext(points);
        ListView list = history.findViewById(R.id.lv_main);
        waitUntil("the first page", () -> list.getCount() == 10);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("分享1个视频", text(newest, R.id.tv_title));
        assertEquals("+10", text(newest, R.id.tv_point));
        assertEquals("-30", text(list.getAdapter().getView(4, null, list), R.id.tv_point));

        // Scrolls to the tenth and last row of the first page. The drag below then moves up on the
        // refresh layout from y=400 to y=100 over 100 ms to load more, adding two rows for 12 in
        // all.
        list.setSelection(9);
        idle(java.time.Duration.ofMillis(100));
        View srl = history.findViewById(R.id.srl_main);
        long t = SystemClock.uptimeMillis();
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        waitUntil("the second page", () -> list.getCount() == 12);
        assertEquals("注册奖励", text(list.getAdapter().getView(11, null, list), R.id.tv_title));
    }
}
