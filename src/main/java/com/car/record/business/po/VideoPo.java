/*
 * A Sprinkles model mapped to the video table, holding one recorded file's path, time span,
 * thumbnail and location.
 */
package com.car.record.business.po;

import java.io.Serializable;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.AutoIncrementPrimaryKey;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * One recorded video file; times are in milliseconds.
 */
@Table("video")
public class VideoPo extends Model implements Serializable {
    @AutoIncrementPrimaryKey
    @Column("id")
    public long id;

    @Column("path")
    public String path;//视频路径

    /**
     * EventStatusPo and VideoUtils subtract this from an event time to get the event's offset
     * within the file.
     */
    @Column("startTime")
    public long startTime;

    @Column("endTime")
    public long endTime;

    @Column("picture")
    public String picture;//缩略图路径

    @Column("city")
    public String city;

    @Column("street")
    public String street;

    @Column("latitude")
    public double latitude;

    @Column("lontitude")
    public double lontitude;
}
