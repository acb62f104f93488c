package com.ch.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date helpers for the report models: every time a report holds is a UTC string in
 * {@link #UTC_DATE_FORMAT}.
 */
public class DateTimeUtils {

	public static final String UTC_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	public static String getSystemTimeZone() {
		return TimeZone.getDefault().getID();
	}

	public static String convertDateToUTC(Date date) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe and
		// reports are filled from several threads.
		SimpleDateFormat format = new SimpleDateFormat(UTC_DATE_FORMAT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	/**
	 * The time from start to end as hours, minutes, seconds and milliseconds, e.g. "00:01:05.250".
	 */
	public static String calculateEndTime(Date start, Date end) {
		long millis = end.getTime() - start.getTime();
		// Hours do not wrap at 24. For example, 90000000 ms gives 25:00:00.000.
		return String.format("%02d:%02d:%02d.%03d", millis / 3600000, (millis / 60000) % 60, (millis / 1000) % 60,
				millis % 1000);
	}
}
