/*
 * Shows the signed-in user's profile screen: name, points, sign-in state, head image, collection,
 * subscription and message counts, a new-version marker, and entries that open other screens. When
 * the user is logged in, bindViews fires three independent requests (profile, version check,
 * counts), so their responses can arrive in any order. The profile response is written back to
 * shared preferences under "userInfo" and then drives setUserInfo, which in turn fires the
 * daily-task check. Head-image changes arrive as EventBus events between init and onDestroy, and
 * reset blanks the name and counts.
 */
package net.valritor.video.ui.me;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quaravex.android.util.db.SharePrefHelper;
import com.quaravex.android.util.device.DeviceUtil;
import com.quaravex.android.util.dialog.ShowDialog;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.log.LogUtil;
import com.quaravex.android.util.string.StringUtils;
import com.quaravex.android.util.toast.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseFragment;
import net.valritor.video.bean.ClickEventBean;
import net.valritor.video.bean.DailyTask;
import net.valritor.video.bean.UserInfo;
import net.valritor.video.bean.UserVCS;
import net.valritor.video.bean.VerInfo;
import net.valritor.video.ui.MainActivity;
import net.valritor.video.ui.device.DeviceListActivity;
import net.valritor.video.ui.me.account.AccountManageActivity;
import net.valritor.video.ui.me.points.MyPointsActivity;
import net.valritor.video.ui.me.recommend.RecommendAppActivity;
import net.valritor.video.ui.me.system.SystemSetActivity;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.ImageHelper;
import net.valritor.video.utils.SharePreUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Implements ResetUser so the settings screen can blank this screen through reset(); xUtils
 * inflates frag_me from the ContentView annotation.
 */
@ContentView(R.layout.frag_me)
public class MeFragment extends BaseFragment implements SystemSetActivity.ResetUser{

    public static SystemSetActivity.ResetUser resetUser;

    /**
     * Read and cleared in onStart: when it is true and the user is logged in, the profile and
     * counts are reloaded once and the flag goes back to false.
     */
    public static boolean ISUPDATEUSER = false;
    public static boolean ISUPDATEVCS = false;

    /**
     * Request code passed when the account-management screen is started, so its result can be told
     * apart.
     */
    public static final int MOD_INFO = 25601;

    @ViewInject(R.id.iv_head)
    private ImageView iv_head;
    @ViewInject(R.id.tv_point_count)
    private TextView pointCountTv;
    @ViewInject(R.id.tv_point_available)
    private TextView pointAvailableTv;
    @ViewInject(R.id.tv_sign_in)
    private TextView signInTv;
    @ViewInject(R.id.tv_new_version)
    private TextView newVersionTv;
    @ViewInject(R.id.tv_user_name)
    private TextView tv_user_name;

    @ViewInject(R.id.tv_collection)
    private TextView tv_collection;
    @ViewInject(R.id.tv_subscribe)
    private TextView tv_subscribe;
    @ViewInject(R.id.tv_message)
    private TextView tv_message;

    /**
     * Last profile parsed by updateUser; it stays null until that response arrives, and
     * setUserInfo reads it, so setUserInfo must only run after a successful parse.
     */
    private UserInfo userInfo;

