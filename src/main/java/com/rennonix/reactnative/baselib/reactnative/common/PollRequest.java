/*
 * Gives JavaScript start and stop controls for a message-polling service without running any
 * polling itself. Each call sends a broadcast through LocalBroadcastManager, so delivery stays
 * inside the app process. A receiver registered for these action strings does the real start or
 * stop. The start call carries url, param and interval as extras.
 */
package com.rennonix.reactnative.baselib.reactnative.common;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class PollRequest extends ReactContextBaseJavaModule {
    /**
     * These strings must equal the actions the receiver registers for; otherwise the broadcasts
     * reach nobody.
     */
    public static final String ACTION_START_SERVICE = "me.onehome.map.ChatMsgService.start.service";
    public static final String ACTION_STOP_SERVICE = "me.onehome.map.ChatMsgService.stop.service";

    public PollRequest(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PollRequest";
    }

    @ReactMethod
    public void startMsgService(String url, String param, int interval) {
        Intent it = new Intent(ACTION_START_SERVICE);
        it.putExtra("url", url);
        it.putExtra("param", param);
        // The interval is stored as an int extra, so the receiver has to read it with getIntExtra.
        it.putExtra("interval", interval);
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(it);
    }

    @ReactMethod
    public void stopMsgService() {
        Intent it = new Intent(ACTION_STOP_SERVICE);
        // The stop broadcast carries no extras; the action alone is the signal.
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(it);
    }
}
