/*
 * One page of the hot-videos pager, listing hot videos for the category id that HotFragment passes
 * in the arguments. bindViews builds the row adapter over mList and sends the first request.
 * Pull-to-refresh resets page to 1 and load-more advances it, and both go through LoadDataThread.
 * That thread calls requestHotVideos, pauses 500 ms and signals the handler to stop the refresh
 * spinner. The request callback clears mList or appends to it, then redraws through the list
 * view's message queue. HotFragment calls scrollToFirst when its toolbar is tapped.
 */
package net.valritor.video.ui.hot;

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

import com.lecloud.leutils.TimerUtils;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.Constant;
import net.valritor.video.R;
import net.valritor.video.base.BaseFragment;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.VideoItem;
import net.valritor.video.ui.video.JumpVideoPlayUtils;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_public_listview)
public class ItemHotFragment extends BaseFragment implements AbsListView.OnScrollListener {

    @ViewInject(R.id.lv_main)
    private ListView mainLv;

    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout mainSrl;

    @ViewInject(R.id.rl_empty)
    private RelativeLayout emptyRl;

    @ViewInject(R.id.rl_toolbar)
    private RelativeLayout toolbarRl;

    private CommonAdapter<VideoItem> mAdapter;
    private int visibleLastIndex;
    /**
     * Backs the adapter; requestHotVideos clears this same instance and appends to it.
     */
    public List<VideoItem> mList = new ArrayList<VideoItem>();
    public String categoryId;

