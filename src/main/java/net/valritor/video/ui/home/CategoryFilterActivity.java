/*
 * Shows a paged video list for one category and keyword, with sorting, a publisher-type popup and
 * a side drawer of filter factors. All search state lives in fields (keyword, categoryId, orderBy,
 * order, typeIndex, factorMap and the page counter); each UI action changes some of it and then
 * calls requestVideoList, which sends the whole state to the "videos" endpoint and either replaces
 * the list (page 1) or appends to it. The drawer's factor rows are fetched from "search/screen"
 * the first time the drawer opens. Taps on factor cells only edit factorMap, and they take effect
 * when confirm reloads page 1. Pull-to-refresh goes through LoadDataThread, which requests on the
 * main thread and then stops the spinner through the handler.
 */
package net.valritor.video.ui.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lecloud.leutils.TimerUtils;
import com.quaravex.android.util.device.DisplayUtil;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.toast.ToastUtil;
import com.quaravex.android.util.ui.ClearEditText;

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
import net.valritor.video.bean.FilterFactor;
import net.valritor.video.bean.IdName;
import net.valritor.video.bean.VideoItem;
import net.valritor.video.ui.video.JumpVideoPlayUtils;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.view.SwipeRefreshLayout;

import org.apache.commons.lang3.StringUtils;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 按分类、关键词和筛选条件搜索视频的页面
 */
@ContentView(R.layout.activity_category_filter)
public class CategoryFilterActivity extends BaseActivity implements AbsListView.OnScrollListener {

    // 下拉刷新布局
    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout mainSrl;
    @ViewInject(R.id.lv_main)
    private ListView mainLv;
    @ViewInject(R.id.srl_factor)
    private SwipeRefreshLayout factorSrl;
    @ViewInject(R.id.lv_factor)
    private ListView factorLv;
    // 搜索栏
    @ViewInject(R.id.tv_search_all)
    private TextView searchAllTv;
    @ViewInject(R.id.tv_time_order)
    private TextView timeOrderTv;
    @ViewInject(R.id.tv_click_order)
    private TextView clickOrderTv;
    // 分类搜索
    @ViewInject(R.id.dl_main)
    private DrawerLayout mainDl;
    @ViewInject(R.id.ll_filter_container)
    private LinearLayout filterContainerLl;
    @ViewInject(R.id.ll_filter)
    private LinearLayout filterLl;
    @ViewInject(R.id.tv_filter)
    private TextView filterTv;
    @ViewInject(R.id.tv_confirm)
    private TextView confirmTv;
    // item滚动加载更多
    private int visibleLastIndex;
    /**
     * Adapter over videoSearchDataList; requestVideoList changes that list in place, so the
     * adapter must be notified after each change.
     */
    private CommonAdapter<VideoItem> mAdapter;

    // 搜索类型
    @ViewInject(R.id.title_search_layout)
    private LinearLayout searchTitleLl;
    @ViewInject(R.id.et_search_content)
    private ClearEditText searchCet;
    @ViewInject(R.id.tv_select_type)
    private TextView selectTypeTv;
    /**
     * Backing list shared with mAdapter. It is cleared only when page 1 arrives and is appended to
     * on later pages.
     */
    private List<VideoItem> videoSearchDataList = new ArrayList<>();
    /**
     * Sort field sent as "hot": 0 for the default order, 2 after the time button, 3 after the
     * click-count button.
     */
    private int orderBy = 0;
    /**
     * Sort direction sent as "hotOrder". It flips between 0 and 1 when the same sort button is
     * tapped again and resets to 0 when the sort field changes.
     */
    private int order = 0;
    private String categoryId;
    private String keyword = "";
    /**
     * Maps each filter param name to the ids of its selected cells. The cells write to it, reset
     * clears it, and requestVideoList reads it.
     */
    private HashMap<String, List<Integer>> factorMap = new HashMap<>();
    /**
     * Set as soon as the first factor request starts, so BrandSelectType fetches the factors only
     * once per page.
     */
    private boolean hasFactors = false;
    /**
     * Publisher type 0 to 3, used as an index into Constant.SearchTypeArray and sent as
     * "official".
     */
    private int typeIndex = 0;

