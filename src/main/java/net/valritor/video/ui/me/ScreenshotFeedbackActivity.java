/*
 * Hosts two ScreenshotBackFragment pages, replied and unreplied, in a ViewPager with a thin cursor
 * bar under the selected tab label. bindViews sizes the bar to the measured label text and centres
 * it in the left half; page changes recolour the labels and call cursorMove, which animates the
 * bar under the chosen label. Tapping a label switches the page, which then goes through the same
 * page-change path. The pager adapter creates each fragment once, keeps it in a field and passes
 * its reply type in the "FeedBack" argument.
 */
package net.valritor.video.ui.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravex.android.util.device.DeviceUtil;
import com.quaravex.android.util.device.DisplayUtil;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 截图反馈
 */
@ContentView(R.layout.activity_screenshot_feedback)
public class ScreenshotFeedbackActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView titleTv;
    @ViewInject(R.id.tv_reply)
    private TextView tv_reply;
    @ViewInject(R.id.tv_no_reply)
    private TextView tv_no_reply;
    @ViewInject(R.id.tv_cursor)
    private TextView tv_cursor;
    @ViewInject(R.id.vp_screenshots)
    private ViewPager vp_screenshots;
    /**
     * X offset the cursor animation starts from; 0 means the first move hasn't run yet.
     */
    private int currentIndicatorLeft = 0;
    /**
     * Cached pages returned by getItem, so the pager gets the same instance back for a position.
     */
    private ScreenshotBackFragment sFragment;
    private ScreenshotBackFragment sNoFragment;
    private TabFragmentPagerAdapter pagerAdapter;

    @Override
    public void init() {
        titleTv.setText(getText(R.string.screenshot_feedback));
    }

    @Override
    public void bindViews() {
        pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        vp_screenshots.setAdapter(pagerAdapter);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Bar width is the pixel width of the label string measured with tv_reply's paint, not the
        // width of the tab view.
        param.width = getTextViewLength(tv_reply, getString(R.string.tv_feed_back));
        param.height = DisplayUtil.dip2px(context, 2);
        // Left margin centres the bar in the left half: a 1080 px screen and a 120 px bar give
        // (540 - 120) / 2 = 210.
        param.setMargins((DeviceUtil.getScreenWidth(context) / 2 - param.width) / 2, 0, 0, 0);
        tv_cursor.setLayoutParams(param);

        vp_screenshots.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                TextView view;
                // Position 0 is the replied tab; any other position highlights unreplied.
                if (position == 0) {
                    view = tv_reply;
                    tv_reply.setTextColor(context.getResources().getColor(R.color.c_primary));
                    tv_no_reply.setTextColor(context.getResources().getColor(R.color.c_vice_text));
                } else {
                    view = tv_no_reply;
                    tv_reply.setTextColor(context.getResources().getColor(R.color.c_vice_text));
                    tv_no_reply.setTextColor(context.getResources().getColor(R.color.c_primary));
                }
                cursorMove(view);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Event({R.id.tv_reply, R.id.tv_no_reply, R.id.ib_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reply:
                // Changing the page fires onPageSelected, which recolours the labels and moves the
                // cursor; the click itself does neither.
                vp_screenshots.setCurrentItem(0);
                break;
            case R.id.tv_no_reply:
                vp_screenshots.setCurrentItem(1);
                break;
            case R.id.ib_back:
                finish();
                break;
        }
    }

    public void cursorMove(TextView view) {
        // On the first move the margin is removed and the same centred offset becomes the start of
        // the translation, so the bar starts where the margin had placed it.
        if (0 == currentIndicatorLeft) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.width = getTextViewLength(tv_reply, getString(R.string.tv_feed_back));
            param.height = DisplayUtil.dip2px(context, 2);
            param.setMargins(0, 0, 0, 0);
            tv_cursor.setLayoutParams(param);

            currentIndicatorLeft = (DeviceUtil.getScreenWidth(context) / 2 - param.width) / 2;

        }

        // Target centres the bar under the tab: left 540, width 540 and bar 120 give 540 + 210 =
        // 750.
        TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft, (view.getLeft() + (view.getWidth() - tv_cursor.getWidth()) / 2),
                0, 0);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(200);
        // Keeps the bar at the end position after the 200 ms animation instead of snapping back to
        // its layout position.
        animation.setFillAfter(true);
        tv_cursor.startAnimation(animation);
        // Stored so the next animation starts from where this one ended.
        currentIndicatorLeft = (view.getLeft() + (view.getWidth() - tv_cursor.getWidth()) / 2);
    }

    //取tv_reply文本的实际长度（单位px）
    private int getTextViewLength(TextView textView, String text) {
        // Uses the view's own paint so text size and typeface match the label.
        TextPaint paint = textView.getPaint();
        // 得到使用该paint写上text的时候,像素为多少
        float textLength = paint.measureText(text);
        return (int) textLength;
    }

    /**
     * FragmentStatePagerAdapter calls getItem when it needs a page; returning the cached field
     * gives the same instance and arguments each time.
     */
    public class TabFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle mBundle = new Bundle();
            // Arguments are attached only when a fragment is first created; a cached one is
            // returned as is.
            if (position == 0) {
                if (null == sFragment) {
                    sFragment = new ScreenshotBackFragment();
                    mBundle.putInt("FeedBack", ScreenshotBackFragment.TYPE_REPLY);
                    sFragment.setArguments(mBundle);
                }
                return sFragment;
            } else {
                if (null == sNoFragment) {
                    sNoFragment = new ScreenshotBackFragment();
                    mBundle.putInt("FeedBack", ScreenshotBackFragment.TYPE_NO_REPLY);
                    sNoFragment.setArguments(mBundle);
                }
                return sNoFragment;
            }
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two labels.
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

}
