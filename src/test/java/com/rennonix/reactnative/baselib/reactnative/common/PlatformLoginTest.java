/*
 * Tests PlatformLogin: weiChatLogin itself, and its inner Listener, which receives the Umeng auth
 * callbacks. The Listener is built directly with a UMShareAPI, so a test can feed it auth data and
 * supply the profile that getPlatformInfo returns.
 */
package com.rennonix.reactnative.baselib.reactnative.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ixdavik.contact.Harness;
import com.ixdavik.contact.Harness.Answer;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlatformLoginTest {

    @Test
    public void weiChatLoginRejectsWhenSignInFailsOrNoScreenIsUp() throws Exception {
        Answer answer = new Answer();
        // Under Robolectric the sign-in cannot succeed, so only the code -1 is checked, not the
        // message.
        Harness.module(Harness.start(), PlatformLogin.class).weiChatLogin(answer);
        Object[] rejected = answer.await();
        assertEquals("reject", rejected[0]);
        assertEquals("-1", rejected[1]);
        Answer noScreen = new Answer();
        Harness.moduleWithNoScreen(PlatformLogin.class).weiChatLogin(noScreen);
        assertArrayEquals(new Object[]{"reject", "-1", "授权失败"}, noScreen.await());
    }

    @Test
    public void theListenerFetchesTheProfileAfterAuthAndMapsItToWeChatNames() throws Exception {
        PlatformLogin login = Harness.module(Harness.start(), PlatformLogin.class);
        final Map<String, String> profile = new HashMap<>();
        profile.put("screen_name", "小明");
        profile.put("gender", "1");
        profile.put("profile_image_url", "http://127.0.0.1/h.png");
        profile.put("openid", "o1");
        profile.put("unionid", "u1");
        profile.put("city", "杭州");
        profile.put("province", "浙江");
        profile.put("country", "中国");
        profile.put("language", "zh_CN");
        // getPlatformInfo calls the listener straight back with the profile, passing 2 as the
        // action.
        UMShareAPI api = new UMShareAPI() {
            @Override
            public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
                listener.onComplete(platform, 2, profile);
            }
        };
        Answer answer = new Answer();
        // A successful auth must fetch the profile through api.getPlatformInfo and resolve with
        // it. screen_name, gender and profile_image_url become nickname, sex and headimgurl, and
        // the other keys are kept.
        login.new Listener(api, answer).onComplete(SHARE_MEDIA.WEIXIN, 0, profile);
        Map<String, Object> expected = new HashMap<String, Object>(profile);
        expected.put("nickname", expected.remove("screen_name"));
        expected.put("sex", expected.remove("gender"));
        expected.put("headimgurl", expected.remove("profile_image_url"));
        assertArrayEquals(new Object[]{"resolve", expected}, answer.await());
    }

    @Test
    public void authWithoutUnionidOrACancelRejects() throws Exception {
        PlatformLogin login = Harness.module(Harness.start(), PlatformLogin.class);
        Map<String, String> auth = new HashMap<>();
        auth.put("openid", "o1");
        Answer missing = new Answer();
        // Auth data without unionid rejects with -1 and 授权失败.
        login.new Listener(UMShareAPI.get(null), missing).onComplete(SHARE_MEDIA.WEIXIN, 0, auth);
        assertArrayEquals(new Object[]{"reject", "-1", "授权失败"}, missing.await());
        Answer cancelled = new Answer();
        // A cancel rejects with code 1, unlike the -1 of a failure.
        login.new Listener(UMShareAPI.get(null), cancelled).onCancel(SHARE_MEDIA.WEIXIN, 0);
        assertArrayEquals(new Object[]{"reject", "1", "取消授权"}, cancelled.await());
    }
}
