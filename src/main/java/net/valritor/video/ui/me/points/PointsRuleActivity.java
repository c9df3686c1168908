/*
 * Shows the points rules fetched from the server. A GET to configs/1 returns a JSON object: its
 * rule_title goes into a text view, and its rule_content is rendered as HTML in a WebView. init
 * makes the rule text view scrollable and starts the request, and bindViews hides tv_other and
 * sets the screen title. A loading dialog covers the request and is dismissed on progress, success
 * or failure.
 */
package net.valritor.video.ui.me.points;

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

@ContentView(R.layout.activity_my_point_rule)
public class PointsRuleActivity extends BaseActivity {
    @ViewInject(R.id.wv_help)
    private WebView wv_help;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_rule_title)
    private TextView tv_rule_title;
    @ViewInject(R.id.tv_rule_content)
    private TextView tv_rule_content;
    @ViewInject(R.id.tv_other)
    private TextView tv_other;

    @Override
    public void init() {
        // Lets tv_rule_content scroll its own text when the text is taller than the view.
        tv_rule_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        getRule();
    }

    @Override
    public void bindViews() {
        tv_other.setVisibility(View.GONE);
        tv_title.setText(getText(R.string.points_system));
    }

    @Event(R.id.ib_back)
    private void click(View v){
        switch (v.getId()){
            case R.id.ib_back:
                finish();
                break;
        }
    }

    private void getRule() {

        ShowDialog.getInstance().showActivityAnimation(context, getString(R.string.loading));

        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();

        // The request takes no query parameters, so the map is passed empty.
        httpHelper.request(HttpMethod.GET, "configs/1", map, new HttpHelper.HttpRequestCallBack() {

            @Override
            public void onSuccess(String res) {

                ShowDialog.getInstance().dismiss();

                try {

                    JSONObject object = new JSONObject(res);
                    // optString does not throw for a missing key, so a partial response still
                    // fills what it can. A body that is not a JSON object goes to the empty catch
                    // and leaves both views as they were.
                    tv_rule_title.setText(object.optString("rule_title"));
                    // With a null base URL plus text/html and utf-8, the string is rendered as a
                    // page's markup.
                    wv_help.loadDataWithBaseURL(null, object.optString("rule_content"), "text/html", "utf-8", null);

                } catch (Exception e) {

                }

            }

            @Override
            public void onLoading(long total, long current) {
                // The dialog is closed on progress as well as on success or failure.
                ShowDialog.getInstance().dismiss();
            }

            @Override
            public void onFailure(Throwable ex, int errorNo, String strMsg) {

                ShowDialog.getInstance().dismiss();
            }

        });
    }
}
