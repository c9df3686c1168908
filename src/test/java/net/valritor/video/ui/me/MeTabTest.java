/*
 * Robolectric tests of the Me tab on the main screen. Logged in, it shows the user's name, points,
 * counts and markers from the fake server, and its header opens the user's own space. Logged out,
 * a tap on sign-in starts the login screen. Signing in updates the button at once, and the toast,
 * the claimable marker, the stored user and the server record afterwards.
 */
package net.valritor.video.ui.me;

import android.view.View;
import android.widget.TextView;

import net.valritor.video.R;
import net.valritor.video.ui.MainActivity;
import net.valritor.video.ui.login.LoginActivity;
import net.valritor.video.utils.SharePreUtils;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Me tab: the user's summary and the daily sign-in. */
public class MeTabTest extends MeTest {

    @Test
    public void showsTheUserWithPointsMarkersAndCounts() throws Exception {
        // With points_progress empty no task is done, so the claimable marker starts invisible,
        // and only a sign-in can make it appear.
        server.table("points_progress").clear(); // no task done yet
        logIn();
        MainActivity main = meTab();
        TextView name = main.findViewById(R.id.tv_user_name);
        waitUntil("the user's name", () -> name.getText().length() > 0);
        assertEquals("演示用户", name.getText().toString());
        assertEquals(main.getString(R.string.point_count, 100), text(main, R.id.tv_point_count));
        // The counts arrive after the name, so the test waits on the message count and then reads
        // the collection and subscription counts directly, relying on all three arriving together.
        waitUntil("the counts", () -> text(main, R.id.tv_message).equals("2"));
        assertEquals("2", text(main, R.id.tv_collection));
        assertEquals("1", text(main, R.id.tv_subscribe));
        // The marker only appears after a version check answers, hence the wait rather than a
        // plain assert.
        waitUntil("the new-version marker (1.1 is out)", () -> main.findViewById(R.id.tv_new_version).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_point_available).getVisibility());
        assertTrue(main.findViewById(R.id.tv_sign_in).isEnabled());

        tap(main.findViewById(R.id.ll_vcs)); // the header row opens the user's own space
        android.content.Intent space = started();
        assertEquals(MyVCSActivity.class.getName(), space.getComponent().getClassName());
        assertTrue(space.getBooleanExtra("self", false));
        // The Me fragment is found by its tag "main_tab_3". Once the main screen is destroyed, the
        // fragment must no longer be registered on the default EventBus.
        MeFragment me = (MeFragment) main.getSupportFragmentManager().findFragmentByTag("main_tab_3");
        leaveMain();
        assertFalse(EventBus.getDefault().isRegistered(me));
    }

    @Test
    public void loggedOutATapOffersTheLogin() {
        MainActivity main = meTab();
        // With nobody logged in, the name field stays empty.
        assertEquals("", text(main, R.id.tv_user_name));
        main.findViewById(R.id.tv_sign_in).performClick();
        // started() takes each queued intent as it polls, so any intent for another screen is
        // dropped and the wait goes on until the login screen's intent shows up.
        waitUntil("the login screen", () -> {
            android.content.Intent next = started();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
    }

    @Test
    public void signingInTurnsTheButtonToSignedAndMakesTheTaskClaimable() throws Exception {
        server.table("points_progress").clear(); // no task done yet
        logIn();
        MainActivity main = meTab();
        waitUntil("the user's name", () -> text(main, R.id.tv_user_name).length() > 0);
        TextView signIn = main.findViewById(R.id.tv_sign_in);
        signIn.performClick();
        // The button text and its disabled state change as soon as it is clicked; the toast and
        // the marker follow only after the server answers, so those are awaited.
        assertEquals(main.getString(R.string.sign_in_done), signIn.getText().toString());
        assertFalse(signIn.isEnabled());
        waitUntil("the sign-in toast", () -> main.getString(R.string.sign_in_tip).equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("the claimable-task marker", () -> main.findViewById(R.id.tv_point_available).getVisibility() == View.VISIBLE);
        // The sign-in is recorded in two places: the user info saved in SharePreUtils and the
        // server's user record.
        assertEquals(1, SharePreUtils.getUserInfo(main).getIsSign());
        assertEquals(1, server.find("users", "id", "1").getIntValue("isSign"));
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
