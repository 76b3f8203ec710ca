/*
 * Tests the Umeng share and analytics modules. Each share call must call back RESULT_SUCCESS or
 * RESULT_FAILED with the platform name, and the ShareAction and MobclickAgent log tags show what
 * reached the share and analytics calls.
 */
package com.rennonix.reactnative.baselib.reactnative.umengshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.WritableNativeMap;
import com.ixdavik.contact.Harness;
import com.ixdavik.contact.Harness.Answer;
import com.ixdavik.contact.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UmengShareModuleTest {

    @Test
    public void shareHandsTheJsonToTheShareServiceAndCallsBack() throws Exception {
        UmengShareModule share = Harness.module(Harness.start(), UmengShareModule.class);
        Answer answer = new Answer();
        // The JSON's content, title, remote_image_url and video_url become the shared text, title,
        // image and video, and the video gets a bitmap thumbnail.
        share.share2Weixin("{\"content\":\"快来\",\"title\":\"邀请\",\"remote_image_url\":\"http://127.0.0.1/a.png\","
                + "\"video_url\":\"http://127.0.0.1/v.mp4\"}", answer);
        assertArrayEquals(new Object[]{UmengShareModule.RESULT_SUCCESS, "WEIXIN"}, answer.await());
        String shared = ShadowLog.getLogsForTag("ShareAction").get(0).msg;
        assertTrue(shared, shared.startsWith("WEIXIN [text=快来, title=邀请, UMImage{http://127.0.0.1/a.png}, UMVideo{http://127.0.0.1/v.mp4, null, thumb=UMImage{bitmap "));
    }

    @Test
    public void aNullOrMalformedJsonOrNoScreenFails() throws Exception {
        UmengShareModule share = Harness.module(Harness.start(), UmengShareModule.class);
        Answer none = new Answer();
        // A null JSON, a truncated JSON and a missing screen each fail with the platform name,
        // which for share2Weibo is SINA.
        share.share2QQ(null, none);
        assertArrayEquals(new Object[]{UmengShareModule.RESULT_FAILED, "QQ"}, none.await());
        Answer malformed = new Answer();
        share.share2Weibo("{\"title\":", malformed);
        assertArrayEquals(new Object[]{UmengShareModule.RESULT_FAILED, "SINA"}, malformed.await());
        Answer noScreen = new Answer();
        Harness.moduleWithNoScreen(UmengShareModule.class).share2Weixin("{\"title\":\"邀请\"}", noScreen);
        assertArrayEquals(new Object[]{UmengShareModule.RESULT_FAILED, "WEIXIN"}, noScreen.await());
    }

    @Test
    public void analyticsCallsReachMobclickAgent() {
        MainActivity activity = Harness.start();
        UmengAnalizeModule analytics = Harness.module(activity, UmengAnalizeModule.class);
        analytics.onPageStart("首页");
        WritableNativeMap data = new WritableNativeMap();
        data.putString("item", "vip");
        analytics.onEventWithData("buy", data);
        // A second MainActivity is set up and paused, so the log gains onResume and onPause lines
        // naming MainActivity.
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            calls.add(item.msg);
        }
        assertTrue(calls.toString(), calls.contains("onResume " + MainActivity.class.getName())
                && calls.contains("onPageStart 首页") && calls.contains("onEvent buy {item=vip}")
                && calls.contains("onPause " + MainActivity.class.getName()));
    }
}
