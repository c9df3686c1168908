/*
 * Shows one special page: a list header holding HTML content in a WebView and a video count, above
 * a paged list of videos fetched from "sites/" plus the id. specialId comes from the intent's "Id"
 * extra. requestSpecialDetail sends the inherited page and limit fields plus keyword, then either
 * replaces or appends to videoDataList, which backs mAdapter. Swipe-to-refresh sets page to 1 and
 * load-more increments it. Both then run LoadDataThread, which calls the request and afterwards
 * messages the handler to stop the refresh spinner. The search button opens SearchPop, and a
 * submitted keyword reloads page 1 and is kept for every later request.
 */
package net.valritor.video.ui.home;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lecloud.leutils.TimerUtils;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.string.StringUtils;
import com.quaravex.android.util.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.Constant;
import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.BasePopupWindow;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.SpecialDetailsInfo;
import net.valritor.video.bean.VideoItem;
import net.valritor.video.ui.video.JumpVideoPlayUtils;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_public_listview)
public class SpecialDetailActivity extends BaseActivity implements AbsListView.OnScrollListener {

    @ViewInject(R.id.tv_title)
    private TextView titleTv;
    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout mainSrl;
    @ViewInject(R.id.lv_main)
    private ListView mainLv;
    @ViewInject(R.id.rl_empty)
    private RelativeLayout emptyRl;
    @ViewInject(R.id.ib_other)
    private ImageButton otherIb;
    /**
     * Stays -1 when the extras lack "Id", and requestSpecialDetail then sends nothing.
     */
    private int specialId;
    private SearchPop searchPop;
    /**
     * Replaced by each successful response; the header is redrawn from it.
     */
    private SpecialDetailsInfo specialDetailsInfo = new SpecialDetailsInfo();
    private EditText et_search;
    private CommonAdapter<VideoItem> mAdapter;
    /**
     * Passed to the adapter's constructor, so changes to this list plus notifyDataSetChanged
     * update the rows.
     */
    private List<VideoItem> videoDataList = new ArrayList<>();
    private String keyword = "";
    /**
     * Taken from each response's getVideoCount and shown in the header.
     */
    private int videoCount = 0;
    private VideoHolder videoHolder;
    private int visibleLastIndex; //最后可视条目索引

