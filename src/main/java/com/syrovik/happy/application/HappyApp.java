/*
 * Runs once at process start. It resets two flags, initializes RequestManager and the map SDK, and
 * removes any saved user, so every launch starts logged out. Most of the app's shared state lives
 * in the public static fields below. They keep their values until the process dies, and only
 * Logoutflag and Baoxiaoflag are reset here.
 */
package com.syrovik.happy.application;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.syrovik.happy.data.RequestManager;
import com.syrovik.happy.model.Banner;
import com.syrovik.happy.model.LocationModel;
import com.syrovik.happy.util.SharePreferencesUtil;

import java.util.ArrayList;

public class HappyApp extends Application {
	public static CharSequence code = "";
	public static boolean loadFlag = false;
	public static boolean Baoxiaoflag = false;
	public static boolean zanflag = false;
	public static boolean Connetflag = false;
	public static boolean Picxiaoflag = false;
	/**
	 * zanFlag, with a capital F, is the field read and written by getIsDetailZanflag and
	 * setIsDetailZanflag. zanflag above is a separate field.
	 */
	public static boolean zanFlag = false;
	public static boolean loginFlag = false;
	public static boolean yuyueguahao = false;
	public static boolean zaixianyuyue = false;
	public static boolean zaixianbaoming = false;
	public static boolean whichflag = false;
	public static boolean clickoutflag = false;
	public static boolean subOK = false;
	public static boolean Logoutflag = true;
	public static String Picxiao;
	public static String LOCATION = null;
	public static LocationModel mylocation;
	
	/**
	 * A single list for the whole process. getBanner returns this same instance, so anything added
	 * to it is seen by every later caller.
	 */
	static ArrayList<ArrayList<Banner>> mList = new ArrayList<ArrayList<Banner>>();

	@Override
	public void onCreate() {
		super.onCreate();
		setUserClickLogoutflag(true);
		setBaoxiaoflag(false);
		RequestManager.init(this);
		SDKInitializer.initialize(getApplicationContext());
		// 启动时清除已保存的用户
		if (SharePreferencesUtil.getUser(this) != null) {
			SharePreferencesUtil.clearUser(this);
		}
	}

	public static ArrayList<ArrayList<Banner>> getBanner() {
		return mList;
	}

	public static boolean getBaoxiaoflag() {
		return Baoxiaoflag;
	}

	/**
	 * Returns the value just stored, which is always the argument.
	 */
	public static boolean setBaoxiaoflag(boolean flag) {
		Baoxiaoflag = flag;
		return Baoxiaoflag;
	}

	public static boolean getIsDetailZanflag() {
		return zanFlag;
	}

	public static void setIsDetailZanflag(boolean flag) {
		zanFlag = flag;
	}

	public static boolean getWhichFlag() {
		return whichflag;
	}

	public static boolean setWhichFlag(boolean flag) {
		whichflag = flag;
		return whichflag;
	}

	public static boolean getUserClickLogoutflag() {
		return Logoutflag;
	}

	public static boolean setUserClickLogoutflag(boolean flag) {
		Logoutflag = flag;
		return Logoutflag;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
