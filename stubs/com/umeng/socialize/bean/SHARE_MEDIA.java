// Stand-in for Umeng social's SHARE_MEDIA: the share targets (WeChat, WeChat moments, QQ, Qzone, Sina Weibo).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
