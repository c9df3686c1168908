/*
 * Shows one brand's page: a header with the brand name and its HTML introduction in a WebView,
 * above a paged list of that brand's videos. The brand id comes from the launching intent.
 * requestBrandDetails sends a GET with page, limit and that id; on success it appends the returned
 * videos to videoList (clearing it first for a non-empty page 1) and fills the header.
 * Pull-to-refresh resets page to 1 and load-more increments it, and both run LoadDataThread, which
 * calls the request, waits 500 ms and then messages the main-thread handler to stop the refresh
 * spinner. Tapping a row opens that video's player.
 */
package net.valritor.video.ui.business;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lecloud.leutils.TimerUtils;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.log.LogUtil;
import com.quaravex.android.util.toast.ToastUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.Constant;
import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.BrandDetailInfo;
import net.valritor.video.bean.VideoItem;
import net.valritor.video.ui.video.JumpVideoPlayUtils;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 品牌主页
 */
@ContentView(R.layout.activity_public_listview)
public class BrandHomeActivity extends BaseActivity implements AbsListView.OnScrollListener {
    @ViewInject(R.id.lv_main)
    private ListView mainLv;
    @ViewInject(R.id.tv_title)
    private TextView titleTv;
    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout mainSrl;
    @ViewInject(R.id.rl_empty)
    private RelativeLayout emptyRl;

    private CommonAdapter<VideoItem> mAdapter;
    /**
     * Replaced wholesale by each parsed response; the header is filled from whichever instance was
     * parsed last.
     */
    private BrandDetailInfo brandDetailInfo = new BrandDetailInfo();
    /**
     * Backing list shared with mAdapter; it is changed in place, so the adapter shows new rows
     * after notifyDataSetChanged.
     */
    private List<VideoItem> videoList = new ArrayList<>();

    //品牌详情的id
    private int trademarkId;

