// Stand-in for Umeng's video to share.
package com.umeng.socialize.media;

public class UMVideo {
    private final String url;
    private String title;
    private Object thumb;

    public UMVideo(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /**
     * ShareAction.share logs this instead of sending the video.
     */
    @Override
    public String toString() {
        return "UMVideo{" + url + ", " + title + ", thumb=" + thumb + "}";
    }
}
