package com.pelvitia.sdk.aes.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * The date "yyyyMMdd" at index 0 and the time "HHmmssSSS" at index 1, from one clock reading.
	 */
	public static String[] getDateTime() {
		// One Date for both parts, so the date and time can't straddle midnight.
		Date now = new Date();
		return new String[] {new SimpleDateFormat("yyyyMMdd").format(now),
				new SimpleDateFormat("HHmmssSSS").format(now)};
	}
}
