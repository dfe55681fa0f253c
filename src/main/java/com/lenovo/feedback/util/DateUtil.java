package com.lenovo.feedback.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/** The time shown with a topic or a reply: the time of day today, else the date and time. */
	public static String getDateString(long time) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date date = new Date(time);
		if (day.format(date).equals(day.format(new Date()))) {
			return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
	}

	public static String formatDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
	}

	public static String formatChineseSecond(long time) {
		return new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA).format(new Date(time));
	}
}
