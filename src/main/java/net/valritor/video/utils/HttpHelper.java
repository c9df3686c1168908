/*
 * Sends form requests to the app's server through xUtils and turns the JSON reply into callbacks.
 * Each request posts the caller's string parameters and any files to Constant.URL plus a method
 * name and adds user identity fields. It then reads isError, message and info from the reply.
 * request also adds the stored token and, when isError is 2, resets the stored user and opens the
 * login screen; requestNoToken leaves out the token and reports errors with toasts. The short
 * overloads just pass no files.
 */
package net.valritor.video.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.quaravex.android.util.db.SharePrefHelper;
import com.quaravex.android.util.log.LogUtil;
import com.quaravex.android.util.toast.ToastUtil;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import net.valritor.video.Constant;
import net.valritor.video.R;
import net.valritor.video.bean.UserInfo;
import net.valritor.video.ui.login.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpHelper {
    private static final int timeOut = 5 * 60 * 1000;
    private Context context;
    private HttpRequestCallBack mHttpRequestCallBack;

    public HttpHelper(Context context) {
        this.context = context;
    }

    /**
     * post提交的方式（带文件的方式另写）
     *
     * @param method         请求的类型HttpMethod.GET  /  HttpMethod.POST
     * @param methodName     请求 method的url（tologin）
     * @param param          参数  key=value
     * @param httpReqestCallBack 回调接口
     */

    public void request(final HttpMethod method, final String methodName,  final Map param, final HttpRequestCallBack httpReqestCallBack) {
        request(method, methodName, param, null, httpReqestCallBack);
    }
    /**
     * post提交的方式（带文件的方式另写）
     *
     * @param method         请求的类型HttpMethod.GET  /  HttpMethod.POST
     * @param methodName     请求 method的url（tologin）
     * @param param          参数  key=value
     * @param httpReqestCallBack 回调接口
     */

    public void requestNoToken(final HttpMethod method, final String methodName, final Map param,
                                 final HttpRequestCallBack httpReqestCallBack) {
        requestNoToken(method, methodName, param, null, httpReqestCallBack);
    }

    public void request(final HttpMethod method, final String methodName, final Map param,
                        final Map<String, File> fileMap, final HttpRequestCallBack httpReqestCallBack) {
        RequestParams requestParams = new RequestParams(Constant.URL + methodName);
        // Read on every call, so a token saved after login applies from the next request.
        String token = SharePreUtils.getToken(context);

        // param must not be null, and its keys and values must be Strings; a value of another type
        // fails with ClassCastException when it is read here.
        Iterator<Map.Entry<String, String>> iter = param.entrySet().iterator();

        // Built only for the log line, e.g. {lid=7} on video/playlog gives Constant.URL +
        // video/playlog?lid=7&; it is not what gets sent.
        String str = Constant.URL + methodName + "?";
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String val = entry.getValue();

            requestParams.addBodyParameter(key, val);
            str += key + "=" + val + "&";
            LogUtil.i("httpHelper key = " + key + " , value = " + val);
        }
        if (fileMap != null && fileMap.size() > 0) {
            // files go as multipart parts (xUtils 3.8 sends them as text otherwise)
            requestParams.setMultipart(true);
            Iterator<Map.Entry<String, File>> iterFile = fileMap.entrySet().iterator();
            while (iterFile.hasNext()) {
                Map.Entry<String, File> entry = iterFile.next();
                String key = entry.getKey();
                File val = entry.getValue();

                requestParams.addBodyParameter(key, val);
                str += key + "=" + val.getPath() + "&";
                LogUtil.i("httpHelper key = " + key + " , value = " + val);
            }
        }
        // The token is sent with every method except logins.
        if (!TextUtils.isEmpty(token)&& !"logins".equals(methodName)) {
            requestParams.addBodyParameter("token", token);
        }
        // A stored userid is added unless the caller already passed one. With no stored userid, or
        // for logins, userid 0 is added even if param also has userid, so the server then receives
        // both.
        String userid = SharePreUtils.getUserId(context);
        if (!TextUtils.isEmpty(userid)&& !"logins".equals(methodName)) {
            if (!param.containsKey("userid"))
                requestParams.addBodyParameter("userid", userid);
        }else{
            requestParams.addBodyParameter("userid", "0");
        }

        LogUtil.i("httpHelper >>>" + str);
        // Only onSuccess and onError reach the caller; a cancelled request calls neither, so a
        // caller waiting on its callback gets no answer.
        x.http().request(method, requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.i("httpHelper result >>> " + result);
                JSONObject objResult = null;
                try {
                    objResult = new JSONObject(result);
                    // Every reply must carry isError and message; if either is missing or the text
                    // is not JSON, the caller gets onFailure with code 0 and the exception text.
                    int isErrorCode = objResult.getInt("isError");
                    String message = objResult.getString("message");

                    // isError 0 passes the info field on as a string; if info is missing, the
                    // JSONException path reports a failure instead.
                    if (isErrorCode == 0) {
                        String info = objResult.getString("info");
                        httpReqestCallBack.onSuccess(info);

                    } else if (isErrorCode==2&&!param.containsKey("check")) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setMobile(SharePreUtils.getUserInfo(context).getMobile());
                        SharePrefHelper.getInstance(context).setPref("userInfo", JSON.toJSONString(userInfo));
                        Intent intent = new Intent(context,LoginActivity.class);
                        context.startActivity(intent);

                        httpReqestCallBack.onFailure(null,2,"");
                    } else {
                        // Every other code is reported as errorNo 0 with the server's message.
                        if("未登录用户".equals(message) || "系统错误".equals(message)){
                            httpReqestCallBack.onFailure(null, 0, message);
                        }else {
                            httpReqestCallBack.onFailure(null, 0, message);
                        }

                    }

                } catch (JSONException e) {
                    httpReqestCallBack.onFailure(null, 0, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("getMessage onError >>> " + ex.getMessage());
                LogUtil.i("getLocalizedMessage onError >>> " + ex.getLocalizedMessage());

                // Transport errors carry the throwable, code -200 and the localized network-error
                // text, so callers can tell them apart from server-side codes.
                httpReqestCallBack.onFailure(ex, -200,context.getString(R.string.error_network));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void requestNoToken(final HttpMethod method, final String methodName, final Map param,
                               final Map<String, File> fileMap, final HttpRequestCallBack httpReqestCallBack) {
        RequestParams requestParams = new RequestParams(Constant.URL + methodName);
        SharePreUtils.getToken(context);

        Iterator<Map.Entry<String, String>> iter = param.entrySet().iterator();

        String str = Constant.URL + methodName + "?";
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String val = entry.getValue();

            requestParams.addBodyParameter(key, val);
            str += key + "=" + val + "&";
            LogUtil.i("httpHelper key = " + key + " , value = " + val);
        }
        if (fileMap != null && fileMap.size() > 0) {
            Iterator<Map.Entry<String, File>> iterFile = fileMap.entrySet().iterator();
            while (iterFile.hasNext()) {
                Map.Entry<String, File> entry = iterFile.next();
                String key = entry.getKey();
                File val = entry.getValue();

                requestParams.addBodyParameter(key, val);
                str += key + "=" + val.getPath() + "&";
                LogUtil.i("httpHelper key = " + key + " , value = " + val);
            }
        }
        String userid = SharePreUtils.getUserId(context);
        // Unlike request, a stored userid is added even when param has its own userid, and no
        // token is sent at all.
        if (!TextUtils.isEmpty(userid)&& !"logins".equals(methodName)) {
                requestParams.addBodyParameter("userid", userid);
        }else{
            requestParams.addBodyParameter("userid", "0");
        }

        LogUtil.i("httpHelper >>>" + str);

        x.http().request(method, requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.i("httpHelper result >>> " + result);
                JSONObject objResult = null;
                try {
                    objResult = new JSONObject(result);
                    int isErrorCode = objResult.getInt("isError");
                    String message = objResult.getString("message");

                    // Success also needs the raw text to contain the key "info"; e.g.
                    // {"isError":0,"message":"ok"} goes to the last branch, shows ok as a toast
                    // and reports code 0.
                    if (isErrorCode == 0 && result.contains("\"info\"")) {
                        String info = objResult.getString("info");
                        httpReqestCallBack.onSuccess(info);

                    } else if (isErrorCode==2) {
                        ToastUtil.showShortText(context, R.string.tips_token_failed);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("type",5);
                        context.startActivity(intent);
                        httpReqestCallBack.onFailure(null, 2, "");
                    } else if(isErrorCode==1){
                        ToastUtil.showShortText(context, message);
                        httpReqestCallBack.onFailure(null, 1, "");
                    } else{
                        ToastUtil.showShortText(context, message);
                        httpReqestCallBack.onFailure(null, 0, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    httpReqestCallBack.onFailure(null, 0,e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("getMessage onError >>> " + ex.getMessage());
                LogUtil.i("getLocalizedMessage onError >>> " + ex.getLocalizedMessage());

                // Unlike request, network errors pass no throwable and use code 0, so callers see
                // them like a server error whose message is the exception text.
                httpReqestCallBack.onFailure(null, 0,ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Neither request path in this class ever calls onLoading.
     */
    public interface HttpRequestCallBack {
        void onSuccess(String res);

        void onLoading(long count, long current);

        void onFailure(Throwable t, int errorNo, String strMsg);

    }
}
