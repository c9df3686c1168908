package net.valritor.video.base;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.quaravex.android.util.db.SharePrefHelper;
import com.quaravex.android.util.network.NetworkUtils;
import com.quaravex.android.util.toast.ToastUtil;

import java.util.Locale;

import net.valritor.video.R;
import net.valritor.video.utils.LanguageUtils;

import org.xutils.x;

/**
 * Base of every screen: injects the @ContentView layout and the @ViewInject / @Event members, then runs
 * init() and bindViews().
 */
public abstract class BaseActivity extends FragmentActivity implements PublicMethod {

    /**
     * 当前 Activity
     */
    protected Activity context;

    /**
     * 分页: 当前页 and 每页条数
     */
    protected int page = 1;
    protected int limit = 10;

    /**
     * Whether this screen needs the network; a screen sets it to false in init().
     */
    protected boolean needConnect = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language (20529 中文, 20530 English) is applied before the layout is inflated.
        int language = SharePrefHelper.getInstance(this).getPref("languages", 0);
        if (language == 20529) {
            LanguageUtils.setLanguage(this, Locale.SIMPLIFIED_CHINESE);
        } else if (language == 20530) {
            LanguageUtils.setLanguage(this, Locale.ENGLISH);
        }
        x.view().inject(this);
        context = this;
        MyApplication.instance.addActivity(this);
        init();
        bindViews();
        if (needConnect && !NetworkUtils.isNetworkConnected(this)) {
            ToastUtil.showShortText(this, R.string.error_network);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.instance.removeActivity(this);
    }

    public int getColor_(int colorRes) {
        return ContextCompat.getColor(this, colorRes);
    }

    public Drawable getDrawable_(int drawableRes) {
        return ContextCompat.getDrawable(this, drawableRes);
    }
}