    @Override
    public void init() {
        // The page must be started with extras. categoryId and keyword fall back to empty strings
        // when they are missing, typeIndex (from SearchActivity) to all.
        Bundle mBundle = getIntent().getExtras();
        categoryId = mBundle.getString("categoryId", "");
        keyword = mBundle.getString("keyword", "");
        typeIndex = mBundle.getInt("typeIndex", 0);
        // The type label is filled from the extra before the first request, so the label matches
        // the type that is sent.
        selectTypeTv.setText(Constant.SearchTypeArray[typeIndex]);
        requestVideoList();
        searchCet.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchCet.setText(keyword);
        // Enter on the soft keyboard runs the same search as the search button: the trimmed text
        // becomes the keyword and page 1 is loaded.
        searchCet.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up event counts, so one press does not send two requests for its
                // down and up events.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    keyword = searchCet.getText().toString().trim();
                    page = 1;
                    requestVideoList();
                }
                // Returning false leaves the key event to the EditText as well.
                return false;
            }
        });

        mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // Page 1 is set first, so the thread's request replaces the list instead of
                // appending to it.
                new LoadDataThread().start();
            }
        });
        mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The next page is requested with the current keyword, sort, type and factors,
                // on this thread: requestVideoList starts the spinner.
                page++;
                requestVideoList();
                // The load indicator is cleared at once; the request continues and the refresh
                // spinner it started shows the progress.
                mainSrl.setLoading(false);
            }
        });
        factorSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        // The factor list has nothing to reload, so its refresh and load gestures end the
        // indicators at once.
        factorSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                factorSrl.setRefreshing(false);
            }
        });
        factorSrl.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
        factorSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                factorSrl.setLoading(false);
            }
        });
    }

    @Override
    public void bindViews() {
        // Each row shows a cover, a publisher prefix, counts, a duration and three on/off icons
        // for document, web content and video.
        mAdapter = new CommonAdapter<VideoItem>(context, videoSearchDataList, R.layout.item_video) {
            @Override
            public void convert(ViewHolder helper, VideoItem item, int position) {
                ImageView videoIcon = helper.getView(R.id.iv_video_image);
                ImageHelper.load(context, videoIcon, item.getImage(), R.drawable.loading, 0);
                int issuer = item.getIssuer();
                // issuer is 1-based: issuer 1 reads Constant.ISUSER[0]. The label is shown in the
                // title prefix and in its own field.
                String publisher = "[" + Constant.ISUSER[issuer - 1] + "] ";
                TextView titleText = helper.getView(R.id.tv_video_title);
                titleText.setText(publisher + mAdapter.getItem(position).getTitle());
                helper.setText(R.id.tv_publisher, publisher);
                helper.setText(R.id.comment_number_text, item.getComment());
                helper.setText(R.id.collection_number_text, item.getCollection());
                helper.setText(R.id.watch_number_text, item.getPlaynum());
                TextView videoTimeTv = helper.getView(R.id.image_video_time);
                // The duration is formatted by TimerUtils; a null or empty result hides the
                // duration view for that row.
                String time = TimerUtils.stringForTime(Integer.valueOf(item.getTime()));
                if (time == null || time.equals("")) {
                    videoTimeTv.setVisibility(View.GONE);
                } else {
                    videoTimeTv.setText(time);
                }
                ImageView iv_doc = helper.getView(R.id.iv_doc);
                ImageView iv_web = helper.getView(R.id.iv_web);
                ImageView iv_video = helper.getView(R.id.iv_video);

                // Each icon has an on and an off image: an empty pdf value, hasContent 0 or
                // is_video 0 picks the off image.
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
            }
        };
        mainLv.setAdapter(mAdapter);
        mainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0 && videoSearchDataList.size() == 0) {
                    return;
                }

                // An item whose is_available equals 1 only shows a toast; any other value opens
                // the player with the item id.
                if (1 == videoSearchDataList.get(position).getIs_available()) {
                    ToastUtil.showLongText(context, R.string.available);
                } else {
                    int videosId = videoSearchDataList.get(position).getId();
                    // A failure while starting the player is caught and shown as an error toast,
                    // so the tap does not end the activity.
                    try {
                        JumpVideoPlayUtils.jumpVideoPlay(context, videosId, 1009);
                    } catch (Exception e) {
                        ToastUtil.makeToast(context, getString(R.string.tips_video_err));
                    }
                }
            }
        });
    }

    /**
     * Sends every current search setting as GET parameters to "videos" without a token and updates
     * the list from the reply. Callers set page before calling: page 1 replaces the list, higher
     * pages append to it.
     */
    public void requestVideoList() {
        // The refresh spinner is started here and stopped in every callback, so this method must
        // run on the main thread.
        mainSrl.setRefreshing(true);
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("keywords", keyword);
        map.put("categoryid", categoryId);
        map.put("hot", "" + orderBy);
        map.put("hotOrder", "" + order);
        map.put("page", "" + page);
        map.put("limit", "" + limit);
        map.put("official", "" + typeIndex);
        // Type 3 is sent as official 4; types 0, 1 and 2 are sent as they are.
        if (typeIndex == 3) {
            map.put("official", "" + 4);
        }
        // Each factor with at least one selected id becomes its own parameter, with the ids joined
        // by "-". For example, a param holding [3, 7] sends "3-7". Params with empty lists are
        // left out.
        for (String key : factorMap.keySet()) {
            List<Integer> list = factorMap.get(key);
            if (list != null && list.size() > 0) {
                map.put(key, StringUtils.join(list, "-"));
            }
        }
        httpHelper.requestNoToken(HttpMethod.GET, "videos", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                List<VideoItem> listVideoDataInfo = JsonUtil.convertJsonToList(t, VideoItem.class);
                // A reply that does not parse to a list leaves the current items untouched. An
                // empty list only shows the no-more-content toast.
                if (listVideoDataInfo != null) {
                    if (page == 1) {
                        videoSearchDataList.clear();
                    }
                    if (listVideoDataInfo.size() > 0) {
                        videoSearchDataList.addAll(listVideoDataInfo);
                    } else {
                        ToastUtil.makeToast(context, getString(R.string.no_more_content));
                    }
                    // The adapter is notified through the list view's message queue, after the
                    // list has been changed.
                    mainLv.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
                mainSrl.setRefreshing(false);
            }

            @Override
            public void onLoading(long count, long current) {
                // A progress callback also ends the spinner.
                mainSrl.setRefreshing(false);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                mainSrl.setRefreshing(false);
                // A failed load-more asks for the same page again next time.
                if (page > 1) {
                    page--;
                }
                ToastUtil.showShortText(context, strMsg);
            }
        });
    }

    /**
     * Fetches the filter factors for the current category and keyword and builds one row per
     * factor, each with a grid of toggle cells.
     */
    private void requestFilterFactors() {
        if (!hasFactors) {
            // The spinner is shown only on the first call; hasFactors is set before the reply
            // arrives.
            factorSrl.setRefreshing(true);
        }
        hasFactors = true;
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("cid", categoryId);
        map.put("keyword", keyword);
        httpHelper.requestNoToken(HttpMethod.GET, "search/screen", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                List<FilterFactor> list = JsonUtil.convertJsonToList(t, FilterFactor.class);
                // A reply that does not parse leaves the previous factor adapter and a hidden
                // confirm button as they were.
                if (list != null) {
                    CommonAdapter<FilterFactor> factorAdapter = new CommonAdapter<FilterFactor>(context, list, R.layout.item_filter_factor) {
                        @Override
                        public void convert(ViewHolder helper, final FilterFactor item, int position) {
                            helper.setText(R.id.tv_name, item.getName());
                            final GridLayout factorGl = helper.getConvertView().findViewById(R.id.gl_factor);
                            // A reused row still holds the cells of the factor it showed before,
                            // so the grid is emptied before it is filled again.
                            factorGl.removeAllViews();
                            List<IdName> idNameList = item.getData().getList();
                            for (int i = 0; i < idNameList.size(); i++) {
                                final IdName idName = idNameList.get(i);
                                TextView tv = new TextView(context);
                                // A rebuilt row shows the cells still selected in factorMap.
                                List<Integer> selected = factorMap.get(item.getParam());
                                tv.setBackgroundResource(selected != null && selected.contains(idName.getId())
                                        ? R.drawable.btn_filter_item_checked : R.drawable.btn_filter_item);
                                tv.setGravity(Gravity.CENTER);
                                tv.setTextColor(getColor_(R.color.c_text));
                                tv.setTextSize(12);
                                // The cell's view id is the factor value id.
                                tv.setId(idName.getId());
                                tv.setSingleLine();
                                tv.setEllipsize(TextUtils.TruncateAt.END);
                                tv.setText(idName.getName());
                                int d = DisplayUtil.dip2px(context, 4);
                                // Three cells fit across the width of the confirm button: each
                                // cell has a margin of d on both sides, so six margins come off.
                                // For example, a width of 600 px with d at 8 px gives (600 - 48) /
                                // 3 = 184 px per cell.
                                tv.setWidth((confirmTv.getWidth() - 6 * d) / 3);
                                tv.setHeight(DisplayUtil.dip2px(context, 32));
                                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                                params.setMargins(d, d, d, d);
                                tv.setLayoutParams(params);
                                tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Toggles this value in its param's list. A missing list
                                        // is created here and always stored back, so the first tap
                                        // on a factor adds its entry to factorMap.
                                        List<Integer> selectedList = factorMap.get(item.getParam());
                                        if (selectedList == null) {
                                            selectedList = new ArrayList<>();
                                        }
                                        if (selectedList.contains(idName.getId())) {
                                            v.setBackgroundResource(R.drawable.btn_filter_item);
                                            // The id is removed by its position, so the int is not
                                            // read as a list index by remove.
                                            selectedList.remove(selectedList.indexOf(idName.getId()));
                                        } else {
                                            v.setBackgroundResource(R.drawable.btn_filter_item_checked);
                                            selectedList.add(idName.getId());
                                        }
                                        factorMap.put(item.getParam(), selectedList);
                                    }
                                });
                                factorGl.addView(tv);
                            }
                            ImageView allIv = helper.getConvertView().findViewById(R.id.iv_all);
                            if (position == 0) {
                                // The first factor keeps 6 cells (two rows of three) before it
                                // collapses; every other factor keeps 3 (one row).
                                allIv.setTag(6);
                            } else {
                                allIv.setTag(3);
                            }
                            final int max = (int) allIv.getTag();
                            // When the server reports more values, the cells past max start hidden
                            // and the expand icon is shown.
                            if (item.getData().getHasMore() == 1) {
                                allIv.setVisibility(View.VISIBLE);
                                toggleItem(factorGl, max);
                            }
                            allIv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ImageView iv = (ImageView) v;
                                    // The icon follows the state returned by toggleItem:
                                    // ic_collapse_up when the extra cells are shown,
                                    // ic_collapse_down when they are hidden.
                                    if (toggleItem(factorGl, max)) {
                                        iv.setImageResource(R.mipmap.ic_collapse_up);
                                    } else {
                                        iv.setImageResource(R.mipmap.ic_collapse_down);
                                    }
                                }
                            });
                        }
                    };
                    factorLv.setAdapter(factorAdapter);
                    factorAdapter.notifyDataSetChanged();
                    // The confirm button is shown only once factors have arrived.
                    confirmTv.setVisibility(View.VISIBLE);
                }
                factorSrl.setRefreshing(false);
            }

            @Override
            public void onLoading(long count, long current) {
                factorSrl.setRefreshing(false);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                factorSrl.setRefreshing(false);
            }
        });
    }

    /**
     * Flips the visibility of every child from index max on and returns true when they end up
     * visible. For example, with 10 cells and max 6, cells 6 to 9 are toggled together. With max
     * or fewer children nothing changes and true is returned.
     */
    private boolean toggleItem(ViewGroup vg, int max) {
        boolean on = true;
        for (int i = max; i < vg.getChildCount(); i++) {
            TextView tv = (TextView) vg.getChildAt(i);
            if (tv.getVisibility() == View.VISIBLE) {
                tv.setVisibility(View.GONE);
                on = false;
            } else {
                tv.setVisibility(View.VISIBLE);
                on = true;
            }
        }
        return on;
    }

    @Event(value = {R.id.ll_brand_search, R.id.iv_factor_back, R.id.tv_reset, R.id.tv_confirm,
            R.id.tv_search_all, R.id.tv_time_order, R.id.tv_click_order, R.id.ib_back, R.id.tv_search,
            R.id.ll_search_type}, type = View.OnClickListener.class)
    private void onXClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search_all:
                page = 1;
                orderBy = 0;
                order = 0;
                // A null categoryId is replaced by an empty string before the request.
                categoryId = categoryId != null ? categoryId : "";
                requestVideoList();
                searchAllTv.setTextColor(getColor_(R.color.c_accent));
                clickOrderTv.setTextColor(getColor_(R.color.c_999999));
                timeOrderTv.setTextColor(getColor_(R.color.c_999999));
                break;

            case R.id.tv_time_order:
                page = 1;
                // Tapping time sort again flips the direction; coming from another sort starts at
                // 0. For example: default, tap time gives order 0; tap time again gives 1; tap
                // clicks gives 0 with orderBy 3.
                if (orderBy == 2) {
                    order = 1 - order;
                } else {
                    order = 0;
                }
                Drawable drawable;
                // Direction 0 shows the ic_order_desc icon, direction 1 shows ic_order.
                if (order == 0) {
                    drawable = getDrawable_(R.mipmap.ic_order_desc);
                } else {
                    drawable = getDrawable_(R.mipmap.ic_order);
                }
                // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
                // drawable's own size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                timeOrderTv.setCompoundDrawables(null, null, drawable, null);
                // orderBy is changed only after the check above, which compares it with its old
                // value.
                orderBy = 2;
                categoryId = categoryId != null ? categoryId : "";
                requestVideoList();
                searchAllTv.setTextColor(getColor_(R.color.c_999999));
                clickOrderTv.setTextColor(getColor_(R.color.c_999999));
                timeOrderTv.setTextColor(getColor_(R.color.c_accent));
                break;

            case R.id.tv_click_order:
                page = 1;
                // Same toggle as the time sort, for sort field 3.
                if (orderBy == 3) {
                    order = 1 - order;
                } else {
                    order = 0;
                }
                Drawable drawable1;
                if (order == 0) {
                    drawable1 = getDrawable_(R.mipmap.ic_order_desc);
                } else {
                    drawable1 = getDrawable_(R.mipmap.ic_order);
                }
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                clickOrderTv.setCompoundDrawables(null, null, drawable1, null);
                orderBy = 3;
                categoryId = categoryId != null ? categoryId : "";
                requestVideoList();
                searchAllTv.setTextColor(getColor_(R.color.c_999999));
                clickOrderTv.setTextColor(getColor_(R.color.c_accent));
                timeOrderTv.setTextColor(getColor_(R.color.c_999999));
                break;

            case R.id.ll_brand_search:
                // Opening the drawer also fetches the factors the first time.
                mainDl.openDrawer(filterContainerLl);
                BrandSelectType(true);
                filterTv.setText(R.string.sift);
                filterContainerLl.setFocusable(true);
                break;

            case R.id.iv_factor_back:
                mainDl.closeDrawer(filterContainerLl);
                break;

            case R.id.tv_reset:
                // Only the rows currently attached to the ListView are repainted here. Rows built
                // later read the cleared factorMap and so show no selection.
                factorMap.clear();
                for (int i = 0; i < factorLv.getChildCount(); i++) {
                    GridLayout gl = ((LinearLayout) factorLv.getChildAt(i)).findViewById(R.id.gl_factor);
                    for (int j = 0; j < gl.getChildCount(); j++) {
                        TextView tv = (TextView) gl.getChildAt(j);
                        tv.setBackgroundResource(R.drawable.btn_filter_item);
                    }
                }
                break;

            // The selected factors are applied only here: page 1 is reloaded with factorMap and
            // the drawer closes.
            case R.id.tv_confirm:
                page = 1;
                requestVideoList();
                mainDl.closeDrawer(filterContainerLl);
                break;

            case R.id.ib_back:
                finish();
                break;

            case R.id.tv_search:
                keyword = searchCet.getText().toString().trim();
                page = 1;
                requestVideoList();
                break;

            case R.id.ll_search_type:
                SelectType();
                break;
        }
    }

    /**
     * The keyboard is hidden first. The popup fills the height below the search bar and is
     * anchored to the bottom of the drawer layout.
     */
    private void SelectType() {
        FocusAndInputMethod(false);
        View viewPop = LayoutInflater.from(context).inflate(R.layout.pop_search_type_select, null);
        SelectTypePop popupWindow = new SelectTypePop(viewPop, ViewGroup.LayoutParams.MATCH_PARENT, mainDl.getHeight() - searchTitleLl.getHeight());
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(mainDl, Gravity.BOTTOM, 0, 0);
    }

    /**
     * true shows the soft keyboard for the search field; false hides it from the field's window.
     */
    public void FocusAndInputMethod(boolean show) {
        if (show) {
            InputMethodManager inputManager = (InputMethodManager) searchCet.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(searchCet, 0);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchCet.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The fade animation is built but not started here. The factors are fetched once, and the
     * filter panel is shown or hidden.
     */
    public void BrandSelectType(boolean showFilter) {
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        // 设置持续时间
        animation.setDuration(700);
        animation.setFillAfter(true);
        if (!hasFactors) {
            requestFilterFactors();
        }
        if (showFilter) {
            filterLl.setVisibility(View.VISIBLE);
        } else {
            filterLl.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // A new load starts only when scrolling has stopped and the adapter count equals the last
        // visible index recorded by onScroll.
        if (mAdapter.getCount() == visibleLastIndex && scrollState == SCROLL_STATE_IDLE) {
            new LoadDataThread().start();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last row on screen, for example 4 when rows 2 to 4 are visible.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * The request is posted to the main thread. After about half a second, the handler refreshes
     * the list and stops the spinner if it is still running.
     */
    private class LoadDataThread extends Thread {
        @Override
        public void run() {
            // requestVideoList starts the spinner, so it runs on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestVideoList();
                }
            });
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(0x101);
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x101:
                    // The spinner may already have been stopped by a request callback; in that
                    // case nothing is done.
                    if (mainSrl.isRefreshing()) {
                        mAdapter.notifyDataSetChanged();
                        mainSrl.setRefreshing(false);
                    }
                    break;
            }
        }
    };

    /**
     * Popup for choosing the publisher type; its clicks write typeIndex in the enclosing activity.
     */
    private class SelectTypePop extends BasePopupWindow {

        public SelectTypePop(View contentView, int width, int height) {
            super(contentView, width, height);
        }

        @Event(value = {R.id.tv_type_all, R.id.tv_type_official, R.id.tv_type_business, R.id.tv_type_user, R.id.iv_close},
                type = View.OnClickListener.class)
        private void click(View view) {
            switch (view.getId()) {
                case R.id.tv_type_all:
                    typeIndex = 0;
                    break;

                case R.id.tv_type_official:
                    typeIndex = 1;
                    break;

                case R.id.tv_type_business:
                    typeIndex = 2;
                    break;

                case R.id.tv_type_user:
                    typeIndex = 3;
                    break;
            }
            // typeIndex indexes Constant.SearchTypeArray, and the close button leaves it
            // unchanged. The list is loaded again from page 1 with the type.
            selectTypeTv.setText(Constant.SearchTypeArray[typeIndex]);
            dismiss();
            page = 1;
            requestVideoList();
        }
    }
}
