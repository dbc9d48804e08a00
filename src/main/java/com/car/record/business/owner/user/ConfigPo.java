/*
 * Holds a configuration response: state and info, and under data.config the tag tree, a video URL
 * path, the allowed video lengths and their default.
 */
package com.car.record.business.owner.user;

import com.car.record.framework.data.BasePo;

public class ConfigPo extends BasePo {

    public Data data;

    public String info;

    public int state;

    /**
     * Needs both data and data.config to be non-null, or a NullPointerException is thrown.
     */
    public int getShortVideoLength() {
        return data.config.video_length_default;
    }

    /**
     * The nested classes are inner, not static, so each instance belongs to an enclosing ConfigPo.
     */
    public class Data extends BasePo {

        public Config config;

    }

    public class Config extends BasePo {

        public Tag[] tags;

        public String video_url_path;

        public int[] video_length;

        public int video_length_default;
    }

    /**
     * A selectable label whose trees are a second level of selectable labels.
     */
    public class Tag extends BasePo {

        public boolean selected;

        public String label;

        public Tree[] trees;
    }

    public class Tree extends BasePo {

        public boolean selected;

        public String label;
    }
}
