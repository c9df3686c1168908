/*
 * Shows the watch history as a paged list, with pull-to-refresh, load-more, playback on tap and
 * deletion on long press or through the top-right action. requestHistoryList fetches one page of
 * "histories" using the shared page and limit counters. Page 1 replaces mList and later pages
 * append to it, and the adapter is then notified on the list view's thread. Refresh, load-more and
 * scroll-to-end each start a LoadDataThread, which issues the request, waits half a second and
 * messages handler to stop the refresh spinner. CleanHistoryData deletes one entry by id, or the
 * whole history with "0", then refetches or clears.
 */
package net.valritor.video.ui.me;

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

import com.lecloud.leutils.TimerUtils;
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
import net.valritor.video.bean.VideoDataInfo;
import net.valritor.video.ui.video.JumpVideoPlayUtils;
import net.valritor.video.utils.DeleteDialog;
import net.valritor.video.utils.ExtraUtils;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.HttpHelper2;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_public_listview)
public class ViewHistoryActivity extends BaseActivity implements AbsListView.OnScrollListener {

    @ViewInject(R.id.tv_other)
    private TextView otherTv;
    @ViewInject(R.id.tv_title)
    private TextView titleTv;
    @ViewInject(R.id.tv_sign)
    private TextView signTv;
    @ViewInject(R.id.rl_empty)
    private RelativeLayout emptyRl;
    @ViewInject(R.id.lv_main)
    private ListView mainLv;
    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout mainSrl;

    private CommonAdapter<VideoDataInfo> mAdapter;
    /**
     * mList is shared by the adapter, both click handlers and the request callbacks; it is changed
     * only in requestHistoryList's success path and in CleanHistoryData's clear-all branch.
     */
    private List<VideoDataInfo> mList = new ArrayList<>();
    /**
     * Index of the last row on screen, kept by onScroll and compared with the adapter count in
     * onScrollStateChanged.
     */
    private int visibleLastIndex;