    @Override
    public void init() {
        // The guard keeps a repeated init from registering the same subscriber a second time;
        // onDestroy undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * EventBus delivers posted ClickEventBean objects to this onEvent method; only a head-image
     * change is handled, with the event text used as the image to load, and every other type is
     * ignored.
     */
    public void onEvent(ClickEventBean ceb) {
        LogUtil.i("ClickEventBean>>>" + ceb.toString());
        switch (ceb.getType()) {
            case ClickEventBean.MODIFY_HEAD_IMAGE:
                ImageHelper.loadWithDefaultImage(iv_head,ceb.getText());
                break;
            default:
                break;
        }
    }

    @Override
    public void bindViews() {
        // Nothing loads for a logged-out user, so the views keep their layout defaults; the
        // version check runs only here, not again in onStart.
        if (SharePreUtils.isLogin(context)) {
            updateUser();
            updateVersion();
            getUserVCS();
        }

    }

    private void setUserInfo() {
        // The display name falls back from nickname to mobile to an empty string, e.g. no nickname
        // but a mobile set shows the mobile.
        String userName = userInfo.getNickname();
        if (StringUtils.isEmpty(userName)) {
            userName = userInfo.getMobile();
        }
        if (StringUtils.isEmpty(userName)) {
            userName = "";
        }
        tv_user_name.setText(userName);
        pointCountTv.setText(String.format(getString(R.string.point_count), userInfo.getIntegral()));

        // Only a value of 1 switches the button to its done state; any other value leaves the
        // button as it was, so it is never re-enabled here.
        if (1 == userInfo.getIsSign()) {
            signInTv.setText(R.string.sign_in_done);
            signInTv.setTextColor(getColor_(R.color.c_vice_text));
            signInTv.setEnabled(false);
        }

        // Each profile refresh also re-checks the daily tasks to update the points marker.
        checkTaskFinished();

        //头像
        float density = DeviceUtil.getDensity(context);
        // The head is a 48 by 48 square with 24 margins on every side, each multiplied by the
        // density after the cast to int, so a density of 2 gives a 96 px square with 48 px
        // margins.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams((int)density*48,(int)density*48);
        ll.setMargins((int)density*24,(int)density*24,(int)density*24,(int)density*24);
        iv_head.setLayoutParams(ll);

        // The icon is read from the stored preferences, not from the userInfo field; on the
        // updateUser path the store was just written from the same object, so the two agree.
        ImageHelper.loadWithDefaultImage(iv_head, SharePreUtils.getUserInfo(context).getIcon());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Position 1 is stored on MainActivity each time this screen starts while logged in.
        if (SharePreUtils.isLogin(context)) {
            MainActivity.position = 1;
            if(ISUPDATEUSER){
                // The flag is cleared before the requests, so each time it is set it triggers one
                // reload; the version check is not repeated.
                ISUPDATEUSER = false;
                updateUser();
                getUserVCS();
            }
        }

    }

    private void checkTaskFinished() {
        //detect if daily task finished
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        // The response must hold a data array; any task with status 1 counts as finished.
        httpHelper.request(HttpMethod.GET, "integral/getdailytask", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject resObj = new JSONObject(res);
                    JSONArray resArr = resObj.getJSONArray("data");
                    List<DailyTask> taskList = JsonUtil.convertJsonToList(resArr.toString(), DailyTask.class);
                    boolean hasFinished = false;
                    for (DailyTask task : taskList) {
                        if (1 == task.getStatus()) {
                            hasFinished = true;
                            break;
                        }
                    }
                    // INVISIBLE rather than GONE keeps the marker's space in the layout.
                    if (hasFinished) {
                        pointAvailableTv.setVisibility(View.VISIBLE);
                    } else {
                        pointAvailableTv.setVisibility(View.INVISIBLE);
                    }

                } catch (Exception e) {
                    // A missing data array or a parse error lands here and leaves the marker as it
                    // was.
                    e.printStackTrace();
                }
                // Dismissed on every success path, parsed or not; the failure callback does
                // nothing, so the marker and any dialog stay as they were.
                ShowDialog.getInstance().dismiss();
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
     * xUtils binds this method as the click handler for every listed id; tv_other is listed but
     * has no case, so it falls through to default.
     */
    @Event({R.id.ll_vcs, R.id.tv_sign_in,R.id.ll_collection,R.id.tv_other,R.id.ll_subscribe,R.id.ll_message, R.id.tv_account_management,
            R.id.tv_hytj, R.id.tv_my_points, R.id.tv_my_videos, R.id.tv_my_devices, R.id.tv_my_bookmarks, R.id.tv_my_comments,
            R.id.tv_jpfk, R.id.tv_message_list, R.id.tv_system_settings})
    private void onXClick(View view) {

        switch (view.getId()) {
            case R.id.ll_vcs:
                // The screen opens with self set to true; the collection and subscribe entries add
                // open_activity 0 or 1, while this entry passes none.
                startActivity(new Intent(getActivity(),MyVCSActivity.class).putExtra("self",true));
                break;
            case R.id.tv_sign_in://签到
                signIn();
                break;

            case R.id.ll_collection:
                Intent intent_collection = new Intent(getActivity(),MyVCSActivity.class);
                intent_collection.putExtra("self",true);
                intent_collection.putExtra("open_activity",0);
                startActivity(intent_collection);
                break;
            case R.id.ll_subscribe:
                Intent intent_subscribe = new Intent(getActivity(),MyVCSActivity.class);
                intent_subscribe.putExtra("self",true);
                intent_subscribe.putExtra("open_activity",1);
                startActivity(intent_subscribe);
                break;
            case R.id.ll_message:

                startActivity(new Intent(getActivity(), SystemMessageActivity.class));
                break;

            //帐号管理
            case R.id.tv_account_management:
                Intent intent = new Intent(context, AccountManageActivity.class);
                // Started for a result under MOD_INFO rather than with plain startActivity.
                startActivityForResult(intent, MOD_INFO);
                break;

            //好用推荐
            case R.id.tv_hytj:
                startActivity(new Intent(context, RecommendAppActivity.class));
                break;
            //我的积分
            case R.id.tv_my_points:
                startActivity(new Intent(getActivity(), MyPointsActivity.class));
                break;
            //我的视频
            case R.id.tv_my_videos:
                Intent intent_videos = new Intent(context, MyVideoActivity.class);
                startActivity(intent_videos);

                break;
            //我的设备
            case R.id.tv_my_devices:
                startActivity(new Intent(context, DeviceListActivity.class));
                break;
            //我的收藏
            case R.id.tv_my_bookmarks:
                Intent intent_my_bookmarks = new Intent(context, MyBookmarkActivity.class);
                startActivity(intent_my_bookmarks);
                break;
            //我的评论
            case R.id.tv_my_comments:
                startActivity(new Intent(getActivity(), MyCommentActivity.class));
                break;
            //截屏反馈
            case R.id.tv_jpfk:
                startActivity(new Intent(context, ScreenshotFeedbackActivity.class));
                break;
            //消息反馈
            case R.id.tv_message_list:
                Intent intent_message_list = new Intent(context, MessageFeedbackActivity.class);
                startActivity(intent_message_list);
                break;

            //系统设置
            case R.id.tv_system_settings:
                startActivity(new Intent(context, SystemSetActivity.class));
                break;

            default:
                break;
        }
    }


    //签到接口
    public void signIn() {
        // The button switches to done before the request is sent, so another tap cannot send a
        // second request; a failure leaves it in that state because onFailure does nothing.
        signInTv.setText(R.string.sign_in_done);
        signInTv.setTextColor(getColor_(R.color.c_vice_text));
        signInTv.setEnabled(false);

        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        httpHelper.request(HttpMethod.POST, "integrals", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                // Tasks are re-checked because signing in can finish a daily task; then isSign is
                // set to 1 on the stored user and written back, so readers of the store see the
                // signed state until updateUser overwrites it with server data.
                checkTaskFinished();
                UserInfo userInfo = SharePreUtils.getUserInfo(context);
                userInfo.setIsSign(1);
                String userString = JSON.toJSONString(userInfo);
                SharePrefHelper.getInstance(context).setPref("userInfo", userString);
                ToastUtil.makeToast(context, getString(R.string.sign_in_tip));
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }

    /*
        获取最新的软件版本
     */
    private void updateVersion() {
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        // The installed version name is appended as the versionNum query value.
        httpHelper.request(HttpMethod.GET, "versions?versionNum=" + DeviceUtil.getVersionName(context), map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String t) {
                // The raw response is stored under versions before parsing, so it is kept even
                // when parsing yields null.
                SharePrefHelper.getInstance(context).setPref("versions", t);
                VerInfo verInfo = JsonUtil.convertJsonToObject(t, VerInfo.class);
                if (verInfo == null) {
                    return;
                }
                // An isnew of 0 shows the new-version label; any other value hides it with GONE.
                if (0 == verInfo.getIsnew()) {
                    newVersionTv.setVisibility(View.VISIBLE);
                } else {
                    newVersionTv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }
        });

    }

    /*
        更新用户信息
     */
    private void updateUser() {

        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        // Both the path and the userid parameter use 0; getUserVCS sends the same request and
        // parses the response as a different type.
        map.put("userid", "0");

        httpHelper.request(HttpMethod.GET, "users/0", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {

                userInfo = JsonUtil.convertJsonToObject(res, UserInfo.class);
                // A null parse returns before anything is written, leaving the stored user and the
                // views unchanged.
                if (userInfo == null) {
                    return;
                }
                // The access token is copied from the stored user, so writing the new object to
                // the store keeps the stored token.
                userInfo.setAccesstoken(SharePreUtils.getUserInfo(context).getAccesstoken());

                String s = JSON.toJSONString(userInfo);
                SharePrefHelper.getInstance(context).setPref("userInfo", s);

                // Rendering runs only after the store is written, which setUserInfo relies on for
                // the head icon.
                setUserInfo();
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }
        });


    }


    //获取用户订阅信息
    private void getUserVCS(){

        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        map.put("userid", "0");

        httpHelper.request(HttpMethod.GET, "users/0", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String res) {

                // The same users/0 response is parsed as UserVCS; the counts are shown, and the
                // raw response is stored under userotherinfo, only when parsing succeeds.
                UserVCS userVCS = JsonUtil.convertJsonToObject(res, UserVCS.class);
                if (userVCS!=null){
                    // Prefixing an empty string turns each count into text before setText.
                    tv_collection.setText(""+userVCS.getCollectionNum());
                    tv_subscribe.setText(""+userVCS.getSubscribeNum());
                    tv_message.setText(""+userVCS.getMessageNum());
                    SharePrefHelper.getInstance(context).setPref("userotherinfo",res);
                }
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in init, so the destroyed fragment stops receiving events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void reset() {
        // Called through ResetUser; it clears the name and sets the three counts to 0, leaving
        // points, sign state and head image as they are.
        tv_user_name.setText("");
        tv_collection.setText("0");
        tv_subscribe.setText("0");
        tv_message.setText("0");
    }
}
