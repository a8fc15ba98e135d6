package com.syrovik.happy.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * 显示短时间的提示；网络回调到达时界面可能已关闭，context 为 null 时不显示；
	 * 没有文字时（如 Volley 超时或服务器错误的 getMessage()）也不显示
	 */
	public static void showToast(Context context, String text) {
		if (context != null && text != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showToastContext(Context context, String text) {
		showToast(context, text);
	}
}
