// Stand-in for Umeng's music to share.
package com.umeng.socialize.media;

public class UMusic {
    private final String url;
    private String title, thumb, author;

    public UMusic(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * ShareAction.share logs this instead of sending the music.
     */
    @Override
    public String toString() {
        return "UMusic{" + url + ", " + title + ", " + thumb + ", " + author + "}";
    }
}
