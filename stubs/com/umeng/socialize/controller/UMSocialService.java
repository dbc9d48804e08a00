// Stand-in for Umeng social's UMSocialService: "posts" the share content to a target locally (kept on the entity) and answers 200.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMVideo;

public class UMSocialService {

    private final SocializeEntity entity = new SocializeEntity();
    private String shareContent = "";
    private UMVideo shareMedia;

    public void setShareContent(String content) {
        this.shareContent = content;
    }

    public void setShareMedia(UMVideo media) {
        this.shareMedia = media;
    }

    /** Shares the content and media to the target: onStart, then onComplete with 200, on the main looper. */
    public void postShare(Context context, final SHARE_MEDIA media, final SocializeListeners.SnsPostListener listener) {
        final String content = shareMedia == null ? shareContent
                : shareContent + " [" + shareMedia.title + " " + shareMedia.url + " -> " + shareMedia.targetUrl + "]";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                entity.posts.add(media + ": " + content);
                listener.onComplete(media, StatusCode.ST_CODE_SUCCESSED, entity);
            }
        });
    }
}
