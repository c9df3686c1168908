/*
 * Shows a paged grid of brand subscriptions for the signed-in user or another user, loaded from
 * the "subscribes" endpoint into a list that the inner adapter shares. init reads "UserId" and
 * wires pull-to-refresh and load-more; each one sets the inherited page and then starts a
 * LoadDataThread. bindViews attaches the adapter and sends the first request. cancelSubscription
 * sends a DELETE for one trademark and drops that cell's position after success. A Handler stops a
 * running refresh spinner after each thread finishes.
 */
package net.valritor.video.ui.me.vcs;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseFragment;
import net.valritor.video.bean.Subscript;
import net.valritor.video.ui.business.BrandHomeActivity;
import net.valritor.video.utils.DeleteDialog;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.HttpHelper2;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.view.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Uses the same grid layout as the collection screen; init hides the toolbar.
 */
@ContentView(R.layout.activity_public_gridview)
public class SubscriptionFragment extends BaseFragment implements AbsListView.OnScrollListener{
    @ViewInject(R.id.srl_main) private SwipeRefreshLayout mainSrl;
    @ViewInject(R.id.gv_main) private GridView mainGv;
    @ViewInject(R.id.rl_empty) private RelativeLayout emptyRl;
    @ViewInject(R.id.tv_sign) private TextView signTv;
    @ViewInject(R.id.rl_toolbar) private RelativeLayout toolbarRl;
    /**
     * Shared by reference with SubscriptionAdapter, so additions and removals show after
     * notifyDataSetChanged.
     */
    private List<Subscript> subscriptList = new ArrayList<Subscript>();
    /**
     * Shared between the GET in requestSubscription and the DELETE in cancelSubscription.
     */
    private Map<String,String> map = new HashMap<String, String>();

