package com.cydanex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Time helpers; times are epoch milliseconds, UTC.
 */
public class TimeUtils {
	/** The far-future cap for open-ended time intervals: 2100-01-01 UTC. */
	public static long futureTime = 4102444800000L;

	public static long getUTCTime() {
		return System.currentTimeMillis();
	}

	public static String formatDate(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(time));
	}

	/** A span in ms as h:mm:ss, with a minus sign when negative. */
	public static String formatDuration(long millis) {
		long s = Math.abs(millis) / 1000;
		return String.format("%s%d:%02d:%02d", millis < 0 ? "-" : "", s / 3600, s / 60 % 60, s % 60);
	}
}
