/*
 * Shows a paged list of videos for one device, fetched from the "videos" endpoint with the device
 * id as "productid". init reads the id and wires pull-down refresh (back to page 1) and pull-up
 * load (next page); each starts a LoadDataThread. bindViews builds the row adapter and makes the
 * first request itself. The success callback replaces mList on page 1 and appends on later pages.
 * The thread then posts message 0x0101, and the handler uses it to stop the refresh spinner.
 * Tapping a row opens the player for that video's id.
 */
package net.valritor.video.ui.device;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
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
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.VideoItem;
import net.valritor.video.ui.video.JumpVideoPlayUtils;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设备相关视频/商品相关视频
 *
 */
@ContentView(R.layout.activity_public_listview)
public class DeviceVideoActivity extends BaseActivity implements AbsListView.OnScrollListener {
    /** 标题 */
    @ViewInject(R.id.tv_title)
    private TextView titleTv;
    /** 视频列表主控件 */
    @ViewInject(R.id.lv_main)
    private ListView mainLv;

    /** 下拉刷新控件 */
    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout mainSrl;

    /** 空布局 当列表数据为空的时候显示 */
    @ViewInject(R.id.rl_empty)
    private RelativeLayout emptyRl;

    /** 所有操作按钮 */
    @ViewInject(R.id.ib_other)
    private ImageButton otherIb;

    /**
     * Index of the last visible row. onScroll writes it and onScrollStateChanged compares it with
     * the adapter count.
     */
    private int visibleLastIndex;

    /**
     * Taken from the "deviceId" intent extra, 0 when absent, and sent as the "productid" query
     * value.
     */
    private int deviceId;

