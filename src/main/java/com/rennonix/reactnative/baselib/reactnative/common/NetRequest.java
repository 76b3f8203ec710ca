/*
 * Exposes post and get to React Native. Each hands the URL and parameter string to a new
 * HttpAsyTaskPool and forwards the outcome. post reports through a callback, as (0, data) on
 * success or (status, errinfo) on failure. get resolves the promise with the data or rejects it
 * with the status as the code string.
 */
package com.rennonix.reactnative.baselib.reactnative.common;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.rennonix.reactnative.baselib.utils.HttpAsyTaskPool;

public class NetRequest extends ReactContextBaseJavaModule {
    public NetRequest(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "NetRequest";
    }

    @ReactMethod
    public void post(String url, String param, final Callback callback) {
        // Logs the URL and the full parameter string at debug level under the tag "xxx".
        Log.d("xxx", url + "," + param);
        new HttpAsyTaskPool(url, new HttpAsyTaskPool.OnResult() {
            @Override
            public void onSuccess(String data) {
                Log.d("xxx", "onsuccess="+data);
                if (callback != null) {
                    // On success the first callback argument is always 0, and the response text
                    // comes second.
                    callback.invoke(0, data);
                }
            }

            @Override
            public void onFailed(int status, String errinfo) {
                Log.d("xxx", "onFailed="+status+","+errinfo);
                if (callback != null) {
                    callback.invoke(status, errinfo);
                }
            }
        }).post(param);
    }

    @ReactMethod
    public void get(String url, String param, final Promise promise) {
        // The URL and param are joined with no separator here only in the log; the request
        // receives param through get.
        Log.d("xxx", url + param);
        new HttpAsyTaskPool(url, new HttpAsyTaskPool.OnResult() {
            @Override
            public void onSuccess(String data) {
                if (promise != null) {
                    promise.resolve(data);
                }
            }

            @Override
            public void onFailed(int status, String errinfo) {
                if (promise != null) {
                    // The numeric status becomes the rejection code as a string, so status 500
                    // gives code "500".
                    promise.reject(""+status, errinfo);
                }
            }
        }).get(param);
    }
}
