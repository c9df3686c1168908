/*
 * Shows the signed-in user's videos in a paged grid with pull-to-refresh and load-more, lets a
 * video be deleted from its cell, and opens a menu to record or pick a new video. init wires the
 * refresh and load listeners, and bindViews wraps mList in VideoAdapter and makes the first
 * requestVideos call. The page and limit counters come from the base class and are shared by every
 * load path. requestVideos and delVideo change mList in place and then notify the adapter. A video
 * picked through the menu comes back in onActivityResult and is passed on to EditVideoActivity.
 */
package net.valritor.video.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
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
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.BasePopupWindow;
import net.valritor.video.bean.Hot;
import net.valritor.video.ui.video.ChooseVideoActivity;
import net.valritor.video.ui.video.EditVideoActivity;
import net.valritor.video.ui.video.JumpVideoPlayUtils;
import net.valritor.video.utils.DeleteDialog;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.HttpHelper2;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.view.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//我的视频
@ContentView(R.layout.activity_public_gridview)
public class MyVideoActivity extends BaseActivity implements  AbsListView.OnScrollListener{

    @ViewInject(R.id.ib_other)
    private ImageButton ib_other;//加号，菜单弹窗

    //视频列表
    @ViewInject(R.id.gv_main)
    private GridView mainGv;

    @ViewInject(R.id.tv_title)
    private TextView titleTv;

    //视频列表
    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout mainSrl;

    @ViewInject(R.id.tv_sign)
    private TextView signTv;

    @ViewInject(R.id.rl_empty)
    private RelativeLayout emptyRl;//空视图

    /**
     * Backing list held by reference inside VideoAdapter, so it must be changed in place and never
     * reassigned, or the grid would keep showing the old list.
     */
    private List<Hot> mList;
    private VideoAdapter mAdapter;
    /**
     * Written by onScroll and read by onScrollStateChanged to decide when to load again.
     */
    private int visibleLastIndex;   //最后的可视项索引


