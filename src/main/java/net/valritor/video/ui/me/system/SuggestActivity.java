/*
 * Collects feedback text and submits it. A text watcher refreshes a character counter after each
 * edit, and the toolbar's extra text, relabelled as submit, posts the input as "content" to
 * "feedbacks". Empty input shows a prompt and sends nothing. On success a toast appears and the
 * screen closes; on failure a toast appears and the text stays for another try.
 */
package net.valritor.video.ui.me.system;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quaravex.android.util.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.utils.ExtraUtils;
import net.valritor.video.utils.HttpHelper;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_suggest)
public class SuggestActivity extends BaseActivity {

    @ViewInject(R.id.et_suggest)
    private EditText et_suggest;

    @ViewInject(R.id.ib_other)
    private ImageButton ib_other;
    @ViewInject(R.id.tv_other)
    private TextView tv_other;

    @ViewInject(R.id.tv_suggest_num)
    private TextView tv_suggest_num;
    /**
     * Holds the most recent formatted counter string.
     */
    private CharSequence text;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @Override
    public void init() {
        et_suggest.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // length counts UTF-16 chars, so one emoji outside the basic plane adds 2 to the
                // counter.
                upDateNum(s.length());
            }
        });

    }

    @Override
    public void bindViews() {
        tv_other.setText(R.string.submit);
        ib_other.setVisibility(View.GONE);

        tv_title.setText(R.string.suggestion_feedback);

    }

    @Event({R.id.ib_back, R.id.tv_other})
    private void xClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_other:
                suggest();
                break;
        }
    }

    private void suggest() {

        String sg = et_suggest.getText().toString();
        // Only a zero-length string is rejected; input of two spaces is not trimmed, so it passes
        // and is sent.
        if (sg.isEmpty()) {
            ToastUtil.showShortText(context, R.string.tips_input_feedback_content);
        } else {
            HttpHelper httpHelper = new HttpHelper(context);
            Map<String, String> map = new HashMap<>();
            // The raw text is sent, including leading and trailing whitespace and line breaks.
            map.put("content", sg);
            httpHelper.request(HttpMethod.POST, "feedbacks", map, new HttpHelper.HttpRequestCallBack() {
                @Override
                public void onSuccess(String res) {
                    ToastUtil.showShortText(context, R.string.tips_feedback_success);
                    // The screen closes only on success, so on failure the typed text stays in the
                    // field.
                    finish();
                }

                @Override
                public void onLoading(long count, long current) {

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    ToastUtil.showShortText(context, R.string.tips_feedback_failed);
                }
            });
        }
    }

    private void upDateNum(int num) {
        // suggest_indicator is formatted with the count, so typing twelve characters shows the
        // indicator with 12.
        text = getString(R.string.suggest_indicator, num);
        tv_suggest_num.setText(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ExtraUtils.checkLogin(context)) {
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
