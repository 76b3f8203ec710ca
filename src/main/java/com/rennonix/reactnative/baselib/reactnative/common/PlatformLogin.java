/*
 * Lets JavaScript start a WeChat login through the Umeng social SDK and get the user's profile
 * back through a Promise. The module creates one Listener per call, and that Listener receives two
 * SDK callbacks in turn: first the result of doOauthVerify, then the result of getPlatformInfo.
 * The auth flag tells the two apart, and the promise is settled exactly once, either with the
 * profile map or with a rejection code.
 */
package com.rennonix.reactnative.baselib.reactnative.common;

import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class PlatformLogin extends ReactContextBaseJavaModule {


    public PlatformLogin(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name rather than the class name.
        return "UmengPlatformLogin";
    }

    @ReactMethod
    public void weiChatLogin(final Promise promise) {
        // Umeng auth has to start on the UI thread, and it needs a current activity when JS calls
        // this method; without one the promise is rejected.
        if (getCurrentActivity() == null) {
            // The same "-1" code is used when the OAuth result lacks identifiers, so JavaScript
            // cannot tell these two failures apart by code alone.
            promise.reject("-1", "授权失败");
            return;
        }
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
                UMShareAPI mController = UMShareAPI.get(getCurrentActivity());
                // The Listener gets this same UMShareAPI instance so that it can issue the
                // follow-up profile request through it.
                mController.doOauthVerify(getCurrentActivity(), platform, new Listener(mController, promise));
            }
        });
    }

    /**
     * It is an inner, non-static class so that it can call the module's getCurrentActivity when it
     * issues the second SDK request.
     */
    class Listener implements UMAuthListener {
        private Promise promise;
        private UMShareAPI mController;
        // 是否获取用户信息
        private boolean auth;

        Listener(UMShareAPI mController, Promise promise) {
            this.promise = promise;
            this.mController = mController;
            auth = false;
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            if (!auth) {
                // Phase one needs both unionid and openid to be non-empty. TextUtils.isEmpty
                // treats null and "" the same, so a map that has openid but no unionid is
                // rejected.
                if (map == null || TextUtils.isEmpty(map.get("unionid")) || TextUtils.isEmpty(map.get("openid"))) {
                    promise.reject("-1", "授权失败");
                    return;
                }
                // The flag is set before getPlatformInfo is called with this same listener, so the
                // next onComplete goes to the profile branch instead of requesting again.
                auth = true;
                mController.getPlatformInfo(getCurrentActivity(), SHARE_MEDIA.WEIXIN, this);
            } else {
                // In phase two the SDK keys are renamed for JavaScript, for example screen_name
                // becomes nickname, gender becomes sex and profile_image_url becomes headimgurl. A
                // key absent from the map is put as a null string.
                String nickname = map.get("screen_name");
                String sex = map.get("gender");
                String headimgurl = map.get("profile_image_url");
                String openId = map.get("openid");
                String unionid = map.get("unionid");

                String city = map.get("city");
                String province = map.get("province");
                String country = map.get("country");
                String language = map.get("language");
                WritableMap wmap = new WritableNativeMap();
                wmap.putString("nickname", nickname);
                wmap.putString("headimgurl", headimgurl);
                wmap.putString("openid", openId);
                wmap.putString("sex", sex);
                wmap.putString("unionid", unionid);
                wmap.putString("city", city);
                wmap.putString("province", province);
                wmap.putString("country", country);
                wmap.putString("language", language);
                promise.resolve(wmap);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // The SDK's error message is appended to the rejection text.
            promise.reject("-1", "授权出错" + throwable.getMessage());

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            // Code "1" marks a user cancel, separate from the "-1" used by every failure path.
            promise.reject("1", "取消授权");
        }
    }
}
