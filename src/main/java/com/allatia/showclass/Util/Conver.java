package com.allatia.showclass.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串转日期
 */
public class Conver {

	/** Parses a yyyy-MM-dd date (as ClassTimeActivity returns it). */
	public static Date ConverToDate(String text) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(text);
	}
}
