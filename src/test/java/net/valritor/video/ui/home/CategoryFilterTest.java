/*
 * Drives CategoryFilterActivity under Robolectric against the test server and checks which video
 * ids its list shows and in what order. The activity is launched with an empty categoryId and
 * keyword and a chosen typeIndex. open() builds it and keeps its list, and shows() waits for an
 * exact id sequence. The first test walks through the sort toggles, an empty second page, a
 * keyword search, a tap into the player, and paging that recovers after a failed load. The second
 * test narrows the list by type and brand, then widens it with reset and with the type popup.
 */
package net.valritor.video.ui.home;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.valritor.video.AppTest;
import net.valritor.video.Constant;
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
import static org.robolectric.Shadows.shadowOf;

/** The filtered video list (CategoryFilterActivity), opened as SearchActivity opens it for an empty keyword. */
public class CategoryFilterTest extends AppTest {

    /**
     * Both fields are set only by open(), so each test calls it before anything else.
     */
    private CategoryFilterActivity filter;
    private ListView list;

    private void open(int typeIndex) {
        Intent intent = new Intent().putExtra("categoryId", "").putExtra("keyword", "").putExtra("typeIndex", typeIndex);
        // setup() takes the activity through its start-up callbacks, so its first request has gone
        // out before the list is looked up.
        filter = Robolectric.buildActivity(CategoryFilterActivity.class, intent).setup().get();
        list = filter.findViewById(R.id.lv_main);
    }

    private void shows(String what, List<Integer> videos) {
        // Loading is asynchronous, so this polls rather than asserts; the comparison is on a List,
        // so order matters as well as membership.
        waitUntil(what, () -> ids(list).equals(videos));
    }

    @Test
    public void sortsFlipTheirOrderAndANewKeywordStartsAtPageOne() throws Exception {
        open(0);
        shows("every video", List.of(1, 2, 3, 4));
        // The first tap on the click-order label sorts descending (video 4 leads) and the second
        // reverses it.
        tap(filter.findViewById(R.id.tv_click_order));
        shows("most clicked first", List.of(4, 1, 2, 3));
        tap(filter.findViewById(R.id.tv_click_order));
        shows("least clicked first", List.of(3, 2, 1, 4));
        tap(filter.findViewById(R.id.tv_time_order));
        shows("newest first", List.of(4, 3, 2, 1));

        // With only four videos, the pull up asks for a second page that comes back empty, which
        // the activity reports with the no_more_content toast.
        pullUp(list);
        waitUntil("the empty second page", () ->
                filter.getString(R.string.no_more_content).equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) filter.findViewById(R.id.et_search_content)).setText("冰箱");
        tap(filter.findViewById(R.id.tv_search));
        shows("the keyword's videos", List.of(1));

        list.performItemClick(null, 0, 0);
        Intent player = shadowOf(filter).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("1", player.getStringExtra("videoId"));
        // The player gets the video id as a String and the channel as an int extra.
        assertEquals(1009, player.getIntExtra("channelid", 0));

        for (int i = 0; i < 10; i++) { // ten more about 冰箱: a pull down shows the first ten of eleven
            JSONObject video = (JSONObject) server.find("videos", "id", 1).clone();
            // Each copy gets an id from 100 to 109, so eleven videos match the keyword.
            video.put("id", 100 + i);
            server.table("videos").add(video);
        }
        Screens.pullDown(filter.findViewById(R.id.srl_main));
        waitUntil("the first page", () -> ids(list).size() == 10);
        Screens.offline(() -> pullUp(list)); // the second page fails: the next pull asks for it again
        // Back online, the repeated pull up loads the second page and adds the eleventh video.
        pullUp(list);
        waitUntil("the second page", () -> ids(list).size() == 11);
    }

    @Test
    public void theTypeAndTheBrandFactorsNarrowTheListAndResetWidensIt() {
        open(2); // business videos, as SearchActivity asks for them
        shows("business videos", List.of(2, 4));
        // The type label shows the entry of Constant.SearchTypeArray at the index passed as
        // typeIndex.
        assertEquals(Constant.SearchTypeArray[2], ((TextView) filter.findViewById(R.id.tv_select_type)).getText());

        tap(filter.findViewById(R.id.ll_brand_search));
        ListView factors = filter.findViewById(R.id.lv_factor);
        // Both counts are checked because the adapter can report rows before they are laid out as
        // children.
        waitUntil("the brand and use factors", () -> factors.getCount() == 2 && factors.getChildCount() == 2);
        View brand = factors.getChildAt(0).findViewById(12);
        assertEquals("美的", ((TextView) brand).getText());
        brand.performClick();
        // its row scrolled off and back (rebuilt for the list) still shows it chosen
        View again = factors.getAdapter().getView(0, factors.getChildAt(0), factors).findViewById(12);
        // The chosen state is read from the drawable resource the rebuilt row's background was
        // created from.
        assertEquals(R.drawable.btn_filter_item_checked, shadowOf(again.getBackground()).getCreatedFromResId());
        // A factor only applies on confirm, which narrows the business videos to video 2.
        tap(filter.findViewById(R.id.tv_confirm));
        shows("business videos of 美的", List.of(2));

        // Reset clears the chosen brand, but the list only widens again after the next confirm.
        tap(filter.findViewById(R.id.tv_reset));
        tap(filter.findViewById(R.id.tv_confirm));
        shows("business videos again", List.of(2, 4));

        tap(filter.findViewById(R.id.ll_search_type)); // the type selector here (nothing has focus)
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_type_all));
        shows("every video", List.of(1, 2, 3, 4));
    }
}
