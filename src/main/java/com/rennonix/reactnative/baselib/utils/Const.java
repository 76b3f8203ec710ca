/*
 * Holds app-wide static values: version and device fields assigned elsewhere, plus social-platform
 * app IDs and secrets that loadMetaData copies from the application's manifest meta-data.
 */
package com.rennonix.reactnative.baselib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Const {
    public static int VERSIONCODE;
    public static String VERSIONNAME;
    public static String IMEI;
    public static String MAC;

    public static String WX_APP_ID = "";
    public static String WX_APP_SECRET = "";
    public static String SINA_APP_ID = "";
    public static String SINA_APP_SECRET = "";
    public static String QQ_APP_ID = "";
    public static String QQ_APP_SECRET = "";

    /**
     * Reads the calling package's manifest meta-data and stores each key's value as text through
     * toString, so a numeric meta-data value becomes its decimal string and an absent key yields
     * an empty string. Call it before reading the six platform fields, which stay empty until
     * then. If the package lookup fails, the fields keep their earlier values.
     */
    public static void loadMetaData(Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data in the manifest, every key becomes an empty string.
            if (appInfo.metaData == null) appInfo.metaData = new Bundle();
            Object object = appInfo.metaData.get("WX_APP_ID");
            WX_APP_ID = (object != null ? object.toString() : "");
            object = appInfo.metaData.get("WX_APP_SECRET");
            WX_APP_SECRET = (object != null ? object.toString() : "");
            object = appInfo.metaData.get("SINA_APP_ID");
            SINA_APP_ID = (object != null ? object.toString() : "");
            object = appInfo.metaData.get("SINA_APP_SECRET");
            SINA_APP_SECRET = (object != null ? object.toString() : "");
            object = appInfo.metaData.get("QQ_APP_ID");
            QQ_APP_ID = (object != null ? object.toString() : "");
            object = appInfo.metaData.get("QQ_APP_SECRET");
            QQ_APP_SECRET = (object != null ? object.toString() : "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
