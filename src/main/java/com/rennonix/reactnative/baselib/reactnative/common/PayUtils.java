/*
 * Exposes one React Native method, alipay, which hands the bill map and the promise to
 * AlipayPayUtils built on the current activity.
 */
package com.rennonix.reactnative.baselib.reactnative.common;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.rennonix.reactnative.baselib.alipay.AlipayPayUtils;

public class PayUtils extends ReactContextBaseJavaModule {

    public PayUtils(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PayUtils";
    }

    @ReactMethod
    public void alipay(ReadableMap bill, Promise promise) {
        // A new AlipayPayUtils is built on each call with the activity that is current at that
        // moment, which is passed on without a null check.
        new AlipayPayUtils(getCurrentActivity()).pay(bill, promise);
    }


}
