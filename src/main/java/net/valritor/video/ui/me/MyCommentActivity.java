/*
 * Shows a paged list of comments fetched from the "replays" endpoint, with pull-to-refresh,
 * load-more, keyword search in a popup, tap to open the commented video and long press to delete.
 * commentList backs mAdapter; requestComments fills it from the inherited page counter and from
 * searchText, and deleteComment removes rows from it. Refresh and load-more start a
 * LoadDataThread, which issues the request and then posts message 0x101 so the handler redraws the
 * list and stops the spinner. bindViews creates the adapter before its first requestComments call,
 * because every later step uses mAdapter.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lecloud.leutils.TimerUtils;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.string.StringUtils;
import com.quaravex.android.util.string.StringVerifyUtil;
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
import net.valritor.video.bean.Comment;
import net.valritor.video.ui.video.JumpVideoPlayUtils;
import net.valritor.video.utils.DeleteDialog;
import net.valritor.video.utils.ExtraUtils;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.HttpHelper2;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.utils.SpannableStringUtil;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**评论
 */
@ContentView(R.layout.activity_public_listview)
public class MyCommentActivity extends BaseActivity implements AbsListView.OnScrollListener {
    @ViewInject(R.id.tv_title)
    private TextView titleTv;
    @ViewInject(R.id.tv_other)
    private TextView otherTv;
    @ViewInject(R.id.ib_other)
    private ImageView otherIb;
    @ViewInject(R.id.tv_sign)
    private TextView signTv;
    @ViewInject(R.id.lv_main)
    private ListView mainLv;
    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout mainSrl;
    @ViewInject(R.id.rl_empty)
    private RelativeLayout emptyRl;

    /**
     * Backing list of mAdapter. A page 1 response replaces it, a later page appends to it, and
     * deleteComment removes from it by row position.
     */
    private List<Comment> commentList = new ArrayList<>();
    private CommonAdapter mAdapter;
    private int visibleLastIndex;

    /**
     * Empty means requests carry no "key" filter. searchResult sets it from the popup and the
     * clear icon resets it, so it affects every later page load.
     */
    private String searchText = "";
    /**
     * Both are built the first time searchComment runs. et_search stays null until then, which is
     * why closeKeyboard checks for null.
     */
    private SearchPop searchPop;
    private EditText et_search;

