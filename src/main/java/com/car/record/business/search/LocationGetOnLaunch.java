/*
 * Keeps the most recent usable fix from a location client started once per process: init builds
 * the single instance, whose constructor configures the client, registers a listener and starts
 * it. Each callback replaces lastLocation only when its type passes isUsableLocationType, so
 * getLastLocation returns null until the first usable fix.
 */
package com.car.record.business.search;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.car.record.MyApplication;

/**
 * 百度定位，保存最近一次可用的定位结果
 */
public class LocationGetOnLaunch{

    private LocationClient client;

    private  static LocationGetOnLaunch instance;

    static BDLocation lastLocation;

    private  LocationGetOnLaunch(){
        client = createClient();
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (isUsableLocationType(bdLocation.getLocType())) {
                    lastLocation = bdLocation;
                }
            }
        });
        client.start();
    }

    public static BDLocation getLastLocation(){
        return lastLocation;
    }

    public static void init(){
        if(instance==null){
            instance=new LocationGetOnLaunch();
        }
    }



    /**
     * Returns the existing client if there is one; otherwise builds it with high-accuracy mode and
     * address lookup enabled.
     */
    private LocationClient createClient(){
        if(client ==null){
            client = new LocationClient(MyApplication.appContext);

            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("gcj02");//返回gcj02坐标
            option.setIsNeedAddress(true);
            client.setLocOption(option);
        }
        return client;
    }

    /**
     * Rejects exactly the four listed type codes; every other code counts as usable.
     */
    public boolean isUsableLocationType(int locationType){
        return !(locationType == 62
                || locationType ==63|| locationType ==0 || locationType ==167);
    }

}
