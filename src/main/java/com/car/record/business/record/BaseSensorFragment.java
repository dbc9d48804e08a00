/*
 * Creates compass, location and proximity sensors once the activity exists and stops all three in
 * onDestroy. Each sensor reports to an inner adapter that writes readings to its own file logger
 * under /sensor/log/ and ignores callbacks once the activity in its weak reference is gone.
 * Compass readings land in azimuth, accepted location fixes in lastLocation, and proximity changes
 * go to the abstract onProximityChanged for subclasses.
 */
package com.car.record.business.record;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.car.record.business.sensor.CompassSensor;
import com.car.record.business.sensor.LocationSensor;
import com.car.record.business.sensor.ProximitySensor;
import com.car.record.framework.BaseFragment;
import com.car.record.framework.logging.FileLogger;
import com.car.record.framework.logging.Log;
import com.car.record.framework.logging.Logger;
import com.car.record.support.util.StringEx;

import java.lang.ref.WeakReference;

/**
 * 传感器组件的父类，用于处理传感器相关的内容
 */
public abstract class BaseSensorFragment extends BaseFragment {

    protected CompassSensor compassSensor;
    protected LocationSensor locationSensor;
    protected ProximitySensor proximitySensor;
    /**
     * Null until a fix with a valid type and a non-empty street and city arrives; afterwards it
     * holds the latest such fix.
     */
    protected BDLocation lastLocation = null;
    /**
     * Degrees from the compass, 0 until the first reading; in landscape it includes the +90
     * offset.
     */
    protected float azimuth = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each sensor gets the activity from getActivity(), and each adapter stores that same
        // activity in a weak reference when it is constructed.
        compassSensor = new CompassSensor(getActivity(), new CompassChangedAdapter());
        locationSensor = new LocationSensor(new BDLocationAdapter());
        proximitySensor = new ProximitySensor(getActivity(), new ProximityChangedAdapter());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the three sensors created in onActivityCreated.
        compassSensor.stop();
        locationSensor.stop();
        proximitySensor.stop();
    }

    public abstract void onProximityChanged(boolean near);

    public class ProximityChangedAdapter implements ProximitySensor.ProximityChangedListener {

        private Logger logger;
        private WeakReference<Context> contextRef;

        public ProximityChangedAdapter() {
            logger = new FileLogger("/sensor/log/","proximity");
            contextRef = new WeakReference<>(getActivity());
            logger.debug("距离传感器", new Object[]{});
        }

        @Override
        public void onProximityChanged(boolean isNear) {
            Log.debug("proximityChangedListener:" + isNear);
            // The fragment is notified only while the activity is still referenced.
            Context context = contextRef.get();
            if (context != null) {
                BaseSensorFragment.this.onProximityChanged(isNear);
            }
        }
    }

    public class CompassChangedAdapter implements CompassSensor.CompassChangedListener {

        private Logger logger;
        private WeakReference<Context> contextRef;

        public CompassChangedAdapter() {
            logger = new FileLogger("/sensor/log/","compass");
            contextRef = new WeakReference<>(getActivity());
            logger.debug("角度", new Object[]{});
        }

        @Override
        public void onCompassChanged(float azimuth) {
            Context context = contextRef.get();
            // isAdded() guards getResources(), which needs an attached fragment. In landscape 90
            // is added with no wrap-around, so 300 becomes 390.
            if (context != null && isAdded()) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    azimuth = azimuth + 90;
                }
                logger.debug(azimuth + "", new Object[]{});
                BaseSensorFragment.this.azimuth = azimuth;

            }
        }
    }

    public class BDLocationAdapter implements BDLocationListener {

        private Logger logger;
        private WeakReference<Context> contextRef;

        public BDLocationAdapter() {
            logger = new FileLogger("/sensor/log/","location");
            contextRef = new WeakReference<>(getActivity());
            // Header row of the tab-separated log; the format below writes the same seven columns
            // in the same order.
            logger.debug("类型\t运营商\t速度\t经度\t纬度\t街道\t城市", new Object[]{});
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            Context context = contextRef.get();
            if (context != null) {
                logger.debug(String.format("%d\t%d\t%f\t%f\t%f\t%s\t%s\t", location.getLocType(), location.getOperators(), location.getSpeed(), location.getLongitude(), location.getLatitude(), location.getStreet(), location.getCity()), new Object[]{});
                // Fixes that fail isValidErrorCode or lack a street or city are logged but not
                // kept.
                if (locationSensor.isValidErrorCode(location.getLocType()) && !StringEx.isEmpty(location.getStreet()) && !StringEx.isEmpty(location.getCity())) {
                    BaseSensorFragment.this.lastLocation = location;
                }
            }
        }
    }
}