    @Override
    public void init() {
        titleTv.setText(getText(R.string.special_detail));
        specialId = this.getIntent().getExtras().getInt("Id", -1);
        mainSrl.setRefreshing(true);
        mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes the response replace the list; keyword is kept, so a refresh
                // repeats the current search.
                page = 1;
                new LoadDataThread().start();
            }
        });

        mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The page is advanced before the request; onFailure steps it back, so a failed
                // load-more retries the same page.
                page++;
                new LoadDataThread().start();
                // The loading indicator is cleared right after starting the thread, without
                // waiting for data.
                mainSrl.setLoading(false);
            }
        });
        mainSrl.setRefreshing(false);
    }

    @Event({R.id.ib_back, R.id.ib_other})
    private void onXClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_other:
                searchSpecial();
                break;
        }
    }

    @Override
    public void bindViews() {
        videoHolder = new VideoHolder();
        View headView = LayoutInflater.from(context).inflate(R.layout.frag_special, null);
        // Fills VideoHolder's annotated fields from the header view, so the request callback can
        // reach the WebView and count text.
        x.view().inject(videoHolder, headView);
        otherIb.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_toolbar_search));

        // The header takes list position 0, so every row's position is one higher than its index
        // in videoDataList.
        mainLv.addHeaderView(headView, null, false);
        mAdapter = new CommonAdapter<VideoItem>(context, videoDataList, R.layout.item_video) {
            @Override
            public void convert(ViewHolder helper, VideoItem item, int position) {
                int issuer = item.getIssuer();
                // issuer is used 1-based: issuer 1 reads ISUSER[0], and 0 or a value past the
                // array's length throws.
                String publisher = "[" + Constant.ISUSER[issuer - 1] + "] ";
                TextView titleText = helper.getView(R.id.tv_video_title);
                // The title is prefixed with the bracketed publisher tag, e.g. "[X] " followed by
                // the title.
                titleText.setText(publisher + mAdapter.getItem(position).getTitle());
                helper.setText(R.id.tv_publisher, publisher);
                helper.setText(R.id.watch_number_text, item.getPlaynum());
                helper.setText(R.id.collection_number_text, item.getCollection());
                helper.setText(R.id.comment_number_text, item.getComment());

                helper.setImageByUrl(R.id.iv_video_image, item.getImage());
                //是否拥有pdf，html，mp4
                ImageView iv_doc = helper.getView(R.id.iv_doc);
                ImageView iv_web = helper.getView(R.id.iv_web);
                ImageView iv_video = helper.getView(R.id.iv_video);
                // Each of the three icons has an on and an off image, and both branches set one,
                // so a recycled row never keeps a stale icon.
                if (TextUtils.isEmpty(item.getPdf())){
                    iv_doc.setImageResource(R.mipmap.ic_doc_off);
                }else{
                    iv_doc.setImageResource(R.mipmap.ic_doc);
                }
                if (item.getHasContent() == 0){
                    iv_web.setImageResource(R.mipmap.ic_web_off);
                }else{
                    iv_web.setImageResource(R.mipmap.ic_web);
                }
                if (item.getIs_video() == 0){
                    iv_video.setImageResource(R.mipmap.ic_video_off);
                }else{
                    iv_video.setImageResource(R.mipmap.ic_video);
                }

                //显示视频时间
                TextView videoTimeTv = helper.getView(R.id.image_video_time);
                // getTime is a String parsed as an integer; null counts as 0, and a non-numeric
                // value throws.
                String time = TimerUtils.stringForTime(mAdapter.getItem(position).getTime() != null ? Integer.valueOf(mAdapter.getItem(position).getTime()) : 0);
                // An empty or "00:00" result hides the duration label.
                if (time == null || time.equals("") || time.equals("00:00")) {
                    videoTimeTv.setVisibility(View.GONE);
                } else {
                    videoTimeTv.setText(time);
                    // a recycled row may have hidden it
                    videoTimeTv.setVisibility(View.VISIBLE);
                }
            }
        };

        mainLv.setAdapter(mAdapter);
        mainLv.setEmptyView(emptyRl);
        mainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting one undoes the header offset; a header tap gives -1 and is ignored.
                position = position - 1;
                if (position >= 0) {
                    // When getIs_available() is 1, the available toast is shown instead of opening
                    // the player.
                    if (1 == videoDataList.get(position).getIs_available()) {
                        ToastUtil.showLongText(context, R.string.available);
                    } else {
                        int videosId = mAdapter.getItem(position).getId();
                        // Any exception from the jump is caught and shown as an error toast, so a
                        // bad item does not crash the list.
                        try {
                            JumpVideoPlayUtils.jumpVideoPlay(context, videosId, 1007);
                        } catch (Exception e) {
                            ToastUtil.makeToast(context, getString(R.string.tips_video_err));
                        }
                    }
                }
            }
        });

        // The first page is requested as soon as the views are bound.
        requestSpecialDetail();
    }

    /**
     * 列表头部视图持有类，包含webview和视频数量
     */
    class VideoHolder {
        @ViewInject(R.id.web_view)
        private WebView web_view;
        @ViewInject(R.id.special_num_tv)
        private TextView specialNumTv;

    }

    /**
     * 网络请求
     */

    public void requestSpecialDetail() {
        if (specialId != -1) {
            HttpHelper httpHelper = new HttpHelper(context);
            Map<String, String> map = new HashMap<>();

            // The keyword is sent as "" until a search is run.
            map.put("page", "" + page);
            map.put("limit", "" + limit);
            map.put("keyword", "" + keyword);
            httpHelper.request(HttpMethod.GET, "sites/" + specialId, map, new HttpHelper.HttpRequestCallBack() {
                @Override
                public void onSuccess(String result) {

                    // The whole response replaces specialDetailsInfo, including its special
                    // content and video count.
                    specialDetailsInfo = JsonUtil.convertJsonToObject(result, SpecialDetailsInfo.class);
                    List<VideoItem> videosDataList = specialDetailsInfo.getVideo();

                    // A null list counts the same as an empty one.
                    if (videosDataList != null && videosDataList.size() > 0) {
                        // Page 1 replaces the list and later pages append. An empty later page
                        // keeps what is already shown, an empty page 1 (a search that finds
                        // nothing) leaves no rows; either displays a notice.
                        if (page == 1) {
                            videoDataList.clear();
                        }
                        videoDataList.addAll(videosDataList);
                    } else {
                        if (page == 1) {
                            videoDataList.clear();
                        }
                        ToastUtil.makeToast(context, getString(R.string.no_search_result));
                    }
                    // The adapter refresh is posted to the list's thread.
                    mainLv.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    // The WebView is reloaded with the same special content on every successful
                    // page, load-more included.
                    videoHolder.web_view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    videoHolder.web_view.getSettings().setLoadWithOverviewMode(true);//设置缩放平铺
                    videoHolder.web_view.loadDataWithBaseURL(null,specialDetailsInfo.getSpecial().getContent(), "text/html", "utf-8", null);
                    videoCount = specialDetailsInfo.getVideoCount();
                    // The count shows the server's total from this response, not videoDataList's
                    // size.
                    videoHolder.specialNumTv.setText(String.format(getString(R.string.special_video_count), videoCount));
                }

                @Override
                public void onLoading(long total, long current) {

                }

                @Override
                public void onFailure(Throwable ex, int errorCode, String errorMessage) {
                    // A failed load-more asks for the same page again next time.
                    if (page > 1) {
                        page--;
                    }
                    ToastUtil.showShortText(context, errorMessage);
                }
            });
        }
    }

    /**
     * 搜索
     */
    private void searchSpecial() {
        // The popup is built once and reused; et_search is only set here, so it stays null until
        // the first search.
        if (searchPop == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.pop_search_toolbar, null);
            final ImageView iv_clear = view.findViewById(R.id.iv_text_clear);
            searchPop = new SearchPop(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            et_search = view.findViewById(R.id.et_search_text);

            et_search.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // 判断是否为回车键
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        searchResult();
                    }
                    return false;
                }
            });

            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The clear icon is visible only while the field holds text.
                    if (s.length() > 0) {
                        iv_clear.setVisibility(View.VISIBLE);
                    } else {
                        iv_clear.setVisibility(View.GONE);
                    }
                }
            });
        }
        searchPop.setAnimationStyle(R.style.pop_anim_style);
        searchPop.showAtLocation(otherIb, Gravity.CENTER, 0, 0);
        openKeyboard(et_search, context);
    }

    /**
     * The keyword stays for later refresh and paging requests, so they go on with the search's
     * results.
     */
    private void searchResult() {
        // keyword is overwritten before the empty check, so an empty submit also clears the search
        // used by later refresh and paging requests.
        keyword = et_search.getText().toString();
        if (StringUtils.isEmpty(keyword)) {
            ToastUtil.showShortText(context, R.string.tips_input_search_content);
        } else {
            // Page 1 makes the response replace the current rows.
            page = 1;
            // The field is cleared after the keyword is read, so the next popup opens empty.
            et_search.setText("");
            requestSpecialDetail();
            closeKeyboard(et_search);
            searchPop.dismiss();
        }
    }

    /**
     * Its annotated click ids are bound on the popup's content view.
     */
    class SearchPop extends BasePopupWindow {
        public SearchPop(View contentView, int width, int height) {
            super(contentView, width, height);
        }

        @Event({2131624272, 2131624640, 2131624641, 2131624616})
        private void click(View view) {
            // Only the clear icon and the search button have actions; any other bound id just
            // closes the keyboard and the popup.
            switch (view.getId()) {
                case R.id.iv_text_clear:
                    et_search.setText("");
                    break;
                case R.id.ib_search:
                    searchResult();
                    break;
            }
            closeKeyboard(et_search);
            // The popup is dismissed after either action, including a rejected empty search, and
            // clearing text also closes it.
            dismiss();
        }
    }

    /**
     * 键盘出现
     *
     * @param mEditText
     * @param mContext
     */
    public void openKeyboard(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput is followed by toggleSoftInput with the same SHOW_FORCED flag.
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 键盘关闭
     *
     * @param mEditText
     */
    public void closeKeyboard(EditText mEditText) {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // et_search is null until the first popup, so this guards calls made before any search.
        if (mEditText != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); // 隐藏键盘
        }
    }

    /**
     * 滑动到最低端监听
     *
     * @param view
     * @param scrollState
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when scrolling stops with the last row in view. With the header at index 0, 10
        // rows occupy indices 1 to 10, so visibleLastIndex 10 equals getCount 10. The page is not
        // advanced, so the current page is requested again.
        if (mAdapter.getCount() == visibleLastIndex && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            new LoadDataThread().start();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The index counts the header, which is what lets it equal the adapter count at the
        // bottom.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    //自定义线程类，请求当前页数据后通知刷新完成
    private class LoadDataThread extends Thread {
        @Override
        public void run() {
            // The request call runs on this background thread. The spinner is stopped after a
            // fixed 500 ms wait and is not tied to the response arriving.
            requestSpecialDetail();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 0X101 is the only message code handled below.
            handler.sendEmptyMessage(0X101);
        }
    }

    /**
     * Created without a Looper argument while the activity is built, so handleMessage runs on the
     * main thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 0X101:
                    // Only acts while the refresh spinner shows, so messages sent by load-more or
                    // scroll loads change nothing.
                    if (mainSrl.isRefreshing()) {
                        mAdapter.notifyDataSetChanged();
                        mainSrl.setRefreshing(false);
                    }
                    break;
            }
        }
    };
}
