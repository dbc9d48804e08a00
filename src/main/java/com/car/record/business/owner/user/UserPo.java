/*
 * Describes the password-login response: a sessionID that becomes the manager's token and the user
 * record that becomes the current user.
 */
package com.car.record.business.owner.user;

import com.car.record.framework.data.BasePo;

import java.io.Serializable;

public class UserPo extends BasePo
{
    public String sessionID;
    public UserInfo user;
    
    public static class UserInfo extends BasePo implements Serializable{
    	    public String _id;		//用户ID
        	public String phoneNumber;		//用户名
        	public int state;		//状态
        	public int amount;
        	public int balance;
        	public String aliPayAccount;		//支付宝账号
        	public String aliPayName;		//支付宝名称
    	}
}
