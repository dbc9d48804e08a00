/*
 * Response object holding a status code, an info message and a nested Data whose token string is
 * the payload; Data is a non-static inner class.
 */
package com.car.record.business.po;

import com.car.record.framework.data.BasePo;

public class Get7NiuToken extends BasePo {

    /**
     * state：状态吗
     * data中的token 为7牛的token
     */
    public int state;
    public String info;
    public Data data;

    public class Data extends BasePo {
        public String token;
    }
}
