/*
 * Shows the user's point balance and the day's task list, lets finished tasks be claimed, and
 * links to the points rules, detail and exchange screens. bindViews reads the cached UserInfo and
 * shows its balance, then either loads tasks or sends the user to log in; onActivityResult loads
 * tasks once login succeeds. getDailyTask replaces taskList and rebuilds the adapter through init.
 * Claiming a task changes its status and the cached balance locally, saves the user back to
 * preferences and reports the rule id to the server, whose success triggers a task reload. onStart
 * reloads balance and tasks when the static isNeedRefresh flag is set.
 */
package net.valritor.video.ui.me.points;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quaravex.android.util.db.SharePrefHelper;
import com.quaravex.android.util.json.JsonUtil;
import com.quaravex.android.util.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.base.BaseActivity;
import net.valritor.video.base.CommonAdapter;
import net.valritor.video.base.ViewHolder;
import net.valritor.video.bean.DailyTask;
import net.valritor.video.bean.UserInfo;
import net.valritor.video.ui.login.LoginActivity;
import net.valritor.video.ui.me.MeFragment;
import net.valritor.video.utils.ExtraUtils;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.utils.SharePreUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_my_point)
public class MyPointsActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView titleTv;
    @ViewInject(R.id.tv_other)
    private TextView otherTv;
    @ViewInject(R.id.tv_points)
    private TextView pointsTv;
    @ViewInject(R.id.tv_task_count)
    private TextView taskCountTv;

    @ViewInject(R.id.lv_daily_task)
    private ListView taskLv;

    /**
     * Static so other screens can ask this one to reload without holding a reference to it;
     * onStart reads and clears it.
     */
    public static boolean isNeedRefresh = false;

    private CommonAdapter adapter;

    /**
     * Replaced, not filled, by getDailyTask, which is why init has to build a new adapter over the
     * new list.
     */
    private List<DailyTask> taskList = new ArrayList<>();
    private UserInfo userInfo;

    @Override
    public void bindViews() {
        userInfo = SharePreUtils.getUserInfo(context);
        titleTv.setText(getText(R.string.my_points));
        otherTv.setText(getText(R.string.help));

        // The balance comes from the locally cached user, not from the server.
        pointsTv.setText("" + userInfo.getIntegral());
        if (SharePreUtils.isLogin(context)) {
            getDailyTask();
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("type", 5);
            // The request code is not checked on return; onActivityResult loads tasks for any
            // result once the user counts as logged in.
            startActivityForResult(intent, 1283);
        }
    }

    @Override
    public void init() {
        // Called at startup and again after each task fetch; each call creates a fresh adapter
        // bound to the current taskList reference.
        adapter = new CommonAdapter(context, taskList, R.layout.item_daily_task) {
            @Override
            public void convert(ViewHolder helper, Object item, int position) {
                View view = helper.getConvertView();
                TextView titleTv = (TextView) view.findViewById(R.id.tv_title);
                TextView pointTv = (TextView) view.findViewById(R.id.tv_point);
                final Button statusBtn = (Button) view.findViewById(R.id.btn_status);
                final TextView progressTv = (TextView) view.findViewById(R.id.tv_progress);

                final DailyTask task = (DailyTask) item;
                titleTv.setText(task.getTitle());
                pointTv.setText(String.format(getString(R.string.task_point), task.getIntegral()));

                // Status 0 shows red now/need progress, 1 shows a green claim button, and 2 shows
                // a grey finished label on the grey row background; any other value leaves the
                // row's views unchanged.
                switch (task.getStatus()) {
                    case 0:
                        statusBtn.setVisibility(View.GONE);
                        progressTv.setVisibility(View.VISIBLE);
                        progressTv.setTextColor(getColor_(R.color.red));
                        progressTv.setText(String.format(getString(R.string.task_progress), task.getNowfinish(), task.getNeedfinish()));
                        view.setBackgroundResource(R.color.white);
                        break;
                    case 1:
                        statusBtn.setVisibility(View.VISIBLE);
                        statusBtn.setText(R.string.task_completed);
                        statusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_green_btn));
                        progressTv.setVisibility(View.GONE);
                        view.setBackgroundResource(R.color.white);
                        break;
                    case 2:
                        statusBtn.setVisibility(View.GONE);
                        progressTv.setVisibility(View.VISIBLE);
                        progressTv.setText(R.string.task_finished);
                        progressTv.setTextColor(getColor_(R.color.c_vice_text));
                        view.setBackgroundResource(R.color.c_bg);
                        break;
                }

                // The listener is set on every bind but acts only on status 1, and it sets status
                // 2 straight away so a second tap does nothing.
                statusBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (task.getStatus() == 1) {
                            progressTv.setVisibility(View.GONE);
                            statusBtn.setText(R.string.task_finished);
                            statusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_btn));
                            task.setStatus(2);
                            submitDailyTask(task.getRuleid());

                            // Adds the task's points to the cached balance, e.g. 120 plus a
                            // 10-point task gives 130, and saves the user under "userInfo" without
                            // waiting for the server.
                            userInfo.setIntegral(userInfo.getIntegral() + task.getIntegral());
                            SharePrefHelper.getInstance(context).setPref("userInfo", JSON.toJSONString(userInfo));
                            pointsTv.setText("" + userInfo.getIntegral());
                            ToastUtil.makeToast(context, String.format(getString(R.string.point_received), task.getIntegral()));
                        }
                    }
                });

            }
        };
        taskLv.setAdapter(adapter);
    }

    @Event(value = {R.id.ib_back, R.id.tv_other, R.id.tv_point_detail, R.id.tv_point_convert})
    private void clicks(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_other:
                startActivity(new Intent(context, PointsRuleActivity.class));
                break;
            case R.id.tv_point_detail:
                startActivity(new Intent(context, PointsDetailActivity.class));
                break;
            case R.id.tv_point_convert:
                startActivity(new Intent(context, ConvertActivity.class));
                break;
        }
    }

    /**
     * Sends no parameters; the response must be an object with a "data" array and integer
     * "nowCount" and "allCount" fields.
     */
    private void getDailyTask() {
        HttpHelper http = new HttpHelper(context);
        Map<String, String> param = new HashMap<>();
        http.request(HttpMethod.GET, "integral/getdailytask", param, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray array = object.getJSONArray("data");
                    int nowCount = object.getInt("nowCount");
                    int allCount = object.getInt("allCount");
                    // Shows completed against total tasks, e.g. nowCount 3 and allCount 5 fill the
                    // task_count template.
                    taskCountTv.setText(String.format(getString(R.string.task_count), nowCount, allCount));
                    taskList.clear();

                    taskList = JsonUtil.convertJsonToList(array.toString(), DailyTask.class);
                    if (taskList != null) {
                        // A new adapter is needed because the old one still points at the list
                        // that was just cleared.
                        init();
                    }
                } catch (Exception e) {
                    // A missing key or bad JSON skips the rest, and if it happens after the clear,
                    // the current adapter is left over an empty list.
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

    private void submitDailyTask(int ruleid) {
        HttpHelper http = new HttpHelper(context);
        Map<String, String> param = new HashMap<>();
        param.put("ruleid", String.valueOf(ruleid));
        // The claim is sent as a GET carrying only the rule id.
        http.request(HttpMethod.GET, "integral/addpoint", param, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    // On success the task list is fetched again so the server's status replaces
                    // the local change, and MeFragment's static ISUPDATEUSER flag is set.
                    getDailyTask();
                    MeFragment.ISUPDATEUSER=true;
                } catch (Exception e) {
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
    protected void onStart() {
        super.onStart();
        // The flag is cleared right after the reload starts, so later onStart calls skip it.
        // The balance is read again from the cached user, which the shop has lowered.
        if (isNeedRefresh) {
            userInfo = SharePreUtils.getUserInfo(context);
            pointsTv.setText("" + userInfo.getIntegral());
            getDailyTask();
            isNeedRefresh = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request code; tasks load only if ExtraUtils.checkLogin reports a
        // logged-in user.
        if (ExtraUtils.checkLogin(context)) {
            getDailyTask();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
