/*
 * Sends API calls as DELETE requests through a new AsyncHttpClient and unwraps the server's JSON
 * envelope for a caller-supplied HttpRequestCallBack; it also downloads files through xUtils.
 * request() copies the caller's params and adds the stored token and user id from SharePreUtils,
 * except for the "logins" call. The response handler reads isError and message. A value of 0 with
 * an info field yields onSuccess(info), a value of 2 resets the stored user and opens
 * LoginActivity, and anything else is a failure. The constructor's Context serves both the
 * preference lookups and the start of the login screen.
 */
package net.valritor.video.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.quaravex.android.util.db.SharePrefHelper;
import com.quaravex.android.util.log.LogUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import net.valritor.video.Constant;
import net.valritor.video.bean.UserInfo;
import net.valritor.video.ui.login.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpMethod;
import org.xutils.x;

public class HttpHelper2 {
    private HttpRequestCallBack mHttpRequestCallBack;
    /**
     * Connect and response timeout for each AsyncHttpClient, in milliseconds: 30,000 ms is 30 s.
     */
    private static final int timeOut = 30*1000;
    private Context context;

    public HttpHelper2(Context context) {
        this.context = context;
    }

    //自定义请求回调接口
    public interface HttpRequestCallBack {
        /**
         * Receives the envelope's info field as a string, not the whole response body.
         */
        void onSuccess(String json);//请求成功

        /**
         * In this class t is always null. Code 2 means token expiry or an HTTP-level failure. Code
         * 0 means either a server-reported error, where message holds the server text, or an
         * unparsable body, where message holds the exception text.
         */
        void onFailure(Throwable t, int responseCode, String message);//请求失败

        void onLoading(long total, long current);//请求进度回调

    }


    public void request(HttpMethod method, String methodName, Map param, HttpRequestCallBack httpReqestCallBack) {
        request(method, methodName, param, null, httpReqestCallBack);
    }


    /**
     * 以 DELETE 方式请求接口
     *
     * @param methodName          方法名
     * @param param               请求参数
     * @param httpReqestCallBack  请求回调
     */
    public void request(HttpMethod method, String methodName, final Map param, Map<String, File> fileMap, final HttpRequestCallBack httpReqestCallBack) {
       final  RequestParams requestParams2 = new RequestParams();
        // param must be non-null. Each entry is added to the request params and also appended to
        // uri, a query-string form that only the log line below uses.
        Iterator<Map.Entry<String, String>> it = param.entrySet().iterator();
        String uri = Constant.URL + methodName + "?";
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String val = entry.getValue();
            requestParams2.add(key, val);
            uri += key + "=" + val + "&";
            LogUtil.i("httpHelper key = " + key + " , value = " + val);
        }
        String token = SharePreUtils.getToken(context);
        // The login call goes without credentials; every other call carries token and userid
        // whenever the stored user has them.
        if (!TextUtils.isEmpty(token) && !"logins".equals(methodName)) {
            requestParams2.add("token", token);
        }
        String userid = SharePreUtils.getUserId(context);
        if (!TextUtils.isEmpty(userid) && !"logins".equals(methodName)) {
            requestParams2.add("userid", userid);
        }

        LogUtil.i("httpHelper >>>"+uri);
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        client.setTimeout(timeOut);
        client.delete(Constant.URL+methodName,requestParams2, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                LogUtil.i("httpHelper result >>> " + json);
                JSONObject objResult = null;
                String info = null;
                int isErrorCode = 2;
                String message = "";
                try {
                    objResult = new JSONObject(json);
                    // A body that is not JSON, or that lacks isError or message, throws
                    // JSONException here and ends in the catch below as onFailure(null, 0,
                    // exceptionText).
                    isErrorCode = objResult.getInt("isError");
                    message = objResult.getString("message");
                    // A success also needs an info key in the raw text. For example,
                    // {"isError":0,"message":"ok"} has no info, falls through to the last branch
                    // and is reported as onFailure(null, 0, "ok").
                    if (isErrorCode == 0 && json.contains("\"info\"")) {
                        info = objResult.getString("info");
                        //正常返回
                        httpReqestCallBack.onSuccess(info);
                    } else if (isErrorCode == 2 && !param.containsKey("check")) {//如果token 过期
                        // On token expiry the stored user is replaced by one holding only the
                        // mobile number, which drops the cached token and id, and the login
                        // screen opens, as in HttpHelper. Requests whose
                        // params contain "check" skip this reset.
                        UserInfo userInfo = new UserInfo();
                        userInfo.setMobile(SharePreUtils.getUserInfo(context).getMobile());
                        SharePrefHelper.getInstance(context).setPref("userInfo", JSON.toJSONString(userInfo));
                        context.startActivity(new Intent(context, LoginActivity.class));
                        httpReqestCallBack.onFailure(null, 2, "");

                    } else {
                        httpReqestCallBack.onFailure(null, 0, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    httpReqestCallBack.onFailure(null, 0, e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any non-2xx status or transport error is reported with code 2 and an empty
                // message, the same code as token expiry, but the stored user is not cleared.
                httpReqestCallBack.onFailure(null, 2, "");
            }
        });

    }


    /**
     * 下载文件
     *
     * @param url      下载地址
     * @param savePath 保存路径
     * @param callback 下载回调
     */
    public <T> void download(String url, String label, String savePath, final org.xutils.common.Callback.CommonCallback<T> callback) {
        // Exceptions while building or starting the request are only logged and the callback never
        // hears of them; failures after the download starts reach the callback itself.
        try {
            File saveFile = new File(savePath);
            String fileSavePath = saveFile.getAbsolutePath();
            org.xutils.http.RequestParams requestParams = new org.xutils.http.RequestParams(url);
            //断点续传
            requestParams.setAutoResume(true);
            //是否根据头信息自动命名文件
            requestParams.setAutoRename(false);
            // With auto-rename off, the file is saved under exactly this absolute form of
            // savePath.
            requestParams.setSaveFilePath(fileSavePath);
            // Each download gets its own xUtils executor with a pool size of two.
            requestParams.setExecutor(new PriorityExecutor(2, true));
            //取消的时候是否立即停止下载网络连接
            requestParams.setCancelFast(true);


            x.http().get(requestParams, callback);
        } catch (Exception e) {
            Log.e("fox_debug", e.toString());
        }


    }



}
