/*
 * Binds one list row either to a recorded video or, when an event status is paired with it, to
 * that event. bindView fills the time, the length or status, the place and upload labels, and
 * makes the thumbnail open VideoPlayerActivity. loadPicture shows a stored thumbnail path if there
 * is one. Otherwise it clears the image and runs a DataTask that pulls a micro thumbnail from the
 * video file, writes it as a PNG next to the video and saves that path on the record. The row's
 * tag, set to the bound item before loadPicture, lets the late callback check that the row still
 * shows the same item.
 */
package com.car.record.business.mine;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.car.record.R;
import com.car.record.business.player.VideoPlayerActivity;
import com.car.record.business.player.VideoPlayerFragment;
import com.car.record.business.po.EventStatusPo;
import com.car.record.business.po.PairPo;
import com.car.record.business.po.VideoPo;
import com.car.record.framework.data.BasePo;
import com.car.record.framework.data.DataTask;
import com.car.record.framework.view.BaseHolderView;
import com.car.record.support.util.StringEx;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoItemHView extends BaseHolderView {

    @InjectView(R.id.time)
    protected TextView time;

    @InjectView(R.id.videoLength)
    protected TextView videoLength;

    @InjectView(R.id.status)
    protected TextView status;

    @InjectView(R.id.address)
    protected TextView address;

    @InjectView(R.id.mark)
    protected TextView mark;

    @InjectView(R.id.defaultImageView)
    protected ImageView defaultImageView;

    @InjectView(R.id.uploadStatus)
    protected TextView uploadStatus;

    public VideoItemHView(Context context) {
        super(context, R.layout.video_item);
    }

    @Override
    protected void bindView(BasePo item, final int position) {

        // The item must be a PairPo of VideoPo and EventStatusPo; a null second entry selects the
        // plain video layout below.
        final PairPo<VideoPo, EventStatusPo> pair = (PairPo<VideoPo, EventStatusPo>) item;
        final VideoPo video = pair.first;
        final EventStatusPo event = pair.second;

        // Must come before loadPicture, whose background callback compares getTag() with this pair
        // to drop results meant for an item this row no longer shows.
        setTag(item);
        loadPicture(pair);

        if (event == null) {
            // Whole seconds of the recording; for example 3725000 ms gives 3725 s, so second is 5,
            // then 62 minutes gives minute 2, and 1 hour is left, printed as 01:02:05.
            long duration = (video.endTime - video.startTime) / 1000;

            int second = (int) (duration % 60);
            duration /= 60;
            int minute = (int) (duration % 60);
            duration /= 60;

            // Hours are not wrapped, so a recording of 100 hours or more prints three or more
            // digits in the first field.
            String length = String.format("%02d:%02d:%02d", duration, minute, second);

            time.setText(new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(pair.first.startTime)));
            videoLength.setVisibility(View.VISIBLE);
            videoLength.setText(length);
            mark.setVisibility(View.GONE);
            uploadStatus.setVisibility(View.GONE);
            status.setVisibility(View.INVISIBLE);
            // A null city shows the fixed fallback label; otherwise city and street are joined
            // with a space, and the street may print as null.
            address.setText(pair.first.city == null ? "未知" : pair.first.city + " " + pair.first.street);

            if (!StringEx.isEmpty(video.picture)) {
                getImageLoader().displayImage("file://" + video.picture, defaultImageView);
            }

            // The tap passes the VideoPo itself in the bundle, together with the same place text
            // shown in the row as the player's title.
            defaultImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(VideoPlayerFragment.videoPoKey, video);

                    Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
                    bundle.putString(VideoPlayerFragment.videoNameKey, pair.first.city == null ? "未知" : pair.first.city + " " + pair.first.street);
                    intent.putExtras(bundle);

                    getContext().startActivity(intent);
                }
            });
        } else {
            // Event rows show the event's own picture and a time to the second instead of a
            // length.
            if (!StringEx.isEmpty(event.picture)) {
                getImageLoader().displayImage("file://" + event.picture, defaultImageView);
            }
            time.setText(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(event.time)));

            videoLength.setVisibility(View.GONE);
            mark.setVisibility(View.GONE);

            status.setVisibility(View.VISIBLE);
            address.setVisibility(View.VISIBLE);

            address.setText(pair.first.city == null ? "未知" : pair.first.city + " " + pair.first.street);
            status.setText(event.statusDes);
            // Codes 1, 2 and 3 each show their own upload label; any other value hides the label.
            switch (event.uploadStatus) {
                case 1:
                    uploadStatus.setText("等待上传中");
                    uploadStatus.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    uploadStatus.setText("上传中");
                    uploadStatus.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    uploadStatus.setText("已公开");
                    uploadStatus.setVisibility(View.VISIBLE);
                    break;
                default:
                    uploadStatus.setVisibility(View.GONE);
                    break;
            }
            // Unlike the video branch, the player receives the EventStatusPo and a title built
            // from the event's own city and street.
            defaultImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(VideoPlayerFragment.eventStatusPoKey, event);

                    bundle.putString(VideoPlayerFragment.videoNameKey, event.city == null ? "未知" : event.city + " " + event.street);

                    Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Returns early when the record to show already has a stored picture path; an event without
     * one falls through to thumbnail extraction even if its video has a picture.
     */
    private void loadPicture(final PairPo<VideoPo, EventStatusPo> pair) {

        final VideoPo video = pair.first;
        final EventStatusPo event = pair.second;
        if (event != null) {
            if (!StringEx.isEmpty(event.picture)) {
                getImageLoader().displayImage("file://" + event.picture, defaultImageView);
                return;
            }
        } else if (video != null && !StringEx.isEmpty(video.picture)) {
            getImageLoader().displayImage("file://" + video.picture, defaultImageView);
            return;
        }

        // No cached picture yet: clear a recycled row's image, then generate a thumbnail from the
        // video file in the background
        defaultImageView.setImageDrawable(null);
        new DataTask(new DataTask.DataTaskListener() {
            @Override
            public void onStart(DataTask dataTask) {

            }

            @Override
            public void onResponse(int resultType, String jsonBlock, DataTask dataTask) {
                // Reference check against the tag set in bindView; if the row was rebound
                // meanwhile, nothing is drawn.
                if (getTag() == pair) {
                    if (event != null) {
                        // The background step sets picture only after the PNG exists, so an empty
                        // path here means extraction failed and the placeholder background is
                        // used.
                        if (!StringEx.isEmpty(event.picture)) {
                            getImageLoader().displayImage("file://" + event.picture, defaultImageView);
                        } else {
                            defaultImageView.setBackgroundResource(R.drawable.movie_bg_selector);
                        }
                    } else if (video != null) {
                        if (!StringEx.isEmpty(video.picture)) {
                            getImageLoader().displayImage("file://" + video.picture, defaultImageView);
                        } else {
                            defaultImageView.setBackgroundResource(R.drawable.movie_bg_selector);
                        }
                    }
                }
            }
        }).setBackgroundWork(new DataTask.DataTaskDoInBackground() {
            @Override
            public Object call() {
                try {
                    String path;

                    // An event uses its saved copy of the clip; a plain video uses its recorded
                    // path.
                    if (event != null) {
                        path = event.savedPath;
                    } else {
                        path = video.path;
                    }
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);

                    File videoFile = new File(path);
                    // The thumbnail sits beside the video with .mp4 replaced by .png, so
                    // /dir/a.mp4 becomes /dir/a.png.
                    String fileName = videoFile.getName().replace(".mp4", "");
                    File savedFolder = videoFile.getParentFile();
                    // The parent folder is created if it is missing; if that fails, no thumbnail
                    // is written and nothing is saved.
                    if (savedFolder.exists() || savedFolder.mkdirs()) {
                        File thumbnailFile = new File(savedFolder, fileName + ".png");
                        try (FileOutputStream fos = new FileOutputStream(thumbnailFile)) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        }
                        // The path is stored and saved only after the file exists, so the next
                        // bindView uses it directly instead of decoding the video again.
                        if (thumbnailFile.exists()) {
                            if (event != null) {
                                event.picture = thumbnailFile.getPath();
                                event.save();
                            } else {
                                video.picture = thumbnailFile.getPath();
                                video.save();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The result value is not used; the callback reads the updated picture field
                // instead.
                return null;
            }
        }).execute();
    }
}
