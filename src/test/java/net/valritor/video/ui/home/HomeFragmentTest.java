/*
 * Exercises the home tab of MainActivity under Robolectric: the auto-scrolling ad gallery, the
 * category pager, the recommended grid, the specials and the top buttons. openHome() builds the
 * activity and waits until two specials and three recommended videos are shown. Each tap is then
 * checked through next(), which reads the activity stored in main. The last test makes the server
 * forget its tokens and checks that both the page's own requests and an HttpHelper2 DELETE log the
 * user out and open the login screen.
 */
package net.valritor.video.ui.home;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quaravex.android.util.db.SharePrefHelper;

import net.valritor.video.AppTest;
import net.valritor.video.R;
import net.valritor.video.ui.MainActivity;
import net.valritor.video.ui.login.LoginActivity;
import net.valritor.video.ui.me.ViewHistoryActivity;
import net.valritor.video.ui.search.SearchActivity;
import net.valritor.video.ui.video.VideoPlayActivity;
import net.valritor.video.utils.HttpHelper2;
import net.valritor.video.utils.SharePreUtils;
import net.valritor.video.view.MyPagerGalleryView;
import net.valritor.video.view.TXPlaySkin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.HttpMethod;

import java.time.Duration;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab of the main screen: ads, categories, recommended videos, specials and its buttons. */
public class HomeFragmentTest extends AppTest {

    /**
     * next() reads whichever activity this field holds, so reassigning it (as the stale-token test
     * does) redirects next().
     */
    private MainActivity main;

    /**
     * The adapter's reported count is used for the grid, and the child count for the specials row.
     */
    private MainActivity openHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the looper's clock stands still while it runs, so an animated move would never end here
        ((MyPagerGalleryView) main.findViewById(R.id.adgallery)).setAnimationDuration(0);
        LinearLayout specials = main.findViewById(R.id.ll_special);
        waitUntil("the home page", () -> specials.getChildCount() == 2
                && ((GridView) main.findViewById(R.id.gv_recommend)).getCount() == 3);
        return main;
    }

    private Intent next() {
        // Each call takes the next started intent off the queue, so each action is checked with
        // exactly one call in the order the actions happened.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void adsScrollByThemselvesAndOpenTheVideoOrTheSpecial() {
        openHome();
        MyPagerGalleryView ads = main.findViewById(R.id.adgallery);
        int first = ads.getSelectedItemPosition();
        // Idling just over four seconds advances the gallery by exactly one position.
        idle(Duration.ofMillis(4100));
        assertEquals(first + 1, ads.getSelectedItemPosition());

        // The ad at the first shown position opens the player and the one after it opens a
        // special.
        ads.performItemClick(null, first, 0); // the video ad
        Intent player = next();
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("1", player.getStringExtra("videoId"));
        ads.performItemClick(null, first + 1, 0); // the special's ad
        Intent special = next();
        assertEquals(SpecialDetailActivity.class.getName(), special.getComponent().getClassName());
        assertEquals(1, special.getIntExtra("Id", 0));
    }

    @Test
    public void aCategoryCellOpensItsCategories() {
        openHome();
        View page = main.findViewById(R.id.vp_category).findViewById(R.id.langsi_popup_gridview);
        GridView grid = (GridView) page;
        assertEquals(3, grid.getAdapter().getCount());
        // Cell 1 is built straight from the adapter and clicked on its item layout, which sends
        // category 102.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.langsi_popup_item_layout).performClick();
        Intent category = next();
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("102", category.getStringExtra("category"));
    }

    @Test
    public void aRecommendedVideoOpensThePlayer() {
        openHome();
        GridView recommended = main.findViewById(R.id.gv_recommend);
        // Recommended position 2 is video 3 on channel 1.
        recommended.performItemClick(null, 2, 2);
        Intent player = next();
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("3", player.getStringExtra("videoId"));
        assertEquals(1, player.getIntExtra("channelid", 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // The player is built from the very intent the grid sent, with READ_EXTERNAL_STORAGE
        // granted beforehand.
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class, player).setup().get();
        // The list header appearing marks the player's page as loaded before playback is checked.
        waitUntil("the player's page", () -> ((ListView) play.findViewById(R.id.lv_main)).getHeaderViewsCount() == 1);
        assertTrue(((TXPlaySkin) play.findViewById(R.id.play_skin)).getPlayer().isPlaying());
    }

    @Test
    public void specialBannersOpenTheirSpecialAndAllSpecialsTheList() {
        openHome();
        ((LinearLayout) main.findViewById(R.id.ll_special)).getChildAt(1).performClick();
        Intent special = next();
        assertEquals(SpecialDetailActivity.class.getName(), special.getComponent().getClassName());
        assertEquals(2, special.getIntExtra("Id", 0));
        tap(main.findViewById(R.id.tv_all_special));
        assertEquals(SpecialListActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void searchOpensSearchAndHistoryNeedsALogin() throws Exception {
        openHome();
        tap(main.findViewById(R.id.btn_search));
        assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());

        // As a guest, the history button gives the need_login toast and starts LoginActivity, and
        // after logIn() the same tap opens the history.
        tap(main.findViewById(R.id.btn_video_history));
        assertEquals(main.getString(R.string.need_login), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        logIn();
        tap(main.findViewById(R.id.btn_video_history));
        assertEquals(ViewHistoryActivity.class.getName(), next().getComponent().getClassName());
    }

    /** isError 2: the token kept is no longer valid (here: the server forgot it). */
    @Test
    public void aStaleTokenLeadsToTheLoginScreen() throws Exception {
        logIn();
        // Clearing the server's tokens leaves the locally kept token stale, so the home page's
        // requests are refused.
        server.tokens.clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        // peek leaves the intent queued, so next() below can still take it.
        waitUntil("the login screen", () -> shadow.peekNextStartedActivity() != null);
        assertFalse(SharePreUtils.isLogin(RuntimeEnvironment.getApplication()));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        // HttpHelper2 (the DELETE calls) alike
        main = Robolectric.buildActivity(MainActivity.class).setup().get(); // a guest: no token sent
        logIn();
        server.tokens.clear();
        // A one-element array lets the anonymous callback record the response code for the wait
        // below.
        int[] failed = {0};
        new HttpHelper2(main).request(HttpMethod.DELETE, "subscribes/1", new HashMap<String, String>(),
                new HttpHelper2.HttpRequestCallBack() {
                    public void onSuccess(String json) {
                    }

                    public void onFailure(Throwable t, int responseCode, String message) {
                        failed[0] = responseCode;
                    }

                    public void onLoading(long total, long current) {
                    }
                });
        // Response code 2 is the isError value described above, and it arrives together with the
        // logout and the login screen.
        waitUntil("the answer", () -> failed[0] == 2);
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(SharePreUtils.isLogin(RuntimeEnvironment.getApplication()));
    }
}
