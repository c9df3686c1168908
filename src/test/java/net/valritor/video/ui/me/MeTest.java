package net.valritor.video.ui.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import net.valritor.video.AppTest;
import net.valritor.video.R;
import net.valritor.video.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the Me area's tests: the Me tab, confirm dialogs, started activities. */
abstract class MeTest extends AppTest {

    private static ActivityController<MainActivity> main;

    /** The main screen, as the launcher opens it, on its Me tab. */
    static MainActivity meTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.rb_main_me).performClick();
        return main.get();
    }

    /**
     * Closes the main screen once it has opened the next one: the home tab's banner (a Gallery) flings on its own
     * every few seconds, and under Robolectric's paused clock a fling never ends.
     */
    static Intent leaveMain() {
        Intent next = started();
        main.pause().stop().destroy();
        return next;
    }

    /** Answers "OK" in the confirm dialog shown last. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The activity started last by anyone (the app's helpers start some from other contexts), or null. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** How many records of a table the server keeps for a user. */
    static long owned(String table, String userid) {
        return server.table(table).stream().filter(o -> userid.equals(((com.alibaba.fastjson.JSONObject) o).getString("userid"))).count();
    }

    /** Opens an activity with the intent a screen sent. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
