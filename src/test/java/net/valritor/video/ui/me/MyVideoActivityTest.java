/*
 * A Robolectric test of the user's own videos screen. After logging in, the grid shows the one
 * seeded video. A tap on its image starts the player; a long press or the remove icon asks first.
 * Cancelling keeps the server's record, while confirming deletes it, empties the grid, shows a
 * toast and reveals the empty view.
 */
package net.valritor.video.ui.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import net.valritor.video.AppTest;
import net.valritor.video.R;
import net.valritor.video.ui.video.VideoPlayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My videos: the user's own videos; a tap plays one, the remove icon or a long press deletes it after asking. */
public class MyVideoActivityTest extends AppTest {

    @Test
    public void tapPlaysAndRemoveDeletesAfterConfirming() throws Exception {
        logIn();
        MyVideoActivity activity = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gv_main);
        // The wait counts laid-out grid children, so it passes only once the row is actually on
        // screen.
        waitUntil("the user's own video", () -> grid.getChildCount() == 1);
        loadMoreFails(activity, activity.findViewById(R.id.srl_main));
        View row = grid.getChildAt(0);

        row.findViewById(R.id.image_iv).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("3", play.getStringExtra("videoId"));
        // The player receives video id "3" as a string and channel id 1.
        assertEquals(1, play.getIntExtra("channelid", 0));

        row.performLongClick();
        // The negative button cancels the long-press dialog, and the video record stays on the
        // server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(server.find("videos", "id", 3));

        row.findViewById(R.id.remove_iv).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The remove icon's dialog is titled with are_you_del.
        assertEquals(activity.getString(R.string.are_you_del), shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the video to be deleted", () -> grid.getAdapter().getCount() == 0);
        assertNull(server.find("videos", "id", 3));
        assertEquals(activity.getString(R.string.tips_delete_success), ShadowToast.getTextOfLatestToast());
        // With no videos left, the rl_empty view is shown.
        assertTrue(activity.findViewById(R.id.rl_empty).isShown());
    }
}
