/*
 * Exercises the category screens and the click ranking under Robolectric against the test server.
 * The first test opens category 101, picks a second-level entry on the side rail, and checks what
 * the grid and the ranking button launch. The second test seeds extra videos and clicks, then
 * reads the daily and weekly ranking lists through rankList(). It checks their order, a tap into
 * the player, the toast for an unavailable video, and paging that recovers after a failed load.
 */
package net.valritor.video.ui.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.valritor.video.AppTest;
import net.valritor.video.R;
import net.valritor.video.ui.video.VideoPlayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static net.valritor.video.ui.home.Screens.ids;
import static net.valritor.video.ui.home.Screens.pullUp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The category tree (CategoryActivity) and the click ranking (ClickRankActivity, ClickRankFragment). */
public class CategoryTest extends AppTest {

    /**
     * The pager is waited on until it has two children, so both ranking pages exist before a
     * fragment's view is read; page 0 is the daily list and page 1 the weekly one.
     */
    private static ListView rankList(ClickRankActivity rank, int page) {
        ViewPager pager = rank.findViewById(R.id.vp_click_rank);
        waitUntil("the ranking's pages", () -> pager.getChildCount() == 2);
        Fragment fragment = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page);
        return fragment.getView().findViewById(R.id.lv_main);
    }

    @Test
    public void theRailShowsTheSecondLevelAndTheGridTheThirdWhichOpensTheVideoList() {
        Intent intent = new Intent().putExtra("category", "101"); // as HomeFragment's cell sends it
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        RadioGroup rail = category.findViewById(R.id.rg_side);
        GridView grid = category.findViewById(R.id.gv_main);
        // Category 101 has two second-level entries on the rail, and the first of them has two
        // third-level cells in the grid.
        waitUntil("the third level of 厨房电器", () -> rail.getChildCount() == 2 && grid.getCount() == 2);

        tap(rail.findViewById(202)); // as a finger does: the group's check() also reports 201, whose late answer may win
        // After the tap the grid shrinks to the single third-level entry of 202, and the title
        // follows the rail.
        waitUntil("the third level of 生活电器", () -> grid.getCount() == 1);
        assertEquals("生活电器", ((TextView) category.findViewById(R.id.tv_category)).getText().toString());
        grid.performItemClick(null, 0, 0);
        Intent filter = shadowOf(category).getNextStartedActivity();
        assertEquals(CategoryFilterActivity.class.getName(), filter.getComponent().getClassName());
        // The grid's first cell passes its own third-level id, 303, as the filter's categoryId.
        assertEquals("303", filter.getStringExtra("categoryId"));

        tap(category.findViewById(R.id.ll_click_rank));
        Intent rank = shadowOf(category).getNextStartedActivity();
        assertEquals(ClickRankActivity.class.getName(), rank.getComponent().getClassName());
        // The ranking is opened for the second-level entry now chosen (202, 生活电器), not for the
        // category the screen was launched with.
        assertEquals("202", rank.getStringExtra("id"));
        assertEquals("生活电器", rank.getStringExtra("name"));
    }

    @Test
    public void rankingsCountTheClicksOfTheDayOrTheWeekAndPage() throws Exception {
        // nine more videos of 厨房电器, clicked this week: the weekly ranking has 11, one on its second page
        for (int i = 0; i < 9; i++) {
            // Copies of video 1 share its category, so they rank under 厨房电器.
            JSONObject video = (JSONObject) server.find("videos", "id", 1).clone();
            video.put("id", 100 + i);
            server.table("videos").add(video);
            JSONObject click = new JSONObject();
            click.put("videoid", 100 + i);
            // A click 100 hours old counts for the week but not the day: the daily ranking below
            // still lists only videos 1 and 2.
            click.put("hoursago", 100);
            server.table("clicklogs").add(click);
        }
        // With is_available set to 1, a tap on video 2 gives the R.string.available toast instead
        // of opening the player.
        server.find("videos", "id", 2).put("is_available", 1);
        Intent intent = new Intent().putExtra("name", "厨房电器").putExtra("id", "201");
        ClickRankActivity rank = Robolectric.buildActivity(ClickRankActivity.class, intent).setup().get();
        ListView daily = rankList(rank, 0);
        waitUntil("the daily ranking", () -> daily.getCount() == 2);
        assertEquals(List.of(1, 2), ids(daily));
        daily.performItemClick(null, 0, 0);
        Intent player = shadowOf(rank).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("1", player.getStringExtra("videoId"));
        // A video opened from the ranking carries channel 1007.
        assertEquals(1007, player.getIntExtra("channelid", 0));
        daily.performItemClick(null, 1, 1); // taken off the shelves
        assertEquals(rank.getString(R.string.available), ShadowToast.getTextOfLatestToast());

        // This label switches the pager to its second page, the weekly ranking.
        tap(rank.findViewById(R.id.tv_no_reply));
        ListView weekly = rankList(rank, 1);
        // The weekly ranking has eleven entries, and the first page shows ten of them.
        waitUntil("the weekly ranking", () -> weekly.getCount() == 10);
        assertEquals(2, (int) ids(weekly).get(0)); // three clicks this week
        Screens.offline(() -> pullUp(weekly)); // the second page fails: the next pull asks for it again
        // The failed page is reported with the error_network toast.
        assertEquals(rank.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        pullUp(weekly);
        // The retried pull fetches the same page again and adds the eleventh entry.
        waitUntil("the weekly ranking's second page", () -> weekly.getCount() == 11);
    }
}
