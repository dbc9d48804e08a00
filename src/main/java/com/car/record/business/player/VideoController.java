/*
 * A playback control overlay built on the ijk MediaController base: it inflates its own layout,
 * binds views through ButterKnife and keeps a seek bar on a 0..1000 scale in step with mPlayer.
 * Handler message 2 drives progress refresh and message 1 is scheduled after each show timeout.
 * setEventStatus and setVideoAttr store the share, original and delete listeners, which
 * initControllerView attaches later, so they only take effect if set before it runs. The capture
 * button pauses playback, grabs a frame through VideoUtils and runs LPR recognition on the saved
 * JPEG inside a DataTask, toasting the outcome.
 */
package com.car.record.business.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.car.record.MainActivity;
import com.car.record.R;
import com.car.record.business.owner.user.UserManager;
import com.car.record.business.po.EventStatusPo;
import com.car.record.business.record.media.VideoUtils;
import com.car.record.business.search.SearchVideoList;
import com.car.record.business.share.SharePopupWindow;
import com.car.record.framework.BaseActivity;
import com.car.record.framework.data.DataTask;
import com.car.record.framework.logging.Log;
import com.car.record.support.util.DialogUtil;
import com.car.record.support.util.StringEx;
import com.car.record.support.util.ToastUtil;
import com.car.record.support.widget.CommonDialog;
import com.lpr.LPR;

import java.io.File;

import tv.danmaku.ijk.media.widget.MediaController;

public class VideoController extends MediaController {

    /**
     * Created on the first share and reused afterwards, so later shares keep the eventStatus or
     * video it was first built with.
     */
    private SharePopupWindow sharePopup;
    /**
     * Read by the capture button and setVideoAttr; assigned only in setEventStatus, to
     * eventStatus.savedPath or to the plain path.
     */
    String videoPath;

    /**
     * Each annotated field is filled from the id in its annotation when ButterKnife.inject(this)
     * runs.
     */
    @InjectView(R.id.play_pause)
    protected ImageView mPauseButton;
    @InjectView(R.id.seekBar)
    protected ProgressBar mProgress;
    @InjectView(R.id.totalTime)
    protected TextView mEndTime;
    @InjectView(R.id.currentTime)
    protected TextView mCurrentTime;

    @InjectView(R.id.title)
    protected TextView mFileName;
    @InjectView(R.id.originalVideo)
    protected TextView originalView;
    @InjectView(R.id.shareVideo)
    protected TextView shareVideoView;
    @InjectView(R.id.deleteVideo)
    protected TextView deleteVideoView;

    @InjectView(R.id.contentFrameLayout)
    protected ViewGroup contentFrameLayout;
    @InjectView(R.id.topLayout)
    protected ViewGroup topLayout;
    @InjectView(R.id.bottomLayout)
    protected ViewGroup bottomLayout;
    @InjectView(R.id.captureVideoButton)
    protected TextView captureVideoButton;

    /**
     * Set by setEventStatus or setVideoAttr; a null listener means initControllerView leaves that
     * action unwired.
     */
    private View.OnClickListener shareClickListener;
    private View.OnClickListener originalClickListener;
    private View.OnClickListener deleteClickListener;

    /**
     * Installed by initControllerView only when mProgress is actually a SeekBar.
     */
    protected SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        // Dragging begins: mDragging is set first because setProgress() returns early while it is true, so periodic
        // updates cannot move the thumb under the finger.
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            // An hour-long timeout keeps the controls up for the whole drag; onStopTrackingTouch
            // replaces it with 3000 ms.
            VideoController.this.show(3600000);

            // Stop progress updates while dragging
            mHandler.removeMessages(2);

