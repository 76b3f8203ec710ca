/*
 * Process-wide singleton whose `onCreate`, given a context, loads metadata into `Const`, registers
 * WeChat, Weibo and QQ Zone credentials with the share SDK, then stores device ID, MAC address,
 * version name and version code in `Const`.
 */
package com.rennonix.reactnative.baselib;

import android.content.Context;

import com.umeng.socialize.PlatformConfig;
import com.rennonix.reactnative.baselib.utils.Const;
import com.rennonix.reactnative.baselib.utils.DeviceUtil;

public class LibApplication {

    private static LibApplication instance;

    private LibApplication() {
    }

    public static LibApplication getInstance() {
        // Locking on the class means concurrent first calls still create only one instance.
        synchronized (LibApplication.class) {
            if (instance == null) {
                instance = new LibApplication();
            }
        }

        return instance;
    }

    public void onCreate(Context context) {
        Const.loadMetaData(context);
        PlatformConfig.setWeixin(Const.WX_APP_ID, Const.WX_APP_SECRET);
        PlatformConfig.setSinaWeibo(Const.SINA_APP_ID, Const.SINA_APP_SECRET);
        PlatformConfig.setQQZone(Const.QQ_APP_ID, Const.QQ_APP_SECRET);

        Const.IMEI = DeviceUtil.getDeviceID(context);
        Const.MAC = DeviceUtil.getMacAddress();
        Const.VERSIONNAME = DeviceUtil.getVersionName(context)[0];
        // Index 1 of the version pair is parsed as an int, so a non-numeric value throws
        // NumberFormatException out of `onCreate`.
        Const.VERSIONCODE = Integer.parseInt(DeviceUtil.getVersionName(context)[1]);

    }

}
