/*
 * Reads app package data, device identity and screen metrics through one application context taken
 * from MyApplication when the class loads. Package lookups catch their failures and return an
 * empty string, 0 or null instead, and display metrics are fetched once and cached.
 */
package com.car.record.support.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.car.record.MyApplication;

public class SystemUtil {
	/**
	 * Copied once at class initialization, so if MyApplication.appContext is still null then,
	 * every method here sees null.
	 */
	private static Context appContext = MyApplication.appContext;

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public static String getVersionName() {
		String versionName = "";
		try {
			PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0); 
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	
	public static int getVersionCode(){
		try {
			return  appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	
	/**
	 * 获取设备信息
	 */
	public static String getDeviceModelInfo(){
		// Joins SDK level, manufacturer and model with underscores, for example 19_Maker_Model.
		return Build.VERSION.SDK + "_" + Build.MANUFACTURER + "_" + Build.MODEL;
	}
	
	/**
	 * 获取当前设备的唯一标示
	 */
	public static String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) 
				appContext.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		// When telephony reports no id, a fixed string of fifteen zeros is returned, so all such
		// devices share one value.
		if(deviceId == null){
			deviceId = "000000000000000";
		}
		return deviceId;
	}
	
	private static DisplayMetrics displayMetrics;
	public static DisplayMetrics getDisplayMetrics(){
		// Filled on the first call only; later rotation or display changes are not reflected in
		// the cached object.
		if(displayMetrics == null){
			displayMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) 
					appContext.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(displayMetrics);
		}
		return displayMetrics;
	}
	
	/**
	 * 获取apk安装路径
	 */
	public static String getApkSourceDir(){
		String sourceDir = null;
		try {
			PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			sourceDir = packageInfo.applicationInfo.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return sourceDir;
	}
}
