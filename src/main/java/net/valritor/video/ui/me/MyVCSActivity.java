/*
 * Shows a user's profile header (nickname, signature, icon) above two tabs, collections and
 * subscriptions, paged with a ViewPager. init reads the intent extras and builds both fragments
 * with the same "UserId" argument. bindViews then requests "users/{userId}" for the header,
 * attaches the pager adapter, links the tabs and opens the page chosen by the OPENACTIVITY extra.
 * When the ISSELF extra is true, userId is not read and stays 0, so both the header request and
 * the fragments use 0.
 */
package net.valritor.video.ui.me;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravex.android.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.bean.UserVCS;
import net.valritor.video.ui.me.vcs.CollectionFragment;
import net.valritor.video.ui.me.vcs.SubscriptionFragment;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.ImageHelper;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_vcs)
public class MyVCSActivity extends BaseActivity {
    @ViewInject(R.id.tv_vcs_name)
    private TextView nameTv;
    @ViewInject(R.id.tv_signature)
    private TextView signatureTv;
    @ViewInject(R.id.tabs)
    private TabLayout tabs;
    @ViewInject(R.id.vp_vcs)
    private ViewPager vp_vcs;
    private boolean isSelf = false;
    @ViewInject(R.id.iv_vcs_icon)
    private ImageView iv_vcs_icon;
    /**
     * Intent extra keys. OPENACTIVITY carries a page index, ISSELF a boolean and USER_ID an int.
     */
    public static final String OPENACTIVITY = "open_activity";
    public static final String ISSELF = "self";
    public static final String USER_ID = "user_id";
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * Page indices for OPENACTIVITY. They match the order in which init adds the fragments:
     * collection first, subscription second.
     */
    public static final int OPEN_COLLECTION = 0;
    public static final int OPEN_SUBSCRIPTION = 1;

    private int userId;

    @Override
    public void init() {
        isSelf = getIntent().getBooleanExtra(ISSELF, false);
        if (!isSelf) {
            userId = getIntent().getIntExtra(MyVCSActivity.USER_ID, 0);
        }
        CollectionFragment collectionFragment = new CollectionFragment();
        SubscriptionFragment subscriptionFragment = new SubscriptionFragment();
        // One Bundle is shared by both fragments, so both receive the same UserId value.
        Bundle bundle = new Bundle();
        bundle.putInt("UserId", userId);
        subscriptionFragment.setArguments(bundle);
        collectionFragment.setArguments(bundle);
        fragmentList.add(collectionFragment);
        fragmentList.add(subscriptionFragment);
        // Titles are added in the same order as fragmentList, because the adapter looks up both
        // lists by the same position.
        titles.add(getResources().getString(R.string.collections));
        titles.add(getResources().getString(R.string.subscriptions));
    }

    @Override
    public void bindViews() {
        tabs.setTabMode(TabLayout.MODE_FIXED);
        getUserInfo();
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragmentList, titles);
        vp_vcs.setAdapter(adapter);
        tabs.setupWithViewPager(vp_vcs);
        // With no extra, the pager opens on the collections tab.
        vp_vcs.setCurrentItem(getIntent().getIntExtra(OPENACTIVITY, OPEN_COLLECTION));
    }

    private void getUserInfo() {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        httpHelper.request(HttpMethod.GET, "users/" + userId, map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                // A null parse result or a failed request leaves the header with its layout
                // defaults.
                UserVCS userVCS = JsonUtil.convertJsonToObject(res, UserVCS.class);
                if (userVCS != null) {
                    nameTv.setText(userVCS.getNickname());
                    signatureTv.setText(userVCS.getSignature());
                    ImageHelper.loadWithDefaultImage(iv_vcs_icon, userVCS.getIcon());
                }
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
    }

    @Event({R.id.iv_back, R.id.iv_goto_setting, R.id.ib_follow})
    private void xClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Serves the fragments and tab titles straight from the lists passed in; they are not copied.
     * TabLayout reads getPageTitle for its labels through setupWithViewPager.
     */
    class FragmentViewPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private List<String> titles;

        public FragmentViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }
}
