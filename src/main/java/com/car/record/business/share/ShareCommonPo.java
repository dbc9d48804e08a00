package com.car.record.business.share;

import com.car.record.framework.data.BasePo;

/**
 * Answer of /index.php/Video/Upload/common: state 0 on success, data holds the share and play URLs.
 */
public class ShareCommonPo extends BasePo {

    public int state;
    public Data data;

    public class Data extends BasePo {
        public String share_url;
        public String video_url;
    }
}
