// Stand-in for Baidu location's BDLocation: one result of LocationClient (fix, address, operator).
package com.baidu.location;

public class BDLocation {

    /** Result types as Baidu numbers them: 61 GPS fix, 161 network fix, 62 no fix. */
    static final int TypeGpsLocation = 61;
    static final int TypeNetWorkLocation = 161;
    static final int TypeCriteriaException = 62;

    int locType = TypeCriteriaException;
    double latitude;
    double longitude;
    float speed;
    String street;
    String city;
    int operators;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** km/h */
    public float getSpeed() {
        return speed;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    /** 0 unknown, 1 China Mobile, 2 China Unicom, 3 China Telecom. */
    public int getOperators() {
        return operators;
    }
}
