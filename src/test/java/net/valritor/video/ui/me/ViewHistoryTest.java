package net.valritor.video.ui.me;

import android.app.Activity;
import android.widget.ListView;

import net.valritor.video.R;

import org.junit.Test;


import static org.junit.Assert.assertEquals;

/** Watch history: paged, tap plays from where it stopped, long press deletes one, clear all asks first. */
public class ViewHistoryTest extends MeTest {

    @Test
    public void historyPlaysFromWhereItStoppedDeletesOneAndClears() throws Exception {
        server.find("videos", "id", "4").remove("time"); // a video of no known length
        logIn();
        meTab().findViewById(R.id.btn_video_history).performClick(); // on the home tab
        ViewHistoryActivity history = open(ViewHistoryActivity.class, leaveMain());
        ListView list = history.findViewById(R.id.lv_main);
        waitUntil("the first page", () -> list.getCount() == 10);
        assertEquals("00:00", FeedbackTest.text(list, 0, R.id.tv_official));

        list.performItemClick(null, 0, 0); // stopped at 110 s of video 4
        BookmarksCommentsTest.assertPlays("4", 110);

        loadMoreFails(history, history.findViewById(R.id.srl_main));
        loadMore(history.findViewById(R.id.srl_main));
        waitUntil("the last page, of one", () -> list.getCount() == 11);
        history.onActivityResult(0, Activity.RESULT_OK, null); // back from a screen started for a result
        waitUntil("the first page again", () -> list.getCount() == 10);
        loadMore(history.findViewById(R.id.srl_main));
        waitUntil("the last page again", () -> list.getCount() == 11);

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm();
        waitUntil("the entry deleted", () -> owned("histories", "1") == 10);
        waitUntil("the list again from its first page", () -> list.getCount() == 10);

        history.findViewById(R.id.tv_other).performClick();
        confirm();
        waitUntil("the history cleared", () -> list.getCount() == 0);
        assertEquals(0, owned("histories", "1"));
    }
}
