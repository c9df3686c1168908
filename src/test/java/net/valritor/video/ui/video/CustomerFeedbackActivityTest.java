/*
 * Robolectric test of paging in the video chat. It seeds extra messages, opens the chat from
 * MessageFeedbackActivity's list, and checks that a page which fails while offline is reported and
 * loads when pulled again. It relies on AppTest's offline and waitUntil and on BusinessTest.pullUp
 * for the swipe.
 */
package net.valritor.video.ui.video;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import net.valritor.video.AppTest;
import net.valritor.video.R;
import net.valritor.video.ui.business.BusinessTest;
import net.valritor.video.ui.me.MessageFeedbackActivity;
import net.valritor.video.view.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


import static org.robolectric.Shadows.shadowOf;

/** The chat about a video, as the videos written about open it: its pages. */
public class CustomerFeedbackActivityTest extends AppTest {

    @Test
    public void aPageThatFailsToLoadIsToldAndAskedForAgain() throws Exception {
        JSONObject first = server.find("boards", "id", "131");
        for (int i = 0; i < 10; i++) { // 12 messages: a second page of 2
            // Each clone gets a fresh id from 200 to 209, so rows stay distinct while keeping
            // message 131's other fields.
            server.table("boards").add(((JSONObject) first.clone()).fluentPut("id", "" + (200 + i)));
        }
        logIn();
        MessageFeedbackActivity videos = Robolectric.buildActivity(MessageFeedbackActivity.class).setup().get();
        ListView list = videos.findViewById(R.id.lv_main);
        waitUntil("the videos written about", () -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        waitUntil("the chat opened", () -> shadowOf(videos).peekNextStartedActivity() != null);
        CustomerFeedbackActivity chat = Robolectric.buildActivity(CustomerFeedbackActivity.class,
                shadowOf(videos).getNextStartedActivity()).setup().get();
        ListView talk = chat.findViewById(R.id.lv_main);
        SwipeRefreshLayout srl = chat.findViewById(R.id.srl_main);
        // The first page holds 10 messages; the other two wait for the second page.
        waitUntil("the first page", () -> talk.getCount() == 10);
        // no network
        offline(() -> BusinessTest.pullUp(srl, talk), "the failure told", () -> chat.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()));
        // Pulled again with the network back, the same page loads: 10 + 2 = 12 rows.
        BusinessTest.pullUp(srl, talk);
        waitUntil("the second page", () -> talk.getCount() == 12);
    }
}
