/*
 * Shows one of two server-provided texts, chosen by the FLAG intent extra: the user agreement as
 * plain text in a scrollable TextView, or device help as HTML in a WebView. init picks the title,
 * starts the matching GET request and hides the TextView in the help case. The request callbacks
 * fill the views asynchronously, and only the back button is wired for clicks.
 */
package net.valritor.video.ui.me.system;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quaravex.android.util.dialog.ShowDialog;

import java.util.HashMap;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.utils.HttpHelper;

import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 用户协议与帮助
 */
@ContentView(R.layout.activity_user_agreement)
public class UserAgreeActivity extends BaseActivity {
    /**
     * Mode read from the intent in init.
     */
    private int flag;
    private String url;
    /**
     * Values of the FLAG extra; FLAG_REGISTER is also the default when the extra is absent.
     */
    public static final int FLAG_REGISTER = 260;
    public static final int FLAG_DEVICE_HELP = 261;
    public static final String FLAG = "extra.flag";
    @ViewInject(R.id.tv_other)
    private TextView tv_other;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_user_agree)
    private TextView tv_user_agree;
    @ViewInject(R.id.wv)
    private WebView web_view;

    @Override
    public void init() {
        // A value matching neither constant leaves the layout's default title and loads nothing.
        flag = getIntent().getIntExtra(FLAG, FLAG_REGISTER);
        switch (flag) {
            case FLAG_REGISTER:
                tv_title.setText(R.string.user_agree);
                getAgree();
                url = "";
                break;
            case FLAG_DEVICE_HELP:
                tv_title.setText(R.string.help);
                tv_user_agree.setVisibility(View.GONE);
                apps();
                url = "";
                break;
        }
        tv_other.setVisibility(View.GONE);
        // Lets long agreement text scroll inside the TextView.
        tv_user_agree.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void bindViews() {
    }

    @Event({R.id.ib_back})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }

    public void getAgree() {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> params = new HashMap<>();
        httpHelper.request(HttpMethod.GET, "configs", params, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj=new JSONObject(result);
                    // optString yields an empty string for a missing key. Parse errors are
                    // swallowed, leaving the text unchanged.
                    tv_user_agree.setText(obj.optString("protocol"));
                } catch (Exception e) {
                }
            }

            @Override
            public void onLoading(long total, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
    }
    public void apps() {
        // Only this request shows a loading dialog, and both of its callbacks dismiss it.
        ShowDialog.getInstance().showActivityAnimation(context, this.getString(R.string.loading));
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> params = new HashMap<>();
        httpHelper.request(HttpMethod.GET, "apps/1", params, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                // Dismissed before parsing, so the dialog closes even if the body is not valid
                // JSON.
                ShowDialog.getInstance().dismiss();
                try {
                    JSONObject obj=new JSONObject(result);
                    // Loads help_info as an HTML string with no base URL; a missing key loads an
                    // empty page.
                    web_view.loadDataWithBaseURL(null, obj.optString("help_info"), "text/html", "UTF-8", null);
                } catch (Exception e) {
                }
            }

            @Override
            public void onLoading(long total, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ShowDialog.getInstance().dismiss();
            }
        });
    }
}
