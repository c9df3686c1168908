/*
 * Tests the points shop, opened from My points, against the test's `server`, where the user starts
 * with 100 points. Item 1 is a phone card (30 points, needs a phone number), and item 0 is a cup
 * (40 points, delivered to an address). `openShop` logs in, opens My points, taps the shop button,
 * pauses and stops My points, and waits for three goods. `exchange` waits until the shop's
 * `hasAddress` flag agrees with the server's addresses table, taps a product's exchange button,
 * and returns the popup's view, or null when no popup shows. `goods_orders` starts with one
 * shipped order.
 */
package net.valritor.video.ui.me.points;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;

import net.valritor.video.AppTest;
import net.valritor.video.R;
import net.valritor.video.ui.me.account.AddressAddActivity;
import net.valritor.video.utils.SharePreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static net.valritor.video.ui.me.points.PointsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The points shop (ConvertActivity), its orders (ConvertOrderActivity) and an order (ConvertOrderDetailActivity). */
public class ConvertTest extends AppTest {

    /**
     * Kept so the first test can resume My points and check its balance.
     */
    private ActivityController<MyPointsActivity> points;

    private ConvertActivity openShop() throws Exception {
        logIn();
        points = Robolectric.buildActivity(MyPointsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyPointsActivity.class)).setup();
        tap(points.get().findViewById(R.id.tv_point_convert));
        // Pauses and stops My points as the shop covers it, so the first test's later resume is a
        // real return.
        points.pause().stop();
        ConvertActivity shop = openNext(points.get());
        GridView goods = shop.findViewById(R.id.gv_main);
        waitUntil("the goods", () -> goods.getCount() == 3);
        return shop;
    }

    /** Taps a product's exchange button; its popup. */
    private static View exchange(ConvertActivity shop, int position) throws Exception {
        GridView goods = shop.findViewById(R.id.gv_main);
        // `hasAddress` is read by reflection; the shop loads addresses asynchronously, so a tap
        // before it settles would use a stale flag. For example, with an empty table the test
        // waits until the flag is false.
        waitUntil("the addresses", () -> server.table("addresses").isEmpty() != (boolean) ReflectionHelpers.getField(shop, "hasAddress"));
        tap(goods.getAdapter().getView(position, null, goods).findViewById(R.id.tv_convert));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Null when no popup is showing, as when the shop offers to add an address instead.
        return pop == null || !pop.isShowing() ? null : pop.getContentView();
    }

    @Test
    public void aVirtualItemForAPhoneAndAPhysicalOneToTheAddressLowerTheBalance() throws Exception {
        ConvertActivity shop = openShop();
        assertEquals("100", text(shop, R.id.tv_point));

        View phonePop = exchange(shop, 1);
        // Without a phone number the exchange is refused with a toast, and the popup stays open.
        tap(phonePop.findViewById(R.id.tv_convert_ok));
        assertEquals(shop.getString(R.string.tips_input_right_phoneNo), ShadowToast.getTextOfLatestToast());
        ((EditText) phonePop.findViewById(R.id.et_phone)).setText("13700000000");
        tap(phonePop.findViewById(R.id.tv_convert_ok));
        // 100 − 30 = 70 after the phone card.
        waitUntil("the balance after the phone card", () -> "70".equals(text(shop, R.id.tv_point)));

        View pop = exchange(shop, 0);
        ListView addresses = pop.findViewById(R.id.lv_convert);
        waitUntil("the addresses in the popup", () -> addresses.getCount() == 1);
        // The only address is checked from the start.
        assertEquals(View.VISIBLE, addresses.getAdapter().getView(0, null, addresses).findViewById(R.id.iv_check).getVisibility());
        tap(pop.findViewById(R.id.ib_add_count));
        assertEquals("2", text(pop, R.id.tv_count));
        // Two cups cost 2 × 40 = 80.
        assertEquals("80", text(pop, R.id.tv_need_point));
        tap(pop.findViewById(R.id.tv_convert_ok));
        // The server refuses it, and the balance stays at 70.
        waitUntil("the refusal: 2 × 40 is more than 70", () -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("70", text(shop, R.id.tv_point));

        // A newly opened popup starts again at a count of one, so this exchange costs 40: 70 − 40
        // = 30.
        pop = exchange(shop, 0);
        tap(pop.findViewById(R.id.tv_convert_ok));
        waitUntil("the balance after the cup", () -> "30".equals(text(shop, R.id.tv_point)));
        assertEquals(shop.getString(R.string.tips_trade_success), ShadowToast.getTextOfLatestToast());
        JSONObject user = server.find("users", "id", "1");
        assertEquals(30, user.getIntValue("integral"));
        // The locally stored user info must match the server's new balance.
        assertEquals(30, SharePreUtils.getUserInfo(shop).getIntegral());
        assertEquals("4", server.find("goods", "id", "1").getString("number"));
        // Index 0 is the order already in the table, 1 the phone card and 2 the cup.
        JSONObject order = (JSONObject) server.table("goods_orders").get(2);
        assertEquals("北京市北京市海淀区中关村大街1号", order.getString("address"));
        assertEquals("13700000000", ((JSONObject) server.table("goods_orders").get(1)).getString("mobile"));

        points.start().resume(); // back on My points
        // My points shows the new balance once it resumes.
        assertEquals("30", text(points.get(), R.id.tv_points));
    }

    @Test
    public void withoutAnAddressThePhysicalItemOffersToAddOneAndThenExchanges() throws Exception {
        server.table("addresses").clear();
        ConvertActivity shop = openShop();
        // With no address, tapping the cup shows a dialog instead of the popup.
        assertEquals(null, exchange(shop, 0));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click start the address form for a result.
        idle(java.time.Duration.ofMillis(100));
        ShadowActivity.IntentForResult asked = shadowOf(shop).getNextStartedActivityForResult();
        AddressAddActivity add = Robolectric.buildActivity(AddressAddActivity.class, asked.intent).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText("王五");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13700000000");
        ((EditText) add.findViewById(R.id.et_detail_address)).setText("长安街1号");
        // The wheels are confirmed without moving them, which gives the area 北京市北京市东城区 checked
        // below.
        tap(add.findViewById(R.id.ll_area));
        tap(add.findViewById(R.id.tv_ok));
        tap(add.findViewById(R.id.tv_other));
        waitUntil("the new address", add::isFinishing);
        // Forwards the form's result so the shop reloads its addresses; `exchange` then waits for
        // `hasAddress` to become true.
        shadowOf(shop).receiveResult(asked.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        View pop = exchange(shop, 0);
        ListView addresses = pop.findViewById(R.id.lv_convert);
        waitUntil("the new address in the popup", () -> addresses.getCount() == 1);
        assertEquals("北京市北京市东城区长安街1号", text(addresses.getAdapter().getView(0, null, addresses), R.id.tv_detail));
        tap(pop.findViewById(R.id.tv_convert_ok));
        // 100 − 40 = 60.
        waitUntil("the balance after the cup", () -> "60".equals(text(shop, R.id.tv_point)));
    }

    @Test
    public void withSeveralAddressesAndNoDefaultOneIsChosenBeforeTheExchange() throws Exception {
        JSONObject first = server.find("addresses", "id", "501");
        first.put("isdefault", "0");
        // A copy of 501 with a new id and street; neither address is the default.
        JSONObject second = (JSONObject) first.clone();
        second.put("id", "502");
        second.put("address", "长安街1号");
        server.table("addresses").add(second);
        ConvertActivity shop = openShop();
        View pop = exchange(shop, 0);
        ListView addresses = pop.findViewById(R.id.lv_convert);
        waitUntil("the addresses in the popup", () -> addresses.getCount() == 2);
        tap(pop.findViewById(R.id.tv_convert_ok));
        // With no default, nothing is preselected: the exchange is refused with a toast, and the
        // popup stays open.
        assertEquals(shop.getString(R.string.tips_choose_address), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // Choosing row 1 picks the 长安街 address, which the new order then carries.
        addresses.performItemClick(addresses.getAdapter().getView(1, null, addresses), 1, 1);
        tap(pop.findViewById(R.id.tv_convert_ok));
        waitUntil("the balance after the cup", () -> "60".equals(text(shop, R.id.tv_point)));
        // Index 1 is the new order, after the one already in the table.
        assertEquals("北京市北京市海淀区长安街1号", ((JSONObject) server.table("goods_orders").get(1)).getString("address"));
    }

    @Test
    public void theOrdersShowAnOrdersDetailAndALongPressDeletesOne() throws Exception {
        ConvertActivity shop = openShop();
        View pop = exchange(shop, 1);
        ((EditText) pop.findViewById(R.id.et_phone)).setText("13700000000");
        tap(pop.findViewById(R.id.tv_convert_ok));
        waitUntil("the phone card", () -> "70".equals(text(shop, R.id.tv_point)));

        tap(shop.findViewById(R.id.btn_convert_history));
        ConvertOrderActivity orders = openNext(shop);
        ListView list = orders.findViewById(R.id.lv_main);
        waitUntil("the orders", () -> list.getCount() == 2);
        // The new phone card order is listed first, ahead of the older order.
        assertEquals("话费充值卡", text(list.getAdapter().getView(0, null, list), R.id.tv_name));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ConvertOrderDetailActivity shipped = openNext(orders);
        waitUntil("the order", () -> "SF1000000001".equals(text(shipped, R.id.tv_express)));
        // The shipped order is one item for 30 points.
        assertEquals(shipped.getString(R.string.order_num_integral, 1, 30), text(shipped, R.id.tv_integral));
        assertEquals("北京市北京市海淀区中关村大街1号", text(shipped, R.id.tv_address));
        // A physical order shows its address row; the phone card's order hides it.
        assertEquals(View.VISIBLE, shipped.findViewById(R.id.ll_address).getVisibility());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ConvertOrderDetailActivity card = openNext(orders);
        waitUntil("the phone card's order", () -> "13700000000".equals(text(card, R.id.tv_mobile)));
        assertEquals(View.GONE, card.findViewById(R.id.ll_address).getVisibility());

        // Long-pressing the shipped order and confirming removes it from the server, leaving only
        // the phone card's order.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the deleted order to go", () -> list.getCount() == 1);
        assertEquals(1, server.table("goods_orders").size());
        assertEquals("话费充值卡", text(list.getAdapter().getView(0, null, list), R.id.tv_name));
    }
}
