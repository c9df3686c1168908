/*
 * Robolectric tests of the screens the player opens for writing: comments with @-mentions picked
 * through SearchActivity, replies, time bookmarks, screenshot feedback and sharing. Each test
 * seeds or clears the fake server's tables, logs in where needed, opens VideoPlayActivity with
 * VideoPlayActivityTest.open, taps through the UI, then checks both the rows the server stored and
 * what the screens show. Asynchronous steps are awaited with waitUntil and idle, and started
 * activities are built by hand from the intents the shadows record. comments and find are small
 * view lookups the tests share.
 */
package net.valritor.video.ui.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.letv.skin.v4.V4PlaySkin;

import net.valritor.video.AppTest;
import net.valritor.video.R;
import net.valritor.video.ui.search.SearchActivity;
import net.valritor.video.view.TXPlaySkin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static net.valritor.video.ui.video.VideoPlayActivityTest.open;
import static net.valritor.video.ui.video.VideoPlayActivityTest.player;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comment, reply, bookmark, screenshot feedback and share, from the player (issue 10). */
public class CommentNoteScreenshotActivityTest extends AppTest {

    /**
     * The player's comment list; the tests read rows from its adapter with getView rather than
     * from laid-out children.
     */
    static ListView comments(Activity play) {
        return play.findViewById(R.id.lv_main);
    }

    @Test
    public void aCommentWithAMentionShowsInThePlayersList() throws Exception {
        // Clones user 2 into a new user 13 whose nickname is user 2's with a trailing "+", leaving
        // the original row untouched, so a name that starts with another and a "+" are both
        // exercised.
        server.table("users").add(((JSONObject) server.find("users", "id", "2").clone()).fluentPut("id", "13").fluentPut("nickname", "李雷+"));
        logIn();
        VideoPlayActivity play = open(1).get();
        tap(play.findViewById(R.id.tv_comment));
        CommentNoteScreenshotActivity write = openNext(play);
        EditText box = write.findViewById(R.id.et_content_2);
        box.getText().append("@"); // opens the friend picker
        // The picker is started for a result, so its intent is read from
        // getNextStartedActivityForResult and later used to route the answer back.
        Intent pick = shadowOf(write).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivity.class.getName(), pick.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, pick).setup().get();
        EditText name = search.findViewById(R.id.et_search_content);
        name.setText("韩梅梅"); // no such user: the picker stays
        tap(search.findViewById(R.id.tv_search));
        // An unknown name yields the not-found toast, and the picker stays open with the box
        // unchanged.
        waitUntil("the unknown user refused", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(search.isFinishing());
        name.setText("李雷");
        tap(search.findViewById(R.id.tv_search));
        waitUntil("the friend picked", search::isFinishing);
        // Delivers the picker's result code and intent to the writing screen, as a real launch
        // would.
        shadowOf(write).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("@李雷", box.getText().toString());
        // The mention is backed by exactly one ImageSpan, so it renders as one unit rather than
        // plain text.
        assertEquals(1, box.getText().getSpans(0, box.length(), ImageSpan.class).length);
        box.getText().append(" 你好");
        // The counter counts characters: the three of the mention (@ and a two-character name)
        // plus the three appended (a space and two characters) give 6.
        assertEquals("6", ((TextView) write.findViewById(R.id.tv_comment_count)).getText().toString());
        box.getText().append("@"); // a second friend, whose name starts with the first one's and holds a "+"
        Intent pick2 = shadowOf(write).getNextStartedActivityForResult().intent;
        SearchActivity search2 = Robolectric.buildActivity(SearchActivity.class, pick2).setup().get();
        ((EditText) search2.findViewById(R.id.et_search_content)).setText("李雷+");
        tap(search2.findViewById(R.id.tv_search));
        waitUntil("the second friend picked", search2::isFinishing);
        shadowOf(write).receiveResult(pick2, shadowOf(search2).getResultCode(), shadowOf(search2).getResultIntent());

        // Sending posts the comment, closes the writer and refreshes the player's list, which must
        // reach five entries.
        tap(write.findViewById(R.id.tv_send_2));
        waitUntil("the comment in the list", () -> comments(play).getAdapter().getCount() == 5);
        JSONObject sent = server.table("replays").getJSONObject(server.table("replays").size() - 1);
        // Each mention is sent wrapped in marker characters with the user's id, 2 and then 13,
        // while plain text stays between them. URLDecoder turns "+" into a space, so the "+"
        // surviving in the second nickname shows the client percent-encoded it.
        assertEquals(" 凵@李雷凵2乄  你好 凵@李雷+凵13乄 ", URLDecoder.decode(sent.getString("content"), "UTF-8"));
        assertTrue(write.isFinishing());
        View row = comments(play).getAdapter().getView(1, null, comments(play));
        TextView text = row.findViewById(R.id.tv_comment_content);
        assertTrue(text.getText().toString().contains("你好"));
        // Shown again in the list, both mentions come back as image spans.
        assertEquals(2, ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length);
        // The server's comment counter for video 1 now reads 4.
        assertEquals("4", server.find("videos", "id", 1).getString("comment"));
    }

