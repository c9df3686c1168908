/*
 * Shows a paged grid of collected videos, either the signed-in user's own or another user's,
 * loaded from the "collections" endpoint through an inner adapter that shares the fragment's list.
 * init reads the "UserId" argument and wires pull-to-refresh and load-more; each one resets or
 * advances the inherited page counter and then starts a LoadDataThread. bindViews attaches the
 * adapter and sends the first request. requestCollection replaces or appends items depending on
 * the page, and delCollection removes one item by position once a DELETE succeeds. A Handler ends
 * a running refresh spinner after each thread finishes.
 */
package net.valritor.video.ui.me.vcs;

import android.content.Context;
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
import net.valritor.video.bean.CollectionVideo;
import net.valritor.video.ui.video.JumpVideoPlayUtils;
import net.valritor.video.utils.DeleteDialog;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.HttpHelper2;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.view.SwipeRefreshLayout;

import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout supplies the swipe container, grid, empty-state panel, sign text and toolbar injected
 * below; init hides the toolbar.
 */
@ContentView(R.layout.activity_public_gridview)
public class CollectionFragment extends BaseFragment implements AbsListView.OnScrollListener{
    @ViewInject(R.id.srl_main) private SwipeRefreshLayout mainSrl;
    @ViewInject(R.id.gv_main) private GridView mainGv;
    @ViewInject(R.id.rl_empty) private RelativeLayout emptyRl;
    @ViewInject(R.id.tv_sign) private TextView signTv;
    @ViewInject(R.id.rl_toolbar) private RelativeLayout toolbarRl;
    /**
     * This one list is shared by reference with the adapter, so additions in requestCollection and
     * removals in delCollection appear after notifyDataSetChanged without building a new adapter.
     */
    private List<CollectionVideo> collectionVideoList = new ArrayList<CollectionVideo>();
    /**
     * Reused for every query; requestCollection clears it first, so each request carries only the
     * current page and, for another user, the userid.
     */
    private Map<String,String> map = new HashMap<String, String>();

