package com.car.record.business.share;

import android.app.Activity;

import com.car.record.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMVideo;

/**
 * Shares a published video to the target picked in the share popup, through the social service.
 */
public class ShareManager {
    private final Activity activity;
    private final UMSocialService controller;

    public ShareManager(Activity activity) {
        this.activity = activity;
        controller = UMServiceFactory.getUMSocialService("com.umeng.share");
    }

    /**
     * sourceId is the id of the tapped target in the share layout. The text carries the title
     * and the share page, the video plays from playUrl.
     */
    public void share(SocializeListeners.SnsPostListener listener, int sourceId, String appName,
                      String title, String shareUrl, String playUrl) {
        UMVideo video = new UMVideo(playUrl);
        video.setTitle(appName);
        video.setTargetUrl(shareUrl);
        controller.setShareContent(title + "\n" + shareUrl);
        controller.setShareMedia(video);
        controller.postShare(activity, toMedia(sourceId), listener);
    }

    private static SHARE_MEDIA toMedia(int sourceId) {
        switch (sourceId) {
            case R.id.weixin:// 朋友圈
                return SHARE_MEDIA.WEIXIN_CIRCLE;
            case R.id.wxFriend:
                return SHARE_MEDIA.WEIXIN;
            case R.id.qqFriend:
                return SHARE_MEDIA.QQ;
            case R.id.qqZone:
                return SHARE_MEDIA.QZONE;
            case R.id.xinlang:
                return SHARE_MEDIA.SINA;
            default:
                throw new IllegalArgumentException("share_source " + sourceId);
        }
    }
}
