/*
 * Drives the specials list screen and a single special's screen under Robolectric against the test
 * server's tables, checking their lists, video count, intro page, search popup and the activities
 * they start. Each test builds its activity, waits for the asynchronous load to fill the ListView,
 * then taps or pulls and asserts on the started intents and toasts. Row ids come from Screens.ids,
 * which skips header rows. Paging is driven by Screens.pullUp, and Screens.offline makes one pull
 * fail.
 */
package net.valritor.video.ui.home;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.valritor.video.AppTest;
import net.valritor.video.R;
import net.valritor.video.ui.video.VideoPlayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static net.valritor.video.ui.home.Screens.ids;
import static net.valritor.video.ui.home.Screens.pullUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** All specials (SpecialListActivity) and one special (SpecialDetailActivity) with its in-special search. */
public class SpecialTest extends AppTest {

    @Test
    public void allSpecialsListTheirBannersWhichOpenTheSpecial() {
        // setup() takes the activity through create, start and resume, so its first request for
        // the specials is already out when the wait begins.
        SpecialListActivity specials = Robolectric.buildActivity(SpecialListActivity.class).setup().get();
        ListView list = specials.findViewById(R.id.lv_main);
        // getCount is compared directly because this list has no header. Position 1 is therefore
        // the second special, which is why the started intent must carry Id 2.
        waitUntil("the specials", () -> list.getCount() == 2);
        list.performItemClick(null, 1, 1);
        Intent special = shadowOf(specials).getNextStartedActivity();
        assertEquals(SpecialDetailActivity.class.getName(), special.getComponent().getClassName());
        assertEquals(2, special.getIntExtra("Id", 0));
    }

    @Test
    public void aSpecialShowsItsIntroAndVideosAndSearchesThem() {
        // Video 1 gets a time of "0", so its row, at adapter position 1 below the header, is the
        // one that must hide its length view.
        server.find("videos", "id", 1).put("time", "0"); // no length known
        Intent intent = new Intent().putExtra("Id", 1);
        SpecialDetailActivity special = Robolectric.buildActivity(SpecialDetailActivity.class, intent).setup().get();
        ListView list = special.findViewById(R.id.lv_main);
        TextView count = special.findViewById(R.id.special_num_tv);
        // Screens.ids skips the header, so ids 1 and 2 here sit at adapter positions 1 and 2 in
        // the calls below.
        waitUntil("the special's videos", () -> ids(list).equals(List.of(1, 2)));
        assertEquals(String.format(special.getString(R.string.special_video_count), 2), count.getText().toString());
        // the row without a length, scrolled off and reused for the next video, shows that one's length
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.image_video_time).getVisibility());
        row = list.getAdapter().getView(2, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_video_time).getVisibility());
        assertEquals("04:00", ((TextView) row.findViewById(R.id.image_video_time)).getText().toString());
        WebView intro = special.findViewById(R.id.web_view);
        // The intro is loaded as HTML data with loadDataWithBaseURL, and the shadow keeps the last
        // call's data for this check.
        assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("厨房电器的日常保养"));
        list.performItemClick(null, 2, 2); // below the header
        Intent player = shadowOf(special).getNextStartedActivity();
        assertEquals("2", player.getStringExtra("videoId"));
        assertEquals(1007, player.getIntExtra("channelid", 0));

        // The first search is made with the field still empty, so it only shows a toast.
        tap(special.findViewById(R.id.ib_other));
        View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(bar.findViewById(R.id.ib_search)); // nothing typed
        assertEquals(special.getString(R.string.tips_input_search_content), ShadowToast.getTextOfLatestToast());
        tap(special.findViewById(R.id.ib_other));
        // The later search with no matches types into this same PopupWindow object, so the test
        // relies on the screen reusing one window each time ib_other is tapped.
        PopupWindow search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) search.getContentView().findViewById(R.id.et_search_text)).setText("微波炉");
        tap(search.getContentView().findViewById(R.id.ib_search));
        waitUntil("the special's videos about 微波炉", () -> ids(list).equals(List.of(2)));
        assertEquals(String.format(special.getString(R.string.special_video_count), 1), count.getText().toString());
        // A search that returns results closes its popup.
        assertTrue(!search.isShowing());

        tap(special.findViewById(R.id.ib_other)); // a word none of them has: no videos
        ((EditText) search.getContentView().findViewById(R.id.et_search_text)).setText("洗衣机");
        tap(search.getContentView().findViewById(R.id.ib_search));
        // An empty result empties the list, sets the count text to 0 and shows the no-result
        // toast.
        waitUntil("no videos", () -> ids(list).isEmpty());
        assertEquals(String.format(special.getString(R.string.special_video_count), 0), count.getText().toString());
        assertEquals(special.getString(R.string.no_search_result), ShadowToast.getTextOfLatestToast());
    }

    /** A page that fails to come (the connection lost) is asked for again by the next pull. */
    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        // Special 1's "videos" array lists the ids its detail screen shows, so adding ids here
        // puts the cloned videos into that special.
        JSONArray ofSpecial = server.find("specials", "id", 1).getJSONArray("videos");
        for (int i = 0; i < 10; i++) { // twelve videos, two on the second page; eleven specials
            // The clones of video 3 and special 2 get new ids from 100 to 109, so each one is a
            // separate row and not a duplicate.
            JSONObject video = (JSONObject) server.find("videos", "id", 3).clone();
            video.put("id", 100 + i);
            server.table("videos").add(video);
            ofSpecial.add(100 + i);
            JSONObject other = (JSONObject) server.find("specials", "id", 2).clone();
            other.put("id", String.valueOf(100 + i));
            server.table("specials").add(other);
        }
        SpecialDetailActivity special = Robolectric.buildActivity(SpecialDetailActivity.class, new Intent().putExtra("Id", 1)).setup().get();
        ListView list = special.findViewById(R.id.lv_main);
        // Ten rows fill the first page, which leaves the remaining two videos for the page that
        // the pull asks for.
        waitUntil("the first page", () -> ids(list).size() == 10);
        Screens.offline(() -> pullUp(list));
        // The offline pull shows the network-error toast. The plain pull after it must ask for the
        // same second page again, reaching twelve rows.
        assertEquals(special.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        pullUp(list);
        waitUntil("the second page", () -> ids(list).size() == 12);

        SpecialListActivity specials = Robolectric.buildActivity(SpecialListActivity.class).setup().get();
        ListView all = specials.findViewById(R.id.lv_main);
        // The specials list has no header, so its count is compared directly, as in the first
        // test.
        waitUntil("the first page of specials", () -> all.getCount() == 10);
        Screens.offline(() -> pullUp(all));
        pullUp(all);
        waitUntil("the second page of specials", () -> all.getCount() == 12);
    }
}
