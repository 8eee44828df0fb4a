/*
 * Checks DateUtils' date maths against dates built relative to the current day, so each run tests
 * today's calendar.
 */
package com.normerix.pregnant.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

/** The date maths the profile and settings screens rest on. */
public class DateUtilsTest {

	/**
	 * Locale.US keeps the digits of the yyyy-MM-dd text ASCII, whatever the machine's default
	 * locale.
	 */
	private static String day(int field, int amount) {
		Calendar cal = Calendar.getInstance();
		cal.add(field, amount);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
	}

	@Test
	public void beforeNowCountsTodayAndThePastOnly() {
		// Today counts as before now and tomorrow does not; empty and null input give false rather
		// than throwing.
		assertTrue(DateUtils.isBeforeNowDate(day(Calendar.DATE, 0)));
		assertTrue(DateUtils.isBeforeNowDate(day(Calendar.DATE, -3)));
		assertFalse(DateUtils.isBeforeNowDate(day(Calendar.DATE, 1)));
		assertFalse(DateUtils.isBeforeNowDate(""));
		assertFalse(DateUtils.isBeforeNowDate(null));
	}

	@Test
	public void dayDistanceDropsTheDirection() {
		assertEquals(10, DateUtils.getDateDistance(day(Calendar.DATE, -10)));
		// Text that does not parse gives 0.
		assertEquals(0, DateUtils.getDateDistance("not a date"));
	}

	@Test
	public void monthDistanceCountsFullMonthsOfThePast() {
		// Three months back gives 3. One day later than that gives 2, because the third month is
		// not yet full. A date in the future gives 0.
		assertEquals(3, DateUtils.getDateMonthDistance(day(Calendar.MONTH, -3)));
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -3);
		cal.add(Calendar.DATE, 1);
		String dayAfter = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
		assertEquals(2, DateUtils.getDateMonthDistance(dayAfter));
		assertEquals(0, DateUtils.getDateMonthDistance(day(Calendar.MONTH, 2)));
	}

	@Test
	public void todayIsTellsSecondsOfTodayFromYesterday() {
		// The value is in seconds, not milliseconds, as isTodayWithDateTime takes; 24 hours
		// earlier falls on yesterday.
		long now = System.currentTimeMillis() / 1000;
		assertTrue(DateUtils.isTodayWithDateTime(now));
		assertFalse(DateUtils.isTodayWithDateTime(now - 24 * 60 * 60));
	}
}
