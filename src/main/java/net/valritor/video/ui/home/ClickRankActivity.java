/*
 * Shows a two-page ranking screen for one category: the title is built from the "name" extra and
 * the category id is parsed from the "id" extra. A ViewPager hosts two ClickRankFragment pages,
 * daily on page 0 and weekly on page 1, and each page receives the category id. Selecting a page,
 * by swipe or by tapping a tab label, recolors the two labels and cross-fades two cursor images.
 * The back button closes the screen.
 */
package net.valritor.video.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_click_rank)
public class ClickRankActivity extends BaseActivity {
    /**
     * Pages cached by the pager adapter and created on first request: oneFrag holds the daily
     * ranking and twoFrag the weekly one.
     */
    private ClickRankFragment oneFrag, twoFrag;
    //标题
    @ViewInject(R.id.tv_title)
    private TextView titleTv;
    //圆点
    @ViewInject(R.id.iv_cursor_left)
    private ImageView leftCursorIv;
    @ViewInject(R.id.iv_cursor_right)
    private ImageView rightCursorIv;
    //分页控件
    @ViewInject(R.id.vp_click_rank)
    private ViewPager clickRankVp;
    @ViewInject(R.id.tv_no_reply)
    private TextView tv_no_reply;
    @ViewInject(R.id.tv_reply)
    private TextView tv_reply;
    private TabFragmentPagerAdapter pagerAdapter;
    /**
     * True while the left cursor is the one showing; setCursor flips it on every page selection.
     */
    private boolean toLeft = true;
    /**
     * Set in init and passed to each page fragment as an argument when the adapter first creates
     * that fragment.
     */
    private int categoryId;


    @Override
    public void init() {
        if (getIntent() != null) {
            titleTv.setText(String.format(getString(R.string.click_rank_title), getIntent().getStringExtra("name")));
            // A missing or non-numeric "id" extra makes parseInt throw NumberFormatException.
            categoryId = Integer.parseInt(getIntent().getStringExtra("id"));
        }
    }

    @Override
    public void bindViews() {
        pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        clickRankVp.setAdapter(pagerAdapter);
        clickRankVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is the daily list labelled by tv_reply and page 1 the weekly list
                // labelled by tv_no_reply; the selected label takes the accent color and the other
                // takes the secondary text color.
                if (position == 0) {
                    tv_reply.setTextColor(context.getResources().getColor(R.color.c_accent));
                    tv_no_reply.setTextColor(context.getResources().getColor(R.color.c_vice_text));
                } else {
                    tv_reply.setTextColor(context.getResources().getColor(R.color.c_vice_text));
                    tv_no_reply.setTextColor(context.getResources().getColor(R.color.c_accent));
                }
                // With only two pages, every selection is a switch, so one toggle per selection
                // keeps the cursors in step. For example, going from page 0 to page 1 fades the
                // left cursor out and the right one in.
                setCursor();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 设置游标的移动
     */
    private void setCursor() {

        // The right cursor is made visible first so that its fade-in can be seen.
        rightCursorIv.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(100);
        // Keeps the faded-out cursor at zero alpha after the 100 ms fade ends.
        alphaAnimation.setFillAfter(true);
        if (toLeft) {
            leftCursorIv.startAnimation(alphaAnimation);
        } else {
            rightCursorIv.startAnimation(alphaAnimation);
        }

        alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        // The 300 ms fade-in needs no fill because it ends at full alpha, which is the view's
        // normal state.
        alphaAnimation.setDuration(300);
        if (toLeft) {
            rightCursorIv.startAnimation(alphaAnimation);
        } else {
            leftCursorIv.startAnimation(alphaAnimation);
        }

        // Flipped last so that both branches above act on the cursor that was showing before this
        // selection.
        toLeft = !toLeft;
    }

    @Event({R.id.tv_reply, R.id.tv_no_reply, R.id.ib_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reply:
                // setCurrentItem fires onPageSelected only when the page actually changes, and
                // that callback updates the labels and the cursor.
                clickRankVp.setCurrentItem(0);
                break;
            case R.id.tv_no_reply:
                clickRankVp.setCurrentItem(1);
                break;
            case R.id.ib_back:
                finish();
                break;
        }
    }


    /**
     * Fragment的切换
     */
    public class TabFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the cached fragment for the position, creating it on the first request.
         * Arguments (categoryId plus RANK_DAILY for position 0, RANK_WEEKLY for any other
         * position) are attached only at creation, so a later categoryId change does not reach an
         * existing page.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                Bundle mBundle = new Bundle();
                mBundle.putInt("categoryId", categoryId);
                if (oneFrag == null) {
                    oneFrag = new ClickRankFragment();
                    mBundle.putInt("type", ClickRankFragment.RANK_DAILY);
                    oneFrag.setArguments(mBundle);
                }
                return oneFrag;
            } else {
                Bundle mBundle = new Bundle();
                mBundle.putInt("categoryId", categoryId);
                if (twoFrag == null) {
                    twoFrag = new ClickRankFragment();
                    mBundle.putInt("type", ClickRankFragment.RANK_WEEKLY);
                    twoFrag.setArguments(mBundle);
                }
                return twoFrag;
            }
        }

        @Override
        public int getCount() {
            // Fixed at two, matching the two tab labels and the two cursors.
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // Delegates to the default, which reports every page as unchanged, so
            // notifyDataSetChanged never re-creates the pages.
            return super.getItemPosition(object);
        }
    }

}
