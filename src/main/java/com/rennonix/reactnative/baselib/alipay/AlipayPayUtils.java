/*
 * Builds a signed Alipay order string from a React Native map and runs the SDK's `payV2` on a new
 * thread, resolving the JavaScript promise with the SDK result. The result comes back as a string
 * map. `getSDKVersion` reads the SDK version through a throwaway PayTask.
 */
package com.rennonix.reactnative.baselib.alipay;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.Map;
import java.util.Set;

public class AlipayPayUtils {

    public static final String APPID = "YOUR_ALIPAY_APP_ID";
    public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

    Activity context;

    public AlipayPayUtils(Activity context) {
        this.context = context;
    }

    /**
     * 支付宝支付
     */
    public void pay(ReadableMap param, Promise promise) {
        try {
            // The JavaScript map plus the app ID become the order parameters, which are serialized
            // and separately signed with the private key; the signature is appended after `&`.
            Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(param, APPID);
            String orderParam = OrderInfoUtil2_0.buildOrderParam(params);

            String sign = OrderInfoUtil2_0.getSign(params, RSA_PRIVATE);
            final String orderInfo = orderParam + "&" + sign;

            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {

                    PayTask alipay = new PayTask(context);
                    // `payV2` blocks until the payment flow ends, which is why it runs off the
                    // calling thread.
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Log.d("msp", result.toString());

                    Set<String> keys = result.keySet();
                    WritableMap map = new WritableNativeMap();

                    for (String key : keys) {
                        map.putString(key, result.get(key));
                    }

                    // The promise resolves whatever the payment outcome, so JavaScript must read
                    // the result keys to tell success from failure.
                    promise.resolve(map);
                }
            };

            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (Exception e) {
            // Rejects with code `-1` only for errors while building or signing the order, which
            // run on the calling thread.
            promise.reject("-1", e.getMessage());
        }
    }

    /**
     * 获取支付宝 SDK 版本号。
     */
    public String getSDKVersion() {
        PayTask payTask = new PayTask(context);
        return payTask.getVersion();
    }

}
