/*
 * Shows a video's message board as a chat-style list of replies and lets the user post new ones.
 * The video comes from the launching intent, or is built from a message bean when no video info is
 * passed. requestScreenshots fetches the current page of replies into listData, which the adapter
 * renders; page 1 replaces the list and later pages append. Pull-to-refresh and load-more change
 * page and start LoadDataThread, which requests, waits 500 ms, then signals the handler to stop
 * the refresh spinner on the main thread. Posting sends the typed text and puts the returned reply
 * at the top of the list.
 */
package net.valritor.video.ui.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.skin.model.Label;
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
import net.valritor.video.bean.MessageDetailBean;
import net.valritor.video.bean.MessageListlBean;
import net.valritor.video.bean.Reply;
import net.valritor.video.bean.Video;
import net.valritor.video.bean.VideoInfo;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.utils.SharePreUtils;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_customer_feedback)
public class CustomerFeedbackActivity extends BaseActivity implements AbsListView.OnScrollListener{

    private TitleFragment titleFragment;
    @ViewInject(R.id.lv_main)
    private ListView mainLv;
    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout mainSrl;
    @ViewInject(R.id.tv_video_title)
    private TextView tv_video_title;
    @ViewInject(R.id.tv_video_introduction)
    private TextView tv_video_introduction;
    @ViewInject(R.id.et_input_comment)
    private EditText et_input_comment;
    @ViewInject(R.id.iv_open_down)
    private ImageView iv_open_down;
    @ViewInject(R.id.tv_open_down)
    private TextView tv_open_down;


    private CommonAdapter<Reply> mAdapter;
    /**
     * Updated by onScroll and compared with the adapter count in onScrollStateChanged to decide
     * whether to load.
     */
    private int visibleLastIndex = 0; // 最后的可视项索引
    private float progressTime;
    private Video video;
    private VideoInfo videoInfo;
    private MessageDetailBean screenshotDetail;
    private long seekToTime;
    private boolean isOpenDwon = true;

    /**
     * Shared by the adapter, requestScreenshots and the post callback; each change to it here is
     * followed by notifyDataSetChanged.
     */
    private List<Reply> listData = new ArrayList<>();
    private List<Label> listLabel = new ArrayList<>();


    @Override
    public void init() {
        progressTime = getIntent().getFloatExtra(JumpVideoPlayUtils.PROGRESS_TIME,0.0f);
        videoInfo = (VideoInfo) getIntent().getSerializableExtra("videoInfo");
        seekToTime = getIntent().getLongExtra("nowtime",0);
        tv_open_down.setText(R.string.click_close);
        // Scales the nowtime extra by 1000, so 42 becomes 42000.
        seekToTime = seekToTime * 1000;
        // Without a video info extra, the MessageListlBean extra has to be present; a bare Video
        // is built from its title and content so the header and later requests still have a video
        // object.
        if (videoInfo != null)
        {
            video = videoInfo.getVideoInfo();
            tv_video_title.setText(video.getTitle());
            tv_video_introduction.setText(video.getIntroduce());
            listLabel.addAll(video.getLabel());
        }
        else
        {
            MessageListlBean messageListlBean = (MessageListlBean) getIntent().getSerializableExtra("MessageListlBean");
            video = new Video();
            video.setIntroduce(messageListlBean.getContent());
            video.setTitle(messageListlBean.getTitle());
            videoInfo = new VideoInfo();
            videoInfo.setVideoInfo(video);
        }

        mainSrl.setRefreshing(true);
        mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);

