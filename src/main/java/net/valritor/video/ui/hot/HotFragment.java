/*
 * Hot-videos screen: a row of category tabs above a ViewPager holding one ItemHotFragment per
 * first-level category. init takes the category list from RequestFirstCategory. It builds the
 * radio tabs and the pager adapter from the first field right away when that list is non-empty,
 * and again in the success callback. Tabs and pages are matched by index: each RadioButton's id is
 * its position, selecting a page clicks the matching tab, and checking a tab moves the pager and
 * scrolls the tab bar. Tapping the toolbar scrolls the current page's list back to the top.
 */
package net.valritor.video.ui.hot;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaravex.android.util.device.DeviceUtil;
import com.quaravex.android.util.device.DisplayUtil;
import com.quaravex.android.util.dialog.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import net.valritor.video.R;
import net.valritor.video.base.BaseFragment;
import net.valritor.video.bean.Category;
import net.valritor.video.ui.home.RequestFirstCategory;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 热门
 */
@ContentView(R.layout.frag_hot)
public class HotFragment extends BaseFragment {
    /**
     * Categories that size both the tabs and the pages; both read it by position, so tab i and
     * page i show the same category.
     */
    private List<Category.first> first = new ArrayList<Category.first>();//存储一级分类表
    /**
     * Bundle keys under which getItem passes the category id and name to each ItemHotFragment.
     */
    public static final String HOT_FRAGMENT_ID = "101";
    public static final String HOT_FRAGMENT_NAME = "102";

    @ViewInject(R.id.vp_hot)
    private ViewPager mViewPager;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.rg_nav_content)
    private RadioGroup rg_nav_content;

    @ViewInject(R.id.hsl_nav)
    private HorizontalScrollView hsl_nav;

    @ViewInject(R.id.ib_back)
    private ImageButton ib_back;

    @ViewInject(R.id.rl_toolbar)
    private RelativeLayout toolbarRl;

    private TabFragmentPagerAdapter mAdapter;

    /**
     * Left edge of the last checked tab, used as the start point of the indicator animation.
     */
    private int currentIndicatorLeft = 0;


    @Override
    public void init() {

        first = RequestFirstCategory.JudgeSharedPreferences(context, new RequestFirstCategory.HttpRequestCallBack() {
            @Override
            public void success(List<Category.first> firstList) {
                initNavigationHSV();

                mAdapter = new TabFragmentPagerAdapter(getActivity().getSupportFragmentManager());
                mViewPager.setAdapter(mAdapter);
            }

            @Override
            public void onFailure(Throwable ex, int errorNo, String strMsg) {


            }
        });
        if(first!=null&&first.size()>0){
            initNavigationHSV();

            mAdapter = new TabFragmentPagerAdapter(getActivity().getSupportFragmentManager());
            mViewPager.setAdapter(mAdapter);
        }

        toolbarRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No pages before the categories have come.
                if (mViewPager.getAdapter() == null) {
                    return;
                }
                int index = mViewPager.getCurrentItem();
                // For a FragmentStatePagerAdapter, instantiateItem returns the fragment already
                // held for that index, so this reaches the page on screen rather than a fresh one.
                ItemHotFragment f = (ItemHotFragment) mViewPager.getAdapter().instantiateItem(mViewPager, index);
                f.scrollToFirst();
            }
        });
    }

    @Override
    public void bindViews() {
        // The loading dialog is shown here and dismissed at the end of this same call.
        ShowDialog.getInstance().showActivityAnimation(context, getString(R.string.loading));
        ib_back.setVisibility(View.INVISIBLE);
        tv_title.setText(R.string.hot);


        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Skips pages whose tab does not exist yet; performClick checks the tab and fires
                // the checked-change listener below.
                if (rg_nav_content != null && rg_nav_content.getChildCount() > position) {
                    rg_nav_content.getChildAt(position).performClick();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, final int checkedId) {
                // checkedId is the tab position, because initNavigationHSV sets each button's id
                // to its index.
                if (rg_nav_content.getChildAt(checkedId) != null) {

                    TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft, rg_nav_content.getChildAt(checkedId).getLeft(),
                            0f, 0f);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(100);
                    animation.setFillAfter(true);

                    // When this change came from onPageSelected, the pager is already on this
                    // item.
                    mViewPager.setCurrentItem(checkedId);             //ViewPager 跟随一起 切换

                    //记录当前 下标的距最左侧的 距离
                    currentIndicatorLeft = rg_nav_content.getChildAt(checkedId).getLeft();
                    // 以第三个标签为参照滚动导航栏，不足三个时参照为 0
                    View thirdTab = rg_nav_content.getChildAt(2);
                    int thirdTabLeft = thirdTab != null ? thirdTab.getLeft() : 0;
                    // Tabs past the second are scrolled so that the checked tab lands where the
                    // third tab sits: a tab left of 800 with a third-tab left of 400 scrolls to
                    // 400. For the first two tabs the target is zero or negative, which
                    // HorizontalScrollView clamps to its start.
                    hsl_nav.smoothScrollTo((checkedId > 1 ? rg_nav_content.getChildAt(checkedId).getLeft() : 0) - thirdTabLeft, 0);
                }

            }
        });

        ShowDialog.getInstance().dismiss();
    }

    /**
     * 初始化HSV-导航栏
     */
    @SuppressLint("InflateParams")
    private void initNavigationHSV() {
        // Cleared first so that a second call, from both the immediate path and the callback, does
        // not add the tabs twice.
        rg_nav_content.removeAllViews();

        for (int i = 0; i < first.size(); i++) {
            RadioButton rb = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.nav_radiogroup_item, null);
            rb.setId(i);
            rb.setText(first.get(i).getName());

            if (i == 0) { //第一个 默认选中
                rb.setChecked(true);
            }

            // About five tabs fit across the screen: on a 1080 px screen at density 3 each is 216
            // - 30 = 186 px wide, plus 16 px margins on each side.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(DeviceUtil.getScreenWidth(context) / 5 - DisplayUtil.dip2px(context, 10f), RadioGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(16, 0, 16, 0);
            rb.setLayoutParams(params);

            rg_nav_content.addView(rb);
        }
    }

    public class TabFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ItemHotFragment ft = new ItemHotFragment();
            Bundle args = new Bundle();
            args.putString(HOT_FRAGMENT_ID, first.get(position).getId());
            args.putString(HOT_FRAGMENT_NAME, first.get(position).getName());
            ft.setArguments(args);
            return ft;
        }

        @Override
        public int getCount() {
            // The page count follows first.size() at the moment it is asked.
            return first.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Defers to the base class, which reports existing pages as unchanged, so they are
            // kept on a data change.
            return super.getItemPosition(object);
        }
    }
}
