/*
 * Formats durations and dates as strings. The colon formats split a count into hours, minutes and
 * seconds, and pad each part below 10 with a zero. The millisecond variants first divide by 1000,
 * dropping any remainder. The last two methods use SimpleDateFormat to format a day string and to
 * parse text into epoch milliseconds.
 */
package com.syrarel.umooc.util;

import com.syrarel.core.utils.ResourceUtils;
import com.syrarel.dongcai.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	/**
	 * Takes milliseconds. For example, 3725000 becomes 3725 s, which is 1 h, 2 min and 5 s, giving
	 * 01:02:05. Hours are not wrapped, so 100 hours prints as 100.
	 */
	public static String longTimeToString(long m) {
		String time = "";
		m = m / 1000;
		int second = (int) (m % 60);
		int minutes = (int) ((m / 60) % 60);
		int h = (int) (m / 60 / 60);

		if (h > 9)
			time += h + ":";
		else
			time += "0" + h + ":";

		if (minutes > 9)
			time += minutes + ":";
		else
			time += "0" + minutes + ":";

		if (second > 9)
			time += second;
		else
			time += "0" + second;

		return time;
	}
	
	public static String lToS(long l){
		String time = "";
		l = l / 1000;
		int second = (int) (l % 60);
		// Minutes are not reduced modulo 60, so 3725000 ms gives 62:05.
		int minutes = (int) (l / 60);
		
		if (minutes > 9)
			time += minutes + ":";
		else
			time += "0" + minutes + ":";

		if (second > 9)
			time += second;
		else
			time += "0" + second;

		return time;
	}
	
	/**
	 * Uses localized unit strings. Minutes are left out when they are zero. When seconds are zero
	 * but minutes are not, the clock string takes the place of the seconds part. For example,
	 * 65000 ms gives 01 plus the minute string, then 05 plus the second string.
	 */
	public static String lToSChinese(long l){
		String time = "";
		l = l / 1000;
		int second = (int) (l % 60);
		int minutes = (int) (l / 60);
		
		if (minutes > 9)
			time += minutes + ResourceUtils.getString(R.string.minute);
		else if(minutes > 0)
			time += "0" + minutes + ResourceUtils.getString(R.string.minute);
		
		if (second == 0&&minutes>0)
			time += ResourceUtils.getString(R.string.clock);
		else{
			if (second > 9)
				time += second;
			else
				time += "0" + second;
			time += ResourceUtils.getString(R.string.second);
		}

		return time;
	}

	/**
	 * Same layout as longTimeToString but takes seconds, so 59 gives 00:00:59.
	 */
	public static String secondToString(long seconds) {
		String time = "";
		int second = (int) (seconds % 60);
		int minutes = (int) ((seconds / 60) % 60);
		int h = (int) (seconds / 60 / 60);

		if (h > 9)
			time += h + ":";
		else
			time += "0" + h + ":";

		if (minutes > 9)
			time += minutes + ":";
		else
			time += "0" + minutes + ":";

		if (second > 9)
			time += second;
		else
			time += "0" + second;

		return time;
	}

	public static String timeToString(long seconds) {
		String time = "";
		int second = (int) (seconds % 60);
		int minutes = (int) ((seconds / 60) % 60);
		int h = (int) (seconds / 60 / 60);

		if (h > 9)
			time += h + ":";
		else
			time += "0" + h + ":";

		if (minutes > 9)
			time += minutes + ":";
		else
			time += "0" + minutes + ":";

		if (second > 9)
			time += second;
		else
			time += "0" + second;

		return time;
	}

	public static String loadTime(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(date);
	}

	/**
	 * Parses with the given pattern. On any exception it prints the stack trace and returns the
	 * current time.
	 */
	public static long strToDate(String dateFormat, String dateString) {
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		try {
			return formatter.parse(dateString).getTime();
		} catch (Exception es) {
			es.printStackTrace();
		}
		return new Date().getTime();
	}
}
