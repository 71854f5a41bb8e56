package com.pelralor.li.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilityTest {

	@Test
	public void dateIntervalCountsDaysAcrossMonthsYearsAndRollovers() {
		assertEquals(14, Utility.dateInterval(2014, 9, 1, 2014, 9, 15));
		assertEquals(30, Utility.dateInterval(2014, 9, 1, 2014, 10, 1));
		assertEquals(29, Utility.dateInterval(2016, 2, 1, 2016, 3, 1));
		assertEquals(153, Utility.dateInterval(2014, 9, 1, 2015, 2, 1));
		assertEquals(-31, Utility.dateInterval(2014, 9, 1, 2014, 8, 1));
		assertEquals(-1, Utility.dateInterval(2015, 1, 1, 2014, 12, 31));
		// SearchByDateDialog gives a December pick as month 0 of the next year
		assertEquals(Utility.dateInterval(2014, 9, 1, 2014, 12, 20),
				Utility.dateInterval(2014, 9, 1, 2015, 0, 20));
		assertEquals(Utility.dateInterval(2014, 9, 1, 2015, 1, 5),
				Utility.dateInterval(2014, 9, 1, 2014, 13, 5));
		assertEquals(-122, Utility.dateInterval(2014, 13, 1, 2014, 9, 1));
	}

	@Test
	public void daysOfMonthFollowLeapYears() {
		assertEquals(29, Utility.get_days_of_month(2, 2016));
		assertEquals(29, Utility.get_days_of_month(2, 2000));
		assertEquals(28, Utility.get_days_of_month(2, 2015));
		assertEquals(28, Utility.get_days_of_month(2, 1900));
		assertEquals(31, Utility.get_days_of_month(1, 2015));
		assertEquals(30, Utility.get_days_of_month(9, 2015));
		assertEquals(31, Utility.get_days_of_month(12, 2015));
	}

	@Test
	public void dayAfterNDayIsTheDateButtonText() {
		assertEquals("09月01日", Utility.getDayAfterNDay(2014, 9, 1, 0));
		assertEquals("09月15日", Utility.getDayAfterNDay(2014, 9, 1, 14));
		assertEquals("01月01日", Utility.getDayAfterNDay(2014, 9, 1, 122));
		assertEquals("02月29日", Utility.getDayAfterNDay(2016, 2, 1, 28));
	}
}
