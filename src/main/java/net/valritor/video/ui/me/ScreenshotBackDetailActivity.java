/*
 * Shows one screenshot feedback thread: the screenshot's image, text and time at the top, the
 * replies as chat bubbles below, and an input for posting a new reply. init reads the Screenshot
 * extra and wires refresh and load-more around the base-class page counter. bindViews builds the
 * bubble adapter over listData and makes the first requestScreenshots call. requestScreenshots
 * fills the header and pages the replies into listData, and sendMessage posts the input and puts
 * the returned reply at the front. Both requests use the id of the Screenshot extra, so that extra
 * must be present when the activity starts.
 */
package net.valritor.video.ui.me;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravex.android.util.date.DateUtil;
import com.quaravex.android.util.device.DisplayUtil;
import com.quaravex.android.util.dialog.ShowDialog;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.toast.ToastUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.MyApplication;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.Reply;
import net.valritor.video.bean.Screenshot;
import net.valritor.video.bean.ScreenshotDetail;
import net.valritor.video.ui.video.JumpVideoPlayUtils;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.utils.SharePreUtils;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//截图吐槽
@ContentView(R.layout.activity_screenshot_feedback_detail)
public class ScreenshotBackDetailActivity extends BaseActivity implements  AbsListView.OnScrollListener{

    @ViewInject(R.id.tv_title)
    private TextView titleTv;

    //列表
    @ViewInject(R.id.lv_main)
    private ListView mainLv;

    //刷新
    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout mainSrl;

    @ViewInject(R.id.tv_top_date)
    private TextView tv_top_date;

    @ViewInject(R.id.tv_top_content)
    private TextView tv_top_content;

    @ViewInject(R.id.iv_top_image)
    private ImageView iv_top_image;

    @ViewInject(R.id.et_input_comment)
    private EditText et_input_comment;

    /**
     * Shared by reference with the adapter; sendMessage inserts at index 0, and requestScreenshots
     * clears it on page 1 and appends on later pages.
     */
    private List<Reply> listData = new ArrayList<>();
    private CommonAdapter<Reply> mAdapter;
    /**
     * Gives the id for both requests and the image URL for the header.
     */
    private Screenshot screenshot;
    /**
     * Stays null until the first successful response, so taps on tv_video_time do nothing before
     * then.
     */
    private ScreenshotDetail screenshotDetail;

    private int visibleLastIndex;   //最后的可视项索引

