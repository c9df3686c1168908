/*
 * Fills one video row of a CommonAdapter list: it loads the cover image, prefixes the title with
 * the publisher label from Constant.ISUSER, shows the counts, shows the duration only when
 * present, and switches the document, web and video icons between on and off forms.
 */
package net.valritor.video.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lecloud.leutils.TimerUtils;

import java.util.List;

import net.valritor.video.Constant;
import net.valritor.video.R;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.VideoItem;
import net.valritor.video.utils.ImageHelper;

/**
 * 视频列表（item_video）：封面、[发布者] 标题、播放/收藏/评论数、时长，以及文档、网页、视频图标。
 */
public class VideoAdapter extends CommonAdapter<VideoItem> {

    private Context mContext;

    public VideoAdapter(Context context, List<VideoItem> list, int layoutId) {
        super(context, list, layoutId);
        mContext = context;
    }

    @Override
    public void convert(ViewHolder helper, VideoItem item, int position) {
        ImageView videoIcon = helper.getView(R.id.iv_video_image);
        ImageHelper.load(mContext, videoIcon, item.getImage(), R.drawable.loading, 0);
        // issuer is 1-based into Constant.ISUSER.
        String publisher = "[" + Constant.ISUSER[item.getIssuer() - 1] + "] ";
        TextView titleText = helper.getView(R.id.tv_video_title);
        // Issuer 2 with title "Demo" shows "[企业] Demo"; issuer must be 1 to 4 to index ISUSER.
        titleText.setText(publisher + item.getTitle());
        helper.setText(R.id.tv_publisher, publisher);
        helper.setText(R.id.comment_number_text, item.getComment());
        helper.setText(R.id.collection_number_text, item.getCollection());
        helper.setText(R.id.watch_number_text, item.getPlaynum());
        TextView videoTimeTv = helper.getView(R.id.image_video_time);
        // An empty time gives "" and hides the label; otherwise it must parse as an integer for
        // TimerUtils.stringForTime.
        String time = TextUtils.isEmpty(item.getTime()) ? "" : TimerUtils.stringForTime(Integer.valueOf(item.getTime()));
        if (TextUtils.isEmpty(time)) {
            videoTimeTv.setVisibility(View.GONE);
        } else {
            videoTimeTv.setVisibility(View.VISIBLE);
            videoTimeTv.setText(time);
        }
        ImageView iv_doc = helper.getView(R.id.iv_doc);
        ImageView iv_web = helper.getView(R.id.iv_web);
        ImageView iv_video = helper.getView(R.id.iv_video);
        // A document counts as present when pdf is non-empty; web and video are on for any value
        // other than 0.
        iv_doc.setImageResource(TextUtils.isEmpty(item.getPdf()) ? R.mipmap.ic_doc_off : R.mipmap.ic_doc);
        iv_web.setImageResource(item.getHasContent() == 0 ? R.mipmap.ic_web_off : R.mipmap.ic_web);
        iv_video.setImageResource(item.getIs_video() == 0 ? R.mipmap.ic_video_off : R.mipmap.ic_video);
    }
}
