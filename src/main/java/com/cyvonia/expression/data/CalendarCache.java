/*
 * A small shared pool of Calendar objects. get takes one, or creates one when the pool is empty,
 * and clears it. put returns it to the pool, which keeps at most 16, and the caller must not use
 * that Calendar afterwards.
 */
package com.cyvonia.expression.data;

import java.util.ArrayDeque;
import java.util.Calendar;

/**
 * 可重复使用的Calendar缓存。用get取出，用完后用put放回。
 */
public final class CalendarCache {
	private static final int MAX_SIZE = 16;
	private static final ArrayDeque<Calendar> CACHE = new ArrayDeque<Calendar>();

	private CalendarCache() {
	}

	/**
	 * @return 一个清空了的Calendar
	 */
	public static Calendar get() {
		Calendar cal;
		synchronized (CACHE) {
			cal = CACHE.poll();
		}
		if (cal == null) {
			cal = Calendar.getInstance();
		}
		cal.clear();
		return cal;
	}

	/**
	 * @return 设置为给定毫秒数的Calendar
	 */
	public static Calendar get(long millis) {
		Calendar cal = get();
		cal.setTimeInMillis(millis);
		return cal;
	}

	public static void put(Calendar cal) {
		synchronized (CACHE) {
			if (CACHE.size() < MAX_SIZE) {
				CACHE.push(cal);
			}
		}
	}
}
