/*
 * Shows a paged ranking of videos for one category and period (daily or weekly, taken from the
 * fragment arguments), fetched with GET "video/videorank". Each row shows counts plus three icons
 * that mark whether a PDF, web content and video exist. Pull-to-refresh resets page to 1 and
 * load-more increments it; both run requestRankData on a new LoadDataThread, and a handler message
 * then ends the refresh spinner. Responses replace or extend mList, and a failed load-more steps
 * page back. Tapping a row either shows a toast or opens the player.
 */
package net.valritor.video.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import net.valritor.video.bean.VideoItem;
import net.valritor.video.ui.video.JumpVideoPlayUtils;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.frag_recycler_swipe_base)
public class ClickRankFragment extends BaseFragment implements AbsListView.OnScrollListener{

    @ViewInject(R.id.tv_sign)
    private TextView signTv;
    @ViewInject(R.id.lv_main)
    private ListView mainLv;
    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout mainSrl;
    @ViewInject(R.id.rl_empty)
    private RelativeLayout emptyRl;
    private CommonAdapter<VideoItem> mAdapter;
    /**
     * RANK_DAILY or RANK_WEEKLY, read from the "type" argument; it chooses the timeType sent to
     * the server.
     */
    private int typeRank = RANK_DAILY;
    private int visibleLastIndex;   //ListView最后一项索引
    /**
     * Backing rows for the adapter, changed in place by requestRankData and never reassigned.
     */
    private List<VideoItem> mList = new ArrayList<VideoItem>();
    /**
     * Rank types passed by the activity under the "type" argument key.
     */
    public static final int RANK_DAILY = 101;
    public static final int RANK_WEEKLY = 102;
    private int categoryId;

    @Override
    public void init() {
        signTv.setText(getText(R.string.brand_video_empty));

        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // If a key is absent, the values fall back to the daily ranking and category 0.
            typeRank = mBundle.getInt("type", RANK_DAILY);
            categoryId = mBundle.getInt("categoryId", 0);
        }
    }

    @Override
    public void bindViews() {
        // Whichever of init and bindViews sets signTv last decides the empty-state text.
        signTv.setText(getText(R.string.screenshot_feedback_empty));
        // The empty layout is shown whenever the adapter has no rows.
        mainLv.setEmptyView(emptyRl);
        mainSrl.setRefreshing(true);
        mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down restarts from page 1, which makes the response replace the whole
                // list.
                page = 1;
                new LoadDataThread().start();
            }
        });
        mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // page is advanced before the request is sent; onFailure steps it back if the load
                // fails.
                page++;
                new LoadDataThread().start();
                // The loading indicator is cleared as soon as the thread starts, not when the
                // response arrives.
                mainSrl.setLoading(false);
            }
        });

        mainSrl.setRefreshing(false);

        mAdapter = new CommonAdapter<VideoItem>(context, mList, R.layout.item_video_rank) {
            @Override
            public void convert(ViewHolder helper, VideoItem item, int position) {
                helper.setText(R.id.tv_video_title, item.getTitle());
                helper.setText(R.id.watch_number_text, item.getPlaynum());
                helper.setText(R.id.collection_number_text, item.getCollection());
                helper.setText(R.id.comment_number_text, item.getComment());
                helper.setImageByUrl(R.id.iv_video_image, item.getImage());
                ImageView iv_doc = helper.getView(R.id.iv_doc);
                ImageView iv_web = helper.getView(R.id.iv_web);
                ImageView iv_video = helper.getView(R.id.iv_video);
                // pdf
                if (TextUtils.isEmpty(item.getPdf())) {
                    // A null or empty pdf value selects the off icon.
                    iv_doc.setImageResource(R.mipmap.ic_doc_off);
                } else {
                    iv_doc.setImageResource(R.mipmap.ic_doc);
                }
                //0或1 是否有网页文档
                if (item.getHasContent() == 0) {
                    // Only 0 selects the off icon; any other value shows the web icon.
                    iv_web.setImageResource(R.mipmap.ic_web_off);
                } else {
                    iv_web.setImageResource(R.mipmap.ic_web);
                }
                //是否有视频 0或1
                if (item.getIs_video() == 0) {
                    iv_video.setImageResource(R.mipmap.ic_video_off);
                } else {
                    iv_video.setImageResource(R.mipmap.ic_video);
                }
                switch (typeRank) {
                    case RANK_DAILY:
                        break;
                    case RANK_WEEKLY:
                        break;
                }
            }
        };
        mainLv.setAdapter(mAdapter);
        mainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0) {
                    // Items flagged with is_available equal to 1 only show a toast; other items
                    // open the player with the item's id.
                    if (1 == mList.get(position).getIs_available()) {
                        ToastUtil.showLongText(context, R.string.available);
                    } else {
                        int videosId = mAdapter.getItem(position).getId();
                        try {
                            JumpVideoPlayUtils.jumpVideoPlay(context, videosId,1007);
                        } catch (Exception err) {
                            // Any exception from opening the player is shown as an error toast
                            // instead of propagating.
                            ToastUtil.makeToast(context, getString(R.string.tips_video_err));
                        }
                    }
                }
            }
        });

        requestRankData();
    }


    /**
     * Builds GET parameters from the current page, the category and the rank type, and its
     * callbacks update mList and page. A typeRank other than the two constants sends no timeType
     * at all.
     */
    public void requestRankData() {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        map.put("categoryid", "" + categoryId);
        switch (typeRank) {
            case RANK_DAILY:
                map.put("timeType", "1");
                break;
            case RANK_WEEKLY:
                map.put("timeType", "2");
                break;
        }
        httpHelper.request(HttpMethod.GET, "video/videorank", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                // Page 1 replaces the list. A later page is appended when it holds any items,
                // and a null result leaves the list unchanged.
                List<VideoItem> listData = JsonUtil.convertJsonToList(t, VideoItem.class);

                if (page == 1) {
                    mList.clear();
                }
                // For example, after a load-more to page 3 that returns an empty list, mList is
                // unchanged and page stays at 3, so the next load-more asks for page 4.
                if (listData != null && page <= 1) {
                    mList.addAll(listData);
                } else if (listData != null && listData.size() > 0) {
                    mList.addAll(listData);
                }
                // Redraws the rows after any success, including when nothing was added.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failed load-more asks for the same page again next time.
                if (page > 1) {
                    page--;
                }
                // strMsg comes straight from the HTTP helper and is shown as a short toast.
                ToastUtil.showShortText(context, strMsg);
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Starts a load when scrolling stops and visibleLastIndex equals the row count; page is
        // not changed here, so the current page is requested again.
        if (mAdapter.getCount() == visibleLastIndex && scrollState == SCROLL_STATE_IDLE) {
            new LoadDataThread().start();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, firstVisibleItem 5 with 8 visible rows gives index 12.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Calls requestRankData away from the starting thread, then posts message 0x0101 as soon as
     * that call returns.
     */
    private class LoadDataThread extends Thread {
        @Override
        public void run() {
            // 处理加载数据
            requestRankData();
            // 通知刷新UI
            handler.sendEmptyMessage(0x0101);
        }
    }

    /**
     * Created without a Looper, the handler binds to the thread that constructs the fragment, so
     * handleMessage runs there rather than on the load thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x0101:
                    // Acts only while a refresh is in progress: it redraws the list and hides the
                    // spinner.
                    if (mainSrl.isRefreshing()) {
                        mAdapter.notifyDataSetChanged();
                        mainSrl.setRefreshing(false);

                    }
                    break;
                default:
                    break;
            }

        }
    };
}
