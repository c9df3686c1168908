/*
 * Robolectric tests drive the device screens against the in-process fake server that AppTest
 * provides. A test seeds server tables, logs in and builds an activity from an Intent. It then
 * waits on the asynchronous loads with waitUntil or idles the main looper, and asserts on
 * adapters, popups, dialogs, toasts and the server's tables. Helpers build fixtures (a devices
 * row, a serialized Device, an NV21 QR frame, a picked album photo) and find started intents. The
 * latest popup, dialog and toast are global, so a test reads them right after the action that
 * shows them.
 */
package net.valritor.video.ui.device;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quaravex.android.util.db.SharePrefHelper;

import net.valritor.video.AppTest;
import net.valritor.video.R;
import net.valritor.video.bean.Device;
import net.valritor.video.ui.MainActivity;
import net.valritor.video.ui.business.BusinessTest;
import net.valritor.video.ui.me.system.UserAgreeActivity;
import net.valritor.video.ui.scan.MipcaActivityCapture;
import net.valritor.video.ui.video.EditVideoActivityTest;
import net.valritor.video.ui.video.VideoPlayActivity;
import net.valritor.video.view.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static net.valritor.video.ui.business.BusinessTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 18: my devices, adding one by scanning or from the catalogue, warranties, the device page, repair sites, messages. */
public class DeviceTest extends AppTest {

    /**
     * The Robolectric application of the running test, used as the Context for intents, permission
     * grants and the latest-popup lookup.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Gives the demo user a device of the product, as POST devices does. */
    private static JSONObject addDevice(int id, int product, String name) {
        // Rows are appended in call order, and userid "1" ties the row to the demo user that logIn
        // signs in.
        JSONObject d = new JSONObject();
        d.put("id", id);
        d.put("userid", "1");
        d.put("pid", product);
        d.put("devName", name);
        // The day digit cycles through 1 to 9: id 11 gives 11 % 9 + 1 = 3, so ids 2 and 11 share a
        // day.
        d.put("addtime", "2026-12-0" + (1 + id % 9));
        server.table("devices").add(d);
        return d;
    }

