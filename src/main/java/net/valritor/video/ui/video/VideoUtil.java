/*
 * Supplies the video play screen with lists of related goods and related videos, and scans local
 * storage for .mp4 clips. Each instance keeps its own goods and video lists. The set…Lists methods
 * fill these page by page, and the adapter methods refill them from a caller's list before binding
 * them to a ListView or GridView. Tapping a goods row opens either the Taobao page or the JD
 * screen, chosen by the item's type; tapping a video row posts a play log and jumps to that video.
 * The static scan walks DCIM, builds a thumbnail for each clip and collects the results in one
 * shared static list.
 */
package net.valritor.video.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lecloud.leutils.TimerUtils;
import com.quaravex.android.util.log.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.MyApplication;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.Commodity;
import net.valritor.video.bean.VideoBean;
import net.valritor.video.bean.VideoItem;
import net.valritor.video.utils.HttpHelper;

import org.xutils.http.HttpMethod;

/**
 * 视频播放页面上的功能工具类
 * <p>
 * 初始化需传context参数
 */
public class VideoUtil {
    /**
     * Used both to build adapters and to start activities; goods clicks cast it to Activity, so it
     * must be one for Taobao links to work.
     */
    private Context context;

    /**
     * Shared by every caller of scanVideoSdCard and returned as is, so each scan clears and
     * refills the list an earlier caller still holds.
     */
    private static ArrayList<VideoBean> videoList = new ArrayList<>();
    public VideoUtil(Context context) {
        this.context = context;
    }

    /**
     * The adapters are built on these very lists, so the set…Lists and adapter methods change what
     * the bound views read.
     */
    private List<Commodity> relatedCommodityLists = new ArrayList<>();//相关商品和分享数据
    private List<VideoItem> relatedVideoLists = new ArrayList<>();
    private CommonAdapter slvRelatedCommodityAdapter;

    /**
     * 设置推荐视频集合
     *
     * @param relatedVideoList
     */
    public void setRelatedVideoLists(List<VideoItem> relatedVideoList, int page) {
        // Page 1 starts over; any other page number appends, e.g. page 2 after page 1 keeps both
        // pages' items in order.
        if (page == 1) {
            relatedVideoLists.clear();
        }
        relatedVideoLists.addAll(relatedVideoList);
    }

    /**
     * 设置相关商品集合
     *
     * @param relatedCommodityList
     */
    public void setRelatedCommodityLists(List<Commodity> relatedCommodityList, int page) {
        if (page == 1) {
            relatedCommodityLists.clear();
        }

        relatedCommodityLists.addAll(relatedCommodityList);
    }