    @Override
    public void init() {
        Bundle mBundle = getIntent().getExtras();
        // No extras gives -1, which makes requestBrandDetails do nothing; extras without an "Id"
        // key give Bundle.getInt's default of 0, which is still requested.
        trademarkId = mBundle != null ? mBundle.getInt("Id") : -1;

        titleTv.setText(getText(R.string.brand_detail));

        mainSrl.setRefreshing(true);
        mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from the first page, so the success handler replaces the rows
                // instead of appending.
                page = 1;
                new LoadDataThread().start();
            }
        });
        mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more advances page before the request; a failed request steps it back.
                page++;
                new LoadDataThread().start();
                // The loading indicator is turned off as soon as the thread starts, not when data
                // arrives.
                mainSrl.setLoading(false);
            }
        });

        mainSrl.setRefreshing(false);
    }

    @Event(R.id.ib_back)
    private void onXClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }

    private VideoHolder videoHolder;
    /**
     * Holds the header's views, filled by xUtils injection in bindViews.
     */
    class VideoHolder {
        @ViewInject(R.id.brand_title)
        private TextView brand_title;
        @ViewInject(R.id.web_view)
        private WebView web_view;
    }

    @Override
    public void bindViews() {
        videoHolder = new VideoHolder();

        // Inflating against mainLv with attachToRoot false gives the header list layout params
        // without attaching it; addHeaderView below does the attaching.
        View headView = LayoutInflater.from(context).inflate(R.layout.frag_brand_detail_head, mainLv, false);
        x.view().inject(videoHolder, headView);
        // The header is added before setAdapter; older ListView versions throw if a header is
        // added after the adapter is set.
        mainLv.addHeaderView(headView);

        mAdapter = new CommonAdapter<VideoItem>(context, videoList, R.layout.item_video) {
            @Override
            public void convert(ViewHolder helper, VideoItem item, int position) {
                Log.i( "getAdapterData", item.getTitle());
                ImageView videoIcon = helper.getView(R.id.iv_video_image);
                ImageHelper.load(context, videoIcon, mAdapter.getItem(position).getImage());
                int issuer = item.getIssuer();
                // Issuer is 1-based: issuer 1 reads ISUSER[0] and gives "[name] ", while 0 or a
                // value above the array length throws ArrayIndexOutOfBoundsException.
                String publisher = "[" + Constant.ISUSER[issuer - 1] + "] ";

                TextView titleText = helper.getView(R.id.tv_video_title);

                // The title shows the bracketed publisher prefix followed by the video title.
                titleText.setText(publisher + mAdapter.getItem(position).getTitle());
                helper.setText(R.id.tv_publisher, publisher);
                helper.setText(R.id.watch_number_text, item.getPlaynum());
                helper.setText(R.id.comment_number_text, item.getComment());
                helper.setText(R.id.collection_number_text, item.getCollection());

                ImageView iv_doc = helper.getView(R.id.iv_doc);
                ImageView iv_web = helper.getView(R.id.iv_web);
                ImageView iv_video = helper.getView(R.id.iv_video);
                // Each icon has an on and an off image: no PDF, a hasContent of 0 or an is_video
                // of 0 selects the off one, and both branches set the icon, so recycled rows never
                // keep a stale one.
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

                TextView image_video_time = helper.getView(R.id.image_video_time);
                // A null time counts as 0, and a non-numeric string throws NumberFormatException.
                // An empty or "00:00" result hides the label; a recycled row shows it again.
                String time = TimerUtils.stringForTime(mAdapter.getItem(position).getTime() != null ? Integer.valueOf(mAdapter.getItem(position).getTime()) : 0);
                if (time != null && !time.equals("") && !time.equals("00:00")) {
                    image_video_time.setText(time);
                    image_video_time.setVisibility(View.VISIBLE);
                } else {
                    image_video_time.setVisibility(View.GONE);
                }
            }
        };
        mainLv.setAdapter(mAdapter);
        mainLv.setEmptyView(emptyRl);

        mainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list positions include the header view
                int index = position - mainLv.getHeaderViewsCount();
                if (index >= 0 && index < mAdapter.getCount()) {
                    int videosId = mAdapter.getItem(index).getId();
                    try {
                        JumpVideoPlayUtils.jumpVideoPlay(context, videosId, 1009);
                    } catch (Exception e) {
                        ToastUtil.makeToast(context, getString(R.string.tips_video_err));
                    }
                }
            }
        });

        // The first load happens here, after the header and adapter exist, because the success
        // callback writes into both.
        requestBrandDetails();
    }

    public void requestBrandDetails() {
        // Without a brand id no request is sent and the list stays empty.
        if (trademarkId != -1) {
            HttpHelper httpHelper = new HttpHelper(context);
            Map<String, String> map = new HashMap<>();
            map.put("page", "" + page);
            map.put("limit", "" + limit);
            map.put("trademark_id", "" + trademarkId);

            httpHelper.request(HttpMethod.GET, "trademarks", map, new HttpHelper.HttpRequestCallBack() {
                @Override
                public void onSuccess(String t) {
                    brandDetailInfo = JsonUtil.convertJsonToObject(t, BrandDetailInfo.class);
                    List<VideoItem> videosDataList = new ArrayList<>();
                    videosDataList.addAll(brandDetailInfo.getVideo());

                    // Only a non-empty first page replaces the rows; an empty page-1 reply keeps
                    // what is already shown, and later pages always append.
                    if ((page == 1) && (videosDataList.size() > 0)) {
                        videoList.clear();
                    }
                    videoList.addAll(videosDataList);

                    // Posted to the list so the adapter change runs on the UI thread.
                    mainLv.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });

                    // The header is filled only when the response carries brand info; otherwise it
                    // keeps its earlier content.
                    if (brandDetailInfo.getTrade() != null) {
                        videoHolder.brand_title.setText(brandDetailInfo.getTrade().getName());

                        Html.ImageGetter imgGetter = new Html.ImageGetter() {
                            @Override
                            public Drawable getDrawable(String source) {
                                Drawable drawable = null;
                                Log.i("RG", "source---?>>>" + source);

                                URL url;
                                try {
                                    url = new URL(source);
                                    LogUtil.i("RG", "url---?>>>" + url);
                                    drawable = Drawable.createFromStream(url.openStream(), "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return null;
                                }

                                drawable.setBounds(0, 0,
                                        drawable.getIntrinsicWidth(),
                                        drawable.getIntrinsicHeight());
                                LogUtil.i("RG", "url---?>>>" + url);

                                return drawable;
                            }
                        };
                        // The introduction is loaded as an HTML string in UTF-8 rather than
                        // fetched from a URL.
                        videoHolder.web_view.loadDataWithBaseURL(null, brandDetailInfo.getTrade().getIntroduce(), "text/html",
                                "UTF-8", null);
                    }
                }

                // The refresh spinner is still stopped by the 0x101 message.
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // A failed load-more asks for the same page again next time.
                    if (page > 1) {
                        page--;
                    }
                    ToastUtil.showShortText(context, strMsg);
                }

                @Override
                public void onLoading(long count, long current) {

                }
            });
        }
    }

    private int visibleLastIndex;
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads when the last visible list position equals the adapter count and scrolling has
        // stopped; with the header at position 0 and 10 videos, the last row is position 10,
        // matching getCount() of 10. page is not changed here.
        if (mAdapter.getCount() == visibleLastIndex && scrollState == SCROLL_STATE_IDLE) {
            new LoadDataThread().start();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Last visible position, counting the header: firstVisibleItem 3 with 5 visible items
        // gives 7.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x101:
                    // Acts only while the pull spinner is showing; messages after a load-more or
                    // after a refresh that has already stopped are ignored.
                    if (mainSrl.isRefreshing()) {
                        mAdapter.notifyDataSetChanged();
                        mainSrl.setRefreshing(false);
                    }
                    break;
            }
        }
    };

    private class LoadDataThread extends Thread {
        @Override
        public void run() {
            // The request call is made from this worker thread.
            requestBrandDetails();

            try {
                // The stop signal depends on this fixed delay, not on the success or failure
                // callbacks.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            handler.sendEmptyMessage(0x101);
        }
    }
}
