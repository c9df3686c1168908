/*
 * Shows a paged list of businesses in an Android screen: the recommended list at first, then
 * keyword results once a search is run from the text field or the search button. Both request
 * methods share the inherited `page` and `limit` values and the `keyword` field. A null keyword
 * sends paging to the recommended endpoint, and any other value sends it to the keyword endpoint.
 * Pull-to-refresh resets `page` to 1 and starts LoadDataThread. That thread posts the request to
 * the main thread, waits 500 ms and then messages the handler, which stops the spinner if it is
 * still showing.
 */
package net.valritor.video.ui.business;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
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
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.BusinessVideoInfo;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_business_search)
public class BusinessSearchActivity extends BaseActivity implements AbsListView.OnScrollListener {
    @ViewInject(R.id.rl_empty)
    private RelativeLayout emptyRl;
    @ViewInject(R.id.et_search_content)
    private EditText searchCet;
    @ViewInject(R.id.tv_select_type)
    private TextView searchTypeTv;
    @ViewInject(R.id.lv_main)
    private ListView mainLv;
    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout mainSrl;
    /**
     * Backing list of the adapter; both success callbacks clear it on page 1 and append on later
     * pages, then notify the adapter, so the same list object stays bound.
     */
    private List<BusinessVideoInfo> mList = new ArrayList<>();
    private CommonAdapter<BusinessVideoInfo> mAdapter;

    /**
     * Null until Search runs; after that it decides which request refresh, load-more and
     * LoadDataThread make.
     */
    private String keyword;
    /**
     * Written by onScroll and read by onScrollStateChanged.
     */
    private int visibleLastIndex;

    /**
     * Receives message 0x101 from LoadDataThread once its 500 ms wait ends, to finish a refresh
     * that is still showing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x101:
                    // Checked because a request callback may already have stopped the spinner and
                    // notified the adapter; in that case nothing is repeated.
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
        mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 so the success handler clears the list before adding
                // the new rows.
                page = 1;
                new LoadDataThread().start();
            }
        });
        mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more moves to the next page so results are appended, asked for on this
                // thread (the requests start the spinner). The loading footer is cleared as soon as
                // the request is sent, not when it ends.
                page++;
                if (keyword == null) {
                    requestRecommendBusiness();
                } else {
                    requestBusinessKeyWord();
                }
                mainSrl.setLoading(false);
            }
        });
        // The spinner is off when init returns; each request turns it on again when it starts.
        mainSrl.setRefreshing(false);
    }

    @Override
    public void bindViews() {
        searchTypeTv.setText(R.string.business);
        searchTypeTv.setTextColor(getColor_(R.color.c_primary));
        // Each row shows the item's logo, name, brief, click count and video count.
        mAdapter = new CommonAdapter<BusinessVideoInfo>(context, mList, R.layout.item_business) {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void convert(ViewHolder helper, BusinessVideoInfo item, final int position) {
                ImageView iv_video_ic = helper.getView(R.id.iv_video_ic);
                ImageHelper.load(context, iv_video_ic, mAdapter.getItem(position).getLogo(),
                        R.drawable.loading, 0, 320, 180);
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
                // The item is looked up with the row id cast to int, and its string id is parsed
                // by Integer.valueOf, which throws NumberFormatException for a non-numeric id; the
                // detail screen gets it as "Id" together with "name".
                mBundle.putInt("Id", Integer.valueOf(mAdapter.getItem((int) id).getId()));
                mBundle.putString("name", mAdapter.getItem((int) id).getName());
                startActivity(intent.putExtras(mBundle));
            }
        });

        searchCet.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Both key down and key up reach this listener, so acting only on ACTION_UP makes
                // one Enter press search once; returning false lets the EditText handle the key as
                // well.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    Search();
                }
                return false;
            }
        });

        // The first load is the recommended list, since keyword is still null.
        requestRecommendBusiness();
    }

    @Event({R.id.ib_back, R.id.tv_search})
    private void onXClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_search:
                Search();
                break;
        }
    }

    /**
     * 搜索
     */
    public void Search() {
        // The text is stored even when empty; an empty string is not null, so later refreshes and
        // load-more then use the keyword request even though this call sends nothing.
        keyword = searchCet.getText().toString();
        if (keyword != null && !keyword.isEmpty()) {
            page = 1;
            requestBusinessKeyWord();
        }
        // The keyboard is hidden whether or not a search was sent.
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(searchCet.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //商家搜索
    public void requestBusinessKeyWord() {
        // The spinner is shown before sending; both callbacks turn it off.
        mainSrl.setRefreshing(true);
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("limit", limit + "");
        map.put("keyword", keyword);
        httpHelper.request(HttpMethod.GET, "searchbrands", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                mainSrl.setRefreshing(false);
                List<BusinessVideoInfo> listData = JsonUtil.convertJsonToList(t, BusinessVideoInfo.class);
                // Page 1 replaces the rows and later pages append. For example, with 20 rows
                // shown, a page 1 reply of 10 leaves 10 rows, and a page 2 reply of 10 then gives
                // 20.
                if (page == 1) {
                    mList.clear();
                }
                // A null or empty reply adds nothing, but the adapter is still notified, so a
                // cleared page 1 shows the empty view.
                if (listData != null && listData.size() > 0) {
                    mList.addAll(listData);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On failure the list is kept; the indicator, a toast and the page change.
                mainSrl.setRefreshing(false);
                ToastUtil.makeToast(context, getString(R.string.no_search_result));
                // A failed load-more asks for the same page again next time.
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    //推荐
    public void requestRecommendBusiness() {
        mainSrl.setRefreshing(true);
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("limit", limit + "");
        // Differs from the keyword request only in the "brands" endpoint and the isrecommend flag;
        // the callbacks handle the reply the same way.
        map.put("isrecommend", 1 + "");
        httpHelper.request(HttpMethod.GET, "brands", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                mainSrl.setRefreshing(false);
                List<BusinessVideoInfo> listData = JsonUtil.convertJsonToList(t, BusinessVideoInfo.class);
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
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                mainSrl.setRefreshing(false);
                ToastUtil.makeToast(context, getString(R.string.no_search_result));
                // A failed load-more asks for the same page again next time.
                if (page > 1) {
                    page--;
                }
            }
        });
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Starts another load when the adapter count equals the last visible index recorded by
        // onScroll and scrolling has stopped.
        if (mAdapter.getCount() == visibleLastIndex && scrollState == SCROLL_STATE_IDLE) {
            new LoadDataThread().start();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // For example, with first visible row 5 and 4 rows visible, the stored index is 8.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    private class LoadDataThread extends Thread {
        @Override
        public void run() {
            // A null keyword means no search has been run, so paging continues on the recommended
            // list. The request starts the spinner, so it is made on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (keyword == null) {
                        requestRecommendBusiness();
                    } else {
                        requestBusinessKeyWord();
                    }
                }
            });
            // The wait runs on this worker thread, so the main thread is not blocked while the
            // request is under way.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Sent after the wait, whether or not the request has finished by then.
            handler.sendEmptyMessage(0x101);
        }
    }
}
