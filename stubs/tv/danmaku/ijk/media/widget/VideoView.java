// Stand-in for ijkplayer's VideoView widget: Android's VideoView driving an ijk MediaController and a buffering indicator.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

public class VideoView extends android.widget.VideoView implements MediaController.MediaPlayerControl {

    private MediaController controller;
    private View bufferingIndicator;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** Hides the indicator once ready and while not buffering; shows the controls when ready and at the end. */
    private void init() {
        // These listeners go through android.widget.VideoView's public setters, so a caller's own
        // setOnPreparedListener, setOnInfoListener or setOnCompletionListener replaces them and
        // drops the indicator and controller handling, unlike ijkplayer's VideoView, which keeps
        // the caller's listeners apart from its own.
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                showIndicator(false);
                if (controller != null) {
                    controller.show(3000);
                }
            }
        });
        setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    showIndicator(true);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    showIndicator(false);
                }
                return false;
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (controller != null) {
                    controller.show(0);
                }
            }
        });
    }

    public void setMediaController(MediaController controller) {
        this.controller = controller;
        controller.setMediaPlayer(this);
        controller.setAnchorView(getParent() instanceof View ? (View) getParent() : this);
    }

    public void setMediaBufferingIndicator(View indicator) {
        bufferingIndicator = indicator;
    }

    /** Shows the buffering indicator until the video is prepared. */
    @Override
    public void setVideoURI(Uri uri) {
        showIndicator(true);
        super.setVideoURI(uri);
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo((int) positionMs);
    }

    private void showIndicator(boolean show) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
