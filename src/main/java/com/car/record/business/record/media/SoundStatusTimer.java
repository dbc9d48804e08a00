/*
 * Polls a MediaRecorder's peak amplitude on a View's message queue every 100 ms, writes each
 * reading to a file log, and stores a sound event when the scaled level reaches 100. start posts
 * the first run; each sample posts the next, so the loop goes on until stop clears the flag and
 * removes the pending callback, or the view or recorder is garbage collected. View and recorder
 * are held through weak references, so the timer does not keep them reachable. The
 * TackPictureFrmoView supplies the picture path, video record and location stored with each event.
 */
package com.car.record.business.record.media;

import android.media.MediaRecorder;
import android.view.View;

import com.baidu.location.BDLocation;
import com.car.record.business.po.EventStatusPo;
import com.car.record.business.po.VideoPo;
import com.car.record.framework.logging.FileLogger;
import com.car.record.framework.logging.Log;
import com.car.record.framework.logging.Logger;
import com.car.record.support.util.StringEx;

import java.lang.ref.WeakReference;

public class SoundStatusTimer implements Runnable {

    private WeakReference<View> viewRef;
    private WeakReference<MediaRecorder> recorderRef;
    private TackPictureFrmoView pictureView;

    /**
     * Starts true, is set again by start and cleared by stop; a run already dequeued checks it and
     * does nothing once cleared.
     */
    private boolean running = true;
    private Logger logger = new FileLogger("/sensor/log/", "sound");

    private int intervalMs = 100;


    public SoundStatusTimer(TackPictureFrmoView pictureView,  View view, MediaRecorder mediaRecorder) {
        this.viewRef = new WeakReference<>(view);
        this.recorderRef = new WeakReference<>(mediaRecorder);
        this.pictureView = pictureView;
    }

    @Override
    public void run() {
        if (viewRef.get() != null && running) {
            sample();
        }
    }

    public void start() {
        if (viewRef.get() != null) {
            running = true;
            // Writes the column header line before the first sample row.
            logger.log("振幅   分贝值", new Object[0]);
            // The first sample runs one interval after start, not immediately.
            viewRef.get().postDelayed(this, intervalMs);
        }
    }

    public void stop() {
        if (viewRef.get() != null) {
            running = false;
            // Drops the next queued run; clearing running covers a run already being executed.
            viewRef.get().removeCallbacks(this);
        }
    }

    public boolean isActive() {
        return running && recorderRef.get() != null && this.viewRef != null;
    }

    private void sample() {
        if (isActive()) {
            // getMaxAmplitude returns the peak since its previous call, so each reading covers
            // roughly the interval since the last sample.
            final double amplitude = recorderRef.get().getMaxAmplitude();
            final double ratio = amplitude/32767.0;
            // A linear percentage of 16-bit full scale; an amplitude of 16384 gives about 50.0.
            final double db = ratio * 100;
            logger.log(amplitude + "\t" + db, new Object[0]);
            if (viewRef.get() != null) {
                // The next sample is queued before the threshold check, so saving an event does
                // not delay the schedule.
                viewRef.get().postDelayed(this, intervalMs);
            }

            // Reaches 100 only at an amplitude of 32767 or more; the stored value is truncated to
            // an int.
            if (db >= 100) {
                saveSoundEvent((int) db);
            }
        }
    }

    /**
     * Reads video.id, so getVideo must return non-null here; street and city are filled only when
     * a location is available.
     */
    private void saveSoundEvent(int db) {
        VideoPo video = pictureView.getVideo();
        EventStatusPo po = new EventStatusPo();

        String name = pictureView.getPicturePath();

        if (po == null && !StringEx.isEmpty(name)) {
            Log.debug("saveSoundEvent po == null");
            return;
        }
        if (pictureView != null && pictureView.getLocation() != null) {
            po.street = pictureView.getLocation().getStreet();
            po.city = pictureView.getLocation().getCity();
        }

        po.type = EventStatusPo.Type.sound.code;
        // Both description fields hold the fixed threshold 100, while value carries the measured
        // level.
        po.typeDes = String.valueOf(100);
        po.status = EventStatusPo.SoundStatus.threshold.code;
        po.statusDes = String.valueOf(100);
        po.value = db;

        po.picture = pictureView.getPicturePath();
        po.videoId = video.id;
        po.time = System.currentTimeMillis();
        po.setVideoParams(video);
        po.save();
    }

    public interface TackPictureFrmoView {
        String getPicturePath();
        VideoPo getVideo();
        BDLocation getLocation();
    }
}
