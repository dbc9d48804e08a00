/*
 * Builds the simulated phone that the capture page needs, then starts MainActivity on it. It
 * leaves the test with the activity, the recording fragment and the proximity sensor. The
 * constructor sets storage, camera profile, sensor and last GPS fix before the activity is built,
 * so they are in place when the page starts. It then hands the preview surface to the page by
 * calling the texture listener itself. Static helpers make real or sized media files for the
 * recording and cleanup tests.
 */
package com.car.record.business.record;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.os.Looper;
import android.view.TextureView;
import android.widget.TextView;

import com.car.record.MainActivity;
import com.car.record.R;
import com.car.record.TestEnv;
import com.car.record.support.manager.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device the capture page runs on: storage with free space, a 720p camera, a proximity sensor,
 * a GPS fix with its address; MainActivity started and the preview surface delivered.
 */
final class RecordHost {

    /** The host's geocoder, with one address for every point. */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and the limit and answers every lookup with one address, whose
         * locality and street the recording tests expect to find stored.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("北京市");
            address.setThoroughfare("长安街");
            return Collections.singletonList(address);
        }
    }

    /**
     * 262144 blocks × 4096 bytes = 1,073,741,824 bytes, one GiB, so free space is given in
     * multiples of this.
     */
    static final int GB = 262144; // StatFs blocks of 4 KB

    MainActivity activity;
    VideoRecordFragment page;
    Sensor proximity;

    /**
     * freeBlocks is both the free and the available count in 4 KB blocks, so 3 * GB means 3 GB
     * free out of 8 GB.
     */
    RecordHost(int freeBlocks) throws Exception {
        TestEnv.mountStorage();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8 * GB, freeBlocks, freeBlocks);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(0, 0, 0, 30, 4000000, 30, 1280, 720, 0, 0, 0, 0));
        Camera camera = Camera.open(0); // every camera reports its focal length
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("focal-length", "4.2");
        camera.setParameters(parameters);
        camera.release();
        Context app = RuntimeEnvironment.getApplication();
        // The page's proximity listener needs a sensor to register with, and near() later sends
        // readings through this one.
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(proximity);
        // The fix at 39.9, 116.4 is what the stored video's latitude and longitude are compared
        // against.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // the save path a previous test's storage left in the preferences
        PreferenceManager.removeString("data_save_path");

        // Built only after all the device state above is in place.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted during the start run before the fragment is looked up.
        idle(100);
        page = (VideoRecordFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
        TextureView texture = (TextureView) activity.findViewById(R.id.texture_view);
        SurfaceTexture surface = new SurfaceTexture(0);
        texture.setSurfaceTexture(surface);
        // The listener is called directly with a fresh SurfaceTexture so the page sees its preview
        // surface as available.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sends a single proximity reading of 0, the near value, to the listeners registered with the
     * sensor manager.
     */
    void near() {
        shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{0f}).setTimestamp(1).build());
    }

    /** A real mp4 where the recorder writes. */
    static void makeVideo(String path, int seconds) throws Exception {
        // Writes a test pattern of the given length at 160x120 and 5 fps; -y overwrites any file
        // already at the path.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=duration=" + seconds + ":size=160x120:rate=5", "-pix_fmt", "yuv420p", path)
                .redirectErrorStream(true).start();
        // Draining the merged output keeps ffmpeg from stalling on a full pipe before waitFor.
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
    }

    /** A sparse file of the given size and age in the media folder. */
    static File oldFile(File dir, String name, long mb, long modified) throws Exception {
        File f = new File(dir, name);
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(f, "rw")) {
            // setLength gives the size without writing data, so files of gigabytes are cheap to
            // make.
            file.setLength(mb * 1024 * 1024);
        }
        // The modification time is what ranks files as older or newer in the cleanup tests.
        f.setLastModified(modified);
        return f;
    }
}
