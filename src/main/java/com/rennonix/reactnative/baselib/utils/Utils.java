/*
 * Static helpers: a connectivity check through ConnectivityManager, and a JSON snapshot of the
 * device and version fields held in Const.
 */
package com.rennonix.reactnative.baselib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * 当前网络是否已连接
     */
    public static boolean networkCheck(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the result is null, which counts as not connected; a network that
        // is still connecting also gives false.
        return info != null && info.isConnected();
    }

    /**
     * Const 里的设备和版本信息，一个 JSON 对象；为 null 的项不出现
     */
    public static String getSystemParam() {
        // versionCode is written through a numeric put and the rest as strings. With null IMEI and
        // MAC the result is {"versionName":"1.0","versionCode":1}.
        JSONObject json = new JSONObject();
        try {
            json.put("imei", Const.IMEI);
            json.put("mac", Const.MAC);
            json.put("versionName", Const.VERSIONNAME);
            json.put("versionCode", Const.VERSIONCODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
