/*
 * Exercises the address list and the address form against the test's `server`, whose addresses
 * table starts with one default address, id 501. `openList` logs in, opens the list screen and
 * waits for a given number of rows. `addAddress` seeds extra rows before the list opens. `form`
 * builds the form from the intent the list started for a result and keeps that intent in `asked`.
 * `save` then confirms the form and passes its result back to the list, because Robolectric does
 * not deliver it by itself. Rows are read by asking the adapter for fresh views.
 */
package net.valritor.video.ui.me.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.valritor.video.AppTest;
import net.valritor.video.R;
import net.valritor.video.view.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Delivery addresses (AddressManageActivity) and the address form (AddressAddActivity), as the profile opens them. */
public class AddressTest extends AppTest {

    /**
     * `count` includes every seeded address, and the list loads it asynchronously, hence the wait.
     */
    private AddressManageActivity openList(int count) throws Exception {
        logIn();
        AddressManageActivity manage = Robolectric.buildActivity(AddressManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressManageActivity.class)).setup().get();
        ListView list = manage.findViewById(R.id.lv_main);
        waitUntil("the addresses", () -> list.getCount() == count);
        return manage;
    }

    private static void addAddress(String id, String contact) {
        // Every seeded address shares the same Shanghai Xuhui fields and is not a default; only
        // `id` and `contact` tell the rows apart.
        JSONObject a = JSONObject.parseObject("{\"userid\":\"1\",\"mobile\":\"13900000000\",\"province\":\"上海市\","
                + "\"city\":\"上海市\",\"county\":\"徐汇区\",\"address\":\"漕溪北路2号\",\"isdefault\":\"0\"}");
        a.put("id", id);
        a.put("contact", contact);
        server.table("addresses").add(a);
    }

    /** A row as the list shows it, with its buttons. */
    private static View row(Activity manage, int position) {
        // Builds a new view each call with no view to reuse, so it shows the adapter's data at
        // that moment; taps on its buttons work only because the adapter attaches its listeners in
        // `getView`.
        ListView list = manage.findViewById(R.id.lv_main);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Written by `form` and read by `save`, so each `save` must follow a `form` for the same list.
     */
    private Intent asked;

    /** The form that the list opened for result. */
    private AddressAddActivity form(Activity manage) {
        asked = shadowOf(manage).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AddressAddActivity.class, asked).setup().get();
    }

    /** Saves the form; its result goes back to the list. */
    private void save(Activity manage, AddressAddActivity add) throws Exception {
        tap(add.findViewById(R.id.tv_other));
        // The form finishes only after the server answers the save, so the test polls for it.
        waitUntil("the address to be saved", add::isFinishing);
        shadowOf(manage).receiveResult(asked, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // The 100 ms idle lets the list's reload, triggered by the result, run before rows are
        // read.
        idle(java.time.Duration.ofMillis(100));
    }

    @Test
    public void setDefaultEditAndDeleteAfterConfirming() throws Exception {
        addAddress("502", "李四");
        AddressManageActivity manage = openList(2);
        // Address 501 is the default at first, so row 0 shows the default label.
        assertEquals(manage.getString(R.string.default_address), text(row(manage, 0), R.id.tv_setDefault));

        // Making 502 the default clears 501's flag on the server, so only one address stays the
        // default.
        tap(row(manage, 1).findViewById(R.id.tv_setDefault));
        waitUntil("李四 to be the default", () -> manage.getString(R.string.default_address).equals(text(row(manage, 1), R.id.tv_setDefault)));
        assertEquals(manage.getString(R.string.set_default), text(row(manage, 0), R.id.tv_setDefault));
        assertEquals("0", server.find("addresses", "id", "501").getString("isdefault"));

        tap(row(manage, 1).findViewById(R.id.tv_adressEdit));
        AddressAddActivity edit = form(manage);
        // The edit form is prefilled, with province, city and county joined without separators.
        assertEquals("上海市上海市徐汇区", ((TextView) edit.findViewById(R.id.tv_area)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_name)).setText("李四四");
        save(manage, edit);
        JSONObject saved = server.find("addresses", "id", "502");
        assertEquals("李四四", saved.getString("contact"));
        assertEquals("上海市", saved.getString("province"));
        assertEquals("徐汇区", saved.getString("county"));
        View edited = row(manage, 1);
        assertEquals("李四四", text(edited, R.id.tv_name));
        assertEquals("上海市上海市徐汇区漕溪北路2号", text(edited, R.id.tv_adress));
        // Editing keeps 502 the default.
        assertEquals(manage.getString(R.string.default_address), text(edited, R.id.tv_setDefault));

        tap(row(manage, 0).findViewById(R.id.tv_adressDel));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = manage.findViewById(R.id.lv_main);
        waitUntil("the deleted row to go", () -> list.getCount() == 1);
        assertEquals(manage.getString(R.string.tips_delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.find("addresses", "id", "501"));
        assertEquals("李四四", text(row(manage, 0), R.id.tv_name));
    }

    @Test
    public void addWithTheRegionWheelsAfterAWrongPhone() throws Exception {
        // Opened from `tv_other`, the form is empty, in add mode.
        AddressManageActivity manage = openList(1);
        tap(manage.findViewById(R.id.tv_other));
        AddressAddActivity add = form(manage);
        ((EditText) add.findViewById(R.id.et_name)).setText("王五");
        ((EditText) add.findViewById(R.id.et_phone)).setText("1380000");
        ((EditText) add.findViewById(R.id.et_detail_address)).setText("天河路3号");
        // "1380000" has 7 digits and is refused before the region is checked; the region check
        // comes second.
        tap(add.findViewById(R.id.tv_other));
        assertEquals(add.getString(R.string.tips_input_right_phoneNo), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.et_phone)).setText("13700000000");
        tap(add.findViewById(R.id.tv_other));
        assertEquals(add.getString(R.string.tips_input_region), ShadowToast.getTextOfLatestToast());
        tap(add.findViewById(R.id.ll_area));
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_address_select).getVisibility());
        // the whole country's regions: 四川省, its first city 成都市, then 武侯区
        ((WheelView) add.findViewById(R.id.id_province)).setCurrentItem(Arrays.asList(add.mProvinceData).indexOf("四川省"));
        ((WheelView) add.findViewById(R.id.id_district)).setCurrentItem(Arrays.asList(add.mDistrictDataMap.get("成都市")).indexOf("武侯区"));
        // Confirming the wheels hides the picker and fills the area text.
        tap(add.findViewById(R.id.tv_ok));
        assertEquals(View.GONE, add.findViewById(R.id.ll_address_select).getVisibility());
        assertEquals("四川省成都市武侯区", ((TextView) add.findViewById(R.id.tv_area)).getText().toString());

        save(manage, add);
        // Checks that the loading dialog shown during the save has closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog closed
        JSONObject saved = server.find("addresses", "contact", "王五");
        assertEquals("四川省", saved.getString("province"));
        assertEquals("武侯区", saved.getString("county"));
        // The new address is appended after the existing one, as row 1.
        View added = row(manage, 1);
        assertEquals("王五", text(added, R.id.tv_name));
        assertEquals("四川省成都市武侯区天河路3号", text(added, R.id.tv_adress));
    }

    @Test
    public void aFailedDeleteSaysSoAndTheSixthAddressIsRefused() throws Exception {
        // Seeds ids 510 to 513, which with 501 makes five addresses.
        for (int i = 0; i < 4; i++) {
            addAddress("51" + i, "收件人" + i);
        }
        AddressManageActivity manage = openList(5);
        tap(manage.findViewById(R.id.tv_other));
        // Five is the limit: a sixth is refused with a toast, and no form is started.
        assertEquals(manage.getString(R.string.address_max), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(manage).getNextStartedActivityForResult());

        server.table("addresses").remove(server.find("addresses", "id", "510")); // gone elsewhere meanwhile
        // Row 1 is address 510, which the server no longer has, so the delete fails and all five
        // rows stay.
        tap(row(manage, 1).findViewById(R.id.tv_adressDel));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the answer", () -> manage.getString(R.string.tips_delete_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, ((ListView) manage.findViewById(R.id.lv_main)).getCount());
    }
}
