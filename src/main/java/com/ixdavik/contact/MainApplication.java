/*
 * Gives React Native a host whose only package is BaseLibPackage, so every native module that
 * JavaScript can reach comes from that one list. onCreate runs the platform's setup first, then
 * hands the application to the LibApplication singleton so the library can do its own start-up
 * with a ready context.
 */
package com.ixdavik.contact;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.rennonix.reactnative.baselib.LibApplication;
import com.rennonix.reactnative.baselib.reactnative.BaseLibPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new BaseLibPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LibApplication.getInstance().onCreate(this);
    }
}
