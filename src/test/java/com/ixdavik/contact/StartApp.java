package com.ixdavik.contact;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.rennonix.reactnative.baselib.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Android is Robolectric here. It creates the Application from the manifest and opens
 * MainActivity, then this prints what the app set up. Not named like a test, so only
 * mvn test -Dtest=StartApp runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("main component: " + activity.getMainComponentName());
        for (NativeModule module : ((ReactApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext().getNativeModules()) {
            System.out.println("native module: " + module.getName());
        }
        System.out.println("IMEI: " + Const.IMEI + ", MAC: " + Const.MAC
                + ", version: " + Const.VERSIONNAME + " (" + Const.VERSIONCODE + ")");
    }
}
