/*
 * Robolectric tests that drive VideoPlayActivity end to end against the in-process server reached
 * through the inherited server field, whose tables the tests seed before opening the player and
 * inspect afterwards. Each test starts with open, which builds the real launch intent through
 * JumpVideoPlayUtils and returns only once the detail page has loaded. Video 2 plays in V4PlaySkin
 * and video 1 in TXPlaySkin, as the first two tests assert. The helpers touch and drag send
 * synthetic MotionEvents. The helper player reads the controller inside V4PlaySkin so positions
 * can be checked in milliseconds.
 */
package net.valritor.video.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.letv.controller.interfacev1.ISplayerController;
import com.letv.skin.model.Label;
import com.letv.skin.utils.DeviceUtil;
import com.letv.skin.v4.V4PlaySkin;

import net.valritor.video.AppTest;
import net.valritor.video.Constant;
import net.valritor.video.R;
import net.valritor.video.bean.Comment;
import net.valritor.video.bean.VideoItem;
import net.valritor.video.ui.business.BusinessDetailActivity;
import net.valritor.video.ui.business.BusinessTest;
import net.valritor.video.ui.me.MyVCSActivity;
import net.valritor.video.ui.search.JumpWepPageActivity;
import net.valritor.video.view.TXPlaySkin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player: both paths, labels, comments, likes, collections (issue 9). */
public class VideoPlayActivityTest extends AppTest {

    /** Opens the player with the intent JumpVideoPlayUtils sends and waits for the detail page. */
    static ActivityController<VideoPlayActivity> open(int videoId) throws Exception {
        // Permissions are granted on the application before the activity exists, so they are
        // already held when its setup runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // This plain Activity only acts as the caller; its shadow records the started intent
        // instead of launching anything, so the exact intent can be replayed below.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        JumpVideoPlayUtils.jumpVideoPlay(from, videoId, 1);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // visible() attaches the window so views are measured, which the gesture tests need for
        // getWidth and getHeight.
        ActivityController<VideoPlayActivity> c = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().visible();
        ListView list = c.get().findViewById(R.id.lv_main);
        // A header count of 1 is the sign that the detail page loaded; adapter counts elsewhere
        // include this header, hence the "- 1" and the item indexes starting at 1.
        waitUntil("the detail page", () -> list.getHeaderViewsCount() == 1);
        return c;
    }

