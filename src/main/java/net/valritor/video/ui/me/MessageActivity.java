/*
 * Lists the user's messages page by page from the messages endpoint, with pull-to-refresh
 * resetting the inherited page counter to 1 and load-more advancing it. Both gestures start a
 * LoadDataThread that calls requestMessage, which fills the messageBeanList the adapter wraps,
 * then signals the handler to stop the refresh spinner. Tapping a row opens its detail and
 * remembers the row, which a later EventBus event removes. The title-bar action deletes every
 * message after confirmation and closes the screen.
 */
package net.valritor.video.ui.me;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaravex.android.util.dialog.ShowDialog;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.log.LogUtil;
import com.quaravex.android.util.toast.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.ClickEventBean;
import net.valritor.video.bean.MessageBean;
import net.valritor.video.utils.DeleteDialog;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.HttpHelper2;
import net.valritor.video.view.SwipeRefreshLayout;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_public_listview)
public class MessageActivity extends BaseActivity implements AbsListView.OnScrollListener {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.tv_other)
    private TextView tv_other;

    @ViewInject(R.id.lv_main)
    private ListView mainLv;

    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout mainSrl;

    @ViewInject(R.id.rl_empty)
    private RelativeLayout emptyRl;

    /**
     * Backing list for the adapter; it is created in init before bindViews builds the adapter on
     * it, and it is changed in place so notifyDataSetChanged sees the changes.
     */
    private List<MessageBean> messageBeanList;
    private CommonAdapter<MessageBean> mAdapter;
    /**
     * Index of the last visible row, kept current by onScroll.
     */
    private int visibleLastIndex;

    /**
     * Row tapped most recently; the event handler removes the row at this index.
     */
    private int cPosition;


    /**
     * The handler is created on the thread that builds the activity, so handleMessage runs there
     * and may touch views, unlike LoadDataThread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // data reload finished
                case 257:
                    // The adapter is refreshed and the spinner stopped only while a refresh is
                    // showing; a signal after load-more does nothing here.
                    if (mainSrl.isRefreshing()) {
                        mAdapter.notifyDataSetChanged();
                        mainSrl.setRefreshing(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void init() {
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        messageBeanList = new ArrayList<>();

        tv_title.setText(getText(R.string.message));

        tv_other.setText(R.string.clear_all);

        mainSrl.setRefreshing(true);

        mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1, which makes requestMessage replace the list
                // instead of appending to it.
                page = 1;
                new LoadDataThread().start();
            }
        });

        mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more advances the page before loading, and the loading state is cleared at
                // once, not when the data arrives.
                page++;
                new LoadDataThread().start();
                mainSrl.setLoading(false);
            }
        });

        mainSrl.setRefreshing(false);
    }

    @Event({R.id.ib_back, R.id.tv_other})
    private void onXClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.ib_back:
                finish();
                break;
            //全部删除
            case R.id.tv_other:
                // Confirming the dialog deletes every message through the no-argument
                // deleteMessage.
                DeleteDialog deleteDialog = new DeleteDialog(context, new DeleteDialog.OnDeleteListener() {
                    @Override
                    public void delete() {
                        deleteMessage();
                    }
                });
                deleteDialog.show();
                break;
            default:
                break;
        }

    }

    private void deleteMessage() {
        HttpHelper2 httpHelper = new HttpHelper2(context);
        Map<String, String> map = new HashMap<>();
        // Sends DELETE to messages/0 through HttpHelper2; on success the screen closes after the
        // toast, and on failure it stays open with only the dialog dismissed.
        httpHelper.request(HttpMethod.DELETE, "messages/0", map, new HttpHelper2.HttpRequestCallBack() {

            @Override
            public void onSuccess(String res) {
                ShowDialog.getInstance().dismiss();
                ToastUtil.showShortText(context, getText(R.string.tips_delete_success));
                finish();
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ShowDialog.getInstance().dismiss();
            }
        });
    }

    @Override
    public void bindViews() {

        mAdapter = new CommonAdapter<MessageBean>(context, messageBeanList, R.layout.item_message) {

            @Override
            public void convert(ViewHolder helper, MessageBean item, int position) {
                // Rows with an empty title show the system-message label instead.
                helper.setText(R.id.tv_date, item.getAddtime());
                if (TextUtils.isEmpty(item.getTitle())) {
                    helper.setText(R.id.tv_message_title, getText(R.string.system_message).toString());
                } else {
                    helper.setText(R.id.tv_message_title, item.getTitle());
                }
                helper.setText(R.id.tv_message_content, item.getContent());
            }
        };

        mainLv.setAdapter(mAdapter);

        // The empty view shows whenever the adapter has no rows, e.g. before the first page loads.
        mainLv.setEmptyView(emptyRl);


        mainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(context,MessageDetailActivity.class);
                // position is used directly as a list index, which works because no header views
                // are added to this list. It is kept for the row removal on event 4003.
                cPosition = position;
                intent.putExtra("message", (Serializable) messageBeanList.get(position));
                startActivity(intent);

            }
        });
        // The first load uses whatever page value is current, since init does not set it.
        requestMessage();

    }

    private void deleteMessage(final int position) {
        int messageId = messageBeanList.get(position).getId();
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        httpHelper.request(HttpMethod.DELETE, "messages/" + messageId, map, new HttpHelper.HttpRequestCallBack() {

            @Override
            public void onSuccess(String res) {
                ShowDialog.getInstance().dismiss();
                messageBeanList.remove(position);
                mAdapter.notifyDataSetChanged();
                ToastUtil.showShortText(context, getText(R.string.tips_delete_success));
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ShowDialog.getInstance().dismiss();
            }
        });
    }

    private void requestMessage() {

        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("limit", limit + "");
        httpHelper.request(HttpMethod.GET, "messages", map, new HttpHelper.HttpRequestCallBack() {

            @Override
            public void onSuccess(String res) {
                // An empty or unparseable page leaves the list as it was, so a page past the end
                // neither clears nor appends.
                List<MessageBean> messageBeans = JsonUtil.convertJsonToList(res, MessageBean.class);
                if (messageBeans != null && messageBeans.size() > 0) {
                    // Page 1 replaces the list; later pages append.
                    if (page == 1) {
                        messageBeanList.clear();
                    }
                    messageBeanList.addAll(messageBeans);
                    mAdapter.notifyDataSetChanged();
                    // Scrolls to the first row of the page just added: page 3 with a limit of 10
                    // selects index 20.
                    mainLv.setSelection((page - 1) * limit);
                } else {
                    ShowDialog.getInstance().dismiss();
                }
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Stepping back on failure makes the next load-more ask for the same page again,
                // e.g. a failed page 3 sets page to 2 and the next onLoad requests 3; page 1 is
                // never lowered.
                if (page > 1) {
                    page--;
                }
                ToastUtil.showShortText(context, strMsg);
            }
        });

    }

    /**
     * EventBus delivers ClickEventBean here; a VIDEO_MESSAGE event removes the row last opened
     * through the item click.
     */
    public void onEvent(ClickEventBean ceb) {
        LogUtil.i("ClickEventBean>>>" + ceb.toString());
        switch (ceb.getType()) {
            case ClickEventBean.VIDEO_MESSAGE:
                messageBeanList.remove(cPosition);
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mAdapter.getCount() == visibleLastIndex && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            new LoadDataThread().start();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last visible row: a first visible row of 5 with 10 visible gives 14.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    private class LoadDataThread extends Thread {

        @Override
        public void run() {
            // Runs requestMessage off the main thread, then waits a fixed 500 ms and sends 257;
            // the signal is tied to that pause, not to the response callbacks.
            requestMessage();
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(257);
        }
    }

}
