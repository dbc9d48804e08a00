/*
 * Binds one server video to a grid cell and opens the player for it on tap, passing the video
 * itself and a display name in the bundle.
 */
package com.car.record.business.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.car.record.R;
import com.car.record.business.player.VideoPlayerActivity;
import com.car.record.business.player.VideoPlayerFragment;
import com.car.record.framework.data.BasePo;
import com.car.record.framework.view.BaseHolderView;
import com.car.record.support.util.StringEx;

/**
 * Grid cell of a server video: title and tag; a tap plays it from its URL.
 */
public class SearchVideoItemHView extends BaseHolderView {
    private TextView title;
    private TextView tag;

    public SearchVideoItemHView(Context context) {
        super(context, R.layout.search_result_list_item);
        title = (TextView) findViewById(R.id.title);
        tag = (TextView) findViewById(R.id.mark);
    }

    @Override
    protected void bindView(BasePo po, int position) {
        final SearchVideoList.Video video = (SearchVideoList.Video) po;
        // An empty video_title falls back to the tag, so the cell does not show a blank title when
        // a tag exists.
        title.setText(StringEx.isEmpty(video.video_title) ? video.tag : video.video_title);
        tag.setText(video.tag);
        // Set again on every bind so a reused cell opens the video it shows now.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The video can go into the bundle because it is Serializable.
                bundle.putSerializable(VideoPlayerFragment.searchVideoKey, video);
                bundle.putString(VideoPlayerFragment.videoNameKey,
                        StringEx.isEmpty(video.video_title) ? video.tag : video.video_title + " " + video.tag);
                Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        });
    }
}