    static String text(View root, int id) {
        // The cast throws if the id names a view that is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The stand-in player the skin drives. */
    static ISplayerController player(V4PlaySkin skin) {
        try {
            // The private field is looked up by name, so renaming it in the library ends in the
            // AssertionError below.
            java.lang.reflect.Field f = V4PlaySkin.class.getDeclaredField("player");
            f.setAccessible(true);
            return (ISplayerController) f.get(skin);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal and the event is delivered at once, so a DOWN then UP
        // pair reads as an instant, short press.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void lecloudVideoPlaysPausesSkipsAndGoesFullScreen() throws Exception {
        ActivityController<VideoPlayActivity> c = open(2);
        VideoPlayActivity play = c.get();
        V4PlaySkin skin = play.findViewById(R.id.videobody);
        assertEquals(View.VISIBLE, skin.getVisibility());
        assertEquals(View.GONE, play.findViewById(R.id.play_skin).getVisibility());
        View small = skin.getChildAt(0);
        // Three seconds of playback must show 00:03 against a 05:00 duration, that is 300 s.
        idle(Duration.ofSeconds(3));
        assertEquals("00:03", text(small, R.id.vnew_text_position_ref));
        assertEquals("05:00", text(small, R.id.vnew_text_duration_ref));

        small.findViewById(R.id.vnew_play_btn).performClick(); // pause
        idle(Duration.ofSeconds(3));
        // After the pause the label still reads 00:03, proving the position froze.
        assertEquals("00:03", text(small, R.id.vnew_text_position_ref));

        long paused = player(skin).getPosition();
        View forward = small.findViewById(R.id.btn_fast_forward); // a short press: 2 s on, and plays again
        touch(forward, MotionEvent.ACTION_DOWN, 5, 5);
        touch(forward, MotionEvent.ACTION_UP, 5, 5);
        // The 50 ms delta absorbs rounding in the controller's position.
        assertEquals(paused + 2000, player(skin).getPosition(), 50);
        assertTrue(player(skin).isPlaying());

        // A drag across half the picture shows the seek popup and seeks 150 s on
        touch(skin, MotionEvent.ACTION_DOWN, 10, 50);
        // Half the skin width maps to half the 300 s duration: 0.5 × 300000 ms = 150000 ms, added
        // to the paused + 2000 position checked below.
        touch(skin, MotionEvent.ACTION_MOVE, 10 + skin.getWidth() / 2f, 50);
        PopupWindow seekPop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(seekPop.isShowing());
        touch(skin, MotionEvent.ACTION_UP, 10 + skin.getWidth() / 2f, 50);
        assertFalse(seekPop.isShowing());
        assertEquals(paused + 2000 + 150000, player(skin).getPosition(), 50);

        small.findViewById(R.id.vnew_chg_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
        // Requesting landscape does not change the configuration under Robolectric, so a landscape
        // configuration is pushed by hand. This swaps the small child 0 for child 1.
        Configuration land = new Configuration(play.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(land);
        assertEquals(View.GONE, small.getVisibility());
        assertEquals(View.VISIBLE, skin.getChildAt(1).getVisibility());
    }

    @Test
    public void tencentVideoPlaysWithItsControlsAndGestures() throws Exception {
        VideoPlayActivity play = open(1).get();
        TXPlaySkin skin = play.findViewById(R.id.play_skin);
        assertEquals(View.VISIBLE, skin.getVisibility());
        assertEquals(View.GONE, play.findViewById(R.id.videobody).getVisibility());
        SeekBar bar = skin.findViewById(R.id.custom_videoview_seekbar);
        // getCurrentTime counts seconds, and the bar's maximum of 300 matches the 300 s duration,
        // one step per second.
        waitUntil("3 s played", () -> skin.getCurrentTime() >= 3);
        assertEquals(300, bar.getMax());
        assertEquals("05:00", text(skin, R.id.custom_videoview_duration));

        View video = skin.findViewById(R.id.video_view); // a tap hides the controls, the next shows them
        touch(video, MotionEvent.ACTION_DOWN, 20, 20);
        touch(video, MotionEvent.ACTION_UP, 20, 20);
        assertEquals(View.GONE, skin.findViewById(R.id.custom_videoview_contrlayout).getVisibility());
        touch(video, MotionEvent.ACTION_DOWN, 20, 20);
        touch(video, MotionEvent.ACTION_UP, 20, 20);
        assertEquals(View.VISIBLE, skin.findViewById(R.id.custom_videoview_contrlayout).getVisibility());

        int at = skin.getCurrentTime();
        // The skip lands asynchronously, so the test waits for at least 10 s past the recorded
        // second instead of asserting at once.
        skin.findViewById(R.id.custom_videoview_fast).performClick();
        waitUntil("10 s on", () -> skin.getCurrentTime() >= at + 10);
        skin.findViewById(R.id.tv_rate_add).performClick();
        // One press of the rate button must read x1.1.
        assertEquals("x1.1", text(skin, R.id.tv_rate));
        skin.findViewById(R.id.custom_videoview_play).performClick();
        // The play button toggles, so two clicks return to playing.
        assertFalse(skin.getPlayer().isPlaying());
        skin.findViewById(R.id.custom_videoview_play).performClick();
        assertTrue(skin.getPlayer().isPlaying());

        // dragging up on the right half raises the volume; on the left half the brightness
        AudioManager audio = (AudioManager) play.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 0 so that any value above 0 proves the drag raised it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        int w = DeviceUtil.getScreenWidth(play);
        // The drag starts four view heights below the top and ends at 0, longer than the view, so
        // the change is large. x is taken from the screen width, not the view width, to land on
        // the right half.
        drag(video, w - 10, video.getHeight() * 4, w - 10, 0);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
        // The same drag on the left half, from twenty heights down, must lift the window
        // brightness above 0.01.
        drag(video, 10, video.getHeight() * 20, 10, 0);
        assertTrue(play.getWindow().getAttributes().screenBrightness > 0.01f);

        skin.findViewById(R.id.custom_videoview_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
    }

    /**
     * All three events share one timestamp and the move jumps straight to the end point, so the
     * whole distance counts as a single step.
     */
    static void drag(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x2, y2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    @Test
    public void aTapNearAMarkShowsItsTitleAndSeeksThere() throws Exception {
        VideoPlayActivity play = open(1).get();
        TXPlaySkin skin = play.findViewById(R.id.play_skin);
        SeekBar bar = skin.findViewById(R.id.custom_videoview_seekbar);
        waitUntil("the duration", () -> bar.getMax() == 300);
        // The mark at 60 s of 300 sits at 0.2 of the bar width; 3 px are added so the tap lands
        // near the mark, not on it. With a 1000 px bar, x is 203.
        float x = bar.getWidth() * 200 / 1000f + 3; // near "取出食物" at 60 s of 300
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f + 0.4f); // a finger moves a little
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView title = pop.getContentView().findViewById(R.id.tv_title);
        // The popup title is the label's title, four spaces, then its time; 60 s is shown as
        // 01:00.
        assertEquals("取出食物    01:00", title.getText().toString());
        title.performClick();
        waitUntil("the seek to 60 s", () -> skin.getCurrentTime() >= 60);
    }

    @Test
    public void labelChipsSeekLogAndFollowThePlay() throws Exception {
        VideoPlayActivity play = open(2).get();
        V4PlaySkin skin = play.findViewById(R.id.videobody);
        GridView chips = play.findViewById(R.id.gv_tag);
        // The chips start collapsed at 8 of 10 labels; each tap on "more" toggles between 8 and
        // 10.
        assertEquals(8, chips.getAdapter().getCount());
        TextView more = play.findViewById(R.id.tv_more_tag);
        tap(more);
        assertEquals(10, chips.getAdapter().getCount());
        tap(more);
        assertEquals(8, chips.getAdapter().getCount());

        // A fresh view from getView with a null convertView is clicked, so the adapter's own click
        // handling runs.
        chips.getAdapter().getView(2, null, chips).findViewById(R.id.tv_tag).performClick(); // "加热", 40 s
        // The seek is exact here: no tolerance, 40 s is 40000 ms.
        assertEquals(40000, player(skin).getPosition());
        assertTrue(((Label) chips.getAdapter().getItem(2)).isCheck());
        // the tap's mark (type 2) among the marks: while the page loaded, the play may have reached 准备 (type 1)
        waitUntil("the label logs", () -> server.table("labellogs").size() == 1 && server.table("labelmarks").stream()
                .anyMatch(m -> "加热".equals(((JSONObject) m).getString("title")) && "2".equals(((JSONObject) m).getString("type"))));
        // The log stores the time in whole seconds, so 40000 ms is logged as "40".
        assertEquals("40", server.table("labellogs").getJSONObject(0).getString("time"));

        // playing on to the 9th label opens the whole list and marks it; the play resumes at 199 s, so the
        // progress ticks (one a second from the resume) land on 200 s, where a reached label is marked
        player(skin).pause();
        // Pausing before the seek and starting after it gives the 1 s progress ticks a known
        // origin of 199 s.
        player(skin).seekTo(199000);
        player(skin).start();
        // Index 8 is the ninth label; reaching it must also expand the grid to all 10.
        waitUntil("通风 reached", () -> chips.getAdapter().getCount() == 10
                && ((Label) chips.getAdapter().getItem(8)).isCheck());
        // Only the left compound drawable of the "more" text is checked, and only for being set
        // once the list opened.
        assertNotNull(more.getCompoundDrawables()[0]);
        waitUntil("the reached label logged", () -> server.table("labelmarks").stream() // 完成 may follow at 230 s
                .anyMatch(m -> "通风".equals(((JSONObject) m).getString("title"))));
    }

    @Test
    public void labelSearchFiltersAndThePickSeeks() throws Exception {
        ActivityController<VideoPlayActivity> c = open(2);
        VideoPlayActivity play = c.get();
        V4PlaySkin skin = play.findViewById(R.id.videobody);
        tap(play.findViewById(R.id.iv_search_tag));
        // A short idle lets the dialog fragment commit before it is looked up by its tag.
        idle(Duration.ofMillis(100));
        android.app.DialogFragment dialog = (android.app.DialogFragment) play.getFragmentManager().findFragmentByTag("EditNameDialog");
        ListView list = dialog.getView().findViewById(R.id.lv_main);
        ((EditText) dialog.getView().findViewById(R.id.et_search_content)).setText("擦");
        assertEquals(3, list.getAdapter().getCount());
        // performItemClick with a null view picks position 0, the first filtered match.
        list.performItemClick(null, 0, 0); // "擦内壁", 110 s
        waitUntil("the seek to 110 s", () -> player(skin).getPosition() >= 110000);
        // Picking a result also dismisses the dialog.
        assertFalse(dialog.isAdded());
        idle(Duration.ofSeconds(5));
        c.pause().resume(); // back in the app later: the play goes on where it was
        // 110 s plus 5 s of playback is about 115 s; 114000 leaves a second of margin and fails if
        // the play restarted from 0.
        assertTrue(player(skin).getPosition() >= 114000);
    }

    @Test
    public void commentsRefreshAndLoadMore() throws Exception {
        VideoPlayActivity play = open(2).get();
        ListView list = play.findViewById(R.id.lv_main);
        // The first page holds 10 comments; one is subtracted for the header.
        assertEquals(10, list.getAdapter().getCount() - 1);
        // The changed record only arrives with page 2, so seeing its new content proves page 2 was
        // fetched from the server after this edit.
        server.find("replays", "id", "11").put("content", "改过了"); // the oldest, on page 2

        list.setSelection(list.getCount() - 1);
        idle(Duration.ofMillis(100));
        View srl = play.findViewById(R.id.srl_main);
        // A 200 px upward drag on the refresh layout, made while the list shows its end, triggers
        // loading more.
        drag(srl, 50, 300, 50, 100); // pull up at the end
        waitUntil("page 2", () -> list.getAdapter().getCount() - 1 == 11);
        // Index 11 is the eleventh comment because index 0 is the header.
        assertEquals("改过了", ((Comment) list.getAdapter().getItem(11)).getContent());

        pullDown(srl);
        // The pull down reloads page 1 and replaces the list, dropping it back to 10 comments.
        waitUntil("page 1 again", () -> list.getAdapter().getCount() - 1 == 10);
    }

    @Test
    @Config(qualifiers = "+en")
    public void likeAndUnlikeACommentAndTheVideo() throws Exception {
        logIn();
        VideoPlayActivity play = open(2).get();
        ListView list = play.findViewById(R.id.lv_main);
        // Position 1 is the first comment row, after the header.
        View row = list.getAdapter().getView(1, null, list);
        TextView zan = row.findViewById(R.id.tv_zan);
        assertEquals("0", zan.getText().toString());
        zan.performClick();
        waitUntil("the like", () -> "1".equals(zan.getText().toString()));
        zan.performClick();
        waitUntil("the unlike", () -> "0".equals(zan.getText().toString()));

        TextView count = play.findViewById(R.id.tv_zan_count);
        GridView heads = play.findViewById(R.id.gv_good_boys_head_image);
        assertEquals("1 likes", count.getText().toString());
        tap(play.findViewById(R.id.iv_zan));
        // The expected text is built from the count and the people_add_good string, so it follows
        // whatever that resource says.
        waitUntil("the video liked", () -> (2 + play.getString(R.string.people_add_good)).equals(count.getText().toString()));
        // The grid of heads has one entry per like and grows and shrinks with the count.
        assertEquals(2, heads.getAdapter().getCount());
        tap(play.findViewById(R.id.iv_zan));
        waitUntil("the video unliked", () -> (1 + play.getString(R.string.people_add_good)).equals(count.getText().toString()));
        assertEquals(1, heads.getAdapter().getCount());
        assertEquals(1, server.table("replyagrees").size());

        heads.getAdapter().getView(0, null, heads).findViewById(R.id.iv_head_img).performClick(); // who liked: 李雷
        Intent profile = shadowOf(play).getNextStartedActivity();
        assertEquals(MyVCSActivity.class.getName(), profile.getComponent().getClassName());
        // The head opens the profile of user 2, passed as user_id.
        assertEquals(2, profile.getIntExtra("user_id", 0));
        tap(play.findViewById(R.id.ll_producer));
        Intent brand = shadowOf(play).getNextStartedActivity();
        assertEquals(BusinessDetailActivity.class.getName(), brand.getComponent().getClassName());
        assertEquals(1, brand.getIntExtra("Id", 0));
        // The producer line shows the name of brand 1 from the server, and the same name travels
        // as the "name" extra.
        assertEquals(server.find("brands", "id", 1).getString("name"), text(play.getWindow().getDecorView(), R.id.tv_producer)); // the merchant it opens
        assertEquals(text(play.getWindow().getDecorView(), R.id.tv_producer), brand.getStringExtra("name"));
    }

    @Test
    public void collectOffersTheFavouritesShareThenUncollect() throws Exception {
        server.table("collections").clear(); // none yet
        logIn();
        VideoPlayActivity play = open(2).get();
        TextView count = play.findViewById(R.id.tv_coll_count_t);
        // The count starts at 2 and goes to 3 once collected.
        assertEquals("2", count.getText().toString());
        tap(play.findViewById(R.id.btn_coll_video_detail_t));
        waitUntil("collected", () -> "3".equals(count.getText().toString()));
        assertEquals(play.getString(R.string.tips_collection_success), ShadowToast.getTextOfLatestToast());
        // Collecting opens a popup offering to share to favourites; the test taps its
        // btn_photograph button.
        PopupWindow offer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(offer.getContentView().findViewById(R.id.btn_photograph)); // share to favourites
        waitUntil("the share", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

        tap(play.findViewById(R.id.btn_coll_video_detail));
        waitUntil("uncollected", () -> "2".equals(count.getText().toString()));
        // Uncollecting removes the record and returns the video's stored collection count to 2.
        assertEquals(0, server.table("collections").size());
        assertEquals(2, server.find("videos", "id", 2).getIntValue("collection"));
    }

    @Test
    public void panelsRelatedVideosAndGoods() throws Exception {
        for (int i = 0; i < 9; i++) { // 11 other videos share a category with video 2; video 4 shares none
            // Each clone copies video 3, categories included, and gets a new id from 100 to 108.
            JSONObject v = (JSONObject) server.find("videos", "id", 3).clone();
            v.put("id", 100 + i);
            server.table("videos").add(v);
        }
        VideoPlayActivity play = open(2).get();
        tap(play.findViewById(R.id.tv_related_video_more));
        assertEquals(View.VISIBLE, play.findViewById(R.id.ll_type).getVisibility());
        GridView videos = play.findViewById(R.id.gv_related_video);
        // Ten related videos fill the first page; the eleventh comes only after the pull up below.
        waitUntil("the related videos", () -> videos.getAdapter() != null && videos.getAdapter().getCount() == 10);
        assertEquals(View.VISIBLE, videos.getVisibility());
        BusinessTest.pullUp(play.findViewById(R.id.srl_related), videos);
        waitUntil("their second page", () -> videos.getAdapter().getCount() == 11);
        for (int i = 0; i < 11; i++) {
            // Neither video 2 itself nor video 4, which shares no category, may appear among the
            // related videos.
            assertFalse(List.of(2, 4).contains(((VideoItem) videos.getAdapter().getItem(i)).getId()));
        }
        videos.getAdapter().getView(0, null, videos).findViewById(R.id.ll_1).performClick();
        Intent next = shadowOf(play).getNextStartedActivity();
        // The next player receives the video id as a string extra.
        assertEquals("1", next.getStringExtra(JumpVideoPlayUtils.VIDEO_ID));
        tap(play.findViewById(R.id.iv_close));
        assertEquals(View.GONE, play.findViewById(R.id.ll_type).getVisibility());

        tap(play.findViewById(R.id.tv_related_commodity_more));
        ListView goods = play.findViewById(R.id.lv_commodity);
        waitUntil("the related goods", () -> goods.getAdapter() != null);
        // Two related goods: item 1 opens LinkJDActivity with its URL in "strJd", and item 0 opens
        // a web page activity.
        assertEquals(2, goods.getAdapter().getCount());
        goods.getAdapter().getView(1, null, goods).findViewById(R.id.ll_1).performClick();
        Intent jd = shadowOf(play).getNextStartedActivity();
        assertEquals(LinkJDActivity.class.getName(), jd.getComponent().getClassName());
        assertEquals("http://shop-host.example/item/5002", jd.getStringExtra("strJd"));
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.ll_1).performClick(); // Taobao's 5001
        Intent taobao = shadowOf(play).getNextStartedActivity();
        assertEquals(JumpWepPageActivity.class.getName(), taobao.getComponent().getClassName());
        // The web page activity is built from the captured intent so its WebView can be checked
        // for the item URL carrying id 5001.
        WebView page = Robolectric.buildActivity(JumpWepPageActivity.class, taobao).setup().get().findViewById(R.id.web_view);
        assertEquals("https://item.taobao.com/item.htm?id=5001", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aPullOnARelatedPanelWithoutVideosEnds() throws Exception {
        VideoPlayActivity play = open(4).get(); // no other video shares its category
        tap(play.findViewById(R.id.tv_related_video_more));
        View srl = play.findViewById(R.id.srl_related);
        pullDown(srl);
        // With no related videos, the pull must still end with the spinner stopped and not
        // refreshing forever.
        waitUntil("the spinner stopped", () -> !((android.support.v4.widget.SwipeRefreshLayout) srl).isRefreshing());
    }

    @Test
    public void documentsDownloadAndOpen() throws Exception {
        // Deleting the file makes the document button start in its download state.
        new File(Constant.PDF_PATH + "manual_2.pdf").delete(); // not downloaded yet
        VideoPlayActivity play = open(2).get();
        TextView doc = play.findViewById(R.id.tv_read_doc);
        // no network: the download fails and can be tried again
        offline(() -> tap(doc), "the failure told", () -> play.getString(R.string.httpError).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the button is enabled again and offers the download once more.
        assertTrue(doc.isEnabled());
        assertEquals(play.getString(R.string.click_download_pdf), doc.getText().toString());
        tap(doc);
        waitUntil("the PDF opened", () -> {
            // peek leaves the intent queued, so it is taken off again at 392 before the next
            // intent is read.
            Intent i = shadowOf(play).peekNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction());
        });
        assertTrue(new File(Constant.PDF_PATH + "manual_2.pdf").exists());
        assertEquals(play.getString(R.string.click_read_pdf), doc.getText().toString());
        shadowOf(play).getNextStartedActivity();

        tap(play.findViewById(R.id.tv_read_web));
        Intent web = shadowOf(play).getNextStartedActivity();
        assertEquals(WebDocActivity.class.getName(), web.getComponent().getClassName());
        // The web document is passed inline as the "content" extra, not as an address.
        assertTrue(web.getStringExtra("content").contains("柠檬水"));
    }

    @Test
    public void leavingRecordsTheHistoryAndThePlayLogWithTheLocation() throws Exception {
        server.table("histories").clear(); // none yet
        logIn();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2);
        here.setLongitude(121.5);
        // The simulated fix is latitude 31.2 and longitude 121.5.
        shadowOf(lm).simulateLocation(here);
        ActivityController<VideoPlayActivity> c = open(2);
        // Seven seconds of playback give the history time its lower bound of 7.
        idle(Duration.ofSeconds(7));
        c.get().onBackPressed();
        // The full pause, stop and destroy sequence runs the teardown that ends the location
        // updates checked below.
        c.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty()); // the location client stopped
        waitUntil("the history", () -> server.table("histories").size() == 1);
        assertTrue(server.table("histories").getJSONObject(0).getIntValue("time") >= 7);
        waitUntil("the play log", () -> server.table("playlogs").getJSONObject(0).containsKey("location"));
        // The play log's location puts longitude first, then latitude: "121.5,31.2".
        assertEquals("121.5,31.2", server.table("playlogs").getJSONObject(0).getString("location"));
    }

    /** The first brightness drag starts from the system's brightness, not from the darkest. */
    @Test
    public void tencentBrightnessDragStartsFromTheSystemBrightness() throws Exception {
        // System brightness 102 of 255 is 0.4.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        VideoPlayActivity play = open(1).get();
        TXPlaySkin skin = play.findViewById(R.id.play_skin);
        drag(skin.findViewById(R.id.video_view), 10, 300, 10, 150); // a short drag up on the left half
        float brightness = play.getWindow().getAttributes().screenBrightness;
        // The result must rise above the 0.4 system level yet stay under 0.6, so the drag builds
        // on the system brightness.
        assertTrue(brightness > 102 / 255f && brightness < 0.6f);
    }
}
