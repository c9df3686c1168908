/*
 * Shows the paged video list for one brand and business inside a fragment, with the two ids passed
 * in as arguments by newInstance. requestVideoList sends a GET to "trademarks/<brandId>" with
 * businessId as a query parameter. On page 1 it replaces the list, on later pages it appends, and
 * it posts the adapter update to the list view. Refresh and load-more both change `page` and start
 * LoadDataThread, which calls the request directly, waits 500 ms and then messages the handler to
 * stop the spinner.
 */
package net.valritor.video.ui.business;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.adapter.VideoAdapter;
import net.valritor.video.base.BaseFragment;
import net.valritor.video.bean.VideoItem;
import net.valritor.video.ui.video.JumpVideoPlayUtils;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_public_listview)
public class ItemBusinessDetailFragment extends BaseFragment implements  AbsListView.OnScrollListener {

    @ViewInject(R.id.lv_main)
    private ListView mainLv;
    @ViewInject(R.id.rl_empty)
    private RelativeLayout emptyRl;
    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout mainSrl;
    @ViewInject(R.id.rl_toolbar)
    private RelativeLayout toolbarLl;

    private List<VideoItem> videoList = new ArrayList<>();

    private VideoAdapter mAdapter;

    private int brandId;//品牌id
    private int businessId;//商家id
    private int visibleLastIndex;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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
    };

    @Override
    public void init() {
        // Missing keys give -1; getArguments() is dereferenced directly, so the fragment needs
        // arguments set, as newInstance does.
        brandId = getArguments().getInt("brandId", -1);
        businessId = getArguments().getInt("businessId", -1);

        toolbarLl.setVisibility(View.GONE);

        mainSrl.setRefreshing(true);
        mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                new LoadDataThread().start();
            }
        });
        mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more always goes through LoadDataThread, and the loading footer is cleared
                // right after the thread starts.
                page++;
                new LoadDataThread().start();
                mainSrl.setLoading(false);
            }
        });
        mainSrl.setRefreshing(false);
    }

    @Override
    public void bindViews() {
        mAdapter = new VideoAdapter(context, videoList, R.layout.item_video);
        mainLv.setAdapter(mAdapter);
        mainLv.setEmptyView(emptyRl);
        mainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0) {
                    // An item whose flag is 1 only shows a toast; any other value opens the player
                    // with the item id and 1009.
                    if (1 == mAdapter.getItem(position).getIs_available()) {
                        ToastUtil.showLongText(context, R.string.available);
                    } else {
                        int videosId = mAdapter.getItem(position).getId();
                        try {
                            JumpVideoPlayUtils.jumpVideoPlay( context,videosId, 1009);
                        } catch (Exception e) {
                            ToastUtil.makeToast(context, ItemBusinessDetailFragment.this.getString(R.string.tips_video_err));
                        }
                    }
                }
            }
        });

        requestVideoList();
    }


    /**
     * Neither callback touches the spinner; only the handler's 0x101 message stops it.
     */
    public void requestVideoList() {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("limit", limit + "");
        // The path carries brandId, while the "brand_id" query parameter carries businessId.
        map.put("brand_id", businessId + "");
        httpHelper.request(HttpMethod.GET, "trademarks/" + brandId, map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                List<VideoItem> list = JsonUtil.convertJsonToList(t, VideoItem.class);

                if (page == 1) {
                    videoList.clear();
                }

                // On page 1 any non-null list is added, even an empty one, so the empty view can
                // show. Later pages add only non-empty lists. Anything else shows "no more
                // content", including a null list on page 1. Page is not lowered here, so an empty
                // page 3 leaves page at 3 and the next load-more asks for 4.
                if (list != null && page <= 1) {
                    videoList.addAll(list);
                } else if (list != null && list.size() > 0) {
                    videoList.addAll(list);
                } else {
                    ToastUtil.makeToast(context, context.getString(R.string.no_more_content));
                }
                // The notification is posted to the list view's thread because LoadDataThread
                // calls this request from a worker thread.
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

            // On a failure the list and the refresh indicator stay as they were.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failed load-more asks for the same page again next time.
                if (page > 1) {
                    page--;
                }
                // Shows the failure message given by the helper.
                ToastUtil.showShortText(context, strMsg);
            }
        });
    }


    /**
     * Takes businessId first and brandId second, and stores them under the keys that init reads.
     */
    public static ItemBusinessDetailFragment newInstance(int businessId, int brandId) {
        ItemBusinessDetailFragment mainFragment = new ItemBusinessDetailFragment();
        Bundle args = new Bundle();
        args.putInt("brandId", brandId);
        args.putInt("businessId", businessId);
        mainFragment.setArguments(args);
        return mainFragment;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mAdapter.getCount() == visibleLastIndex && scrollState == SCROLL_STATE_IDLE) {
            new LoadDataThread().start();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    private class LoadDataThread extends Thread {
        @Override
        public void run() {
            // Called directly on this worker thread, unlike the activity's version, which goes
            // through runOnUiThread.
            requestVideoList();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(0x101);
        }
    }
}
