package net.valritor.video.ui.hot;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;

import net.valritor.video.AppTest;
import net.valritor.video.R;
import net.valritor.video.ui.MainActivity;
import net.valritor.video.ui.home.Screens;
import net.valritor.video.ui.video.VideoPlayActivity;
import net.valritor.video.view.MyPagerGalleryView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static net.valritor.video.ui.home.Screens.ids;
import static net.valritor.video.ui.home.Screens.pullUp;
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

    /**
     * A first run: Hot and Merchants are opened before the categories have come (none kept yet); then a page that
     * fails to come is asked for again, and one left before its answer still takes it.
     */
    @Test
    public void tabsOpenedBeforeTheCategoriesComeAreBuiltWhenTheyComeAndPagesAreNotLost() throws Exception {
        for (int i = 0; i < 10; i++) { // eleven hot videos of 数码, one on the second page
            JSONObject video = (JSONObject) server.find("videos", "id", 4).clone();
            video.put("id", 100 + i);
            server.table("videos").add(video);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // the looper's clock stands still while it runs, so the home ads' animated move would never end here
        ((MyPagerGalleryView) main.findViewById(R.id.adgallery)).setAnimationDuration(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("FirstCategory", Context.MODE_PRIVATE).edit().clear().commit();
        main.findViewById(R.id.rb_main_hot).performClick();
        View hot = main.getSupportFragmentManager().findFragmentByTag("main_tab_1").getView();
        hot.findViewById(R.id.rl_toolbar).performClick(); // no page to scroll yet
        main.findViewById(R.id.rb_main_business).performClick();
        View business = main.getSupportFragmentManager().findFragmentByTag("main_tab_2").getView();

        RadioGroup hotTabs = hot.findViewById(R.id.rg_nav_content);
        RadioGroup businessTabs = business.findViewById(R.id.rg_nav_content);
        waitUntil("both tabs' categories", () -> hotTabs.getChildCount() == 3 && businessTabs.getChildCount() == 3);
        ViewPager merchants = business.findViewById(R.id.vp_business);
        ListView firstMerchants = ((Fragment) merchants.getAdapter().instantiateItem(merchants, 0)).getView().findViewById(R.id.lv_main);
        waitUntil("the first category's merchants", () -> firstMerchants.getAdapter().getCount() == 1);

        main.findViewById(R.id.rb_main_hot).performClick();
        hotTabs.getChildAt(1).performClick();
        ListView second = page(hot.findViewById(R.id.vp_hot), 1);
        waitUntil("数码's first page", () -> ids(second).size() == 10);
        Screens.offline(() -> pullUp(second)); // the second page fails: the next pull asks for it again
        pullUp(second);
        waitUntil("数码's second page", () -> ids(second).size() == 11);
        ShadowToast.reset();
        pullUp(second); // no third page; the main screen is left before that comes
        controller.pause().stop().destroy();
        waitUntil("the empty page told", () -> RuntimeEnvironment.getApplication().getString(R.string.no_more_content)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    private static ListView page(ViewPager pages, int index) {
        ItemHotFragment[] page = new ItemHotFragment[1];
        waitUntil("the page", () -> (page[0] = (ItemHotFragment) pages.getAdapter().instantiateItem(pages, index)).getView() != null);
        return page[0].getView().findViewById(R.id.lv_main);
    }
}
