/*
 * Gathers device and package identity: the telephony device ID, the package's version name and
 * code, and the Wi-Fi MAC address, read by running cat on the wlan0 sysfs file.
 */
package com.rennonix.reactnative.baselib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class DeviceUtil {

    /**
     * Returns whatever TelephonyManager.getDeviceId gives, which may be null or empty. The
     * platform requires phone-state permission for this call.
     */
    public static String getDeviceID(Context context) {
        TelephonyManager phoneMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = phoneMgr.getDeviceId();
        if (null == imei || imei.length() <= 0)
            imei = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        return imei;
    }


    /**
     * 获取版本名和版本号
     *
     * @param context
     * @return 异常的时候返回 {"未知", "0"}，只是为了不让空指针异常
     */
    public static String[] getVersionName(Context context) {
        // The defaults survive only when the package lookup fails. On success, index 0 is
        // versionName and index 1 is versionCode as a string, so code 12 gives "12".
        String[] versionNameCode = {"未知", "0"};
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionNameCode[0] = packInfo.versionName;
            versionNameCode[1] = "" + packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionNameCode;
    }


    /**
     * 返回mac地址
     */
    public static String getMacAddress() {
        String macSerial = null;
        String str = "";
        try {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // The loop ends after the first non-null line, which is trimmed. If the command prints
            // no line, or exec or reading throws an IOException, the method returns null.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
            input.close();
            pp.destroy();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return macSerial;
    }
}
