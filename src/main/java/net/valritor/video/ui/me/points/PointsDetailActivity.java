/*
 * Shows the user's points history as a paged list backed by one in-memory list and one adapter.
 * bindViews builds the adapter and fetches the first page. Pull-to-refresh resets page to 1 and
 * load-more increments it, and both then start a LoadDataThread. That thread calls
 * getPointsDetail, whose callback replaces the list for page 1 or appends for later pages. It then
 * sleeps 500 ms and sends 0x101 so the handler can stop the refresh spinner. The page field is
 * shared state: the request builds its parameters from it, and the success callback reads it again
 * to decide between replacing and appending.
 */
package net.valritor.video.ui.me.points;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import net.valritor.video.bean.PointsDetail;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.view.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_public_listview)
public class PointsDetailActivity extends BaseActivity implements AbsListView.OnScrollListener {

    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout mainSrl;
    @ViewInject(R.id.lv_main)
    private ListView mainLv;
    @ViewInject(R.id.rl_empty)
    private RelativeLayout emptyRl;
    @ViewInject(R.id.tv_title)
    private TextView titleTv;
    @ViewInject(R.id.tv_sign)
    private TextView signTv;

    /**
     * The adapter renders mList directly, so changes made to mList appear only after
     * notifyDataSetChanged is called.
     */
    private CommonAdapter<PointsDetail> mAdapter;
    private List<PointsDetail> mList = new ArrayList<>();
    /**
     * Position of the last visible row, written by onScroll and compared with the adapter count in
     * onScrollStateChanged.
     */
    private int visibleLastIndex;

    /**
     * Created as a field while the activity is constructed, so it runs messages on that thread,
     * and LoadDataThread reaches the views through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {

                // LoadDataThread sends 0x101 about 500 ms after it starts its request. When no
                // refresh is in progress, as after a load-more, the message changes nothing here.
                case 0x101:

                    // 更新完数据后结束刷新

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

                // Page 1 makes the success callback clear mList before adding, instead of
                // appending to it.
                page = 1;
                new LoadDataThread().start();
            }
        });

        mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {

            @Override
            public void onLoad() {

                // Advanced before the thread starts so the request asks for the next page; after
                // page 2 has loaded, this requests page 3 with the same limit.
                page++;
                new LoadDataThread().start();
                // The load state is cleared at once, without waiting for the response; the new
                // rows appear later, through the callback's post.
                mainSrl.setLoading(false);
            }
        });

        mainSrl.setRefreshing(false);
    }

    @Event(R.id.ib_back)
    private void onXClick(View v) {

        switch (v.getId()) {

            case R.id.ib_back:
                finish();
                break;

        }

    }

    @Override
    public void bindViews() {

        titleTv.setText(getText(R.string.points_detail));
        signTv.setText(getText(R.string.points_detail_empty));
        mAdapter = new CommonAdapter<PointsDetail>(context, mList, R.layout.item_points_detail) {

            @Override
            public void convert(ViewHolder helper, PointsDetail item, int position) {

                View view = helper.getConvertView();
                TextView titleTv = (TextView)view.findViewById(R.id.tv_title);
                TextView timeTv = (TextView)view.findViewById(R.id.tv_time);
                TextView pointTv = (TextView)view.findViewById(R.id.tv_point);
                TextView prefixTv = (TextView)view.findViewById(R.id.tv_prefix);

                PointsDetail pointsDetail = item;

                titleTv.setText(pointsDetail.getName());
                timeTv.setText(pointsDetail.getTime());
                prefixTv.setText(pointsDetail.getPrefix());

                // Positive values get an explicit plus, while negatives already carry their minus
                // and zero stays bare: 20 shows "+20", -5 shows "-5" and 0 shows "0".
                pointTv.setText((pointsDetail.getIntegral() > 0 ? "+" : "") + pointsDetail.getIntegral());
            }

        };

        mainLv.setAdapter(mAdapter);
        // emptyRl, with the sign text set above, takes the list's place while the adapter has no
        // rows.
        mainLv.setEmptyView(emptyRl);

        // First load, using the current page value.
        getPointsDetail();
    }

    /**
     * Requests one page of history for the current page and limit and merges it into mList. It is
     * called on the UI thread from bindViews and from LoadDataThread for refresh and load-more.
     */
    private void getPointsDetail() {

        ShowDialog.getInstance().showActivityAnimation(context, getString(R.string.loading));

        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        // Both values are sent as strings; page later decides in onSuccess whether the results
        // replace or extend the list.
        map.put("page", "" + page);
        map.put("limit", "" + limit);

        httpHelper.request(HttpMethod.GET, "integral/gethistory", map, new HttpHelper.HttpRequestCallBack() {

            @Override
            public void onSuccess(String res) {

                ShowDialog.getInstance().dismiss();
                try {

                    JSONObject object = new JSONObject(res);
                    // getJSONArray throws when "data" is missing or is not an array, so such a
                    // response falls into the catch and leaves mList as it was.
                    JSONArray array = object.getJSONArray("data");

                    if (page == 1) {

                        mList.clear();
                        mList.addAll(JsonUtil.convertJsonToList(array.toString(), PointsDetail.class));

                    } else {

                        mList.addAll(JsonUtil.convertJsonToList(array.toString(), PointsDetail.class));
                    }

                    // Posting to the list view runs the notify on the UI thread, whichever thread
                    // delivered the callback.
                    mainLv.post(new Runnable() {

                        @Override
                        public void run() {

                            mAdapter.notifyDataSetChanged();
                        }

                    });

                } catch (Exception e) {

                    e.printStackTrace();
                }

            }

            @Override
            public void onLoading(long total, long current) {

            }

            @Override
            public void onFailure(Throwable ex, int errorNo, String strMsg) {

                ShowDialog.getInstance().dismiss();
                // Only the dialog and a short toast react to a failure; mList keeps its earlier
                // rows.
                ToastUtil.showShortText(context, getText(R.string.request_failed));
            }

        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Starts another load when the adapter count equals the recorded last index and scrolling
        // has come to rest.
        if (mAdapter.getCount() == visibleLastIndex && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

            new LoadDataThread().start();
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,

                         int visibleItemCount, int totalItemCount) {

        // Index of the last visible row: a first visible row of 3 with 5 rows visible gives 7.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

    }

    // 后台线程：请求服务端数据，睡眠500毫秒后通知结束刷新

    private class LoadDataThread extends Thread {

        @Override
        public void run() {

            // The request starts from this thread, and the fixed 500 ms sleep gives it time to
            // finish before the handler ends the refresh. A slower response still updates the list
            // later through the callback's own post.
            getPointsDetail();

            try {

                Thread.sleep(500);

            } catch (InterruptedException e) {

                e.printStackTrace();
            }

            handler.sendEmptyMessage(0x101);
        }

    }

}
