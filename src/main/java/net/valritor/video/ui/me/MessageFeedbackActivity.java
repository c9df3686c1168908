/*
 * Lists the user's feedback board entries page by page in a pull-to-refresh list, and opens a
 * video's feedback screen when an entry is tapped. requestMessageFeedback fetches "boards" for the
 * inherited page and limit, replacing messageList on page 1 and appending on later pages. Refresh
 * and load-more change page and start a LoadDataThread. That thread requests, waits 500 ms, then
 * signals the main-thread handler to redraw and stop the spinner. Tapping a row fetches the video
 * by id and passes the parsed VideoInfo on to CustomerFeedbackActivity.
 */
package net.valritor.video.ui.me;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lecloud.leutils.TimerUtils;
import com.quaravex.android.util.dialog.ShowDialog;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.MessageListlBean;
import net.valritor.video.bean.VideoInfo;
import net.valritor.video.ui.video.CustomerFeedbackActivity;
import net.valritor.video.ui.video.JumpVideoPlayUtils;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.SharePreUtils;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_public_listview)
public class MessageFeedbackActivity extends BaseActivity implements AbsListView.OnScrollListener {

    @ViewInject(R.id.lv_main)
    private ListView mainLv;
    @ViewInject(R.id.rl_empty)
    private RelativeLayout emptyRl;

    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout mainSrl;
    @ViewInject(R.id.tv_sign)
    private TextView signTv;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    /**
     * Backing list shared with mAdapter. It is changed in the request callback and read by
     * position in the item click listener.
     */
    private List<MessageListlBean> messageList = new ArrayList<MessageListlBean>();
    private CommonAdapter mAdapter;
    /**
     * Index of the last visible row. It is updated on every scroll and compared with the adapter
     * count when scrolling stops.
     */
    private int visibleLastIndex;

    /**
     * Created while the activity is constructed, so its messages are handled on the main thread
     * even when LoadDataThread posts them.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // data loaded: stop the refresh indicator
                case 257:
                    // Only acts while a refresh is showing. After a load-more, 257 arrives with
                    // isRefreshing false and is ignored here.
                    if (mainSrl.isRefreshing()) {
                        mAdapter.notifyDataSetChanged();
                        mainSrl.setRefreshing(false);
                    }
                    break;
            }
        }

    };

    @Override
    public void init() {
        signTv.setText(getText(R.string.message_feedback_empty));
        tv_title.setText(R.string.message_feedback);
        // Refreshing is switched on here and off again at the end of init with no load in between;
        // the first page is requested from bindViews instead.
        mainSrl.setRefreshing(true);
        mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resets to the first page, so the next non-empty response clears messageList
                // before adding.
                page = 1;
                new LoadDataThread().start();
            }
        });
        mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {

            @Override
            public void onLoad() {
                // Advances one page before the thread reads page. Example: page 2 becomes 3, and
                // the request asks for page 3. The load indicator is cleared right away, not when
                // the data arrives.
                page = page + 1;
                new LoadDataThread().start();
                mainSrl.setLoading(false);
            }
        });
        mainSrl.setRefreshing(false);

        mainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes messageList directly; the numeric video id is turned into a
                // string for the request path.
                getVideoDetail("" + messageList.get(position).getVideoid());
            }

        });
    }

    @Event(R.id.ib_back)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void bindViews() {
        mAdapter = new CommonAdapter<MessageListlBean>(context, messageList, R.layout.item_message_list) {

            @Override
            public void convert(ViewHolder helper, MessageListlBean item, int position) {

                helper.setImageByUrl(R.id.iv_comment_icon, item.getImage());
                helper.setText(R.id.tv_comment_videoTime, TimerUtils.stringForTime(item.getVideotime()));
                helper.setText(R.id.tv_comment_title, item.getTitle());
                helper.setText(R.id.tv_date, item.getCreated_at());
            }
        };
        mainLv.setAdapter(mAdapter);
        mainLv.setEmptyView(emptyRl);

        requestMessageFeedback();
    }

    private void getVideoDetail(final String videoId) {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<String, String>();
        // Sends the list's current page and limit, the stored user id and type 1 as query
        // parameters alongside the video path.
        map.put("page", "" + page);
        map.put("userid", "" + SharePreUtils.getUserId(context));
        map.put("limit", "" + limit);
        map.put("type", "1");
        httpHelper.request(HttpMethod.GET, "videos/" + videoId, map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                // The parsed VideoInfo and the id string both go into the intent. The failure
                // callback is empty, so a failed request opens nothing.
                VideoInfo videoInfo = JsonUtil.convertJsonToObject(res, VideoInfo.class);
                Intent intent = new Intent(context, CustomerFeedbackActivity.class);
                intent.putExtra(JumpVideoPlayUtils.VIDEO_ID, videoId);
                intent.putExtra("videoInfo", videoInfo);
                startActivity(intent);
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }

    private void requestMessageFeedback() {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", "" + page);
        map.put("limit", "" + limit);
        httpHelper.request(HttpMethod.GET, "boards", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {

                // An empty or unparsable response leaves messageList untouched, so a page past the
                // end keeps the old rows; the else branch only closes a dialog.
                List<MessageListlBean> messageBeans = JsonUtil.convertJsonToList(res, MessageListlBean.class);
                if (messageBeans != null && messageBeans.size() > 0) {
                    // Page 1 replaces the list and later pages append. Example: a refresh while 10
                    // rows are shown clears them and shows the new first page.
                    if (page == 1) {
                        messageList.clear();
                    }
                    messageList.addAll(messageBeans);
                    mAdapter.notifyDataSetChanged();

                } else {
                    ShowDialog.getInstance().dismiss();
                }
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Undoes the load-more increment so the same page is asked for next time. Example:
                // page 3 fails, page drops back to 2, and the next load asks for 3 again. Page 1
                // is never lowered.
                if (page > 1) {
                    page--;
                }
                ToastUtil.showShortText(context, strMsg);
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Starts a load without advancing page, so the current page is requested again.
        if ((mAdapter.getCount() == visibleLastIndex) && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 如果拖到最后
            new LoadDataThread().start();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with firstVisibleItem 10 and 5 rows visible, rows 10 to 14 are on screen and
        // the value is 14.
        visibleLastIndex = (firstVisibleItem + visibleItemCount) - 1;
    }

    private class LoadDataThread extends Thread {

        @Override
        public void run() {
            // The 257 signal is sent after the sleep whatever the outcome of the request; it is
            // not tied to the request's callback.
            requestMessageFeedback();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(257);
        }

    }

}
