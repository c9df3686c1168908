/*
 * Shows the business tab: a row of radio buttons, one per first-level category, above a pager with
 * one ItemBusinessFragment per category. init gets the category list from RequestFirstCategory,
 * which returns a list at once and may fill it later through its callback; both paths build the
 * pages, the buttons and the adapter. bindViews links the two controls: a swipe clicks the
 * matching button, and checking a button moves the pager and scrolls the row. Each button's id is
 * its category index, so checkedId also works as a page index.
 */
package net.valritor.video.ui.business;

import android.annotation.SuppressLint;
import android.content.Intent;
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

// 品牌界面
@ContentView(R.layout.frag_business)
public class BusinessFragment extends BaseFragment {

    @ViewInject(R.id.ib_back)
    private ImageButton ib_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.ib_other)
    private ImageButton otherIb;

    @ViewInject(R.id.vp_business)
    private ViewPager mViewPager;
    @ViewInject(R.id.hsl_nav)
    private HorizontalScrollView hsl_nav;
    @ViewInject(R.id.rg_nav_content)
    private RadioGroup rg_nav_content;

    /**
     * Category list that drives the nav row, the page count and the page arguments.
     */
    private List<Category.first> first = new ArrayList<>();
    /**
     * Left edge in pixels of the button checked last; the next indicator translation starts from
     * it.
     */
    private int currentIndicatorLeft = 0;
    private TabFragmentPagerAdapter mAdapter;

    /**
     * Page fragments in category order; getItem reads them by index.
     */
    private List<ItemBusinessFragment> listItemBusinessFragment = new ArrayList<>();
    /**
     * Argument keys under which each page receives its category id and name.
     */
    public static final String BUSINESS_FRAGMENT_ID = "101";
    public static final String BUSINESS_FRAGMENT_NAME = "102";

    @Override
    public void init() {
        // The returned list is used right away below, and the success callback builds the pages,
        // nav bar and adapter from the field (the same list, filled). Either path can build the
        // tabs.
        first = RequestFirstCategory.JudgeSharedPreferences(context, new RequestFirstCategory.HttpRequestCallBack() {
            @Override
            public void success(List<Category.first> firstList) {
                for (int i = 0; i < first.size(); i++) {
                    ItemBusinessFragment ft = new ItemBusinessFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(BUSINESS_FRAGMENT_ID, first.get(i).getId());
                    bundle.putString(BUSINESS_FRAGMENT_NAME, first.get(i).getName());
                    ft.setArguments(bundle);
                    listItemBusinessFragment.add(ft);
                }
                initNavigationHSV();
                // getActivity() must not be null when the callback runs; the adapter uses the
                // activity's fragment manager, not this fragment's child manager.
                mAdapter = new TabFragmentPagerAdapter(getActivity().getSupportFragmentManager());
                mViewPager.setAdapter(mAdapter);
            }

            @Override
            public void onFailure(Throwable ex, int errorNo, String strMsg) {
            }
        });
        // Builds pages from the list returned at once; an empty list adds no pages and skips the
        // tab setup below.
        for (int i = 0; i < first.size(); i++) {
            ItemBusinessFragment ft = new ItemBusinessFragment();
            Bundle bundle = new Bundle();
            bundle.putString(BUSINESS_FRAGMENT_ID, first.get(i).getId());
            bundle.putString(BUSINESS_FRAGMENT_NAME,first.get(i).getName());
            ft.setArguments(bundle);
            listItemBusinessFragment.add(ft);
        }
        if (first != null && first.size() > 0) {
            initNavigationHSV();
            mAdapter = new TabFragmentPagerAdapter(getActivity().getSupportFragmentManager());
            mViewPager.setAdapter(mAdapter);
        }
    }

    @Override
    public void bindViews() {

        // INVISIBLE hides the back button but keeps its space in the layout.
        ib_back.setVisibility(View.INVISIBLE);
        otherIb.setImageResource(R.mipmap.ic_toolbar_search);
        otherIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 搜索页面
                Intent intent = new Intent(context, BusinessSearchActivity.class);
                startActivity(intent);
            }
        });
        tv_title.setText(R.string.merchant);

        // A swipe is sent to the nav row as a button click, so scrolling the row and moving the
        // pager both go through the checked-change listener.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The child-count check skips pages that have no button.
                if (rg_nav_content != null
                        && rg_nav_content.getChildCount() > position) {
                    rg_nav_content.getChildAt(position).performClick();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        rg_nav_content
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    // checkedId is the button's index because initNavigationHSV sets each id to i;
                    // getChildAt returns null for an id outside the row, and then nothing happens.
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (rg_nav_content.getChildAt(checkedId) != null) {

                            TranslateAnimation animation = new TranslateAnimation(
                                    currentIndicatorLeft,
                                    rg_nav_content.getChildAt(checkedId).getLeft(), 0f,
                                    0f);
                            animation.setInterpolator(new LinearInterpolator());
                            animation.setDuration(100);
                            animation.setFillAfter(true);
                            // When the change came from a swipe, the pager is already on this
                            // page.
                            mViewPager.setCurrentItem(checkedId);
                            currentIndicatorLeft = rg_nav_content.getChildAt(
                                    checkedId).getLeft();

                            // Keeps the selected button two slots in from the left. Indexes 0 and
                            // 1 give a negative target, which clamps to 0. With fewer than three
                            // categories the third button's left counts as 0.
                            View thirdTab = rg_nav_content.getChildAt(2);
                            int thirdTabLeft = thirdTab != null ? thirdTab.getLeft() : 0;
                            // For example, with button 2 at 400 px and button 4 at 800 px,
                            // checking button 4 scrolls the row to x = 400, which puts button 4
                            // where button 2 was.
                            hsl_nav.smoothScrollTo(
                                    (checkedId > 1 ? rg_nav_content.getChildAt(
                                            checkedId).getLeft() : 0)
                                            - thirdTabLeft, 0);
                        }
                    }
                });
        ShowDialog.getInstance().dismiss();
    }

    @SuppressLint("InflateParams")
    private void initNavigationHSV() {


        // Removes old buttons first, because init can call this both from the immediate path and
        // from the callback.
        rg_nav_content.removeAllViews();
        for (int i = 0; i < first.size(); i++) {

            RadioButton rb = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.nav_radiogroup_item, null);
            // The checked-change listener and the pager depend on the id being the index.
            rb.setId(i);
            rb.setText(first.get(i).getName());
            if (i == 0) {
                rb.setChecked(true);
            }
            // Each button is a fifth of the screen width minus 10 dp. On a 1080 px screen at
            // density 3 that is 216 - 30 = 186 px. The 16-pixel margins on each side are in
            // pixels, as setMargins takes them.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(DeviceUtil.getScreenWidth(context)/5 - DisplayUtil.dip2px(context,10), RadioGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(16, 0, 16, 0);
            rb.setLayoutParams(params);
            rg_nav_content.addView(rb);
        }


    }

    /**
     * State-saving pager adapter over the fragment's lists, built on the activity's fragment
     * manager.
     */
    public class TabFragmentPagerAdapter extends FragmentStatePagerAdapter {


        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            return listItemBusinessFragment.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from the category list but the pages come from
            // listItemBusinessFragment, so that list needs at least first.size() entries.
            return first.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }
}