    /** The Device as the list hands it to the next screen (fields of GET devices for device 1 of product 501). */
    private static Device fridge() {
        // Mirrors what the list passes on, so screens opened directly with it behave as if reached
        // from the list.
        Device d = new Device();
        d.setId(1);
        d.setPid(501);
        d.setBid(1);
        d.setDevName("我的冰箱");
        d.setPname("海风双门冰箱 BCD-200");
        d.setTradName("海风");
        d.setCateName("冰箱");
        d.setSortName("BCD-200");
        d.setImg("");
        // The term of 24 is what the warranty form shows as its period.
        d.setTerm(24);
        d.setAddtime("2026-12-01");
        return d;
    }

    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start and resume. The controller is dropped, so tests that later
        // pause or restart a screen build it themselves.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The last started activity of the given type (the screen may also have asked for permissions). */
    private static Intent started(android.app.Activity from, Class<?> type) {
        // Drains the started-activity queue and returns the first match in queue order. Intents
        // before the match are consumed and lost to later getNextStartedActivity calls. Intents
        // without a component, such as implicit ones, are skipped.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        // Reached only when the queue empties with no match, which fails the test by naming the
        // missing screen.
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    private static PopupWindow popup() {
        // Only the most recent popup of the whole app is returned, so it must be read before
        // anything else opens one.
        return shadowOf(app()).getLatestPopupWindow();
    }

    /** A pull-up while the server is away (that page fails to load), then one with the server back. */
    private static void pullUpAfterAFailedOne(android.app.Activity screen, AbsListView list) throws Exception {
        SwipeRefreshLayout srl = screen.findViewById(R.id.srl_main);
        // The failed load-more runs first, so the pull-up that follows checks that the screen asks
        // for the same next page again instead of skipping it. Callers then wait for the count to
        // grow by exactly one.
        loadMoreFails(screen, srl);
        BusinessTest.pullUp(srl, list);
    }

    @Test
    public void myDevicesFromTheMeTabPagedTilesAndEmptyState() throws Exception {
        logIn();
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        // Switches to the Me tab so that the my-devices entry is on screen before it is tapped.
        main.findViewById(R.id.rb_main_me).performClick();
        tap(main.findViewById(R.id.tv_my_devices));
        DeviceListActivity empty = openNext(main);
        mainScreen.pause().stop().destroy(); // its banner's flings never end under the paused clock
        // With no devices of the user on the server, only the empty-state layout is shown.
        waitUntil("the empty state", () -> empty.findViewById(R.id.ll_no_device).getVisibility() == View.VISIBLE);

        // Eleven devices against pages of ten leave a second page of one tile.
        for (int i = 1; i <= 11; i++) {
            addDevice(i, 501, "设备" + i);
        }
        // A fresh screen is built so that it loads the newly seeded rows. Its controller is kept
        // to drive the lifecycle at the end.
        ActivityController<DeviceListActivity> screen = Robolectric.buildActivity(DeviceListActivity.class, new Intent(app(), DeviceListActivity.class)).setup();
        DeviceListActivity list = screen.get();
        GridView grid = list.findViewById(R.id.gv_device);
        waitUntil("the first page", () -> grid.getAdapter().getCount() == 10);
        Thread.sleep(300); // create and start each ask for page 1: the second answer lands too
        // Idling after the sleep delivers the second page-1 answer. If it were appended instead of
        // replacing, the count would be 20, not 10.
        ShadowLooper.idleMainLooper();
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals(View.GONE, list.findViewById(R.id.ll_no_device).getVisibility());
        // newest first; a last page of one tile is kept
        pullUpAfterAFailedOne(list, grid);
        waitUntil("the second page", () -> grid.getAdapter().getCount() == 11);
        // Position 10 is the eleventh tile. Under newest-first ordering it must hold device 1, the
        // first one added.
        View tile = grid.getAdapter().getView(10, null, grid);
        assertEquals("设备1", ((TextView) tile.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("海风", ((TextView) tile.findViewById(R.id.tv_brand)).getText().toString());
        tile.performClick();
        // The tile passes its whole Device as the serializable extra "device".
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(501, ((Device) detail.getSerializableExtra("device")).getPid());
        // back on the screen: the first page again, not the second once more
        screen.pause().stop().restart().start().resume();
        waitUntil("the first page again", () -> grid.getAdapter().getCount() == 10);
    }

    /** An NV21 camera frame showing the QR code of the text. */
    private static byte[] frameOf(String text, int width, int height) throws Exception {
        // QRCodeWriter scales the code to fill width by height, so every pixel of the frame can be
        // looked up in the matrix.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 holds width*height luma bytes followed by half as many chroma bytes: a 640x480
        // preview needs 307200 + 153600 = 460800. Only the luma plane is filled, and the chroma
        // half stays zero.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark modules become luma 0 and light ones 255.
                frame[y * width + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void addADeviceByScanningItsCode() throws Exception {
        logIn();
        // The camera grant is given up front, so the list and the scanner go straight to the
        // camera without asking.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        DeviceListActivity list = open(DeviceListActivity.class, new Intent(app(), DeviceListActivity.class));
        tap(list.findViewById(R.id.ib_other));
        tap(popup().getContentView().findViewById(R.id.ll_scan));
        Intent scan = shadowOf(list).getNextStartedActivity();
        // The scan entry tells the scanner that its result adds a device.
        assertTrue(scan.getBooleanExtra("isAddDevice", false));

        MipcaActivityCapture scanner = open(MipcaActivityCapture.class, scan);
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((android.view.SurfaceView) scanner.findViewById(R.id.sv_capture_preview)).getFakeSurfaceHolder();
        // The fake holder never creates a surface by itself, so the test calls surfaceCreated on
        // the registered callbacks. Iterating a copy keeps callbacks that register or remove
        // others from breaking the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) {
            callback.surfaceCreated(surface);
        }
        // The scanner's private camera field is read by reflection. Its preview size sets the
        // frame size, so the buffer length matches what the preview would deliver.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frameOf("6900000000502", size.width, size.height));
        // The scanner finishes once it has decoded the frame and set its result.
        waitUntil("the scanned device", scanner::isFinishing);

        // Hands the scanner's result back to the list the way onActivityResult would receive it.
        shadowOf(list).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // One second lets the product lookup answer and the confirmation popup appear.
        idle(Duration.ofSeconds(1));
        View confirm = popup().getContentView();
        assertEquals("海风微波炉 M20", ((TextView) confirm.findViewById(R.id.tv_name)).getText().toString());
        tap(confirm.findViewById(R.id.btn_confirm));
        GridView grid = list.findViewById(R.id.gv_device);
        waitUntil("the new device", () -> grid.getAdapter().getCount() == 1);
        assertEquals(list.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        assertEquals("502", ((JSONObject) server.table("devices").get(0)).getString("pid"));
    }

    @Test
    public void addADeviceFromTheCatalogueThenBindTheWarrantyLater() throws Exception {
        for (int i = 0; i < 9; i++) { // 海风 makes things of 11 categories: a second page of one
            JSONObject category = new JSONObject();
            category.put("id", 900 + i);
            category.put("name", "品类" + i);
            server.table("categories").add(category);
            // The row is cloned so that editing it leaves the original product untouched. The copy
            // is moved into the new category.
            JSONObject product = (JSONObject) ((JSONObject) server.table("products").get(0)).clone();
            product.put("product_id", 900 + i);
            product.put("category_id", 900 + i);
            server.table("products").add(product);
        }
        logIn();
        DeviceListActivity list = open(DeviceListActivity.class, new Intent(app(), DeviceListActivity.class));
        tap(list.findViewById(R.id.ib_other));
        tap(popup().getContentView().findViewById(R.id.ll_search));
        ChooseBrandActivity brands = openNext(list);
        TextView hint = brands.findViewById(R.id.tv_hint);
        // Before any search, three recommended trademarks are counted in the hint.
        waitUntil("the recommended trademarks", () -> hint.getText().toString().equals(brands.getString(R.string.count_search_result, 3)));
        ((EditText) brands.findViewById(R.id.et_search_content)).setText("海风");
        waitUntil("the search result", () -> hint.getText().toString().equals(brands.getString(R.string.count_search_result, 1)));
        RecyclerView sections = brands.findViewById(R.id.country_lvcountry);
        // The sections list gets no layout pass of its own here. It is measured and laid out by
        // hand at 480x800, otherwise getChildAt(0) would be null.
        sections.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        sections.layout(0, 0, 480, 800);
        tapRow((GridView) sections.getChildAt(0).findViewById(R.id.gv_brand), 0);
        ChooseSpeciesActivity species = openNext(brands);
        assertEquals("海风", ((TextView) species.findViewById(R.id.tv_title)).getText().toString());
        GridView categories = species.findViewById(R.id.gv_species);
        // The first page holds ten of the trademark's eleven categories.
        waitUntil("the trademark's categories", () -> categories.getAdapter().getCount() == 10);
        pullUpAfterAFailedOne(species, categories);
        waitUntil("their second page", () -> categories.getAdapter().getCount() == 11);
        View microwaves = categories.getAdapter().getView(1, null, categories);
        assertEquals("微波炉", ((TextView) microwaves.findViewById(R.id.tv_name)).getText().toString());
        microwaves.performClick();
        ChooseDeviceActivity products = openNext(species);
        ListView rows = products.findViewById(R.id.lv_main);
        waitUntil("the products", () -> rows.getAdapter().getCount() == 1);
        // The choose icon opens the naming popup, prefilled with the product's name.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_choose).performClick();
        View name = popup().getContentView();
        assertEquals("海风微波炉 M20", ((EditText) name.findViewById(R.id.et_name)).getText().toString());
        ((EditText) name.findViewById(R.id.et_name)).setText(" ");
        name.findViewById(R.id.tv_confirm).performClick();
        assertEquals(products.getString(R.string.tips_input_right_name), ShadowToast.getTextOfLatestToast());
        assertTrue(server.table("devices").isEmpty());
        ((EditText) name.findViewById(R.id.et_name)).setText("厨房微波炉");
        name.findViewById(R.id.tv_confirm).performClick();
        // A valid name posts the device, and a dialog then asks about binding the warranty.
        waitUntil("the warranty question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        JSONObject added = (JSONObject) server.table("devices").get(0);
        assertEquals("厨房微波炉", added.getString("devName"));
        // The negative button defers binding: it stores the flag device_ plus the product id, here
        // device_502, and the row is then marked as added.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ofMillis(100));
        assertTrue(SharePrefHelper.getInstance(products).getPref("device_502", false));
        waitUntil("the product marked as added", () -> rows.getAdapter().getItem(0) != null
                && ((net.valritor.video.bean.NewDevice) rows.getAdapter().getItem(0)).isbind());

        // the device page then asks once
        Device device = new Device();
        // The Device is built from the id the server gave the new row.
        device.setId(added.getIntValue("id"));
        device.setPid(502);
        device.setBid(1);
        device.setDevName("厨房微波炉");
        DeviceDetailActivity detail = open(DeviceDetailActivity.class, new Intent(app(), DeviceDetailActivity.class).putExtra("device", device));
        // On opening, the page finds the deferred flag and shows the warranty question at once.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.to_bind_warranty), shadowOf(ask).getMessage().toString());
        // The flag is cleared once the question is shown, so later visits no longer ask.
        assertFalse(SharePrefHelper.getInstance(products).getPref("device_502", false));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ofMillis(100));
        // The positive button starts the warranty form with the same Device.
        Intent bind = started(detail, WarrantyBindActivity.class);
        assertEquals(502, ((Device) bind.getSerializableExtra("device")).getPid());
    }

    @Test
    public void productsPagedAnAddedRowRecycledAndBindingOnTheSecondPageReloadsTheFirst() throws Exception {
        for (int i = 0; i < 10; i++) { // 海风 makes 11 microwaves: a second page of one
            // Ten clones of product 502 get ids 910 to 919. The last one, 910 + 9 = 919, becomes
            // row 10 on the second page.
            JSONObject product = (JSONObject) server.find("products", "product_id", 502).clone();
            product.put("product_id", 910 + i);
            server.table("products").add(product);
        }
        logIn();
        // Product 502 is already owned, so row 0 shows as added.
        addDevice(1, 502, "厨房微波炉");
        ChooseDeviceActivity products = open(ChooseDeviceActivity.class, new Intent(app(), ChooseDeviceActivity.class)
                .putExtra("brandId", 11).putExtra("speciesId", 302));
        ListView rows = products.findViewById(R.id.lv_main);
        waitUntil("the first page", () -> rows.getAdapter().getCount() == 10);
        // the row of the added product, recycled for one not added
        ImageView choose = rows.getAdapter().getView(1, rows.getAdapter().getView(0, null, rows), rows).findViewById(R.id.iv_choose);
        assertEquals(R.drawable.ic_add, shadowOf(choose.getDrawable()).getCreatedFromResId());
        pullUpAfterAFailedOne(products, rows);
        waitUntil("the second page of one", () -> rows.getAdapter().getCount() == 11);

        rows.getAdapter().getView(10, null, rows).findViewById(R.id.iv_choose).performClick();
        popup().getContentView().findViewById(R.id.tv_confirm).performClick();
        waitUntil("the warranty question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Binding a product on page 2 makes the list reload page 1, so the count drops back to 10.
        waitUntil("the first page again", () -> rows.getAdapter().getCount() == 10);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ofMillis(100));
        assertEquals(919, ((Device) started(products, WarrantyBindActivity.class).getSerializableExtra("device")).getPid());
    }

    /** Picks a small picture from the album for the slot: the last slot's is the gallery's, its path in the data column. */
    private static void pickPhoto(WarrantyBindActivity form, int slot) throws Exception {
        // The form gets window focus, as a shown window would, before its image slots are tapped.
        form.onWindowFocusChanged(true);
        form.findViewById(new int[]{R.id.rl_image1, R.id.rl_image2, R.id.rl_image3}[slot]).performClick();
        tap(popup().getContentView().findViewById(R.id.btn_album));
        Intent album = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // Slots 0 and 1 return a file URI in the cache directory. Slot 2 returns a media content
        // URI whose gallery row points at the DCIM file.
        File picked = slot < 2 ? new File(app().getCacheDir(), "picked" + slot + ".png")
                : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/photo.png");
        picked.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(picked)) {
            // A 40x30 PNG makes the picked file a real, non-empty image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // The gallery provider is registered under the MediaStore authority so that the content
        // URI can be queried.
        Robolectric.setupContentProvider(EditVideoActivityTest.Gallery.class, MediaStore.AUTHORITY);
        shadowOf(form).receiveResult(album, android.app.Activity.RESULT_OK,
                new Intent().setData(slot < 2 ? Uri.fromFile(picked) : Uri.parse("content://media/external/images/media/1")));
    }

    @Test
    public void registerAWarrantyWithPhotosThenItShowsReadOnly() throws Exception {
        logIn();
        addDevice(1, 501, "我的冰箱");
        Intent intent = new Intent(app(), WarrantyBindActivity.class).putExtra("device", fridge());
        WarrantyBindActivity form = open(WarrantyBindActivity.class, intent);
        EditText phone = form.findViewById(R.id.et_user_phone);
        // The form prefills the phone from the logged-in user's profile.
        waitUntil("the phone of the user", () -> phone.getText().toString().equals("13800000000"));
        assertEquals(form.getString(R.string.warranty_period_text, 24), ((TextView) form.findViewById(R.id.tv_period)).getText().toString());

        // the phone is required
        phone.setText("");
        // With the phone cleared, submitting shows a toast and posts no warranty.
        tap(form.findViewById(R.id.tv_submit));
        assertEquals(form.getString(R.string.please_input_info), ShadowToast.getTextOfLatestToast());
        assertTrue(server.table("warranties").isEmpty());

        // Slot 0 supplies the invoice image and slot 2 the device image. Slot 1 stays unpicked,
        // and the uploaded names start with device id 1.
        pickPhoto(form, 0);
        pickPhoto(form, 2);
        ((EditText) form.findViewById(R.id.et_number)).setText("SN-001");
        ((EditText) form.findViewById(R.id.et_user_name)).setText("张三");
        phone.setText("13900000000");
        tap(form.findViewById(R.id.tv_submit));
        // The form finishes once the warranty has been posted.
        waitUntil("the warranty", form::isFinishing);
        JSONObject warranty = (JSONObject) server.table("warranties").get(0);
        assertEquals("SN-001", warranty.getString("number"));
        assertEquals("13900000000", warranty.getString("phone"));
        assertTrue(warranty.getString("invoiceImg").endsWith("files/1_invoice_img.png"));
        assertEquals("", warranty.getString("typeImg"));
        assertTrue(server.uploads.get("1_device_img.png").length > 0);

        // Reopening with the same intent loads the stored warranty read-only: the fields are
        // disabled and submit is hidden.
        WarrantyBindActivity bound = open(WarrantyBindActivity.class, intent);
        EditText number = bound.findViewById(R.id.et_number);
        waitUntil("the bound warranty", () -> number.getText().toString().equals("SN-001"));
        assertFalse(number.isEnabled());
        assertEquals(View.GONE, bound.findViewById(R.id.tv_submit).getVisibility());
    }

    @Test
    public void devicePageRenameVideosAndRemove() throws Exception {
        logIn();
        addDevice(1, 501, "我的冰箱");
        DeviceDetailActivity detail = open(DeviceDetailActivity.class, new Intent(app(), DeviceDetailActivity.class).putExtra("device", fridge()));
        TextView status = detail.findViewById(R.id.tv_warranty_status);
        // The unbound warranty status shows that the page has finished its first load.
        waitUntil("the warranty state", () -> status.getText().toString().equals(detail.getString(R.string.device_bind_false)));

        // rename: a blank name is refused
        tap(detail.findViewById(R.id.ib_other));
        View pop = popup().getContentView();
        ((EditText) pop.findViewById(R.id.et_name)).setText("  ");
        pop.findViewById(R.id.tv_confirm).performClick();
        assertEquals(detail.getString(R.string.tips_input_right_name), ShadowToast.getTextOfLatestToast());
        ((EditText) pop.findViewById(R.id.et_name)).setText("厨房冰箱");
        pop.findViewById(R.id.tv_confirm).performClick();
        TextView title = detail.findViewById(R.id.tv_title);
        // The rename updates both the title and the server's row.
        waitUntil("the new name", () -> title.getText().toString().equals("厨房冰箱"));
        assertEquals("厨房冰箱", ((JSONObject) server.table("devices").get(0)).getString("devName"));

        // two videos of the product: their list, where a tap plays
        tap(detail.findViewById(R.id.tv_video));
        // Peeking does not consume the intent. Only an intent with a component counts, so openNext
        // gets the video screen.
        waitUntil("the product's videos", () -> shadowOf(detail).peekNextStartedActivity() != null
                && shadowOf(detail).peekNextStartedActivity().getComponent() != null);
        DeviceVideoActivity videos = openNext(detail);
        ListView list = videos.findViewById(R.id.lv_main);
        // The product has two videos, so a list screen opens instead of the player.
        waitUntil("the video rows", () -> list.getAdapter().getCount() == 2);
        tapRow(list, 0);
        Intent play = shadowOf(videos).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1007, play.getIntExtra("channelid", 0));

        tap(detail.findViewById(R.id.tv_remove));
        // Confirming the dialog deletes the device, shows the success toast and closes the page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the removal", detail::isFinishing);
        assertEquals(detail.getString(R.string.remove_device_success), ShadowToast.getTextOfLatestToast());
        assertTrue(server.table("devices").isEmpty());
    }

    @Test
    public void productWithOneVideoPlaysItAndWithNoneSaysSo() throws Exception {
        logIn();
        // The fridge fixture is reused with product 503, which has exactly one video, so the
        // player opens directly.
        Device vacuum = fridge();
        vacuum.setPid(503);
        DeviceDetailActivity one = open(DeviceDetailActivity.class, new Intent(app(), DeviceDetailActivity.class).putExtra("device", vacuum));
        tap(one.findViewById(R.id.tv_video));
        waitUntil("the player", () -> shadowOf(one).peekNextStartedActivity() != null
                && shadowOf(one).peekNextStartedActivity().getComponent() != null);
        Intent play = shadowOf(one).getNextStartedActivity();
        assertEquals("3", play.getStringExtra("videoId"));
        assertEquals(1, play.getIntExtra("channelid", 0));

        Device microwave = fridge();
        // Product 502 has no videos, so only the no-video toast appears.
        microwave.setPid(502);
        DeviceDetailActivity none = open(DeviceDetailActivity.class, new Intent(app(), DeviceDetailActivity.class).putExtra("device", microwave));
        tap(none.findViewById(R.id.tv_video));
        waitUntil("the no-video toast", () -> none.getString(R.string.no_video).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void productVideosShowTheirLengthAndVideosAndMessagesAskAFailedPageAgain() throws Exception {
        logIn();
        for (int i = 0; i < 9; i++) { // the fridge gets 11 videos and 11 messages: second pages of one
            // Nine clones each of video 1 and message 1 join the two existing rows to make eleven,
            // leaving second pages of one.
            JSONObject video = (JSONObject) server.find("videos", "id", 1).clone();
            video.put("id", 100 + i);
            server.table("videos").add(video);
            JSONObject message = (JSONObject) server.find("device_messages", "id", 1).clone();
            message.put("id", 100 + i);
            server.table("device_messages").add(message);
        }
        // Video 2 gets a length of 0, and its row hides the length view.
        server.find("videos", "id", 2).put("time", "0");
        DeviceVideoActivity videos = open(DeviceVideoActivity.class, new Intent(app(), DeviceVideoActivity.class).putExtra("deviceId", 501));
        ListView list = videos.findViewById(R.id.lv_main);
        waitUntil("the first page of videos", () -> list.getAdapter().getCount() == 10);
        // the row of the video without a length, recycled for one with a length
        View noLength = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, noLength.findViewById(R.id.image_video_time).getVisibility());
        // Reusing that row's view for a video with a length must show the length view again.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, noLength, list).findViewById(R.id.image_video_time).getVisibility());
        pullUpAfterAFailedOne(videos, list);
        waitUntil("the second page of videos", () -> list.getAdapter().getCount() == 11);

        // The message screen is keyed by the product id extra pid.
        DeviceMessageActivity messages = open(DeviceMessageActivity.class, new Intent(app(), DeviceMessageActivity.class).putExtra("pid", 501));
        ListView rows = messages.findViewById(R.id.lv_main);
        waitUntil("the first page of messages", () -> rows.getAdapter().getCount() == 10);
        pullUpAfterAFailedOne(messages, rows);
        waitUntil("the second page of messages", () -> rows.getAdapter().getCount() == 11);
    }

    @Test
    public void nearbyRepairSitesAfterTheLocationGrant() throws Exception {
        logIn();
        // Sets the location that the repair-site lookup uses.
        BusinessTest.locateInBeijing();
        DeviceDetailActivity detail = open(DeviceDetailActivity.class, new Intent(app(), DeviceDetailActivity.class).putExtra("device", fridge()));
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Request code 2 with both results 0, which is PERMISSION_GRANTED, answers the page's
        // location request. The grants were made in the shadow first so that permission checks
        // also pass.
        detail.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0, 0});
        List<Object> sites = new ArrayList<>();
        waitUntil("the repair sites", () -> {
            sites.clear();
            // The private repairList is copied by reflection on every poll until the two sites
            // arrive.
            sites.addAll(ReflectionHelpers.<List<Object>>getField(detail, "repairList"));
            return sites.size() == 2;
        });
        tap(detail.findViewById(R.id.tv_maintain));
        MaintainInfoActivity maintain = openNext(detail);
        ListView list = maintain.findViewById(R.id.lv_main);
        assertEquals(List.of("海风朝阳维修站", "海风海淀维修站"), BusinessTest.rows(list, R.id.tv_name));
        View first = list.getAdapter().getView(0, null, list);
        // Navigation starts the map screen, with the start latitude from the located position and
        // the end latitude from the first site.
        first.findViewById(R.id.tv_navigate).performClick();
        Intent navi = shadowOf(maintain).getNextStartedActivity();
        assertEquals(AMapNaviActivity.class.getName(), navi.getComponent().getClassName());
        assertEquals(39.908, navi.getDoubleExtra("startLat", 0), 1e-6);
        assertEquals(39.9087, navi.getDoubleExtra("endLat", 0), 1e-6);
        first.findViewById(R.id.tv_call).performClick();
        // The call button starts an intent whose data is a tel: URI with the site's phone number.
        assertEquals("tel:010-60000001", shadowOf(maintain).getNextStartedActivity().getDataString());

        // with the location off the first answer is an error: no sites are asked from (0, 0)
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        DeviceDetailActivity off = open(DeviceDetailActivity.class, new Intent(app(), DeviceDetailActivity.class).putExtra("device", fridge()));
        TextView status = off.findViewById(R.id.tv_warranty_status);
        // The settled warranty status shows that the page has loaded. The sleep and idle below let
        // any late location answer arrive.
        waitUntil("the warranty state", () -> status.getText().toString().equals(off.getString(R.string.device_bind_false)));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(ReflectionHelpers.<List<Object>>getField(off, "repairList").isEmpty());

        // a provider on but no fix yet: leaving the screen stops locating
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A provider that is on with no last-known fix makes the page register for updates, and
        // destroy must unregister that listener.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Robolectric.buildActivity(DeviceDetailActivity.class, new Intent(app(), DeviceDetailActivity.class).putExtra("device", fridge())).setup().destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void deviceMessagesOpenTheTextOrPlayTheVideoAndHelpShows() throws Exception {
        logIn();
        DeviceDetailActivity detail = open(DeviceDetailActivity.class, new Intent(app(), DeviceDetailActivity.class).putExtra("device", fridge()));
        tap(detail.findViewById(R.id.tv_message));
        DeviceMessageActivity messages = openNext(detail);
        ListView list = messages.findViewById(R.id.lv_main);
        // Row 0 is a video message and row 1 is a text message.
        waitUntil("the messages", () -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("冰箱除霜视频", "冰箱保养提醒"), BusinessTest.rows(list, R.id.tv_title));
        // The video row's view is recycled for the text row, so the icon must not keep ic_video.
        ImageView icon = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list).findViewById(R.id.iv_icon);
        assertNotEquals(R.mipmap.ic_video, shadowOf(icon.getDrawable()).getCreatedFromResId()); // the video row's icon, recycled
        tapRow(list, 0);
        Intent play = shadowOf(messages).getNextStartedActivity();
        // Tapping the video message plays its video instead of opening the text.
        assertEquals("1", play.getStringExtra("videoId"));
        tapRow(list, 1);
        DeviceMessageDetailActivity text = openNext(messages);
        assertEquals("请每季度清洁一次冷凝器。", ((TextView) text.findViewById(R.id.tv_message_content)).getText().toString());
        // The detail shows the time formatted, not as the raw stored value.
        assertFalse(((TextView) text.findViewById(R.id.tv_message_time)).getText().toString().contains("2026-12-01"));

        ChooseDeviceActivity products = open(ChooseDeviceActivity.class, new Intent(app(), ChooseDeviceActivity.class)
                .putExtra("brandId", 11).putExtra("speciesId", 301));
        // The settings button on the product list opens the device help page in a WebView, loaded
        // with loadDataWithBaseURL.
        tap(products.findViewById(R.id.ib_settings));
        UserAgreeActivity help = openNext(products);
        WebView page = help.findViewById(R.id.wv);
        waitUntil("the device help", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("设备帮助"));
    }
}
