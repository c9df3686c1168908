/*
 * Shows one page of screenshot feedback entries in a swipe-refresh list, filtered to replied or
 * unreplied by the "FeedBack" int argument. init reads that argument into typeReply, loads the
 * first page and wires pull-to-refresh (page back to 1) and load-more (next page), both of which
 * go through LoadDataThread. requestScreenshots sends a GET to "screenshots" with page and status,
 * and its callback clears or extends adapterList, the list the adapter built in bindViews reads
 * from. typeReply also picks how each row is laid out, since convert reads it for every row.
 */
package net.valritor.video.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import net.valritor.video.base.BaseFragment;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.Screenshot;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.TimeUtils;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.frag_recycler_swipe_base)
public class ScreenshotBackFragment extends BaseFragment implements AbsListView.OnScrollListener {
    /**
     * 已回复
     */
    public static final int TYPE_REPLY = 101;
    /**
     * 未回复
     */
    public static final int TYPE_NO_REPLY = 102;

    @ViewInject(R.id.lv_main)
    private ListView mainLv;
    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout mainSrl;
    @ViewInject(R.id.rl_empty)
    private RelativeLayout emptyRl;
    @ViewInject(R.id.tv_sign)
    private TextView signTv;
    private CommonAdapter<Screenshot> mAdapter;
    /**
     * Stays TYPE_REPLY when no arguments are given or the "FeedBack" key is absent.
     */
    private int typeReply = TYPE_REPLY;

    /**
     * Index of the last visible row, written by onScroll and compared in onScrollStateChanged.
     */
    private int visibleLastIndex;

    /**
     * Backing list handed to the adapter; the request callback clears and fills it in place
     * instead of replacing it, so the adapter keeps reading the same list.
     */
    private List<Screenshot> adapterList = new ArrayList<Screenshot>();

    @Override
    public void init() {
        // 修改空列表显示样式
        signTv.setText(getText(R.string.screenshot_feedback_empty));

        Bundle mBundle = getArguments();
        if (null != mBundle) {
            // getInt falls back to TYPE_REPLY when the key is missing, for example with an empty
            // Bundle.
            typeReply = mBundle.getInt("FeedBack", TYPE_REPLY);
        }

        // Runs the first load directly rather than through LoadDataThread, so no 500 ms wait or
        // indicator message follows it.
        requestScreenshots();

        mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts over from the first page, which makes the callback clear
                // adapterList before adding.
                page = 1;
                new LoadDataThread().start();
            }
        });
        mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more asks for the next page; onFailure steps page back if that request
                // fails.
                page++;
                new LoadDataThread().start();
                // The loading state is cleared right away, without waiting for the response.
                mainSrl.setLoading(false);
            }
        });

    }

    @Override
    public void bindViews() {
        signTv.setText(getText(R.string.screenshot_feedback_empty));

        // With no rows the list shows emptyRl, whose sign text was set to the empty-feedback
        // message.
        mainLv.setEmptyView(emptyRl);
        mAdapter = new CommonAdapter<Screenshot>(context, adapterList, R.layout.item_screenshot_feedback) {
            @Override
            public void convert(ViewHolder helper, Screenshot item, int position) {
                TextView tv_content = helper.getView(R.id.tv_content);
                helper.setImageByUrl(R.id.iv_video, item.getImage());
                // Video time is in seconds; it is widened to long before multiplying so the
                // milliseconds can't overflow int, e.g. 75 becomes 75000 ms for ms2Min.
                helper.setText(R.id.tv_video_time, TimeUtils.ms2Min((long) item.getVideotime() * 1000));
                helper.setText(R.id.tv_date, item.getTime());
                helper.setText(R.id.tv_logo_date, item.getReplytime());
                LinearLayout ll_logo_date = helper.getView(R.id.ll_logo_date);
                // Other typeReply values change neither the line count nor the date row, leaving
                // them as the recycled row view had them.
                switch (typeReply) {
                    case TYPE_REPLY:
                        tv_content.setMaxLines(2);
                        ll_logo_date.setVisibility(View.VISIBLE);
                        break;
                    case TYPE_NO_REPLY:
                        tv_content.setMaxLines(3);
                        ll_logo_date.setVisibility(View.GONE);
                        break;
                }
                helper.setText(R.id.tv_content, item.getContent());
                helper.setText(R.id.tv_title, item.getTitle());
            }
        };
        mainLv.setAdapter(mAdapter);
        mainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes adapterList directly, so the adapter and this list must stay
                // the same list.
                onClick(adapterList.get(position));
            }
        });
    }

    public void onClick(Screenshot item) {
        // Opens the detail screen, passing the whole Screenshot as the "Screenshot" extra.
        startActivity(new Intent(getActivity(), ScreenshotBackDetailActivity.class).putExtra("Screenshot", item));
    }

    public void requestScreenshots() {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        // page goes out as a decimal string, e.g. page 3 gives "3".
        map.put("page", "" + page);
        // Any typeReply other than the two constants sends no status parameter.
        switch (typeReply) {
            case TYPE_REPLY:
                map.put("status", "1");
                break;
            case TYPE_NO_REPLY:
                map.put("status", "0");
                break;
        }
        httpHelper.request(HttpMethod.GET, "screenshots", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                // A null result adds nothing; on page 1 the list has still been cleared, so the
                // empty view shows.
                List<Screenshot> listData = JsonUtil.convertJsonToList(t, Screenshot.class);

                if (page == 1) {
                    adapterList.clear();
                }

                // The first page adds any non-null result. A later page adds rows only when items
                // come back.
                if (listData != null && page <= 1) {
                    adapterList.addAll(listData);
                } else if (listData != null && listData.size() > 0) {
                    adapterList.addAll(listData);
                }

                mAdapter.notifyDataSetChanged();
            }

            // A failure leaves the list unchanged, shows the error and gives back a page that
            // load-more advanced, so the next load-more asks for it again.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Page 1 is never stepped below 1.
                if (page > 1) {
                    page--;
                }
                ToastUtil.showShortText(context, strMsg);
            }

            @Override
            public void onLoading(long count, long current) {
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 如果拖到底部并停止滚动，执行加载数据
        if (mAdapter.getCount() == visibleLastIndex && scrollState == SCROLL_STATE_IDLE) {
            // Loads with the current page through LoadDataThread, without advancing page.
            new LoadDataThread().start();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Zero-based index of the last visible row: first 5 with 4 visible gives 8.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Runs a request, sleeps 500 ms, then posts to handler so the refresh indicator is cleared by
     * the handler rather than on this thread.
     */
    private class LoadDataThread extends Thread {
        public void run() {
            requestScreenshots();
            try {
                // An interrupted sleep only prints the trace; the message is still sent.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(0x0101);
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x0101:
                    // Only ends a pull-to-refresh in progress; messages after load-more find it
                    // not refreshing and do nothing.
                    if (mainSrl.isRefreshing()) {
                        mAdapter.notifyDataSetChanged();
                        mainSrl.setRefreshing(false);
                    }
                    break;
            }
        }
    };

}
