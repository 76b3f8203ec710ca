// Stand-in for Umeng's ShareAction: the share service is not rebuilt, share() writes the platform and
// all it was given to the log, then answers onResult.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private final List<Object> given = new ArrayList<>();
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction withText(String text) {
        given.add("text=" + text);
        return this;
    }

    public ShareAction withTitle(String title) {
        given.add("title=" + title);
        return this;
    }

    public ShareAction withMedia(Object media) {
        given.add(media);
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        given.add("targetUrl=" + url);
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        Log.i("ShareAction", platform + " " + given);
        if (listener != null) listener.onResult(platform);
    }
}