    @Override
    public void init() {
        mList=new ArrayList<Hot>();
        signTv.setText(getText(R.string.video_empty));
        mainSrl.setRefreshing(true);//开始刷新
        mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes the success path in requestVideos clear mList before
                // adding, so a refresh replaces the grid instead of appending to it.
                page = 1;
                new LoadDataThread().start();
            }
        });
        mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The page is advanced before the request; a failed request steps it back in
                // onFailure, so the same page is asked for next time.
                page++;
                new LoadDataThread().start();
                // The loading indicator is cleared as soon as the thread starts, not when the page
                // arrives.
                mainSrl.setLoading(false);
            }
        });
        mainSrl.setRefreshing(false); //关闭刷新
    }

    @Override
    public void bindViews() {
        titleTv.setText(getText(R.string.my_videos));
        ib_other.setImageResource(R.drawable.ic_add);

        // The adapter reads mList directly, so notifyDataSetChanged after any change to mList is
        // enough to redraw the grid.
        mAdapter=new VideoAdapter(context,mList);
        mainGv.setAdapter(mAdapter);

        // The empty view shows whenever the adapter count is 0, for example before the first
        // response or after the last video is deleted.
        mainGv.setEmptyView(emptyRl);//数据为空时显示空视图

        //请求视频列表
        requestVideos();
    }

    @Event({R.id.ib_back,R.id.ib_other})
    private void XClick(View view){
        switch (view.getId()){
            case R.id.ib_back:
                MyVideoActivity.this.finish();
                break;
            case R.id.ib_other:
                initPop();//初始化菜单
                break;
        }
    }

    //视频列表线程
    private class LoadDataThread extends Thread{

        @Override
        public void run() {
            requestVideos();
            try {
                // This is a fixed 500 ms pause that is not tied to the request callbacks; after it
                // the handler is told to stop the spinner.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(0x0101);
        }
    }
    /**
     * Created while the activity is constructed, so messages are handled on the UI thread. 0x0101
     * redraws and stops the spinner only if a refresh is still showing.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0x0101:
                    if(mainSrl.isRefreshing()){
                        mAdapter.notifyDataSetChanged();
                        mainSrl.setRefreshing(false);
                    }
                    break;
            }
        }
    };

    //请求视频列表
    private void requestVideos(){
        HttpHelper httpHelper=new HttpHelper(context);
        Map<String,String> map=new HashMap<String, String>();
        // Page and limit travel as strings; for example page 2 is sent as "2".
        map.put("page", ""+page);  //当前页
        map.put("limit", ""+limit);//每页条数
        httpHelper.request(HttpMethod.GET, "videos", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject object=new JSONObject(t);
                    // The response must be an object with a "video" array; bad JSON or a missing
                    // key throws into the catch below, which leaves mList and the grid as they
                    // were.
                    JSONArray array=object.getJSONArray("video");
                    List<Hot> list= JsonUtil.convertJsonToList(array.toString(),Hot.class);
                    // On page 1 the returned list replaces mList, even when it is empty, so the
                    // empty view can appear. On later pages only a non-empty list is appended; for
                    // example an empty page 3 changes nothing.
                    if(page==1){
                        mList.clear();//清空
                    }
                    if(list!=null&&page<=1){
                        mList.addAll(list);//添加新数据
                    }else if(list!=null&&list.size()>0){
                        mList.addAll(list);//添加新数据
                    }
                    mAdapter.notifyDataSetChanged();//刷新数据
                } catch (Exception e) {

                }
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                //请求失败
                ToastUtil.showLongText(context, getText(R.string.request_collection_failed));
                // Rolls back the page increment from onLoad; page 1 is never lowered.
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    //删除视频
    private void delVideo(int videoId,final int index){
        Map<String,String> map=new HashMap<String, String>();
        HttpHelper2 httpHelper=new HttpHelper2(context);
        // The video id goes in the path, for example id 42 becomes "videos/42", and the parameter
        // map stays empty.
        httpHelper.request(HttpMethod.DELETE, "videos/"+videoId, map, new HttpHelper2.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                ToastUtil.showShortText(context, R.string.tips_delete_success);
                // index is the position stored in the row's tag when getView drew it, so it points
                // into mList as it was at that render.
                mList.remove(index);
                mAdapter.notifyDataSetChanged();
            }
            @Override
            public void onLoading(long count, long current) {
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ToastUtil.showShortText(context, R.string.tips_delete_failed);
            }
        });
    }//删除视频

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any RESULT_OK result goes on. The extras read are
        // "video_path" and "video_long", and the latter defaults to 0 when it is absent.
        if(resultCode==RESULT_OK){//RESULT_OK在android中定义为-1
            //获取视频路径
            String videoPath=data.getStringExtra("video_path");
            //跳转到，发布界面
            Intent intent = new Intent(context, EditVideoActivity.class);
            intent.putExtra("video_path", videoPath);
            intent.putExtra("video_long", data.getIntExtra("video_long", 0));
            startActivity(intent);
        }
    }

    class VideoAdapter extends BaseAdapter {

        private Context context;
        private List<Hot> videoList;

        public VideoAdapter(Context context, List<Hot>videoList){
            this.context=context;
            this.videoList=videoList;
        }

        @Override
        public int getCount() {
            return videoList.size();
        }

        @Override
        public Object getItem(int position) {
            return videoList.get(position) ;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View view= LayoutInflater.from(context).inflate(R.layout.item_vcs, null);
            ImageView img=(ImageView)view.findViewById(R.id.image_iv);
            ImageView removeIv=(ImageView)view.findViewById(R.id.remove_iv);
            TextView titleTv=(TextView)view.findViewById(R.id.tv_title);
            final Hot hot=videoList.get(position);

            // Reads the position and id tags set further down, so both delete paths call delVideo
            // with the same arguments. It returns false, so the long press is not reported as
            // consumed.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //长按，删除功能
                    final Integer p=(Integer) v.getTag(R.id.tag_first);
                    final Integer id=(Integer) v.getTag(R.id.tag_second);
                    new DeleteDialog(context, new DeleteDialog.OnDeleteListener() {
                        @Override
                        public void delete() {
                            delVideo(id,p);//删除
                        }
                    }).show();
                    return false;
                }
            });

            ImageHelper.load(context, img,hot.getImage());
            titleTv.setText(hot.getTitle());
            // The video id is kept on the image and cast back to int on click; any exception from
            // the player jump is ignored.
            img.setTag(hot.getId());
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转至视频播放器
                    try {
                        JumpVideoPlayUtils.jumpVideoPlay(context, (int) v.getTag(), 1);
                    } catch (Exception e) {
                    }
                }
            });
            //position这里需要
            view.setTag(R.id.tag_first,position);
            // tag_first holds the position and tag_second the video id. They are set on both the
            // row and the remove icon because each has its own delete handler.
            view.setTag(R.id.tag_second,hot.getId());
            removeIv.setTag(R.id.tag_first,position);
            removeIv.setTag(R.id.tag_second,hot.getId());
            removeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除功能
                    final Integer p=(Integer) v.getTag(R.id.tag_first);
                    final Integer id=(Integer) v.getTag(R.id.tag_second);
                    new DeleteDialog(context, new DeleteDialog.OnDeleteListener() {
                        @Override
                        public void delete() {
                            delVideo(id,p);//删除
                        }
                    }).show();
                }
            });
            return view;
        }
    }


    //菜单弹窗
    class MyPopupWindow extends BasePopupWindow{

        @ViewInject(R.id.tv_one)
        private TextView oneTv;

        @ViewInject(R.id.tv_two)
        private TextView twoTv;

        public MyPopupWindow(View contentView, int width, int height) {
            super(contentView, width, height);
            oneTv.setText(R.string.shoot_video);
            twoTv.setText(R.string.upload_video);
        }
        @Event({R.id.ll_one,R.id.ll_two,R.id.ll_cancel})
        private void onXClick2(View v){
            switch (v.getId()){
                // Recording starts without waiting for a result. Picking uses request code 3667 so
                // that the chosen file comes back through onActivityResult.
                case R.id.ll_one:
                    //拍摄视频
                    Intent intent = new Intent(context, VideoRecorderActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_two:
                    //选择视频
                    Intent intent2 = new Intent(context, ChooseVideoActivity.class);
                    startActivityForResult(intent2, 3667);
                    break;
            }
            // Runs for every branch, including ll_cancel, so any choice closes the menu.
            dismiss();//隐藏菜单
        }

    }


    /**
     * A new full-screen popup is built on each click and anchored to the bottom of the window
     * through titleTv.
     */
    private void initPop() {
        View viewPop= LayoutInflater.from(context).inflate(R.layout.pop_menu, null);
        MyPopupWindow popupWindow=new MyPopupWindow(viewPop,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(titleTv, Gravity.BOTTOM,0,0);
        // The animation style is set after showing, so update() is needed to apply it to the popup
        // already on screen.
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        popupWindow.update();
    }

    //滑动监听
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //如果自动加载,可以在这里放置异步加载数据的代码
        if (mAdapter.getCount() == visibleLastIndex && scrollState == SCROLL_STATE_IDLE) {
            new LoadDataThread().start();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: firstVisibleItem 4 with 6 visible items gives 4+6-1 = 9.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

}