        // A refresh restarts from page 1, so requestScreenshots clears the list before adding
        // results.
        mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                new LoadDataThread().start();
            }
        });

        // Load-more advances the page before loading; the loading indicator is reset right away,
        // not when the response arrives.
        mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                page++;
                new LoadDataThread().start();
                mainSrl.setLoading(false);
            }
        });
        // The spinner switched on above is switched off again before init returns; the first fetch
        // is started from bindViews.
        mainSrl.setRefreshing(false);
    }
    @Override
    protected void onResume() {
        // Forces portrait whenever the activity resumes in another orientation, and does so before
        // super.onResume.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }
    @Override
    public void bindViews() {

        // Hides any soft keyboard tied to the comment box's window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_input_comment.getWindowToken(), 0);
        getSupportFragmentManager().beginTransaction();
        titleFragment = new TitleFragment();

        // Posted replies are inserted at index 0 of listData, so they render at the top.
        mAdapter = new CommonAdapter<Reply>(context,listData,R.layout.item_screenshot_feedback_detail) {
            @Override
            public void convert(ViewHolder helper, Reply item, int position) {
                TextView tv_item_time = helper.getView(R.id.tv_item_time);
                LinearLayout ll_content_layout = helper.getView(R.id.ll_content_layout);
                // Rows are recycled and the icon and text views are added fresh on each bind, so
                // old children are removed first or they would pile up.
                ll_content_layout.removeAllViews();

                try {
                    // created_at carries no year, so a fixed year prefix is added to parse it as
                    // yyyy-MM-dd HH:mm.
                    long time = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm","2016-"+item.getCreated_at()).getTime();
                    if (position > 0) {
                        long lastTime = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm","2016-"+CustomerFeedbackActivity.this.listData.get(position - 1).getCreated_at()).getTime();
                        // The time label is hidden when the previous row's time minus this row's
                        // is under three minutes (180000 ms): 10:05 above 10:03 gives 120000 and
                        // hides it, 10:10 above 10:03 gives 420000 and shows it. A negative
                        // difference also hides it, and row 0 keeps whatever visibility it had.
                        if (lastTime - time < 60 * 3 * 1000) {
                            tv_item_time.setVisibility(View.GONE);
                        } else {
                            tv_item_time.setVisibility(View.VISIBLE);
                        }
                    }
                    tv_item_time.setText(item.getCreated_at());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Padding is one eighth of 40 dp in pixels, e.g. 120 px at density 3 gives 15 px.
                int dip40ToPx = DisplayUtil.dip2px(CustomerFeedbackActivity.this.context,40);
                int iconPadding = dip40ToPx/8;

                ImageView iv_icon = new ImageView(CustomerFeedbackActivity.this.context);
                // The icon is a square sized as 40/360 of the screen width, e.g. 120 px on a 1080
                // px wide screen.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MyApplication.screenW * 40 / 360, MyApplication.screenW * 40 / 360);
                iv_icon.setLayoutParams(params);
                iv_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv_icon.setPadding(iconPadding,0,iconPadding,0);
                TextView tv_content = new TextView(CustomerFeedbackActivity.this.context);
                // Weight 1 lets the text take the width left over after the icon.
                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,1.0f );
                tv_content.setLayoutParams(contentParams);
                tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tv_content.setText(" "+item.getContent());

                // Type 1 rows are right-aligned with text before the icon and show the stored user
                // icon; any other type puts the icon first with the app logo.
                if (item.getType() == 1)
                {
                    tv_content.setGravity(Gravity.RIGHT);
                    ll_content_layout.addView(tv_content);
                    ll_content_layout.addView(iv_icon);
                    ImageHelper.load(iv_icon,SharePreUtils.getUserInfo(CustomerFeedbackActivity.this.context).getIcon());
                }
                else
                {
                    ll_content_layout.addView(iv_icon);
                    ll_content_layout.addView(tv_content);
                    iv_icon.setImageResource(R.mipmap.logo);
                }


            }
        };
        mainLv.setAdapter(mAdapter);

        et_input_comment.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key release shows the loading dialog and posts; returning false lets
                // the key event carry on to the text field.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    ShowDialog.getInstance().showActivityAnimation(context,getString(R.string.loading));
                    screenshotsmessages();
                }
                return false;
            }
        });
        // Loads whatever page currently holds, directly rather than through LoadDataThread.
        requestScreenshots();
    }
    /**
     * Posts the input as a new reply for this video. Empty input only shows a toast (and ends the
     * loading dialog Enter showed).
     */
    public void screenshotsmessages()
    {
        if (TextUtils.isEmpty(et_input_comment.getText().toString()))
        {
            ShowDialog.getInstance().dismiss();
            ToastUtil.showLongText(context,R.string.content_no_empty);
        }
        else
        {
            HttpHelper httpHelper = new HttpHelper(context);
            Map<String,String> map = new HashMap<>();
            // The video id and raw text are sent as the videoid and content fields.
            map.put("videoid",""+video.getId());
            map.put("content",et_input_comment.getText().toString());
            httpHelper.request(HttpMethod.POST, "boards", map, new HttpHelper.HttpRequestCallBack() {
                @Override
                public void onLoading(long total, long current) {

                }

                @Override
                public void onSuccess(String t) {
                    ShowDialog.getInstance().dismiss();
                    // The response is parsed as the created reply and put at index 0 so it shows
                    // first, then the input is cleared.
                    Reply reply = JsonUtil.convertJsonToObject(t , Reply.class);
                    listData.add(0,reply);
                    mAdapter.notifyDataSetChanged();
                    et_input_comment.setText("");
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {

                    // A failed post only ends the dialog; the typed text is kept so it can be sent
                    // again.
                    ShowDialog.getInstance().dismiss();
                }
            });
        }
    }
    /**
     * Fetches one page of replies with GET boards/<video id> and the page number as a parameter.
     * Page 1 clears listData first so a refresh replaces it; later pages append. A null or empty
     * reply list leaves the data as it was but still refreshes the adapter.
     */
    public void requestScreenshots()
    {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String,String> map = new HashMap<>();
        map.put("page",""+page);
        httpHelper.request(HttpMethod.GET, "boards/"+video.getId(), map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onLoading(long total, long current) {

            }

            @Override
            public void onSuccess(String t) {
                screenshotDetail = JsonUtil.convertJsonToObject(t,MessageDetailBean.class);
                List<Reply> listReplyData = screenshotDetail.getReply();
                if (page == 1)
                {
                    listData.clear();
                }
                if (listReplyData != null && listReplyData.size() > 0)
                {
                    listData.addAll(listReplyData);
                }
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failed load-more asks for the same page next time.
                if (page > 1) {
                    page--;
                }
                ToastUtil.showShortText(context, strMsg);
            }
        });

    }

    /**
     * Back button handler, bound through the xUtils Event annotation; it closes the activity.
     */
    @Event({R.id.ib_back})
    private void onClick(View view)
    {
        switch (view.getId()){
            case R.id.ib_back:
                finish();
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Starts a load when scrolling stops with visibleLastIndex equal to the adapter count;
        // unlike onLoad, page is not changed, so the current page is requested again.
        if (mAdapter.getCount() == visibleLastIndex && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            new LoadDataThread().start();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Index of the last visible row: first row 10 with 5 visible gives 14.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }
    /**
     * Runs the request from a background thread, waits 500 ms, then sends message 257 so the
     * handler can stop the spinner; the wait is fixed and not tied to when the response arrives.
     */
    private class LoadDataThread extends Thread {
        @Override
        public void run() {
            requestScreenshots();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(257);
        }
    }
    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views; message 257 acts only while the spinner is showing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 257:
                    if (mainSrl.isRefreshing()) {
                        mAdapter.notifyDataSetChanged();
                        mainSrl.setRefreshing(false);
                    }
                    break;
            }
        }
    };
}