    /**
     * Set to false by init for a non-zero UserId, which hides the cancel button in every cell.
     */
    private boolean isSelf = true;
    private int userId = 0;
    /**
     * Written by onScroll with the position of the last cell on screen.
     */
    private int visibleLastIndex;
    private SubscriptionAdapter mAdapter;
    @Override
    public void init() {
        userId = getArguments().getInt("UserId");
        if (userId != 0) {
            isSelf = false;
        }
        toolbarRl.setVisibility(View.GONE);
        signTv.setText(getText(R.string.video_empty));
        mainSrl.setRefreshing(true);
        mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull goes back to page 1, so the next successful response replaces the list.
                page = 1;
                (new LoadDataThread()).start();
            }
        });
        mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The page is advanced before the request reads it, so the next page is appended;
                // the loading flag is cleared at once.
                page++;
                (new LoadDataThread()).start();
                mainSrl.setLoading(false);
            }
        });
        mainSrl.setRefreshing(false);
    }

    @Override
    public void bindViews() {
        mAdapter = new SubscriptionAdapter(context, subscriptList);
        mainGv.setAdapter(mAdapter);
        mainGv.setEmptyView(emptyRl);
        // The first load runs directly, so no 0x101 message follows it.
        requestSubscription();
    }
    private void requestSubscription() {
        HttpHelper httpHelper = new HttpHelper(context);
        // The map is not cleared here. Both keys are overwritten on every call, and cancelSubscription
        // empties it in between.
        map.put("page", page + "");
        // Unlike the collection request, userid is always sent, as 0 when viewing one's own
        // subscriptions.
        map.put("userid",userId+"");
        httpHelper.request(HttpMethod.GET, "subscribes", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject obj = new JSONObject(t);
                    // A missing "subscribe" key throws; the exception is printed and the list is
                    // left as it was.
                    JSONArray subscribe = obj.getJSONArray("subscribe");
                    List<Subscript> list = JsonUtil.convertJsonToList(subscribe.toString(), Subscript.class);
                    // On page 1, an empty or null result shows the "none" text and returns before
                    // clearing, so earlier items stay. A non-empty page 1 replaces the list, and
                    // later pages append.
                    if (page == 1) {
                        if (list == null || list.size() < 1) {
                            signTv.setText(R.string.subscription_none);
                            signTv.setVisibility(View.VISIBLE);
                            return;
                        }
                        subscriptList.clear();
                    }
                    subscriptList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ToastUtil.showLongText(context, getText(R.string.request_collection_failed));
            }
        });
    }

    /**
     * id is the trademark id and goes in the path; index is the cell position captured when its
     * view was built, and that entry is removed only on success.
     */
    private void cancelSubscription(String id, final int index){
        HttpHelper2 httpHelper = new HttpHelper2(context);
        // Emptying the shared map means the DELETE carries no page or userid parameters.
        map.clear();
        httpHelper.request(HttpMethod.DELETE,"subscribes/"+id,map, new HttpHelper2.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                ToastUtil.showLongText(context,R.string.tips_remove_success);
                subscriptList.remove(index);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ToastUtil.showLongText(context, R.string.tips_remove_failed);
            }
        });
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 判断滚动到底部
            if (mAdapter.getCount() == visibleLastIndex) {
                (new LoadDataThread()).start();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first visible 0 with 8 visible gives 0 + 8 - 1 = 7.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Sends the request, sleeps 500 ms, then posts 0x101 to the Handler, which runs on the looper
     * of the thread that created the fragment.
     */
    private class LoadDataThread extends Thread {
        @Override
        public void run() {
            requestSubscription();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(0x101);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x101:
                    // The message only matters while a pull refresh is showing.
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
    /**
     * Renders each Subscript as a logo and name; the owner also gets a cancel button.
     */
    class SubscriptionAdapter extends BaseAdapter {
        private Context context;
        private List<Subscript> subscriptList = new ArrayList<>();

        public SubscriptionAdapter(Context context, List<Subscript> subscriptList) {
            this.context = context;
            this.subscriptList = subscriptList;
        }

        @Override
        public int getCount() {
            return subscriptList.size();
        }

        @Override
        public Object getItem(int position) {
            return subscriptList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, without reusing convertView, so tags and
            // listeners always match this position.
            View view = LayoutInflater.from(context).inflate(R.layout.item_vcs, null);
            ImageView img = (ImageView) view.findViewById(R.id.image_iv);
            ImageView iv_vcs_sub_del = (ImageView) view.findViewById(R.id.remove_iv);
            TextView name = (TextView) view.findViewById(R.id.tv_title);
            final Subscript subscript = subscriptList.get(position);
            if(!isSelf){
                iv_vcs_sub_del.setVisibility(View.GONE);
            }else{
                // The position and the trademark id are both stored on the button and read back on
                // click, then passed to cancelSubscription through the dialog's delete callback.
                iv_vcs_sub_del.setTag(R.id.tag_first,position);
                iv_vcs_sub_del.setTag(R.id.tag_second,subscript.getTrademark_id());
                iv_vcs_sub_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String trademarkId = (String) v.getTag(R.id.tag_second);
                        final Integer p= (Integer) v.getTag(R.id.tag_first);
                        new DeleteDialog(context, new DeleteDialog.OnDeleteListener() {
                            @Override
                            public void delete() {
                                cancelSubscription(trademarkId,p);
                            }
                        }).show();
                    }
                });
            }
            ImageHelper.load(context, img, subscript.getLogo());
            name.setText(subscript.getName());
            // The name and trademark id are stored on the image. On click, the id is parsed to an
            // int for the "Id" extra, and any failure, such as a non-numeric id, is caught, so no
            // screen opens.
            img.setTag(R.id.tag_first,subscript.getName());
            img.setTag(R.id.tag_second,subscript.getTrademark_id());
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Opens BrandHomeActivity with the parsed trademark id and the brand name.
                        Intent intent = new Intent(context, BrandHomeActivity.class);
                        intent.putExtra("Id",Integer.parseInt((String) v.getTag(R.id.tag_second)));
                        intent.putExtra("name",(String)v.getTag(R.id.tag_first));
                        startActivity(intent);
                    }catch (Exception e){}
                }
            });
            return view;

        }
    }
}
