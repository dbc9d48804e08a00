/*
 * Offers share targets in a popup at the bottom of the screen, for either an own recorded event or
 * a server video; the constructor takes both and onClick treats a non-null event as the own case.
 * A tap closes the popup and either opens the publish page with the event and the tapped target's
 * id, or hands the video's URLs straight to ShareManager.
 */
package com.car.record.business.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.car.record.R;
import com.car.record.business.po.EventStatusPo;
import com.car.record.business.search.SearchVideoList;
import com.car.record.support.util.StringEx;
import com.car.record.support.util.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Share targets at the bottom of the screen. An own event goes to the publish page with the tapped
 * target; a video from the server is already public, so its URLs are shared at once.
 */
public class SharePopupWindow implements View.OnClickListener {
    /**
     * Every id here must exist in the share layout, since each one gets this class as its click
     * listener.
     */
    private static final int[] TARGETS = {R.id.weixin, R.id.wxFriend, R.id.qqFriend, R.id.qqZone,
            R.id.xinlang, R.id.yilupai};

    private Context context;
    private EventStatusPo event;
    private SearchVideoList.Video video;
    private View contentView;
    private PopupWindow popupWindow;

    public SharePopupWindow(Context context, EventStatusPo event, SearchVideoList.Video video) {
        this.context = context;
        this.event = event;
        this.video = video;
        contentView = View.inflate(context, R.layout.share, null);
        for (int id : TARGETS) {
            contentView.findViewById(id).setOnClickListener(this);
        }
        // 已在本社区公开的视频不再提供 yilupai
        if (video != null) {
            // Hiding this target also keeps its id away from ShareManager, which maps no media to
            // it and would throw.
            contentView.findViewById(R.id.yilupai).setVisibility(View.GONE);
        }
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background, together with outside touch, lets a tap outside the popup
        // close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
    }

    public void showPopup() {
        View parent = ((Activity) context).getWindow().getDecorView();
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        if (event != null) {
            Bundle args = new Bundle();
            // Passed as the page's arguments through HostActivity, with the tapped view's id as
            // the target.
            args.putSerializable("EventStatusPo.class", event);
            args.putInt("share_source", v.getId());
            HostActivity.start(context, PublicVideoFragment.class, args);
        } else {
            // Title "Rain" with tag "road" puts "Rain" and "road" on two lines; an empty title
            // gives just the tag.
            String title = StringEx.isEmpty(video.video_title) ? video.tag : video.video_title + "\n" + video.tag;
            new ShareManager((Activity) context).share(new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(SHARE_MEDIA media, int code, SocializeEntity entity) {
                    // The toast reports success only for code 200 and shows any other code in
                    // brackets.
                    ToastUtil.showToast(context, code == 200 ? "视频分享成功" : "分享失败[" + code + "]");
                }
            }, v.getId(), "示例分享社区", title, video.share_url, video.video_url);
        }
    }
}
