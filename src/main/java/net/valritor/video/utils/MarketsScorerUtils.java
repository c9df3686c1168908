package net.valritor.video.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import net.valritor.video.R;

public class MarketsScorerUtils {

    public static void marketScorer(Context context, String packageName, List<String> filters) throws Exception {
        String url = "market://details?id=" + packageName;
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (filters != null && filters.size() > 0) {
            List<Intent> targetedIntents = filterIntent(context, intent, uri, filters);
            // The list must be non-empty here: when no installed handler matches, remove(0) throws
            // IndexOutOfBoundsException, which reaches the caller through throws Exception.
            Intent chooserIntent = Intent.createChooser(targetedIntents.remove(0), context.getString(R.string.choose_market));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedIntents.toArray(new Parcelable[targetedIntents.size()]));
            context.startActivity(chooserIntent);
        } else {
            context.startActivity(intent);
        }

    }

    public static List<Intent> filterIntent(Context context, Intent intent, Uri uri, List<String> filters) {
        List<Intent> targetedIntents = new ArrayList<Intent>();
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (!infos.isEmpty()) {
            for (ResolveInfo info : infos) {
                Intent targeted = new Intent(Intent.ACTION_VIEW, uri);
                ActivityInfo activity = info.activityInfo;
                for (String market : filters) {
                    if (market.equals(activity.packageName)) {
                        targeted.setPackage(activity.packageName);
                        targetedIntents.add(targeted);
                        // filters is changed in place, so the caller's list must be mutable, and
                        // each listed package yields at most one intent. The break is required
                        // because removing during the for-each would otherwise throw
                        // ConcurrentModificationException on the next step.
                        filters.remove(market);
                        break;
                    }
                }
            }
        }
        return targetedIntents;
    }

}
