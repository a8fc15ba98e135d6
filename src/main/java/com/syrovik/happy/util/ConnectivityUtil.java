package com.syrovik.happy.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.syrovik.happy.application.HappyApp;
import com.syrovik.happy.ui.LoginActivity;

public class ConnectivityUtil {

	/**
	 * 是否有可用的网络连接；也在后台线程调用，所以不碰界面
	 */
	public static boolean checkNetwork(FragmentActivity activity) {
		return activity != null && isOnline(activity);
	}

	/**
	 * token 过期（status 202）：清除保存的用户，回到登录界面；已经退出登录时不再重复
	 */
	public static void checkToken(FragmentActivity activity) {
		if (activity == null || !HappyApp.loginFlag) {
			return;
		}
		SharePreferencesUtil.clearUser(activity);
		HappyApp.loginFlag = false;
		ToastUtil.showToast(activity, "登录已过期，请重新登录");
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	/**
	 * 列表没有数据时的提示框
	 */
	public static void showDailog(FragmentActivity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("暂无数据")
				.setPositiveButton("确定", null).create().show();
	}

	/**
	 * 没有网络时的提示框，可去系统设置打开网络
	 */
	public static void setDailog(final FragmentActivity activity) {
		new AlertDialog.Builder(activity).setTitle("网络提示").setMessage("网络不可用，是否进行设置？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).create().show();
	}

	public static boolean isOnline(Context context) {
		NetworkInfo info = getManager(context).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isMobileConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isConnected(Context context, int type) {
		NetworkInfo info = getManager(context).getNetworkInfo(type);
		return info != null && info.isConnected();
	}

	private static ConnectivityManager getManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
