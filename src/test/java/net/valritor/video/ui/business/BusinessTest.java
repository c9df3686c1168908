/*
 * Tests the merchant screens against the in-process test server, whose tables some tests edit
 * first. Lists are read through their adapters with tapRow and rows rather than through drawn
 * rows. Paging is triggered with pullUp, which lays the custom SwipeRefreshLayout out tall and
 * sends a short upward swipe so that its load check passes. Each test then waits with waitUntil
 * for the server's answer and checks rows, started intents, toasts, icons or the server's tables.
 * The location and lost-connection cases use the shadow LocationManager and Screens.offline.
 */
package net.valritor.video.ui.business;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.valritor.video.AppTest;
import net.valritor.video.Constant;
import net.valritor.video.R;
import net.valritor.video.ui.MainActivity;
import net.valritor.video.ui.device.AMapNaviActivity;
import net.valritor.video.ui.device.MaintainInfoActivity;
import net.valritor.video.ui.home.Screens;
import net.valritor.video.ui.login.LoginActivity;
import net.valritor.video.ui.video.VideoPlayActivity;
import net.valritor.video.ui.video.WebDocActivity;
import net.valritor.video.view.MyPagerGalleryView;
import net.valritor.video.view.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: merchants by category, search, the merchant page, subscriptions, repair sites, introduction and trademark home. */
public class BusinessTest extends AppTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Taps row i of a list the way a finger does (the list's own item click). */
    public static void tapRow(AbsListView list, int i) {
        // Builds the row with a null convertView and passes the adapter's id, so the list's item
        // click listener gets the position and id a touch would give, even when the row is not
        // laid out.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    /**
     * Reads textId from every row the adapter can make, not only rows on screen; every row must
     * contain that view.
     */
    public static List<String> rows(AbsListView list, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** A pull up on the list's last row: the custom SwipeRefreshLayout asks for the next page. */
    public static void pullUp(SwipeRefreshLayout srl, AbsListView list) {
        // A 480 × 20000 px layout leaves room for every row, so the list's last visible position
        // is its last item. The layout's load check requires this, together with a non-empty list
        // and no load or refresh in progress.
        srl.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        srl.layout(0, 0, 480, 20000);
        long t = SystemClock.uptimeMillis();
        // Down at y 600 and up at y 100 make a 500 px pull up, larger than the touch slop; the up
        // event is where the layout decides whether to call its load listener.
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /**
     * Returns null until the fragment for that category exists and has created its view, which is
     * why callers wait on it.
     */
    private static ItemBusinessFragment page(MainActivity main, String category) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ItemBusinessFragment && category.equals(((ItemBusinessFragment) f).categoryId) && f.getView() != null) {
                return (ItemBusinessFragment) f;
            }
        }
        return null;
    }

    private static BusinessDetailActivity openMerchant(int id, String name) {
        // Id and name are the extras the merchant page is opened with, as the list taps below
        // assert.
        Intent intent = new Intent(app(), BusinessDetailActivity.class).putExtra("Id", id).putExtra("name", name);
        return Robolectric.buildActivity(BusinessDetailActivity.class, intent).setup().get();
    }

    @Test
    public void merchantsTabListsTheMerchantsWithVideosOfEachCategory() throws Exception {
        // Removing category 103 leaves two, which the wait below counts in the FirstCategory
        // preferences.
        server.table("categories").remove(server.find("categories", "id", "103")); // two categories
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the home tab's categories", () -> app().getSharedPreferences("FirstCategory", Context.MODE_PRIVATE).getAll().size() == 2);
        main.findViewById(R.id.rb_main_business).performClick();
        waitUntil("the first category's page", () -> page(main, "101") != null);
        ListView list = page(main, "101").getView().findViewById(R.id.lv_main);
        waitUntil("the appliance merchants", () -> list.getAdapter().getCount() > 0);
        // 新星家电 is in the category too, but has no videos
        assertEquals(List.of("海风电器"), rows(list, R.id.tv_title));
        // The first row's collection count is checked as the server's data gives it.
        assertEquals("3", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_collection)).getText().toString());

        tapRow(list, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BusinessDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("Id", 0));
        assertEquals("海风电器", next.getStringExtra("name"));

        ((RadioGroup) main.findViewById(R.id.rg_nav_content)).getChildAt(1).performClick();
        waitUntil("the second category's page", () -> page(main, "102") != null);
        ListView second = page(main, "102").getView().findViewById(R.id.lv_main);
        waitUntil("the digital merchants", () -> rows(second, R.id.tv_title).equals(List.of("云帆数码")));
    }

    @Test
    public void merchantSearchShowsRecommendedThenKeywordResults() throws Exception {
        BusinessSearchActivity search = Robolectric.buildActivity(BusinessSearchActivity.class).setup().get();
        ListView list = search.findViewById(R.id.lv_main);
        // Two brands are recommended at first; marking brand 3 makes three after a pull down, and
        // clearing it again makes two.
        waitUntil("the recommended merchants", () -> list.getAdapter().getCount() == 2);
        server.find("brands", "id", 3).put("isrecommend", 1); // a pull down shows the one recommended since
        Screens.pullDown(search.findViewById(R.id.srl_main));
        waitUntil("three recommended", () -> list.getAdapter().getCount() == 3);
        server.find("brands", "id", 3).put("isrecommend", 0);
        Screens.pullDown(search.findViewById(R.id.srl_main));
        waitUntil("two recommended again", () -> list.getAdapter().getCount() == 2);

        // an empty keyword sends nothing: the recommendations stay
        tap(search.findViewById(R.id.tv_search));
        // Real time passes for any request to come back, then the looper runs 1 s so an answer
        // would have been shown.
        Thread.sleep(500);
        idle(java.time.Duration.ofSeconds(1));
        assertEquals(List.of("海风电器", "云帆数码"), rows(list, R.id.tv_title));

        ((EditText) search.findViewById(R.id.et_search_content)).setText("数码");
        tap(search.findViewById(R.id.tv_search));
        waitUntil("the results for 数码", () -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("云帆数码"), rows(list, R.id.tv_title));
        SwipeRefreshLayout srl = search.findViewById(R.id.srl_main);
        pullUp(srl, list); // no second page: the list stays
        // The spinner stopping marks the answer to the second-page request, since the rows alone
        // would not change.
        waitUntil("the empty second page", () -> !srl.isRefreshing());
        assertEquals(List.of("云帆数码"), rows(list, R.id.tv_title));
        tapRow(list, 0);
        // Row 0 of the 数码 results is merchant 2.
        assertEquals(2, shadowOf(search).getNextStartedActivity().getIntExtra("Id", 0));

        ((EditText) search.findViewById(R.id.et_search_content)).setText("电器"); // a new search starts at page 1
        tap(search.findViewById(R.id.tv_search));
        waitUntil("the results for 电器", () -> rows(list, R.id.tv_title).equals(List.of("海风电器")));
    }

    @Test
    public void merchantPageHasOneVideoTabPerTrademarkAndTapPlays() throws Exception {
        BusinessDetailActivity page = openMerchant(1, "海风电器");
        TabLayout tabs = page.findViewById(R.id.tabs);
        // There is one tab per trademark of merchant 1, so two.
        waitUntil("the trademark tabs", () -> tabs.getTabCount() == 2);
        assertEquals("厨房与生活电器", ((TextView) page.findViewById(R.id.tv_brief)).getText().toString());
        assertEquals("风小厨", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.txt_title)).getText().toString());

        // The manager's first fragment backs the first tab.
        ItemBusinessDetailFragment first = (ItemBusinessDetailFragment) page.getSupportFragmentManager().getFragments().get(0);
        ListView videos = first.getView().findViewById(R.id.lv_main);
        waitUntil("the first trademark's videos", () -> videos.getAdapter().getCount() == 2);
        tapRow(videos, 1);
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("2", play.getStringExtra("videoId"));
        // The player gets video 2 and the channel number asserted as it is.
        assertEquals(1009, play.getIntExtra("channelid", 0));

        // Each tap on iv_collapse flips the header: GONE after the first tap, VISIBLE after the
        // second.
        tap(page.findViewById(R.id.iv_collapse));
        assertEquals(View.GONE, page.findViewById(R.id.ll_head).getVisibility());
        tap(page.findViewById(R.id.iv_collapse));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_head).getVisibility());
    }

    @Test
    public void subscribeAndUnsubscribeATrademark() throws Exception {
        server.table("subscribes").clear(); // none yet
        // Subscribing needs a logged-in user, which logIn stores.
        logIn();
        BusinessDetailActivity page = openMerchant(1, "海风电器");
        TabLayout tabs = page.findViewById(R.id.tabs);
        waitUntil("the trademark tabs", () -> tabs.getTabCount() == 2);
        ImageButton check = tabs.getTabAt(0).getCustomView().findViewById(R.id.btn_but);
        // btn_check_1 is the icon of a trademark not subscribed to, and btn_check_2 the icon of
        // one subscribed to.
        assertEquals(R.mipmap.btn_check_1, shadowOf(check.getDrawable()).getCreatedFromResId());

        check.performClick();
        // The toast text marks the server's answer; the icon and the server's table are checked
        // after it.
        waitUntil("the subscription", () -> page.getString(R.string.tips_add_subscription).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.btn_check_2, shadowOf(check.getDrawable()).getCreatedFromResId());
        // The subscription is for trademark 11, the first tab's.
        assertEquals("11", ((JSONObject) server.table("subscribes").get(0)).getString("trademark_id"));
        // the page opened again shows it subscribed
        BusinessDetailActivity again = openMerchant(1, "海风电器");
        TabLayout tabs2 = again.findViewById(R.id.tabs);
        waitUntil("the tabs again", () -> tabs2.getTabCount() == 2);
        assertEquals(R.mipmap.btn_check_2, shadowOf(((ImageButton) tabs2.getTabAt(0).getCustomView().findViewById(R.id.btn_but)).getDrawable()).getCreatedFromResId());

        // The first page's button is tapped again; the second page opened meanwhile does not
        // affect it.
        check.performClick();
        waitUntil("the unsubscription", () -> page.getString(R.string.tips_remove_subscription).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.btn_check_1, shadowOf(check.getDrawable()).getCreatedFromResId());
        assertTrue(server.table("subscribes").isEmpty());
    }

    @Test
    public void subscribingLoggedOutAsksToLogInAndKeepsTheIcon() throws Exception {
        server.table("subscribes").clear(); // none yet
        BusinessDetailActivity page = openMerchant(1, "海风电器");
        TabLayout tabs = page.findViewById(R.id.tabs);
        waitUntil("the trademark tabs", () -> tabs.getTabCount() == 2);
        // The user is logged out, since this test does not call logIn.
        ImageButton check = tabs.getTabAt(1).getCustomView().findViewById(R.id.btn_but);
        check.performClick();
        waitUntil("the login screen", () -> {
            // peek leaves the intent in place, so the wait can look at it repeatedly.
            Intent next = shadowOf(page).peekNextStartedActivity();
            return next != null && next.getComponent() != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The icon stays unsubscribed and nothing reached the server.
        assertEquals(R.mipmap.btn_check_1, shadowOf(check.getDrawable()).getCreatedFromResId());
        assertTrue(server.table("subscribes").isEmpty());
    }

    /** A page that fails to come (the connection lost) is asked for again; a list left before its answer still takes it. */
    @Test
    public void aFailedPageIsAskedForAgainAndALeftPageTakesItsLateAnswer() throws Exception {
        for (int i = 0; i < 10; i++) { // ten more recommended 家电 merchants with a video each, ten more 海风 videos
            JSONObject brand = (JSONObject) server.find("brands", "id", 1).clone();
            // Clones take ids 100–109 for brands and 200–209 for trademarks, with each trademark
            // tied to its brand.
            brand.put("id", 100 + i);
            server.table("brands").add(brand);
            JSONObject trademark = (JSONObject) server.find("trademarks", "id", 11).clone();
            trademark.put("id", 200 + i);
            trademark.put("brand_id", 100 + i);
            server.table("trademarks").add(trademark);
            for (int id : new int[]{300 + i, 400 + i}) {
                JSONObject video = (JSONObject) server.find("videos", "id", 1).clone();
                video.put("id", id);
                // Videos 300–309 go to the new trademarks and 400–409 to trademark 11; e.g. i = 2
                // gives video 302 on trademark 202 and video 402 on trademark 11.
                video.put("trademark", id < 400 ? 200 + i : 11);
                server.table("videos").add(video);
            }
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // the looper's clock stands still while it runs, so the home ads' animated move would never end here
        ((MyPagerGalleryView) main.findViewById(R.id.adgallery)).setAnimationDuration(0);
        // Three categories this time, since none was removed.
        waitUntil("the home tab's categories", () -> app().getSharedPreferences("FirstCategory", Context.MODE_PRIVATE).getAll().size() == 3);
        main.findViewById(R.id.rb_main_business).performClick();
        waitUntil("the first category's page", () -> page(main, "101") != null);
        ListView merchants = page(main, "101").getView().findViewById(R.id.lv_main);
        waitUntil("the first page (新星家电 has no videos)", () -> merchants.getAdapter().getCount() == 9);
        // The first pull is made inside Screens.offline, so its page fails. The second pull asks
        // for the same page again and brings it, taking the list from 9 to 11 rows.
        Screens.offline(() -> pullUp((SwipeRefreshLayout) merchants.getParent(), merchants));
        pullUp((SwipeRefreshLayout) merchants.getParent(), merchants);
        waitUntil("the second page", () -> merchants.getAdapter().getCount() == 11);
        // Clears toasts so the no-more-content toast below can only come from the third pull.
        ShadowToast.reset();
        pullUp((SwipeRefreshLayout) merchants.getParent(), merchants); // no third page; the screen is left before that comes
        // The screen is destroyed before the empty third page arrives; the toast that follows
        // shows the answer still reached its list.
        controller.pause().stop().destroy();
        waitUntil("the empty page told", () -> app().getString(R.string.no_more_content).equals(ShadowToast.getTextOfLatestToast()));

        BusinessSearchActivity search = Robolectric.buildActivity(BusinessSearchActivity.class).setup().get();
        ListView recommended = search.findViewById(R.id.lv_main);
        waitUntil("the first recommended page", () -> recommended.getAdapter().getCount() == 10);
        // The search screen's recommendations get the same failed-then-repeated pull: 10 rows,
        // then 12.
        Screens.offline(() -> pullUp(search.findViewById(R.id.srl_main), recommended));
        pullUp(search.findViewById(R.id.srl_main), recommended);
        waitUntil("the second recommended page", () -> recommended.getAdapter().getCount() == 12);

        ActivityController<BusinessDetailActivity> merchant = Robolectric.buildActivity(BusinessDetailActivity.class,
                new Intent(app(), BusinessDetailActivity.class).putExtra("Id", 1).putExtra("name", "海风电器")).setup();
        waitUntil("the trademark tabs", () -> ((TabLayout) merchant.get().findViewById(R.id.tabs)).getTabCount() == 2);
        // The first trademark's fragment view holds its own SwipeRefreshLayout and list.
        View first = merchant.get().getSupportFragmentManager().getFragments().get(0).getView();
        ListView videos = first.findViewById(R.id.lv_main);
        waitUntil("海风's first page", () -> videos.getAdapter().getCount() == 10);
        // The same failed-then-repeated pull is made on the trademark's videos: 10 rows, then 12.
        Screens.offline(() -> pullUp(first.findViewById(R.id.srl_main), videos));
        pullUp(first.findViewById(R.id.srl_main), videos);
        waitUntil("海风's second page", () -> videos.getAdapter().getCount() == 12);
        ShadowToast.reset();
        // As with the merchants tab, the page is destroyed before the empty third page comes, and
        // the toast must still appear.
        pullUp(first.findViewById(R.id.srl_main), videos); // no third page; the screen is left before that comes
        merchant.pause().stop().destroy();
        waitUntil("the empty page told", () -> app().getString(R.string.no_more_content).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Puts the phone near Beijing's Jianguomen, where 海风朝阳维修站 is the nearest site. */
    public static void locateInBeijing() {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Turns GPS on with a fix at 39.9080, 116.4500, stamped with the current time, as the last
        // known location.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9080);
        here.setLongitude(116.4500);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void nearestRepairSiteAfterTheLocationGrantNavigateCallAndMoreSites() throws Exception {
        locateInBeijing();
        BusinessDetailActivity page = openMerchant(1, "海风电器");
        // first run: the screen asks, then the grant starts the location
        assertEquals(View.GONE, page.findViewById(R.id.ll_repair_site).getVisibility());
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Reports the result as the system would after the grant above; 0 in the results is
        // PackageManager.PERMISSION_GRANTED.
        page.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0, 0});
        waitUntil("the nearest site", () -> page.findViewById(R.id.ll_repair_site).getVisibility() == View.VISIBLE);
        assertEquals("海风朝阳维修站", ((TextView) page.findViewById(R.id.tv_site_name)).getText().toString());
        assertEquals("北京市朝阳区建国路1号", ((TextView) page.findViewById(R.id.tv_site_address)).getText().toString());
        // The distance is formatted into distance_km as ".86", without a leading zero.
        assertEquals(page.getString(R.string.distance_km, ".86"), ((TextView) page.findViewById(R.id.tv_site_distance)).getText().toString());
        assertEquals("09:00 - 18:00", ((TextView) page.findViewById(R.id.tv_site_duration)).getText().toString());

        tap(page.findViewById(R.id.tv_site_navigate));
        Intent navi = shadowOf(page).getNextStartedActivity();
        assertEquals(AMapNaviActivity.class.getName(), navi.getComponent().getClassName());
        // Navigation starts at the phone's latitude and ends at the site's longitude.
        assertEquals(39.908, navi.getDoubleExtra("startLat", 0), 1e-6);
        assertEquals(116.46, navi.getDoubleExtra("endLng", 0), 1e-6);
        tap(page.findViewById(R.id.tv_site_call));
        assertEquals("tel:010-60000001", shadowOf(page).getNextStartedActivity().getDataString());

        tap(page.findViewById(R.id.tv_more_sites));
        MaintainInfoActivity sites = openNext(page);
        ListView list = sites.findViewById(R.id.lv_main);
        // Both sites are listed, nearest first.
        assertEquals(List.of("海风朝阳维修站", "海风海淀维修站"), rows(list, R.id.tv_name));
        View second = list.getAdapter().getView(1, null, list);
        // Buttons of a row made by the adapter respond without a layout.
        second.findViewById(R.id.tv_navigate).performClick();
        Intent navi2 = shadowOf(sites).getNextStartedActivity();
        // The second site's latitude is the end point, and the phone's longitude is the start
        // point.
        assertEquals(39.9834, navi2.getDoubleExtra("endLat", 0), 1e-6);
        assertEquals(116.45, navi2.getDoubleExtra("startLng", 0), 1e-6);
        second.findViewById(R.id.tv_call).performClick();
        assertEquals("tel:010-60000002", shadowOf(sites).getNextStartedActivity().getDataString());

        // no location to be had (no provider on): no sites are shown as if the phone stood at 0,0
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        BusinessDetailActivity nowhere = openMerchant(1, "海风电器");
        // Real time and 1 s of looper time give any location or request a chance to finish; the
        // repair-site box must still be hidden.
        Thread.sleep(500);
        idle(java.time.Duration.ofSeconds(1));
        assertEquals(View.GONE, nowhere.findViewById(R.id.ll_repair_site).getVisibility());

        // a provider on but no fix yet: leaving the page stops locating
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With no last known location, the page has to wait for updates.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Robolectric.buildActivity(BusinessDetailActivity.class, new Intent(app(), BusinessDetailActivity.class).putExtra("Id", 1)).setup().destroy();
        // Destroying the page must remove every location update listener it registered.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void introductionOpensTheMerchantsWebPageAndTrademarkHomeListsItsVideos() throws Exception {
        // Merchant 99 is not in the server's tables.
        BusinessDetailActivity gone = openMerchant(99, "已下架"); // no such merchant: nothing to introduce
        Thread.sleep(500);
        idle(java.time.Duration.ofSeconds(1));
        shadowOf(gone).clearNextStartedActivities(); // the location permission it asked for
        tap(gone.findViewById(R.id.tv_introduce));
        // No web page starts for a merchant that did not load.
        assertNull(shadowOf(gone).getNextStartedActivity());

        BusinessDetailActivity page = openMerchant(1, "海风电器");
        TabLayout tabs = page.findViewById(R.id.tabs);
        waitUntil("the merchant", () -> tabs.getTabCount() == 2);
        tap(page.findViewById(R.id.tv_introduce));
        WebDocActivity doc = openNext(page);
        assertEquals("海风电器", ((TextView) doc.findViewById(R.id.tv_title)).getText().toString());
        String url = shadowOf((WebView) doc.findViewById(R.id.wv_doc)).getLastLoadedUrl();
        // The introduction URL is the share/play page for the merchant id.
        assertEquals(Constant.URL + "share/play?id=1", url);
        try (java.io.InputStream in = new java.net.URL(url).openStream()) { // the page the server gives: the brand's introduction
            assertTrue(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("厨房与生活电器"));
        }

        // as the subscriptions list opens it
        for (int i = 0; i < 11; i++) {
            // Eleven copies of the table's first video, with ids 100–110, titled 海风视频0 to 海风视频10.
            JSONObject v = (JSONObject) ((JSONObject) server.table("videos").get(0)).clone();
            v.put("id", 100 + i);
            v.put("title", "海风视频" + i);
            server.table("videos").add(v);
        }
        server.find("videos", "id", 1).put("time", "0"); // no length known
        Intent intent = new Intent(app(), BrandHomeActivity.class).putExtra("Id", 11).putExtra("name", "海风");
        BrandHomeActivity home = Robolectric.buildActivity(BrandHomeActivity.class, intent).setup().get();
        ListView list = home.findViewById(R.id.lv_main);
        // There is one row more than the ten videos of a page; row 1 holds video 1, as the tap at
        // the end shows.
        waitUntil("the trademark's first page", () -> list.getAdapter().getCount() == 1 + 10);
        assertEquals("海风", ((TextView) home.findViewById(R.id.brand_title)).getText().toString());
        assertTrue(shadowOf((WebView) home.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data.contains("冰箱与微波炉"));
        // the row without a length, scrolled off and reused for the next video, shows that one's length
        View row = list.getAdapter().getView(1, null, list);
        // Video 1 has time "0", so its length badge is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.image_video_time).getVisibility());
        // Passing the same row back as convertView reuses it for row 2, whose video has a length,
        // so the badge must be shown again rather than left hidden.
        row = list.getAdapter().getView(2, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_video_time).getVisibility());
        Screens.offline(() -> pullUp(home.findViewById(R.id.srl_main), list)); // fails: the next pull asks for it again
        // The failed pull shows the network error toast.
        assertEquals(home.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        pullUp(home.findViewById(R.id.srl_main), list);
        // The repeated pull brings the second page, adding three rows.
        waitUntil("the second page", () -> list.getAdapter().getCount() == 1 + 13);

        tapRow(list, 1);
        Intent play = shadowOf(home).getNextStartedActivity();
        // Row 1 plays video 1 with the channel number asserted as it is.
        assertEquals("1", play.getStringExtra("videoId"));
        assertEquals(1009, play.getIntExtra("channelid", 0));
    }
}
