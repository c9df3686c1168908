/*
 * Checks the bookmarks and comments screens opened from the Me tab: their rows, tapping to play,
 * the search popup, long-press delete and paging. Each test logs in, opens the screen and waits
 * for the list to fill from the server's marks or replays table. Started player intents are
 * checked through assertPlays. The package-visible static helpers search and clearSearchAndRefresh
 * drive the search popup, and clearSearchAndRefresh uses reflection to reach the refresh listener
 * that a pull-down would call.
 */
package net.valritor.video.ui.me;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;

import net.valritor.video.R;
import net.valritor.video.ui.video.VideoPlayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** My bookmarks and my comments: lists, search, tap plays, long press deletes. */
public class BookmarksCommentsTest extends MeTest {

    @Test
    public void bookmarksPlayFromTheirTimeAreSearchedAndDeleted() throws Exception {
        // With no time field, video 1's duration is expected to show as 00:00 in the row.
        server.find("videos", "id", "1").remove("time"); // a video of no known length
        logIn();
        meTab().findViewById(R.id.tv_my_bookmarks).performClick();
        MyBookmarkActivity marks = open(MyBookmarkActivity.class, leaveMain());
        ListView list = marks.findViewById(R.id.lv_main);
        waitUntil("the bookmarks", () -> list.getCount() == 2);
        assertEquals("冰箱除霜方法", FeedbackTest.text(list, 0, R.id.tv_title));
        // The timestamp 01:05 is the bookmark's position, so a tap plays from 65 seconds (1 × 60 +
        // 5).
        assertEquals("01:05", FeedbackTest.text(list, 0, R.id.tv_timestamp));
        assertEquals("00:00", FeedbackTest.text(list, 0, R.id.tv_duration));
        loadMoreFails(marks, marks.findViewById(R.id.srl_main));

        list.performItemClick(null, 0, 0);
        assertPlays("1", 65);

        search(marks, "清洁");
        waitUntil("the search result", () -> list.getCount() == 1);
        assertEquals("微波炉清洁", FeedbackTest.text(list, 0, R.id.tv_title));

        // The listener is called directly with position 0 of the filtered list, which is the only
        // row the search returned.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm();
        waitUntil("the bookmark deleted", () -> list.getCount() == 0);
        assertEquals(1, owned("marks", "1"));

        // Clearing the search and refreshing brings back the remaining bookmarks, now one fewer
        // than at the start.
        clearSearchAndRefresh(marks);
        waitUntil("every bookmark again", () -> list.getCount() == 1);
        search(marks, "没有");
        waitUntil("no bookmark found", () -> list.getCount() == 0);
    }

    @Test
    public void commentsPlayAreSearchedAndDeleted() throws Exception {
        server.find("videos", "id", "3").remove("time"); // a video of no known length
        logIn();
        meTab().findViewById(R.id.tv_my_comments).performClick();
        MyCommentActivity comments = open(MyCommentActivity.class, leaveMain());
        ListView list = comments.findViewById(R.id.lv_main);
        waitUntil("the comments", () -> list.getCount() == 2);
        assertEquals("滤网在哪里买", FeedbackTest.text(list, 0, R.id.tv_content));
        assertEquals("00:00", FeedbackTest.text(list, 0, R.id.tv_duration));
        // The click is performed on the row view from getView, and a comment carries no play
        // position, so the player gets nowtime 0.
        list.getAdapter().getView(0, null, list).performClick();
        assertPlays("3", 0);

        tap(comments.findViewById(R.id.ib_other));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Cancel closes the popup without searching.
        tap(pop.getContentView().findViewById(R.id.tv_cancel));
        assertFalse(pop.isShowing());

        search(comments, "没有");
        waitUntil("no comment found", () -> list.getCount() == 0);
        search(comments, "滤网");
        waitUntil("the search result", () -> list.getCount() == 1);
        // Touch events need a laid-out child view, so the wait holds until the filtered row is on
        // screen.
        waitUntil("the row laid out", () -> list.getChildCount() == 1);
        long t = SystemClock.uptimeMillis(); // a finger's long press: the delete dialog, and the video does not play
        list.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Holding the finger down for a second of looper time goes past the long-press timeout
        // before the up event is sent.
        idle(Duration.ofSeconds(1));
        list.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle(Duration.ofMillis(100));
        // Nothing is started, so the up event after the long press is not taken as a tap that
        // plays.
        assertNull(started());
        confirm();
        waitUntil("the comment deleted", () -> list.getCount() == 0);
        assertEquals(1, owned("replays", "1"));

        clearSearchAndRefresh(comments);
        waitUntil("every comment again", () -> list.getCount() == 1);
    }

    @Test
    public void moreCommentsLoadTheNextPage() throws Exception {
        logIn();
        for (int i = 0; i < 10; i++) {
            // Ten more comments from user 1 join the two already there, making twelve: ten on the
            // first page and two on the second.
            server.table("replays").add(JSON.parseObject("{id:'" + (900 + i) + "',userid:'1',videoid:'2',content:'第" + i + "条'}"));
        }
        MyCommentActivity comments = open(MyCommentActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyCommentActivity.class));
        ListView list = comments.findViewById(R.id.lv_main);
        waitUntil("the first page", () -> list.getCount() == 10);
        loadMoreFails(comments, comments.findViewById(R.id.srl_main));
        loadMore(comments.findViewById(R.id.srl_main));
        waitUntil("the second page", () -> list.getCount() == 12);
        // Row 11 is the last of the twelve and holds the oldest comment, so the list is expected
        // in newest-first order.
        assertEquals("学会了", FeedbackTest.text(list, 11, R.id.tv_content)); // the oldest
    }

    /** Opens the screen's search popup, types the key and searches. */
    static void search(android.app.Activity screen, String key) throws InterruptedException {
        tap(screen.findViewById(R.id.ib_other));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pop.getContentView().findViewById(R.id.et_search_text)).setText(key);
        tap(pop.getContentView().findViewById(R.id.tv_search));
        // A search made from the popup also closes it.
        assertFalse(pop.isShowing());
    }

    /** Opens the screen's search popup, clears the search field and pulls the list down. */
    static void clearSearchAndRefresh(android.app.Activity screen) throws Exception {
        tap(screen.findViewById(R.id.ib_other));
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_text_clear));
        // getDeclaredField finds only fields declared on the class it is called on. The listener
        // field is therefore looked up on the support SwipeRefreshLayout, even if srl_main is a
        // subclass of it.
        Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(screen.findViewById(R.id.srl_main))).onRefresh();
    }

    /** The player was started for the video, at the time (seconds; 0: none). */
    static void assertPlays(String videoId, long nowtime) {
        Intent play = started();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(videoId, play.getStringExtra("videoId"));
        // getLongExtra falls back to 0 when nowtime is absent, so 0 covers both a missing extra
        // and an explicit zero.
        assertEquals(nowtime, play.getLongExtra("nowtime", 0));
        // The player must never receive a progressTime extra from these screens.
        assertFalse(play.hasExtra("progressTime"));
    }
}
