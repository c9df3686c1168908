/*
 * Shows one video, picked by the id in the launching intent, in one of two player skins: vtype 1
 * drives the Letv helper and V4PlaySkin, vtype 2 the Tencent TXPlaySkin. Around the player sit a
 * header of counts, tags, likers, documents and related items, and a paged comment list. Once the
 * storage permission is granted, init reads the intent and bindViews starts the detail,
 * related-commodity and related-video requests. The first detail answer picks the player and binds
 * the header; later answers only page comments. Pending seeks share the millisecond field
 * seekToTime, which render callbacks, onResume and mHandler apply and reset to 0.
 */
package net.valritor.video.ui.video;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.cj.ScreenShotUtil.ScreentShotUtil;
import com.letv.skin.base.BasePlayerSeekBar;
import com.letv.skin.model.Label;
import com.letv.skin.v4.V4PlaySkin;
import com.quaravex.android.util.db.SharePrefHelper;
import com.quaravex.android.util.device.DeviceUtil;
import com.quaravex.android.util.dialog.ShowDialog;
import com.quaravex.android.util.file.FileUtil;
import com.quaravex.android.util.image.ImageUtils;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.string.StringVerifyUtil;
import com.quaravex.android.util.toast.ToastUtil;
import com.quaravex.android.util.ui.ShutoffGridView;
import com.quaravex.android.util.ui.ShutoffListView;
import com.tencent.rtmp.TXLivePlayer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.Constant;
import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.BasePopupWindow;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.MyApplication;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.ClickEventBean;
import net.valritor.video.bean.Comment;
import net.valritor.video.bean.Commodity;
import net.valritor.video.bean.IssuerNew;
import net.valritor.video.bean.Position;
import net.valritor.video.bean.ShareBean;
import net.valritor.video.bean.User;
import net.valritor.video.bean.Video;
import net.valritor.video.bean.VideoInfo;
import net.valritor.video.bean.VideoItem;
import net.valritor.video.ui.business.BusinessDetailActivity;
import net.valritor.video.ui.me.MeFragment;
import net.valritor.video.ui.me.MyVCSActivity;
import net.valritor.video.utils.FileUtils;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.HttpHelper2;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.utils.SharePreUtils;
import net.valritor.video.utils.ShareUtils;
import net.valritor.video.utils.SpannableStringUtil;
import net.valritor.video.utils.letv.LetvBaseHelper;
import net.valritor.video.utils.letv.LetvNormalAndPanoHelper;
import net.valritor.video.utils.letv.LetvParamsUtils;
import net.valritor.video.view.SwipeRefreshLayout;
import net.valritor.video.view.TXPlaySkin;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * VideoPlayActivity
 * mainLv commodityLv relatedVideoGv
 */
@ContentView(R.layout.activity_video_play)
public class VideoPlayActivity extends BaseActivity implements AbsListView.OnScrollListener, AMapLocationListener {

    /**
     * Letv player skin, used when vtype is 1; firstRequestData hides it for vtype 2 or when the
     * video has no unique id, and startAnim reads its height.
     */
    @ViewInject(R.id.videobody)
    private V4PlaySkin v4PlaySkin;
    /**
     * Top player area; shown only when the video has a nonzero videoid, otherwise ll_title is
     * shown instead. Its height is also subtracted in startAnim.
     */
    @ViewInject(R.id.ll_top)
    private View ll_top;
    /**
     * Tencent player skin for vtype 2. The lifecycle callbacks below forward onResume, onPause,
     * onStop and onDestroy to it whenever it is non-null, whatever the vtype.
     */
    @ViewInject(R.id.play_skin)
    private TXPlaySkin mPlaySkin;

    /**
     * Assigned here and not reassigned in this class, so its null checks pass; its player is set
     * up only by init in firstRequestData, which is why onResume and histories also test
     * getPlayer() for null.
     */
    private LetvNormalAndPanoHelper playHelper = new LetvNormalAndPanoHelper();

    /**
     * Adapter of the slide-up commodityLv; created on the first related-commodity answer, while
     * later pages go through videoUtil.setRelatedCommodityLists and a notify.
     */
    CommonAdapter relatedCommodityAdapter;

    /**
     * Holder for the header views; it stays null until init runs with the storage permission
     * granted, and bindViews returns early while it is null.
     */
    private VideoHolder videoHolder;

    /**
     * Detail model from the first detail answer only; click handlers, collection, agrees and
     * sharing read it. It is null until that answer arrives, which is why getVideoShare checks it
     * first.
     */
    private Video video;


    private List<Label> listLabel = new ArrayList<>();                              // 视频标签列表
    /**
     * What gvTagAdapter shows: the first 8 entries of listLabel (see initTagData) or all of them
     * after expanding. It holds the same Label objects as listLabel, so a check flag set through
     * one list shows in the other.
     */
    private List<Label> listLabelDefault = new ArrayList<>();
    private CommonAdapter gvTagAdapter;

    /**
     * Backing list of mAdapter; a page-1 answer replaces it, later pages append, and
     * getReplyAgrees edits entries by their row index.
     */
    private List<Comment> commentList = new ArrayList<>();
    private CommonAdapter mAdapter;
    /**
     * Screen density, read once in bindViews2 and used for the comment avatar margins.
     */
    float density;

    /**
     * Everyone who liked the video, with the current user put first after liking; agreeDefaultList
     * below holds at most its first 8 entries and is what the head-image grid shows.
     */
    private List<User> agreeList = new ArrayList<>();
    private List<User> agreeDefaultList = new ArrayList<>();
    private CommonAdapter gvGoodBoysAdapter;

    /**
     * Latest detail answer; every getVideoDetail success replaces it, while video keeps the first
     * answer's model. Shares also pass it to ShareUtils.
     */
    private VideoInfo videoInfo;

    /**
     * True while the tag grid shows every label; set by the more-tag toggle and by the playback
     * label tracker.
     */
    private boolean isMore;

    @ViewInject(R.id.tv_coll_count_t)
    private TextView tv_coll_count_t;
    @ViewInject(R.id.tv_read_count_t)
    private TextView tv_read_count_t;
    @ViewInject(R.id.tv_comment_count_t)
    private TextView tv_comment_count_t;
    @ViewInject(R.id.btn_coll_video_detail_t)
    private ImageButton btn_coll_video_detail_t;

    /**
     * Collection flag derived from video.getIsCollection() just before each collection call; true
     * leads to a delete request, false to an add.
     */
    private boolean isColl;

    @ViewInject(R.id.ll_title)
    private View ll_title;

    @ViewInject(R.id.tv_title)
    private TextView titleTv;

    /**
     * Index last given to checkHandler; -1 until a label is chosen.
     */
    private int tagPosition = -1;

    @ViewInject(R.id.tv_video_introduction_all)
    private TextView allIntroductionTv;

    @ViewInject(R.id.tv_type_name)
    private TextView tv_type_name;

    @ViewInject(R.id.gv_related_video)
    private GridView relatedVideoGv;

    @ViewInject(R.id.lv_commodity)
    private ListView commodityLv;

    /**
     * Video id string from the intent, sent with nearly every request and put in the extras of the
     * comment, bookmark and screenshot screens.
     */
    private String videoId;

    /**
     * Channel id from the intent, default 1, sent with each detail request.
     */
    private int channelid;

    private View headView;

    /**
     * Makes firstRequestData run only for the first successful detail answer, so refreshes and
     * comment pages do not set up the player again.
     */
    private boolean isFirstRequest = true;

    /**
     * Start point as a fraction of the duration, applied by the Letv render callback: 0.25 on a
     * 600000 ms video seeks to 150000 ms.
     */
    private float progressTime;

    /**
     * Play-log id, static and public; each detail answer overwrites it and uploadVideoLog sends it
     * when the screen is destroyed.
     */
    public static int logid = 0;

    /**
     * Player kind from the detail answer: 1 Letv, 2 Tencent. It stays 0 until that answer, so
     * every switch on it does nothing before then.
     */
    private int vtype;

    /**
     * This is a pending seek in milliseconds. Whatever applies it (a render callback, onResume,
     * the label dialog's message) clears it after use.
     */
    private long seekToTime;

    /**
     * Last playback position the Letv seekbar reported, in milliseconds; a new value that is not
     * larger means the user jumped back and the label tracker restarts.
     */
    private long pos;

    /**
     * Handle of the running PDF download; onDestroy cancels it if it has not finished or been
     * cancelled.
     */
    private org.xutils.common.Callback.Cancelable cancelable;

    // 下拉刷新
    @ViewInject(R.id.srl_main)
    private SwipeRefreshLayout mainSrl;

    @ViewInject(R.id.lv_main)
    private ListView mainLv;

    /**
     * Pull-to-refresh wrapper of the related-video grid in the slide-up panel; its refresh and
     * load listeners page rvPage.
     */
    @ViewInject(R.id.srl_related)
    private SwipeRefreshLayout relatedSrl;

    /**
     * Slide-up panel that shows the full introduction, the related videos or the commodities;
     * startAnim opens it, while stopAnim, the close icon and the back key close it.
     */
    @ViewInject(R.id.ll_type)
    private LinearLayout ll_type;

    /**
     * Builds and pages the panel adapters for related videos and commodities; created in bindViews
     * before the related requests start.
     */
    private VideoUtil videoUtil;

    CommonAdapter relatedVideoAdapter;

    /**
     * Request codes for onRequestPermissionsResult: 1 reads storage before a PDF download, 2 reads
     * storage before the screen is built, 3 asks for location.
     */
    private static final int MY_PERMISSIONS_REQUEST_DOWNLOAD_PDF = 1;

    private static final int MY_PERMISSIONS_REQUEST_DOWNLOAD_READ = 2;

