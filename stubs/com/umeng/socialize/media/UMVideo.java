// Stand-in for Umeng social's UMVideo: a video to share (play URL, title, page it links to).
package com.umeng.socialize.media;

public class UMVideo {

    public final String url;
    public String title;
    public String targetUrl;

    public UMVideo(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