    @Override
    public void init() {


        // HotFragment shows its own toolbar, so the one in this shared layout is hidden.
        toolbarRl.setVisibility(View.GONE);
        // Falls back to category "1" when no id was passed in.
        this.categoryId = getArguments().getString(HotFragment.HOT_FRAGMENT_ID, "1");
        this.mainSrl.setRefreshing(true);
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
                // page is advanced before the request; onFailure steps it back if the request
                // fails.
                page += 1;
                new LoadDataThread().start();
                // The load indicator is cleared at once, without waiting for the response.
                mainSrl.setLoading(false);
            }
        });
        this.mainSrl.setRefreshing(false);
    }

    @Override
    public void bindViews() {
        mainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Videos with is_available equal to 1 only show a notice; others open the player,
                // and any exception thrown by that jump shows an error toast instead.
                if (1 == mAdapter.getItem(position).getIs_available()) {
                    ToastUtil.showLongText(context, R.string.available);
                } else {
                    int videosId = mAdapter.getItem(position).getId();
                    try {
                        JumpVideoPlayUtils.jumpVideoPlay(context, videosId, 1008);
                    } catch (Exception e) {
                        ToastUtil.makeToast(context, getString(R.string.tips_video_err));
                    }
                }

            }
        });

        mAdapter = new CommonAdapter<VideoItem>(context, mList, R.layout.item_hot) {
            @Override
            public void convert(ViewHolder helper, VideoItem item, int position) {

                ImageView iv_video_ic = helper.getView(R.id.iv_video_ic);
                ImageHelper.load(ItemHotFragment.this.context, iv_video_ic, mAdapter.getItem(position).getImage(), R.drawable.loading,
                        0, 320, 180);

                TextView tv_title = helper.getView(R.id.tv_title);
                TextView publisherTv = helper.getView(R.id.tv_publisher);
                int issuer = item.getIssuer();

                // issuer is 1-based, so issuer 1 reads ISUSER[0]; a value outside 1..ISUSER.length
                // throws ArrayIndexOutOfBoundsException.
                String publisher = "[" + Constant.ISUSER[issuer - 1] + "] ";

                TextView tv_introduce = helper.getView(R.id.tv_introduce);
                TextView tv_play_num = helper.getView(R.id.tv_play_num);
                TextView tv_collection = helper.getView(R.id.tv_collection);
                TextView tv_comment = helper.getView(R.id.tv_comment);

                TextView image_video_time = helper.getView(R.id.image_video_time);
                // Rows are recycled, so the duration label is made visible again before the check
                // below may hide it.
                image_video_time.setVisibility(View.VISIBLE);

                tv_title.setText(publisher + mAdapter.getItem(position).getTitle());
                publisherTv.setText(publisher);
                tv_introduce.setText(mAdapter.getItem(position).getIntroduce());
                tv_play_num.setText(String.valueOf(mAdapter.getItem(position).getPlaynum()));
                tv_collection.setText(String.valueOf(mAdapter.getItem(position).getCollection()));
                tv_comment.setText(String.valueOf(mAdapter.getItem(position).getComment()));

                ImageView iv_doc = helper.getView(R.id.iv_doc);
                ImageView iv_web = helper.getView(R.id.iv_web);
                ImageView iv_video = helper.getView(R.id.iv_video);

                // Each of the three icons shows its off image when the matching field is empty or
                // 0.
                if (TextUtils.isEmpty(item.getPdf())) {
                    iv_doc.setImageResource(R.mipmap.ic_doc_off);
                } else {
                    iv_doc.setImageResource(R.mipmap.ic_doc);
                }

                if (item.getHasContent() == 0) {
                    iv_web.setImageResource(R.mipmap.ic_web_off);
                } else {
                    iv_web.setImageResource(R.mipmap.ic_web);
                }

                if (item.getIs_video() == 0) {
                    iv_video.setImageResource(R.mipmap.ic_video_off);
                } else {
                    iv_video.setImageResource(R.mipmap.ic_video);
                }

                // A null time is formatted as 0; a result that is empty or "00:00" hides the
                // label, and anything else is shown as the duration.
                String time = TimerUtils.stringForTime(
                        (mAdapter.getItem(position).getTime() != null) ? Integer.valueOf(mAdapter.getItem(position).getTime()).intValue() : 0);
                if (time == null || time.equals("") || time.equals("00:00")) {
                    image_video_time.setVisibility(View.GONE);
                } else {
                    image_video_time.setText(time);
                }

            }
        };

        this.mainLv.setAdapter(mAdapter);
        this.mainLv.setEmptyView(this.emptyRl);

        this.requestHotVideos();
    }

    /**
     * Called by HotFragment when its toolbar is tapped.
     */
    public void scrollToFirst() {
        mainLv.smoothScrollToPosition(0);
    }

    public void requestHotVideos() {
        HttpHelper httpHelper = new HttpHelper(this.context);
        Map<String, String> map = new HashMap<String, String>();
        // Asks only for hot videos in this fragment's category, one page of limit rows at a time.
        map.put("hot", "true");
        map.put("page", "" + page);
        map.put("limit", "" + limit);
        map.put("categoryid", categoryId);

        httpHelper.requestNoToken(HttpMethod.GET, "videos", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onLoading(long total, long current) {

            }

            @Override
            public void onSuccess(String result) {
                List<VideoItem> listData = JsonUtil.convertJsonToList(result, VideoItem.class);
                // On page 1 a non-null result replaces the list even when it is empty, so the
                // empty view can appear. A later page is appended only when it has rows. Otherwise
                // a no-more-content toast shows and page keeps its advanced value. A null result
                // on page 1 both clears the list and shows the toast.
                if (page == 1) {
                    mList.clear();
                }

                if (listData != null && page <= 1) {
                    mList.addAll(listData);

                } else if (listData != null && listData.size() > 0) {
                    mList.addAll(listData);
                } else {
                    ToastUtil.makeToast(context, context.getString(R.string.no_more_content));
                }

                // The redraw is posted to the list view so that it runs on the thread that owns
                // the views.
                mainLv.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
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
        // has stopped; page is not changed first, so the current page is requested again.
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
            requestHotVideos();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(0x101);
        }
    }

    /**
     * Bound to the thread that constructs the fragment, the main thread, so handleMessage may
     * touch views; only 0x101 is handled.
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
