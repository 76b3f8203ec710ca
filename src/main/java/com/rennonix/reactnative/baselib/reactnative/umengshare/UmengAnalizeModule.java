/*
 * Forwards analytics calls from JavaScript to Umeng's MobclickAgent, which JavaScript sees as
 * "UmengAnalytics". Most methods pass their arguments straight through. The two event methods use
 * the current activity as context, and onEventWithData first turns the JavaScript map into a Java
 * string map.
 */
package com.rennonix.reactnative.baselib.reactnative.umengshare;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengAnalizeModule extends ReactContextBaseJavaModule {

    public UmengAnalizeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "UmengAnalytics";
    }

    /**
     * Page timing is tracked by name, so each onPageStart should be matched by an onPageEnd with
     * the same string.
     */
    @ReactMethod
    public void onPageStart(String pagename) {
        MobclickAgent.onPageStart(pagename);
    }

    @ReactMethod
    public void onPageEnd(String pagename) {
        MobclickAgent.onPageEnd(pagename);
    }

    @ReactMethod
    public void onProfileSignIn(String id) {
        MobclickAgent.onProfileSignIn(id);
    }

    @ReactMethod
    public void onProfileSignInWithOthers(String platform, String id) {
        // This is the two-argument overload of onProfileSignIn, which records the platform along
        // with the user id.
        MobclickAgent.onProfileSignIn(platform, id);
    }

    @ReactMethod
    public void onProfileSignOff() {
        MobclickAgent.onProfileSignOff();
    }

    @ReactMethod
    public void enableEncrypt(boolean enable) {
        MobclickAgent.enableEncrypt(enable);
    }

    @ReactMethod
    public void onEvent(String eventid) {
        MobclickAgent.onEvent(getCurrentActivity(),eventid);
    }

    @ReactMethod
    public void onEventWithData(String eventid, ReadableMap readableMap) {
        // Every value is read with getString, so JavaScript should send string values. For
        // example, {screen: "home"} becomes a map with one entry, "screen" → "home".
        Map<String, String> map = new HashMap<>();
        ReadableMapKeySetIterator it = readableMap.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            map.put(key, readableMap.getString(key));
        }
        MobclickAgent.onEvent(getCurrentActivity(), eventid, map);
    }


}
