package net.valritor.video.ui.hot;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioGroup;

import net.valritor.video.AppTest;
import net.valritor.video.R;
import net.valritor.video.ui.MainActivity;
import net.valritor.video.ui.video.VideoPlayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static net.valritor.video.ui.home.Screens.ids;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Hot tab: one page of the most played videos per first-level category. */
public class HotFragmentTest extends AppTest {

    @Test
    public void eachCategoryTabListsItsMostPlayedVideosWhichPlay() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.rb_main_hot));
        RadioGroup tabs = main.findViewById(R.id.rg_nav_content);
        ViewPager pages = main.findViewById(R.id.vp_hot);
        waitUntil("the category tabs", () -> tabs.getChildCount() == 3);
        ListView first = page(pages, 0);
        waitUntil("家电's hot videos", () -> ids(first).equals(List.of(1, 2, 3)));

        tabs.getChildAt(1).performClick();
        assertEquals(1, pages.getCurrentItem());
        ListView second = page(pages, 1);
        waitUntil("数码's hot videos", () -> ids(second).equals(List.of(4)));
        second.performItemClick(null, 0, 0);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("4", player.getStringExtra("videoId"));
        assertEquals(1008, player.getIntExtra("channelid", 0));
    }

    private static ListView page(ViewPager pages, int index) {
        ItemHotFragment[] page = new ItemHotFragment[1];
        waitUntil("the page", () -> (page[0] = (ItemHotFragment) pages.getAdapter().instantiateItem(pages, index)).getView() != null);
        return page[0].getView().findViewById(R.id.lv_main);
    }
}