    @Override
    public void init() {
        otherTv.setText(getText(R.string.empty));
        titleTv.setText(getText(R.string.watch_history));
        signTv.setText(getText(R.string.history_empty));
        // The indicator is on only while the listeners are installed and is turned off before init
        // returns; the first page request is started by bindViews, not here.
        mainSrl.setRefreshing(true);
        mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down restarts at page 1 so the success callback clears mList before
                // adding the results.
                page=1;
                new LoadDataThread().start();
            }
        });
        mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more advances the page before requesting; if the request fails, onFailure
                // steps it back so the same page is asked for next time.
                page++;
                new LoadDataThread().start();
                // The load indicator is cleared as soon as the thread starts, not when the data
                // arrives.
                mainSrl.setLoading(false);
            }
        });
        mainSrl.setRefreshing(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result refetches the list from page 1, but only while a login is present.
        if (ExtraUtils.checkLogin(context)) {
            page = 1;
            requestHistoryList();
        }
    }

    @Event({R.id.ib_back, R.id.tv_other})
    private void onXClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_other:
                new DeleteDialog(context, new DeleteDialog.OnDeleteListener() {
                    @Override
                    public void delete() {
                        // The clear-all action passes "0", which makes CleanHistoryData empty the
                        // local list instead of refetching.
                        CleanHistoryData("0");
                    }
                }).show();
                break;
        }
    }


    @Override
    public void bindViews() {
        mainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String videosId = mAdapter.getItem(position).getVideoid();
                try {
                    // A null or blank video id becomes 0. A non-numeric id throws
                    // NumberFormatException, which is caught and shown as a toast. The progress
                    // time is in seconds, the player's nowtime.
                    JumpVideoPlayUtils.jumpVideoPlay2(context, Integer.valueOf(
                                    (videosId == null || videosId.trim().equals("")) ? "0" : videosId),
                        mAdapter.getItem(position).getProgressTime(), 1);

                } catch (Exception e) {
                    ToastUtil.makeToast(context, getString(R.string.tips_video_err));
                }
            }
        });
        mainLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The entry to delete is read from mList when the dialog is confirmed, not when it
                // opens, and its server-side id goes into the request path.
                DeleteDialog dialog = new DeleteDialog(context, new DeleteDialog.OnDeleteListener() {
                    @Override
                    public void delete() {
                        CleanHistoryData(mList.get(position).getId());
                    }
                });
                dialog.show();
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        mAdapter = new CommonAdapter<VideoDataInfo>(context, mList, R.layout.item_history_video) {
            @Override
            public void convert(ViewHolder helper, VideoDataInfo item, int position) {
                ImageView iv_video_ic = helper.getView(R.id.iv_video_ic);
                // The thumbnail is loaded from the item's image value into the row's icon view.
                ImageHelper.load(context, iv_video_ic, item.getImage());
                TextView tv_official = helper.getView(R.id.tv_official);
                // getTime must hold a decimal integer or null (no length: 0); other text throws here.
                int vTime = item.getTime() != null ? Integer.parseInt(item.getTime()) : 0;
                tv_official.setText(TimerUtils.stringForTime(vTime));
                TextView tv_title = helper.getView(R.id.tv_title);
                tv_title.setText(item.getTitle());
                helper.setText(R.id.tv_collection, item.getCollection());
                helper.setText(R.id.tv_comment, item.getComment());// 评论
                helper.setText(R.id.tv_play_num, item.getPlaynum());
                // getProgressTime is parsed with no null fallback, so it must always hold a
                // decimal integer of seconds.
                helper.setText(R.id.tv_timestamp, TimerUtils.stringForTime(Integer.parseInt(item.getProgressTime())));
                //发布者类型图标
                ImageView iv_publish_type = helper.getView(R.id.iv_publish_type);
                // Issuers 2 and 3 both show the enterprise icon; 1 shows the official one.
                switch (item.getIssuer()) {
                    case 1:   // 官方
                        iv_publish_type.setImageResource(R.mipmap.ic_official);
                        break;
                    case 2:   // 企业
                        iv_publish_type.setImageResource(R.mipmap.ic_enterprise);
                        break;
                    case 3:
                        iv_publish_type.setImageResource(R.mipmap.ic_enterprise);
                        break;
                }

                // tv_official is bound a second time from the same getTime value; if the formatted
                // time comes back empty the view is hidden.
                TextView image_video_time = helper.getView(R.id.tv_official);
                String time = TimerUtils.stringForTime(
                    mAdapter.getItem(position).getTime() != null ?
                        Integer.valueOf(mAdapter.getItem(position).getTime())
                        : 0);
                if (time != null && !time.equals("")) {
                    image_video_time.setText(time);
                } else {
                    image_video_time.setVisibility(View.GONE);
                }
            }
        };
        mainLv.setAdapter(mAdapter);
        // The empty view appears while the adapter has no rows, so it shows until the first page
        // arrives or after a clear-all.
        mainLv.setEmptyView(emptyRl);
        // The first request starts only after the adapter is attached, so its notify has an
        // adapter to act on.
        requestHistoryList();
    }

    public void requestHistoryList() {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        // page and limit are sent as decimal strings; for example page 2 with a limit of 10 asks
        // for the second block of ten entries.
        map.put("page", "" + page);
        map.put("limit", "" + limit);
        httpHelper.request(HttpMethod.GET, "histories", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                // Page 1 replaces the whole list. On later pages, an empty or null result adds
                // nothing.
                final List<VideoDataInfo> list = JsonUtil.convertJsonToList(t, VideoDataInfo.class);
                if(page==1){
                    mList.clear();
                }
                if (list != null && page <= 1) {
                    mList.addAll(list);
                } else if (list != null && list.size() > 0) {
                    mList.addAll(list);
                }
                // 手动刷新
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
                // Only later pages step back: a failed page 3 returns the counter to 2, so the
                // next load-more asks for 3 again. Page 1 stays at 1.
                if (page > 1) {
                    page--;
                }
                ToastUtil.showShortText(context, strMsg);
            }

        });
    }

    public void CleanHistoryData(final String mid) {
        // The spinner is turned on here and off again as soon as the request call returns. The
        // result shows up through the list update in onSuccess, and a failure shows no message.
        mainSrl.setRefreshing(true);
        HttpHelper2 httpHelper = new HttpHelper2(context);
        Map<String, String> map = new HashMap<>();
        // The entry id is appended to the path, for example histories/42.
        httpHelper.request(HttpMethod.DELETE, "histories/" + mid, map, new HttpHelper2.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                // 手动刷新
                mainLv.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing all empties the list locally with no new request; deleting one
                        // entry refetches the list from the server, from page 1.
                        if(mid.trim().equals("0")){
                            mList.clear();
                            mAdapter.notifyDataSetChanged();
                        }else{
                            page = 1;
                            requestHistoryList();
                        }
                    }
                });
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
        mainSrl.setRefreshing(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Starts a load when scrolling stops and the last visible index equals the adapter's
        // count.
        if (mAdapter.getCount() == visibleLastIndex && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            new LoadDataThread().start();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, a first visible row of 5 with 10 rows on screen gives 14.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs there and may touch views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case LoadDataThread.WHAT:
                    // Acts only while a refresh is still showing; load-more and scroll loads don't
                    // turn the spinner on, so for them the message has no effect.
                    if(mainSrl.isRefreshing()){
                        mAdapter.notifyDataSetChanged();
                        mainSrl.setRefreshing(false);
                    }
                    break;
            }
        }
    };
    /**
     * Calls requestHistoryList off the main thread, then sends WHAT to handler 500 ms after that
     * call returns.
     */
    private class LoadDataThread extends Thread{
        public final static int WHAT=0x101;
        @Override
        public void run() {
            requestHistoryList();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupt only cuts the wait short; the message is still sent.
                e.printStackTrace();
            }
            handler.sendEmptyMessage(WHAT);
        }
    };
}