            // mInfoView is optional, so it is checked each time before use.
            if (mInfoView != null) {
                mInfoView.setText("");
                mInfoView.setVisibility(View.VISIBLE);
            }

        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // Progress runs 0..1000 (see setMax in initControllerView) and mDuration holds the duration last stored
            // by setProgress(). For example, mDuration = 60000 and progress = 250 give 15000.
            long newposition = (mDuration * progress) / 1000L;
            // Both labels receive the same formatted target time, so they preview the position
            // before any seek occurs.
            String title = VideoController.generateTime(newposition);
            // When mInstantSeeking is set, a seek is issued on every drag step. Otherwise onStopTrackingTouch
            // issues a single seek at release, so each drag seeks through exactly one of the two
            // paths.
            if (mInstantSeeking) {
                mPlayer.seekTo(newposition);
            }
            if (mInfoView != null)
                mInfoView.setText(title);
            if (mCurrentTime != null) {
                mCurrentTime.setText(title);
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            if (!mInstantSeeking) {
                // Uses the same scale as onProgressChanged; for example mDuration = 60000 and a
                // final progress of 500 seek to 30000.
                mPlayer.seekTo((mDuration * bar.getProgress()) / 1000L);
            }

            if (mInfoView != null) {
                mInfoView.setText("");
                mInfoView.setVisibility(View.GONE);
            }
            // Restarts the normal 3000 ms timeout now that the finger is lifted.
            VideoController.this.show(3000);

            // Restart progress updates after the drag
            mHandler.removeMessages(2);
            // mDragging must be cleared before message 2 is resent, or setProgress() would keep returning 0 and the
            // bar would stay frozen.
            mDragging = false;
            // The first refresh after release is delayed by 1000 ms, giving the seek time to
            // settle before the bar is redrawn.
            mHandler.sendEmptyMessageDelayed(2, 1000);
        }
    };

    /**
     * The two constructors that take attributes inflate the layout into this view and bind fields
     * immediately.
     */
    public VideoController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflate =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated layout as a child of the controller.
        inflate.inflate(R.layout.player_media_controller, this);
        ButterKnife.inject(this);
    }

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflate =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.player_media_controller, this);
        ButterKnife.inject(this);
    }

    /**
     * This constructor neither inflates nor injects, so fields stay null until makeControllerView() runs. That is
     * why initControllerView null-checks each view.
     */
    public VideoController(Context context) {
        super(context);
    }

    @Override
    protected View makeControllerView() {
        LayoutInflater inflate =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a root given, inflate returns that root, so v is this controller, not the inflated
        // child.
        View v = inflate.inflate(R.layout.player_media_controller, this);
        ButterKnife.inject(this);
        return v;
    }

    @Override
    protected void initControllerView(View v) {
        // The pause button and the content frame share mPauseListener, so a tap anywhere on the
        // content area acts like the button.
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }
        if (contentFrameLayout != null) {
            contentFrameLayout.setOnClickListener(mPauseListener);
        }
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(seekListener);
                // A thumb offset of 1 pixel places the thumb at the track ends instead of its
                // default inset.
                seeker.setThumbOffset(1);
            }
            // Same 0..1000 scale that setProgress() writes and the seek listener reads back.
            mProgress.setMax(1000);
        }
        if (mFileName != null) {
            // mTitle comes from the base class; tapping the title closes the hosting screen.
            mFileName.setText(mTitle);
            mFileName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) getContext()).finish();
                }
            });
        }
        // Share and original become visible only when a listener exists; delete keeps its layout
        // visibility and just gains the listener.
        if (shareClickListener != null) {
            shareVideoView.setVisibility(View.VISIBLE);
            shareVideoView.setOnClickListener(shareClickListener);
        }
        if (originalClickListener != null) {
            originalView.setVisibility(View.VISIBLE);
            originalView.setOnClickListener(originalClickListener);
        }
        if (deleteClickListener != null) {
            deleteVideoView.setOnClickListener(deleteClickListener);
        }
        // Opens the controls for 3000 ms as soon as the views are wired.
        show(3000);
    }

    /**
     * Refreshes the pause button image from mPlayer.isPlaying(). It does nothing until mRoot, the button and mPlayer all
     * exist.
     */
    @Override
    protected void updatePausePlay() {
        // Update the play/pause icon for the current state
        if (mRoot == null || mPauseButton == null || mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            // Shows the pause-state image while playing and the play-state image while stopped, so
            // the icon names the action a tap will take.
            mPauseButton.setImageResource(R.drawable.btn_zanting);
        } else {
            mPauseButton.setImageResource(R.drawable.btn_kaishi);
        }
    }

    /**
     * Pushes the current position and buffer level to the bar and the time labels, then returns
     * the position. It returns 0 without side effects while dragging or when mPlayer is null.
     */
    @Override
    protected long setProgress() {
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int pos = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (mProgress != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos1 = 1000L * pos / duration;
                mProgress.setProgress((int) pos1);
            }
            int percent = mPlayer.getBufferPercentage();
            // The buffer percentage 0..100 is scaled to the 0..1000 bar, so 45 becomes 450.
            mProgress.setSecondaryProgress(percent * 10);
        }

        // Stored even when duration is 0 or negative; the seek listener multiplies by this value,
        // so seeks then go to 0 or below.
        mDuration = duration;

        if (mEndTime != null) {
            mEndTime.setText(generateTime(mDuration));
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(generateTime(pos));
        }
        return pos;
    }

    /**
     * Shows the controls only once, while mShowing is clear and mAnchor is attached to a window.
     */
    @Override
    public void show(int timeout) {
        // Only the first call while hidden opens the controls; later calls fall through and just
        // refresh the icon and timers.
        if (!mShowing && (mAnchor != null)
                && (mAnchor.getWindowToken() != null)) {
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }
            prepareLayout();

            // With mFromXml set, the inline layouts are toggled. Otherwise mWindow is shown at the anchor's
            // left edge with bottom gravity. Only anchorRect.left is used.
            if (mFromXml) {
                // Controls declared in XML are toggled in place rather than shown in a popup
                // window.
                topLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                int[] location = new int[2];

                mAnchor.getLocationOnScreen(location);
                // The rectangle is computed in full but only its left edge is passed to
                // showAtLocation, with y fixed at 0.
                Rect anchorRect =
                        new Rect(location[0], location[1], location[0] + mAnchor.getWidth(), location[1]
                                + mAnchor.getHeight());
                mWindow.setAnimationStyle(mAnimStyle);
                mWindow.showAtLocation(mAnchor, Gravity.BOTTOM, anchorRect.left, 0);
            }

            mShowing = true;
            if (mShownListener != null) {
                mShownListener.onShown();
            }
        }
        // Runs on every call, so even an already visible controller refreshes its icon and
        // restarts the progress loop.
        updatePausePlay();
        mHandler.sendEmptyMessage(2);
        // A timeout of 0 leaves any previously scheduled message 1 in place instead of cancelling
        // it.
        if (timeout != 0) {
            mHandler.removeMessages(1);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(1), timeout);
        }
    }

    /**
     * Hides the controls. It does nothing unless mAnchor is set, mPlayer.isPlaying() is true and mShowing is set.
     */
    @Override
    public void hide() {
        // While playback is paused this returns early, so the controls stay on screen until
        // playing resumes.
        if (mAnchor == null || !mPlayer.isPlaying() || !mShowing) {
            return;
        }
        try {
            mHandler.removeMessages(2);
            if (mFromXml) {
                topLayout.setVisibility(INVISIBLE);
                bottomLayout.setVisibility(INVISIBLE);
            } else {
                mWindow.dismiss();
            }
        } catch (IllegalArgumentException ex) {
            // The exception is only logged; the state below is still cleared so the next show can
            // reopen the controls.
            Log.w("MediaController already removed");
        }
        // Cleared after the try block so mShowing stays false even when dismissing failed.
        mShowing = false;
        if (mHiddenListener != null) {
            mHiddenListener.onHidden();
        }
    }

    /**
     * Without eventStatus only a delete action for mPath is stored; with it, share, delete and, if
     * the original file exists, original are stored. Listeners from an earlier call are not
     * cleared.
     */
    public void setEventStatus(final EventStatusPo eventStatus, final String mPath) {
        if (eventStatus != null) {
            videoPath = eventStatus.savedPath;
            shareClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                    }
                    showSharePopup(eventStatus, null);
                }
            };
            // The original file's existence is checked once, at this call, not at click time.
            if (new File(eventStatus.originalVideoPath).exists()) {
                originalClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // VideoPlayerActivity forwards these extras as fragment arguments, so the
                        // key is read back by VideoPlayerFragment.
                        bundle.putSerializable(VideoPlayerFragment.videoFilePathKey, eventStatus.originalVideoPath);
                        Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
                        intent.putExtras(bundle);
                        getContext().startActivity(intent);
                    }
                };
            }
            deleteClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete asks for confirmation first; the negative button only dismisses the
                    // dialog.
                    CommonDialog.Builder builder = new CommonDialog.Builder(getContext());
                    builder.setMessage("确定要删除此视频吗?");
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes the saved video file, then the event record itself, then
                            // closes the player screen.
                            new File(eventStatus.savedPath).delete();
                            eventStatus.delete();
                            ((Activity) getContext()).finish();
                        }
                    });
                    builder.create().show();
                }
            };
        } else {
            // A bare path gets only delete; the share and original listeners are left as they
            // were.
            videoPath = mPath;
            deleteClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonDialog.Builder builder = new CommonDialog.Builder(getContext());
                    builder.setMessage("确定要删除此视频吗?");
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No event record is involved here, so only the file is removed before
                            // the screen closes.
                            new File(mPath).delete();
                            ((Activity) getContext()).finish();
                        }
                    });
                    builder.create().show();
                }
            };
        }
    }

    /**
     * A non-null video hides delete and capture. The share listener waits for initControllerView, but the
     * original action is wired right away.
     */
    public void setVideoAttr(final SearchVideoList.Video video) {
        if (video != null) {
            deleteVideoView.setVisibility(View.GONE);
            captureVideoButton.setVisibility(View.GONE);
            shareClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                    }
                    showSharePopup(null, video);
                }
            };
            // Unlike the share listener, this one is attached at once and the view is made visible
            // here.
            originalView.setVisibility(View.VISIBLE);
            originalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(VideoPlayerFragment.videoFilePathKey,
                            video.original_video_url);
                    bundle.putSerializable(VideoPlayerFragment.videoNameKey,
                            StringEx.isEmpty(video.video_title) ? video.tag : video.video_title + " "
                                    + video.tag);
                    Intent intent = new Intent(getContext(),
                            VideoPlayerActivity.class);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                }
            });
        } else if (videoPath.startsWith("http")) {
            deleteVideoView.setVisibility(View.GONE);
            captureVideoButton.setVisibility(View.GONE);
        }
    }

    void showSharePopup(EventStatusPo eventStatus, SearchVideoList.Video video) {
        // A logged-out user gets a dialog whose confirm button opens MainActivity with the
        // "specified_page_setting" page requested; only a logged-in user reaches the share popup.
        if (!UserManager.getInstance().isLoggedIn()) {
            DialogUtil.buildDialog(getContext(), null, "还未登录,是否进设置登录?", "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getContext(), MainActivity.class);
                            intent.putExtra("specified_page_key",
                                    "specified_page_setting");
                            getContext().startActivity(intent);
                        }
                    }).show();
        } else {
            if (sharePopup == null) {
                // mContext comes from the base class; the popup is built once with whichever of
                // eventStatus or video was passed.
                sharePopup = new SharePopupWindow(mContext, eventStatus, video);
            }
            sharePopup.showPopup();
        }
    }

    @OnClick(R.id.captureVideoButton)
    void onCaptureClick(View v) {
        // This method only runs from the capture button's listener, so the single case always
        // matches.
        switch (v.getId()) {
            case R.id.captureVideoButton:
                // 拍照
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                }
                ToastUtil.showToast(getContext(),"开始车牌识别");
                // The frame is taken at the current playback position, and the runnable then
                // decodes videoPath + ".jpg".
                VideoUtils.captureFrame(videoPath, mPlayer.getCurrentPosition(), videoPath, new Runnable() {
                    @Override
                    public void run() {
                        // getContext() must be a BaseActivity, whose withListener supplies the
                        // DataTask that reports back through this listener.
                        DataTask dataTask = ((BaseActivity) getContext()).withListener(
                                new DataTask.DataTaskListener() {
                                    @Override
                                    public void onStart(DataTask task) {

                                    }

                                    @Override
                                    public void onResponse(int resultCode, String reason, DataTask task) {
                                        String result = (String) task.getResult();
                                        // The result is comma separated and only its first field
                                        // is shown; an empty or null result shows the no-plate
                                        // toast.
                                        if(!StringEx.isEmpty(result)){
                                            ToastUtil.showToast(getContext(),"车牌为:"+result.split(",")[0]);
                                        }else{
                                            ToastUtil.showToast(getContext(),"未识别出车牌");
                                        }
                                    }
                                });
                        dataTask.setBackgroundWork(new DataTask.DataTaskDoInBackground() {
                            @Override
                            public Object call() {
                                // Runs off the main thread; BitmapFactory.decodeFile returns null
                                // when the JPEG is missing or cannot be decoded.
                                return LPR.getInstance().recognize(BitmapFactory.decodeFile(videoPath+".jpg"));
                            }
                        });
                        dataTask.execute();
                    }
                });
                break;
        }

    }
}
