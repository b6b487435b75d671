/*
 * Converts symbols between the prefixed form ("F:", "C.", "P.", "S:XX.", optionally led by "QA ")
 * and the bare form that getCQGSymbol returns and tickers carry. It also turns ticker data into
 * Quote objects. getStockQuote merges a Ticker's Snapshot with its per-type QuoteMN entries, and
 * getStockQuoteList makes one Quote per time bar. getStockString renders the same ticker data as a
 * pipe-delimited "QS" text record, and filterOutsideMonth narrows an option quote list to a single
 * contract month. The class holds no state beyond its constants, so the methods can be called in
 * any order.
 */
package com.evveren.connection.cqg;

import com.evveren.connection.Quote;
import com.evveren.connection.ServerTime;
import com.fendafen.object.XDate;
import com.fendafen.object.XString;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Conversion {
	
	//------------------------------------------------------
	public final static int TRADE = 0;
	/**
	 * Type codes, with TRADE = 0 above, are compared against QuoteMN.getType() in getStockQuote
	 * and getStockString; only BESTBID, BESTASK, TRADE and SETTLEMENT have cases there, and other
	 * types are passed over.
	 */
	public final static int BESTBID = 1;
	public final static int BESTASK = 2;
	public final static int BID = 3;
	public final static int ASK = 4;
	public final static int SETTLEMENT = 5;
	public final static int QUOTE_NO_VALUE = 0;

	//------------------------------------------------------
	public boolean isCQGSymbol(String s) {
		// Accepts the prefixes "F:", "C.", "P." and the four "S:XX." market prefixes, but not
		// their "QA " variants; "F:GC" returns false even though it starts with "F:".
		if ( s==null ) return false;
		if ( inExclusionList(s) ) return false;
		if ( 
				s.startsWith("F:")
			 || s.startsWith("C.")
			 || s.startsWith("P.")) {
			return true;
		} else if ( isEuronextSymbol(s) ) {
			return true;
		} else return false;
	}
	public boolean belongToCQGSymbol(String s){
		// Same test as isCQGSymbol, but each prefix may also be preceded by "QA ", and input that
		// StringUtil.isEmpty reports as empty gives false.
		if ( StringUtil.isEmpty(s) ) return false;
		if ( inExclusionList(s) ) return false;
		if ( 
				s.startsWith("F:")
			 || s.startsWith("C.")
			 || s.startsWith("P.")
			 || s.startsWith("QA F:")
			 || s.startsWith("QA C.")
			 || s.startsWith("QA P.")
			 ) {
			return true;
		} else if ( belongToEuronextSymbol(s) ) {
			return true;
		} else return false;
	}
	
	private boolean inExclusionList(String s) {
		// The match is case-insensitive on the trimmed text, so " f:gc " is excluded too; s must
		// be non-null because trim is called on it directly.
		if ( "F:GC".equalsIgnoreCase(s.trim()) ) return true;
		return false;
	}

	//------------------------------------------------------
	public String getMNSymbol(String cqgSymbol) {
		// Option symbols starting "C." or "P." pass through, "S.FR.ABC" becomes "S:FR.ABC", and
		// anything else gets "F:" prepended, e.g. "ABC" gives "F:ABC"; empty input gives "".
		if ( StringUtil.isEmpty(cqgSymbol) ) return "";
		if ( cqgSymbol.startsWith("C.") || cqgSymbol.startsWith("P.") ) {
			return cqgSymbol;
		}
		String euronextSymbol = getMNSymbolFromEuronext(cqgSymbol);
		if ( !StringUtil.isEmpty(euronextSymbol) ) {
			return euronextSymbol;
		}
		return "F:"+cqgSymbol;
	}


	public String getCQGSymbol(String mnSymbol) {
		// Undoes getMNSymbol on trimmed input: "F:ABC" and "QA F:ABC" give "ABC", "QA S:NL.X"
		// gives "S.NL.X", and other "QA " symbols lose only that prefix. Anything else comes back
		// trimmed but otherwise unchanged, while empty input gives null rather than "".
		if ( StringUtil.isEmpty(mnSymbol) ) return null;
		String cqgSymbol = mnSymbol.trim();
		// Input containing a comma and longer than 50 characters yields null; a shorter
		// comma-containing string falls through and is handled as one symbol.
		if ( cqgSymbol.indexOf(",")>-1 && cqgSymbol.length()>50 ) return null;
		if(cqgSymbol.startsWith("F:")) cqgSymbol = cqgSymbol.substring(2);
		else if(cqgSymbol.startsWith("QA F:")) cqgSymbol = cqgSymbol.substring(5);
		else if(belongToEuronextSymbol(cqgSymbol)){
			// This branch handles both "S:XX." and "QA S:XX." and must stay ahead of the bare "QA
			// " strip, which would leave the colon form unconverted.
			cqgSymbol = getEuronextSymbolFromMN(cqgSymbol);
		}else if (cqgSymbol.startsWith("QA ")) {
			cqgSymbol = cqgSymbol.substring(3);
		}
		return cqgSymbol;
	}

	//------------------------------------------------------
	public Quote getStockQuote(Ticker ticker,ServerTime st){
		// The snapshot supplies the session fields first, then each QuoteMN entry overwrites bid,
		// ask, last or settle in list order, so the last entry of a type wins; a null ticker gives
		// null.
		if(ticker==null) return null;
		QuoteList as = ticker.getQuoteList();
		Quote q = new Quote(new XString(getMNSymbol(ticker.getTicker())));
		if(!StringUtil.isEmpty(ticker.getDescription())) q.description = new XString(ticker.getDescription());
		q.exchange = new XString("N/A");
		if(ticker.getOpenInterest()>0) q.openInterest = ticker.getOpenInterest();
		
		Snapshot snapshot = ticker.getSnapshot();
		if(snapshot!=null&&snapshot.hasData()){
			q.volume = snapshot.getTotalVolume();
			// Yesterday is the prior settlement, falling back to the prior close only when
			// settlement is 0; e.g. settle 0 and close 101.5 gives yesterday 101.5.
			q.settle = snapshot.getYesterdaySettlement();
			q.yesterday = q.settle;
			if( q.yesterday == 0 && snapshot.getYesterdayClose() != 0 ){
				q.yesterday = snapshot.getYesterdayClose();
			}
			q.close = snapshot.getClosePrice();
			q.high = snapshot.getHighPrice();
			q.low = snapshot.getLowPrice();
			q.open = snapshot.getOpenPrice();
		}
		// Kept local because it only feeds the second character of changeTrend.
		int volumeDirection = 0;
		for ( QuoteMN n : as ) {
			int type = n.getType();
			// Any entry with a time, including types the switch ignores, resets all four time
			// fields and priceTimeout, so the quote carries the time of the last timed entry.
			if ( n.getUpdateTime() != null ) {
				q.receiveTime = n.getUpdateTime()==null?null:new XDate(n.getUpdateTime().getTime());
				q.updateTime = q.receiveTime;
				q.postTime = q.receiveTime;
				q.recentTime = q.receiveTime;
				q.priceTimeout = System.currentTimeMillis();
			}
			switch ( type ) {
			case Conversion.BESTBID :
				q.bidPrice = n.getPrice();
				q.bidSize = (int)n.getVolume();
				q.bidPriceDirection = n.getPriceChangeDirection();
				q.bidSizeDirection = n.getSizeChangeDirection();
				q.bidSizeTimeout = System.currentTimeMillis();
				q.bidPriceTimeout = q.bidSizeTimeout;
				break;
			case Conversion.BESTASK :
				q.askPrice = n.getPrice();
				q.askSize = (int)n.getVolume();
				q.askPriceDirection = n.getPriceChangeDirection();
				q.askSizeDirection = n.getSizeChangeDirection();
				q.askPriceTimeout = System.currentTimeMillis();
				q.askSizeTimeout = System.currentTimeMillis();
				break;
			case Conversion.TRADE :
				double price = n.getPrice();
				// A zero trade price leaves the previous last price in place, but lastSize,
				// priceDirection and the volume direction are still overwritten.
				if(price != 0 ) {
					q.lastPrice = price;
					q.postPrice = price;
					q.recentPrice = price;
				}
				q.lastSize = (int)n.getVolume();
				q.priceDirection = n.getPriceChangeDirection();
				q.isLastUpdated = true;
				q.priceTimeout = System.currentTimeMillis();
				volumeDirection = n.getSizeChangeDirection();
				break;
			case Conversion.SETTLEMENT :
				// A non-zero settlement entry overrides the snapshot's settle and yesterday values
				// set above.
				if(n.getPrice()!=0){
					q.settle=n.getPrice();
					q.yesterday = q.settle;
				}
				break;
			}
		}
		// Widens the snapshot's range to cover the last trade, e.g. high 10 and last 10.5 give
		// high 10.5.
		if ( q.lastPrice !=0 && q.lastPrice > q.high ) q.high = q.lastPrice; 
		if ( q.lastPrice !=0 && q.lastPrice < q.low ) q.low = q.lastPrice; 
		
		// Uses the bid and ask left by the last entries of those types, e.g. ask 100.25 and bid
		// 100.00 give 0.25.
		q.spread = q.askPrice - q.bidPrice;
		// Called only after every price field above has been filled.
		q.calculate(st, XDate.timestamp());
		q.changeDirection = q.priceDirection;
		// one "+", "-" or "=" per direction: price, last size, volume, bid price, bid size, ask price, ask size
		q.changeTrend = new XString("");
		// For example, price up, trade size down, no snapshot and all bid and ask directions 0
		// give "+-=====".
		q.changeTrend = q.changeTrend.append(q.changeDirection>0?"+":(q.changeDirection<0?"-":"="));
		q.changeTrend = q.changeTrend.append(volumeDirection>0?"+":(volumeDirection<0?"-":"="));
		// A snapshot that exists but has no data is still consulted for its volume direction; only
		// a null snapshot yields "=".
		q.changeTrend = q.changeTrend.append(snapshot==null?"=":(snapshot.getVolumeChangeDirection()>0?"+":(snapshot.getVolumeChangeDirection()<0?"-":"=")));
		q.changeTrend = q.changeTrend.append(q.bidPriceDirection>0?"+":(q.bidPriceDirection<0?"-":"="));
		q.changeTrend = q.changeTrend.append(q.bidSizeDirection>0?"+":(q.bidSizeDirection<0?"-":"="));
		q.changeTrend = q.changeTrend.append(q.askPriceDirection>0?"+":(q.askPriceDirection<0?"-":"="));
		q.changeTrend = q.changeTrend.append(q.askSizeDirection>0?"+":(q.askSizeDirection<0?"-":"="));
		return q;
	}
	
	
	private static int getDirection(double v,double compare){
		if(compare==0||v==compare) return 0;
		return v>compare?1:-1;
	}
	
	/**
	 * Keeps quotes whose symbol holds the month code and two-digit year of the month outCount
	 * months from now, read from the three characters after the root. Non-option lists, and lists
	 * whose first symbol has no root, come back unchanged.
	 */
	public List<Quote> filterOutsideMonth(List<Quote> qts, int outCount) {
		if(qts.isEmpty()) return qts;
		Quote first = qts.get(0);
		// The first quote decides the root and whether any filtering happens, and every other
		// quote is read with that root's length.
		String sym = getCQGSymbol(first.symbol.getNative());
		MonthCode mc = new MonthCode();
		if(!mc.isOption(sym)) return qts;
		String root = StringUtil.getRoot(sym);
		if(StringUtil.isEmpty(root)) return qts;
		int symLength = root.length();

		Calendar cd = Calendar.getInstance();
		// Calendar.MONTH is 0-based, hence month+1 below; e.g. outCount 2 from month index 10
		// rolls to index 0 of the next year.
		cd.add(Calendar.MONTH, outCount);
		int year = cd.get(Calendar.YEAR);
		int month = cd.get(Calendar.MONTH);
		String myc = mc.getMonthCodeByMonth(month+1);
		int iyear = year%100;
		String syear = String.valueOf(iyear);
		// Pads single-digit years so a year ending in 5 yields "05" and the code is always three
		// characters.
		if(iyear<10){
			syear = "0"+syear;
		}
		String symbolAndSymcAndYear = myc+syear;
		
		List<Quote> table = new ArrayList<Quote>();
		for(Quote quote:qts){
			if(quote==null) continue;
			XString symbol = quote.symbol;
			if(symbol==null) continue;
			// A symbol shorter than the root length plus 3 makes substring throw
			// StringIndexOutOfBoundsException.
			if(symbolAndSymcAndYear.equalsIgnoreCase(symbol.getNative().substring(symLength,symLength+3))){
				table.add(quote);
			}
		}
		
		return table;
	}
	
	
	public List<Quote> getStockQuoteList(TimeBarTicker ticker,ServerTime st){
		// A null ticker or one with no bars returns null rather than an empty list, and bars
		// without a bar time are skipped.
		if(ticker==null) return null;
		if(ticker.size()==0) return null;
		List<Quote> qs = new ArrayList<Quote>();
		String symbol = ticker.getTicker();
		// Only the dotted "S.XX." form is rewritten; any other ticker symbol is used as is,
		// without the "F:" that getMNSymbol would add.
		if(this.isEuronextOrigSymbol(symbol)){
			symbol = this.getMNSymbol(symbol);
		}
		
		for(TimeBarMN t:ticker){
			if( t==null ) continue;
			if( t.getBarTime() == null ) continue;
			Quote q = new Quote(new XString(symbol));
			q.open = t.getOpenPrice();
			q.high = t.getHighPrice();
			q.low = t.getLowPrice();
			q.close= t.getClosePrice();
			q.volume = t.getVolume();
			// A bar has no separate trade price, so the close serves as the last price.
			q.lastPrice = q.close;
			q.receiveTime = new XDate(t.getBarTime().getTime());
			q.updateTime = q.receiveTime;
			q.calculate(st, XDate.timestamp());
			qs.add(q);
		}
		return qs;
	}
	
	
	public String getStockString(Ticker t,String symbol){
		// Renders ticker data as "QS symbol|tagvalue|...|s", where each tag is one character
		// followed by its value; numbers go through String.valueOf, so a price of 0 prints as
		// "0.0".
		if(t==null) return null;
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy");
		SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");
		StringBuilder sb = new StringBuilder("QS ");
		QuoteList as = t.getQuoteList();
		sb.append(symbol).append("|");
		// A null description is appended as the text "null".
		sb.append("D").append(t.getDescription());
        sb.append("|");
        sb.append("X").append("N/A");
        sb.append("|");
		if(t.getOpenInterest()>0) {
			sb.append("I").append(String.valueOf(t.getOpenInterest()));
	        sb.append("|");
		}
		
		double h=0,l=0,o=0,y=0,volume=0,last=0,e=0,b=0,a=0,settle=0;
		int ve=0,be=0,ae=0;
		Date ud = null;
		Snapshot snapshot = t.getSnapshot();
		if(snapshot!=null&&snapshot.hasData()){
			volume = snapshot.getTotalVolume();
			// Unlike getStockQuote, Y is always the prior close and r the prior settlement, with
			// no fallback between them.
			y = snapshot.getYesterdayClose();
			settle = snapshot.getYesterdaySettlement();
			h = snapshot.getHighPrice();
			l = snapshot.getLowPrice();
			o = snapshot.getOpenPrice();
		}
		// Keeps the values of the last entry of each type; zero prices keep the earlier value
		// here, even for bid and ask, while sizes are always taken.
		for ( QuoteMN n : as ) {
			int type = n.getType();
			if ( n.getUpdateTime() != null ) {
				ud = n.getUpdateTime();
			}
			switch ( type ) {
			case Conversion.BESTBID :
				double bp = n.getPrice();
				if(bp!=0) b = bp;
				be = (int)n.getVolume();
				break;
			case Conversion.BESTASK :
				double ap = n.getPrice();
				if(ap!=0) a = ap;
				ae = (int)n.getVolume();
				break;
			case Conversion.TRADE:
				double lp = n.getPrice(); 
				if(lp!=0) last = lp;
				ve = (int)n.getVolume();
				break;
			case Conversion.SETTLEMENT:
				if(n.getPrice()!=0) settle = n.getPrice();break;
			}
		}
		
		sb.append("O").append(String.valueOf(o));    
        sb.append("|");
		sb.append("O").append(String.valueOf(o));	 
        sb.append("|");
		sb.append("H").append(String.valueOf(h));    
        sb.append("|");
		sb.append("L").append(String.valueOf(l));    
        sb.append("|");
		sb.append("V").append(String.valueOf(volume));
        sb.append("|");
		sb.append("T").append(String.valueOf(last));	 
        sb.append("|");
		sb.append("v").append(String.valueOf(ve));	
        sb.append("|");
		sb.append("B").append(String.valueOf(b));	 
        sb.append("|");
		sb.append("3").append(String.valueOf(be));	 
        sb.append("|");
		sb.append("A").append(String.valueOf(a)); 
         sb.append("|");
		sb.append("4").append(String.valueOf(ae)); 
         sb.append("|");
		sb.append("Y").append(String.valueOf(y));  
        sb.append("|");
		sb.append("r").append(String.valueOf(settle));
        sb.append("|");
		String zd = "";
		String zt = "";
		// Z and z stay empty when no entry had an update time; otherwise they hold the date as
		// MM/dd/yy and the time as HH:mm:ss in the default time zone.
		if(ud!=null){
			zd = df.format(ud);
			zt = tf.format(ud);
		}
		sb.append("Z").append(zd);
        sb.append("|");
		sb.append("z").append(zt); 
        sb.append("|");
		// A bare s tag with no value ends the record.
		sb.append("s");            
		
        return sb.toString();
	}
	
	

	//----------------------------------------------------------------------
	private boolean isEuronextSymbol(String s) {
		// Matches the colon form "S:" followed by one of four two-letter market codes; the "QA "
		// variants are not accepted here.
		if ( s==null ) return false;
		if ( inExclusionList(s) ) return false;
		if(s.startsWith("S:FR.")) return true;
		if(s.startsWith("S:BE.")) return true;
		if(s.startsWith("S:PT.")) return true;
		if(s.startsWith("S:NL.")) return true;
		return false;
	}
	
	private boolean belongToEuronextSymbol(String s) {
		// Same as isEuronextSymbol, but each prefix may also be preceded by "QA ".
		if ( s==null ) return false;
		if ( inExclusionList(s) ) return false;
		if(s.startsWith("S:FR.")||s.startsWith("QA S:FR.")) return true;
		if(s.startsWith("S:BE.")||s.startsWith("QA S:BE.")) return true;
		if(s.startsWith("S:PT.")||s.startsWith("QA S:PT.")) return true;
		if(s.startsWith("S:NL.")||s.startsWith("QA S:NL.")) return true;
		return false;
	}
	
	private boolean isEuronextOrigSymbol(String s) {
		// Matches the dotted form in which tickers carry these symbols, e.g. "S.FR.ABC".
		if ( s==null ) return false;
		if ( inExclusionList(s) ) return false;
		if(s.startsWith("S.FR.")) return true;
		if(s.startsWith("S.BE.")) return true;
		if(s.startsWith("S.PT.")) return true;
		if(s.startsWith("S.NL.")) return true;
		return false;
	}
	
	
	private String getMNSymbolFromEuronext(String orig){
		if(StringUtil.isEmpty(orig)) return "";
		if(!isEuronextOrigSymbol(orig)) return "";
		// replaceFirst takes a regex in which "." matches any character, but startsWith has
		// already matched the literal prefix at index 0, so only that prefix is replaced.
		if(orig.startsWith("S.FR.")) return orig.replaceFirst("S.FR.", "S:FR.");
		if(orig.startsWith("S.BE.")) return orig.replaceFirst("S.BE.", "S:BE.");
		if(orig.startsWith("S.PT.")) return orig.replaceFirst("S.PT.", "S:PT.");
		if(orig.startsWith("S.NL.")) return orig.replaceFirst("S.NL.", "S:NL.");
		return "";
	}
	
	private String getEuronextSymbolFromMN(String mn){
		if(StringUtil.isEmpty(mn)) return "";
		if(!belongToEuronextSymbol(mn)) return "";
		// Swaps the colon form back to dotted and drops a leading "QA ", e.g. "QA S:FR.ABC" gives
		// "S.FR.ABC".
		if(mn.contains("S:FR.")) return mn.replaceFirst("S:FR.", "S.FR.").replaceFirst("QA ", "").trim();
		if(mn.contains("S:BE.")) return mn.replaceFirst("S:BE.", "S.BE.").replaceFirst("QA ", "").trim();
		if(mn.contains("S:PT.")) return mn.replaceFirst("S:PT.", "S.PT.").replaceFirst("QA ", "").trim();
		if(mn.contains("S:NL.")) return mn.replaceFirst("S:NL.", "S.NL.").replaceFirst("QA ", "").trim();
		return "";
	}

	
}
