/*
 * Robolectric tests of screenshot feedback. The feedback screen holds two ScreenshotBackFragment
 * lists, replied and unreplied, and the fragment helper picks one by its "FeedBack" argument. A
 * replied row opens its conversation, where an empty send warns and a reply is added both to the
 * list and to the server. Tapping the video time plays the video at its time. With ten more
 * screenshots seeded, a failed load-more is followed by one that brings the last page.
 */
package net.valritor.video.ui.me;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import net.valritor.video.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Screenshot feedback: replied and unreplied lists, and the conversation about one. */
public class ScreenshotFeedbackTest extends MeTest {

    @Test
    public void aRepliedScreenshotOpensItsConversationTakesAReplyAndPlaysAtItsTime() throws Exception {
        logIn();
        meTab().findViewById(R.id.tv_jpfk).performClick();
        ScreenshotFeedbackActivity feedback = open(ScreenshotFeedbackActivity.class, leaveMain());
        // The two lists are told apart only by each fragment's "FeedBack" argument, TYPE_REPLY or
        // TYPE_NO_REPLY.
        ListView replied = list(feedback, ScreenshotBackFragment.TYPE_REPLY);
        ListView unreplied = list(feedback, ScreenshotBackFragment.TYPE_NO_REPLY);
        waitUntil("both lists", () -> replied.getCount() == 1 && unreplied.getCount() == 1);
        assertEquals("画面不清楚", FeedbackTest.text(unreplied, 0, R.id.tv_content));
        assertEquals("05-01 12:00", FeedbackTest.text(replied, 0, R.id.tv_logo_date));

        replied.performItemClick(null, 0, 0); // the first row opens too
        ScreenshotBackDetailActivity detail = open(ScreenshotBackDetailActivity.class, started());
        ListView talk = detail.findViewById(R.id.lv_main);
        waitUntil("the conversation", () -> talk.getCount() == 2);
        assertEquals("这里的按钮是什么", ((TextView) detail.findViewById(R.id.tv_top_content)).getText().toString());
        assertEquals("那是除霜按钮。", FeedbackTest.bubble(talk, 0));
        loadMoreFails(detail, detail.findViewById(R.id.srl_main));

        // Send with an empty input only shows the content_no_empty toast.
        detail.findViewById(R.id.tv_send).performClick();
        assertEquals(detail.getString(R.string.content_no_empty), ShadowToast.getTextOfLatestToast());
        EditText input = detail.findViewById(R.id.et_input_comment);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Enter on an empty input also warns, and the loading dialog shown for the send is closed
        // again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog goes with the warning
        input.setText("谢谢");
        tap(detail.findViewById(R.id.tv_send));
        waitUntil("the reply", () -> talk.getCount() == 3);
        assertEquals("谢谢", FeedbackTest.bubble(talk, 0));
        // There are now three screenshotsmessages records with userid "1", so the reply reached
        // the server.
        assertEquals(3, owned("screenshotsmessages", "1"));

        tap(detail.findViewById(R.id.tv_video_time));
        // BookmarksCommentsTest's helper checks that video "1" is played at 42.
        BookmarksCommentsTest.assertPlays("1", 42);
    }

    @Test
    public void moreScreenshotsLoadTheNextPageAfterAFailedOne() throws Exception {
        logIn();
        // Ten unreplied screenshots of user 1 (ids 900 to 909) are added to the seeded one, making
        // eleven. The first page shows ten, and the next page holds the one left over.
        for (int i = 0; i < 10; i++) {
            server.table("screenshots").add(JSON.parseObject("{id:'" + (900 + i) + "',userid:'1',videoid:'1',videotime:5,content:'第" + i + "张'}"));
        }
        ScreenshotFeedbackActivity feedback = open(ScreenshotFeedbackActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScreenshotFeedbackActivity.class));
        ListView unreplied = list(feedback, ScreenshotBackFragment.TYPE_NO_REPLY);
        waitUntil("the first page", () -> unreplied.getCount() == 10);
        Fragment fragment = fragment(feedback, ScreenshotBackFragment.TYPE_NO_REPLY);
        // The first load-more fails, and the load right after it must still fetch the next page.
        loadMoreFails(fragment, fragment.getView().findViewById(R.id.srl_main));
        loadMore(fragment.getView().findViewById(R.id.srl_main));
        waitUntil("the last page, of one", () -> unreplied.getCount() == 11);
        // The last row, index 10, is the seeded screenshot, which is older than the ten added
        // ones.
        assertEquals("画面不清楚", FeedbackTest.text(unreplied, 10, R.id.tv_content)); // the oldest
    }

    static ListView list(ScreenshotFeedbackActivity feedback, int type) {
        return fragment(feedback, type).getView().findViewById(R.id.lv_main);
    }

    static Fragment fragment(ScreenshotFeedbackActivity feedback, int type) {
        Fragment[] found = new Fragment[1];
        waitUntil("the list " + type, () -> {
            for (Fragment f : feedback.getSupportFragmentManager().getFragments()) {
                // A fragment matches only when it has a view and its "FeedBack" argument equals
                // the type asked for.
                if (f instanceof ScreenshotBackFragment && f.getView() != null && f.getArguments().getInt("FeedBack") == type) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
