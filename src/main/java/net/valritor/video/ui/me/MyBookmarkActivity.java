/*
 * Shows the user's bookmarks in a paged, pull-to-refresh list filled from the "marks" HTTP
 * endpoint, with a pop-up search bar, tap-to-play and long-press delete. requestBookmarks builds
 * the query from page, limit and searchText, and its callback replaces or extends bookMarkList,
 * which the adapter renders directly. Pull-to-refresh and load-more run requestBookmarks on a
 * LoadDataThread, which then waits half a second and messages the handler to redraw and stop the
 * refresh spinner. The search pop-up is built on first use and reused after that, so et_search
 * stays null until then.
 */
package net.valritor.video.ui.me;

import android.content.Context;
import android.content.Intent;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lecloud.leutils.TimerUtils;
import com.quaravex.android.util.dialog.ShowDialog;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.log.LogUtil;
import com.quaravex.android.util.string.StringUtils;
import com.quaravex.android.util.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.BasePopupWindow;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.BookMarks;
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

/**
 * 书签管理
 */
@ContentView(R.layout.activity_public_listview)
public class MyBookmarkActivity extends BaseActivity implements AbsListView.OnScrollListener {

    /**
     * Empty means no key parameter is sent; searchResult sets it from the field and the clear
     * button resets it to empty.
     */
    private String searchText = "";
    /**
     * The adapter holds this same list, so it is only changed in place (cleared, appended,
     * removed); it must exist before bindViews passes it to the adapter.
     */
    private List<BookMarks> bookMarkList;
    private CommonAdapter mAdapter;
    private SearchPop searchPop;
    /**
     * Null until searchBookMark first builds the pop-up; closeKeyboard checks for null, which
     * matters when back is pressed before any search.
     */
    private EditText et_search;

