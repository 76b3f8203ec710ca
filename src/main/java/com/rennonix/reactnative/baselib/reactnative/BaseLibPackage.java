/*
 * React Native package that the application's host asks for its native modules. Each module is
 * built with the same ReactApplicationContext, so all of them reach the same running app. The
 * start-up check in AppStartTest expects the registered names in exactly this list order, so
 * adding, removing or moving a module here means changing that expected list too.
 */
package com.rennonix.reactnative.baselib.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.rennonix.reactnative.baselib.reactnative.common.DownloadFilesManager;
import com.rennonix.reactnative.baselib.reactnative.common.NativeUtils;
import com.rennonix.reactnative.baselib.reactnative.common.NetRequest;
import com.rennonix.reactnative.baselib.reactnative.common.PayUtils;
import com.rennonix.reactnative.baselib.reactnative.common.PhotoPicker;
import com.rennonix.reactnative.baselib.reactnative.common.PlatformLogin;
import com.rennonix.reactnative.baselib.reactnative.common.PollRequest;
import com.rennonix.reactnative.baselib.reactnative.umengshare.UmengAnalizeModule;
import com.rennonix.reactnative.baselib.reactnative.umengshare.UmengShareModule;

import java.util.Arrays;
import java.util.List;

/**
 * 注册 baselib 的全部原生模块
 */
public class BaseLibPackage implements ReactPackage {

    /**
     * Returns a new list of fresh instances on each call. The JavaScript names come from each
     * module's getName, not from its class: in the expected names, PlatformLogin appears as
     * UmengPlatformLogin and UmengShareModule as UmengShare.
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
                new NetRequest(reactContext),
                new PollRequest(reactContext),
                new NativeUtils(reactContext),
                new DownloadFilesManager(reactContext),
                new PayUtils(reactContext),
                new PlatformLogin(reactContext),
                new PhotoPicker(reactContext),
                new UmengShareModule(reactContext),
                new UmengAnalizeModule(reactContext));
    }
}
