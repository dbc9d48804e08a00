// Stand-in for ijkplayer's MediaController widget: playback controls over a player, inline (from XML) or in a popup; subclasses supply the views.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Locale;

public abstract class MediaController extends FrameLayout {

    /** What the controls drive; VideoView is one. */
    public interface MediaPlayerControl {
        void start();

        void pause();

        boolean isPlaying();

        void seekTo(long positionMs);

        int getDuration();

        int getCurrentPosition();

        int getBufferPercentage();
    }

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }

    protected MediaPlayerControl mPlayer;
    protected Context mContext;
    /** popup window holding the controls when not built from XML */
    protected PopupWindow mWindow;
    /** popup animation style */
    protected int mAnimStyle;
    protected View mAnchor;
    /** root view of the controls */
    protected View mRoot;
    /** label showing the seek position while dragging (optional) */
    protected TextView mInfoView;
    /** file name shown as the title */
    protected String mTitle;
    /** ms */
    protected long mDuration;
    protected boolean mShowing;
    /** dragging the seek bar */
    protected boolean mDragging;
    /** seek on every drag step instead of on release */
    protected boolean mInstantSeeking;
    /** built from XML: controls live inline in this view */
    protected boolean mFromXml;
    protected OnShownListener mShownListener;
    protected OnHiddenListener mHiddenListener;

    /** 1: hide, 2: refresh progress (repeated each second while shown and playing) */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hide();
                    break;
                case 2:
                    long pos = setProgress();
                    if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                        sendMessageDelayed(obtainMessage(2), 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };

    /** play / pause */
    protected View.OnClickListener mPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPlayer == null) {
                return;
            }
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.start();
            }
            updatePausePlay();
            show(3000);
        }
    };

    public MediaController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInline(context);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInline(context);
    }

    public MediaController(Context context) {
        super(context);
        mContext = context;
        mWindow = new PopupWindow(context);
        mWindow.setFocusable(false);
        mWindow.setBackgroundDrawable(null);
        mWindow.setOutsideTouchable(true);
        mAnimStyle = android.R.style.Animation;
    }

    private void initInline(Context context) {
        mContext = context;
        mRoot = this;
        mFromXml = true;
    }

    /** Inflates the controls and returns their root. */
    protected abstract View makeControllerView();

    /** Wires the controls in v. */
    protected abstract void initControllerView(View v);

    protected abstract void updatePausePlay();

    /** Returns the position, ms. */
    protected abstract long setProgress();

    /** Shows for timeout ms (0: until hidden) */
    public abstract void show(int timeout);

    public abstract void hide();

    /** Lays the controls out for showing: inline they are made visible, a popup takes the anchor's width. */
    protected void prepareLayout() {
        if (mFromXml) {
            setVisibility(VISIBLE);
        } else if (mAnchor != null) {
            mWindow.setWidth(mAnchor.getWidth());
            mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** "mm:ss", or "h:mm:ss" from an hour up. */
    public static String generateTime(long positionMs) {
        long totalSeconds = positionMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    /** A popup controller builds its views here, for this anchor. */
    public void setAnchorView(View view) {
        mAnchor = view;
        if (!mFromXml) {
            removeAllViews();
            mRoot = makeControllerView();
            mWindow.setContentView(mRoot);
        }
    }

    public void setFileName(String name) {
        mTitle = name;
    }

    /** Wires the views again with the current title, listeners and player. */
    public void refreshViews() {
        if (mRoot != null) {
            initControllerView(mRoot);
        }
    }

    /** A touch shows the controls. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            show(3000);
        }
        return true;
    }
}