    @ViewInject(R.id.ib_other)
    private ImageButton ib_other;
    @ViewInject(R.id.tv_other)
    private TextView tv_other;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.rl_empty)
    private RelativeLayout emptyRl;
    @ViewInject(R.id.lv_main)
    private ListView mainLv;
    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout mainSrl;
    @ViewInject(R.id.tv_sign)
    private TextView signTv;
    /**
     * Index of the last visible row, written by onScroll and compared with the adapter count in
     * onScrollStateChanged.
     */
    private int visibleLastIndex;

    @Override
    public void init() {
        bookMarkList = new ArrayList<>();
        signTv.setText(getText(R.string.bookmark_empty));
        mainSrl.setRefreshing(true);
        mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down restarts at the first page, so the response replaces the rows
                // instead of appending.
                page = 1;
                new LoadDataThread().start();
            }
        });
        mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The page counter moves forward before the request; a failed request gives it
                // back.
                page = page + 1;
                new LoadDataThread().start();
                // The loading flag is cleared right after the thread starts, not when the response
                // arrives.
                mainSrl.setLoading(false);
            }
        });
        mainLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Deletion runs only after the user confirms in the dialog; the position comes
                // from this long press.
                DeleteDialog dialog = new DeleteDialog(context, new DeleteDialog.OnDeleteListener() {
                    @Override
                    public void delete() {
                        longPressDelete(position);
                    }
                });
                dialog.show();
                // Returning true consumes the long press, so the item click that starts playback
                // does not also fire.
                return true;
            }
        });
        // Runs before init returns, so the spinner switched on above is off again at once; the
        // first load is started from bindViews.
        mainSrl.setRefreshing(false);
    }

    @Override
    public void bindViews() {
        tv_title.setText(getText(R.string.my_bookmarks));
        tv_other.setVisibility(View.GONE);
        // The toolbar's extra button shows a search icon and opens the search pop-up through
        // XClick.
        ib_other.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_toolbar_search));
        mAdapter = new CommonAdapter(context, bookMarkList, R.layout.item_bookmark) {
            @Override
            public void convert(ViewHolder helper, Object item, int position) {
                View view = helper.getConvertView();
                ImageView image = (ImageView) view.findViewById(R.id.iv_video);
                TextView title = (TextView) view.findViewById(R.id.tv_title);
                TextView timestamp = (TextView) view.findViewById(R.id.tv_timestamp);
                TextView duration = (TextView) view.findViewById(R.id.tv_duration);
                TextView content = (TextView) view.findViewById(R.id.tv_content);
                TextView time = (TextView) view.findViewById(R.id.tv_time);
                BookMarks bookMark = (BookMarks) item;
                ImageHelper.load(context, image, bookMark.getImage());
                LogUtil.i("bookMark.getNowtime()>>" + bookMark.getNowtime());
                // nowtime is trimmed before parsing but vtime is not; a null vtime (no length) is 0.
                // Either value being non-numeric throws NumberFormatException while the row is
                // bound. Both are formatted with TimerUtils.stringForTime.
                int nowtime = Integer.parseInt(bookMark.getNowtime().trim());
                int vtime = bookMark.getVtime() != null ? Integer.parseInt(bookMark.getVtime()) : 0;
                String time1 = TimerUtils.stringForTime(vtime);
                String nTime = TimerUtils.stringForTime(nowtime);
                title.setText(bookMark.getVname());
                duration.setText(time1);
                timestamp.setText(nTime);
                content.setText(bookMark.getContent());
                time.setText(bookMark.getAddtime());
            }
        };
        mainLv.setAdapter(mAdapter);
        // Shows emptyRl, holding the bookmark_empty text set in init, whenever the adapter has no
        // rows.
        mainLv.setEmptyView(emptyRl);
        mainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookMarks bookMark = bookMarkList.get(position);
                // Plays the bookmarked video from the saved position; videoid must be numeric or
                // parseInt throws on tap.
                JumpVideoPlayUtils.jumpVideoPlay2(context, Integer.parseInt(bookMark.getVideoid()), bookMark.getNowtime(), 1);
            }
        });
        requestBookmarks();
    }

    @Event({R.id.ib_back, R.id.ib_other})
    private void XClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                // Hides the keyboard before finishing; et_search may still be null if search was
                // never opened.
                closeKeyboard(et_search);
                finish();
                break;
            case R.id.ib_other:
                searchBookMark();
                break;
        }
    }

    private void searchBookMark() {
        // Builds the pop-up and its listeners once; later calls show the same instance, so earlier
        // text stays in the field.
        if (searchPop == null) {
            View searchView = LayoutInflater.from(context).inflate(R.layout.pop_search_toolbar, null);
            final ImageView iv_clear = (ImageView) searchView.findViewById(R.id.iv_text_clear);
            searchPop = new SearchPop(searchView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            et_search = (EditText) searchView.findViewById(R.id.et_search_text);
            et_search.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter runs the search; returning false lets the key event go on to other
                    // handlers.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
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
        searchPop.showAtLocation(ib_other, Gravity.CENTER, 0, 0);
        // The keyboard is forced open so the user can type as soon as the pop-up appears.
        openKeyboard(et_search, context);
    }

    class SearchPop extends BasePopupWindow {
        public SearchPop(View contentView, int width, int height) {
            super(contentView, width, height);

        }

        @Event({R.id.tv_cancel, R.id.tv_search, R.id.rl_content, R.id.iv_text_clear})
        private void click(View view) {
            // Cancel and the backdrop (rl_content) only close; search runs searchResult first,
            // which may itself dismiss the pop-up.
            switch (view.getId()) {
                case R.id.tv_search:
                    searchResult();
                    break;
                case R.id.iv_text_clear:
                    et_search.setText("");
                    // Resetting searchText means the next request goes out without a key filter,
                    // but the list is not reloaded here.
                    searchText = "";
                    break;
            }
            // All four controls reach these lines, so even an empty search closes the keyboard and
            // pop-up after its toast.
            closeKeyboard(et_search);
            dismiss();
        }
    }


    private void searchResult() {
        searchText = et_search.getText().toString();
        // searchText is already overwritten, so an empty submission drops the filter for later
        // requests while only showing a toast.
        if (StringUtils.isEmpty(searchText)) {
            ToastUtil.showShortText(context, R.string.tips_input_search_content);
        } else {
            // A new search starts again at page 1 so its results replace the current rows.
            page = 1;
            requestBookmarks();
            closeKeyboard(et_search);
            searchPop.dismiss();
        }
    }


    /**
     * 请求书签
     */
    private void requestBookmarks() {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        // Example: page 2, limit 10 and search text "cat" send page=2, limit=10 and key=cat.
        map.put("page", "" + page);
        map.put("limit", "" + limit);
        // Refreshes and later pages stay filtered by the last search until the field is cleared.
        if (!TextUtils.isEmpty(searchText)) {
            map.put("key", searchText);
        }
        httpHelper.request(HttpMethod.GET, "marks", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                // Hides the shared progress dialog before the body is handled.
                ShowDialog.getInstance().dismiss();
                List<BookMarks> list = JsonUtil.convertJsonToList(res, BookMarks.class);
                // When the converter gives null, the rows stay as they were but the adapter is
                // still notified below.
                if (list != null) {
                    // Page 1 replaces the rows, so an empty page 1 leaves none; later pages append
                    // to them.
                    if (page == 1) {
                        bookMarkList.clear();
                        bookMarkList.addAll(list);
                    } else {
                        bookMarkList.addAll(list);
                    }
                }
                // Posted through the list view so the adapter is notified on the thread that owns
                // the view.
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
                ToastUtil.showShortText(context, getText(R.string.request_failed));
                // Gives back the step taken by a load-more, so the same page is asked for next
                // time; page 3 failing becomes 2, while page 1 stays 1.
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    /**
     * 长按删除书签
     */
    private void longPressDelete(final int index) {
        mainSrl.setRefreshing(true);
        // The index is reused to remove the row on success, which relies on the list not changing
        // while the request is in flight.
        final BookMarks mark = bookMarkList.get(index);
        HttpHelper2 httpHelper = new HttpHelper2(context);
        Map<String, String> map = new HashMap<>();
        // Sends DELETE marks/<id> with no parameters through HttpHelper2 instead of HttpHelper.
        httpHelper.request(HttpMethod.DELETE, "marks/" + mark.getId(), map, new HttpHelper2.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                ToastUtil.showShortText(context, getText(R.string.tips_delete_success));
                // The row is removed locally only on success; a failure only shows a toast and
                // leaves the list as it is.
                bookMarkList.remove(index);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ToastUtil.showShortText(context, getText(R.string.tips_delete_failed));
            }
        });
        // Runs right after the request is issued, not from its callbacks.
        mainSrl.setRefreshing(false);
    }


    /**
     * 打开键盘
     */
    public void openKeyboard(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.
                INPUT_METHOD_SERVICE);
        // Shows the keyboard for this field and also toggles it with SHOW_FORCED, so it appears
        // even though the pop-up has only just opened.
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }


    /**
     * 关闭键盘
     */
    public void closeKeyboard(EditText mEditText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The null check covers a field not yet created, as with et_search before the pop-up
        // exists.
        if (mEditText != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning result triggers a login check, whatever the request or result code.
        ExtraUtils.checkLogin(context);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Starts a load when scrolling stops with visibleLastIndex equal to the adapter count;
        // page is not changed here, so the current page is requested again. Example: first visible
        // 5 with 6 visible gives 10, matching a count of 10.
        if (mAdapter.getCount() == visibleLastIndex && scrollState == SCROLL_STATE_IDLE) {
            new LoadDataThread().start();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Handles message 0x101 from LoadDataThread, redrawing the list and stopping the spinner only
     * while a refresh is still showing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x101:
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
            requestBookmarks();
            try {
                // The handler message follows a fixed 500 ms wait, whenever the response itself
                // arrives.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interruption only prints its trace; the message below is still sent.
                e.printStackTrace();
            }
            handler.sendEmptyMessage(0x101);
        }
    }


}
