package com.syrovik.happy.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class TextUtil {
	/** 预约日期控件显示的格式，与 DatePickerPopWindow 一致 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern NUMBER = Pattern.compile("^\\d+$");

	public static boolean isEmptyString(String text) {
		return text == null || text.length() == 0;
	}

	/** 手机号码：1 开头的 11 位数字 */
	public static boolean isPhoneNumber(String text) {
		return text != null && PHONE.matcher(text).matches();
	}

	public static boolean isNumber(String text) {
		return text != null && NUMBER.matcher(text).matches();
	}

	/**
	 * 把预约日期的显示文字转为提交的 subTime（秒级时间戳），无法解析时原样返回
	 */
	public static String getTime(String dateText) {
		try {
			long millis = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(dateText).getTime();
			return String.valueOf(millis / 1000);
		} catch (ParseException e) {
			return dateText;
		}
	}
}
