/*
 * Lists push messages for the pid that arrives as an intent extra. Messages are paged from the
 * device/pushmsg endpoint into mList, which the CommonAdapter reads directly. bindViews sends the
 * first request and builds the adapter. Pull-down resets page to 1 and pull-up advances it, both
 * through LoadDataThread, which requests the page and then signals handler to stop the refresh
 * indicator. Tapping a message opens DeviceMessageDetailActivity for type 1 or plays a video for
 * type 2, and other types do nothing.
 */
package net.valritor.video.ui.device;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import net.valritor.video.bean.DeviceMessage;
import net.valritor.video.ui.video.JumpVideoPlayUtils;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * description : 设备消息
 */
@ContentView(R.layout.activity_public_listview)
public class DeviceMessageActivity extends BaseActivity implements AbsListView.OnScrollListener {
    @ViewInject(R.id.tv_title)
    private TextView titleTv;
    @ViewInject(R.id.lv_main)
    private ListView mainLv;
    @ViewInject(R.id.rl_empty)
    private RelativeLayout emptyRl;
    private CommonAdapter<DeviceMessage> mAdapter;
    private List<DeviceMessage> mList = new ArrayList<>();
    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout mainSrl;
    private int visibleLastIndex;
    /**
     * Value of the "pid" extra, 0 when absent, sent with every page request.
     */
    private int pid;

    @Override
    public void init() {
        if (getIntent() != null) {
            pid = getIntent().getIntExtra("pid", 0);
            titleTv.setText(getText(R.string.device_message));
            mainSrl.setRefreshing(true);
            mainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes mList directly, because the adapter is built on that same
                    // list.
                    DeviceMessage message = mList.get(position);
                    // A type 1 message carries its whole text, so title, time and content are
                    // handed over as extras and the detail screen needs no request.
                    if (message.getType() == 1) {
                        Intent intent = new Intent(context, DeviceMessageDetailActivity.class);
                        intent.putExtra("title", message.getTitle());
                        intent.putExtra("time", message.getTime());
                        intent.putExtra("content", message.getContent());
                        startActivity(intent);
                    }
                    if (message.getType() == 2) {
                        // A type 2 message hands its type_id to JumpVideoPlayUtils to start
                        // playback.
                        JumpVideoPlayUtils.jumpVideoPlay(context, message.getType_id(), 1);
                    }

                }
            });
            mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light,
                    android.R.color.holo_green_light, android.R.color.holo_red_light);
            // 设置监听器
            mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Page 1 makes requestDeviceMessage clear mList before it adds the response.
                    page = 1;
                    new LoadDataThread().start();
                }
            });
            // 实现加载监听
            mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
                @Override
                public void onLoad() {
                    page++;
                    new LoadDataThread().start();
                    // Ends the loading state right away, not when the request returns.
                    mainSrl.setLoading(false);// 设置加载完成
                }
            });
            mainSrl.setRefreshing(false);
        }
    }

    @Event(value = {R.id.ib_back})
    private void onXClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }

    @Override
    public void bindViews() {
        // The first page is requested here with page as it stands, before the adapter below is
        // created. The callback touches mAdapter only inside the post to mainLv.
        requestDeviceMessage();
        mAdapter = new CommonAdapter<DeviceMessage>(context, mList, R.layout.item_device_message) {
            @Override
            public void convert(ViewHolder helper, DeviceMessage item, int position) {
                helper.setText(R.id.tv_title, item.getTitle());
                helper.setText(R.id.tv_time, item.getTime());
                // Type 2 shows the video icon; other types the layout's message icon, also in a
                // recycled row.
                if (item.getType() == 2) {
                    helper.setImageResource(R.id.iv_icon, R.mipmap.ic_video);
                } else {
                    helper.setImageResource(R.id.iv_icon, android.R.drawable.ic_dialog_email);
                }
            }
        };
        mainLv.setAdapter(mAdapter);
        // With the empty view set, the ListView shows emptyRl whenever the adapter has no rows,
        // for example when page 1 comes back empty.
        mainLv.setEmptyView(emptyRl);
    }

    /**
     * Fetches one page of messages for pid. onFailure steps page back and shows the error, so the
     * list stays unchanged.
     */
    private void requestDeviceMessage() {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        map.put("limit", "" + limit);
        map.put("pid", "" + pid);
        httpHelper.request(HttpMethod.GET, "device/pushmsg", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                // Parsed as a list of DeviceMessage. A null result on page 1 still leaves mList
                // cleared, which shows the empty view.
                List<DeviceMessage> list = JsonUtil.convertJsonToList(t, DeviceMessage.class);
                if (page == 1) {
                    mList.clear();
                }
                // Page 1 replaces the list. A later page is appended when it has any message.
                if (list != null && page <= 1) {
                    mList.addAll(list);
                } else if (list != null && list.size() > 0) {
                    mList.addAll(list);
                }
                // The adapter is notified through a post on mainLv, so the refresh runs in the UI
                // thread's queue.
                mainLv.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failed later page is asked again by the next pull-up.
                if (page > 1) {
                    page--;
                }
                ToastUtil.showShortText(context, strMsg);
            }
        });
    }

    // 处理UI
    private Handler handler = new Handler() {
        // On 0x101 from LoadDataThread, it refreshes the adapter and stops the indicator, but only
        // while a pull-down refresh is showing.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x101:
                    if (mainSrl.isRefreshing()) {
                        mAdapter.notifyDataSetChanged();
                        mainSrl.setRefreshing(false);
                    }
                    break;

            }
        }

        ;
    };

    /**
     * 滑动监听器，滑到底部时自动加载更多
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 总条数等于最后一个可见索引并且滑动状态为停止
        if (mAdapter.getCount() == visibleLastIndex
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 开启线程去获取数据
            new LoadDataThread().start();
        }
    }

    /**
     * For example, firstVisibleItem 3 with 10 rows visible stores 12.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // 最后一个可见索引 = 第一个可见索引 + 总可见数 - 1
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * 加载数据，开启线程延时0.5秒
     */
    private class LoadDataThread extends Thread {
        /**
         * Runs the request from this worker thread, sleeps 500 ms, then messages handler on the
         * main looper.
         */
        public void run() {
            requestDeviceMessage();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 通过Handler发送消息到主线程中，handlerMessage中接收到就停止刷新
            handler.sendEmptyMessage(0x101);
        }
    }
}
