/*
 * Tests the settings screen and the screens it leads to. It covers the message and
 * public-collection switches with their server round trips and a refused session, cache size and
 * clearing, the version check, logout, and help falling from video to text to a toast. It also
 * covers the language switch and restart, suggestions, the about page with its decoded QR code,
 * device help, and the activity list. Helpers at the end open settings through a main screen's Me
 * tab, press OK on dialogs, take started intents in order, and tap with a pause so xUtils'
 * double-tap guard lets each click through. restoreLocale undoes the German default one test sets.
 */
package net.valritor.video.ui.me.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.quaravex.android.util.db.SharePrefHelper;

import net.valritor.video.AppTest;
import net.valritor.video.Constant;
import net.valritor.video.R;
import net.valritor.video.base.MyApplication;
import net.valritor.video.ui.MainActivity;
import net.valritor.video.ui.device.ChooseDeviceActivity;
import net.valritor.video.ui.video.JumpVideoPlayUtils;
import net.valritor.video.ui.video.VideoPlayActivity;
import net.valritor.video.utils.SharePreUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, help, language, suggestion and about (issue 17). */
public class SystemSetActivityTest extends AppTest {
    /**
     * The application context, for reading the user info and the preferences the app keeps.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken when the test instance is built, before any test changes it, so restoreLocale can put
     * it back.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void switchesAreKeptOnTheServerAndTheCacheEmpties() throws Exception {
        logIn();
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        server.table("ads").remove(1); // one ad: the home tab's carousel stays still while requests come back
        // 3 * 1024 * 1024 / 2 = 1,572,864 bytes, 1.5 MB, in the PDF folder. Under the German
        // locale a locale-formatted size would read 1,5M, so the expected 1.5M shows the label
        // keeps a decimal point.
        File cached = new File(Constant.PDF_PATH, "manual.pdf");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024 * 1024 / 2]);
        }
        SystemSetActivity settings = openSettings();
        assertEquals("1.5M", text(settings, R.id.tv_cache));

        // Both switches start on; each tap sends its new value, so both end up as 0 in the
        // server's user row and in the user info the app keeps.
        tap(settings, R.id.sw_msg);
        tap(settings, R.id.sw_collect);
        waitUntil("both switches off on the server", () -> "0".equals(user().getString("isremind"))
                && "0".equals(user().getString("isPubCollection")));
        waitUntil("both kept by the app", () -> "0".equals(SharePreUtils.getUserInfo(app).getIsremind())
                && "0".equals(SharePreUtils.getUserInfo(app).getIsPubCollection()));
        tap(settings, R.id.sw_collect);
        waitUntil("public collections on again", () -> "1".equals(user().getString("isPubCollection")));
        // A screen built afresh reads the kept state, so its message switch must show off.
        SystemSetActivity again = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
        assertFalse(((CompoundButton) again.findViewById(R.id.sw_msg)).isChecked());
        server.tokens.clear(); // the session ends: a switch's request is refused; after a new login one goes through
        tap(settings, R.id.sw_collect);
        // The refused request ends the login kept by the app.
        waitUntil("the refusal", () -> !SharePreUtils.isLogin(app));
        logIn();
        tap(settings, R.id.sw_collect);
        // After the new login the tap must leave public collections at 1 in the kept user info.
        settle();
        assertEquals("1", SharePreUtils.getUserInfo(app).getIsPubCollection());

        // Clearing asks first; after OK the label reads 0M and the PDF is deleted.
        tap(settings, R.id.ll_clear_cache);
        confirm();
        assertEquals("0M", text(settings, R.id.tv_cache));
        assertFalse(cached.exists());
    }

    @Test
    public void versionCheckOpensTheDownloadOrSaysLatest() throws Exception {
        SystemSetActivity settings = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
        // The server offers version 1.1, so the label shows it with the update text. Tapping then
        // opens the APK under the server's files path with a view intent.
        waitUntil("the newer version", () -> text(settings, R.id.tv_curr_version).equals("1.1"));
        assertEquals(app.getString(R.string.version_update), text(settings, R.id.tv_version_update));
        tap(settings, R.id.ll_update_version);
        Intent download = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.base() + "files/video-1.1.apk", download.getDataString());

        // With the server's version lowered to 1.0, a newly built screen finds nothing newer.
        // settle lets its check come back before the tap, which then only toasts.
        server.table("appversions").getJSONObject(0).put("versionNum", "1.0");
        SystemSetActivity latest = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
        settle();
        tap(latest, R.id.ll_update_version);
        assertEquals(app.getString(R.string.current_latest_verson), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(latest).getNextStartedActivity());
    }

    @Test
    public void logOutReturnsToTheAppLoggedOut() throws Exception {
        logIn();
        SystemSetActivity settings = openSettings();
        tap(settings, R.id.tv_login_out);
        confirm();
        assertFalse(SharePreUtils.isLogin(app));
        // Logout turns the login flag off but keeps the mobile number in the user info.
        assertEquals("13800000000", SharePreUtils.getUserInfo(app).getMobile());
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Clear-top returns to an existing main screen rather than stacking a new one, and
        // settings finishes itself.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void helpPlaysTheVideoElseShowsTheTextElseSaysNone() throws Exception {
        SystemSetActivity settings = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
        tap(settings, R.id.tv_helper);
        // While help_vid is set, help plays that video, here video 1.
        Intent video = next(settings);
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("1", video.getStringExtra(JumpVideoPlayUtils.VIDEO_ID));

        JSONObject info = server.table("appinfo").getJSONObject(0);
        // With help_vid at 0 there is no video, so help opens the rich-text screen with
        // help_content instead.
        info.put("help_vid", 0);
        tap(settings, R.id.tv_helper);
        Intent text = next(settings);
        assertEquals(HelpRichTextAty.class.getName(), text.getComponent().getClassName());
        assertEquals(info.getString("help_content"), text.getStringExtra("rich_text"));
        // Building the help screen from that intent checks it opens with the text.
        Robolectric.buildActivity(HelpRichTextAty.class, text).setup();

        // With neither a video nor text, only a toast follows.
        info.put("help_content", "");
        tap(settings, R.id.tv_helper);
        waitUntil("the toast", () -> ShadowToast.shownToastCount() > 0);
        assertEquals("暂无帮助说明", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageRestartsTheAppInItWithItsServer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SystemSetActivity settings = openSettings(main);
        tap(settings, R.id.tv_language);
        SetLanguageActivity language = openNext(settings);
        tap(language, R.id.rl_language_chinese);
        // Choosing Chinese stores the language under languages and points Constant.URL at the
        // Chinese server. The main, settings and language screens all finish so the app can start
        // over.
        assertEquals(20529, SharePrefHelper.getInstance(app).getPref("languages", 0));
        assertEquals(Constant.URL_CN, Constant.URL);
        assertTrue(main.isFinishing() && settings.isFinishing() && language.isFinishing());

        // The restarted main screen shows Chinese labels and loads three recommended items from
        // the Chinese server.
        MainActivity restarted = openNext(language);
        assertEquals("我的", text(restarted, R.id.rb_main_me));
        GridView recommended = restarted.findViewById(R.id.gv_recommend);
        waitUntil("the home tab from the Chinese server", () -> recommended.getCount() == 3);

        // A fresh language screen marks Chinese as current; choosing English changes the stored
        // value and the server back.
        SetLanguageActivity back = Robolectric.buildActivity(SetLanguageActivity.class).setup().get();
        assertEquals(View.VISIBLE, back.findViewById(R.id.iv_language_chinese).getVisibility());
        tap(back, R.id.rl_language_english);
        assertEquals(20530, SharePrefHelper.getInstance(app).getPref("languages", 0));
        assertEquals(Constant.URL_EN, Constant.URL);
        assertEquals("Me", text(openNext(back), R.id.rb_main_me));
    }

    @Test
    public void suggestionIsCountedRefusedWhenEmptyThenSent() throws Exception {
        logIn();
        SystemSetActivity settings = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
        tap(settings, R.id.tv_2suggest);
        SuggestActivity suggest = openNext(settings);
        // Sending with an empty box is refused with a prompt toast.
        tap(suggest, R.id.tv_other);
        assertEquals(app.getString(R.string.tips_input_feedback_content), ShadowToast.getTextOfLatestToast());

        ((EditText) suggest.findViewById(R.id.et_suggest)).setText("希望增加夜间模式");
        // The counter follows the text length: 希望增加夜间模式 is 8 characters.
        assertEquals(app.getString(R.string.suggest_indicator, 8), text(suggest, R.id.tv_suggest_num));
        tap(suggest, R.id.tv_other);
        // On success the screen closes and a feedback row holds the text with the logged-in user's
        // id, 1.
        waitUntil("the suggestion sent", suggest::isFinishing);
        assertEquals(app.getString(R.string.tips_feedback_success), ShadowToast.getTextOfLatestToast());
        JSONObject sent = server.table("feedbacks").getJSONObject(0);
        assertEquals("希望增加夜间模式", sent.getString("content"));
        assertEquals("1", sent.getString("userid"));
    }

    @Test
    public void aboutDialsRatesAndOpensTheAgreementAndQrCode() throws Exception {
        SystemSetActivity settings = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
        waitUntil("the version", () -> text(settings, R.id.tv_curr_version).equals("1.1"));
        tap(settings, R.id.tv_2about);
        AboutUsActivity about = openNext(settings);
        // The hotline and the WeChat id come from the server, so the test waits for them.
        waitUntil("the hotline", () -> text(about, R.id.tv_about_tel).equals("400-800-1234"));
        assertEquals("valritor_video", text(about, R.id.tv_about_wx));

        tap(about, R.id.tv_about_tel);
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());
        tap(about, R.id.ll_about_grade);
        // With no app that can take the market request, rating ends in this toast.
        waitUntil("no market", () -> ShadowToast.shownToastCount() > 0);
        assertEquals(app.getString(R.string.not_has_markets), ShadowToast.getTextOfLatestToast());

        tap(about, R.id.ll_about_agree);
        UserAgreeActivity agreement = openNext(about);
        waitUntil("the agreement", () -> text(agreement, R.id.tv_user_agree).startsWith("用户协议"));
        tap(about, R.id.ll_about_qrcode);
        // Built from the intent the about screen started and made visible, so the image view is
        // laid out for Glide to load into.
        AboutUsQRCodeActivity qr = Robolectric.buildActivity(AboutUsQRCodeActivity.class, next(about)).setup().visible().get();
        ImageView code = qr.findViewById(R.id.iv_download_code);
        waitUntil("the QR code", () -> code.getDrawable() != null && code.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
        // The bitmap's pixels are copied into an int array of width × height and decoded with
        // ZXing, so the test checks what the code holds, not only that an image appeared.
        Bitmap b = ((GlideBitmapDrawable) code.getDrawable().getCurrent()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        assertEquals(server.base() + "files/video-1.1.apk", read); // the download address
    }

    @Test
    public void deviceHelpThatCannotLoadClosesItsLoadingDialog() throws Exception {
        logIn();
        // With the apps table emptied, the device help has nothing to load; the loading dialog
        // must still close.
        server.table("apps").clear();
        ChooseDeviceActivity products = Robolectric.buildActivity(ChooseDeviceActivity.class, new Intent(app, ChooseDeviceActivity.class)
                .putExtra("brandId", 11).putExtra("speciesId", 301)).setup().get();
        tap(products, R.id.ib_settings);
        openNext(products); // UserAgreeActivity, for the device help
        waitUntil("the loading dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The Me tab of a new main screen, then its settings entry. */
    private SystemSetActivity openSettings() throws Exception {
        return openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /**
     * Taps the Me tab, then its settings entry, and returns the settings screen that main started.
     */
    private SystemSetActivity openSettings(MainActivity main) throws Exception {
        tap(main, R.id.rb_main_me);
        tap(main, R.id.tv_system_settings);
        return openNext(main);
    }

    /** OK on the dialog the screen shows. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the dialog's click work time to run before the caller checks its effects.
        idle(Duration.ofMillis(100));
    }

    private JSONObject user() {
        return server.find("users", "id", "1");
    }

    /**
     * Waits until the activity has started another, then takes that intent off the queue, so
     * successive calls see started screens in order.
     */
    private static Intent next(Activity a) {
        waitUntil("a screen started", () -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Taps a view as a user does: not within xUtils' 300 ms guard against double taps. */
    static void tap(Activity a, int id) throws InterruptedException {
        Thread.sleep(300);
        idle(Duration.ofMillis(300));
        // Resetting toasts before each tap means the latest-toast and toast-count checks see only
        // what this tap caused.
        ShadowToast.reset();
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lets a request that changes nothing on screen come back. */
    private static void settle() {
        // Measured on the wall clock, so the wait lasts about 1.5 s however often the condition is
        // checked.
        long end = System.currentTimeMillis() + 1500;
        waitUntil("a while", () -> System.currentTimeMillis() > end);
    }

    /** A closed screen is let go: the list the language restart finishes no longer holds it (settings adds itself twice). */
    @Test
    public void aClosedScreenIsNoLongerKeptForTheRestart() throws Exception {
        ActivityController<SystemSetActivity> settings = Robolectric.buildActivity(SystemSetActivity.class).setup();
        // activityList is private to MyApplication, so the test reads it by reflection.
        List<?> kept = ReflectionHelpers.getField(MyApplication.instance, "activityList");
        assertTrue(kept.contains(settings.get()));
        tap(settings.get(), R.id.ib_back);
        // Back only finishes the screen; the controller then takes it through pause, stop and
        // destroy as the system would, after which it must be gone from the list.
        settings.pause().stop().destroy();
        assertFalse(kept.contains(settings.get()));
    }
}
