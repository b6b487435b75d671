/*
 * Static helpers that format prices, parse "yyyy-MM-dd HH:mm:ss" timestamps (a "T" separator is
 * also accepted) and shift them by a caller's offset minus a 4- or 5-hour correction, and count
 * weekdays from now. The parsers share getAdjustedDLSHour, which picks the correction from whether
 * the parsed date falls in daylight time in the JVM default zone. Others make random ids, find the
 * latest date in an array and build midnight and hour-relative dates.
 */
package com.evveren.connection.cqg;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public class MNUtil {

	public static String formatPrice(double d) {
		// Uses the default locale's number format, grouping included, with at most two decimals,
		// so 1234.567 gives "1,234.57" in a US-style locale.
		NumberFormat df =  DecimalFormat.getNumberInstance();
		df.setMaximumFractionDigits(2);
		return df.format(d);
	}
	
	//------------------------------------------------------
	public static Date getDate(String s,long utcTimeOffset) {
		// An offset of exactly 0 counts as missing and yields null, as does unparseable text.
		// Otherwise the result is the parsed time plus utcTimeOffset minus 4 or 5 hours; e.g. an
		// offset of 3,600,000 on a daylight-time date nets minus 3 hours.
		if ( s == null || utcTimeOffset==0 ) return null;
		try { 
			s = s.replace('T', ' ');
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 				
			Date date = sdf.parse(s);
			int delta = getAdjustedDLSHour(date);
			date.setTime(date.getTime()+utcTimeOffset-(1000*3600*delta));
			return date;
		} catch (ParseException e) { e.printStackTrace(); return null; }
	}
	//------------------------------------------------------
	public static String getDatetime(String s,long utcTimeOffset) {
		// Applies the same shift as getDate, then formats with "E" as the short weekday name in
		// the default locale; null input, a zero offset or a parse failure give "".
		if ( s == null || utcTimeOffset==0 ) return "";
		try { 
			s = s.replace('T', ' ');
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			Date date = sdf.parse(s);
			int delta = getAdjustedDLSHour(date);
			date.setTime(date.getTime()+utcTimeOffset-(1000*3600*delta));
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd E HH:mm:ss" ); 
			return sdf2.format(date);
		} catch (ParseException e) { e.printStackTrace(); return ""; }
	}
	//------------------------------------------------------
	public static long geTimeMS(String s, long delta) { 
		// Does the same computation as getDate but returns epoch milliseconds, with 0 for null
		// input, a zero delta or unparseable text.
		if ( s==null || delta == 0) return 0;
		try { 
			s = s.replace('T', ' ');
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			Date aDate = sdf.parse(s);
			int hourDelta = getAdjustedDLSHour(aDate);
			aDate.setTime(aDate.getTime()+delta-(1000*3600*hourDelta));
			return aDate.getTime();
		} catch (ParseException e) { e.printStackTrace(); return 0; }
	}
	//------------------------------------------------------
	public static long getMilliscondsRelativeToBaseTime(String s,int direction) {  //days
		// Walks |direction| weekdays from now, forward or back, and counts a step only when it
		// lands Monday to Friday. For example, direction 1 on a Friday steps through Saturday and
		// Sunday and stops on Monday, and direction 0 leaves now unchanged. Any exception, a null
		// s included, gives 0.
		try {
		
			s = s.replace('T', ' ');
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			Date date = sdf.parse(s);
			Calendar cal = Calendar.getInstance();
			Date currentDate = new Date();
			int delta = getAdjustedDLSHour(date);
			// Here the hour correction is added to now instead of subtracted from the parsed time,
			// though it is still chosen from the parsed date.
			currentDate.setTime(currentDate.getTime() + (1000*3600*delta));
			cal.setTime(currentDate);
			int numberOfDays = 0;
	        while (numberOfDays < Math.abs(direction)) {
	            if (direction > 0) {
	            	cal.add(Calendar.DAY_OF_MONTH, 1);
	            } else if(direction < 0){
	            	cal.add(Calendar.DAY_OF_MONTH, -1);
	            }
	            int day = cal.get(Calendar.DAY_OF_WEEK);
	            if ((day != Calendar.SATURDAY) && (day != Calendar.SUNDAY)) {
	                numberOfDays++;
	            }
	        }
	        currentDate.setTime(cal.getTimeInMillis());
			return currentDate.getTime() - date.getTime();
		} catch (Exception e) { e.printStackTrace(); return 0; }
	}
	//------------------------------------------------------
	public static long getUTCTimeInMillis(int direction) {  //days
		try {
			// Runs the same weekday walk as getMilliscondsRelativeToBaseTime from now plus 4
			// hours, or plus 5 when the default zone is not in daylight time, and returns the
			// absolute time.
			Calendar cal = Calendar.getInstance();
			Date currentDate = new Date();
			if(cal.getTimeZone().inDaylightTime(currentDate)){
				currentDate.setTime(currentDate.getTime() + (1000*3600*4));
			}else{
				currentDate.setTime(currentDate.getTime() + (1000*3600*5));	
			}
			cal.setTime(currentDate);
			int numberOfDays = 0;
	        while (numberOfDays < Math.abs(direction)) {
	            if (direction > 0) {
	            	cal.add(Calendar.DAY_OF_MONTH, 1);
	            } else if(direction < 0){
	            	cal.add(Calendar.DAY_OF_MONTH, -1);
	            }
	            int day = cal.get(Calendar.DAY_OF_WEEK);
	            if ((day != Calendar.SATURDAY) && (day != Calendar.SUNDAY)) {
	                numberOfDays++;
	            }
	        }
	        currentDate.setTime(cal.getTimeInMillis());
			return currentDate.getTime(); 
		} catch (Exception e) { e.printStackTrace(); return 0; }
	}
	public static long getUTCTimeInMilliAtHours(int hour) {
		try {
			// Gives today at hour:00:00 in the default zone plus 4 or 5 hours, depending on the
			// current daylight state; milliseconds are not cleared and keep the current clock's
			// value.
			Calendar cal = Calendar.getInstance();
			boolean isDST = cal.getTimeZone().inDaylightTime(new Date());
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			Date result = cal.getTime();
			if(isDST){
				result.setTime(result.getTime() + (1000*3600*4));
			}else{
				result.setTime(result.getTime() + (1000*3600*5));	
			}
			return result.getTime();
		} catch (Exception e) { e.printStackTrace(); return 0; }
	}
	//------------------------------------------------------
	private static Date getAdjustedDST(Date date)
	{
		TimeZone defaultTZ = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("EST"));
		Calendar cal = Calendar.getInstance();
		if(cal.getTimeZone().inDaylightTime(new Date())){
			cal.add(Calendar.HOUR, 1);
		}
		Date defaultDate = cal.getTime();
		int h = defaultDate.getHours();
		cal = Calendar.getInstance();
		cal.setTime(date);
		int offSet = Math.abs(cal.getTime().getHours() - h); 
		if(offSet==1)
			cal.set(Calendar.HOUR_OF_DAY, h);
		TimeZone.setDefault(defaultTZ);
		return cal.getTime();
	}
	/**
	 * The absolute value keeps ids non-negative, and 0 is possible when nextLong % (max-min) is
	 * -1.
	 */
	public static long randUID() { return Math.abs(randLong(1,Long.MAX_VALUE)); }
	public static long randLong(long min, long max) { 
		// Java's % keeps the dividend's sign, so results fall between -(max-min)+min and max, both
		// exclusive, not only within [min, max).
		return (new Random().nextLong())%(max-min) + min;
	}
	//------------------------------------------------------
	public static void print(String s) { System.out.println("MNUtil: "+s); }
	//------------------------------------------------------------------------
	public static Date getLatestDateTime(Date[] aDateArray) {
		// Returns the latest non-null date, or null when the array is null, empty or all null;
		// seeding with the first non-null entry keeps after() from ever receiving null.
		if ( aDateArray==null || aDateArray.length == 0 ) return null;
		Date lastDate = null;
		for (int i = 0; i < aDateArray.length; i++) 
			if ( aDateArray[i]!=null ) {
				lastDate = aDateArray[i]; 
				break;
			}
		for (int i = 0; i < aDateArray.length; i++) 
			if ( aDateArray[i]!=null ) 
				if ( aDateArray[i].after(lastDate) ) {
					lastDate = aDateArray[i];
				}
		return lastDate; 
	}
	//------------------------------------------------------------------------
	public static Date setDateWithAddDays(int addDays) {
		// Midnight today in the default zone, moved by addDays; e.g. -1 gives the start of
		// yesterday.
		Calendar d = Calendar.getInstance();
		d.set(Calendar.HOUR_OF_DAY, 0);
		d.set(Calendar.MINUTE, 0);
		d.set(Calendar.SECOND, 0);
		d.set(Calendar.MILLISECOND, 0);
		d.add(Calendar.DATE, addDays);
		return d.getTime();
	}
	public static boolean isWeekend(){
		Calendar d = Calendar.getInstance();
		// Reads the day of week in the default time zone.
		int weekDay = d.get(Calendar.DAY_OF_WEEK);
		if(weekDay == Calendar.SATURDAY) return true;
		else if(weekDay == Calendar.SUNDAY) return true;
		return false;
	}
	
	public static Date getDateXHourAgo(int x){
		// A negative x gives a time in the future.
		Calendar d = Calendar.getInstance();
		d.add(Calendar.HOUR, -x);
		return d.getTime();
	}
	//------------------------------------------------------------------------
	// hours to subtract: 4 when the given date falls in daylight time, otherwise 5
	private static int getAdjustedDLSHour(Date date){
			// Both halves of the test below require hasDLSInPeriod, so the result depends only on
			// the given date, and isDLS does not change it.
			Calendar cal = Calendar.getInstance();
			boolean hasDLSInPeriod = cal.getTimeZone().inDaylightTime(date);
			Date current = new Date();
			boolean isDLS = cal.getTimeZone().inDaylightTime(current);
			if((hasDLSInPeriod&&isDLS)||(hasDLSInPeriod&&!isDLS)){
				return 4;
			}
			return 5;
	}
	//------------------------------------------------------
	public static void main(String[] args) {
	}

}
