/*
 * Shows a paged list of business entries, fetched either by category or by keyword search. init
 * reads the arguments that pick the mode, and bindViews builds the adapter and sends the first
 * request for page 1. Pull-to-refresh and load-more set the shared page counter and start a
 * LoadDataThread, which posts the matching request to the main thread and, 500 ms later, tells the
 * handler to stop the refresh animation. Both request callbacks replace mList when page is 1 and
 * append to it otherwise, so page must be set before a load starts.
 */
package net.valritor.video.ui.business;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quaravex.android.util.dialog.ShowDialog;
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
import net.valritor.video.bean.BusinessVideoInfo;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_public_listview)
public class ItemBusinessFragment extends BaseFragment implements AbsListView.OnScrollListener {
    public static final String TAG = ItemBusinessFragment.class.getSimpleName();
    /**
     * Sent only by LoadDataThread and handled only by the handler below.
     */
    private static final int PUBLIC_LISTVIEW_REFRESH_DATA_CODE = 0x101;
    @ViewInject(R.id.rl_toolbar)
    private RelativeLayout toolbarLl;
    @ViewInject(R.id.lv_main)
    private ListView mainLv;
    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout mainSrl;
    @ViewInject(R.id.rl_empty)
    private RelativeLayout emptyRl;
    private CommonAdapter<BusinessVideoInfo> mAdapter;
    /**
     * Backs mAdapter, so the request callbacks change this list in place and then call
     * notifyDataSetChanged.
     */
    private List<BusinessVideoInfo> mList = new ArrayList<>();

    /**
     * bindViews picks the first request by whether this is null.
     */
    public String categoryId;

    /*type=0--category 类别
    type=1--keyword 关键字*/
    /*关键字搜索用到的*/
    private int type;
    private String keyword;
    /**
     * Updated by onScroll and compared with the adapter count in onScrollStateChanged.
     */
    private int visibleLastIndex;