    /**
     * Built on the main thread in a field initializer, so handleMessage runs there even though
     * LoadDataThread sends from a background thread. The redraw and spinner stop happen only if
     * the spinner is still showing.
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

    @Override
    public void init() {
        signTv.setText(getText(R.string.comment_empty));
        mainSrl.setRefreshing(true);
        mainSrl.setColor(R.color.c_accent,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                new LoadDataThread().start();
            }
        });
        mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The page is raised before the request. If the request fails, onFailure lowers it
                // again, so the next load asks for the same page.
                page++;
                new LoadDataThread().start();
                // The loading indicator is cleared at once rather than when the response arrives.
                mainSrl.setLoading(false);
            }
        });
        mainSrl.setRefreshing(false);
    }

    @Override
    public void bindViews() {
        titleTv.setText(getText(R.string.my_reviews));
        otherTv.setVisibility(View.GONE);
        otherIb.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_toolbar_search));
        mAdapter = new CommonAdapter(context, commentList, R.layout.item_comment) {
            @Override
            public void convert(ViewHolder helper, Object item, int position) {
                View view = helper.getConvertView();
                ImageView image = (ImageView) view.findViewById(R.id.iv_video);
                TextView content = (TextView) view.findViewById(R.id.tv_content);
                TextView duration = (TextView) view.findViewById(R.id.tv_duration);
                TextView title = (TextView) view.findViewById(R.id.tv_title);
                TextView time = (TextView) view.findViewById(R.id.tv_time);
                final Comment comment = (Comment) item;
                // getTime must hold a numeric string or null (no length: 0). Integer.parseInt
                // throws NumberFormatException on non-digit text.
                int vTime = comment.getTime() != null ? Integer.parseInt(comment.getTime()) : 0;
                String time1 = TimerUtils.stringForTime(vTime);
                duration.setText(time1);
                title.setText(comment.getTitle());
                time.setText(comment.getAddtime());
                SpannableStringUtil spannableStringUtil = new SpannableStringUtil(context, content);
                spannableStringUtil.setAtImageSpan2(StringVerifyUtil.toURLDecoded(comment.getContent()));
                ImageHelper.load(context, image, comment.getImage());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // videoid is parsed only when the row is tapped, so a non-numeric id
                        // throws at that moment rather than while the list is drawn.
                        JumpVideoPlayUtils.jumpVideoPlay(context, Integer.parseInt(comment.getVideoid()), 1);
                    }
                });
                // The row position stored here is how MyOnLongClick finds which comment to delete.
                view.setTag(position);
                view.setOnLongClickListener(new MyOnLongClick());
            }
        };
        mainLv.setAdapter(mAdapter);
        mainLv.setEmptyView(emptyRl);
        // First load, with the current page and no search key.
        requestComments();
    }

    @Event({R.id.ib_back, R.id.ib_other})
    private void XClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                // et_search may still be null if the popup was never opened; closeKeyboard allows
                // that.
                closeKeyboard(et_search);
                finish();
                break;
            case R.id.ib_other:
                searchComment();
                break;
        }
    }

    /**
     * Opens the search popup centred over the window and shows the keyboard. The popup is inflated
     * once and reused, so text typed earlier is still in the field when it reopens.
     */
    private void searchComment() {
        if (searchPop == null) {
            View searchView = LayoutInflater.from(context).inflate(R.layout.pop_search_toolbar, null);
            final ImageView iv_clear = (ImageView) searchView.findViewById(R.id.iv_text_clear);
            searchPop = new SearchPop(searchView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            et_search = (EditText) searchView.findViewById(R.id.et_search_text);
            /*监听事件：搜索*/
            et_search.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        searchResult();//搜索
                    }
                    // Returning false lets the EditText handle the key as well, after the search
                    // has been triggered.
                    return false;
                }
            });
            /*监听事件：根据文本显示或隐藏清除图标*/
            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Typing "a" shows the clear icon; deleting back to "" hides it again.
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
        openKeyboard(et_search, context);//显示键盘
    }

    /**
     * Runs a filtered search from the popup text. For example, "cat" sets page to 1 and requests
     * with key=cat, so the results replace the list. Empty text only shows a toast, and on the
     * Enter-key path the popup stays open.
     */
    private void searchResult() {
        searchText = et_search.getText().toString();//获取搜索内容
        if (StringUtils.isEmpty(searchText)) {
            ToastUtil.showShortText(context, R.string.tips_input_search_content);
        } else {
            page = 1;
            requestComments();
            closeKeyboard(et_search);//关闭键盘
            searchPop.dismiss();
        }
    }

    /**
     * Issues GET "replays" with page, limit and, when searchText is not empty, key. For example,
     * page 2 with searchText "" sends only page=2 and limit, and any rows returned are appended to
     * commentList.
     */
    private void requestComments() {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        map.put("limit", "" + limit);
        if (!TextUtils.isEmpty(searchText)) {
            map.put("key", searchText);
        }
        httpHelper.request(HttpMethod.GET, "replays", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                // A null parse result leaves commentList untouched, but the list is still told to
                // redraw.
                List<Comment> list = JsonUtil.convertJsonToList(res, Comment.class);
                // Page 1 replaces commentList, so an empty page 1 leaves no rows; later pages append.
                if (list != null) {
                    if (page == 1) {
                        commentList.clear();
                        commentList.addAll(list);
                    } else {
                        commentList.addAll(list);
                    }
                }
                // The notify call is posted to the list view, so it runs on the thread that owns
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
                ToastUtil.makeToast(context, getText(R.string.request_failed).toString());
                // The page is never lowered below 1, so a failed first load or refresh keeps page
                // at 1.
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    /**
     * Sends DELETE "replays/{commentId}". On success it removes the row at the position captured
     * at long-press time and redraws the list; on failure it leaves the list as it is and shows a
     * toast.
     */
    private void deleteComment(final int position, String commentId) {
        mainSrl.setRefreshing(true);
        HttpHelper2 httpHelper = new HttpHelper2(context);
        Map<String, String> map = new HashMap<>();
        httpHelper.request(HttpMethod.DELETE, "replays/" + commentId, map, new HttpHelper2.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                ToastUtil.makeToast(context, getText(R.string.tips_delete_success).toString());
                commentList.remove(position);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ToastUtil.makeToast(context, getText(R.string.tips_delete_failed).toString());
            }
        });
        mainSrl.setRefreshing(false);

    }

    /**
     * * 打开软键盘
     * * @param mEditText 输入框
     * * @param mContext 上下文
     */
    public void openKeyboard(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * * 关闭软键盘
     * * @param mEditText 输入框
     */
    public void closeKeyboard(EditText mEditText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mEditText != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ExtraUtils.checkLogin(context);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (mAdapter.getCount() == visibleLastIndex && scrollState == SCROLL_STATE_IDLE) {
            new LoadDataThread().start();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Runs one requestComments call, waits a fixed 500 ms and then sends 0x101. The spinner stop
     * is timed by this pause, not by the request callback.
     */
    private class LoadDataThread extends Thread {
        @Override
        public void run() {
            requestComments();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(0x101);
        }
    }

    /**
     * 搜索
     */
    class SearchPop extends BasePopupWindow {
        public SearchPop(View contentView, int width, int height) {
            super(contentView, width, height);
        }

        /**
         * Every click ends by closing the keyboard and dismissing the popup, even when
         * searchResult found empty input. Cancel and the area outside have no case of their own.
         */
        @Event({R.id.tv_cancel, R.id.tv_search, R.id.rl_content, R.id.iv_text_clear})
        private void click(View view) {
            switch (view.getId()) {
                case R.id.tv_search:
                    searchResult();
                    break;
                case R.id.iv_text_clear:
                    // Clearing the text triggers afterTextChanged, which hides the clear icon
                    // again. Later requests are no longer filtered.
                    et_search.setText("");
                    searchText = "";
                    break;
            }
            closeKeyboard(et_search);
            dismiss();
        }
    }

    /**
     * Long press on a row asks for confirmation and then deletes that comment. Returning true
     * consumes the long press, so the row's click listener does not also open the video.
     */
    class MyOnLongClick implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            final Integer position = (Integer) v.getTag();
            new DeleteDialog(context, new DeleteDialog.OnDeleteListener() {
                @Override
                public void delete() {
                    // The list lookup happens when the user confirms, using the position saved
                    // when the row was bound.
                    deleteComment(position, commentList.get(position).getId());
                }
            }).show();
            return true;
        }
    }
}