    @Test
    public void replyToAComment_notToOnesOwn() throws Exception {
        server.find("replays", "id", 3).remove("username"); // an anonymous comment
        logIn();
        VideoPlayActivity play = open(1).get();
        ListView list = comments(play);
        View own = list.getAdapter().getView(2, null, list); // "学会了" by the demo user
        tap(own.findViewById(R.id.ll_1));
        // Replying to one's own comment is refused with a toast, and no screen is started.
        assertEquals(play.getString(R.string.not_comment), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(play).getNextStartedActivity());
        tap(list.getAdapter().getView(1, null, list).findViewById(R.id.ll_1)); // an anonymous one can be replied to
        // getNextStartedActivity consumes the intent, so the openNext below sees only the one
        // started by the next tap.
        assertEquals(CommentNoteScreenshotActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());

        View other = list.getAdapter().getView(3, null, list); // "很实用" by 李雷
        tap(other.findViewById(R.id.ll_1));
        CommentNoteScreenshotActivity write = openNext(play);
        // The title puts the comment's author after the reply label.
        assertEquals(play.getString(R.string.reply) + " - 李雷", ((TextView) write.findViewById(R.id.tv_title_name_2)).getText().toString());
        tap(write.findViewById(R.id.tv_send_2)); // empty: refused
        assertEquals(write.getString(R.string.tips_content_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.et_content_2)).setText("同意");
        tap(write.findViewById(R.id.tv_send_2));
        // The reply is added to the list, which reaches five entries.
        waitUntil("the reply in the list", () -> list.getAdapter().getCount() == 5);
        TextView name = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_name);
        // The reply row's name shows the writer, two spaces, then @ and the author replied to.
        assertEquals("演示用户  @李雷", name.getText().toString());
    }

    @Test
    public void bookmarkTheCurrentTimeThenReopenThere() throws Exception {
        server.table("marks").clear(); // none yet
        logIn();
        VideoPlayActivity play = open(2).get();
        // Twelve seconds of playback, so the bookmark should land at about 12 s.
        idle(Duration.ofSeconds(12));
        tap(play.findViewById(R.id.btn_bookmark));
        CommentNoteScreenshotActivity note = openNext(play);
        tap(note.findViewById(R.id.tv_sure)); // no note yet: refused
        assertEquals(note.getString(R.string.tips_content_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) note.findViewById(R.id.et_content)).setText("柠檬水这步");
        tap(note.findViewById(R.id.tv_sure));
        waitUntil("the bookmark", () -> server.table("marks").size() == 1);
        JSONObject mark = server.table("marks").getJSONObject(0);
        int at = mark.getIntValue("nowtime");
        // nowtime is in seconds; the window from 12 to 14 allows for playback that goes on between
        // the idle and the tap.
        assertTrue(at >= 12 && at < 15);
        assertEquals("柠檬水这步", mark.getString("content"));
        waitUntil("the screen closed", note::isFinishing);
        // The success toast shows once the server has stored the mark and the screen has closed.
        assertEquals(note.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());

        // My bookmarks reopens the player at that time
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // Any activity can launch the player; jumpVideoPlay2 is given video 2 and the saved second
        // as a string.
        JumpVideoPlayUtils.jumpVideoPlay2(list, 2, "" + at, 1);
        VideoPlayActivity again = Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        V4PlaySkin skin = again.findViewById(R.id.videobody);
        // getPosition is in milliseconds, so the seek is reached once it is at least at * 1000,
        // e.g. 12000 for a mark at 12 s.
        waitUntil("the seek to the bookmark", () -> player(skin) != null && player(skin).getPosition() >= at * 1000L);
        JumpVideoPlayUtils.jumpVideoPlay2(list, 1, "60", 1); // a bookmark of a Tencent video
        TXPlaySkin tencent = Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(list).getNextStartedActivity()).setup().get().findViewById(R.id.play_skin);
        // This skin reports seconds, so video 1's mark at "60" is reached once getCurrentTime is
        // 60.
        waitUntil("the Tencent seek to the bookmark", () -> tencent.getCurrentTime() >= 60);
    }

    @Test
    public void screenshotFeedbackUploadsThePictureAndSharesTheLink() throws Exception {
        server.table("screenshots").clear(); // none yet
        logIn();
        VideoPlayActivity play = open(1).get();
        TXPlaySkin skin = play.findViewById(R.id.play_skin);
        // A screenshot needs a playing video, so the test first waits for 5 s of playback.
        waitUntil("5 s played", () -> skin.getCurrentTime() >= 5);
        tap(play.findViewById(R.id.btn_screenshot));
        // peek leaves the intent in place, so getNextStartedActivity can still take it below.
        waitUntil("the feedback screen", () -> shadowOf(play).peekNextStartedActivity() != null);
        // Built visible, so the window is attached before the share popup is opened from it.
        CommentNoteScreenshotActivity shot = Robolectric.buildActivity(CommentNoteScreenshotActivity.class,
                shadowOf(play).getNextStartedActivity()).setup().visible().get();

        tap(shot.findViewById(R.id.tv_share));
        // Idles 600 ms so the popup is shown before the latest one is read.
        idle(Duration.ofMillis(600));
        PopupWindow targets = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(targets.getContentView().findViewById(R.id.ll_wx_friend));
        // Choosing a platform replaces the share label with that platform's name.
        assertEquals(shot.getString(R.string.wx_friend), ((TextView) shot.findViewById(R.id.tv_share)).getText().toString());
        ((EditText) shot.findViewById(R.id.et_content)).setText("这里看不清");
        tap(shot.findViewById(R.id.tv_sure));
        waitUntil("the upload", () -> server.table("screenshots").size() == 1);
        JSONObject sent = server.table("screenshots").getJSONObject(0);
        assertTrue(sent.getIntValue("videotime") >= 5);
        assertEquals("这里看不清", sent.getString("content"));
        // The picture is uploaded under screenshot_<id>.png, keyed by the stored row's id, and
        // must not be empty.
        assertTrue(server.uploads.get("screenshot_" + sent.get("id") + ".png").length > 0);
        waitUntil("the link shared", shot::isFinishing);

        // not playing: no screenshot
        skin.findViewById(R.id.custom_videoview_play).performClick();
        // The play control was just clicked to pause playback, so a screenshot is now refused with
        // a toast.
        tap(play.findViewById(R.id.btn_screenshot));
        assertEquals(play.getString(R.string.please_play_video), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLecloudScreenshotSendsTheScreenshotNotTheCover() throws Exception {
        server.table("screenshots").clear(); // none yet
        logIn();
        VideoPlayActivity play = open(2).get();
        // Three seconds of playback; videotime must then be exactly 3.
        idle(Duration.ofSeconds(3));
        tap(play.findViewById(R.id.btn_screenshot));
        CommentNoteScreenshotActivity shot = openNext(play);
        ImageView picture = shot.findViewById(R.id.iv_screenshot);
        // The picture loads asynchronously; the test waits until it is a bitmap.
        waitUntil("the screenshot shown", () -> picture.getDrawable() instanceof BitmapDrawable);
        assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() > 1); // not a 1x1 decode
        ((EditText) shot.findViewById(R.id.et_content)).setText("这一步");
        tap(shot.findViewById(R.id.tv_sure));
        waitUntil("the upload", () -> server.table("screenshots").size() == 1);
        JSONObject sent = server.table("screenshots").getJSONObject(0);
        assertEquals(3, sent.getIntValue("videotime"));
        // The upload must be exactly the bytes saved to /sdcard/screenshot.png, the captured
        // frame, rather than a cover image.
        assertArrayEquals(Files.readAllBytes(Paths.get("/sdcard/screenshot.png")), server.uploads.get("screenshot_" + sent.get("id") + ".png"));
    }

    @Test
    public void shareTheVideoThroughThePlatformGrid() throws Exception {
        VideoPlayActivity play = open(2).get();
        // The share button opens a dialog whose platform grid appears asynchronously, so the test
        // waits until the dialog shows and holds a GridView.
        tap(play.findViewById(R.id.btn_share_video_detail_t));
        waitUntil("the platform grid", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class) != null);
        Dialog grid = ShadowDialog.getLatestDialog();
        GridView platforms = find(grid.getWindow().getDecorView(), GridView.class);
        // Six share platforms are offered.
        assertEquals(6, platforms.getAdapter().getCount());
        // Clicks the first platform by position alone; no item view is passed.
        platforms.performItemClick(null, 0, 0);
        waitUntil("the share", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the share succeeds the dialog is dismissed.
        assertFalse(grid.isShowing());
    }

    /**
     * Depth-first, pre-order search from v, v itself included: it returns the first view of the
     * type, trying each child subtree in index order, or null when none matches. The unchecked
     * cast holds because isInstance was checked first.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