    @Override
    public void init() {
        screenshot = (Screenshot) getIntent().getSerializableExtra("Screenshot");
        //设置标题
        titleTv.setText(R.string.screenshots_back_title);

        mainSrl.setRefreshing(true);//开始刷新
        mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes requestScreenshots clear listData before adding, so a refresh
                // replaces the replies.
                page = 1;
                new LoadDataThread().start();
            }
        });
        mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // A failed load steps the page back in onFailure, so the next load asks for the
                // same page.
                page++;
                new LoadDataThread().start();
                mainSrl.setLoading(false);
            }
        });
        mainSrl.setRefreshing(false); //关闭刷新
    }

    @Override
    public void bindViews() {

        mAdapter = new CommonAdapter<Reply>(context, listData, R.layout.item_screenshot_feedback_detail) {
            @Override
            public void convert(ViewHolder helper, Reply item, int position) {
                TextView tv_item_time = helper.getView(R.id.tv_item_time);
                LinearLayout ll_content_layout = helper.getView(R.id.ll_content_layout);
                // Both the bubble and the icon are created again on each bind, so children left
                // from an earlier bind of this row are removed first.
                ll_content_layout.removeAllViews();

                try {
                    // created_at carries no year, so the current year is prefixed before parsing
                    // with "yyyy-MM-dd HH:mm".
                    long time = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm", DateUtil.getYear() + "-" +  item.getCreated_at()).getTime();
                    if (position > 0) {
                        long lastTime = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm", DateUtil.getYear() + "-" +  listData.get(position - 1).getCreated_at()).getTime();
                        // The time is hidden when the previous item's time minus this one is under
                        // 180000 ms (3 minutes). For example, times of 10:05 and 10:03 differ by
                        // 120000 ms, so the time is hidden. If the previous item is older, the
                        // difference is negative and the time is hidden as well. At position 0 the
                        // visibility is left as it was.
                        if (lastTime - time < 1000 * 60 * 3) {
                            tv_item_time.setVisibility(View.GONE);
                        } else {
                            tv_item_time.setVisibility(View.VISIBLE);
                        }
                    }
                    tv_item_time.setText(item.getCreated_at());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Used only for the icon's side padding: 40 dp / 8 gives 5 dp on each side.
                int dip40ToPx = DisplayUtil.dip2px(context, 40f);
                ImageView iv_icon = new ImageView(context);
                // The icon is a square of 40/360 of the screen width; for example a 1080 px screen
                // gives 120 px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MyApplication.screenW * 40 / 360, MyApplication.screenW * 40 / 360);
                iv_icon.setLayoutParams(params);
                iv_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv_icon.setPadding(dip40ToPx / 8, 0, dip40ToPx / 8, 0);
                //动态创建控件
                TextView tv_content = new TextView(context);
                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                tv_content.setBackgroundResource(R.drawable.bg_chat);
                tv_content.setTextColor(getColor_(R.color.c_text));
                // These paddings and the 32 px margins below are raw pixels, not dp.
                tv_content.setPadding(32, 16, 32, 16);
                tv_content.setText(item.getContent().trim());

                // Type 1 bubbles sit on the right, text first and then the user's own icon from
                // saved user info. Every other type sits on the left, icon first, with the app
                // logo.
                if (item.getType() == 1) {
                    contentParams.setMargins(0, 0, 32, 0);
                    tv_content.setLayoutParams(contentParams);
                    ll_content_layout.setGravity(Gravity.RIGHT);
                    ll_content_layout.addView(tv_content);
                    ll_content_layout.addView(iv_icon);
                    ImageHelper.load(iv_icon, SharePreUtils.getUserInfo(context).getIcon());
                } else {
                    contentParams.setMargins(32, 0, 0, 0);
                    tv_content.setLayoutParams(contentParams);
                    ll_content_layout.setGravity(Gravity.LEFT);
                    ll_content_layout.addView(iv_icon);
                    ll_content_layout.addView(tv_content);
                    iv_icon.setImageResource(R.mipmap.logo);
                }
            }
        };
        mainLv.setAdapter(mAdapter);
        et_input_comment.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    // The loading dialog shown here is dismissed by the send callbacks in
                    // onSuccess and onFailure, or by sendMessage on empty input.
                    ShowDialog.getInstance().showActivityAnimation(context, getString(R.string.loading));
                    sendMessage();
                }
                // Returning false lets the key event go on to the EditText's normal handling.
                return false;
            }
        });
        requestScreenshots();
    }

    @Event({R.id.ib_back, R.id.tv_send, R.id.tv_video_time})
    private void onXClick(View v) {
        switch (v.getId()) {
            case R.id.tv_video_time:
                if (screenshotDetail != null) {
                    // videotime is in seconds, as the player's nowtime. Example: 75 is passed as "75".
                    JumpVideoPlayUtils.jumpVideoPlay2(context, screenshotDetail.getShots().getVideoid(), screenshotDetail.getShots().getVideotime() +"", 1);
                }
                break;
            case R.id.ib_back:
                //后退
                finish();
                break;
            case R.id.tv_send:
                sendMessage();
                // After sending, the list jumps to its first item, where a reply added at index 0
                // appears. The keyboard is then hidden through the focused view's window token.
                mainLv.setSelectionAfterHeaderView();
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                et_input_comment.clearFocus();
                break;
        }
    }

    public void sendMessage() {
        // Only empty text is rejected; whitespace-only input is sent. Dismissing here closes the
        // dialog that the Enter-key path opened before calling.
        if (TextUtils.isEmpty(et_input_comment.getText().toString())) {
            ShowDialog.getInstance().dismiss();
            ToastUtil.showLongText(context, R.string.content_no_empty);
        } else {
            HttpHelper httpHelper = new HttpHelper(context);
            Map<String, String> map = new HashMap<>();
            // The reply is tied to the screenshot by "screenshots_id"; "content" is sent exactly
            // as typed.
            map.put("screenshots_id", screenshot.getId() + "");
            map.put("content", et_input_comment.getText().toString());
            httpHelper.request(HttpMethod.POST, "screenshotsmessages", map, new HttpHelper.HttpRequestCallBack() {

                @Override
                public void onLoading(long count, long current) {
                }

                @Override
                public void onSuccess(String t) {
                    ShowDialog.getInstance().dismiss();
                    //反馈成功
                    //添加
                    Reply reply = JsonUtil.convertJsonToObject(t, Reply.class);
                    listData.add(0, reply);
                    mAdapter.notifyDataSetChanged();
                    // The input is cleared only on success, so text from a failed send stays for
                    // another try.
                    et_input_comment.setText("");
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    ShowDialog.getInstance().dismiss();
                }
            });
        }
    }

    public void requestScreenshots() {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        // Fetches the detail for the current page at "screenshots/<id>". Every successful page
        // also rewrites the header.
        httpHelper.request(HttpMethod.GET, "screenshots/" + screenshot.getId(), map, new HttpHelper.HttpRequestCallBack() {

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onSuccess(String t) {
                screenshotDetail = JsonUtil.convertJsonToObject(t, ScreenshotDetail.class);
                tv_top_content.setText(screenshotDetail.getShots().getContent());
                tv_top_date.setText(screenshotDetail.getShots().getTime());
                ImageHelper.load(iv_top_image, screenshot.getImage());

                List<Reply> listReplyData = screenshotDetail.getReply();

                // Page 1 replaces listData; later pages append only when replies are returned, so
                // an empty page leaves the list as it was.
                if (page == 1) {
                    listData.clear();
                }
                if (listReplyData != null && listReplyData.size() > 0) {
                    listData.addAll(listReplyData);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Closes any loading dialog, steps back a page that failed to load, and shows the
                // server's message.
                ShowDialog.getInstance().dismiss();
                if (page > 1) {
                    page--;
                }
                ToastUtil.showShortText(context, strMsg);
            }
        });
    }

    //滑动监听
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //如果自动加载,可以在这里放置异步加载数据的代码
        if (mAdapter.getCount() == visibleLastIndex && scrollState == SCROLL_STATE_IDLE) {
            new LoadDataThread().start();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: firstVisibleItem 2 with 5 visible items gives 2+5-1 = 6.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    //加载回复列表线程
    private class LoadDataThread extends Thread {
        @Override
        public void run() {
            requestScreenshots();
            try {
                // This is a fixed 500 ms pause that is not tied to the request callbacks; after it
                // the handler stops the spinner.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(0x0101);
        }
    }

    /**
     * Built while the activity is constructed, so it handles messages on the UI thread. 0x0101
     * redraws and stops the spinner only if a refresh is still showing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x0101:
                    if (mainSrl.isRefreshing()) {
                        mAdapter.notifyDataSetChanged();
                        mainSrl.setRefreshing(false);
                    }
                    break;
            }
        }
    };

}
