package com.car.record.business.sensor;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.car.record.MyApplication;

/**
 * 百度定位: hands a fix to the listener every few seconds, from construction until stop().
 */
public class LocationSensor {

    private static final int SCAN_SPAN_MS = 5000;

    private LocationClient client;

    public LocationSensor(BDLocationListener listener) {
        client = new LocationClient(MyApplication.appContext);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");
        option.setIsNeedAddress(true);
        option.setScanSpan(SCAN_SPAN_MS);
        client.setLocOption(option);
        client.registerLocationListener(listener);
        client.start();
    }

    /**
     * Same rule as LocationGetOnLaunch: 0 (no result), 62 (no fix), 63 (network failure) and 167
     * (server failure) carry no usable location.
     */
    public boolean isValidErrorCode(int locType) {
        return !(locType == 0 || locType == 62 || locType == 63 || locType == 167);
    }

    public void stop() {
        client.stop();
    }
}
