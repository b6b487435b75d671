/*
 * Translates between month numbers 1 to 12 and single-letter month codes, and builds or parses
 * contract symbols of the form root plus month letter plus a one- or two-digit year. The
 * constructor fills two lookup maps from the codes array, and every generator or parser reads
 * those maps. generate10YearsTickers and generateTicker go from the current calendar date to
 * symbols, and getDateFromSymbol goes back from a symbol to a Date. isOption classifies a symbol
 * by its "C." or "P." prefix.
 */
package com.evveren.connection.cqg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MonthCode {
	
	private final Map<Integer, String> monthCodes = new HashMap<Integer, String>();
	
	private final Map<String, Integer> codeMonths = new HashMap<String, Integer>();
	
	//"F"—January, "G"—February, "H"—March, "J"—April, "K"—May, "M"—June, "N"—July, "Q"—August, "U"—September, "V"—October, "X"—November, "Z"—December
	private final String[] codes = {"F","G","H","J","K","M","N","Q","U","V","X","Z"};
	
	public MonthCode(){
		
		setMonthCodes();	
	}
	
	private void setMonthCodes(){
		
		// Both maps are built from the same index, so codes[0] pairs with month 1 and each letter
		// appears exactly once in each direction.
		for(int i=1; i<=12; i++){
			
			monthCodes.put(i, codes[i - 1]);
			codeMonths.put(codes[i - 1], i);
		}
	}
	
	private Map<String, Integer> getCodeMonths(){
		
		Map<String, Integer> retMap = new HashMap<String, Integer>();
		for(int i=1; i<=12; i++){
			
			retMap.put(codes[i - 1], i);
		}
		
		return retMap;
	}
	
	public Map<Integer, String> getMonthCodes(){
		
		return monthCodes;
	}
	
	public String[] getCodes(){
		
		return codes;
	}
	
	/**
	 * Returns null for any month outside 1 to 12.
	 */
	public String getMonthCodeByMonth(int m){
		
		return monthCodes.get(m);
	}
	
	public List<String> generate10YearsTicks(String rootTick){
		
		boolean optionTick = this.isOption(rootTick);
		
		if(optionTick){
			
			return generate10YearsTickers(rootTick, true);
			
		}else{
			
			return generate10YearsTickers(rootTick, false);
		}
	}
	
	public List<String> generate10YearsTicksWith2DigitYear(String rootTick){
		
		return generate10YearsTickers(rootTick, true);
	}
	
	/**
	 * Starts at the current month and runs through ten calendar years. In the first year, earlier
	 * months are skipped, so a run started in March yields 10 entries for that year plus 108 for
	 * the other nine. The year is year%10, or year%100 padded to two digits, so a year ending in
	 * 05 gives "CLEZ5" or "CLEZ05".
	 */
	public List<String> generate10YearsTickers(String rootTick, boolean twoDigitYear){
		
		List<String> retList = new ArrayList<String>();
		
		Calendar calendar = Calendar.getInstance();		
		
		int gotYear = calendar.get(Calendar.YEAR);		
		int gotMonth = calendar.get(Calendar.MONTH) + 1;
		
		int nextGotYear = gotYear;
		int nextGotMonth = gotMonth;
		
		for(int i=0; i<10; i++){
			
			for(int m = 1; m <= 12; m++) {
				
				if((i == 0) && ( m < gotMonth)) {
					
					continue;
				}
				
				String ltrCode = this.getMonthCodeByMonth(m);
				
				int y = nextGotYear%10;
				
				if(twoDigitYear) {
					
					y = nextGotYear%100;
				}
				
				String strYear = String.valueOf(y);
				
				if(twoDigitYear) {
					
					if(strYear.length() < 2) {
						
						strYear = "0" + strYear;
					}
				}
				
				retList.add(rootTick + ltrCode + strYear);
			}
			
			nextGotYear ++;
		}
		
		return retList;
	}
	
	/**
	 * Calendar.add rolls the year over, so an offset of n months past December lands in the next
	 * year's months. The month is read 0-based and then incremented before the lookup.
	 */
	public String generateTicker(String rootSymbol, int n, boolean twoDigitYear) {
		
		//just used for FO contract
		Calendar c = Calendar.getInstance();
		
		c.add(Calendar.MONTH, n);
		
		int year        = c.get(Calendar.YEAR);
		int month   = c.get(Calendar.MONTH); //starts from 0
		month ++;
		
		String ltrCode = this.getMonthCodeByMonth(month);
		
		int startYear = year;
		int y = startYear%10;
		if(twoDigitYear) {
			
			y = startYear%100;
		}
		
		String strYear = String.valueOf(y);
		if(twoDigitYear) {
			
			if(strYear.length() < 2) {
				
				strYear = "0" + strYear;
			}
		}
			
		return rootSymbol + ltrCode + strYear;
	}
	
	public boolean isOption(String tickerSymbol) {
		
		if(StringUtil.isEmpty(tickerSymbol)) {
			
			return false;
		}
		
		if(!tickerSymbol.startsWith("C.")
		&& !tickerSymbol.startsWith("P.")) {
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * A leading "F:" is dropped, and the text after removeTrailingDigit's result is taken as the
	 * year digits. The last character before them is read as the month letter. An unknown letter
	 * fails when the null Integer is unboxed and ends in the catch, which returns null.
	 */
	public Date getDateFromSymbol(String tickerSymbol) {
		
		if(StringUtil.isEmpty(tickerSymbol)) {
			
			return null;
		}
		
		try {
			
			tickerSymbol = tickerSymbol.trim();
			
			if(tickerSymbol.startsWith("F:")) {
				
				tickerSymbol = tickerSymbol.substring(2);
			}
			
			String justSymbol = null;
			String yearDigits = null;
			
			justSymbol = StringUtil.removeTrailingDigit(tickerSymbol);
			
			yearDigits = tickerSymbol.substring(justSymbol.length());
			
			String justMonth = justSymbol.substring(justSymbol.length() - 1);
			
			int month = codeMonths.get(justMonth);
			month --;
			
			Calendar c = Calendar.getInstance();
			int year   = c.get(Calendar.YEAR);
			int year0 = c.get(Calendar.MONTH);
			
			int realYear = 0;
			
			// Two or more year digits are read within a century and one digit within a decade. The
			// year is chosen so the date does not fall before the current month. For example, if
			// the current year ends in 24, digits 23 map to the next century's 23, and digits 24
			// do so only when the coded month is before the current month.
			int mod = yearDigits.length() >= 2 ? 100 : 10;
			int tailYear = year%mod;
			int y1 = Integer.parseInt(yearDigits);
			
			int base = year/mod;	
			base *= mod;
			
			if(y1 < tailYear) {
				
				realYear = y1 + mod;
				
			}else if(y1 == tailYear) {
				
				if(month < year0) {
					
					realYear = y1 + mod;
					
				}else {
					
					realYear = y1;
				}
				
			}else {
				
				realYear = y1;
			}
			
			realYear += base;
			int day = c.get(Calendar.DAY_OF_MONTH);
			// Setting the day to 1 first stops the old day, such as 31, from rolling the new month
			// forward. The original day is then restored, clamped to the target month's length.
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.YEAR, realYear);
			c.set(Calendar.MONTH, month);			
			c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
			
			Date date = c.getTime();
			
			return date;
			
		}catch(Exception e) {
			
			e.printStackTrace();
			
			return null;
		}
	}
	
	/**
	 * Prints the twelve month letters, then the two-digit ten-year list for a sample root.
	 */
	private void test1() {
		
		for(int i=1; i<=12; i++){
			
			String mCode = this.getMonthCodeByMonth(i);
			prn(i + "=" + mCode);
		}
		
		int i = 1;
		List<String> tickers = this.generate10YearsTicksWith2DigitYear("CLE");
		
		for(String ticker : tickers){
			
			prn(i + "=" + ticker);
			i ++;
		}
	}
	
	private void prn(Object obj){
		
		System.out.println(obj.toString());
	}
	
	public static void main(String args[]){
		
		MonthCode mc = new MonthCode();
		
		mc.test1();
	}
}
