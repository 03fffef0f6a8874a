/*
 * Formats a Date for display in three fixed patterns with a China locale. Each call builds a new
 * SimpleDateFormat, so calls from different threads share no formatter state.
 */
package com.allatia.showclass.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期显示格式
 */
public class DateTimeUtil {

	/** 日期，如 2015-06-01（有效期、评价、预约时间） */
	public static String getFormatDate(Date date) {
		// A null date makes format throw NullPointerException.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/** 月日，如 06月01日（“…开课”） */
	public static String getFormatDate2(Date date) {
		return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(date);
	}

	/** 日期和时间，如 2015-06-01 14:30（订单、消息时间） */
	public static String getFormatDateTime(Date date) {
		// HH uses a 24-hour clock, so 2:30 pm shows as 14:30.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}
}
