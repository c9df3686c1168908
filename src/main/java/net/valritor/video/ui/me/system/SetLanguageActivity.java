/*
 * Lets the user choose between Simplified Chinese and English. init compares the current resource
 * locale with the two choices and marks the matching row through reset. Choosing a language that
 * differs from the current one saves its option code under "languages", updates the marks, applies
 * the locale through LanguageUtils and restarts at MainActivity; choosing the current one only
 * closes the screen.
 */
package net.valritor.video.ui.me.system;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravex.android.util.db.SharePrefHelper;

import java.util.Locale;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.MyApplication;
import net.valritor.video.ui.MainActivity;
import net.valritor.video.utils.LanguageUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_set_language)
public class SetLanguageActivity extends BaseActivity {
    @ViewInject(R.id.ib_other)
    private ImageButton ib_other;
    @ViewInject(R.id.tv_other)
    private TextView tv_other;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.iv_language_chinese)
    private ImageView iv_language_chinese;
    @ViewInject(R.id.iv_language_english)
    private ImageView iv_language_english;
    @ViewInject(R.id.tv_language_chinese)
    private TextView tv_language_chinese;
    @ViewInject(R.id.tv_language_english)
    private TextView tv_language_english;


    /**
     * The locale last seen or chosen; setlanguage compares against it to skip a needless restart.
     */
    private Locale currentLanguage;
    /**
     * 英文
     */
    private static final int LANGUAGE_ENGLISH = 20530;
    /**
     * 中文
     */
    private static final int LANGUAGE_CHINESE = 20529;

    /**
     * Finishes the activities the application tracks, then starts MainActivity with CLEAR_TOP so
     * the screens rebuild under the new locale.
     */
    public static void restartApplication(Context context) {
        MyApplication.instance.finishAll();
        Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }


    @Override
    public void init() {
        currentLanguage = getResources().getConfiguration().locale;
        // Locale.equals compares language, country and variant, so a locale of en_US does not
        // equal Locale.ENGLISH ("en") and takes the -1 branch.
        if (Locale.ENGLISH.equals(currentLanguage)) {
            reset(LANGUAGE_ENGLISH);
        } else if (Locale.SIMPLIFIED_CHINESE.equals(currentLanguage)) {
            reset(LANGUAGE_CHINESE);
        } else {
            reset(-1);
        }

    }

    @Override
    public void bindViews() {
        tv_title.setText(R.string.switch_language);
        tv_other.setVisibility(View.GONE);
    }

    @Event({R.id.ib_back, R.id.rl_language_chinese, R.id.rl_language_english})
    private void xClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.rl_language_chinese:
                setlanguage(Locale.SIMPLIFIED_CHINESE, LANGUAGE_CHINESE);
                break;
            case R.id.rl_language_english:
                setlanguage(Locale.ENGLISH, LANGUAGE_ENGLISH);
                break;
        }

    }

    private void setlanguage(Locale language, int languageIndex) {
        // If the choice equals the current locale, nothing is saved, nothing is applied and the
        // app does not restart.
        if (!language.equals(currentLanguage)) {
            currentLanguage = language;
            SharePrefHelper.getInstance(context).setPref("languages", languageIndex);
            reset(languageIndex);
            LanguageUtils.setLanguage(getApplicationContext(), language);
            restartApplication(context);
        }
        // Runs on both paths, so the screen closes whether or not the language changed.
        finish();
    }

    private void reset(int index) {
        // Both marks are hidden first so that at most one ends up visible; for an unknown index
        // the text colors are left as they were.
        iv_language_chinese.setVisibility(View.GONE);
        iv_language_english.setVisibility(View.GONE);
        switch (index) {
            case LANGUAGE_CHINESE:
                iv_language_chinese.setVisibility(View.VISIBLE);
                tv_language_chinese.setTextColor(getColor_(R.color.c_accent));
                tv_language_english.setTextColor(getColor_(R.color.c_primary));
                break;
            case LANGUAGE_ENGLISH:
                iv_language_english.setVisibility(View.VISIBLE);
                tv_language_chinese.setTextColor(getColor_(R.color.c_primary));
                tv_language_english.setTextColor(getColor_(R.color.c_accent));
                break;
        }
    }
}
