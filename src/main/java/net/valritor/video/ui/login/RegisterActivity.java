/*
 * Runs both account registration and password reset on one screen, chosen by the OP_FLAG extra
 * that LoginActivity puts in the launching intent. bindViews() turns that flag into isRegister.
 * That field then selects the verification-code type, the endpoint ("regs" or "forgets") and
 * whether the agreement checkbox must be ticked. getVerCode() records the entered number in
 * phoneNo and requests a code for it; on success it starts TimeThread, which counts down through
 * handler until the resend button unlocks. register() checks that the number still matches,
 * validates the code and passwords, posts the MD5 of the password, and closes the screen on
 * success.
 */
package net.valritor.video.ui.login;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.quaravex.android.util.date.DateUtil;
import com.quaravex.android.util.db.SharePrefHelper;
import com.quaravex.android.util.dialog.ShowDialog;
import com.quaravex.android.util.string.StringVerifyUtil;
import com.quaravex.android.util.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.ui.me.system.UserAgreeActivity;
import net.valritor.video.utils.HttpHelper;

import org.xutils.common.util.MD5;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    @ViewInject(R.id.ib_other)
    private ImageButton ib_other;

    @ViewInject(R.id.tv_other)
    private TextView tv_other;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.et_phone_no)
    private EditText et_phone_no;

    @ViewInject(R.id.et_verification_code)
    private EditText et_verification_code;

    @ViewInject(R.id.et_password)
    private EditText et_password;

    @ViewInject(R.id.et_password_2)
    private EditText et_password_2;

    @ViewInject(R.id.tv_get_verification_code)
    private TextView tv_get_verification_code;

    @ViewInject(R.id.btn_login)
    private Button btn_login;

    @ViewInject(R.id.ll_apply)
    private LinearLayout ll_apply;

    @ViewInject(R.id.cb_agreement)
    private CheckBox cb_agreement;

    private String phoneNo;

    // 定时器
    private final int TIMER = 1057793;

    // 定时器结束
    private final int TIMEREND = 1057794;

    /**
     * Request code matched in onRequestPermissionsResult, where a grant reruns register().
     */
    private final int REQUEST_CODE_ID = 296;

    /**
     * Nothing to prepare here; the mode is set up in bindViews().
     */
    @Override
    public void init() {
    }

    @Override
    public void bindViews() {
        ib_other.setVisibility(View.GONE);
        // getExtras() is non-null only when the launcher added extras, so this screen expects
        // LoginActivity's OP_FLAG. Any other flag value leaves isRegister false and the layout
        // unchanged.
        int i = getIntent().getExtras().getInt(LoginActivity.OP_FLAG);
        switch (i) {
            case LoginActivity.REGISTER_FLAG:
                tv_other.setText(getText(R.string.login));
                tv_title.setText(getText(R.string.register));
                isRegister = true;
                break;
            case LoginActivity.FOGETPASSWORLD_FLAG:
                tv_title.setText(getText(R.string.request_pwd));
                tv_other.setVisibility(View.INVISIBLE);
                // Reset mode hides the agreement row, and register() correspondingly skips the
                // agreement check when isRegister is false.
                ll_apply.setVisibility(View.GONE);
                btn_login.setText(getText(R.string.ok));
                isRegister = false;
                break;
        }
    }

    /**
     * xUtils binds this handler to the listed IDs. Back and the title bar's login text both just
     * finish this screen.
     */
    @Event({R.id.ib_back, R.id.tv_other, R.id.btn_login, R.id.tv_get_verification_code,
            R.id.tv_apply})
    private void onXClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_other: // 去登录
                finish();
                break;
            case R.id.btn_login:    // 注册
                register();
                break;
            case R.id.tv_get_verification_code:    // 获取验证码
                getVerCode();
                break;
            case R.id.tv_apply:
                startActivity(new Intent(context, UserAgreeActivity.class));
                break;
        }
    }

    /**
     * Bound to the looper of the thread that constructs the activity, so TimeThread's messages
     * update the button there. TIMER carries the remaining seconds in msg.obj; for example, 60
     * shows "60s".
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIMER:
                    tv_get_verification_code.setText(msg.obj + "s");
                    break;
                case TIMEREND:
                    // Re-enables the button when the countdown ends. The gray background set in
                    // getVerCode is left unchanged.
                    tv_get_verification_code.setText(getText(R.string.send_verification_again));
                    tv_get_verification_code.setEnabled(true);
                    break;
            }
        }
    };

    /**
     * 获取验证码
     */
    private void getVerCode() {
        // 验证手机号码格式是否正确
        phoneNo = et_phone_no.getText().toString();
        // phoneNo is assigned before the format check, so even a rejected entry becomes the number
        // that register() later compares against.
        if (StringVerifyUtil.isPhoneNo(phoneNo)) {
            // 访问服务器
            final HttpHelper httpHelper = new HttpHelper(context);
            Map<String, String> map = new HashMap<>();
            map.put("mobile", phoneNo); // 手机号码
           String type =  "1"; // 验证码类型 1注册，2忘记密码
            if (!isRegister) {
                type = "2";
            }
            map.put("type",type);
            String time = DateUtil.getTimestamp();
            map.put("time",time);
            // The token is the MD5 of the sign_key string resource followed by mobile, type and
            // timestamp, in that order. For registration this is md5(key + phoneNo + "1" + time).
            map.put("token", MD5.md5(getString(R.string.sign_key) + phoneNo + type + time)); // token
            httpHelper.request(HttpMethod.POST, "sendcodes", map, new HttpHelper.HttpRequestCallBack() {
                @Override
                public void onSuccess(String res) {
                    ToastUtil.showShortText(context, getString(R.string.tips_verification_success));
                    // 禁用获取验证码按钮
                    tv_get_verification_code.setEnabled(false);
                    // The button stays disabled while TimeThread counts down from 60, so another
                    // code cannot be requested until TIMEREND arrives.
                    tv_get_verification_code.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
                    // 开始倒数
                    new TimeThread().start();
                }

                @Override
                public void onLoading(long total, long current) {
                }

                @Override
                public void onFailure(Throwable ex, int errorNo, String strMsg) {
                }
            });
        } else {
            ToastUtil.showShortText(context, getText(R.string.tips_input_right_phoneNo));
        }
    }

    /**
     * 注册
     */
    private void register() {
        // 判断两次手机号码是否一致
        if (phoneNo == null) {
            // If no code was requested on this screen, the trimmed typed number is used as is.
            // Otherwise the trimmed field must equal the number the code was requested for, or the
            // user is asked to request a new code.
            phoneNo = et_phone_no.getText().toString().trim();
        } else if (!phoneNo.equals(et_phone_no.getText().toString().trim())) {
            ToastUtil.showShortText(context, getText(R.string.tips_send_verification_again));
            return;
        }
        // 验证码
        String verCode = et_verification_code.getText().toString();
        // Only an empty code is rejected here.
        if (verCode.equals("")) {
            ToastUtil.showShortText(context, getText(R.string.tips_input_verification));
            return;
        }
        // 判断两次密码是否一致
        String passWord = et_password.getText().toString();
        if (!passWord.equals(et_password_2.getText().toString())) {
            ToastUtil.showShortText(context, getText(R.string.tips_pwd_confirm_failed));
            return;
        }
        // 密码长度
        if (passWord.length() > 18 || passWord.length() < 6) {
            ToastUtil.showShortText(context, getText(R.string.tips_pwd_length));
            return;
        }

        // 判断是否同意协议
        if (isRegister) {
            if (!cb_agreement.isChecked()) {
                ToastUtil.showShortText(context, getText(R.string.tips_accept_agreement));
                return;
            }
        }
        // The loading dialog appears only after every local check passes, and each request
        // callback dismisses it.
        ShowDialog.getInstance().showActivityAnimation(context, getString(R.string.loading));
        // 访问服务器
        String url = null;
        final HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phoneNo);
        map.put("code", verCode);
        map.put("password", MD5.md5(passWord));// MD5密码
        // Registration posts to regs with type 1 and devicetype 2. Reset posts to forgets with
        // type 2 and no devicetype.
        if (isRegister) {
            url = "regs";
            map.put("type", "1"); // 1表示注册，2表示忘记密码
            map.put("devicetype", "2");
        } else {
            url = "forgets";
            map.put("type", "2"); // 1表示注册，2表示忘记密码
        }
        String regId = SharePrefHelper.getInstance(context).getPref("regId", ""); // 广播ID
        if (TextUtils.isEmpty(regId)) {
            regId = JPushInterface.getRegistrationID(context);
        }
        map.put("regid", regId);
        httpHelper.request(HttpMethod.POST, url, map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String json) {
                ShowDialog.getInstance().dismiss();
                if (isRegister) {
                    ToastUtil.showShortText(context, getText(R.string.tips_reg_success));
                } else {
                    ToastUtil.showShortText(context, getText(R.string.tips_pwd_reset_success));
                }
                finish();
            }

            @Override
            public void onLoading(long total, long current) {
                ShowDialog.getInstance().dismiss();
            }

            @Override
            public void onFailure(Throwable ex, int errorNo, String strMsg) {
                ShowDialog.getInstance().dismiss();
            }
        });
    }

    // 标识注册操作还是修改密码操作
    private boolean isRegister = false;

    /**
     * 处理权限请求结果
     * @param permissions 权限列表
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant for REQUEST_CODE_ID, judged by the first result, reruns register(). Any other
        // request code goes to the superclass.
        switch (requestCode){
            case REQUEST_CODE_ID:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    register();
                } else {
                    ToastUtil.showShortText(context, "");
                    return;
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Posts 60 down to 1 to handler, one second apart, then sends TIMEREND, so a full run takes
     * about 60 seconds. An interrupt during sleep is caught and ends the run without sending
     * TIMEREND.
     */
    class TimeThread extends Thread {

        @Override
        public void run() {
            int time = 60;
            try {
                while (time > 0) {
                    handler.sendMessage(handler.obtainMessage(TIMER, time));
                    Thread.sleep(1000);
                    time--;
                }
                handler.sendMessage(handler.obtainMessage(TIMEREND));
            } catch (Exception e) {
            }
        }
    }

}
