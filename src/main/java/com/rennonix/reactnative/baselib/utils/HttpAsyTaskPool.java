/*
 * Runs one HTTP request on a background thread and reports the outcome through OnResult. post or
 * get sets the method and parameter, then starts the task. doInBackground encodes the body and
 * sends it with a 20 s connect timeout and a 30 s read timeout. It then parses a JSON envelope
 * whose status object chooses between onSuccess and onFailed. The callbacks run on the background
 * thread, not in onPostExecute.
 */
package com.rennonix.reactnative.baselib.utils;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.rennonix.reactnative.baselib.httputils.HttpRequest;
import com.rennonix.reactnative.baselib.httputils.HttpResponse;
import com.rennonix.reactnative.baselib.httputils.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAsyTaskPool extends AsyncTask<Void, Void, Void> {

    OnResult onResult;
    private String url;
    private String params;
    /**
     * 0 selects POST and any other value selects GET. post or get sets it just before execute.
     */
    private int requestMethod = 0;

    public HttpAsyTaskPool(OnResult onResult) {
        this.onResult = onResult;
    }

    public HttpAsyTaskPool(String url, OnResult onResult) {
        this.onResult = onResult;
        this.url = url;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ConnectNetWork();
        return null;
    }

    @Override
    protected void onPostExecute(Void message) {
        super.onPostExecute(message);
    }

    /**
     * Each instance can be started only once, as with any AsyncTask, so callers need a new
     * instance for each request.
     */
    public void post(String params) {
        requestMethod = 0;
        this.params = params;
        execute();
    }

    public void get(String params) {
        this.params = params;
        requestMethod = 1;
        execute();
    }

    private void ConnectNetWork() {
        String strParams;
        if (params == null) {
            strParams = "";
        } else {
            // Params "abc" gives "param=abc&systemParam=" followed by Utils.getSystemParam(), each
            // value percent-encoded; null params send an empty string.
            strParams = "param=" + Uri.encode(params) + "&systemParam=" + Uri.encode(Utils.getSystemParam());
        }
        Log.i("HttpAsyTaskPool", url + "?" + strParams);

        HttpRequest httpRequest = new HttpRequest(url, strParams);
        httpRequest.setConnectTimeout(20000);
        httpRequest.setReadTimeout(30000);
        HttpResponse httpResponse;

        if (requestMethod == 0) {
            httpResponse = HttpUtil.httpPost(httpRequest);
        } else {
            httpResponse = HttpUtil.httpGet(httpRequest);
        }
        // A non-200 response reports code -1. A 200 whose body is not JSON, or lacks status,
        // status_code or status_reason, reports -2. A status_code of 0 passes the text of result
        // to onSuccess, or an empty string when result is absent, per optString. Any other
        // status_code goes to onFailed together with status_reason.
        if (httpResponse.getResponseCode() == 200) {
            try {
                JSONObject json = new JSONObject(httpResponse.getResponseBody());
                JSONObject jsonStatus = json.getJSONObject("status");
                int errorCode = jsonStatus.getInt("status_code");
                String errinfo = jsonStatus.getString("status_reason");
                if (errorCode == 0) {
                    if (onResult != null) onResult.onSuccess(json.optString("result"));
                } else {
                    if (onResult != null)
                        onResult.onFailed(errorCode, errinfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (onResult != null) onResult.onFailed(-2, "获取数据失败");
            }
        } else {
            if (onResult != null) onResult.onFailed(-1, "网络连接异常");
        }
    }

    public void ShutDownAsyTask() {
        cancel(true);
    }

    /**
     * onSuccess receives the result field as a string. onFailed receives either a server status
     * code or -1 or -2 for failures detected locally.
     */
    public interface OnResult {
        public void onSuccess(String jsonObject);

        public void onFailed(int errorCode, String errorInfo);

    }
}
