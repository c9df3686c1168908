/*
 * Checks inviting a contact for points. It logs in and registers AddressBook as the contacts
 * provider, then goes Me tab, recommend screen, permission grant, contacts list. It taps invite on
 * a row, checks the SMS intent it starts, and waits for the user's points on the server to reach
 * 110.
 */
package net.valritor.video.ui.me.recommend;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import net.valritor.video.AppTest;
import net.valritor.video.R;
import net.valritor.video.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recommend the app and invite contacts by SMS, with points for it (issue 17). */
public class ContactsActivityTest extends AppTest {

    /** An address book of two people, one of them with two numbers. */
    public static class AddressBook extends Provider {
        /**
         * Answers two kinds of query. The contacts URI returns two people, ids 1 and 2. Any other
         * URI is taken as a phone lookup, where a selection ending in =1 gives one number and
         * anything else gives two. That makes three numbers, the count the list must reach.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                c.addRow(new Object[]{1, "张三"});
                c.addRow(new Object[]{2, "李四"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            if (selection.endsWith("=1")) {
                c.addRow(new Object[]{"13900000010"});
            } else {
                c.addRow(new Object[]{"13900000011"});
                c.addRow(new Object[]{"13900000012"});
            }
            return c;
        }
    }

    @Test
    public void inviteAContactBySmsForPoints() throws Exception {
        logIn();
        // Registered under the contacts authority, so the app's contact queries reach AddressBook.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_main_me).performClick();
        idle(Duration.ofMillis(300));
        Thread.sleep(300); // xUtils' guard against double taps
        main.findViewById(R.id.tv_hytj).performClick();
        RecommendAppActivity recommend = openNext(main);
        Thread.sleep(300); // xUtils' guard against double taps
        recommend.findViewById(R.id.tv_invite_contacts).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(recommend).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Granting the permission alone does not call the screen back, so the test delivers the
        // result itself, with request code 3.
        recommend.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});

        ContactsActivity contacts = openNext(recommend);
        ListView list = contacts.findViewById(R.id.lv_contacts);
        waitUntil("the address book", () -> list.getAdapter().getCount() == 3);
        // Row 2 is 李四's second number: 张三's only number fills row 0 and 李四's two fill rows 1 and
        // 2.
        TextView row = list.getAdapter().getView(2, null, list).findViewById(R.id.tv_name);
        assertEquals("李四", row.getText().toString());
        list.getAdapter().getView(2, null, list).findViewById(R.id.tv_yq).performClick();
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000012", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").length() > 0);
        // The invitation is rewarded on the server; the wait polls user 1's integral until it
        // reads 110.
        waitUntil("the points for the invitation", () -> server.find("users", "id", "1").getIntValue("integral") == 110);
    }
}
