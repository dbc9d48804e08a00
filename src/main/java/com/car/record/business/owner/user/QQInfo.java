/*
 * Holds a QQ login response: state and info, plus data carrying a token and the user's profile.
 * Every nested class implements Serializable like the outer one, so the whole response can go into
 * a Bundle or be written out.
 */
package com.car.record.business.owner.user;

import com.car.record.framework.data.BasePo;

import java.io.Serializable;

public class QQInfo extends BasePo implements Serializable {

    public int state;

    public QQDataInfo data;

    public String info;

    public static class QQDataInfo extends BasePo implements Serializable {

        public String token;

        public UserInfo userinfo;
    }

    /**
     * All profile values, including times, sex and status, are kept as raw strings.
     */
    public static class UserInfo extends BasePo implements Serializable {

        public String last_login_ip;

        public String last_login_time;

        public String uid;

        public String sex;

        public String headimgurl;

        public String created;

        public String status;

        public String nickname;

        public String username;

        public String city;

        public String country;

        public String province;
    }
}
