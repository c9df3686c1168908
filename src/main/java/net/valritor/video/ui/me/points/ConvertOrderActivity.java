/*
 * Shows the user's paged list of exchange orders in a swipe-refresh list. Tapping a row opens that
 * order's detail screen, and a confirmed long press deletes it. requestConvertOrder fetches one
 * page of "goodsorders" using the inherited page and limit values: page 1 replaces mList, later
 * pages append to it, and the shared adapter is then notified. Pull-to-refresh resets page to 1
 * and pull-up increments it; each starts a LoadDataThread that runs the request and, after a short
 * wait, messages the handler to stop the refresh spinner. delOrder removes a row from mList only
 * after the server reports success.
 */
package net.valritor.video.ui.me.points;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.ConvertOrder;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_public_listview)
public class ConvertOrderActivity extends BaseActivity implements AbsListView.OnScrollListener {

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

    private int visibleLastIndex = 0;

    /**
     * Backing list shared with mAdapter; requestConvertOrder and delOrder change it in place, so
     * the adapter keeps the same reference and only needs notifying.
     */
    private List<ConvertOrder> mList = new ArrayList<>();
    private CommonAdapter<ConvertOrder> mAdapter;


    /**
     * Built when the activity is created, so handleMessage runs on that thread's looper and may
     * touch views; it only reacts to the 257 message that LoadDataThread sends.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 257:
                    // Acts only while the spinner is still showing; if refreshing already ended,
                    // the message does nothing.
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
        mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from the first page, which makes the success callback
                // replace the list instead of appending to it.
                page = 1;
                new LoadDataThread().start();
            }
        });

        mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Advances the page before loading, so when page becomes 2 the response is
                // appended after the rows of page 1.
                page++;
                new LoadDataThread().start();
                // The loading state is cleared at once, not when data arrives; new rows appear
                // when the request callback notifies the adapter.
                mainSrl.setLoading(false);
            }
        });
        mainSrl.setRefreshing(false);

        mainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as the index into mList, the same list the
                // adapter renders.
                ConvertOrder convertOrder = mList.get(position);
                Intent intent = new Intent(context, ConvertOrderDetailActivity.class);
                // The detail screen reads this "id" extra and falls back to 0 when it is absent.
                intent.putExtra("id", convertOrder.getId());
                startActivity(intent);
            }
        });

        mainLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The position is captured as final so the dialog's OK callback can remove that
                // same row once deletion succeeds.
                final ConvertOrder convertOrder = mList.get(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.tips);
                builder.setMessage(getString(R.string.are_you_del));
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delOrder(convertOrder.getId(), position);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.create().show();
                // Returning true consumes the long press, so the item click listener does not also
                // open the detail screen.
                return true;
            }
        });

        // Raw CommonAdapter, so convert receives Object and must cast it to ConvertOrder.
        mAdapter = new CommonAdapter(context, mList, R.layout.item_convert_order) {
            @Override
            public void convert(ViewHolder helper, Object item, int position) {
                View view = helper.getConvertView();
                ImageView imageIv = (ImageView) view.findViewById(R.id.iv_image);
                TextView nameTv = (TextView) view.findViewById(R.id.tv_name);
                TextView timeTv = (TextView) view.findViewById(R.id.tv_time);
                TextView statusTv = (TextView) view.findViewById(R.id.tv_status);

                ConvertOrder convertOrder = (ConvertOrder) item;
                ImageHelper.load(context, imageIv, convertOrder.getImage());
                nameTv.setText(convertOrder.getName());
                timeTv.setText(convertOrder.getAddtime());
                statusTv.setText(convertOrder.getStatus());

                // Status text equal to this literal, the same one the detail screen uses to decide
                // whether shipping data is shown, is drawn red; any other status is drawn blue.
                if (convertOrder.getStatus().equals("已发货")) {
                    statusTv.setTextColor(getColor_(R.color.red));
                } else {
                    statusTv.setTextColor(getColor_(R.color.blue));
                }
            }
        };
        mainLv.setAdapter(mAdapter);
        mainLv.setEmptyView(emptyRl);
        // The first load uses the page value the activity already holds and runs without the
        // spinner or the delayed handler message.
        requestConvertOrder();
    }

    @Event(value = {R.id.ib_back})
    private void onXClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }

    @Override
    public void bindViews() {
        titleTv.setText(getText(R.string.convert_history));
        signTv.setText(getText(R.string.convert_history_empty));
    }

    /**
     * 请求我的兑换记录
     */
    private void requestConvertOrder() {
        HttpHelper http = new HttpHelper(context);
        Map<String, String> params = new HashMap<>();
        // page and limit are sent as decimal strings, e.g. page 3 becomes "3".
        params.put("page", "" + page);
        params.put("limit", "" + limit);
        http.request(HttpMethod.GET, "goodsorders", params, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                // Page 1 replaces the list so a refresh drops old rows; any other page appends, so
                // loading the same later page twice adds its rows twice.
                if (page == 1) {
                    mList.clear();
                    mList.addAll(JsonUtil.convertJsonToList(result, ConvertOrder.class));
                } else {
                    mList.addAll(JsonUtil.convertJsonToList(result, ConvertOrder.class));
                }
                // The change is announced through the list's post queue so notifyDataSetChanged
                // runs on the UI thread, whichever thread delivers this callback.
                mainLv.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onLoading(long total, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On failure mList and the adapter are left as they were; only a short toast is
                // shown.
                ToastUtil.showShortText(context, getText(R.string.request_failed));
            }
        });
    }

    private void delOrder(int id, final int position) {
        HttpHelper http = new HttpHelper(context);
        Map<String, String> params = new HashMap<>();
        // The server deletes by order id, while the local list is updated by row position.
        params.put("orderid", "" + id);
        http.request(HttpMethod.POST, "goodsorder/delorder", params, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                // Removes the row at the position captured when the dialog opened; the list
                // changes only after the server reports success.
                mList.remove(position);
                mAdapter.notifyDataSetChanged();
                ToastUtil.makeToast(context, getString(R.string.tips_delete_success));
            }

            @Override
            public void onLoading(long total, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ToastUtil.showShortText(context, getText(R.string.request_failed));
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mAdapter.getCount() == visibleLastIndex && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            new LoadDataThread().start();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last visible row: with first row 4 and 6 rows on screen it is 4 + 6 − 1 =
        // 9.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Calls requestConvertOrder from a background thread, then waits a fixed 500 ms before sending
     * message 257. That message makes the handler notify the adapter and stop the spinner, while
     * the request's own success callback also notifies the adapter.
     */
    private class LoadDataThread extends Thread {

        @Override
        public void run() {
            requestConvertOrder();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(257);
        }
    }
}