    private static final int MY_PERMISSIONS_REQUEST = 3;

    /**
     * Document URL of the tapped read-doc button, kept so the permission callback for code 1 can
     * start the download after the grant.
     */
    private String pdf;

    /**
     * Sets up the window, then, only if the external-storage read permission is already granted,
     * registers for EventBus, reads the intent extras and wires both pull-to-refresh lists.
     * Without the grant it only asks and returns, and onRequestPermissionsResult calls init and
     * bindViews again once code 2 is granted.
     */
    @Override
    public void init() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_DOWNLOAD_READ);
        } else {
            // Registered only in the granted branch, so onEvent receives ClickEventBean posts from
            // here until onDestroy.
            EventBus.getDefault().register(this);

            videoId = getIntent().getStringExtra(JumpVideoPlayUtils.VIDEO_ID);
            channelid = getIntent().getIntExtra(JumpVideoPlayUtils.CHANNEL_ID, 1);
            progressTime = getIntent().getFloatExtra(JumpVideoPlayUtils.PROGRESS_TIME, 0);
            // The optional nowtime extra is whole seconds and becomes a millisecond pending seek:
            // 75 becomes 75000. Zero or a missing extra leaves seekToTime at 0.
            if (getIntent().getLongExtra("nowtime", 0) > 0) {
                seekToTime = getIntent().getLongExtra("nowtime", 0);
                seekToTime = seekToTime * 1000;
            }

            videoHolder = new VideoHolder();

            titleTv.setText(R.string.view_detail);

            mainSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
            // A pull resets page to 1, so the detail answer replaces commentList; LoadDataThread
            // then sends 257 after 500 ms to stop the spinner.
            mainSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    page = 1;
                    new LoadDataThread().start();
                }
            });
            // Load-more asks for the next comment page; the loading state is cleared right away,
            // not when the answer comes. getVideoDetail decrements page on failure, so the next
            // attempt asks for the same page again.
            mainSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
                @Override
                public void onLoad() {
                    page++;
                    new LoadDataThread().start();
                    mainSrl.setLoading(false);
                }
            });

            // The related-video grid pages the same way with rvPage and message 258;
            // getRelatedVideo steps rvPage back on a failed load-more.
            relatedSrl.setColor(R.color.c_accent, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
            relatedSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    rvPage = 1;
                    new LoadRelatedThread().start();
                }
            });
            relatedSrl.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
                @Override
                public void onLoad() {
                    rvPage++;
                    new LoadRelatedThread().start();
                    relatedSrl.setLoading(false);
                }
            });
        }
    }

    /**
     * Inflates the header, injects VideoHolder from it, builds the tag and liker adapters and
     * starts the three network requests and the location check. Runs after init; while the storage
     * permission is pending, init leaves videoHolder null and this returns, to be called again
     * from the permission callback.
     */
    @Override
    public void bindViews() {
        if (videoHolder == null) { // waiting for the storage permission (init)
            return;
        }
        // The header is inflated without a parent because bindViews2 adds it to mainLv as a list
        // header.
        headView = LayoutInflater.from(context).inflate(R.layout.activity_video_play_main, null);
        x.view().inject(videoHolder, headView);

        // The tag grid is backed by listLabelDefault, so position is an index into it; setTag
        // relies on that list starting with the same labels as listLabel.
        gvTagAdapter = new CommonAdapter<Label>(context, listLabelDefault, R.layout.item_video_tag) {
            @Override
            public void convert(ViewHolder helper, Label item, int position) {
                helper.setText(R.id.tv_tag, item.getTitle());
                final TextView tv_tag = helper.getView(R.id.tv_tag);

                tv_tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTag(position);
                    }
                });

                if (item.isCheck()) {
                    tv_tag.setBackgroundResource(R.drawable.bg_tag_on);
                    tv_tag.setTextColor(getResources().getColor(R.color.c_accent));
                } else {
                    tv_tag.setBackgroundResource(R.drawable.bg_tag);
                    tv_tag.setTextColor(getResources().getColor(R.color.c_vice_text));
                }
            }
        };

        // Each liker avatar is a square of 32/360 of the screen width: 1080 px wide gives 96 px.
        gvGoodBoysAdapter = new CommonAdapter<User>(context, agreeDefaultList, R.layout.item_user_head) {
            @Override
            public void convert(ViewHolder helper, final User item, int position) {
                helper.setImageByUrl(R.id.iv_head_img, item.getIcon());

                ImageView v = helper.getView(R.id.iv_head_img);
                v.setLayoutParams(new LinearLayout.LayoutParams(MyApplication.screenW * 32 / 360, MyApplication.screenW * 32 / 360));

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String id = item.getUserid();
                        Intent intent = new Intent(context, MyVCSActivity.class);
                        // An avatar whose user id matches the logged-in user's id opens the
                        // profile with self set; user_id is passed as an int, so the id must be
                        // numeric.
                        if (new String("" + id).equals(SharePreUtils.getUserInfo(context).getId())) {
                            intent.putExtra("self", true);
                        }
                        intent.putExtra("user_id", Integer.parseInt(item.getUserid()));
                        startActivity(intent);
                    }
                });
            }
        };

        videoUtil = new VideoUtil(context);

        videoHolder.gv_good_boys_head_image.setAdapter(gvGoodBoysAdapter);

        // The three requests run asynchronously and may answer in any order; the related ones
        // write into videoHolder, which is ready because injection happened above. Type 1 is sent
        // as the detail request type.
        getVideoDetail(1);

        getRelatedCommodity();

        getRelatedVideo();

        // Starts location updates now if fine location is granted, else asks; the position is only
        // read by uploadVideoLog in onDestroy.
        locationPermissionApply();
    }

    /**
     * 点击标签做的操作
     */
    private void setTag(final int position) {
        // Jumps to a tapped tag: logs it with marks type 2, checks it, seeks the active player and
        // posts the tag to video/labellog. checkHandler marks the same index in listLabel, which
        // matches because listLabelDefault is a prefix of listLabel.
        Label item = listLabelDefault.get(position);
        marks(2, item.getTitle(), item.getTime());
        checkHandler(position);
        // Label times are whole seconds as decimal text, so Integer.parseInt must succeed. Letv
        // seeks in milliseconds (label "90" seeks to 90000), the Tencent skin gets the seconds as
        // they are, and with vtype 0 nothing seeks.
        int seekTime = Integer.parseInt(item.getTime());
        switch (vtype) {
            case 1:
                seekTime = seekTime * 1000;
                playHelper.getPlayer().seekTo(seekTime);    // 跳到指定时间，毫秒为单位
                break;
            case 2:
                mPlaySkin.seek(seekTime);
                break;
        }
        gvTagAdapter.notifyDataSetChanged();

        // The label log answer is only written to the log; failures are ignored, and the seek
        // above has already happened.
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("vid", "" + videoId);
        map.put("name", item.getTitle());
        map.put("time", item.getTime());
        httpHelper.request(HttpMethod.POST, "video/labellog", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                Log.v("LABEL_LOG", res);
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
    }

    /**
     * 点击操作
     */
    @Event({R.id.ib_back, R.id.btn_coll_video_detail_t, R.id.btn_share_video_detail_t,
            R.id.btn_screenshot, R.id.btn_bookmark, R.id.tv_comment, R.id.iv_close})
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void onXClick(final View v) {
        // The @Event annotation binds these ids on the activity layout; the header's buttons go to
        // VideoHolder.onXClick instead. Most branches read video, so they expect the first detail
        // answer to have arrived.
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_screenshot:
                // Screenshot, bookmark and comment all open CommentNoteScreenshotActivity;
                // KEY_SCREENSHOT tells them apart with 503, 502 and 501.
                final Intent intent = new Intent(context, CommentNoteScreenshotActivity.class);
                intent.putExtra(JumpVideoPlayUtils.VIDEO_ID, videoId);
                intent.putExtra("KEY_SCREENSHOT", 503);

                switch (vtype) {
                    case 1:
                        // The Letv screenshot is taken only after playback has started. It is
                        // written to one fixed path, and "nowtime" is in whole seconds.
                        if (playHelper.getPlayer().getCurrentPosition() > 0) {
                            try {
                                String fullPath = "/sdcard/screenshot.png";
                                ScreentShotUtil.getInstance().takeScreenshot(context, fullPath);
                                intent.putExtra("nowtime", (int) (playHelper.getPlayer().getCurrentPosition() / 1000));
                                intent.putExtra("videoName", video.getTitle());
                                intent.putExtra("image", fullPath);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            ToastUtil.showLongText(context, R.string.please_play_video);
                        }
                        break;
                    case 2:
                        if (mPlaySkin.getPlayer().isPlaying()) {
                            // The Tencent snapshot arrives in a callback, so the intent built
                            // above is finished and started there, and a null bitmap starts
                            // nothing. The file name carries the current time in milliseconds, so
                            // each shot gets its own file under PDF_PATH_1/image.
                            mPlaySkin.getPlayer().snapshot(new TXLivePlayer.ITXSnapshotListener() {
                                @Override
                                public void onSnapshot(Bitmap bmp) {
                                    if (bmp != null) {
                                        try {
                                            // 腾讯视频截图
                                            String fullPath = Constant.PDF_PATH_1 + "/image/screenshot_" + new Date().getTime() + ".png";
                                            File screenshotFile = new File(fullPath);
                                            ImageUtils.compressBmpToFile(bmp, screenshotFile);
                                            intent.putExtra("nowtime", mPlaySkin.getCurrentTime());
                                            intent.putExtra("videoName", video.getTitle());
                                            intent.putExtra("image", fullPath);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } else {
                            ToastUtil.showLongText(context, R.string.please_play_video);
                        }
                        break;
                }
                break;
            case R.id.btn_bookmark:
                // The bookmark position in seconds: Letv milliseconds are divided by 1000, so
                // 83500 gives 83; with vtype 0 it stays 0.
                int nowTime = 0;
                switch (vtype) {
                    case 1:
                        nowTime = (int) (playHelper.getPlayer().getCurrentPosition() / 1000);
                        break;
                    case 2:
                        nowTime = mPlaySkin.getCurrentTime();
                        break;
                }

                Intent intent2 = new Intent(context, CommentNoteScreenshotActivity.class);
                intent2.putExtra(JumpVideoPlayUtils.VIDEO_ID, videoId);
                intent2.putExtra("KEY_SCREENSHOT", 502);
                intent2.putExtra("nowtime", nowTime);
                intent2.putExtra("videoName", video.getTitle());

                startActivity(intent2);
                break;
            case R.id.btn_coll_video_detail_t:
                // The flag is read from the model at tap time; collection updates the model only
                // when the server answers.
                isColl = video.getIsCollection() == 0 ? false : true;
                collection(isColl);
                break;
            case R.id.btn_share_video_detail_t:
                // false picks the ordinary share sheet; the favourites share is used only after
                // collecting.
                getVideoShare(false);
                break;
            case R.id.tv_comment:
                Intent intent3 = new Intent(context, CommentNoteScreenshotActivity.class);
                intent3.putExtra(JumpVideoPlayUtils.VIDEO_ID, videoId);
                intent3.putExtra("KEY_SCREENSHOT", 501);
                startActivity(intent3);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.iv_close:
                stopAnim(ll_type);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 3698 hands back a time that becomes the pending seek; onResume applies it as
            // milliseconds once the player is playing. Without data the old value stays.
            case 3698:
                if (data != null) {
                    seekToTime = data.getLongExtra("time", 0);
                }
                break;
        }
    }

    /**
     * Called only on API 23 and above, from the read-doc button. The pdf argument is used only
     * when the permission is already granted; after a later grant the callback reads the pdf
     * field, which the caller set to the same URL.
     */
    public void testSDcard(String pdf) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_DOWNLOAD_PDF);
        } else {
            downloadPDF(pdf);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 1 comes from testSDcard. It leads to downloadPDF with the current pdf
            // field, which does nothing while pdf is still null.
            case MY_PERMISSIONS_REQUEST_DOWNLOAD_PDF:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadPDF(pdf);
                } else {
                    ToastUtil.showLongText(context, "请允许权限！");
                }
                break;
            // Code 2 rebuilds the screen: init and bindViews both stopped early while the
            // permission was missing. A denial closes the screen, since nothing has been built.
            case MY_PERMISSIONS_REQUEST_DOWNLOAD_READ:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();
                    bindViews();
                } else {
                    finish();
                }
                break;
            // Location starts only on a grant; otherwise mPos keeps its initial values and
            // uploadVideoLog sends those.
            case MY_PERMISSIONS_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                }
                break;
        }
    }

    /**
     * 绑定头部控件
     */
    private void bindHeadViews() {
        // Fills the header from video; called from firstRequestData after the player is chosen,
        // and needs videoHolder and gvTagAdapter from bindViews.
        videoHolder.gv_tag.setAdapter(gvTagAdapter);

        videoHolder.tv_video_title.setText(video.getTitle());

        // The introduction is trimmed and cut at 140 characters: a 200-character text shows its
        // first 140 plus "...", reveals the more arrow and puts the full text in the panel's
        // allIntroductionTv. Text of 140 characters or fewer shows in full with no arrow.
        String introduction = video.getIntroduce().trim();

        if (introduction.length() > 140) {
            videoHolder.moreIntroduceIv.setVisibility(View.VISIBLE);
            allIntroductionTv.setText(introduction);
            introduction = introduction.substring(0, 140) + "...";
        }

        videoHolder.tv_video_introduction.setText(introduction);
        // Counts appear twice, in the header and in the top bar (the _t views); collection updates
        // both copies later.
        videoHolder.tv_coll_count.setText("" + video.getCollection());
        tv_coll_count_t.setText("" + video.getCollection());
        videoHolder.tv_comment_count.setText("" + video.getComment());
        tv_comment_count_t.setText("" + video.getComment());
        videoHolder.tv_read_count.setText("" + video.getPlaynum());
        tv_read_count_t.setText("" + video.getPlaynum());

        IssuerNew issuerNew = video.getIssuerNew();
        if (issuerNew != null) {
            videoHolder.producerTv.setText(issuerNew.getBname());
            ImageHelper.load(context, videoHolder.producerIv, issuerNew.getBicon());
            videoHolder.makerTv.setText(issuerNew.getName());
            ImageHelper.load(context, videoHolder.makerIv, issuerNew.getIcon());
            ImageHelper.load(context, videoHolder.publisherIv, issuerNew.getRicon());
        }

        String peopleAddGood = getString(R.string.people_add_good);
        videoHolder.tv_zan_count.setText(video.getAgreeNum() + peopleAddGood);

        // 0为未收藏 1为已收藏
        if ((video.getIsCollection() == 0)) {
            videoHolder.btn_coll_video_detail.setImageResource(R.mipmap.ic_collect);
            btn_coll_video_detail_t.setImageResource(R.mipmap.ic_collect);
        } else {
            videoHolder.btn_coll_video_detail.setImageResource(R.mipmap.ic_collect_on);
            btn_coll_video_detail_t.setImageResource(R.mipmap.ic_collect_on);
        }
        if (video.getIsAgree() == 0) {
            videoHolder.iv_zan.setImageResource(R.mipmap.ic_thumb_up);
        } else {
            videoHolder.iv_zan.setImageResource(R.mipmap.ic_thumb_up_red);
        }

        // listLabel is non-null here; an empty label list hides the whole tag row.
        if (listLabel != null && listLabel.size() < 1) {
            videoHolder.ll_tag.setVisibility(View.GONE);
            videoHolder.gv_tag.setVisibility(View.GONE);
            videoHolder.tv_more_tag.setVisibility(View.GONE);
        }
        // The document label depends on whether a file named after the PDF URL already exists
        // under PDF_PATH: an existing file gets click_read_pdf, otherwise click_download_pdf.
        String path = Constant.PDF_PATH + FileUtils.getFileName(video.getPdf());
        if (new File(path).exists()) {
            String clickReadPdf = getString(R.string.click_read_pdf);
            videoHolder.tv_read_doc.setText(clickReadPdf);
        } else {
            videoHolder.tv_read_doc.setText(R.string.click_download_pdf);
        }
    }

    /**
     * 显示标签编辑窗口
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showEditDialog(List<Label> list) {
        // Opens the label dialog over the given list. A picked label's time in seconds becomes the
        // pending seek in milliseconds (45 becomes 45000) and marks logs it as type 3. A thread
        // then waits 1000 ms and sends message 10 to mHandler, which seeks on the main thread only
        // if the player is playing; otherwise seekToTime stays pending for onResume.
        FragmentManager fm = getFragmentManager();
        EditNameDialogFragment editNameDialog = new EditNameDialogFragment();
        editNameDialog.setTagList(list);
        editNameDialog.setCallback(new EditNameDialogFragment.Callback() {
            @Override
            public void onBack(final long time, Label l) {

                seekToTime = time * 1000;
                marks(3, l.getTitle(), l.getTime());

                // 跳转到指定进度
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            mHandler.sendEmptyMessage(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        editNameDialog.show(fm, "EditNameDialog");
    }

    public void bindViews2() {
        // Builds the comment adapter and puts the header and comments into mainLv. getVideoDetail
        // and firstRequestData call it only while mAdapter is null, so the header is added once.
        density = DeviceUtil.getDensity(context);

        mAdapter = new CommonAdapter<Comment>(context, commentList, R.layout.item_video_comment) {
            @TargetApi(Build.VERSION_CODES.CUPCAKE)
            @Override
            public void convert(ViewHolder helper, final Comment item, final int position) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MyApplication.screenW * 32 / 360, MyApplication.screenW * 32 / 360);
                // density is cast to int before multiplying: a density of 2.75 gives margins of 20
                // and 10 px, not 27 and 13.
                lp.setMargins((int) density * 10, 0, (int) density * 5, 0);
                helper.getView(R.id.iv_title).setLayoutParams(lp);

                helper.setImageByUrl(R.id.iv_title, item.getIcon());
                String userName = item.getUsername();

                // A comment without a user name shows the anonymous label; a reply appends two
                // spaces, @ and the replied-to name, as in "name  @other".
                if (TextUtils.isEmpty(userName)) {
                    userName = getString(R.string.anonymous_users);
                }

                // 没有@姓名
                if (TextUtils.isEmpty(item.getReplyUser())) {
                    helper.setText(R.id.tv_name, userName);
                } else {
                    helper.setText(R.id.tv_name, userName + "  @" + item.getReplyUser());
                }
                final TextView tv_zan = helper.getView(R.id.tv_zan);
                helper.setText(R.id.tv_time, item.getAddtime());
                helper.setText(R.id.tv_zan, item.getAgreeNum());

                // 1:有赞， 0:无赞
                if (item.getIsAgree() == 0) {
                    tv_zan.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_thumb_up_small, 0, 0, 0);
                } else {
                    tv_zan.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_thumb_up_red_small, 0, 0, 0);
                }

                TextView tv_comment_content = helper.getView(R.id.tv_comment_content);
                SpannableStringUtil spannableStringUtil = new SpannableStringUtil(context, tv_comment_content);
                // Comment text is URL-decoded before SpannableStringUtil renders it with @ spans.
                spannableStringUtil.setAtImageSpan2(StringVerifyUtil.toURLDecoded(item.getContent()));

                ImageView iv_title = helper.getView(R.id.iv_title);
                iv_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = item.getUserid();
                        Intent intent = new Intent(context, MyVCSActivity.class);
                        if (new String("" + id).equals(SharePreUtils.getUserInfo(context).getId())) {
                            intent.putExtra("self", true);
                        }
                        intent.putExtra("user_id", id);
                        startActivity(intent);
                    }
                });

                // The row index travels as the view tag, so the click reads the position the row
                // is bound to now; the list reuses rows.
                tv_zan.setTag(position);
                tv_zan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int p = (int) v.getTag();
                        getReplyAgrees(p, (TextView) v);
                    }
                });

                // Tapping the row opens the reply screen with the comment id as parentid.
                final View v = helper.getView(R.id.ll_1);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String name = item.getUsername();
                        // The user cannot reply to a comment whose username equals their own
                        // nickname. An anonymous comment (no username) can be replied to.
                        if (name != null && name.equals(SharePreUtils.getUserInfo(context).getNickname())) {
                            ToastUtil.showShortText(context, R.string.not_comment);
                        } else {
                            Intent intent = new Intent(context, CommentNoteScreenshotActivity.class);
                            intent.putExtra(JumpVideoPlayUtils.VIDEO_ID, videoId);
                            intent.putExtra("userName", item.getUsername());
                            intent.putExtra("parentid", "" + item.getId());

                            startActivity(intent);
                        }
                    }
                });
            }
        };

        videoHolder.gv_tag.setAdapter(gvTagAdapter);

        mainLv.addHeaderView(headView);
        mainLv.setAdapter(mAdapter);
    }

    /**
     * 评论赞
     */
    private void getReplyAgrees(final int p, final TextView v) {
        final Comment comment = commentList.get(p);
        // Toggles the user's like on the comment at row p: a liked comment (isAgree 1) gets a
        // DELETE on replyagrees/id, any other a POST with reply_id. Only a success changes the
        // model, the count text and the icon of the tapped view; a failure leaves them as they
        // were.
        if (comment.getIsAgree() == 1) {
            HttpHelper2 httpHelper = new HttpHelper2(context);
            Map<String, String> map = new HashMap<>();
            httpHelper.request(HttpMethod.DELETE, "replyagrees/" + comment.getId(), map, new HttpHelper2.HttpRequestCallBack() {
                @Override
                @TargetApi(Build.VERSION_CODES.CUPCAKE)
                public void onSuccess(String res) {
                    Comment comment = commentList.get(p);
                    comment.setIsAgree(0);
                    // Five likes become 4 with the small grey thumb; the add branch makes 5 into 6
                    // with the red one.
                    comment.setAgreeNum(comment.getAgreeNum() - 1);
                    commentList.set(p, comment);
                    v.setText("" + comment.getAgreeNum());
                    v.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_thumb_up_small, 0, 0, 0);
                }

                @Override
                public void onLoading(long count, long current) {

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                }
            });
        } else {
            HttpHelper httpHelper = new HttpHelper(context);
            Map<String, String> map = new HashMap<>();
            map.put("reply_id", "" + comment.getId());
            httpHelper.request(HttpMethod.POST, "replyagrees", map, new HttpHelper.HttpRequestCallBack() {
                @Override
                @TargetApi(Build.VERSION_CODES.CUPCAKE)
                public void onSuccess(String res) {
                    Comment comment = commentList.get(p);
                    comment.setIsAgree(1);
                    comment.setAgreeNum(comment.getAgreeNum() + 1);
                    commentList.set(p, comment);
                    v.setText("" + comment.getAgreeNum());
                    v.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_thumb_up_red_small, 0, 0, 0);
                }

                @Override
                public void onLoading(long count, long current) {

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                }
            });
        }
    }

    /**
     * 获取视频分享
     */
    private void getVideoShare(final boolean isColl) {
        // Fetches share data, downloads its image to DEFAULT_FOLDER/sharesdk.jpg and opens the
        // share sheet only when that download succeeds; isColl true sends it to the WechatFavorite
        // platform. Before the first detail answer video is null and nothing happens.
        if (video != null) {
            mainSrl.setRefreshing(true);
            HttpHelper httpHelper = new HttpHelper(context);
            Map<String, String> map = new HashMap<>();
            map.put("type", "1");
            map.put("id", "" + video.getId());
            httpHelper.request(HttpMethod.GET, "shares", map, new HttpHelper.HttpRequestCallBack() {
                @Override
                public void onSuccess(String res) {
                    final ShareBean shareBean = JsonUtil.convertJsonToObject(res, ShareBean.class);

                    RequestParams params = new RequestParams(shareBean.getImage());
                    params.setAutoResume(false);
                    params.setAutoRename(false);
                    // An older sharesdk.jpg is deleted first, so the image shared is the one just
                    // downloaded; the folder is created if missing.
                    if (!new File(Constant.DEFAULT_FOLDER).exists()) {
                        new File(Constant.DEFAULT_FOLDER).mkdirs();
                    }
                    if (new File(Constant.DEFAULT_FOLDER + "sharesdk.jpg").exists()) {
                        new File(Constant.DEFAULT_FOLDER + "sharesdk.jpg").delete();
                    }
                    params.setSaveFilePath(Constant.DEFAULT_FOLDER + "sharesdk.jpg");
                    params.setCancelFast(true);
                    x.http().get(params, new Callback.CommonCallback<File>() {
                        @Override
                        public void onSuccess(File result) {
                            if (isColl) {
                                new ShareUtils().showShare(context, shareBean, videoInfo, "WechatFavorite");
                            } else {
                                new ShareUtils().showShare(context, shareBean, videoInfo);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
                    // The spinner stops as soon as the image download is started, not when it
                    // ends.
                    mainSrl.setRefreshing(false);
                }

                @Override
                public void onLoading(long count, long current) {

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    mainSrl.setRefreshing(false);
                }
            });
        }
    }

    /**
     * 相关商品
     */
    int rcPage = 1;

    private void getRelatedCommodity() {

        // Requests the rcPage commodity page for this video (type 0 on relatedvodeos) and feeds
        // two lists: the header's slv_related_commodity and the panel's commodityLv.
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("userid", "" + SharePreUtils.getUserId(context));
        map.put("limit", "" + limit);
        map.put("page", "" + rcPage);
        map.put("id", videoId);
        map.put("type", "0");
        httpHelper.request(HttpMethod.GET, "relatedvodeos", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                try {
                    // The list sits under proList; if that key is missing, the exception is only
                    // printed and the whole body is parsed as the list.
                    res = new JSONObject(res).getString("proList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                List<Commodity> commodityList = JsonUtil.convertJsonToList(res, Commodity.class);

                // Page 1 also fills the header list through a separate VideoUtil, passing 3, so
                // the panel lists held by videoUtil are not touched by it.
                if (commodityList != null && commodityList.size() > 0) {
                    if (rcPage == 1) {
                        new VideoUtil(context).setRelatedCommodityAdapter(commodityList, videoHolder.slv_related_commodity, 3);
                    }
                }

                // The panel adapter is created on the first answer; later answers hand videoUtil
                // the list for rcPage and notify.
                if (relatedCommodityAdapter == null) {
                    relatedCommodityAdapter = videoUtil.setRelatedCommodityAdapter(commodityList, commodityLv, 0);
                } else {
                    videoUtil.setRelatedCommodityLists(commodityList, rcPage);
                    relatedCommodityAdapter.notifyDataSetChanged();
                }

                // The header section is hidden only when page 1 is empty or fails; later empty
                // pages keep it.
                if (commodityList.size() <= 0 && rcPage == 1) {
                    videoHolder.ll_related_commodity.setVisibility(View.GONE);
                } else {
                    videoHolder.ll_related_commodity.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (rcPage == 1) {
                    videoHolder.ll_related_commodity.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 相关视频
     */
    private int rvPage = 1;

    private void getRelatedVideo() {
        // Requests related videos in pages of 10 (type 2) and fills the header grid on page 1 and
        // the panel grid on every page, in the same way as getRelatedCommodity.
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("limit", "10");
        map.put("vid", videoId);
        map.put("page", "" + rvPage);
        map.put("type", "2");
        httpHelper.request(HttpMethod.GET, "video/getrecommend", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                List<VideoItem> list = JsonUtil.convertJsonToList(res, VideoItem.class);

                if (list != null && list.size() > 0) {
                    if (rvPage == 1) {
                        new VideoUtil(context).setRelatedVideoAdapter(list, videoHolder.sgv_related_video, 4);
                    }
                    if (relatedVideoAdapter != null) {
                        videoUtil.setRelatedVideoLists(list, rvPage);
                        relatedVideoAdapter.notifyDataSetChanged();
                    } else {
                        relatedVideoAdapter = videoUtil.setRelatedVideoAdapter(list, relatedVideoGv, 0);
                    }
                }

                // An empty first page hides the header section; empty later pages change nothing.
                if (list.size() <= 0 && rvPage == 1) {
                    videoHolder.ll_related_video.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (rvPage == 1) {
                    videoHolder.ll_related_video.setVisibility(View.GONE);
                } else {
                    rvPage--; // a failed load-more asks for the same page next time
                }
            }
        });
    }

    /**
     * 下拉刷新子线程
     */
    private class LoadDataThread extends Thread {
        /**
         * getVideoDetail only starts an asynchronous request, so this thread comes back from it at
         * once, waits 500 ms and sends 257. The handler stops the spinner whether or not the
         * answer has come, and the answer updates the list when it arrives.
         */
        @Override
        public void run() {
            getVideoDetail(1);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(257);
        }
    }

    /**
     * 相关视频上拉加载
     */
    private class LoadRelatedThread extends Thread {
        /**
         * Works like LoadDataThread for the related grid, ending with message 258.
         */
        @Override
        public void run() {
            getRelatedVideo();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(258);
        }
    }

    /**
     * 下拉刷新视频详情
     */
    private void getVideoDetail(int type) {
        // Requests the current page of the video detail with its comments. A type of 2 is sent as
        // 1, so the server sees 0 or 1; callers pass 1, and 0 after a new comment.
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        map.put("userid", "" + SharePreUtils.getUserId(context));
        map.put("limit", "" + limit);
        map.put("channelid", "" + channelid);

        if (type == 2) {
            map.put("type", "1");
        } else {
            map.put("type", "" + type);
        }

        // A loading dialog covers the screen until the answer, the first progress report or a
        // failure dismisses it.
        ShowDialog.getInstance().showActivityAnimation(context, getString(R.string.loading));
        httpHelper.request(HttpMethod.GET, "videos/" + videoId, map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                videoInfo = JsonUtil.convertJsonToObject(res, VideoInfo.class);

                logid = videoInfo.getVideoInfo().getLogid();

                // firstRequestData runs before the paging block below: it adds the first replies
                // and builds the adapter, and when page is 1 the block then clears and re-adds
                // them, leaving a single copy.
                if (isFirstRequest) {
                    firstRequestData();
                    isFirstRequest = false;
                }

                List<Comment> replayList = videoInfo.getReplayList();
                if (replayList != null && replayList.size() > 0) {
                    if (page == 1) {
                        commentList.clear();
                    }
                    commentList.addAll(replayList);

                    if (mAdapter == null) {
                        bindViews2();
                    }

                    mAdapter.notifyDataSetChanged();
                    // Scrolls to the first row of the new page: page 3 with limit 10 selects
                    // position 20, a position that counts the header.
                    mainLv.setSelection((page - 1) * limit);
                }

                ShowDialog.getInstance().dismiss();
            }

            @Override
            public void onLoading(long count, long current) {
                ShowDialog.getInstance().dismiss();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failed load-more steps page back, so the next load asks for the same page
                // again.
                page--;
                ShowDialog.getInstance().dismiss();
            }
        });
        // Sets MeFragment's static ISUPDATEUSER flag on every call, whether or not the request
        // succeeds.
        MeFragment.ISUPDATEUSER = true;
    }

    /**
     * 第一次请求数据
     */
    private void firstRequestData() {

        // Sets up the screen from the first detail answer. It chooses the player and its render
        // callback, sets panel and document visibility, starts playback, fills likers and labels,
        // then binds the header and comments.
        video = videoInfo.getVideoInfo();

        // An is_available of 1 shows the available toast and closes the screen; nothing below
        // runs.
        if (video.getIs_available() == 1) {
            ToastUtil.showLongText(context, R.string.available);
            finish();
        } else {
            // 1为乐视  2为腾讯
            vtype = video.getVtype();
            // The render callbacks are attached here, before playback starts below, so the first
            // render finds them.
            switch (vtype) {
                case 1: // 乐视
                    setPlayHelperClick();
                    break;
                case 2: // 腾讯
                    setRender();
                    break;
            }
            // Presence flags: a videoid of 0 means no video, and an empty pdf or content string
            // means no document or no web text.
            boolean hasVideo = video.getVideoid() == 0 ? false : true;
            boolean hasPdf = TextUtils.isEmpty(video.getPdf()) ? false : true;
            boolean hasWeb = TextUtils.isEmpty(video.getContent()) ? false : true;

            if (!hasVideo) {
                ll_title.setVisibility(View.VISIBLE);
                ll_top.setVisibility(View.GONE);
            } else {
                ll_top.setVisibility(View.VISIBLE);
                videoHolder.pdfWebLl.setVisibility(View.GONE);
            }

            if (!hasPdf) {
                videoHolder.tv_read_doc.setVisibility(View.GONE);
            }

            if (!hasWeb) {
                videoHolder.readWebTv.setVisibility(View.GONE);
            }

            // With neither document kind, the document row and rl_pdf_web are hidden and pdfWebLl
            // is shown. pdfWebLl was hidden above when there is a video, but this step runs later
            // and decides.
            if (!hasPdf && !hasWeb) {
                videoHolder.rl_pdf_web.setVisibility(View.GONE);
                videoHolder.docLl.setVisibility(View.GONE);
                videoHolder.pdfWebLl.setVisibility(View.VISIBLE);
            } else {
                videoHolder.docLl.setVisibility(View.VISIBLE);
            }

            switch (vtype) {
                case 1:
                    mPlaySkin.setVisibility(View.GONE);
                    String VUID = video.getVideounique();

                    // The Letv player starts only with a non-empty unique id; otherwise its skin
                    // is hidden and nothing plays.
                    Bundle vodParams = LetvParamsUtils.setVodParams(Constant.LETV_APPKEY, VUID, "", "", "");
                    if (!TextUtils.isEmpty(VUID)) {
                        playHelper.init(getApplicationContext(), vodParams, v4PlaySkin);
                    } else {
                        v4PlaySkin.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    v4PlaySkin.setVisibility(View.GONE);
                    mPlaySkin.setVisibility(View.VISIBLE);
                    mPlaySkin.mVideoPath = video.getQcloudurl();
                    // A blank Tencent URL shows a toast and returns here, so likers, labels and
                    // the header are not bound; getVideoDetail still binds the comments when the
                    // answer has any.
                    if (!mPlaySkin.mVideoPath.trim().isEmpty()) {
                        mPlaySkin.playVideo();
                    } else {
                        ToastUtil.showLongText(context, R.string.video_disabled);
                        return;
                    }
                    break;
            }

            // The liker lists are replaced only when the answer has likers; at most 8 go into
            // agreeDefaultList, so 12 likers show the first 8.
            if (videoInfo.getAgreeList() != null && videoInfo.getAgreeList().size() > 0) {
                agreeList.clear();
                agreeDefaultList.clear();
                agreeList.addAll(videoInfo.getAgreeList());
            }

            for (int i = 0; i < (agreeList.size() >= 8 ? 8 : agreeList.size()); i++) {
                agreeDefaultList.add(agreeList.get(i));
            }

            gvGoodBoysAdapter.notifyDataSetChanged();

            // 显示视频标签
            List<Label> list = video.getLabel();

            // Labels are copied and cut to 8 by initTagData, and the more toggle appears only with
            // more than 8.
            if (list != null && list.size() > 0) {
                listLabel.clear();
                listLabel.addAll(list);
                initTagData();

                if (list.size() <= 8) {
                    videoHolder.tv_more_tag.setVisibility(View.GONE);
                } else {
                    videoHolder.tv_more_tag.setVisibility(View.VISIBLE);
                }
            }

            List<Comment> replayList = videoInfo.getReplayList();

            // With replies and no adapter yet, they are added before bindViews2 attaches the
            // adapter; without replies the header and an empty list are still bound.
            if (replayList != null && replayList.size() > 0) {
                if (mAdapter == null) {
                    commentList.addAll(replayList);
                    bindHeadViews();
                    bindViews2();
                } else {
                    gvTagAdapter.notifyDataSetChanged();
                    if (page == 1) {
                        commentList.clear();
                    }
                    commentList.addAll(replayList);
                    mAdapter.notifyDataSetChanged();
                    mainLv.setSelection((page - 1) * limit);
                }
            } else {
                if (mAdapter == null) {
                    bindHeadViews();
                    bindViews2();
                } else {
                    bindHeadViews();
                }
            }
        }
    }

    /**
     * 浏览历史
     */
    private void histories() {
        // Posts the watch position for the logged-in user. Only the Letv path computes it, in
        // whole seconds; a position equal to the duration, a finished video, is sent as 0.
        int position = 0;

        switch (vtype) {
            case 1:
                position = (int) (playHelper.getPlayer().getCurrentPosition() / 1000);
                break;
        }

        // Nothing is sent without a user id or a Letv player.
        if (playHelper != null
                && playHelper.getPlayer() != null
                && !TextUtils.isEmpty(SharePreUtils.getUserId(context))) {
            HttpHelper httpHelper = new HttpHelper(context);
            Map<String, String> map = new HashMap<>();
            map.put("videoid", "" + videoId);

            if (playHelper.getPlayer().getCurrentPosition() == playHelper.getPlayer().getDuration()) {
                map.put("time", "" + 0);
            } else {
                map.put("time", "" + position);
            }

            httpHelper.request(HttpMethod.POST, "histories", map, new HttpHelper.HttpRequestCallBack() {

                @Override
                public void onSuccess(String res) {
                }

                @Override
                public void onLoading(long count, long current) {

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                }
            });
        }
    }

    /**
     * 视频赞
     */
    private void agrees(final boolean isAgree) {
        // Toggles the like on the video: true (already liked) sends DELETE agrees/videoId, false
        // POSTs agrees with vid. On success the icon shows a minus-one or plus-one image, and 500
        // ms later the count and the final thumb appear.
        if (isAgree) {
            HttpHelper2 httpHelper = new HttpHelper2(context);
            Map<String, String> map = new HashMap<>();
            httpHelper.request(HttpMethod.DELETE, "agrees/" + videoId, map, new HttpHelper2.HttpRequestCallBack() {
                @Override
                public void onSuccess(String res) {
                    video.setAgreeNum(video.getAgreeNum() - 1);

                    final String peopleAddGood = getString(R.string.people_add_good);
                    videoHolder.iv_zan.setImageResource(R.mipmap.ic_exposure_1);
                    video.setIsAgree(0);
                    videoHolder.iv_zan.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoHolder.tv_zan_count.setText(video.getAgreeNum() + peopleAddGood);
                            videoHolder.iv_zan.setImageResource(R.mipmap.ic_thumb_up);
                        }
                    }, 500);

                    // Removes the current user's first entry from agreeList, then rebuilds the
                    // visible 8 from it.
                    for (int i = 0; i < agreeList.size(); i++) {
                        User u = agreeList.get(i);
                        if (u.getUserid().equals(SharePreUtils.getUserInfo(context).getId())) {
                            agreeList.remove(i);
                            break;
                        }
                    }

                    agreeDefaultList.clear();
                    for (int i = 0; i < (agreeList.size() >= 8 ? 8 : agreeList.size()); i++) {
                        agreeDefaultList.add(agreeList.get(i));
                    }

                    gvGoodBoysAdapter.notifyDataSetChanged();
                }

                @Override
                public void onLoading(long count, long current) {

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                }
            });
        } else {
            HttpHelper httpHelper = new HttpHelper(context);
            Map<String, String> map = new HashMap<>();
            map.put("vid", "" + videoId);
            httpHelper.request(HttpMethod.POST, "agrees", map, new HttpHelper.HttpRequestCallBack() {
                @Override
                public void onSuccess(String res) {
                    ShowDialog.getInstance().dismiss();
                    video.setAgreeNum(video.getAgreeNum() + 1);

                    videoHolder.iv_zan.setImageResource(R.mipmap.ic_plus_1);
                    videoHolder.iv_zan.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String peopleAddGood = getString(R.string.people_add_good);
                            videoHolder.tv_zan_count.setText(video.getAgreeNum() + peopleAddGood);
                            videoHolder.iv_zan.setImageResource(R.mipmap.ic_thumb_up_red);
                        }
                    }, 500);

                    // The new liker goes first in agreeList; the visible list gets it only for a
                    // logged-in user.
                    User uu = new User();
                    uu.setUserid(SharePreUtils.getUserInfo(context).getId());
                    uu.setIcon(SharePreUtils.getUserInfo(context).getIcon());
                    agreeList.add(0, uu);

                    if (SharePreUtils.isLogin(context)) {
                        if (agreeDefaultList.size() < 8) {
                            agreeDefaultList.add(0, uu);
                            gvGoodBoysAdapter.notifyDataSetChanged();
                        } else {
                            // With 8 shown, adding makes 9 and remove(8) drops the last, keeping
                            // 8.
                            agreeDefaultList.add(0, uu);
                            agreeDefaultList.remove(8);
                            gvGoodBoysAdapter.notifyDataSetChanged();
                        }
                    }
                    video.setIsAgree(1);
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
    }

    /**
     * 视频收藏
     */
    private void collection(final boolean isCollection) {
        // Adds or removes the video from the user's collection, with a loading dialog until the
        // answer. Success changes the count by one, swaps both collect icons and flips
        // isCollection; failure only closes the dialog.
        ShowDialog.getInstance().showActivityAnimation(context, getString(R.string.loading));
        if (isCollection) {
            HttpHelper2 httpHelper = new HttpHelper2(context);
            Map<String, String> map = new HashMap<>();
            httpHelper.request(HttpMethod.DELETE, "collections/" + videoId, map, new HttpHelper2.HttpRequestCallBack() {
                @Override
                public void onSuccess(String res) {
                    ShowDialog.getInstance().dismiss();
                    video.setCollection(video.getCollection() - 1);
                    videoHolder.tv_coll_count.setText("" + video.getCollection());
                    tv_coll_count_t.setText("" + video.getCollection());

                    videoHolder.btn_coll_video_detail.setImageResource(R.mipmap.ic_collect);
                    btn_coll_video_detail_t.setImageResource(R.mipmap.ic_collect);
                    video.setIsCollection(0);
                    ToastUtil.showShortText(context, R.string.tips_remove_success);
                }

                @Override
                public void onLoading(long count, long current) {

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    ShowDialog.getInstance().dismiss();
                }
            });
        } else {
            HttpHelper httpHelper = new HttpHelper(context);
            Map<String, String> map = new HashMap<>();
            map.put("videoid", "" + videoId);
            httpHelper.request(HttpMethod.POST, "collections", map, new HttpHelper.HttpRequestCallBack() {
                @Override
                public void onSuccess(String res) {
                    ShowDialog.getInstance().dismiss();
                    video.setCollection(video.getCollection() + 1);
                    videoHolder.tv_coll_count.setText("" + video.getCollection());
                    tv_coll_count_t.setText("" + video.getCollection());

                    videoHolder.btn_coll_video_detail.setImageResource(R.mipmap.ic_collect_on);
                    btn_coll_video_detail_t.setImageResource(R.mipmap.ic_collect_on);
                    ToastUtil.showShortText(context, R.string.tips_collection_success);
                    video.setIsCollection(1);

                    // After the first successful collect the isColl preference is still false and
                    // initPop asks about sharing; once its confirm button sets the preference,
                    // each later collect shares to favourites at once.
                    if (!SharePrefHelper.getInstance(context).getPref("isColl", false)) {
                        initPop();
                    } else {
                        getVideoShare(true);
                    }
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
    }

    /**
     * 处理标签数据
     */
    private void initTagData() {
        // Resets the visible tags: 12 labels give the first 8, 5 labels give all 5.
        listLabelDefault.clear();
        if (listLabel.size() > 8) {
            for (int i = 0; i < 8; i++) {
                listLabelDefault.add(listLabel.get(i));
            }
        } else {
            listLabelDefault.addAll(listLabel);
        }
    }


    /**
     * Index in listLabel of the label the playback tracker last highlighted; -1 lets the tracker
     * start again from the first label.
     */
    private int lastLabelIndex = -1;

    /**
     * 把已经选择的标签选中
     */
    private void checkHandler(int position) {
        // Checks the label at position and unchecks all others in listLabel, then in
        // listLabelDefault. The lists share Label objects, so the second loop sets the same flags
        // on the first entries again; tagPosition records the choice.
        for (int i = 0; i < listLabel.size(); i++) {
            Label label = listLabel.get(i);
            if (position == i) {
                label.setCheck(true);
            } else {
                label.setCheck(false);
            }
            listLabel.set(i, label);
        }
        for (int i = 0; i < listLabelDefault.size(); i++) {
            Label label = listLabelDefault.get(i);
            if (position == i) {
                label.setCheck(true);
            } else {
                label.setCheck(false);
            }
            listLabelDefault.set(i, label);
        }
        tagPosition = position;
    }

    /**
     * 动画弹出
     */
    private void startAnim(final View v) {
        v.setVisibility(View.VISIBLE);

        // Slides the panel up from below the player: the start offset is the screen height minus
        // the player and top-bar heights, as in 1920 - 600 - 0 = 1320 px, over 500 ms.
        int formY = DeviceUtil.getScreenHeight(context) - v4PlaySkin.getHeight() - ll_top.getHeight();
        TranslateAnimation translateAnimation = new TranslateAnimation(0F, 0F, formY, 0);

        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end the animation is cleared and the view laid out at its current bounds,
                // so it stays where the layout put it.
                int left = v.getLeft();
                int top = v.getTop();
                int width = v.getWidth();
                int height = v.getHeight();
                v.clearAnimation();
                v.layout(left, top, left + width, top + height);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.setAnimation(translateAnimation);
        translateAnimation.start();
    }

    /**
     * 动画收起
     */
    private void stopAnim(View v) {
        // Hides the panel at once and runs a 500 ms slide down by its own height.
        v.setVisibility(View.GONE);
        TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setDuration(500);
        v.setAnimation(mHiddenAction);
        mHiddenAction.start();
    }

    public void onEvent(ClickEventBean ceb) {
        // EventBus callback. A new comment reloads page 1 with detail type 0; a label event passes
        // its time node straight to the Letv player's seekTo, whatever vtype is.
        switch (ceb.getType()) {
            case ClickEventBean.VIDEO_COMMENT:
                page = 1;
                getVideoDetail(0);
                break;

            case ClickEventBean.VIDEO_LABEL:
                playHelper.getPlayer().seekTo(ceb.getTimeNode());    // 跳到指定时间，毫秒为单位
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playHelper != null) {
            playHelper.onResume();

            // 从视频截图或标签界面返回跳转到指定页面
            if (playHelper.getPlayer() != null) {
                if (playHelper.getPlayer().isPlaying()) {
                    // A return from a screenshot or label screen seeks to seekToTime when it is
                    // above 1 ms and the player is already playing. The value is then cleared, so a
                    // later resume does not jump back to it.
                    if (seekToTime > 1) {
                        playHelper.getPlayer().seekTo(seekToTime);
                        seekToTime = 0;
                    }
                }
            }
        }

        if (mPlaySkin != null) {
            mPlaySkin.onResume();

            if (mPlaySkin.getPlayer() != null) {
                if (mPlaySkin.getPlayer().isPlaying()) {
                    if (seekToTime > 1) {
                        // The Tencent skin seeks in seconds: a pending 75000 ms becomes 75.
                        mPlaySkin.getPlayer().seek(seekToTime / 1000);
                        seekToTime = 0;
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playHelper != null) {
            playHelper.onPause();
        }
        if (mPlaySkin != null) {
            mPlaySkin.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down in order: EventBus, the Letv helper, any running PDF download, then the play
        // log with the last location, the location client and the Tencent skin.
        EventBus.getDefault().unregister(this);
        if (playHelper != null) {
            playHelper.onDestroy();
        }

        if (cancelable != null) {
            if (!cancelable.isCancelled()) {
                cancelable.cancel();
            }
        }

        // Posted from here as the screen goes away; its answer is only logged.
        uploadVideoLog();

        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }

        if (mPlaySkin != null) {
            mPlaySkin.onDestroy();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Tencent playback is stopped, passing false, each time the activity stops.
        if (mPlaySkin != null) {
            mPlaySkin.stopPlay(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean is = false;
        // Back with the panel open only closes it and skips the default key handling, so the
        // screen stays; other keys, or back with the panel closed, go to the default.
        if (keyCode == KeyEvent.KEYCODE_BACK && (ll_type.getVisibility() == View.VISIBLE)) {
            stopAnim(ll_type);
        } else {
            is = super.onKeyDown(keyCode, event);
        }
        return is;
    }

    /**
     * 监听后退事件
     */
    @Override
    public void onBackPressed() {
        // histories runs after the activity has been asked to finish; its request still starts.
        super.onBackPressed();
        histories();
    }

    /**
     * 监听屏幕旋转事件
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Letv rotation goes to its helper; the Tencent skin switches to full screen in landscape
        // and back to normal otherwise; vtype 0 does nothing.
        switch (vtype) {
            case 1:
                if (playHelper != null) {
                    playHelper.onConfigurationChanged(newConfig);
                }
                break;
            case 2:
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mPlaySkin.setFullScreen();
                } else {
                    mPlaySkin.setNormalScreen();
                }
                break;
        }
    }

    /**
     * headview
     */
    class VideoHolder {

        /**
         * These fields are injected from headView in bindViews, so they are null before then; both
         * the activity and the request callbacks read them.
         */
        @ViewInject(R.id.ll_related_video)
        private LinearLayout ll_related_video;

        @ViewInject(R.id.sgv_related_video)
        private ShutoffGridView sgv_related_video;

        @ViewInject(R.id.tv_coll_count)
        private TextView tv_coll_count;

        @ViewInject(R.id.tv_read_count)
        private TextView tv_read_count;

        @ViewInject(R.id.tv_comment_count)
        private TextView tv_comment_count;

        @ViewInject(R.id.tv_zan_count)
        private TextView tv_zan_count;

        @ViewInject(R.id.tv_video_title)
        private TextView tv_video_title;

        @ViewInject(R.id.tv_video_introduction)
        private TextView tv_video_introduction;

        @ViewInject(R.id.btn_coll_video_detail)
        private ImageButton btn_coll_video_detail;

        @ViewInject(R.id.gv_tag)
        private ShutoffGridView gv_tag;

        @ViewInject(R.id.ll_tag)
        private LinearLayout ll_tag;

        @ViewInject(R.id.tv_more_tag)
        private TextView tv_more_tag;

        @ViewInject(R.id.slv_related_commodity)
        private ShutoffListView slv_related_commodity;

        @ViewInject(R.id.ll_related_commodity)
        private LinearLayout ll_related_commodity;

        @ViewInject(R.id.iv_zan)
        private ImageView iv_zan;

        @ViewInject(R.id.iv_introduce_more)
        private ImageView moreIntroduceIv;

        @ViewInject(R.id.iv_publisher)
        private ImageView publisherIv;

        @ViewInject(R.id.iv_producer)
        private ImageView producerIv;

        @ViewInject(R.id.iv_maker)
        private ImageView makerIv;

        @ViewInject(R.id.tv_producer)
        private TextView producerTv;

        @ViewInject(R.id.tv_maker)
        private TextView makerTv;

        @ViewInject(R.id.gv_good_boys_head_image)
        private ShutoffGridView gv_good_boys_head_image;

        @ViewInject(R.id.tv_read_doc)
        private TextView tv_read_doc;

        @ViewInject(R.id.ll_doc)
        private LinearLayout docLl;

        @ViewInject(R.id.ll_pdf_web)
        private LinearLayout pdfWebLl;

        @ViewInject(R.id.tv_read_web)
        private TextView readWebTv;

        @ViewInject(R.id.rl_pdf_web)
        private RelativeLayout rl_pdf_web;

        @TargetApi(Build.VERSION_CODES.CUPCAKE)
        @Event({R.id.btn_coll_video_detail,
                R.id.btn_share_video_detail,
                R.id.ll_producer,
                R.id.tv_more_tag,
                R.id.tv_read_doc,
                R.id.tv_read_web,
                R.id.tv_related_video_more,
                R.id.iv_introduce_more,
                R.id.tv_related_commodity_more,
                R.id.iv_zan,
                R.id.iv_search_tag})
        private void onXClick(View v) {
            // Click handler for the header's buttons, bound on headView by @Event. Its branches
            // read video, so they expect the first detail answer.
            switch (v.getId()) {
                // The three panel modes each show one of allIntroductionTv, relatedVideoGv and
                // commodityLv; only related videos show relatedSrl, so only that grid can be
                // pulled or paged.
                case R.id.iv_introduce_more:
                    startAnim(ll_type);
                    allIntroductionTv.setVisibility(View.VISIBLE);
                    commodityLv.setVisibility(View.GONE);
                    relatedVideoGv.setVisibility(View.GONE);
                    relatedSrl.setVisibility(View.GONE);
                    tv_type_name.setText(R.string.video_introduce);
                    break;
                case R.id.iv_search_tag:
                    // The label search dialog opens over the full label list, not just the visible
                    // 8.
                    if (listLabel.size() == 0) {
                        ToastUtil.showShortText(context, R.string.this_video_no_label);
                    } else {
                        showEditDialog(listLabel);
                    }
                    break;
                case R.id.tv_more_tag:
                    // Toggles between all labels, with the collapse-up icon, and the first 8, with
                    // the collapse-down icon.
                    if (listLabel.size() >= listLabelDefault.size()) {
                        if (!isMore) {
                            listLabelDefault.clear();
                            isMore = true;
                            listLabelDefault.addAll(listLabel);
                            tv_more_tag.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_collapse_up, 0, 0, 0);
                            gvTagAdapter.notifyDataSetChanged();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            isMore = false;
                            initTagData();
                            tv_more_tag.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_collapse_down, 0, 0, 0);
                            gvTagAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case R.id.tv_read_doc:
                    try {
                        pdf = videoInfo.getVideoInfo().getPdf();
                        if (pdf == null) {
                            ToastUtil.showShortText(context, R.string.tips_no_doc);
                        } else {
                            // The file is named by the last URL segment: "files/docs/guide.pdf" is
                            // looked up as PDF_PATH + "guide.pdf". An existing file opens;
                            // otherwise API 23 and above check the storage permission first.
                            String[] urls = video.getPdf().split("/");
                            final String pdfName = urls[urls.length - 1];
                            final String path = Constant.PDF_PATH + pdfName;
                            if (new File(path).exists()) {
                                videoHolder.tv_read_doc.setEnabled(true);
                                videoHolder.tv_read_doc.setText(R.string.click_read_pdf);
                                FileUtils.openPDF(context, new File(path));
                            } else{
                                if (Build.VERSION.SDK_INT >= 23) {
                                    testSDcard(pdf);
                                } else {
                                    downloadPDF(pdf);
                                }
                            }

                        }
                    } catch (Exception e) {
                        ToastUtil.showShortText(context, R.string.tips_no_doc);
                    }
                    break;
                case R.id.tv_read_web:
                    Intent it = new Intent(getApplicationContext(), WebDocActivity.class);
                    it.putExtra("title", video.getTitle());
                    it.putExtra("content", video.getContent());
                    startActivity(it);
                    break;
                case R.id.btn_coll_video_detail:
                    isColl = video.getIsCollection() == 0 ? false : true;
                    collection(isColl);
                    break;
                case R.id.btn_share_video_detail:
                    // Sharing pauses Letv playback first.
                    if (playHelper != null) {
                        playHelper.onPause();
                    }
                    getVideoShare(false);
                    break;
                case R.id.ll_producer:
                    Intent intent = new Intent(getApplicationContext(), BusinessDetailActivity.class);
                    // Opens the brand page with the video's brand id and name.
                    intent.putExtra("Id", video.getBrandid());
                    intent.putExtra("name", video.getBrandName());
                    startActivity(intent);
                    break;
                case R.id.tv_related_video_more:
                    startAnim(ll_type);
                    allIntroductionTv.setVisibility(View.GONE);
                    commodityLv.setVisibility(View.GONE);
                    relatedVideoGv.setVisibility(View.VISIBLE);
                    relatedSrl.setVisibility(View.VISIBLE);
                    tv_type_name.setText(R.string.related_video);
                    break;
                case R.id.tv_related_commodity_more:
                    startAnim(ll_type);
                    allIntroductionTv.setVisibility(View.GONE);
                    commodityLv.setVisibility(View.VISIBLE);
                    relatedVideoGv.setVisibility(View.GONE);
                    relatedSrl.setVisibility(View.GONE);
                    tv_type_name.setText(R.string.related_commodity);
                    break;
                case R.id.iv_zan:
                    // The video's isAgree flag picks the branch: non-zero unlikes, 0 likes.
                    boolean agreed = (video.getIsAgree() == 0) ? false : true;
                    agrees(agreed);
                    break;
            }
        }
    }

    private void downloadPDF(String pdfUrl) {
        // Downloads into PDF_PATH + "temp" and renames to the last URL segment on success, so the
        // name checked by the click handler and bindHeadViews exists only once the download is
        // complete. A null URL does nothing.
        if (pdfUrl != null) {
            // The button is disabled and shows progress while downloading. A failed download and
            // the existing-file branch of the click handler enable it again.
            videoHolder.tv_read_doc.setEnabled(false);
            videoHolder.tv_read_doc.setText(R.string.at_loading);
            RequestParams params = new RequestParams(pdfUrl);
            params.setAutoResume(false);
            params.setAutoRename(false);
            String[] urls = pdfUrl.split("/");
            final String s = urls[urls.length - 1];

            File file = new File(Constant.PDF_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }

            final String temp = Constant.PDF_PATH + "temp";
            params.setSaveFilePath(temp);
            cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
                @Override
                public void onWaiting() {
                }

                @Override
                public void onStarted() {
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    // Progress in percent from megabytes: a total of 4 MB and a current 1 MB show
                    // 25%.
                    float t = (float) (total / 1024.0 / 1024.0);
                    float c = (float) (current / 1024.0 / 1024.0);

                    videoHolder.tv_read_doc.setText(getString(R.string.at_loading) + (int) (100 * c / t) + "%");
                }

                @Override
                public void onSuccess(File result) {
                    String[] urls = pdfUrl.split("/");
                    String pdfName = urls[urls.length - 1];
                    // On success temp takes the final name, the label returns to click_read_pdf
                    // and the PDF opens.
                    FileUtil.renameFile(Constant.PDF_PATH, "temp", pdfName, true);
                    String clickReadPdf = getString(R.string.click_read_pdf);
                    videoHolder.tv_read_doc.setText(clickReadPdf);
                    FileUtils.openPDF(context, new File(Constant.PDF_PATH + (pdfName)));
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed download can be tried again.
                    videoHolder.tv_read_doc.setEnabled(true);
                    videoHolder.tv_read_doc.setText(R.string.click_download_pdf);
                    ToastUtil.showShortText(context, R.string.httpError);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * 腾讯视频回调
     */
    private void setRender() {
        // Attached before playVideo in firstRequestData; on each render the Tencent skin gets the
        // label list when there is one.
        mPlaySkin.renderCallback = new TXPlaySkin.PlayerRenderCallback() {
            @Override
            public void onRender() {
                if (listLabel != null && listLabel.size() > 0) {
                    mPlaySkin.setListLabel(listLabel);
                }
                // A start time from the intent (a bookmark, a screenshot) is applied once, as on
                // the Letv path; the Tencent skin seeks in seconds.
                if (seekToTime > 10) {
                    mPlaySkin.seek((int) (seekToTime / 1000));
                    seekToTime = 0;
                }
            }
        };
    }

    /**
     * 乐视回调
     */
    private void setPlayHelperClick() {
        // Letv render callback: shows the labels on the skin, applies the fractional start and a
        // pending seek, and installs the seekbar listener that highlights labels as playback
        // passes them.
        playHelper.renderCallback = new LetvBaseHelper.PlayerRenderCallback() {
            @Override
            public void onRender() {
                if (listLabel != null && listLabel.size() > 0) {
                    v4PlaySkin.setListLabel(listLabel);
                }

                // progressTime is applied on every render while it is positive.
                if (progressTime > 0) {
                    long seekTime = (long) (progressTime * playHelper.getPlayer().getDuration());
                    playHelper.getPlayer().seekTo(seekTime);
                }

                if (seekToTime > 10) { /** 跳转进度不能超过视频时长 **/
                    // A seek at or past the duration is not applied and stays pending for onResume
                    // or mHandler.
                    if (seekToTime < playHelper.getPlayer().getDuration()) {
                        playHelper.getPlayer().seekTo(seekToTime);
                        seekToTime = 0;
                    }
                }
                v4PlaySkin.setCurrentTime(new BasePlayerSeekBar.CurrentTime() {
                    @TargetApi(Build.VERSION_CODES.CUPCAKE)
                    @Override
                    public void currentPositon(long position) {
                        // The tracker restarts when the reported position did not move forward or
                        // is under 2 s: after 90000 ms, a jump to 30000 resets lastLabelIndex to
                        // -1, so earlier labels can be highlighted again.
                        if (pos >= position || position / 1000 < 2) {
                            lastLabelIndex = -1;
                        }
                        for (int i = 0; i < listLabel.size(); i++) {
                            Label label = listLabel.get(i);
                            long seekTime = Long.parseLong(label.getTime());

                            // A label at t seconds matches once the current whole second is t or
                            // more. With labels at 10, 30 and 60 s and playback at 35 s, one
                            // callback moves through index 0 to index 1 and stops there, and
                            // labels already passed are skipped on later calls.
                            long cposition=playHelper.getPlayer().getCurrentPosition()/1000;
                            // seekTime-1调整时间匹配
                            if ((seekTime - 1) < cposition && i > lastLabelIndex) {

                                // A label past the first 8 expands the grid to all labels so the
                                // highlighted tag is visible.
                                if (i > 7) {
                                    listLabelDefault.clear();
                                    isMore = true;
                                    listLabelDefault.addAll(listLabel);
                                    videoHolder.tv_more_tag.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_collapse_up, 0, 0, 0);
                                    gvTagAdapter.notifyDataSetChanged();
                                }

                                checkHandler(i);
                                gvTagAdapter.notifyDataSetChanged();
                                lastLabelIndex = i;

                                // marks logs type 1 only when the current second equals the label
                                // time exactly, so a label passed by a jump is highlighted but not
                                // logged.
                                if(seekTime==cposition){
                                    marks(1, label.getTitle(), label.getTime());
                                }
                            }
                        }
                        // Saved for the next callback's backwards test.
                        pos = position;
                    }
                });
            }
        };
    }

    class MyPopupWindow extends BasePopupWindow {

        public MyPopupWindow(View contentView, int width, int height) {
            super(contentView, width, height);
        }

        /**
         * Popup shown after the first collect: btn_photograph stores isColl true, so later
         * collects share without asking, then shares to favourites; the other two buttons only
         * close it.
         */
        @Event({R.id.btn_cancel, R.id.btn_photograph, R.id.btn_album})
        private void onXClick2(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    dismiss();
                    break;
                case R.id.btn_photograph:
                    SharePrefHelper.getInstance(context).setPref("isColl", true);
                    getVideoShare(true);
                    dismiss();
                    break;
                case R.id.btn_album:
                    dismiss();
                    break;
            }
        }
    }

    private void initPop() {
        View viewPop = LayoutInflater.from(context).inflate(R.layout.pop_choice_yes_no, null);

        // The popup fills the whole screen, centred; tv_coll_count_t only serves as the anchor
        // view.
        MyPopupWindow popupWindow = new MyPopupWindow(viewPop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.showAtLocation(tv_coll_count_t, Gravity.CENTER, 0, 0);
    }

    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 10 comes from the label dialog thread; the seek runs only if the active
            // player is playing, and only then is seekToTime cleared.
            switch (msg.what) {
                case 10:
                    switch (vtype) {
                        case 1:
                            if (playHelper.getPlayer().isPlaying()) {
                                playHelper.getPlayer().seekTo(seekToTime);
                                seekToTime = 0;
                            }
                            break;
                        case 2:
                            if (mPlaySkin.getPlayer().isPlaying()) {
                                mPlaySkin.seek((int) (seekToTime / 1000));
                                seekToTime = 0;
                            }
                            break;
                    }
                    break;
            }
        }
    };

    // 刷新或加载完成后通知列表并结束刷新状态
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 257:
                    // The list is notified and the spinner stopped only if a refresh is still
                    // showing. A load-more sends the same message and changes nothing when no
                    // refresh is active. A list whose first answer has not come has no adapter yet.
                    if (mainSrl.isRefreshing()) {
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        mainSrl.setRefreshing(false);
                    }
                    break;
                case 258:
                    // 258 is the related-grid counterpart of 257.
                    if (relatedSrl.isRefreshing()) {
                        if (relatedVideoAdapter != null) {
                            relatedVideoAdapter.notifyDataSetChanged();
                        }
                        relatedSrl.setRefreshing(false);
                    }
                    break;
            }
        }
    };

    public long lastTime;

    /**
     * 视频标签日志 seekto标签 time seekbar标签list标签
     */
    private void marks(int type, String title, String time) {
        // Logs a label event by type: 1 when playback reaches a label, 2 for a tag tap, 3 for a
        // pick in the label dialog. Only type, title and video id are sent; the time is parsed
        // into lastTime, so it must be numeric.
        lastTime = Long.parseLong(time);
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("type", "" + type);
        map.put("title", "" + title);
        map.put("videoid", "" + videoId);
        httpHelper.request(HttpMethod.GET, "marks/0", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }

    /**
     * 上传视频播放记录
     */
    private void uploadVideoLog() {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("lid", "" + logid);
        // Location is sent as "longitude,latitude"; before any location arrives, mPos holds its
        // initial values.
        map.put("location", mPos.getLng() + "," + mPos.getLat());
        httpHelper.request(HttpMethod.POST, "video/playlog", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                Log.v("PLAY_LOG", res);
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
    }

    // 位置信息---------------------------------------------------
    AMapLocationClient mLocationClient;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;

    private Position mPos = new Position();

    /**
     * 定位
     */

    public void getLocation() {
        // Starts high-accuracy location updates every 2000 ms; onLocationChanged keeps the latest
        // position in mPos and onDestroy stops the client.
        mLocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);

        //启动定位
        mLocationClient.startLocation();

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Only error code 0 carries a position; other results leave mPos unchanged.
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                Double geoLat = amapLocation.getLatitude();
                Double geoLng = amapLocation.getLongitude();

                mPos.setLat(geoLat);
                mPos.setLng(geoLng);

            }
        }
    }

    /**
     * 申请用户已获取权限
     */
    public void locationPermissionApply() {
        // Only fine location is checked, but both are requested under code 3. Location starts
        // here when permission was already granted, otherwise once it is granted.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST);
        } else {
            getLocation();
        }
    }

    private int visibleLastIndex;   // 最后的可视项索引

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Pages when scrolling stops with the last row in view. With a header at position 0, 10
        // comments end at position 10, which equals mAdapter.getCount(). The same count is
        // compared for the related grid, and the view id picks which thread runs.
        if (mAdapter.getCount() == visibleLastIndex && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            switch (view.getId()) {
                case R.id.lv_main:
                    new LoadDataThread().start();
                    break;
                case R.id.gv_related_video:
                    new LoadRelatedThread().start();
                    break;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last visible row: a first visible row of 5 with 6 rows visible gives 10.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }
}
