/*
 * Signs a user in either with a phone number and password or through a QQ, Sina Weibo or WeChat
 * authorization, then saves the server's reply and closes with a result. The password path runs
 * from the login button through login(), which validates the fields, hashes the password with MD5
 * and posts to "logins". The third-party path runs from an icon click through authorize().
 * ShareSDK then calls onComplete, onError or onCancel, which forward messages to handler_; on
 * MSG_AUTH_COMPLETE the handler reads the platform's stored profile and calls otherLogin(), which
 * posts to "oauths". Both success paths set the MeFragment refresh flags, store the reply under
 * "userInfo" and return result code 10 with isLogin true. init() must run before any
 * authorization, because it creates handler_ and registers the receiver that onDestroy()
 * unregisters.
 */
package net.valritor.video.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.quaravex.android.util.db.SharePrefHelper;
import com.quaravex.android.util.log.LogUtil;
import com.quaravex.android.util.string.StringUtils;
import com.quaravex.android.util.string.StringVerifyUtil;
import com.quaravex.android.util.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.bean.UserInfo;
import net.valritor.video.ui.login.thirdway.OnLoginListener;
import net.valritor.video.ui.me.MeFragment;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.SharePreUtils;

import org.xutils.common.util.MD5;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements PlatformActionListener {

    private final int REQUEST_CODE_ID = 296;

    @ViewInject(R.id.ib_other)
    private ImageButton ib_other;

    @ViewInject(R.id.et_phone_no)
    private EditText et_phone_no;

    @ViewInject(R.id.et_password)
    private EditText et_password;

    @ViewInject(R.id.btn_login)
    private Button btn_login;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.tv_other)
    private TextView tv_other;

    /**
     * Login type code sent to the server. It is read from the launching intent's "type" extra,
     * which gives -1 when the extra is absent. The handler overwrites it after each completed
     * authorization.
     */
    private int type;

    private OnLoginListener signupListener;

    // 注册标识
    public static final int REGISTER_FLAG = 332289;

    // 找回密码标识
    public static final int FOGETPASSWORLD_FLAG = 332290;

    // 标题
    public static final String OP_FLAG = "option";

    private String userInfo = null;
    /**
     * MD5 hex of the last password submitted through login(). The third-party success path saves
     * it as well, so it is null there unless login() ran earlier in this activity.
     */
    private String userPassword = null;
    /**
     * Action that MessageReceiver is registered for in registerMessageReceiver(); KEY_MESSAGE and
     * KEY_EXTRAS match the extra names it reads.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    public static boolean isForeground = false;

    @Override
    public void init() {
        // JPush is initialised here because login() and otherLogin() fall back to its registration
        // ID when no "regId" preference is stored.
        JPushInterface.init(getApplicationContext());
        type = getIntent().getIntExtra("type", -1);

        // Prefills the phone field from the saved profile and moves focus to the password, so a
        // returning user types only the password. Nothing is prefilled when the stored mobile is
        // null.
        UserInfo ui = SharePreUtils.getUserInfo(context);
        String phoneNo = ui.getMobile();
        if (phoneNo != null){
            et_phone_no.setText(phoneNo);
            et_password.requestFocus();
        }

        registerMessageReceiver();  // used for receive msg

        //第三方登录
        ShareSDK.initSDK(context);
        // The no-argument Handler binds to the looper of the thread running init(). The ShareSDK
        // callbacks only post to it, so their toasts and the otherLogin() request run on that
        // thread.
        handler_ = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case MSG_AUTH_CANCEL:
                        ToastUtil.showShortText(context, "取消授权");
                        break;
                    case MSG_AUTH_ERROR:
                        // onError sends t.toString(), which equals the bare class name only when
                        // the exception has no message. A missing WeChat client is recognised by
                        // that exact string and gets its own toast instead of the generic failure
                        // toast.
                        if("cn.sharesdk.wechat.utils.WechatClientNotExistException".equals(msg.obj)){
                            ToastUtil.showShortText(context, "请确认您的手机是否安装微信客户端！");
                            return;
                        }
                        ToastUtil.showShortText(context, "授权失败");
                        break;
                    case MSG_AUTH_COMPLETE:
                        ToastUtil.showShortText(context, "授权成功");
                        // Unpacks the two-element array built in onComplete: the platform name,
                        // then the user-info map.
                        Object[] objs = (Object[]) msg.obj;
                        String platName = (String) objs[0];
                        HashMap<String, Object> platInfo = (HashMap<String, Object>) objs[1];
                        Platform platform = ShareSDK.getPlatform(platName);

                        // Maps the platform name to the server's type code: "QQ" gives 2,
                        // "SinaWeibo" gives 3, and anything else, here Wechat, gives 1. For
                        // example, a QQ authorization ends in otherLogin posting type "2".
                        if("QQ".equals(platName)){
                            type = 2;
                        }else if("SinaWeibo".equals(platName)){
                            type = 3;
                        }else{
                            type = 1;
                        }

                        // Token, user ID, nickname and icon are read from the platform's local
                        // store, which showUser in authorize() has just filled. The user ID
                        // becomes the oauth value sent to the server.
                        if(platform != null){
                            // 授权信息
                            token = platform.getDb().getToken();
                            // 授权用户标识（唯一）
                            openId = platform.getDb().getUserId();
                            // 昵称
                            nickName = platform.getDb().getUserName();
                            // 头像（小）
                            icon = platform.getDb().getUserIcon();
                            platform.getDb().getTokenSecret();

                            LogUtil.i("icon>>"+icon);
                            LogUtil.i("nickName>>"+nickName);
                            LogUtil.i("openId>>"+openId);

                            // type is an int, so type+"" turns it into the string the request map
                            // needs.
                            otherLogin(openId, type+"", nickName, icon);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Filled from the most recent completed authorization. openId, nickName and icon are passed to
     * otherLogin; token is only assigned.
     */
    private String openId, icon, nickName, token;
    private Handler handler_;

    /**
     * what codes for handler_. The three ShareSDK callbacks send them only for ACTION_USER_INFOR,
     * which is the action started by showUser in authorize().
     */
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR = 3;
    private static final int MSG_AUTH_COMPLETE = 4;

    /**
     * Sets up the shared title bar: the title reads login, the right-hand text offers registration
     * (handled as tv_other in onXClick), and the right-hand image button is hidden.
     */
    @Override
    public void bindViews() {
        tv_title.setText(getText(R.string.login));
        tv_other.setText(getText(R.string.register));
        ib_other.setVisibility(View.GONE);
    }

    public void setOnLoginListener(OnLoginListener signupListener) {
        this.signupListener = signupListener;
    }

    /**
     * xUtils binds this handler to the listed view IDs. Register and forgot-password both open
     * RegisterActivity and differ only in the OP_FLAG extra, which RegisterActivity.bindViews
     * reads to pick its mode.
     */
    @Event({R.id.ib_back, R.id.tv_other, R.id.tv_forget_password, R.id.btn_login,
            R.id.iv_qq, R.id.iv_weibo, R.id.iv_weixin})
    private void onXClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_other: // 注册
                Intent intent = new Intent(context, RegisterActivity.class);
                intent.putExtra(OP_FLAG, REGISTER_FLAG);
                startActivity(intent);
                break;
            case R.id.tv_forget_password: // 忘记密码
                intent = new Intent(context, RegisterActivity.class);
                intent.putExtra(OP_FLAG, FOGETPASSWORLD_FLAG);
                startActivity(intent);
                break;
            case R.id.btn_login:    // 登录
                login();
                break;
            case R.id.iv_qq:
                // authorize() does nothing if getPlatform returns null, so no request starts in
                // that case.
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                authorize(qq);
                break;
            case R.id.iv_weibo:
                Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                authorize(sina);
                break;
            case R.id.iv_weixin:
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                authorize(wechat);
                break;
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        LogUtil.i("ShareSDK onCancel");
        if(action == Platform.ACTION_USER_INFOR){
            handler_.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        LogUtil.i("ShareSDK onComplete");
        // Only the user-info action is forwarded. The platform name and the result map are packed
        // into one array so the handler can recover both from msg.obj.
        if(action == Platform.ACTION_USER_INFOR){
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = new Object[]{platform.getName(), res};
            handler_.sendMessage(msg);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        LogUtil.i("ShareSDK onError>>"+t.toString());
        if(action == Platform.ACTION_USER_INFOR){
            Message msg = new Message();
            msg.what = MSG_AUTH_ERROR;
            // The string form is sent instead of the throwable so the handler can compare it with
            // the WeChat-client-missing class name.
            msg.obj = t.toString();
            handler_.sendMessage(msg);
        }
        t.printStackTrace();
    }

    /**
     * Registers this activity as listener, disables SSO, and requests the authorizing user's own
     * profile with showUser(null). Completion arrives as ACTION_USER_INFOR in the callbacks above.
     */
    private void authorize(Platform plat) {
        if(plat == null) {
            return;
        }

        plat.setPlatformActionListener(this);
        //关闭sso授权
        plat.SSOSetting(false);
        plat.showUser(null);
    }

    /**
     * Checks run in this order: empty phone, phone format, empty password. The first failure shows
     * a toast and returns, so the request is sent only when all three checks pass.
     */
    private void login() {
        // 验证手机号码是否为空
        String phoneNo = et_phone_no.getText().toString();
        if (StringUtils.isEmpty(phoneNo)) {
            ToastUtil.showShortText(context, getText(R.string.tips_input_account));
            return;
        }

        // 验证手机号码格式是否正确
        if (!StringVerifyUtil.isPhoneNo(phoneNo)) {
            ToastUtil.showShortText(context, getText(R.string.tips_input_right_account));
            return;
        }

        // 密码
        String password = et_password.getText().toString();
        if (StringUtils.isEmpty(password)) {
            ToastUtil.showShortText(context, getText(R.string.tips_input_pwd));
            return;
        }
        // Only the MD5 hex of the password is sent and kept. The button is disabled until a
        // request callback re-enables it or the activity finishes, which blocks a second submit in
        // the meantime.
        userPassword = MD5.md5(password);
        btn_login.setEnabled(false);
        // 访问服务器
        final HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("username", phoneNo);   // 手机号码
        map.put("password", userPassword);   // 密码
        map.put("devicetype", "2");
        // A stored "regId" preference is used first; JPush's registration ID is read only when
        // that preference is empty.
        String regId = SharePrefHelper.getInstance(context).getPref("regId", "");  // 广播ID
        if (TextUtils.isEmpty(regId)) {
            regId = JPushInterface.getRegistrationID(context);
        }
        map.put("regid", regId);
        httpHelper.requestNoToken(HttpMethod.POST, "logins", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                // 首页用户相关信息刷新标识
                MeFragment.ISUPDATEVCS = true;
                MeFragment.ISUPDATEUSER = true;
                // 记录登录用户信息
                SharePrefHelper.getInstance(context).setPref("userInfo", res);
                SharePrefHelper.getInstance(context).setPref("userPassword", userPassword);
                Intent intent = new Intent();
                intent.putExtra("isLogin", true);
                setResult(10, intent);
                finish();
            }

            @Override
            public void onLoading(long total, long current) {
                btn_login.setEnabled(true);
            }

            @Override
            public void onFailure(Throwable ex, int errorNo, String strMsg) {
                btn_login.setEnabled(true);
            }
        });
    }

    /**
     * 微信，微博，QQ登录单独处理
     * @param type 1微信 2qq 3微博
     */
    private void otherLogin(String oauth, String type, String nickName, String icon){
        btn_login.setEnabled(false);
        // 访问服务器
        final HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("oauth", oauth);
        map.put("type", type);    //1微信 2qq 3微博
        map.put("nickname", nickName);
        map.put("icon", icon);
        map.put("sex", "3");
        map.put("devicetype", "2");
        String regId = SharePrefHelper.getInstance(context).getPref("regId", ""); // 广播ID
        if (TextUtils.isEmpty(regId)) {
            regId = JPushInterface.getRegistrationID(context);
        }
        map.put("regid", regId);
        httpHelper.request(HttpMethod.POST, "oauths", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                // 首页用户相关信息刷新标识
                MeFragment.ISUPDATEVCS = true;
                MeFragment.ISUPDATEUSER = true;
                // 记录登录用户信息
                SharePrefHelper.getInstance(context).setPref("userInfo", res);
                SharePrefHelper.getInstance(context).setPref("userPassword", userPassword);
                Intent intent = new Intent();
                intent.putExtra("isLogin", true);
                setResult(10, intent);
                finish();
            }

            @Override
            public void onLoading(long total, long current) {
                btn_login.setEnabled(true);
            }

            @Override
            public void onFailure(Throwable ex, int errorNo, String strMsg) {
                btn_login.setEnabled(true);
            }
        });
    }

    // for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver;

    /**
     * The receiver is kept in mMessageReceiver so that onDestroy() can unregister the same
     * instance. A high priority only changes delivery order for ordered broadcasts.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in init() through registerMessageReceiver().
        unregisterReceiver(mMessageReceiver);
    }

    /**
     * Handles MESSAGE_RECEIVED_ACTION broadcasts by reading the message and extras strings into a
     * StringBuilder that is local to onReceive.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra("message");
                String extras = intent.getStringExtra("extras");
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (null == extras || "" == extras) {
                    showMsg.append("extras : " + extras + "\n");
                }
            }
        }
    }
}
