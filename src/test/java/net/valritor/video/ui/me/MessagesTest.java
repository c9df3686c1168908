/*
 * Robolectric tests of system messages. From the Me tab the message centre opens the list, a row
 * opens its detail, which marks the message read, and delete and clear-all remove records on the
 * server after a confirm dialog. A pushed notification opens the detail directly, without the
 * delete button. When the app is not running, going back from it starts the launch screen.
 */
package net.valritor.video.ui.me;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.valritor.video.R;
import net.valritor.video.ui.LaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** System messages: the list, reading, deleting one, clearing all; a push opens a message. */
public class MessagesTest extends MeTest {

    @Test
    public void messagesAreListedReadDeletedAndCleared() throws Exception {
        logIn();
        meTab().findViewById(R.id.ll_message).performClick();
        SystemMessageActivity centre = open(SystemMessageActivity.class, leaveMain());
        centre.findViewById(R.id.ll_1).performClick();
        // The controller is kept so that the screen can be destroyed at the end and its EventBus
        // registration checked.
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class, started()).setup();
        MessageActivity messages = screen.get();
        ListView list = messages.findViewById(R.id.lv_main);
        waitUntil("the messages", () -> list.getCount() == 3);
        loadMoreFails(messages, messages.findViewById(R.id.srl_main));
        assertEquals("新视频", title(list, 0));
        // Row 1 has no title, so the list shows the system_message string in its place.
        assertEquals(messages.getString(R.string.system_message), title(list, 1)); // no title of its own

        // The row at position 1 holds the message with id 122, which the following checks then
        // follow on the server.
        list.performItemClick(null, 1, 1);
        MessageDetailActivity detail = open(MessageDetailActivity.class, started());
        assertEquals("积分规则已更新", ((TextView) detail.findViewById(R.id.tv_message_content)).getText().toString());
        JSONObject read = server.find("messages", "id", "122");
        // The wait polls the record object fetched before, so it relies on the server updating
        // that same object in place.
        waitUntil("the message marked read", () -> read.getIntValue("isread") == 1);

        tap(detail.findViewById(R.id.tv_other));
        confirm();
        waitUntil("the detail to close", detail::isFinishing);
        assertNull(server.find("messages", "id", "122"));
        assertEquals(2, list.getCount());
        // Two rows remain and row 0 is unchanged, so the deleted message's row went and not
        // another one.
        assertEquals("新视频", title(list, 0)); // the deleted row went, not the first one

        Thread.sleep(350); // xUtils drops an @Event click that comes within 300 ms of the last one
        messages.findViewById(R.id.tv_other).performClick();
        confirm();
        waitUntil("the list to close", messages::isFinishing);
        // Clearing removes every message record with userid "1", and then the list closes.
        assertEquals(0, owned("messages", "1"));
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(messages));
    }

    @Test
    public void aPushedMessageOpensItsDetailWithoutDelete() throws Exception {
        logIn();
        // The push payload is message 123's own JSON text, as the server holds it.
        JPushInterface.openNotification(RuntimeEnvironment.getApplication(), server.find("messages", "id", "123").toJSONString());
        waitUntil("the push to be handled", () -> shadowApp().peekNextStartedActivity() != null);
        MessageDetailActivity detail = open(MessageDetailActivity.class, started());
        // The push opens the detail with type 2, and in that case the delete action (tv_other) is
        // GONE.
        assertEquals(2, detail.getIntent().getIntExtra("type", 0));
        assertEquals("你订阅的品牌有新视频", ((TextView) detail.findViewById(R.id.tv_message_content)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_other).getVisibility());
        waitUntil("the message marked read", () -> server.find("messages", "id", "123").getIntValue("isread") == 1);

        detail.onBackPressed(); // the app is not running: back opens it
        assertEquals(LaunchActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    static String title(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_message_title)).getText().toString();
    }

    /**
     * shadowApp lets a test peek at started intents without taking them, so started() can still
     * take the intent afterwards.
     */
    static org.robolectric.shadows.ShadowApplication shadowApp() {
        return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication());
    }
}