    /**
     * 刷新完成后更新列表并停止刷新动画
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PUBLIC_LISTVIEW_REFRESH_DATA_CODE:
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
        mainSrl.setRefreshing(true);
        toolbarLl.setVisibility(View.GONE);
        Bundle mBundle = getArguments();
        // Read before the branch, so keyword is "" rather than null in category mode.
        keyword = mBundle.getString("keyword", "");
        type = mBundle.getInt("SEARCH_TYPE", 0);
        // type 0 means category browsing and any other value means keyword search. A missing id
        // argument falls back to category "1", so categoryId is never null after a category init.
        if (type != 0) {
            keyword = mBundle.getString("keyword", "");
        } else {
            categoryId = mBundle.getString(BusinessFragment.BUSINESS_FRAGMENT_ID, "1");
        }

        mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes the callback clear mList before adding the fresh
                // results.
                page = 1;
                new LoadDataThread().start();
            }
        });

        mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The page goes up before the thread starts, so the request asks for the next
                // page.
                page++;
                new LoadDataThread().start();
                // Clears the loading state at once, without waiting for the response.
                mainSrl.setLoading(false);
            }
        });
        // init ends with the spinner off, so the first load does not wait on the handler to stop
        // it.
        mainSrl.setRefreshing(false);
    }

    @Override
    public void bindViews() {
        mAdapter = new CommonAdapter<BusinessVideoInfo>(context, mList, R.layout.item_business) {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void convert(ViewHolder helper, BusinessVideoInfo item, int position) {
                ImageView iv_video_ic = helper.getView(R.id.iv_video_ic);
                ImageHelper.load(context, iv_video_ic, mAdapter.getItem(position).getLogo(), R.drawable.loading, 0, 320, 180);
                helper.setText(R.id.tv_title, item.getName());
                helper.setText(R.id.tv_introduce, item.getBrief());
                helper.setText(R.id.tv_play_num, item.getClick());
                helper.setText(R.id.tv_collection, item.getVideonum());
            }
        };

        mainLv.setAdapter(mAdapter);
        mainLv.setEmptyView(emptyRl);
        mainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, BusinessDetailActivity.class);
                Bundle mBundle = new Bundle();
                // Parses the entry's string id, so an id that is not numeric throws
                // NumberFormatException here.
                mBundle.putInt("Id", Integer.valueOf(mAdapter.getItem((int)id).getId()));
                mBundle.putString("name", mAdapter.getItem((int)id).getName());
                startActivity(intent.putExtras(mBundle));
            }
        });

        // categoryId stays null only when init took the keyword branch.
        if (categoryId != null) {
            requestBusinessData();
        }else {
            requestBusinessKeyWord();
        }

    }

    /**
     * 根据关键字搜索
     */
    public void requestBusinessKeyWord() {
        // Modal loading dialog, dismissed in both onSuccess and onFailure.
        ShowDialog.getInstance().showActivityAnimation(context, getString(R.string.loading));
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("limit", limit + "");
        map.put("keyword", keyword);
        httpHelper.request(HttpMethod.GET, "searchbrands", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                ShowDialog.getInstance().dismiss();
                List<BusinessVideoInfo> listData = JsonUtil.convertJsonToList(response, BusinessVideoInfo.class);
                // Page 1 replaces the list, and later pages append to it.
                if (page == 1) {
                    mList.clear();
                }
                if (listData != null && listData.size() > 0) {
                    mList.addAll(listData);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                ShowDialog.getInstance().dismiss();
                // A failed load-more asks for the same page again next time.
                if (page > 1) {
                    page--;
                }
                ToastUtil.showShortText(context, strMsg);
            }
        });
    }

    /**
     * 按类别获取品牌
     */
    public void requestBusinessData() {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("limit", limit + "");
        map.put("categoryid", categoryId);
        httpHelper.request(HttpMethod.GET, "brands", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                // Same paging rule as the keyword search, but the entries are filtered.
                List<BusinessVideoInfo> listData = JsonUtil.convertJsonToList(response, BusinessVideoInfo.class);
                if (page == 1) {
                    mList.clear();
                }
                if (listData != null && listData.size() > 0) {
                    for (BusinessVideoInfo bvi : listData) {
                        // Keeps only entries with at least one video. For example, videonum values
                        // "0", "5" and "2" add two entries. A value that is not numeric throws
                        // NumberFormatException.
                        if (Integer.parseInt(bvi.getVideonum()) > 0) {//videonum > 0
                            mList.add(bvi);
                        }
                    }
                } else {
                    // A null or empty page adds nothing, shows this toast and still refreshes the
                    // adapter.
                    ToastUtil.makeToast(context, context.getString(R.string.no_more_content));
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                // A failed load-more asks for the same page again next time.
                if (page > 1) {
                    page--;
                }
                ToastUtil.showShortText(context, strMsg);
            }
        });
    }

    /**
     * Changes only keyword and type, not categoryId. The new values are used by the next
     * LoadDataThread, which chooses its request by type.
     */
    public void setKeyword(Bundle mBundle) {
        keyword = mBundle.getString("keyword", "");
        type = mBundle.getInt("SEARCH_TYPE", 0);
    }

    /**
     * 滚动状态改变
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Starts a load without changing page, so it asks again for the current page.
        if (mAdapter.getCount() == visibleLastIndex && scrollState == SCROLL_STATE_IDLE) {
            new LoadDataThread().start();
        }
    }

    /**
     * 滚动事件监听
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The index of the last row on screen. For example, first row 10 with 5 rows visible gives
        // 14.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }


    /**
     * 多线程
     */
    private class LoadDataThread extends Thread {
        @Override
        public void run() {
            // Chooses the request by type, while bindViews chooses by categoryId. init keeps the
            // two in step because categoryId is set only when type is 0. The keyword search shows
            // a dialog, so the request is made on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (type == 0) {
                        requestBusinessData();
                    } else {
                        requestBusinessKeyWord();
                    }
                }
            });
            // The pause is not tied to the response. A slower response still updates the list
            // through its own notifyDataSetChanged after the refresh message has run.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Sent 500 ms after the request is posted, from this worker thread. The handler
            // applies it only while the pull-to-refresh animation is still showing.
            handler.sendEmptyMessage(PUBLIC_LISTVIEW_REFRESH_DATA_CODE);
        }
    }

}
