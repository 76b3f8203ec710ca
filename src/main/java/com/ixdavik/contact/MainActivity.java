/*
 * React Native host activity that, while it is the task root, listens for in-process broadcasts to
 * start or stop a polling chat service and keeps at most one binding to it in `connection`. The
 * bound service gets this activity as its OnResult listener, and `onSuccess` and `onFailed`
 * forward each result to JavaScript as a `chatMsgData` event. Activity results go to the crop
 * helper first and to the share SDK only when crop does not claim them. Resume and pause are
 * reported to analytics, and write-contacts permission answers are queued in
 * `NativeUtils.blockingDeque`.
 */
package com.ixdavik.contact;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.utils.Log;
import com.rennonix.reactnative.baselib.reactnative.common.NativeUtils;
import com.rennonix.reactnative.baselib.reactnative.common.PollRequest;
import com.rennonix.reactnative.baselib.utils.ChatMsgService;
import com.rennonix.reactnative.baselib.utils.HttpAsyTaskPool;
import com.rennonix.reactnative.baselib.utils.cropImage.Crop;

public class MainActivity extends ReactActivity implements HttpAsyTaskPool.OnResult {


    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "ixdavik";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //用于处理在任务栈里有多个MainActivity 实例的情况
        if (!isTaskRoot()) {
            //finish当前activity
            finish();
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(PollRequest.ACTION_START_SERVICE);
        filter.addAction(PollRequest.ACTION_STOP_SERVICE);
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process with
        // one of the two actions arrive; `onDestroy` unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        Log.LOG = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        android.util.Log.d("xxx", "onActivityResult" + requestCode);

        Crop crop = Crop.getInstance(this);
        // Crop's handler returns true when the request code is its own; only unclaimed results
        // reach the share SDK.
        if (!crop.onActivityResult(requestCode, resultCode, data)) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }


    }


    /**
     * Turns start and stop broadcasts into bind and unbind calls, reading the poll settings from
     * the intent extras.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if (PollRequest.ACTION_START_SERVICE.equals(action)) {
                String url = intent.getStringExtra("url");
                String param = intent.getStringExtra("param");
                // A start broadcast without an `interval` extra polls with 5000, which is passed
                // on to the service unchanged.
                int interval = intent.getIntExtra("interval", 5000);
                bindChatMsgService(url, param, interval);
            } else if (PollRequest.ACTION_STOP_SERVICE.equals(action)) {
                unBindChatmsgService();
            }
        }
    };


    /**
     * Non-null while this activity holds a binding; set in `bindChatMsgService` and cleared on
     * unbind or when the service disconnects.
     */
    ServiceConnection connection;

    private void bindChatMsgService(String url, String param, int interval) {
        // A second start replaces the running binding instead of leaking it.
        unBindChatmsgService();
        Intent it = new Intent(this, ChatMsgService.class);
        it.putExtra("url", url);
        it.putExtra("param", param);
        it.putExtra("interval", interval);
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                android.util.Log.d("xxx", "" + componentName + " service  bind success");
                ((ChatMsgService.MyBind) iBinder).getService().setOnResult(MainActivity.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                android.util.Log.d("xxx", "" + componentName + " service unbind success");
                // Once cleared here, a later `unBindChatmsgService` skips `unbindService` for this
                // connection.
                connection = null;
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not running; the url, param and interval
        // travel to it in the intent extras.
        bindService(it, connection, Context.BIND_AUTO_CREATE);
    }

    private void unBindChatmsgService() {
        // The null check makes repeat calls, or a call before any bind, do nothing.
        if (connection != null) {
            unbindService(connection);
            connection = null;
        }
    }

    @Override
    protected void onResume() {
        // 软键盘弹出时平移窗口内容
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The input mode is set before the superclass resume runs.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onSuccess(String data) {
        WritableMap params = Arguments.createMap();
        params.putString("data", data);
        params.putInt("status", 0);
        // When no React context is current, for example before the JavaScript bundle has loaded,
        // the result is dropped rather than queued.
        if (getReactNativeHost() != null && getReactNativeHost().getReactInstanceManager() != null && getReactNativeHost().getReactInstanceManager().getCurrentReactContext() != null) {
            // JavaScript receives `{data, status: 0}` for a successful poll.
            getReactNativeHost().getReactInstanceManager().getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("chatMsgData", params);
        }
    }

    @Override
    public void onFailed(int status, String errinfo) {
        WritableMap params = Arguments.createMap();
        params.putString("data", errinfo);
        // Failures share the `chatMsgData` event name, with the service's status code and the
        // error text in `data`.
        params.putInt("status", status);
        if (getReactNativeHost() != null && getReactNativeHost().getReactInstanceManager() != null && getReactNativeHost().getReactInstanceManager().getCurrentReactContext() != null) {
            getReactNativeHost().getReactInstanceManager().getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("chatMsgData", params);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // The binding is released before the superclass teardown so the service no longer calls
        // back into this activity.
        unBindChatmsgService();
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is queued; for example a denied request adds
        // PERMISSION_DENIED, and other request codes go to the superclass alone.
        if (requestCode == NativeUtils.requestWriteContactsPermisson) {
            // An interrupted request hands back no result, which counts as denied.
            NativeUtils.blockingDeque.add(grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED);
        }
    }
}
