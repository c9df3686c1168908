package net.valritor.video.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quaravex.android.util.json.JsonUtil;

import net.valritor.video.bean.MessageBean;
import net.valritor.video.ui.me.MessageDetailActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送: a tapped notification carries a system message (its extras are the message's JSON) and opens its
 * detail as type 2 (no delete; back reopens the app when it is not running).
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            MessageBean message = JsonUtil.convertJsonToObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA), MessageBean.class);
            Intent detail = new Intent(context, MessageDetailActivity.class);
            detail.putExtra("message", message);
            detail.putExtra("type", 2);
            detail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(detail);
        }
    }
}