    /** 列表数据集 */
    private List<VideoItem> mList = new ArrayList<>();
    private CommonAdapter<VideoItem> mAdapter;
    /**
     * Message 0x0101 from LoadDataThread redraws the list and ends the spinner, but only while a
     * pull-down refresh is showing; after a pull-up load it does nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x0101:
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
        titleTv.setText(getText(R.string.device_video));
        deviceId = getIntent().getIntExtra("deviceId", 0);
        // The spinner is turned back off at the end of init, so nothing shows until a pull. The
        // first fetch comes from bindViews.
        mainSrl.setRefreshing(true);
        mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With page at 1, the success callback clears mList before adding, so a refresh
                // replaces the list rather than growing it.
                page = 1;
                new LoadDataThread().start();
            }
        });
        mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // page is advanced before the thread reads it. setLoading(false) runs right after
                // the thread starts, not when data arrives.
                page++;
                new LoadDataThread().start();
                mainSrl.setLoading(false);
            }
        });
        mainSrl.setRefreshing(false);
    }

    @Override
    public void bindViews() {
        mAdapter = new CommonAdapter<VideoItem>(context, mList, R.layout.item_video) {
            @Override
            public void convert(ViewHolder helper, VideoItem item, int position) {
                int issuer = item.getIssuer();
                // issuer is a 1-based index into Constant.ISUSER: issuer 1 gives element 0. An
                // issuer of 0, or one past the array length, throws.
                String publisher = "["+ Constant.ISUSER[issuer-1] +"] ";
                TextView titleText = helper.getView(R.id.tv_video_title);
                titleText.setText(publisher + mAdapter.getItem(position).getTitle());
                helper.setText(R.id.tv_publisher, publisher);
                helper.setText(R.id.watch_number_text, item.getPlaynum());
                helper.setText(R.id.collection_number_text, item.getCollection());
                helper.setText(R.id.comment_number_text, item.getComment());
                helper.setImageByUrl(R.id.iv_video_image, item.getImage());

                ImageView iv_doc = helper.getView(R.id.iv_doc);
                ImageView iv_web = helper.getView(R.id.iv_web);
                ImageView iv_video = helper.getView(R.id.iv_video);

                // Each branch sets an image in both cases, so a recycled row never keeps the
                // previous item's icon. An empty pdf, or a flag of 0, picks the "off" icon.
                if(TextUtils.isEmpty(item.getPdf())){
                    iv_doc.setImageResource(R.mipmap.ic_doc_off);
                }else{
                    iv_doc.setImageResource(R.mipmap.ic_doc);
                }
                if(item.getHasContent()==0){
                    iv_web.setImageResource(R.mipmap.ic_web_off);
                }else{
                    iv_web.setImageResource(R.mipmap.ic_web);
                }
                if(item.getIs_video()==0){
                    iv_video.setImageResource(R.mipmap.ic_video_off);
                }else{
                    iv_video.setImageResource(R.mipmap.ic_video);
                }
                /**
                 * 显示视频时长，没有时长时隐藏
                 */
                TextView videoTimeTv = helper.getView(R.id.image_video_time);
                // A null time counts as 0. A non-numeric time string makes Integer.valueOf throw.
                // An empty or "00:00" result hides the label; any other shows it, also in a
                // recycled row.
                String time = TimerUtils.stringForTime(mAdapter.getItem(position).getTime() != null ? Integer.valueOf(mAdapter.getItem(position).getTime()) : 0);
                if (time != null && !time.equals("") && !time.equals("00:00")) {
                    videoTimeTv.setText(time);
                    videoTimeTv.setVisibility(View.VISIBLE);
                } else {
                    videoTimeTv.setVisibility(View.GONE);
                }
            }
        };
        mainLv.setAdapter(mAdapter);
        mainLv.setEmptyView(emptyRl);
        mainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception from opening the player is caught and shown as a toast instead of
                // closing the screen.
                int videosId = mAdapter.getItem(position).getId();
                try {
                    JumpVideoPlayUtils.jumpVideoPlay(context, videosId, 1007);
                } catch (Exception e) {
                    ToastUtil.makeToast(context, getString(R.string.tips_video_err));
                }
            }
        });
        requestDeviceVideo();
    }

    @Event(value = {R.id.ib_back, R.id.ib_other})
    private void onXClick(View view) {
        // ib_other is registered for clicks but has no case here, so pressing it does nothing.
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }

    /** 请求设备视频 */
    private void requestDeviceVideo() {
        // All three parameters go as strings. For example, a second pull-up on device 7 sends page
        // "3" and productid "7".
        Map<String,String> map = new HashMap<>();

        map.put("page", "" + page);
        map.put("limit", "" + limit);
        map.put("productid", ""+deviceId);

        HttpHelper httpHelper = new HttpHelper(context);
        httpHelper.requestNoToken(HttpMethod.GET, "videos", map,
                new HttpHelper.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        // A parse failure is only printed; mList and the adapter are left as they
                        // were.
                        try {
                            List<VideoItem> list = JsonUtil.convertJsonToList(t, VideoItem.class);

                            // On a refresh with 10 shown items and 5 returned, the list ends with
                            // those 5.
                            if(page==1) mList.clear();

                            // On page 1 a non-null list is added even if empty. Later pages add
                            // only non-empty lists. A null list adds nothing, yet the adapter is
                            // still notified.
                            if (list != null && page <= 1) {
                                mList.addAll(list);
                            } else if (list != null && list.size() > 0) {
                                mList.addAll(list);
                            }
                            mAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // A failed later page is asked again by the next pull-up.
                        if (page > 1) page--;
                        // The toast shows the failure message passed to the callback.
                        ToastUtil.showShortText(context, strMsg);
                    }

                    @Override
                    public void onLoading(long count, long current) {

                    }
                });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Starts a load once scrolling stops and visibleLastIndex equals the adapter count. page
        // is not changed here, so the current page is requested again.
        if (mAdapter.getCount() == visibleLastIndex && scrollState == SCROLL_STATE_IDLE) {
            new LoadDataThread().start();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first visible row 10 with 8 rows visible gives 17.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Runs one request, waits 500 ms, then signals the handler with 0x0101. Refresh, pull-up load
     * and scroll-to-end all share it.
     */
    private class LoadDataThread extends Thread {

        @Override
        public void run() {
            requestDeviceVideo();
            try {
                // The pause gives the request time to fill mList before the handler redraws and
                // stops the spinner.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(0x0101);
        }
    }
}
