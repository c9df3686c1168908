/*
 * Drives login, third-party login, registration, password reset and the login-guarded screens
 * under Robolectric against the test server's users, tokens and SMS-code tables. It asserts on
 * toasts, the saved user info and the activities started. Private helpers wrap the common steps:
 * fill and setText type into fields, tap waits past the click guard and clears toasts before
 * clicking, sendCode reads back the code the server recorded, submit fills the register form, and
 * logIn waits for the login screen to finish. Because tap clears toasts first, each toast
 * assertion reads only what the latest tap produced.
 */
package net.valritor.video.ui.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.valritor.video.AppTest;
import net.valritor.video.R;
import net.valritor.video.bean.UserInfo;
import net.valritor.video.ui.MainActivity;
import net.valritor.video.ui.me.ViewHistoryActivity;
import net.valritor.video.ui.me.points.MyPointsActivity;
import net.valritor.video.ui.me.system.SystemSetActivity;
import net.valritor.video.ui.me.system.UserAgreeActivity;
import net.valritor.video.utils.SharePreUtils;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, third-party login, register, reset the password, and the screens that need a login (issue 7). */
public class LoginActivityTest extends AppTest {
    /**
     * The field is shared by every test to read string resources and to pass to SharePreUtils and
     * JPushInterface.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void logInFromAScreenThatNeedsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Video history needs a login, so the tap shows the need_login toast and starts
        // LoginActivity instead of the history screen.
        tap(main, R.id.btn_video_history);
        assertEquals(app.getString(R.string.need_login), ShadowToast.getTextOfLatestToast());
        LoginActivity login = openNext(main);
        logIn(login, "13800000000", "123456");
        // A finished login returns result code 10, the same code thirdPartyLogIn expects after a
        // QQ, Wechat or Weibo login.
        assertEquals(10, shadowOf(login).getResultCode());

        UserInfo user = SharePreUtils.getUserInfo(app);
        assertEquals("1", user.getId());
        // server.tokens maps each issued access token to its user id, so the token saved on the
        // device must map to user "1".
        assertEquals("1", server.tokens.get(user.getAccesstoken())); // HttpHelper sends this token from now on
        // Logging in also sends the device's push registration id, which the server stores on the
        // user record as regid.
        assertEquals(JPushInterface.getRegistrationID(app), server.find("users", "id", "1").getString("regid"));
        tap(main, R.id.btn_video_history);
        assertEquals(ViewHistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInRefusesWhatIsWrong() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row holds the phone, the password and the expected toast. The first three toasts
        // are resources; the last two are texts that come back from the server.
        String[][] cases = {{"", "123456", app.getString(R.string.tips_input_account)},
                {"1380000", "123456", app.getString(R.string.tips_input_right_account)},
                {"13800000000", "", app.getString(R.string.tips_input_pwd)},
                {"13800000000", "654321", "密码错误"},
                {"13700000000", "123456", "用户不存在"}};
        for (String[] c : cases) {
            fill(login, c[0], c[1]);
            tap(login, R.id.btn_login);
            // Server answers arrive asynchronously, so the test waits for any toast. tap has
            // cleared the count, so any toast here belongs to this case.
            waitUntil(c[2], () -> ShadowToast.shownToastCount() > 0);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // The login button is expected to come back enabled once the last refused request has
        // returned.
        waitUntil("the button back", () -> login.findViewById(R.id.btn_login).isEnabled());
        assertFalse(login.isFinishing());
        assertFalse(SharePreUtils.isLogin(app));
    }

    @Test
    public void logInWithQqWeiboOrWechat() throws Exception {
        String qqUser = thirdPartyLogIn(R.id.iv_qq);
        JSONObject rec = server.find("users", "id", qqUser);
        // The QQ account's user id is stored on the server record as oauth2, while the Wechat test
        // below expects oauth1.
        assertEquals(ShareSDK.getPlatform("QQ").getDb().getUserId(), rec.getString("oauth2"));
        assertEquals(ShareSDK.getPlatform("QQ").getDb().getUserName(), SharePreUtils.getUserInfo(app).getNickname());
        assertEquals(JPushInterface.getRegistrationID(app), rec.getString("regid"));

        // A second login with the same QQ account must find the existing record and return its id,
        // not create another user.
        assertEquals(qqUser, thirdPartyLogIn(R.id.iv_qq)); // the same QQ account, the same user
        String wechatUser = thirdPartyLogIn(R.id.iv_weixin);
        assertNotEquals(qqUser, wechatUser);
        assertEquals(ShareSDK.getPlatform("Wechat").getDb().getUserId(), server.find("users", "id", wechatUser).getString("oauth1"));
        assertNotEquals(wechatUser, thirdPartyLogIn(R.id.iv_weibo));
    }

    @Test
    public void registerThenLogIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.tv_other);
        RegisterActivity register = openNext(login);
        assertEquals(app.getString(R.string.register), text(register, R.id.tv_title));
        // sendCode returns the code the server recorded for this number, which is used in the
        // final submit.
        String code = sendCode(register, "13900000001");
        TextView getCode = register.findViewById(R.id.tv_get_verification_code);
        assertFalse(getCode.isEnabled());
        // While the countdown runs, the resend label reads a number followed by "s", such as
        // "59s".
        waitUntil("the countdown", () -> getCode.getText().toString().matches("\\d+s"));

        tap(register, R.id.tv_apply);
        UserAgreeActivity agreement = openNext(register);
        waitUntil("the agreement", () -> text(agreement, R.id.tv_user_agree).startsWith("用户协议"));

        // This submit gives the right code, matching six-character passwords and a ticked
        // agreement, so the registration succeeds.
        submit(register, code, "abc123", "abc123", true);
        waitUntil("the registration", register::isFinishing);
        assertEquals(app.getString(R.string.tips_reg_success), ShadowToast.getTextOfLatestToast());
        assertEquals(JPushInterface.getRegistrationID(app), server.find("users", "mobile", "13900000001").getString("regid"));

        // The login screen built at the start is still open, and it is used to log in with the new
        // account.
        logIn(login, "13900000001", "abc123");
        assertEquals("13900000001", SharePreUtils.getUserInfo(app).getMobile());
    }

    @Test
    public void registerChecksItsFormAndTheCode() throws Exception {
        // Putting REGISTER_FLAG under OP_FLAG opens the register form directly, without going
        // through the login screen.
        Intent intent = new Intent(app, RegisterActivity.class).putExtra(LoginActivity.OP_FLAG, LoginActivity.REGISTER_FLAG);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // The number "139000" is too short, so no code is sent and only the right-number toast
        // appears.
        setText(register, R.id.et_phone_no, "139000");
        tap(register, R.id.tv_get_verification_code);
        assertEquals(app.getString(R.string.tips_input_right_phoneNo), ShadowToast.getTextOfLatestToast());
        String code = sendCode(register, "13900000002");

        // The code was sent to a different number, so submitting under this one asks for a new
        // code.
        setText(register, R.id.et_phone_no, "13900000003");
        submit(register, code, "abc123", "abc123", true);
        assertEquals(app.getString(R.string.tips_send_verification_again), ShadowToast.getTextOfLatestToast());
        setText(register, R.id.et_phone_no, "13900000002");
        // All these submits leave the agreement unticked. Even so, the first row expects the
        // missing-code toast, so the form checks the code, the password match and the length
        // before the agreement.
        String[][] cases = {{"", "abc123", "abc123", app.getString(R.string.tips_input_verification)},
                {code, "abc123", "abc124", app.getString(R.string.tips_pwd_confirm_failed)},
                {code, "abc12", "abc12", app.getString(R.string.tips_pwd_length)},
                {code, "abc123", "abc123", app.getString(R.string.tips_accept_agreement)}};
        for (String[] c : cases) {
            submit(register, c[0], c[1], c[2], false);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }

        // This builds a wrong code that is sure to differ from the real one: "000001" if the real
        // one is "000000", otherwise "000000".
        submit(register, code.equals("000000") ? "000001" : "000000", "abc123", "abc123", true);
        // A wrong code changes nothing that can be waited for, so settle lets the server's answer
        // come back before the checks.
        settle();
        assertFalse(register.isFinishing());
        assertNull(server.find("users", "mobile", "13900000002"));
        // The failed attempt has not used up the code, so the same code still completes the
        // registration.
        submit(register, code, "abc123", "abc123", true); // the right code still works
        waitUntil("the registration", register::isFinishing);
    }

    @Test
    public void resetTheForgottenPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Forgot password opens the same RegisterActivity, which is told apart only by its
        // request_pwd title.
        tap(login, R.id.tv_forget_password);
        RegisterActivity reset = openNext(login);
        assertEquals(app.getString(R.string.request_pwd), text(reset, R.id.tv_title));
        String code = sendCode(reset, "13800000000");
        // agree is false because resetting the password does not need the agreement ticked.
        submit(reset, code, "newpass1", "newpass1", false);
        waitUntil("the reset", reset::isFinishing);
        assertEquals(app.getString(R.string.tips_pwd_reset_success), ShadowToast.getTextOfLatestToast());

        fill(login, "13800000000", "123456");
        tap(login, R.id.btn_login);
        // After the reset, the old password is refused with the server's wrong-password text, and
        // the new one logs in.
        waitUntil("the old password refused", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        logIn(login, "13800000000", "newpass1");
    }

    @Test
    public void aScreenThatNeedsALoginAsksUntilThereIsOne() throws Exception {
        // Set up with no login, MyPointsActivity at once starts LoginActivity for a result.
        MyPointsActivity points = Robolectric.buildActivity(MyPointsActivity.class).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(points).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), ask.intent.getComponent().getClassName());
        // A cancelled result makes the screen start the login again.
        shadowOf(points).receiveResult(ask.intent, Activity.RESULT_CANCELED, null); // back without logging in
        ask = shadowOf(points).getNextStartedActivityForResult();
        assertEquals(38144, ask.requestCode); // ExtraUtils.checkLogin asks again

        // LoginActivity is built from the intent the points screen sent, so its result can be
        // handed back through receiveResult.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ask.intent).setup().get();
        logIn(login, "13800000000", "123456");
        shadowOf(points).receiveResult(ask.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // Once a successful login result is delivered, the screen does not ask again.
        assertNull(shadowOf(points).getNextStartedActivityForResult());
    }

    @Test
    public void anExpiredSessionGoesBackToLogin() throws Exception {
        logIn();
        server.reset(); // the server forgets its tokens
        SystemSetActivity settings = Robolectric.buildActivity(SystemSetActivity.class).setup().get(); // asks for versions
        // peekNextStartedActivity leaves the intent in the queue, so getNextStartedActivity on the
        // next line still returns it.
        waitUntil("the login screen", () -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The login flag is cleared, but the saved user info, with its mobile number, is kept.
        assertFalse(SharePreUtils.isLogin(app));
        assertEquals("13800000000", SharePreUtils.getUserInfo(app).getMobile());
    }

    /** Taps a third-party icon on a new login screen; the id of the user it logged in. */
    private String thirdPartyLogIn(int icon) throws Exception {
        // Each call builds a new login screen because the one before has already finished.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, icon);
        waitUntil("the third-party login", login::isFinishing);
        assertEquals(10, shadowOf(login).getResultCode());
        return SharePreUtils.getUserInfo(app).getId();
    }

