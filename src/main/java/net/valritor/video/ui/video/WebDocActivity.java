/*
 * Shows a titled document passed in the starting intent, in a WebView with scripts, DOM storage
 * and zoom enabled. The document arrives either as an HTML string or as a shared play page fetched
 * by id.
 */
package net.valritor.video.ui.video;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.quaravex.android.util.dialog.ShowDialog;

import net.valritor.video.Constant;
import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_web_doc)
public class WebDocActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView titleTv;
    @ViewInject(R.id.wv_doc)
    private WebView docWv;

    @Override
    public void init() {
        if (getIntent() != null){
            // The loading dialog is dismissed at the end of init, right after the load starts,
            // because both load calls return before the page has finished.
            ShowDialog.getInstance().showActivityAnimation(context);
            String title = getIntent().getStringExtra("title");
            String content = getIntent().getStringExtra("content");
            titleTv.setText(title);
            WebSettings settings = docWv.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setUseWideViewPort(true);
            settings.setDomStorageEnabled(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDefaultFontSize(16);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setLoadWithOverviewMode(true);
            docWv.setWebChromeClient(new WebChromeClient());

            // Type 0, the default, renders content as HTML; type 1 treats it as an id, e.g. " 42 "
            // loads Constant.URL + share/play?id=42; any other type loads nothing.
            int type = getIntent().getIntExtra("type", 0);
            switch (type){
                case 0:
                    // With a null base URL, relative links and resources in the HTML resolve
                    // against about:blank.
                    docWv.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                    break;
                case 1:
                    docWv.loadUrl(Constant.URL + "share/play?id="+content.trim());
                    break;
            }
            ShowDialog.getInstance().dismiss();
        }
    }

    @Override
    public void bindViews() {

    }

    @Event({R.id.ib_back,R.id.ib_other})
    private void onXClick(View view){
        switch (view.getId()){
            case R.id.ib_back:
                // Back steps through the WebView's history first and closes the screen only when
                // there is none; ib_other closes at once.
                if (docWv.canGoBack()) {
                    docWv.goBack();
                }else {
                    finish();
                }
                break;
            case R.id.ib_other:
                finish();
                break;
        }
    }
}
