/*
 * Shows one device message whose title, time and content arrive as intent extras, with no request
 * of its own. init copies the extras into fields and bindViews writes them into the views, so
 * bindViews relies on init having run first. The time string is parsed by TimeUtils.getDate and
 * then formatted for display.
 */
package net.valritor.video.ui.device;

import android.view.View;
import android.widget.TextView;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.utils.TimeUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * description : 设备消息详情
 */
@ContentView(R.layout.activity_device_message_detail)
public class DeviceMessageDetailActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView titleTv;
    @ViewInject(R.id.tv_message_title)
    private TextView mTitleTv;
    @ViewInject(R.id.tv_message_time)
    private TextView mTimeTv;
    @ViewInject(R.id.tv_message_content)
    private TextView mContentTv;
    private String title;
    private String time;
    private String content;

    @Override
    public void init() {
        // Without an intent, all three fields stay null and the text views show nothing.
        if (getIntent() != null) {
            title = getIntent().getStringExtra("title");
            time = getIntent().getStringExtra("time");
            content = getIntent().getStringExtra("content");
        }

    }

    @Override
    public void bindViews() {
        titleTv.setText(R.string.device_message_detail);
        mTitleTv.setText(title);
        mTimeTv.setText(TimeUtils.getTimeFormatText(TimeUtils.getDate(time)));
        mContentTv.setText(content);
    }

    @Event(value = {R.id.ib_back})
    private void onXClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }
}
