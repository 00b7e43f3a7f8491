/*
 * Formats the current time with the formatter it is given. DATE_FORMAT_DATE gives year-month-day,
 * using the device's default time zone.
 */
package com.fenrarix.internet;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化
 */
public class TimeUtils {
	public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");

	public static String getCurrentTimeInString(SimpleDateFormat dateFormat) {
		return dateFormat.format(new Date());
	}
}
