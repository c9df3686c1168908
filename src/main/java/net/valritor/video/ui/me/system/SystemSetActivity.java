/*
 * Settings screen that mirrors two server-side account flags (message reminders and public
 * collections) in switches, checks the server for a newer app version, measures and empties a
 * local cache folder, fetches help content, and logs out. init reads the cached UserInfo to set
 * the switches and starts the version request, while bindViews attaches the switch listeners and
 * fills in the cache size. Each switch change sends a PUT and, on success, writes the changed flag
 * into the shared userInfo field, which parseBean then saves under the "userInfo" preference key.
 * verInfo stays null until the version request succeeds, and the about and update rows branch on
 * it.
 */
package net.valritor.video.ui.me.system;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.quaravex.android.util.db.SharePrefHelper;
import com.quaravex.android.util.device.DeviceUtil;
import com.quaravex.android.util.dialog.ShowDialog;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.string.StringUtils;
import com.quaravex.android.util.toast.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.valritor.video.Constant;
import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.MyApplication;
import net.valritor.video.bean.AboutUs;
import net.valritor.video.bean.ClickEventBean;
import net.valritor.video.bean.UserInfo;
import net.valritor.video.bean.VerInfo;
import net.valritor.video.ui.MainActivity;
import net.valritor.video.ui.video.JumpVideoPlayUtils;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.SharePreUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 系统设置
 */
@ContentView(R.layout.activity_system_set)
public class SystemSetActivity extends BaseActivity {

