/*
 * Sets up process-wide state when the app starts. onCreate stores the instance, picks the
 * language, initialises the player, xUtils and JPush libraries, records the screen width, and then
 * fills in the app id and version. The language comes from a stored preference read by getUserSet.
 * Only when nothing is stored does the system locale decide whether Constant.URL switches to the
 * English URL. A linked list of activities, fed by addActivity and removeActivity, lets finishAll
 * close every registered activity.
 */
package net.valritor.video.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.lecloud.config.LeCloudPlayerConfig;
import com.letv.proxy.LeCloudProxy;
import com.quaravex.android.util.db.SharePrefHelper;
import com.quaravex.android.util.device.DeviceUtil;
import com.quaravex.android.util.log.LogUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import net.valritor.video.Constant;
import net.valritor.video.utils.LanguageUtils;

import org.xutils.x;

/**
 * Application of this app.
 *
 */
public class MyApplication extends Application {

    /**
     * 乐视云签约用的 id
     */
    String appId;

    /**
     * 当前 App 版本号
     */
    String appVersion;

    /**
     * 当前 Application 实例
     */
    Application application;

    /**
     * 当前类单例
     */
    public static MyApplication instance;

    // list of Activities
    private List<Activity> activityList = new LinkedList<Activity>();

    /**
     * Screen width as returned by DeviceUtil, set in onCreate; it stays 0 until then.
     */
    public static int screenW;

    // register an activity
    public void addActivity(Activity activity) {
        // Duplicates are kept, so adding the same activity twice stores it twice.
        activityList.add(activity);
    }

    // unregister an activity, as often as it was registered
    public void removeActivity(Activity activity) {
        // An activity that was never added leaves the list unchanged.
        activityList.removeAll(Collections.singleton(activity));
    }

    // finish all
    public void finishAll() {
        // Activities are finished in the order they were added.
        for (Activity act : activityList) {
            act.finish();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that later steps, and code they start, can already reach the instance.
        instance = this;

        Locale locale = getUserSet(getApplicationContext());
        if (locale != null) {
            /**
             * 如果本地保存了语言 则读取；否则判断系统语言，是英语则改变 BaseUrl
             */
            LanguageUtils.setLanguage(getApplicationContext(), locale);
        } else {
            //获取系统语言
            Locale systemlocale = getResources().getConfiguration().locale;
            // Only exact matches count: en, en_GB or en_US switch the URL, while en_AU or any
            // non-English locale keeps the default Constant.URL.
            if (Locale.ENGLISH.equals(systemlocale)
                    || Locale.UK.equals(systemlocale)
                    || Locale.US.equals(systemlocale)) {
                Constant.URL = Constant.URL_EN;
            }
        }

        // 乐视云初始化
        String processName = getProcessName(this, android.os.Process.myPid());
        // onCreate runs once in every process of the app, so comparing with the package name
        // limits player setup to the main process; a null process name fails this check and skips
        // it.
        if (getApplicationInfo().packageName.equals(processName)) {
            LeCloudPlayerConfig.getInstance().setPrintSdcardLog(true).setIsApp().setUseLiveToVod(true);
            LeCloudProxy.init(getApplicationContext());
        }

        // 初始化xUtils3
        try {
            // Any exception from xUtils setup is printed and startup continues.
            x.Ext.init(this);
            x.Ext.setDebug(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 是否开启 JPush 调试模式.
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        // 获取屏幕宽度
        screenW = DeviceUtil.getScreenWidth(this);

        initTaobaoke();
        initApp();
    }

    /**
     * 淘客的初始化
     */
    public void initTaobaoke() {
    }

    /**
     * Get the processName.
     *
     * @param cxt Context
     * @param pid int
     * @return String
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            // With no process list the result is null, and onCreate then skips player setup.
            return null;
        }

        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }

        return null;
    }

    /**
     * get user set language
     *
     * @param context Context
     * @return Locale
     */
    private static Locale getUserSet(Context context) {
        Locale locale = null;
        // The default 20528 matches no case, so with nothing saved the method returns null and the
        // system locale decides.
        int userset = SharePrefHelper.getInstance(context).getPref("languages", 20528);
        switch (userset) {
            case 20529:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 20530:
                locale = Locale.ENGLISH;
                break;
        }
        return locale;
    }

    /**
     * Init a App for LETV.
     */
    private void initApp() {
        appId = "YOUR_LECLOUD_APP_ID";
        application = this;

        try {
            // If the package lookup throws, the version falls back to 1.0.0.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            appVersion = "1.0.0";
        }
        LogUtil.i("initApp called.");
    }
}
