/*
 * Shows a paged list of album banners fetched from the "sites" endpoint and opens the album detail
 * screen when one is tapped. bindViews sends the first request and builds a CommonAdapter over
 * specialList, which the request callback fills. Pull-to-refresh resets page to 1 and load-more
 * advances it, and both go through LoadDataThread. That thread sends the request, waits 500 ms and
 * then messages the handler, which redraws the list and stops the refresh spinner if it is still
 * shown. The inherited page and limit values are read when each request is built, so page must be
 * set before the request starts.
 */
package net.valritor.video.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.MyApplication;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.HomePageData;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 专辑列表页面
 */
@ContentView(R.layout.activity_public_listview)
public class SpecialListActivity extends BaseActivity implements AbsListView.OnScrollListener {

    @ViewInject(R.id.lv_main)
    private ListView mainLv;

    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout mainSrl;

    @ViewInject(R.id.tv_title)
    private TextView titleTv;

    @ViewInject(R.id.rl_empty)
    private RelativeLayout emptyRl;

    /**
     * Adapter over specialList; the request callback edits this same list instance and then calls
     * notifyDataSetChanged, so the field must not be replaced with a new list.
     */
    private CommonAdapter<HomePageData.specialInfo> mAdapter;
    /**
     * Index of the last visible row, written by onScroll and read by onScrollStateChanged.
     */
    private int visibleLastIndex;
    private List<HomePageData.specialInfo> specialList = new ArrayList<HomePageData.specialInfo>();

    @Override
    public void init() {
        this.titleTv.setText(getText(R.string.special_detail));

        // The spinner is switched on here and off again at the end of init, so none is left
        // showing once init returns.
        this.mainSrl.setRefreshing(true);
        this.mainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle mBundle = new Bundle();
                // The detail screen reads the album id from the int extra "Id".
                mBundle.putInt("Id", Integer.valueOf(mAdapter.getItem(position).getId()));
                startActivity(new Intent(context, SpecialDetailActivity.class).putExtras(mBundle));
            }
        });

        this.mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        this.mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                new LoadDataThread().start();
            }
        });

        this.mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more advances page before the request; onFailure steps it back so that a
                // failed page is asked for again.
                page += 1;
                new LoadDataThread().start();
                // The load indicator is cleared at once, without waiting for the response.
                mainSrl.setLoading(false);
            }
        });

        this.mainSrl.setRefreshing(false);
    }

    @Event(value = {R.id.ib_back, R.id.ib_video_list_more}, type = View.OnClickListener.class)
    private void onXClick(View view) {
        // Both buttons are routed here, but only back has an action; the other id falls to default
        // and does nothing.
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
        this.requestSpecialList();

        mAdapter = new CommonAdapter<HomePageData.specialInfo>(context, specialList, R.layout.item_special) {
            @Override
            public void convert(ViewHolder helper, HomePageData.specialInfo item, int position) {
                ImageView img = helper.getView(R.id.home_list_item_image);

                // The banner spans the screen width at a 750:230 ratio; for a screenW of 1080 the
                // height is 1080*230/750 = 331 px after integer division.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MyApplication.screenW,
                        MyApplication.screenW * 230 / 750, 1f);
                img.setLayoutParams(params);

                ImageHelper.load(SpecialListActivity.this.context, img, item.getBanner());
            }
        };

        this.mainLv.setAdapter(mAdapter);
        this.mainLv.setEmptyView(this.emptyRl);
    }

    public void requestSpecialList() {
        HttpHelper httpHelper = new HttpHelper(this.context);
        Map<String, String> map = new HashMap<String, String>();

        map.put("page", "" + page);
        map.put("limit", "" + limit);

        httpHelper.request(HttpMethod.GET, "sites", map, new HttpHelper.HttpRequestCallBack() {

            @Override
            public void onLoading(long total, long current) {

            }

            @Override
            public void onSuccess(String result) {
                HomePageData homeData = JsonUtil.convertJsonToObject(result, HomePageData.class);

                List<HomePageData.specialInfo> list = homeData.getSpecial();
                // A missing or empty page leaves the current list untouched, even on a refresh, so
                // the old rows stay visible.
                if (list != null && list.size() > 0) {
                    // Only page 1 replaces the list; later pages are appended to it.
                    if (page == 1) {
                        specialList.clear();
                    }
                    specialList.addAll(homeData.getSpecial());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failed load-more asks for the same page again next time.
                if (page > 1) {
                    page--;
                }
                ToastUtil.showShortText(context, strMsg);
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Starts another load when the adapter count equals the last visible index and scrolling
        // has stopped; unlike onLoad, page is not changed first, so the current page is requested
        // again.
        if (mAdapter.getCount() == visibleLastIndex && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            new LoadDataThread().start();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, a first visible row of 4 with 6 rows on screen gives 9.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    private class LoadDataThread extends Thread {

        @Override
        public void run() {
            // Sends the request, then after a fixed 500 ms pause signals the handler; the pause
            // does not wait for the response itself.
            requestSpecialList();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(0x101);
        }
    }

    /**
     * Built during activity construction without a Looper argument, so it is bound to the main
     * thread and handleMessage may touch views; 0x101 is the only message it acts on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x101:
                    // Acts only while the refresh spinner is showing, so the signal that follows a
                    // load-more changes nothing here.
                    if (mainSrl.isRefreshing()) {
                        mAdapter.notifyDataSetChanged();
                        mainSrl.setRefreshing(false);
                    }
                    break;
            }
        }
    };
}
