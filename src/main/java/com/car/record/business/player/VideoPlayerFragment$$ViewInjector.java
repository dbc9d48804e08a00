/*
 * Binds the player fragment's three view fields to the views found by id in source, and reset
 * clears them again. findRequiredView fails when an id is absent, and the casts require video_view
 * to be a VideoView and controller_view to be a VideoController.
 */
package com.car.record.business.player;

import butterknife.ButterKnife;

import com.car.record.R;

import tv.danmaku.ijk.media.widget.VideoView;

public class VideoPlayerFragment$$ViewInjector
{

    public static void inject(ButterKnife.Finder finder, VideoPlayerFragment target, Object source)
    {
        target.mVideoView = (VideoView) finder.findRequiredView(source, R.id.video_view, "field 'mVideoView'");
        target.mMediaController = (VideoController) finder.findRequiredView(source, R.id.controller_view, "field 'mMediaController'");
        target.mBufferingIndicator = finder.findRequiredView(source, R.id.buffering_indicator, "field 'mBufferingIndicator'");
    }

    public static void reset(VideoPlayerFragment target)
    {
        target.mVideoView = null;
        target.mMediaController = null;
        target.mBufferingIndicator = null;
    }
}
