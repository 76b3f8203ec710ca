/*
 * Robolectric checks of app start-up. They confirm that launching MainActivity registers the
 * expected native modules in order and fills Const and the share configuration from the manifest.
 * They also check that a few screens and NativeUtils calls behave as JavaScript expects. Most
 * cases start the app through Harness.start and reach modules through the live React context. A
 * Harness.Answer stands in for the promise, and its await blocks until the module answers.
 */
package com.ixdavik.contact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.ixdavik.contact.Harness.Answer;
import com.ixdavik.contact.wxapi.WXEntryActivity;
import com.rennonix.reactnative.baselib.R;
import com.rennonix.reactnative.baselib.TextActivity;
import com.rennonix.reactnative.baselib.reactnative.common.NativeUtils;
import com.rennonix.reactnative.baselib.utils.Const;
import com.umeng.socialize.PlatformConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startRegistersTheNineModulesAndFillsConstFromTheManifest() {
        MainActivity activity = Harness.start();
        List<String> names = new ArrayList<>();
        for (NativeModule module : ((ReactApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext().getNativeModules()) {
            names.add(module.getName());
        }
        // The names follow BaseLibPackage's list order, so this list has to change whenever that
        // one does.
        assertEquals(Arrays.asList("NetRequest", "PollRequest", "NativeUtils", "DownloadFilesManager", "PayUtils",
                "UmengPlatformLogin", "PhotoPicker", "UmengShare", "UmengAnalytics"), names);
        assertEquals("ixdavik", activity.getMainComponentName());
        // These values are read from the manifest meta-data during start-up, so they must match
        // the test manifest exactly.
        assertEquals("YOUR_WX_APP_ID", Const.WX_APP_ID);
        assertEquals("YOUR_QQ_APP_SECRET", Const.QQ_APP_SECRET);
        // Sina is checked through the share library's own config map, which keeps the id and
        // secret as a two-element array.
        assertArrayEquals(new String[]{"YOUR_SINA_APP_ID", "YOUR_SINA_APP_SECRET"}, PlatformConfig.configs.get("SINA"));
        assertEquals("1.0", Const.VERSIONNAME);
        assertEquals(1, Const.VERSIONCODE);
    }

    @Test
    public void aManifestWithNoMetaDataLeavesTheKeysEmpty() {
        Context app = RuntimeEnvironment.getApplication();
        // Removing the meta-data bundle from the package info means loadMetaData finds none.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        // Seeded with a non-empty value so the assertion shows that loadMetaData resets the field
        // to empty rather than leaving it as it was.
        Const.WX_APP_ID = "old";
        Const.loadMetaData(app);
        assertEquals("", Const.WX_APP_ID);
    }

    @Test
    public void aMainActivityThatIsNotTheTaskRootFinishes() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // A MainActivity that is not the task root is expected to finish itself during onCreate.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void deviceIdAndMacResolveWhatConstHolds() throws Exception {
        NativeUtils utils = Harness.module(Harness.start(), NativeUtils.class);
        // Const fields are static and are set after start-up, so these are the values the module
        // reads at call time.
        Const.IMEI = "860000000000001";
        Const.MAC = "02:00:00:00:00:01";
        Answer id = new Answer();
        utils.deviceId(id);
        assertArrayEquals(new Object[]{"resolve", "860000000000001"}, id.await());
        Answer mac = new Answer();
        utils.deviceMac(mac);
        assertArrayEquals(new Object[]{"resolve", "02:00:00:00:00:01"}, mac.await());
    }

    @Test
    public void copyTextPutsTheTextOnTheClipboard() throws Exception {
        MainActivity activity = Harness.start();
        Answer answer = new Answer();
        // copyText resolves its promise with a fixed message; the clipboard text is then read back
        // to confirm what was stored.
        Harness.module(activity, NativeUtils.class).copyText("邀请码 42", answer);
        assertArrayEquals(new Object[]{"resolve", "复制成功"}, answer.await());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void textActivityShowsTheDoneCancelBar() {
        TextActivity activity = Robolectric.setupActivity(TextActivity.class);
        assertNotNull(activity.findViewById(R.id.btn_done));
        assertNotNull(activity.findViewById(R.id.btn_cancel));
    }

    @Test
    public void theWeChatAndWeiboCallbackScreensOpen() {
        // setupActivity runs each screen through create, start and resume with no extras, and
        // neither should finish itself.
        assertFalse(Robolectric.setupActivity(WXEntryActivity.class).isFinishing());
        assertFalse(Robolectric.setupActivity(WBShareActivity.class).isFinishing());
    }
}
