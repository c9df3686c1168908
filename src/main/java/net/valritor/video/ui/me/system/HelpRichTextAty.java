/*
 * Renders an HTML string passed in the "rich_text" extra: init sets the title and WebView layout
 * settings, and bindViews loads the string.
 */
package net.valritor.video.ui.me.system;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_richtext)
public class HelpRichTextAty extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.wv_help)
    private WebView wv_help;

    private String richText;

    @Override
    public void init() {
        tv_title.setText(R.string.helper);

        WebSettings settings = wv_help.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Overview mode zooms the page out to fit the view width, and single-column layout wraps
        // content to that width.
        settings.setLoadWithOverviewMode(true);

    }

    @Override
    public void bindViews() {
        richText = getIntent().getStringExtra("rich_text");
        // With a null base URL, relative links and resource paths inside the HTML have no base to
        // resolve against.
        wv_help.loadDataWithBaseURL(null, richText, "text/html", "utf-8", null);

    }


    @Event(R.id.ib_back)
    private void click(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }
}