    /**
     * @param relatedCommodityList
     * @param slvRelatedCommodity
     * @param showCount            相关商品/分享数量，如果传0或者负数，则显示列表中所有
     * @return
     */
    protected CommonAdapter setRelatedCommodityAdapter(List<Commodity> relatedCommodityList, ListView slvRelatedCommodity, final int showCount) {
        // Always cleared first, so this method replaces the goods list rather than appending to
        // it, unlike setRelatedCommodityLists.
        relatedCommodityLists.clear();
        // Keeps the first min(size, showCount) items: with 10 goods and showCount 4 it keeps 4,
        // with 2 goods it keeps both.
        if (showCount > 0) {
            int count = 0;
            if (relatedCommodityList.size() < showCount) {
                count = relatedCommodityList.size();
            } else {
                count = showCount;
            }
            for (int i = 0; i < count; i++) {
                relatedCommodityLists.add(relatedCommodityList.get(i));
            }
        } else {
            relatedCommodityLists.addAll(relatedCommodityList);
        }
        slvRelatedCommodityAdapter = new CommonAdapter<Commodity>(context, relatedCommodityLists, R.layout.item_related_commodity) {
            @Override
            public void convert(ViewHolder helper, final Commodity item, int position) {
                // Square icon sized at 60/360 of the screen width, e.g. 180 px on a 1080-px-wide
                // screen.
                helper.getView(R.id.iv_co).setLayoutParams(new LinearLayout.LayoutParams(MyApplication.screenW * 60 / 360, MyApplication.screenW * 60 / 360));
                helper.setImageByUrl(R.id.iv_co, item.getIcon());
                helper.setText(R.id.tv_title, item.getName());
                helper.setText(R.id.tv_time,item.getIntroduce());

                View v = helper.getView(R.id.ll_1);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 1 goes to Taobao by product id; every other type opens
                        // LinkJDActivity with the item's URL.
                        if (item.getType() == 1) {
                            //淘宝
                            LinkTaoBaoUtil.getInstance().initVideo((Activity) VideoUtil.this.context,item.getProid(),item.getPid());
                        } else {
                            Intent intent = new Intent(VideoUtil.this.context,LinkJDActivity.class);
                            intent.putExtra("strJd",item.getUrl());
                            VideoUtil.this.context.startActivity(intent);
                        }
                    }
                });
            }
        };
        slvRelatedCommodity.setAdapter(slvRelatedCommodityAdapter);
        return slvRelatedCommodityAdapter;
    }

    /**
     * @param relatedVideoList
     * @param sgvRelatedVideo
     * @param showCount        相关视频数量，如果传0或者负数，则显示列表中所有
     * @return
     */
    protected CommonAdapter setRelatedVideoAdapter(List<VideoItem> relatedVideoList, GridView sgvRelatedVideo, int showCount) {
        // Unlike the goods version, the list is cleared only when showCount is positive; with 0 or
        // less, the caller's items are appended to whatever is already there.
        int count = 0;
        if (showCount > 0) {
            relatedVideoLists.clear();
            if (relatedVideoList.size() < showCount) {
                count = relatedVideoList.size();
            } else {
                count = showCount;
            }
            for (int i = 0; i < count; i++) {
                relatedVideoLists.add(relatedVideoList.get(i));
            }
        } else {
            relatedVideoLists.addAll(relatedVideoList);
        }
        CommonAdapter sgvRelatedVideoAdapter = new CommonAdapter<VideoItem>(context, relatedVideoLists, R.layout.item_related_video) {
            @Override
            public void convert(ViewHolder helper, final VideoItem item, int position) {
                helper.setImageByUrl(R.id.iv_video, item.getImage());
                // When present, the time must be a whole-number string, since parseInt throws on
                // anything else; an empty time leaves tv_time untouched.
                if(!TextUtils.isEmpty(item.getTime())){
                    helper.setText(R.id.tv_time, TimerUtils.stringForTime(Integer.parseInt(item.getTime())));
                }
                helper.setText(R.id.tv_title, item.getTitle());

                View v = helper.getView(R.id.ll_1);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The log id sent is whatever VideoPlayActivity.logid holds at the tap,
                        // before the jump to the tapped video.
                        uploadVideoLog(VideoPlayActivity.logid);
                        JumpVideoPlayUtils.jumpVideoPlay2(VideoUtil.this.context,item.getId(),"-20",1);
                    }
                });
            }
        };
        sgvRelatedVideo.setAdapter(sgvRelatedVideoAdapter);
        return sgvRelatedVideoAdapter;
    }

    /**
     * Posts the log id as lid to video/playlog without waiting on it; success is only logged and
     * failures are ignored.
     */
    private void uploadVideoLog(int logid) {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("lid", 	logid+"");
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

    /**
     * 创建视频缩略图
     *
     * @param videoPath 视频的路径
     * @param width     指定输出视频缩略图的宽度
     * @param height    指定输出视频缩略图的高度度
     * @param kind      参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND。 其中，MINI_KIND: 512 x
     *                  384，MICRO_KIND: 96 x 96
     * @return 指定大小的视频缩略图
     */
    public static Bitmap createVideoThumbnail(String videoPath, int width, int height, int kind) {
        // 获取视频的缩略图
        Bitmap bitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(videoPath, kind), width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        // 损坏或不支持的视频取不到缩略图：没有图，也不写文件
        if (bitmap == null) {
            return null;
        }
        // 生成指定的文件名称
        File f = new File(videoPath.replace(".mp4", ".png"));
        // A failed createNewFile is ignored here; opening the stream below is what decides whether
        // the file gets written.
        try {
            f.createNewFile();
        } catch (IOException e) {
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            // 文件建不了（如目录不可写）：缩略图照样返回，只是不写文件
            e.printStackTrace();
            return bitmap;
        }
        // 将指定的缩略图文件压缩成PNG格式
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

        try {
            // 将内存中的内容写到文件中
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // 关闭流
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bitmap is returned even when flushing or closing failed, since those errors are only
        // printed.
        return bitmap;
    }
    /**
     * 扫描sdcard中的视频文件
     */
    public static ArrayList<VideoBean> scanVideoSdCard() {
        // Clearing first keeps results from an earlier scan out of this one.
        videoList.clear();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        getAllFiles(dcim);
        return videoList;
    }
    private static void getAllFiles(File root) {
        File[] files = root.listFiles();
        // listFiles returns null for a missing or unreadable directory, which is skipped instead
        // of failing the scan.
        if (files != null) {
            for (File f : files) {
                // Recurses into every subdirectory, so clips at any depth under DCIM are found;
                // only paths ending in lowercase .mp4 match.
                if (f.isDirectory()) {
                    getAllFiles(f);
                } else if (f.getAbsolutePath().endsWith(".mp4")) {
                    LogUtil.i("path>>" + f.getAbsolutePath());
                    VideoBean video = new VideoBean();
                    video.setFileParentVideo(f.getName());
                    video.setVideoName(f.getName());
                    video.setLocationPath(f.getAbsolutePath());
                    // Each clip gets a 300x200 thumbnail from the mini kind and, as a side effect,
                    // a .png file next to it, e.g. clip.mp4 gives clip.png.
                    video.setBitmap(createVideoThumbnail(f.getAbsolutePath(), 300, 200, MediaStore.Images.Thumbnails.MINI_KIND));
                    videoList.add(video);
                }
            }
        }
    }
}