    private void logIn(LoginActivity login, String phone, String password) throws Exception {
        fill(login, phone, password);
        tap(login, R.id.btn_login);
        // A successful login finishes the screen. The isLogin check then confirms that the user
        // was saved before callers read SharePreUtils.
        waitUntil("the login", login::isFinishing);
        assertTrue(SharePreUtils.isLogin(app));
    }

    private static void fill(Activity login, String phone, String password) {
        setText(login, R.id.et_phone_no, phone);
        setText(login, R.id.et_password, password);
    }

    /** Asks for the SMS code; the code the server stand-in sent. */
    private String sendCode(RegisterActivity register, String phone) throws Exception {
        setText(register, R.id.et_phone_no, phone);
        tap(register, R.id.tv_get_verification_code);
        waitUntil("the code sent", () -> ShadowToast.shownToastCount() > 0);
        assertEquals(app.getString(R.string.tips_verification_success), ShadowToast.getTextOfLatestToast());
        // The code is read from the server's smscodes record for this phone, so no SMS has to be
        // read.
        return server.find("smscodes", "mobile", phone).getString("code");
    }

    /**
     * On the register form, btn_login is the submit button, and agree sets the agreement checkbox
     * before the tap.
     */
    private static void submit(RegisterActivity register, String code, String password, String again, boolean agree) throws Exception {
        setText(register, R.id.et_verification_code, code);
        setText(register, R.id.et_password, password);
        setText(register, R.id.et_password_2, again);
        ((CheckBox) register.findViewById(R.id.cb_agreement)).setChecked(agree);
        tap(register, R.id.btn_login);
    }

    /** Taps a view as a user does: not within xUtils' 300 ms guard against double taps. */
    private static void tap(Activity a, int id) throws InterruptedException {
        // Sleeping lets 300 ms of real time pass, and idle lets the main looper run for the same
        // span, so two taps in a row are not treated as a double tap.
        Thread.sleep(300);
        idle(Duration.ofMillis(300));
        // Clearing toasts before the click means shownToastCount and getTextOfLatestToast report
        // only what this tap caused.
        ShadowToast.reset();
        a.findViewById(id).performClick();
    }

    private static void setText(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lets a request that changes nothing on screen come back. */
    private static void settle() {
        // The wait uses wall-clock time, not the looper's clock, so it keeps polling until 1.5 s
        // have really passed.
        long end = System.currentTimeMillis() + 1500;
        waitUntil("a while", () -> System.currentTimeMillis() > end);
    }
}
