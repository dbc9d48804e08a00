/*
 * Plays one video in a fragment. initViews reads up to five arguments from the fragment's Bundle,
 * settles on one path, wires the controller and buffering indicator into the VideoView, gives the
 * controller its event, search-video and name data, and then starts playback. The injected view
 * fields must be bound before initViews runs, because every step after the path choice uses them.
 */
package com.car.record.business.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.InjectView;

import com.car.record.R;
import com.car.record.business.po.EventStatusPo;
import com.car.record.business.po.VideoPo;
import com.car.record.business.search.SearchVideoList;
import com.car.record.framework.BaseFragment;
import com.car.record.support.util.StringEx;

import java.io.File;

import tv.danmaku.ijk.media.widget.VideoView;

public class VideoPlayerFragment extends BaseFragment {
    /**
     * Argument keys that callers use to fill the Bundle; initViews reads each value back with the
     * same key.
     */
    public static final String videoNameKey = "video_name";
    public static final String searchVideoKey = "SearchVideoList.Video.class";//搜索的视频
    public static final String videoFilePathKey = "video_file_path";
    public static final String videoPoKey = "video_po";
    public static final String eventStatusPoKey = "EventStatusPo.class";

    @InjectView(R.id.video_view)
    protected VideoView mVideoView;

    @InjectView(R.id.controller_view)
    protected VideoController mMediaController;

    @InjectView(R.id.buffering_indicator)
    protected View mBufferingIndicator;

    /**
     * Set in initViews, and stays null when none of the four path-bearing arguments is present.
     */
    private String videoPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(inflater, container, savedInstanceState, R.layout.fragment_player);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        Bundle bundle = getArguments();
        EventStatusPo eventStatusPo = (EventStatusPo) bundle.get(eventStatusPoKey);
        SearchVideoList.Video video = (SearchVideoList.Video) bundle.get(searchVideoKey);
        VideoPo videoPo = (VideoPo) bundle.get(videoPoKey);
        String videoFilePath = bundle.getString(videoFilePathKey);
        String videoName = bundle.getString(videoNameKey);

        // Later checks overwrite earlier ones, so the search-video URL wins, then the explicit
        // file path, then the VideoPo path, then the event's saved path. For example, with both a
        // VideoPo and a file path given, the file path is used.
        if (eventStatusPo != null) {
            videoPath = eventStatusPo.savedPath;
        }
        if (videoPo != null) {
            videoPath = videoPo.path;
        }
        if (videoFilePath != null) {
            videoPath = videoFilePath;
        }
        if (video != null) {
            videoPath = video.video_url;
        }

        mVideoView.setMediaController(mMediaController);
        mVideoView.setMediaBufferingIndicator(mBufferingIndicator);
        mVideoView.setVideoPath(videoPath);
        mVideoView.requestFocus();
        mMediaController.setEventStatus(eventStatusPo, videoPath);
        mMediaController.setVideoAttr(video);
        // When no name is passed, the last path segment is shown instead, so /sdcard/rec/a.mp4
        // appears as a.mp4.
        mMediaController.setFileName(StringEx.isEmpty(videoName) ? new File(videoPath).getName() : videoName);
        mMediaController.refreshViews();
        mVideoView.start();
    }
}
