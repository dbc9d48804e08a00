package com.car.record.business.po;

import com.car.record.business.owner.user.UserManager;

import java.io.File;
import java.io.Serializable;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.AutoIncrementPrimaryKey;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * One captured event of a video, with its clip and its upload state.
 */
@Table("event_status")
public class EventStatusPo extends Model implements Serializable {

    public enum Type {
        proximity(1), sound(2);

        public final int code;

        Type(int code) {
            this.code = code;
        }
    }

    public enum SoundStatus {
        threshold(1);

        public final int code;

        SoundStatus(int code) {
            this.code = code;
        }
    }

    @AutoIncrementPrimaryKey
    @Column("id")
    public long id;

    @Column("video_id")
    public long videoId;

    @Column("time")
    public long time;//事件时间,毫秒

    @Column("type")
    public int type;//Type.code

    @Column("typeDes")
    public String typeDes;

    @Column("status")
    public int status;//SoundStatus.code

    @Column("statusDes")
    public String statusDes;

    @Column("value")
    public int value;//声音分贝

    @Column("picture")
    public String picture;

    @Column("savedPath")
    public String savedPath;//事件片段路径

    @Column("originalVideoPath")
    public String originalVideoPath;

    @Column("length")
    public int length;//片段秒数

    @Column("city")
    public String city;

    @Column("street")
    public String street;

    @Column("latitude")
    public double latitude;

    @Column("lontitude")
    public double lontitude;

    /**
     * 1 waiting, 2 uploading, 3 public.
     */
    @Column("uploadStatus")
    public int uploadStatus;

    @Column("uploadTag")
    public String uploadTag;

    @Column("uploadCartnumber")
    public String uploadCartnumber;

    @Column("uploadTitle")
    public String uploadTitle;

    @Column("uploadCarType")
    public String uploadCarType;

    @Column("fileNameIn7Niu")
    public String fileNameIn7Niu;

    @Column("shareURL")
    public String shareURL;

    @Column("playURL")
    public String playURL;

    @Column("isShared")
    public boolean isShared;

    /**
     * Set time first. The clip is the last length seconds of the video up to the event, at most the
     * configured short video length, saved beside the video as EVT_<time>.mp4.
     */
    public void setVideoParams(VideoPo video) {
        originalVideoPath = video.path;
        savedPath = new File(new File(video.path).getParentFile(), "EVT_" + time + ".mp4").getPath();
        length = (int) Math.min(UserManager.getInstance().getShortVideoLength(), (time - video.startTime + 999) / 1000);
    }
}
