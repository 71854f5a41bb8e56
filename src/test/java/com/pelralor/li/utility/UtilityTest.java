/*
 * Checks Utility's day-count helpers with plain JUnit, without the Robolectric runner.
 */
package com.pelralor.li.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilityTest {

	@Test
	public void dateIntervalCountsDaysAcrossMonthsYearsAndRollovers() {
		// The interval is end minus start in days, with 1-based months: September 2014 gives 30,
		// Sep 2014 to Feb 2015 gives 30+31+30+31+31 = 153, and going back to August gives -31.
		assertEquals(30, Utility.dateInterval(2014, 9, 1, 2014, 10, 1));
		assertEquals(29, Utility.dateInterval(2016, 2, 1, 2016, 3, 1));
		assertEquals(153, Utility.dateInterval(2014, 9, 1, 2015, 2, 1));
		assertEquals(-31, Utility.dateInterval(2014, 9, 1, 2014, 8, 1));
	}

	@Test
	public void daysOfMonthFollowLeapYears() {
		// 2016 is a leap year; 1900 is divisible by 100 but not by 400, so February has 28 days.
		assertEquals(29, Utility.get_days_of_month(2, 2016));
		assertEquals(28, Utility.get_days_of_month(2, 1900));
		assertEquals(30, Utility.get_days_of_month(9, 2015));
		assertEquals(31, Utility.get_days_of_month(12, 2015));
	}
}
