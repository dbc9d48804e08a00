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

        /** pause */
        void b();

        /** isPlaying */
        boolean c();

        /** seekTo */
        void a(long positionMs);

        int getDuration();

        int getCurrentPosition();

        int getBufferPercentage();
    }

    public interface OnShownListener {
        void a();
    }

    public interface OnHiddenListener {
        void a();
    }

    /** player */
    protected MediaPlayerControl b;
    protected Context c;
    /** popup window holding the controls when not built from XML */
    protected PopupWindow d;
    /** popup animation style */
    protected int e;
    /** anchor view */
    protected View f;
    /** root view of the controls */
    protected View g;
    /** label showing the seek position while dragging (optional) */
    protected TextView l;
    /** file name shown as the title */
    protected String m;
    /** duration, ms */
    protected long n;
    /** showing */
    protected boolean o;
    /** dragging the seek bar */
    protected boolean p;
    /** seek on every drag step instead of on release */
    protected boolean q;
    /** built from XML: controls live inline in this view */
    protected boolean u;
    protected OnShownListener x;
    protected OnHiddenListener y;

    /** 1: hide, 2: refresh progress (repeated each second while shown and playing) */
    protected Handler z = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    d();
                    break;
                case 2:
                    long pos = c();
                    if (!p && o && b != null && b.c()) {
                        sendMessageDelayed(obtainMessage(2), 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };

    /** play / pause */
    protected View.OnClickListener A = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (b == null) {
                return;
            }
            if (b.c()) {
                b.b();
            } else {
                b.start();
            }
            b();
            a(3000);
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
        c = context;
        d = new PopupWindow(context);
        d.setFocusable(false);
        d.setBackgroundDrawable(null);
        d.setOutsideTouchable(true);
        e = android.R.style.Animation;
    }

    private void initInline(Context context) {
        c = context;
        g = this;
        u = true;
    }

    /** makeControllerView: inflates the controls and returns their root. */
    protected abstract View a();

    /** initControllerView: wires the controls in v. */
    protected abstract void a(View v);

    /** updatePausePlay */
    protected abstract void b();

    /** setProgress: returns the position, ms. */
    protected abstract long c();

    /** show for timeout ms (0: until hidden) */
    public abstract void a(int timeout);

    /** hide */
    public abstract void d();

    /** Lays the controls out for showing: inline they are made visible, a popup takes the anchor's width. */
    protected void f() {
        if (u) {
            setVisibility(VISIBLE);
        } else if (f != null) {
            d.setWidth(f.getWidth());
            d.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** generateTime: "mm:ss", or "h:mm:ss" from an hour up. */
    public static String b(long positionMs) {
        long totalSeconds = positionMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        b = player;
        b();
    }

    /** A popup controller builds its views here, for this anchor. */
    public void setAnchorView(View view) {
        f = view;
        if (!u) {
            removeAllViews();
            g = a();
            d.setContentView(g);
        }
    }

    public void setFileName(String name) {
        m = name;
    }

    /** Wires the views again with the current title, listeners and player. */
    public void refreshViews() {
        if (g != null) {
            a(g);
        }
    }

    /** A touch shows the controls. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            a(3000);
        }
        return true;
    }
}