    /**
     * init sets this to false when a non-zero UserId is passed. That adds userid to requests,
     * turns on the privacy check and hides the remove button in each cell.
     */
    private boolean isSelf = true;
    /**
     * A value of 0 means the own collection; Bundle.getInt also yields 0 when the key is absent.
     */
    private int userId = 0;
    /**
     * Written by onScroll; it is the position of the last grid cell on screen.
     */
    private int visibleLastIndex;
    private CollectionAdapter mAdapter;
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
                // A pull goes back to page 1, so requestCollection clears the list before adding
                // the new items instead of appending them.
                page = 1;
                (new LoadDataThread()).start();
            }
        });
        mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The page is advanced before the thread reads it, so load-more fetches the next
                // page and appends it. The loading flag is cleared right away, not when the
                // response arrives.
                page++;
                (new LoadDataThread()).start();
                mainSrl.setLoading(false);
            }
        });
        mainSrl.setRefreshing(false);
    }

    @Override
    public void bindViews() {
        mAdapter = new CollectionAdapter(context, collectionVideoList);
        mainGv.setAdapter(mAdapter);
        mainGv.setEmptyView(emptyRl);
        // The first request runs directly rather than through LoadDataThread, so no 0x101 message
        // follows it.
        requestCollection();
    }
    /**
     * Builds the GET parameters from page and isSelf, then merges the parsed "collection" array
     * into collectionVideoList inside the success callback.
     */
    private void requestCollection() {
        map.clear();
        HttpHelper httpHelper = new HttpHelper(context);
        map.put("page", page + "");
        if (!isSelf) {
            map.put("userid",userId+"");
        }
        httpHelper.request(HttpMethod.GET, "collections", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject obj = new JSONObject(t);
                    if(!isSelf){
                        // A missing isPubCollection counts as public (1). Only an explicit 0 shows
                        // the private notice, and it returns before the array is read, leaving the
                        // list untouched.
                        int isPubCollection = obj.optInt("isPubCollection",1);
                        if(isPubCollection == 0){
                            signTv.setText(R.string.text_collection_private);
                            signTv.setVisibility(View.VISIBLE);
                            return;
                        }else{
                            signTv.setVisibility(View.GONE);
                        }
                    }
                    List<CollectionVideo> list = JsonUtil.convertJsonToList(obj.getJSONArray("collection").toString(), CollectionVideo.class);
                    // On page 1, a null or empty result shows the "none" text and returns before
                    // clearing, so any earlier items stay; a non-empty page 1 replaces the list.
                    // Later pages append: page 2 with 10 items after 20 gives 30.
                    if (page == 1) {
                        if (list == null || list.size() < 1) {
                            signTv.setText(R.string.collection_none);
                            signTv.setVisibility(View.VISIBLE);
                            return;
                        }
                        collectionVideoList.clear();
                    }
                    collectionVideoList.addAll(list);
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
                ToastUtil.showLongText(context, R.string.request_collection_failed);
            }
        });
    }

    /**
     * The video id goes in the path and the parameter map is empty. index is the adapter position
     * captured when the cell was built, and that entry is removed only after the server reports
     * success.
     */
    private void delCollection(String videoId, final int index){
        HttpHelper2 httpHelper = new HttpHelper2(context);
        Map<String,String> map = new HashMap<String, String>();
        httpHelper.request(HttpMethod.DELETE, "collections/"+videoId, map, new HttpHelper2.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                ToastUtil.makeToast(context,getText(R.string.remove_collection_success).toString());
                collectionVideoList.remove(index);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ToastUtil.makeToast(context,getText(R.string.remove_collection_failed).toString());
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
        // For example, with the first visible cell at 12 and 6 cells visible, this gives 12 + 6 -
        // 1 = 17.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Sends the request, sleeps 500 ms, then posts 0x101. The Handler was created along with the
     * fragment, so handleMessage runs on that thread's looper, not on this worker.
     */
    private class LoadDataThread extends Thread {
        @Override
        public void run() {
            requestCollection();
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
                    // The message only matters while a pull refresh is showing; otherwise it is
                    // ignored.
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
     * Renders each CollectionVideo as an image plus title, with a remove button only for the
     * owner.
     */
    class CollectionAdapter extends BaseAdapter {
        private Context context;
        /**
         * The constructor replaces this empty list with the fragment's list, so both refer to the
         * same data.
         */
        private List<CollectionVideo> collectionVideoList = new ArrayList<>();

        public CollectionAdapter(Context context, List<CollectionVideo> collectionVideoList) {
            this.context = context;
            this.collectionVideoList = collectionVideoList;
        }

        @Override
        public int getCount() {
            return collectionVideoList.size();
        }

        @Override
        public Object getItem(int position) {
            return collectionVideoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row gets
            // fresh listeners bound to its own position.
            View view = LayoutInflater.from(context).inflate(R.layout.item_vcs, null);
            ImageView imageIv = (ImageView) view.findViewById(R.id.image_iv);
            ImageView removeIv = (ImageView) view.findViewById(R.id.remove_iv);
            TextView titleTv = (TextView) view.findViewById(R.id.tv_title);
            final CollectionVideo collectionVideo = collectionVideoList.get(position);
            if(!isSelf){
                removeIv.setVisibility(View.GONE);
            }else{
                // The position is stored on the button and read back on click; the dialog's delete
                // callback then passes it, with the captured video id, to delCollection.
                removeIv.setTag(R.id.tag_first,position);
                removeIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Integer p = (Integer) v.getTag(R.id.tag_first);
                        new DeleteDialog(context, new DeleteDialog.OnDeleteListener() {
                            @Override
                            public void delete() {
                                delCollection(collectionVideo.getVideoid(), p);
                            }
                        }).show();
                    }
                });
            }
            ImageHelper.load(context, imageIv, collectionVideo.getImage());
            titleTv.setText(collectionVideo.getTitle());
            // The id string is kept as the tag and parsed on click. If parsing fails, id stays -1
            // and jumpVideoPlay is still called with it.
            imageIv.setTag(collectionVideo.getVideoid());
            imageIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id =-1;
                    try{
                        id = Integer.parseInt((String) v.getTag());
                    }catch (Exception e){}
                    JumpVideoPlayUtils.jumpVideoPlay(context,id,1);
                }
            });
            return view;

        }
    }
}