    @ViewInject(R.id.tv_other)
    private TextView tv_other;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.sw_msg)
    private SwitchCompat sw_msg;
    @ViewInject(R.id.sw_collect)
    private SwitchCompat sw_collect;
    @ViewInject(R.id.tv_version)
    private TextView tv_version;
    @ViewInject(R.id.tv_version_update)
    private TextView tv_version_update;
    /**
     * Server version info, null until updateVersion succeeds, so xClick checks it before use.
     */
    private VerInfo verInfo;
    @ViewInject(R.id.tv_curr_version)
    private TextView tv_curr_version;
    /**
     * Last help config response, set by needHelp.
     */
    private AboutUs aboutUs;
    @ViewInject(R.id.tv_cache)
    private TextView tv_cache;
    /**
     * Cached account record loaded in init; the switch callbacks change it and parseBean saves it.
     */
    private UserInfo userInfo;

    @Override
    public void init() {
        tv_version.setText("Version " + DeviceUtil.getVersionName(context));
        tv_curr_version.setText(DeviceUtil.getVersionName(context));
        MyApplication.instance.addActivity(context);
        userInfo= SharePreUtils.getUserInfo(context);
        String remind=userInfo.getIsremind();
        String  collect =userInfo.getIsPubCollection();
        // Any value other than "0", including null, turns the switch on. Calling setChecked fires
        // an attached OnCheckedChangeListener, so if bindViews had already set the listeners,
        // these lines would send PUT requests.
        if (!"0".equals(remind)){
            sw_msg.setChecked(true);
        }else {
            sw_msg.setChecked(false);
        }
        if (!"0".equals(collect)){
            sw_collect.setChecked(true);
        }else {
            sw_collect.setChecked(false);
        }
        // The result arrives asynchronously in the callback, so verInfo may still be null when the
        // user taps a row.
        updateVersion();
    }


    private void updateVersion() {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        // The current version name is sent as a query parameter, and the parameter map stays
        // empty.
        httpHelper.request(HttpMethod.GET, "versions?versionNum=" + DeviceUtil.getVersionName(context), map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String json) {
                // The raw response is handed to SharePrefHelper together with the string
                // "versions" before parsing.
                SharePrefHelper.getInstance(SystemSetActivity.this.context).setPref(json,"versions");
                verInfo = JsonUtil.convertJsonToObject(json, VerInfo.class);
                // An isnew of 0 is handled as a newer version existing: the update label, the
                // server's version number and a dot icon are shown. Any other value leaves the
                // views as init set them.
                if (verInfo.getIsnew() == 0) {
                    tv_version_update.setText(R.string.version_update);
                    tv_curr_version.setText(verInfo.getVersionNum());
                    tv_version_update.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_point, 0);
                }
            }

            @Override
            public void onLoading(long total, long current) {

            }

            // On failure verInfo stays null, so tapping the update row retries the request.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }
        });

    }

    private void getVideo(final int type) {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        // A negative type sends an empty body; for example, type 1 sends isOpenVoice=1.
        if (type > -1) {
            map.put("isOpenVoice", "" + type);
        }
        httpHelper.request(HttpMethod.PUT, "configs/0", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject obj = new JSONObject(json);
                    // A missing or non-integer isOpenVoice throws JSONException, which is only
                    // printed.
                    obj.getInt("isOpenVoice");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoading(long total, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }
        });

    }

    @Override
    public void bindViews() {
        tv_title.setText(R.string.system_setting);
        tv_other.setVisibility(View.GONE);

        // The listeners fire on every check change, whether from the user or from code, and each
        // change sends one PUT.
        sw_collect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                modCollect(isChecked);
            }
        });

        sw_msg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                modSystemMind(isChecked);
            }
        });

        // Shows the cache size computed at bind time; clearing later writes "0M" instead of
        // measuring again.
        setCache();
    }

    /**
     * xUtils binds this method as the click handler for every listed view id.
     */
    @Event({R.id.ib_back, R.id.tv_language, R.id.tv_2suggest, R.id.tv_helper, R.id.tv_2about, R.id.ll_clear_cache, R.id.ll_update_version, R.id.tv_login_out})
    private void xClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back://返回
                finish();
                break;
            case R.id.tv_language://语言
                Intent languageIntent = new Intent(context, SetLanguageActivity.class);
                startActivity(languageIntent);
                break;
            case R.id.tv_2suggest://意见反馈

                startActivity(new Intent(context, SuggestActivity.class));
                break;
            case R.id.tv_helper://使用帮助
                needHelp();
                break;
            case R.id.tv_2about://版本信息
                // The about screen opens only after the version request has succeeded; before that
                // the tap does nothing.
                if (verInfo != null) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("newVersion", verInfo.getVersionNum());
                    mBundle.putString("newVersionUrl", verInfo.getVersionUrl());
                    startActivity(new Intent(context, AboutUsActivity.class).putExtras(mBundle));
                }
                break;
            case R.id.ll_clear_cache://缓存清理
                clearCacheDialog();
                break;
            case R.id.ll_update_version://版本更新
                // Without version info the tap only retries the request, and the user has to tap
                // again once it has loaded.
                if (verInfo == null) {
                    updateVersion();
                } else {
                    if (verInfo.getIsnew() == 0) {
                        tv_version_update.setText(R.string.version_update);
                        // ACTION_VIEW opens the server's download URL in whatever app handles it.
                        // A failure to start it, such as no handler, is caught and printed.
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(verInfo.getVersionUrl());
                            intent.setData(content_url);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.showShortText(context, R.string.current_latest_verson);
                    }
                }
                break;
            case R.id.tv_login_out://退出登录
                loginOut();
                break;
        }
    }

    private void modCollect(boolean isChecked) {
        // Maps the switch to 1 or 0, sent as the string "1" or "0", the same format init compares
        // against "0".
        byte sw = (byte) (isChecked ? 1 : 0);
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("isPubCollection", "" + sw);
        httpHelper.request(HttpMethod.PUT, "configs/0", map, new HttpHelper.HttpRequestCallBack() {

            @Override
            public void onSuccess(String json) {
                // The cached flag is set to what was sent, so it matches the switch.
                userInfo.setIsPubCollection("" + sw);
                parseBean();
            }

            @Override
            public void onLoading(long total, long current) {

            }

            // On failure nothing is written, so userInfo keeps its previous flag while the switch
            // shows the new state.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
    }
    /**
     * Serializes the whole userInfo with Gson and overwrites the "userInfo" preference, the same
     * key loginOut writes with fastjson.
     */
    public void parseBean(){
        Gson gson = new Gson();
        String objToJson=gson.toJson(userInfo);
        if (!TextUtils.isEmpty(objToJson)){
            SharePrefHelper.getInstance(context).setPref("userInfo", objToJson);
        }
    }

    private void modSystemMind(boolean isChecked) {
        byte sw = (byte) (isChecked ? 1 : 0);
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        // Same pattern as modCollect, but against the messages/0 endpoint with the isremind flag.
        map.put("isremind", "" + sw);
        httpHelper.request(HttpMethod.PUT, "messages/0", map, new HttpHelper.HttpRequestCallBack() {

            @Override
            public void onSuccess(String json) {
                userInfo.setIsremind("" + sw);
                parseBean();
            }

            @Override
            public void onLoading(long total, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    /**
     * 清除缓存
     */
    public void clearCache(File dir) {
        // Null, missing or non-directory input returns without doing anything.
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        // Deletes plain files and recurses into subfolders, so the folder tree stays in place but
        // holds no files. Delete results are not checked.
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete();
            else if (file.isDirectory())
                clearCache(file);
        }
    }

    /**
     * ~~~~~~~~~~~~~~~~~~~~退出~~~~~~~~~~~~~~~~~~~~~~~~~~
     */
    private void loginOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.tips);
        builder.setMessage(getString(R.string.login_out) + "?");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A fresh UserInfo keeps only the stored mobile number, and every other field is
                // left at its default.
                UserInfo userInfo=new UserInfo();
                userInfo.setMobile(SharePreUtils.getUserInfo(context).getMobile());
                // Written with fastjson under the same "userInfo" key, replacing the full record
                // saved by parseBean.
                String userInfoJson= JSON.toJSONString(userInfo);
                SharePrefHelper.getInstance(SystemSetActivity.this.context).setPref("userInfo",userInfoJson);
                // LOGOUT is posted before MainActivity is started, so subscribers see the
                // logout first.
                EventBus.getDefault().post(new ClickEventBean(ClickEventBean.LOGOUT));
                Intent intent = new Intent(context, MainActivity.class);
                // CLEAR_TOP finishes the activities above an existing MainActivity in the task and
                // brings it forward; finish() then closes this screen too.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        // Cancel uses a null listener, which just dismisses the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();

    }

    /**
     * 设置缓存
     */
    private void setCache() {
        long cacheSize = getFolderSize(new File(Constant.PDF_PATH_1));
        // Converts bytes to megabytes with two decimals: 1,572,864 bytes / 1,048,576 = 1.5, shown
        // as "1.5M". An empty or missing folder shows "0.0M".
        double mb = precision((double) cacheSize / (1024 * 1024), 2);
        tv_cache.setText(mb + "M");
    }

    /**
     * 取得文件夹大小，出错时返回0
     */
    public long getFolderSize(File file) {
        long size = 0;
        try {
            // listFiles returns null for a path that is missing or not a directory; the length
            // access then throws, and the catch returns 0.
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    // A failing subfolder contributes 0 through its own catch, while the outer sum
                    // continues.
                    size = size + getFolderSize(fileList[i]);

                } else {
                    size = size + fileList[i].length();

                }
            }
        } catch (Exception e) {
            // Any exception at this level discards the partial sum and reports 0.
            size = 0;
        }
        return size;
    }

    /**
     * 获取精确到小数点后的数据
     *
     * @param d     数值
     * @param digit 精度，小数点后的位数
     * @return 保留指定位数后的值，出错时返回0.0
     */
    public static double precision(double d, int digit) {
        double v = 0.0;
        try {
            String formate = "%." + digit + "f";
            // Locale.US forces a dot as the decimal separator so parseDouble accepts the text. For
            // example, d=1.23456 and digit=2 give "%.2f", then "1.23", then 1.23.
            String ds = String.format(Locale.US, formate, d);
            v = Double.parseDouble(ds);
        } catch (Exception e) {
        }
        // If formatting or parsing throws, v stays 0.0.
        return v;
    }

    /**
     * 清理缓存对话框
     */
    private void clearCacheDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.tips);
        builder.setMessage(getString(R.string.clear_cache) + "?");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // 清理缓存目录
                    File cache = new File(Constant.PDF_PATH_1);
                    // Runs on the UI thread inside the dialog callback. Any exception is swallowed
                    // and the label keeps its old value.
                    clearCache(cache);
                    // 提示清理结束
                    tv_cache.setText("0M");
                } catch (Exception e) {

                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    private void needHelp() {
        // The loading dialog is dismissed in both the success and the failure callback.
        ShowDialog.getInstance().showActivityAnimation(context, getString(R.string.loading));
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        httpHelper.request(HttpMethod.GET, "configs", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String json) {
                aboutUs = JsonUtil.convertJsonToObject(json, AboutUs.class);
                String help_content = aboutUs.getHelp_content();
                int vid = aboutUs.getHelp_vid();
                // A positive help_vid takes priority, so the help video plays even when
                // help_content is also present. Otherwise the rich text opens, and if that is
                // empty a toast is shown.
                if (vid > 0) {
                    JumpVideoPlayUtils.jumpVideoPlay(context, vid, 1);
                } else {
                    if (!StringUtils.isEmpty(help_content)) {
                        Intent intent = new Intent(context, HelpRichTextAty.class);
                        intent.putExtra("rich_text", help_content);
                        startActivity(intent);
                    } else {
                        ToastUtil.showShortText(context, "暂无帮助说明");
                    }
                }
                ShowDialog.getInstance().dismiss();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ShowDialog.getInstance().dismiss();
                ToastUtil.showShortText(context, strMsg);
            }

            @Override
            public void onLoading(long total, long current) {

            }
        });
    }

    /**
     * Single-method callback type with a no-argument reset.
     */
    public interface ResetUser {
        void reset();
    }
}
