/*
 * Shows a web page inside the app. init reads the target URL and title from the launching intent's
 * extras and configures the WebView; bindViews then loads the URL that init stored, so init must
 * run first. Links open inside the same WebView, the page title replaces the header text once it
 * arrives, and a progress bar tracks loading. The back key steps through the WebView's history
 * before closing the screen, while the header back button closes it at once.
 */
package net.valritor.video.ui.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.frag_jump_web_page)
public class JumpWepPageActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView titleTv;

    @ViewInject(R.id.web_view)
    private WebView web_view;

    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;

    private String webUrlStr;

    @Override
    public void init() {
        Bundle mBundle=getIntent().getExtras();
        // Both extras fall back to defaults when absent; the default title is a prefix followed by
        // the URL.
        webUrlStr=mBundle.getString("webUrl","http://mobile.www.baidu.com");
        titleTv.setText(mBundle.getString("title","网址:"+webUrlStr));
        WebSettings settings = web_view.getSettings();
        settings.setDomStorageEnabled(true);
        // Serves a cached copy whenever one exists, even a stale one, and goes to the network only
        // when there is none.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //其他细节操作
        settings.setUseWideViewPort(true);
        // Together with the wide viewport setting, this lays the page out at its full width and
        // zooms out so it fits the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        web_view.setWebViewClient(new WebViewClient(){
            /**
             * 对网页中超链接按钮的响应。当按下某个超链接时会调用这个方法，可以获取网页的url，
             * 可以根据url判断是否执行 shouldOVerrideUrlLoading方法 ，返回false执行，true不执行
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //设置在当前页面打开网页
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        WebChromeClient wcClient=new WebChromeClient(){
            /**
             * 接收网页标题
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleTv.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is set GONE; the branch below only brings back a bar that is
                // INVISIBLE, so a GONE bar stays hidden on later loads.
                if(newProgress==100){
                    progressBar.setVisibility(View.GONE);
                }else{
                    if(View.INVISIBLE==progressBar.getVisibility()){
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }
        };
        // One client for both the title and the progress: a second setWebChromeClient would
        // replace the first.
        web_view.setWebChromeClient(wcClient);
    }

    @Override
    public void bindViews() {
        web_view.loadUrl(webUrlStr);
    }

    @Event(value = {R.id.ib_back})
    private void onXClick(View view) {
        switch (view.getId()){
            case R.id.ib_back:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //点击返回键后返回上一个web界面
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // Back first walks the WebView's own history; with no history left, the activity
            // finishes.
            if(web_view.canGoBack()){
                web_view.goBack();//返回上个页面
                return true;
            }else{
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
