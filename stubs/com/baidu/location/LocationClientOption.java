// Stand-in for Baidu location's LocationClientOption: coordinate type, address flag and scan span of a LocationClient.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    String coorType = "wgs84";
    boolean needAddress;
    int scanSpan;

    /** High accuracy (GPS and network) is the only mode here. */
    public void setLocationMode(LocationMode mode) {
    }

    /** "gcj02" converts fixes to China's GCJ-02 grid; anything else keeps WGS-84. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Street and city are looked up for each fix. */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** ms between fixes; under 1000 the client stops after the first fix. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
