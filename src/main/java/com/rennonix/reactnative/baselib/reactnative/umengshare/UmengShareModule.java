/*
 * Shares content from JavaScript to WeChat, WeChat Moments, QQ, QZone or Weibo through the Umeng
 * social SDK. Each of the five share2* methods passes a JSON string and a callback to doShare with
 * its own platform. doShare parses the string on the UI thread, and genShareAction turns the
 * recognised keys into a ShareAction. The outcome goes back through the callback as a result code
 * (0, -1 or 1) plus the platform's name. getConstants exports the result codes and two of the
 * payload key names.
 */
package com.rennonix.reactnative.baselib.reactnative.umengshare;

import android.graphics.BitmapFactory;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMusic;
import com.rennonix.reactnative.baselib.R;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONObject;

public class UmengShareModule extends ReactContextBaseJavaModule {
    /**
     * These are the JSON keys genShareAction recognises. Only CONTENT and TITLE are exported to
     * JavaScript; the other keys have to be written there as literals.
     */
    public static final String CONTENT = "content";
    public static final String TITLE = "title";
    public static final String TARGET_URL = "target_url";
    public static final String IMAGE_REMOTE_URL = "remote_image_url";
    public static final String IMAGE_LOCAL_PATH = "local_image_path";
    public static final String MUSIC_URL = "music_url";
    public static final String MUSIC_TITLE = "music_title";
    public static final String MUSIC_THUMB_URL = "music_thumb_url";
    public static final String MUSIC_AUTHOR = "music_author";
    public static final String VIDEO_URL = "video_url";
    public static final String VIDEO_TITLE = "video_title";
    public static final String VIDEO_THUMB_URL = "video_thumb_url";


    /**
     * The first callback argument is one of these codes, and JavaScript reads them from the
     * constants map.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = -1;
    public static final int RESULT_CANCEL = 1;


    public UmengShareModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "UmengShare";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> map = new HashMap<>();
        // Each key name maps to itself, so JavaScript can write the exported constant instead of
        // the literal key.
        map.put(CONTENT, CONTENT);
        map.put(TITLE, TITLE);
        map.put("success", RESULT_SUCCESS);
        map.put("failed", RESULT_FAILED);
        map.put("cancle", RESULT_CANCEL);
        return map;
    }

    @ReactMethod
    public void share2Weixin(String json, Callback callback) {
        // The share2* methods differ only in the SHARE_MEDIA value; share2Weibo uses SINA.
        doShare(SHARE_MEDIA.WEIXIN, json, callback);
    }

    @ReactMethod
    public void share2QQ(String json, Callback callback) {
        doShare(SHARE_MEDIA.QQ, json, callback);

    }

    @ReactMethod
    public void share2QZone(String json, Callback callback) {
        doShare(SHARE_MEDIA.QZONE, json, callback);

    }

    @ReactMethod
    public void share2WeixinCircle(String json, Callback callback) {
        doShare(SHARE_MEDIA.WEIXIN_CIRCLE, json, callback);
    }

    @ReactMethod
    public void share2Weibo(String json, Callback callback) {
        doShare(SHARE_MEDIA.SINA, json, callback);
    }

    private void doShare(final SHARE_MEDIA share_media, final String json, final Callback callback) {
        // A null payload, or no current activity, fails at once.
        if (json == null || getCurrentActivity() == null) {
            // The second callback argument is the platform's toString name, the same on every
            // path.
            callback.invoke(RESULT_FAILED, share_media.toString());
        } else {
            // Parsing and sharing run on the UI thread of the current activity.
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Malformed JSON throws here and goes to the catch block, which reports
                        // RESULT_FAILED.
                        JSONObject object = new JSONObject(json);
                        ShareAction shareAction = genShareAction(object);
                        shareAction.setPlatform(share_media);
                        // Each listener method reports its outcome once with a matching code. A
                        // React Native Callback can be invoked only once.
                        shareAction.setCallback(new UMShareListener() {
                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                callback.invoke(RESULT_SUCCESS, share_media.toString());
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                callback.invoke(RESULT_FAILED, share_media.toString());
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                callback.invoke(RESULT_CANCEL, share_media.toString());
                            }
                        }).share();
                    } catch (Exception e) {
                        // The catch covers JSON parsing, building the action and anything share()
                        // throws synchronously.
                        e.printStackTrace();
                        callback.invoke(RESULT_FAILED, share_media.toString());
                    }
                }
            });
        }

    }


    private ShareAction genShareAction(JSONObject object) {
        // The action is bound to the activity that is current when the runnable runs, not when
        // share was called.
        ShareAction shareAction = new ShareAction(getCurrentActivity());
        // Each key is checked with has() and read with optString, so a numeric value such as
        // {"title": 5} is shared as its text "5".
        if (object.has(CONTENT)) {
            shareAction.withText(object.optString(CONTENT));
        }
        if (object.has(TITLE)) {
            shareAction.withTitle(object.optString(TITLE));
        }
        // If the payload has both image keys, withMedia is called twice: first with the remote
        // image, then with the local one.
        if (object.has(IMAGE_REMOTE_URL)) {
            UMImage image = new UMImage(getCurrentActivity(), object.optString(IMAGE_REMOTE_URL));
            shareAction.withMedia(image);
        }
        if (object.has(IMAGE_LOCAL_PATH)) {
            // BitmapFactory.decodeFile returns null when the path cannot be decoded, and that null
            // is passed on to UMImage.
            UMImage image = new UMImage(getCurrentActivity(), BitmapFactory.decodeFile(object.optString(IMAGE_LOCAL_PATH)));
            shareAction.withMedia(image);
        }
        // The music sub-keys are read only when music_url is present, so a payload with
        // music_title alone adds no music.
        if (object.has(MUSIC_URL)) {
            UMusic umusic = new UMusic(object.optString(MUSIC_URL));
            if (object.has(MUSIC_TITLE)) {
                umusic.setTitle(object.optString(MUSIC_TITLE));
            }
            if (object.has(MUSIC_THUMB_URL)) {
                umusic.setThumb(object.optString(MUSIC_THUMB_URL));
            }
            if (object.has(MUSIC_AUTHOR)) {
                umusic.setAuthor(object.optString(MUSIC_AUTHOR));
            }
            shareAction.withMedia(umusic);
        }
        if (object.has(VIDEO_URL)) {
            UMVideo video = new UMVideo(object.optString(VIDEO_URL));
            if (object.has(VIDEO_TITLE)) {
                video.setTitle(object.optString(VIDEO_TITLE));
            }
            if (object.has(VIDEO_THUMB_URL)) {
                video.setThumb(object.optString(VIDEO_THUMB_URL));
            } else {
                video.setThumb(new UMImage(getCurrentActivity(), BitmapFactory.decodeResource(getCurrentActivity().getResources(), R.drawable.logo)));
            }
            shareAction.withMedia(video);
        }
        if (object.has(TARGET_URL)) {
            // The target URL is applied after all media and does not depend on which media keys
            // were present.
            shareAction.withTargetUrl(object.optString(TARGET_URL));
        }
        return shareAction;
    }
}
