/*
 * Time helpers: formats a millisecond duration as hours, minutes and seconds, formats the current
 * time with a caller's pattern, and parses short timespan strings such as 2w into milliseconds.
 */
package com.dorritro.android.player.support.common;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeUtil {
	/**
	 * 转换时间显示格式，HH:mm:ss
	 * @param duration 持续时间(毫秒)
	 * @return 格式化后的时间
	 */
	public static String formatDuration(long duration) {		
		// Example: 3,725,000 ms is 3725 s, giving 01:02:05; hours do not wrap at 24, so 100 hours
		// prints as 100.
		long second = duration / 1000;
		long hour = second / 60 / 60;
		long minute = (second / 60) % 60;
		long seconds = second % 60;
		return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, seconds);
	}	
	
	/**
	 * 获得格式化的当前时间
	 * @param cv 时间格式
	 * @return 格式化后的时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatTime(String cv){
		SimpleDateFormat sip = new SimpleDateFormat(cv);
		return sip.format(new Date()).toString();		
	}
	
	public static long timespanToMillis(String timespan) throws ParseException {
		
		Pattern pattern = Pattern.compile("(-?\\d+\\.?\\d*)([\\w]{0,1})", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(timespan);
		long millis;
		if (matcher.matches()) {
			double num = Double.parseDouble(matcher.group(1));
			String unit = matcher.group(2).toLowerCase();
			// A bare number counts as days; m is a 30-day month and y a 360-day year. Example:
			// 1.5h gives 5,400,000. Any other trailing character, or text not of the form number
			// plus at most one character, raises ParseException.
			if (unit.equals("d") || unit.length() == 0) {
				millis = (long) (num * 1e3 * 3600 * 24);
			} else if (unit.equals("h")) {
				millis = (long) (num * 1e3 * 3600);
			} else if (unit.equals("w")) {
				millis = (long) (num * 1e3 * 3600 * 24 * 7);
			} else if (unit.equals("m")) {
				millis = (long) (num * 1e3 * 3600 * 24 * 30);
			} else if (unit.equals("y")) {
				millis = (long) (num * 1e3 * 3600 * 24 * 360);
			} else {
				throw new ParseException(timespan, 0);
			}
		} else {
			throw new ParseException(timespan, 0);
		}
		return millis;
	}

}
