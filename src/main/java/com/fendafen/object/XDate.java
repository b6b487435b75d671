/*
 * Wraps one instant, held as a Date, with a Calendar and a SimpleDateFormat that every call
 * reuses. Field getters load the stored instant into the calendar before each read, so results
 * never depend on the call before them. Formatting and parsing both apply a pattern to the one
 * shared formatter. derive returns a new XDate, while setTimestamp, setTimeOnly, setDateOnly and
 * parse change this one.
 */
package com.fendafen.object;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class XDate extends XObject {
	
	public static final int MILLIS_IN_SECOND = 1000;
	public static final int SECONDS_IN_MINUTE = 60;
	public static final int MINUTES_IN_HOUR = 60;
	public static final int HOURS_IN_DAY = 24;

	public static final int MILLIS_IN_MINUTE = MILLIS_IN_SECOND * SECONDS_IN_MINUTE;
	public static final int MILLIS_IN_HOUR = MILLIS_IN_MINUTE * MINUTES_IN_HOUR;
	/**
	 * 86,400,000 ms per day, which still fits in an int.
	 */
	public static final int MILLIS_IN_DAY = MILLIS_IN_HOUR * HOURS_IN_DAY;
	public static final int SECONDS_IN_HOUR = SECONDS_IN_MINUTE * MINUTES_IN_HOUR;
	public static final int SECONDS_IN_DAY = SECONDS_IN_HOUR * HOURS_IN_DAY;
	public static final int MINUTES_IN_DAY = MINUTES_IN_HOUR * HOURS_IN_DAY;

	/**
	 * The TYPE_ values are Calendar field ids, meant as the type argument of derive(int, int).
	 */
	public static final int TYPE_SECOND = Calendar.SECOND;
	public static final int TYPE_MINUTE = Calendar.MINUTE;
	public static final int TYPE_HOUR = Calendar.HOUR_OF_DAY;
	public static final int TYPE_DAY = Calendar.DAY_OF_YEAR;
	public static final int TYPE_WEEK = Calendar.WEEK_OF_YEAR;
	public static final int TYPE_MONTH = Calendar.MONTH;
	public static final int TYPE_YEAR = Calendar.YEAR;
	
	/**
	 * Milliseconds the default time zone is ahead of UTC at this moment, daylight saving included,
	 * for example 3,600,000 for UTC+1.
	 */
	public static int utcOffset() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis());
	}
	
	public static long timestamp() {
		return System.currentTimeMillis();
	}
	
	public static XDate now() {
		return new XDate();
	}

	/**
	 * calendar and format are scratch objects reused by every method, and date is the instant they
	 * all work on.
	 */
	private Date date = null;
	private Calendar calendar = null;
	private SimpleDateFormat format = null;

	public XDate() {
		this(timestamp());
	}
	
	public XDate(long timestamp) {
		this.calendar = Calendar.getInstance();
		this.format = new SimpleDateFormat();
		this.date = new Date(timestamp);
	}
	
	/**
	 * If parsing fails here, date is still null, so parse falls back to the current time.
	 */
	public XDate(Object date, Object format) {
		this.calendar = Calendar.getInstance();
		this.format = new SimpleDateFormat();
		parse(date, format);
	}
	
	public Date getNative() {
		return date;
	}
	
	@Override
	public boolean isEqual(Object object) {
		return object instanceof XDate ? getTimestamp() == ((XDate)object).getTimestamp(): false;
	}

	@Override
	public int compare(Object object) {
		// A null argument counts as one second earlier, so compare(null) gives 1.
		long difference = object == null ? MILLIS_IN_SECOND: getTimestamp() - ((XDate)object).getTimestamp();
		// Differences of a second or more come back as whole seconds, cut toward zero: 2,500 ms
		// gives 2. Smaller ones give only the sign: 400 ms gives 1, -999 ms gives -1.
		return Math.abs(difference) >= MILLIS_IN_SECOND ? (int)(difference / MILLIS_IN_SECOND): (difference > 0 ? 1: (difference < 0 ? -1: 0));
	}
	
	public int compareTime(XDate date) {
		// Signed difference in seconds of the clock times alone, with date and milliseconds
		// ignored: 10:00:05 against 09:59:50 gives (5-50) + (0-59)*60 + 1*3600 = 15.
		return (getSecond() - date.getSecond()) + (getMinute() - date.getMinute()) * SECONDS_IN_MINUTE + (getHour() - date.getHour()) * SECONDS_IN_MINUTE * MINUTES_IN_HOUR;
	}
	
	public int compareDate(XDate date) {
		// Ordering key rather than a day count: a day difference is at most 30 and a month term at
		// most 371, below the 31 and 380 weights, so the sign orders dates. For example Mar 1
		// against Feb 28 of one year gives -27 + 31 = 4.
		return (getDay() - date.getDay()) + (getMonth() - date.getMonth()) * 31 + (getYear() - date.getYear()) * 380;
	}

	public XString string() {
		return new XString("%d: %s", getTimestamp(), format("dd/MM/yyyy HH:mm:ss.SSS"));
	}
	
	public XString format(Object format) {
		// The pattern stays on the shared formatter until the next format or parse call replaces
		// it.
		this.format.applyPattern(format.toString());
		return new XString(this.format.format(date));
	}
	
	public boolean parse(Object date, Object format) {
		try {
			// A null argument or unparsable text throws here, and that lands in the catch.
			this.format.applyPattern(format.toString());
			this.date = this.format.parse(date.toString());
			return true;
		} catch (Exception e) {
			// On failure a previously held date is kept; the current time is used only when no
			// date exists yet, as in the parsing constructor.
			if (this.date == null) {
				this.date = new Date();
			}
		}
		return false;
	}
	
	public XDate derive(long millis) {
		return new XDate(this.getTimestamp() + millis);
	}
	
	public XDate derive(int type, int value) {
		// The calendar is reset first because other methods leave it holding other instants.
		// Calendar.add carries into larger fields, so adding -1 with TYPE_DAY on Jan 1 gives Dec
		// 31 of the year before.
		calendar.setTime(date);
		calendar.add(type, value);
		return new XDate(calendar.getTime().getTime());
	}

	public long getTimestamp() {
		return date.getTime();
	}

	public void setTimestamp(long timestamp) {
		// Changes the Date object in place, so a reference obtained from getNative sees the new
		// time.
		date.setTime(timestamp);
	}
	
	public int getYear() {
		this.calendar.setTime(date);
		return this.calendar.get(Calendar.YEAR);
	}

	public int getMonth() {
		this.calendar.setTime(date);
		// Calendar months start at 0, so adding 1 gives 1 to 12.
		return this.calendar.get(Calendar.MONTH) + 1;
	}

	public int getWeek() {
		this.calendar.setTime(date);
		return this.calendar.get(Calendar.WEEK_OF_YEAR);
	}

	public int getYearday() {
		this.calendar.setTime(date);
		return this.calendar.get(Calendar.DAY_OF_YEAR);
	}

	public int getWeekday() {
		this.calendar.setTime(date);
		int weekday = this.calendar.get(Calendar.DAY_OF_WEEK);
		// Maps Calendar's Sunday = 1 to Saturday = 7 onto Monday = 1 to Sunday = 7.
		return weekday == 1 ? 7: weekday - 1;
	}

	public int getDay() {
		this.calendar.setTime(date);
		return this.calendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getHour() {
		this.calendar.setTime(date);
		return this.calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		this.calendar.setTime(date);
		return this.calendar.get(Calendar.MINUTE);
	}
	
	public int getSecond() {
		this.calendar.setTime(date);
		return this.calendar.get(Calendar.SECOND);
	}
	
	public XDate setTimeOnly(XDate source) {
		if (source == null) {
			return this;
		}
		// The source fields are read out first because the same calendar is then reloaded with
		// this date.
		this.calendar.setTime(source.date);
		int hour = this.calendar.get(Calendar.HOUR_OF_DAY);
		int minute = this.calendar.get(Calendar.MINUTE);
		int second = this.calendar.get(Calendar.SECOND);
		int millisecond = this.calendar.get(Calendar.MILLISECOND);
		this.calendar.setTime(this.date);
		this.calendar.set(Calendar.HOUR_OF_DAY, hour);
		this.calendar.set(Calendar.MINUTE, minute);
		this.calendar.set(Calendar.SECOND, second);
		this.calendar.set(Calendar.MILLISECOND, millisecond);
		// A new Date replaces the old one, so references taken earlier from getNative no longer
		// follow this object.
		this.date = this.calendar.getTime();
		return this;
	}
	
	public XDate setDateOnly(XDate source) {
		if (source == null) {
			return this;
		}
		// Copies day, month and year from source and keeps this object's time of day; a null
		// source leaves the object unchanged.
		this.calendar.setTime(source.date);
		int day = this.calendar.get(Calendar.DAY_OF_MONTH);
		int month = this.calendar.get(Calendar.MONTH);
		int year = this.calendar.get(Calendar.YEAR);
		this.calendar.setTime(this.date);
		this.calendar.set(Calendar.DAY_OF_MONTH, day);
		this.calendar.set(Calendar.MONTH, month);
		this.calendar.set(Calendar.YEAR, year);
		this.date = this.calendar.getTime();
		return this;
	}
	
}
