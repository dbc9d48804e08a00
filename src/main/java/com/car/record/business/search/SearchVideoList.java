package com.car.record.business.search;

import com.car.record.framework.data.BasePo;

import java.io.Serializable;
import java.util.List;

/**
 * A page of shared videos from the server's video lists: state 0 on success, data.video_list the videos.
 */
public class SearchVideoList extends BasePo {

    public int state;
    public Data data;

    public class Data extends BasePo {
        public List<Video> video_list;
    }

    public static class Video extends BasePo implements Serializable {
        public String video_url;
        public String original_video_url;
        public String share_url;
        public String video_title;
        public String tag;
    }
}
