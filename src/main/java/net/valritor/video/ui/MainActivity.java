package net.valritor.video.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quaravex.android.util.db.SharePrefHelper;

import de.greenrobot.event.EventBus;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.bean.ClickEventBean;
import net.valritor.video.ui.business.BusinessFragment;
import net.valritor.video.ui.home.HomeFragment;
import net.valritor.video.ui.hot.HotFragment;
import net.valritor.video.ui.me.MeFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 主界面：首页、热门、商家、我的四个标签
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    /**
     * MeFragment sets it to 1 in onStart while a user is logged in.
     */
    public static int position;

    @ViewInject(R.id.rg_main_tab)
    private RadioGroup tabRg;

    private static final int[] TAB_IDS = {R.id.rb_main_home, R.id.rb_main_hot, R.id.rb_main_business, R.id.rb_main_me};
    private static final String TAB_TAG = "main_tab_";

    @Override
    public void init() {
        // MessageDetailActivity reads this to decide whether back must reopen the app.
        SharePrefHelper.getInstance(context).setPref("isMain", true);
        EventBus.getDefault().register(this);
    }

    @Override
    public void bindViews() {
        tabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId) {
                        showTab(i);
                    }
                }
            }
        });
        tabRg.check(TAB_IDS[0]);
    }

    /**
     * Each tab fragment is added once and then only shown or hidden: HotFragment and
     * BusinessFragment put their pages into this activity's FragmentManager, inside their own
     * views. Hot, Business and Me are created on first selection, after Home has filled the
     * first-category cache.
     */
    private void showTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            Fragment f = fm.findFragmentByTag(TAB_TAG + i);
            if (i == index) {
                if (f == null) {
                    ft.add(R.id.fl_main_content, newTab(i), TAB_TAG + i);
                } else {
                    ft.show(f);
                }
            } else if (f != null) {
                ft.hide(f);
            }
            ((RadioButton) findViewById(TAB_IDS[i])).setTextColor(getColor_(i == index ? R.color.c_accent : R.color.c_text));
        }
        ft.commitNow();
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 1:
                return new HotFragment();
            case 2:
                return new BusinessFragment();
            case 3:
                MeFragment meFragment = new MeFragment();
                MeFragment.resetUser = meFragment;
                return meFragment;
            default:
                return new HomeFragment();
        }
    }

    /**
     * SystemSetActivity posts LOGOUT: the Me tab clears the user it shows.
     */
    public void onEvent(ClickEventBean ceb) {
        if (ceb.getType() == ClickEventBean.LOGOUT && MeFragment.resetUser != null) {
            MeFragment.resetUser.reset();
        }
    }

    /**
     * HomeFragment asks for the camera through ActivityCompat with this activity, so the answer
     * arrives here and is handed on to it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment home = getSupportFragmentManager().findFragmentByTag(TAB_TAG + 0);
        if (home != null) {
            home.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        SharePrefHelper.getInstance(context).setPref("isMain", false);
        MeFragment.resetUser = null;
        super.onDestroy();
    }
}
