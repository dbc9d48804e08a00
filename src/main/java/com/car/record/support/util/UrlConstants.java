/*
 * Holds the server address parts and endpoint paths, with buildUrl joining protocol, API host and
 * a path into a full URL.
 */
package com.car.record.support.util;

/**
 * 网络地址接口定义
 */
public class UrlConstants {
	public final static String PROTOCOL = "http://";
	// host:port of the app's server and of the Qiniu form upload, from system properties
	public final static String API_HOST = System.getProperty("car.record.api.host", "127.0.0.1:8765");
	public final static String UPLOAD_HOST = System.getProperty("car.record.upload.host", "127.0.0.1:8765");

	public final static String SESSION_PATH = "/api/session";
	public final static String QQ_LOGIN_PATH = "/index.php/User/Login/qq.html";


	public final static String QINIU_TOKEN_PATH = "/index.php/Storage/Qiniu/get_token";

	public static final String SESSION_API_PATH = "/api/session";
	/**
	 * Has three %s slots, for os, versions and token, which must be filled with String.format
	 * before buildUrl.
	 */
	public static final String CONFIG_PATH = "/index.php/Config/App/get_config/os/%s/versions/%s/token/%s";
	public static final String CATCH_SUBMIT_PATH = "/index.php/Action/Catch/submit";
	public static final String VIDEO_UPLOAD_PATH = "/index.php/Video/Upload/common";
	public static final String VIDEO_SEARCH_PATH = "/index.php/Video/Lists/serach";
	public static final String VIDEO_NEAR_SEARCH_PATH = "/index.php/Video/Lists/near_serach";
	public static final String VIDEO_RECENTLY_HOT_PATH = "/index.php/Video/Lists/recentlyhot";
	public static final String MY_VIDEO_LIST_PATH = "/index.php/Video/Lists/get_my_video_list";
	public static final String CATCH_SUBMIT_ALT_PATH = "/index.php/Action/Catch/submit";
	
	/**
	 * Concatenates PROTOCOL and API_HOST directly, so path must begin with a slash, as every path
	 * constant here does; UPLOAD_HOST is never used here.
	 */
	public static String buildUrl(String path){
		return PROTOCOL + API_HOST + path;
	}
}
