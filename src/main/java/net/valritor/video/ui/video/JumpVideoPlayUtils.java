/*
 * Opens the video player for a video id and channel, optionally passing a start point and changing
 * what happens to the calling screen. The public overloads only choose which of the tag time and
 * nowtime are passed on, and startVideoPlay builds and sends the intent. mType is shared static
 * state that only the four-int overload sets. Type 5 puts the main screen under the player, and
 * types 5 and 6 finish the calling activity.
 */
package net.valritor.video.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.valritor.video.ui.MainActivity;

public class JumpVideoPlayUtils {
    public static String VIDEO_ID = "videoId";
    public static String CHANNEL_ID = "channelid";
    public static String PROGRESS_TIME = "progressTime";

    /**
     * Set only by the four-argument overload, for that one start: startVideoPlay clears it after
     * use, so the other overloads always start with type 0.
     */
    private static int mType;

    public static void jumpVideoPlay(Context context, int videoId, int channelid) {
        startVideoPlay(videoId + "", context, null, null, channelid);
    }

    public static void jumpVideoPlay(Context context, int type, int videoId, int channelid) {
        mType = type;
        startVideoPlay(videoId + "", context, null, null, channelid);
    }

    public static void jumpVideoPlay(Context context, int videoId, String videoTagTime, int channelid) {
        startVideoPlay(videoId + "", context, videoTagTime, null, channelid);
    }

    public static void jumpVideoPlay2(Context context, int videoId, String nowtime, int channelid) {
        startVideoPlay(videoId + "", context, null, nowtime, channelid);
    }

    /**
     * nowtime "-20" is a special value: it skips the new-task and clear-top flags and the nowtime
     * extra. Any other non-empty nowtime must parse as a long. videoTagTime is a percentage
     * string, so "35%" becomes a progress of 0.35f.
     */
    private static void startVideoPlay(String videoId, Context context, String videoTagTime, String nowtime, int channelid) {

        if (mType == 5) {
            context.startActivity(new Intent(context, MainActivity.class));
        }
        Intent intent = new Intent(context, VideoPlayActivity.class);
        if (!"-20".equals(nowtime)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (!TextUtils.isEmpty(nowtime)){
                intent.putExtra("nowtime",Long.parseLong(nowtime));
            }
        }
        intent.putExtra(VIDEO_ID, videoId);
        intent.putExtra(CHANNEL_ID, channelid);
        if (videoTagTime != null) {
            intent.putExtra(PROGRESS_TIME, Float.parseFloat(videoTagTime.replaceAll("%", "")) / 100);
        }
        context.startActivity(intent);

        // For types 5 and 6 the context must be an Activity, because it is cast and finished after
        // the player starts.
        if (mType == 5 || mType == 6) {
            ((Activity) context).finish();
        }
        mType = 0;
    }
}
