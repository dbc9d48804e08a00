/*
 * Sprinkles model stored in the location table, with one row per recorded position holding its
 * picture and video paths, speed, address parts and fix details. Each @Column string is the
 * database column name. Renaming a Java field therefore leaves the stored column unchanged, while
 * editing the string maps the field to a different column. Being Serializable lets an instance be
 * written out with Java serialization.
 */
package com.car.record.business.po;

import java.io.Serializable;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.AutoIncrementPrimaryKey;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("location")
public class LocationPo extends Model implements Serializable {
    /**
     * The database assigns this on insert because of AutoIncrementPrimaryKey; a new instance that
     * has not been saved keeps the Java default of 0.
     */
    @AutoIncrementPrimaryKey
    @Column("id")
    public long id;

    @Column("time")
    public long time;

    @Column("picture")
    public String picture;//照片路径

    @Column("path")
    public String path;//视频路径

    @Column("speed")
    public float speed;//速度

    //地址描述信息
    @Column("address")
    public String address;

    @Column("altitude")
    public double altitude;

    @Column("city")
    public String city;

    @Column("cityCode")
    public String cityCode;

    @Column("direction")
    public String  direction;

    @Column("street")
    public String street;

    @Column("streetNumber")
    public String streetNumber;

    @Column("floor")
    public String floor;

    @Column("locType")
    public int locType;

    @Column("latitude")
    public double latitude;

    /**
     * Both the field and the column keep the spelling lontitude, so queries must use that exact
     * name.
     */
    @Column("lontitude")
    public double  lontitude;

    @Column("networkLocationType")
    public double networkLocationType;

    @Column("operators")
    public double  operators;

    @Column("district")
    public double  district;

    @Column("satelliteNumber")
    public double  satelliteNumber;

    /**
     * Each has* flag is its own column and is independent of the value field it names; nothing in
     * this class ties the flag to its value.
     */
    @Column("hasAddr")
    public boolean hasAddr;

    @Column("hasAltitude")
    public boolean hasAltitude;

    @Column("hasRadius")
    public boolean hasRadius;

    @Column("hasSateNumber")
    public boolean hasSateNumber;

    @Column("hasSpeed")
    public boolean hasSpeed;

    @Column("radius")
    public float  radius;

    @Override
    public String toString() {
        // The output is labelled CarLocationPo rather than LocationPo and lists every column
        // field, so log searches should look for that label.
        return "CarLocationPo{" +
                "id=" + id +
                ", time=" + time +
                ", picture='" + picture + '\'' +
                ", path='" + path + '\'' +
                ", speed=" + speed +
                ", address='" + address + '\'' +
                ", altitude=" + altitude +
                ", city='" + city + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", direction='" + direction + '\'' +
                ", street='" + street + '\'' +
                ", streetNumber='" + streetNumber + '\'' +
                ", floor='" + floor + '\'' +
                ", locType=" + locType +
                ", latitude=" + latitude +
                ", lontitude=" + lontitude +
                ", networkLocationType=" + networkLocationType +
                ", operators=" + operators +
                ", district=" + district +
                ", satelliteNumber=" + satelliteNumber +
                ", hasAddr=" + hasAddr +
                ", hasAltitude=" + hasAltitude +
                ", hasRadius=" + hasRadius +
                ", hasSateNumber=" + hasSateNumber +
                ", hasSpeed=" + hasSpeed +
                ", radius=" + radius +
                '}';
    }
}
