/*
 * Robolectric tests of the video feedback path: after logging in, the Me tab opens the list of
 * videos the user wrote about, a row opens the chat about one video, and Enter in its input sends
 * a message. Each check compares the screen with the fake server's records. The helpers text and
 * bubble build one adapter row fresh and read a TextView from it, and ScreenshotFeedbackTest
 * reuses them. The order matters: leaveMain must come after the tap, so that the intent it returns
 * is the one the tap started.
 */
package net.valritor.video.ui.me;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.valritor.video.R;
import net.valritor.video.ui.video.CustomerFeedbackActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video feedback: the videos written about, and the chat about one of them. */
public class FeedbackTest extends MeTest {

    @Test
    public void theChatAboutAVideoTakesAMessageSentWithEnter() throws Exception {
        logIn();
        meTab().findViewById(R.id.tv_message_list).performClick();
        MessageFeedbackActivity videos = open(MessageFeedbackActivity.class, leaveMain());
        ListView list = videos.findViewById(R.id.lv_main);
        waitUntil("the videos written about", () -> list.getCount() == 1);
        assertEquals("冰箱除霜方法", text(list, 0, R.id.tv_comment_title));
        assertEquals("05-01 11:00", text(list, 0, R.id.tv_date));
        loadMoreFails(videos, videos.findViewById(R.id.srl_main));

        // a row opens the chat with the video fetched from videos/{id} (the player's endpoint), here one without labels
        server.find("videos", "id", "1").remove("label");
        list.performItemClick(null, 0, 0);
        // Peeking leaves the intent queued, so getNextStartedActivity on the next line can still
        // take it.
        waitUntil("the chat opened", () -> shadowOf(videos).peekNextStartedActivity() != null);
        CustomerFeedbackActivity chat = open(CustomerFeedbackActivity.class, shadowOf(videos).getNextStartedActivity());
        assertEquals("冰箱除霜方法", ((TextView) chat.findViewById(R.id.tv_video_title)).getText().toString());
        ListView talk = chat.findViewById(R.id.lv_main);
        waitUntil("the chat", () -> talk.getCount() == 2);
        // Row 0 is the newest message, and the expected text keeps its leading space exactly as
        // the row shows it.
        assertEquals(" 建议等待两小时。", bubble(talk, 0)); // newest first

        EditText input = chat.findViewById(R.id.et_input_comment);
        // Enter on an empty input only shows the content_no_empty toast; nothing is sent, so the
        // chat still holds two rows.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(chat.getString(R.string.content_no_empty), ShadowToast.getTextOfLatestToast());
        input.setText("能用吹风机吗");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitUntil("the message sent", () -> talk.getCount() == 3);
        assertEquals(" 能用吹风机吗", bubble(talk, 0));
        // A sent message clears the input, so a second Enter would not resend it.
        assertEquals("", input.getText().toString());
        // The server's boards table now holds three records with userid "1", which proves the send
        // reached the server and not just the list.
        assertEquals(3, owned("boards", "1"));

        chat.findViewById(R.id.ib_back).performClick();
        assertTrue(chat.isFinishing());
    }

    /**
     * Each call builds the row anew with no recycled view, so the text reflects the adapter's
     * current data.
     */
    static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** The text of a chat row's bubble (the row's icon and text are made in code). */
    static String bubble(ListView list, int row) {
        // The row's first TextView under ll_content_layout is taken as the bubble; if there is
        // none, null is returned.
        LinearLayout content = list.getAdapter().getView(row, null, list).findViewById(R.id.ll_content_layout);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof TextView) {
                return ((TextView) content.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }
}
