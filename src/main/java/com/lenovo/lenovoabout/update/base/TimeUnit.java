/*
 * Holds millisecond durations for use with delays and timestamps.
 */
package com.lenovo.lenovoabout.update.base;

public class TimeUnit {
	/**
	 * Evaluated in int before widening: 86,400,000 fits in int, so no overflow.
	 */
	public static final long TIME_ONE_DAY = 24 * 60 * 60 * 1000;
	public static final long TIME_ONE_HOUR = 60 * 60 * 1000;
	public static final long TIME_ONE_MINUTIE =  60 * 1000;
	public static final long TIME_ONE_SECOND =  1000;
}
