/*
 * Holds one market instrument's quote state and keeps it current from a compact tagged text feed.
 * The symbol is classified once by prefix rules, with a lazily loaded set of extra forex symbols.
 * Each feed message goes to update, which walks single-character tags, overwrites the matching
 * fields and records per-field movement. update then calls calculate, which derives changes, picks
 * the "recent" price from regular or non-market data, keeps a short trend string and clears stale
 * movement flags. set copies every field, renewing the date objects that update edits in place.
 */
package com.evveren.connection;

import com.fendafen.collection.XJsonObject;
import com.fendafen.collection.XSet;
import com.fendafen.object.XDate;
import com.fendafen.object.XLogger;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

/**
 * Mutable quote record whose public fields are read directly; update must run before the derived
 * fields in the "calculated" block mean anything.
 */
public class Quote extends XObject
{
	// probably will need to be moved and unified
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_EQUITY = 1;
	public static final int TYPE_EXCHANGE_TRADED_FUND = 2;
	public static final int TYPE_WARRANT = 3;
	public static final int TYPE_OPTION = 4;
	public static final int TYPE_INDEX = 5;
	public static final int TYPE_FOREX = 6;
	public static final int TYPE_FOREX_FORWARD = 7;
	public static final int TYPE_FUTURES = 8;
	public static final int TYPE_INTERNATIONAL = 9;
	public static final int TYPE_INTERNATIONAL_INDEX = 10;
	public static final int TYPE_PREFERRED = 11;
	public static final int TYPE_CORPORATE_BONDS = 12;
	public static final int TYPE_MUNICIPAL_BONDS = 13;
	public static final int TYPE_GOVERNMENT_BONDS = 14;
	public static final int TYPE_MUTURAL_FUNDS = 15;
	public static final int TYPE_MONEY_FUNDS = 16;

	public static final int QUOTE_NO_VALUE = 0;

	/**
	 * changeTrend keeps at most this many symbols; each movement flag is cleared once its
	 * timestamp is more than DIRECTION_TIMEOUT older than the current call's timestamp.
	 */
	private static final int TREND_SIZE_MAX = 10;
	private static final int DIRECTION_TIMEOUT = 2000;

	/**
	 * Patterns passed to the XStringParser date helpers: date only, time only, and full date-time
	 * with milliseconds.
	 */
	private static final Object DATE_FORMAT = "MM/dd/yyyy";
	private static final Object TIME_FORMAT = "HH:mm:ss";
	private static final Object FULL_FORMAT = "MM/dd/yyyy HH:mm:ss.SSS";

	/**
	 * Each feed field starts with one of these characters; for most tags the value runs to the
	 * next '|'.
	 */
	private static final char TAG_LAST_PRICE = 'T';
	private static final char TAG_LAST_SIZE = 'v';
	private static final char TAG_NON_MARKET_LAST = 't';
	private static final char TAG_BID_PRICE = 'B';
	private static final char TAG_ASK_PRICE = 'A';
	private static final char TAG_BID_SIZE = '3';
	private static final char TAG_ASK_SIZE = '4';
	private static final char TAG_UPDATE_TIME = 'f';
	private static final char TAG_DATE = 'M';
	private static final char TAG_TIME = 'F';
	private static final char TAG_NON_MARKET_DATE = 'Z';
	private static final char TAG_NON_MARKET_TIME = 'z';
	private static final char TAG_LAST_DIRECTION = 'd';
	private static final char TAG_BID_EXCHANGE = 'b';
	private static final char TAG_ASK_EXCHANGE = 'a';
	private static final char TAG_YESTERDAY = 'Y';
	private static final char TAG_YESTERDAY_TIME = 'y';
	private static final char TAG_VOLUME = 'V';
	private static final char TAG_AVERAGE_VOLUME = 'U';
	private static final char TAG_OPEN = 'O';
	private static final char TAG_HIGH = 'H';
	private static final char TAG_LOW = 'L';
	private static final char TAG_YEAR_HIGH = '1';
	private static final char TAG_YEAR_HIGH_TIME = 'W';
	private static final char TAG_YEAR_LOW = '2';
	private static final char TAG_YEAR_LOW_TIME = 'w';
	private static final char TAG_DESCRIPTION = 'D';
	private static final char TAG_EXCHANGE = 'X';
	private static final char TAG_MARKET_CAP = 'C';
	private static final char TAG_LAST_EXCHANGE = 'x';
	private static final char TAG_CURRENCY = 'Q';
	private static final char TAG_STATUS = '5';
	private static final char TAG_BETA = '6';
	private static final char TAG_EPS = 'E';
	private static final char TAG_VWAP = '7';
	private static final char TAG_EPS_TIME = 'e';
	private static final char TAG_EPS_DILUTED = 'K';
	private static final char TAG_EPS_DILUTED_TIME = 'k';
	private static final char TAG_PE = 'P';
	private static final char TAG_OPEN_INTEREST = 'I';
	private static final char TAG_SHORT_INTEREST = 'i';
	private static final char TAG_SHARES_OUT = 'o';
	private static final char TAG_DIVIDEND = 'N';
	private static final char TAG_DIVIDEND_YIELD = 'u';
	private static final char TAG_LIMIT_DOWN = 'j';
	private static final char TAG_LIMIT_UP = 'J';
	private static final char TAG_PRICE_TO_BOOK = 'p';
	private static final char TAG_TRADE_CONDITION = 'c';
	private static final char TAG_QUOTE_CONDITION = 'q';
	private static final char TAG_RECENT_NEWS = 'n';
	private static final char TAG_STRIKE_PRICE = 'S';
	private static final char TAG_SETTLE = 'r';
	private static final char TAG_EXPIRATION_DATE = 'R';
	private static final char TAG_MTD_CHANGE_PCT = 'g';
	private static final char TAG_YTD_CHANGE_PCT = 'G';
	private static final char TAG_IMBALANCE = 'l';
	private static final char TAG_JSON = '0';
	private static final char TAG_TERMINATOR = 's';

	/**
	 * Forex symbols that have none of the forex prefixes, filled once from the UNIQ_FOREX_SYMBOLS
	 * property by getUniqForexSymbols.
	 */
	private static final XSet<XString> uniqForexSymbols = new XSet();
	/**
	 * Read and set only while holding the lock on uniqForexSymbols, so the property is parsed
	 * once.
	 */
	private static boolean uniqForexValid = false;

	public int type = TYPE_UNKNOWN;
	public boolean isValid = true;
	public boolean isStock = false;
	public boolean isIndex = false;
	public boolean isForex = false;
	public boolean isOption = false;
	public boolean isFutures = false;
	public boolean isBond = false;
	/**
	 * isLastUpdated, isBidUpdated and isAskUpdated describe only the latest update call, which
	 * clears them before parsing.
	 */
	public boolean isUpdated = false;
	public boolean isLastUpdated = false;
	public boolean isBidUpdated = false;
	public boolean isAskUpdated = false;
	public boolean isCurrentSettle = false;
	/**
	 * Tag characters handled by the latest update call, in arrival order, unknown tags included.
	 */
	public XString updates = XString.STRING_EMPTY;
	public XString symbol = null;
	public XString exchange = null;
	public XString currency = null;
	public XString lastExchange = null;
	public XString description = null;
	public XString status = null;
	public double lastPrice = 0.0;
	public long lastSize = 0;
	public double postPrice = 0.0;
	public double recentPrice = 0.0;
	public double bidPrice = 0.0;
	public double askPrice = 0.0;
	public int bidSize = 0;
	public int askSize = 0;
	public XString bidExchange = null;
	public XString askExchange = null;
	public long volume = 0;
	public long avgVolume = 0;
	public double marketCap = 0.0;
	public long openInterest = 0;
	public long shortInterest = 0;
	public long sharesOut = 0;
	public double strikePrice = 0.0;
	public double settle = 0.0;
	public double mtdChangePercent = 0.0;
	public double ytdChangePercent = 0.0;
	public double open = 0.0;
	public double high = 0.0;
	public double low = 0.0;
	public double close = 0.0;
	public double typical = 0.0;
	public double yearHigh = 0.0;
	public double yearLow = 0.0;
	public double yesterday = 0.0;
	public double eps = 0.0;
	public double vwap = 0.0;
	public double epsDiluted = 0.0;
	public double pe = 0.0;
	public double beta = 0.0;
	public double dividends = 0.0;
	public double dividendYield = 0.0;
	public double limitDown = 0.0;
	public double limitUp = 0.0;
	public double priceToBook = 0.0;
	public double imbalance = 0.0;
	public XString upc = null;
	public XString tradeCondition = null;
	public XString quoteCondition = null;
	public XString recentNews = null;
	public XDate receiveTime = null;
	public XDate updateTime = null;
	public XDate recentTime = null;
	public XDate yesterdayTime = null;
	public XDate postTime = null;
	public XDate yearHighTime = null;
	public XDate yearLowTime = null;
	public XDate expirationDate = null;
	public XDate epsTime = null;
	public XDate epsDilutedTime = null;
	public XDate imbalanceTime = null;
	public XString maturity = null;
	public XString underlier = null;
	public XString tier = null;
	public XString clause = null;
	public XString cfis = null;
	public XString cusip = null;
	public XString isin = null;
	public double currentRatio = 0.0;
	public double quickRatio = 0.0;
	public double cashRatio = 0.0;
	public double interestRatio = 0.0;
	public double debtEquity = 0.0;

	// calculated
	public double change = 0.0;
	/**
	 * changeRatio is a fraction of yesterday's price, not a percent: last 105 with yesterday 100
	 * gives change 5 and ratio 0.05.
	 */
	public double changeRatio = 0.0;
	public int changeDirection = 0;
	/**
	 * One '+', '-' or '=' per calculate call that has a recent price, giving recent movement
	 * newest last.
	 */
	public XString changeTrend = XString.STRING_EMPTY;
	public double postChange = 0.0;
	public double postRatio = 0.0;
	public double postDirection = 0;
	public double recentChange = 0.0;
	public double recentRatio = 0.0;
	public int recentDirection = 0;
	public int priceDirection = 0;
	public int bidPriceDirection = 0;
	public int askPriceDirection = 0;
	public int bidSizeDirection = 0;
	public int askSizeDirection = 0;
	public int expireDays = 0;
	public double spread = 0.0;

	// direction management
	public long priceTimeout = 0;
	/**
	 * Timestamp of the last time each matching direction field was set; calculate compares them
	 * with DIRECTION_TIMEOUT to reset directions to 0.
	 */
	public long changeTimeout = 0;
	public long postTimeout = 0;
	public long recentTimeout = 0;
	public long bidPriceTimeout = 0;
	public long askPriceTimeout = 0;
	public long bidSizeTimeout = 0;
	public long askSizeTimeout = 0;

	public boolean cqg;

	/**
	 * Classifies a symbol by testing its rules in a fixed order, so the first match wins. Forex is
	 * checked first, so a symbol listed in UNIQ_FOREX_SYMBOLS is forex whatever it looks like.
	 * Null or empty gives TYPE_UNKNOWN.
	 */
	public static int getType(XString symbol)
	{
		if (symbol == null || symbol.isEmpty())
			return TYPE_UNKNOWN;
		// A forex symbol with an underscore is a forward: "X:EURUSD_1M" gives TYPE_FOREX_FORWARD,
		// "X:EURUSD" gives TYPE_FOREX.
		if (symbol.starts("X:") || symbol.starts("~") || getUniqForexSymbols().contains(symbol))
			return symbol.contains('_') ? TYPE_FOREX_FORWARD : TYPE_FOREX;
		if (symbol.starts("O:"))
			return TYPE_OPTION;
		if (symbol.starts("F:"))
			return TYPE_FUTURES;
		if (symbol.starts("I:") || symbol.starts("."))
			return TYPE_INDEX;
		if (symbol.starts("S:"))
			return TYPE_INTERNATIONAL;
		if (symbol.starts("^:"))
			return TYPE_INTERNATIONAL_INDEX;
		if (symbol.starts("B:"))
			return TYPE_CORPORATE_BONDS;
		if (symbol.starts("M:"))
			return TYPE_MUNICIPAL_BONDS;
		if (symbol.starts("Y:"))
			return TYPE_GOVERNMENT_BONDS;
		if (symbol.starts(":"))
			return TYPE_MUTURAL_FUNDS;
		if (symbol.starts(";"))
			return TYPE_MONEY_FUNDS;
		if (symbol.contains(".WS."))
			return TYPE_WARRANT;
		// Preferred shares are spotted by a '-' as the second-to-last character: "ABC-A" has '-'
		// at index 3 of 5 characters. A two-character symbol never matches.
		if (symbol.size() > 2 && symbol.get(symbol.size() - 2) == '-')
			return TYPE_PREFERRED;
		// Any symbol that no rule above matched counts as equity.
		return TYPE_EQUITY; // limitation
	}

	/**
	 * The isX helpers below each reclassify through getType, so every call repeats the prefix
	 * tests and may load the forex set.
	 */
	public static boolean isIndex(XString symbol)
	{
		switch (getType(symbol))
		{
			case TYPE_INDEX:
			case TYPE_INTERNATIONAL_INDEX:
				return true;
		}
		return false;
	}

	public static boolean isForex(XString symbol)
	{
		switch (getType(symbol))
		{
			case TYPE_FOREX:
			case TYPE_FOREX_FORWARD:
				return true;
		}
		return false;
	}

	public static boolean isOption(XString symbol)
	{
		return getType(symbol) == TYPE_OPTION;
	}

	public static boolean isFutures(XString symbol)
	{
		return getType(symbol) == TYPE_FUTURES;
	}

	public static boolean isBond(XString symbol)
	{
		switch (getType(symbol))
		{
			case TYPE_CORPORATE_BONDS:
			case TYPE_MUNICIPAL_BONDS:
			case TYPE_GOVERNMENT_BONDS:
				return true;
		}
		return false;
	}

	/**
	 * First caller parses the property under the set's lock; later callers get the cached set
	 * without parsing again.
	 */
	private static XSet<XString> getUniqForexSymbols()
	{
		synchronized (uniqForexSymbols)
		{
			if (uniqForexValid)
				return uniqForexSymbols;
			// The property is read as a comma-separated list, one entry per symbol.
			XStringParser parser = new XStringParser(Properties.get("UNIQ_FOREX_SYMBOLS", null));
			while (!parser.isEmpty())
				uniqForexSymbols.put(parser.next(','));
			uniqForexValid = true;
			return uniqForexSymbols;
		}
	}

	/**
	 * Derives the type and all category flags from the symbol.
	 */
	public Quote(XString symbol)
	{
		this.symbol = symbol;
		type = getType(symbol);
		isIndex = isIndex(this.symbol);
		isForex = isForex(this.symbol);
		isOption = isOption(this.symbol);
		isFutures = isFutures(this.symbol);
		isBond = isBond(this.symbol);
		// isStock means none of the index, forex, option or futures categories, a non-null symbol
		// and no leading '$'.
		isStock = !isIndex && !isForex && !isOption && !isFutures && this.symbol != null && !this.symbol.starts('$');
	}

	public Quote(Quote quote)
	{
		set(quote);
	}

	/**
	 * Copies every field except cqg from the given quote. Strings are shared by reference, while
	 * each date is rebuilt from its timestamp because update changes dates in place with
	 * setDateOnly and setTimeOnly, which would otherwise change both quotes.
	 */
	public void set(Quote quote)
	{
		type = quote.type;
		isValid = quote.isValid;
		isStock = quote.isStock;
		isIndex = quote.isIndex;
		isForex = quote.isForex;
		isOption = quote.isOption;
		isFutures = quote.isFutures;
		isBond = quote.isBond;
		isUpdated = quote.isUpdated;
		isLastUpdated = quote.isLastUpdated;
		isBidUpdated = quote.isBidUpdated;
		isAskUpdated = quote.isAskUpdated;
		updates = quote.updates;
		symbol = quote.symbol;
		exchange = quote.exchange;
		lastExchange = quote.lastExchange;
		currency = quote.currency;
		description = quote.description;
		status = quote.status;
		lastPrice = quote.lastPrice;
		lastSize = quote.lastSize;
		postPrice = quote.postPrice;
		recentPrice = quote.recentPrice;
		bidPrice = quote.bidPrice;
		askPrice = quote.askPrice;
		bidSize = quote.bidSize;
		askSize = quote.askSize;
		bidExchange = quote.bidExchange;
		askExchange = quote.askExchange;
		volume = quote.volume;
		avgVolume = quote.avgVolume;
		marketCap = quote.marketCap;
		openInterest = quote.openInterest;
		shortInterest = quote.shortInterest;
		sharesOut = quote.sharesOut;
		strikePrice = quote.strikePrice;
		settle = quote.settle;
		mtdChangePercent = quote.mtdChangePercent;
		ytdChangePercent = quote.ytdChangePercent;
		open = quote.open;
		high = quote.high;
		low = quote.low;
		close = quote.close;
		typical = quote.typical;
		yearHigh = quote.yearHigh;
		yearLow = quote.yearLow;
		yesterday = quote.yesterday;
		eps = quote.eps;
		vwap = quote.vwap;
		epsDiluted = quote.epsDiluted;
		pe = quote.pe;
		beta = quote.beta;
		dividends = quote.dividends;
		dividendYield = quote.dividendYield;
		limitDown = quote.limitDown;
		limitUp = quote.limitUp;
		priceToBook = quote.priceToBook;
		imbalance = quote.imbalance;
		upc = quote.upc;
		tradeCondition = quote.tradeCondition;
		quoteCondition = quote.quoteCondition;
		recentNews = quote.recentNews;
		receiveTime = quote.receiveTime != null ? new XDate(quote.receiveTime.getTimestamp()) : null;
		updateTime = quote.updateTime != null ? new XDate(quote.updateTime.getTimestamp()) : null;
		recentTime = quote.recentTime != null ? new XDate(quote.recentTime.getTimestamp()) : null;
		yesterdayTime = quote.yesterdayTime != null ? new XDate(quote.yesterdayTime.getTimestamp()) : null;
		postTime = quote.postTime != null ? new XDate(quote.postTime.getTimestamp()) : null;
		yearHighTime = quote.yearHighTime != null ? new XDate(quote.yearHighTime.getTimestamp()) : null;
		yearLowTime = quote.yearLowTime != null ? new XDate(quote.yearLowTime.getTimestamp()) : null;
		expirationDate = quote.expirationDate != null ? new XDate(quote.expirationDate.getTimestamp()) : null;
		epsTime = quote.epsTime != null ? new XDate(quote.epsTime.getTimestamp()) : null;
		epsDilutedTime = quote.epsDilutedTime != null ? new XDate(quote.epsDilutedTime.getTimestamp()) : null;
		imbalanceTime = quote.imbalanceTime != null ? new XDate(quote.imbalanceTime.getTimestamp()) : null;
		maturity = quote.maturity;
		underlier = quote.underlier;
		tier = quote.tier;
		clause = quote.clause;
		cfis = quote.cfis;
		cusip = quote.cusip;
		isin = quote.isin;
		currentRatio = quote.currentRatio;
		quickRatio = quote.quickRatio;
		cashRatio = quote.cashRatio;
		interestRatio = quote.interestRatio;
		debtEquity = quote.debtEquity;
		change = quote.change;
		changeRatio = quote.changeRatio;
		changeDirection = quote.changeDirection;
		changeTrend = quote.changeTrend;
		postChange = quote.postChange;
		postRatio = quote.postRatio;
		postDirection = quote.postDirection;
		recentChange = quote.recentChange;
		recentRatio = quote.recentRatio;
		recentDirection = quote.recentDirection;
		priceDirection = quote.priceDirection;
		bidPriceDirection = quote.bidPriceDirection;
		askPriceDirection = quote.askPriceDirection;
		bidSizeDirection = quote.bidSizeDirection;
		askSizeDirection = quote.askSizeDirection;
		expireDays = quote.expireDays;
		spread = quote.spread;
		priceTimeout = quote.priceTimeout;
		changeTimeout = quote.changeTimeout;
		postTimeout = quote.postTimeout;
		recentTimeout = quote.recentTimeout;
		bidPriceTimeout = quote.bidPriceTimeout;
		askPriceTimeout = quote.askPriceTimeout;
		bidSizeTimeout = quote.bidSizeTimeout;
		askSizeTimeout = quote.askSizeTimeout;
	}

	/**
	 * Applies one feed message to this quote, then recalculates. Fields whose tags are absent keep
	 * their old values. time provides the market date used to seed missing dates, and one
	 * timestamp taken at the start marks every movement set in this call.
	 */
	public void update(XString data, ServerTime time)
	{
		// Starts a fresh record of tags for this message and clears the per-side flags, so callers
		// see only what this message touched.
		updates = new XString();
		isAskUpdated = isBidUpdated = isLastUpdated = false;
		long timestamp = XDate.timestamp();
		XStringParser parser = new XStringParser(data);
		while (!parser.isEmpty())
		{
			// One tag character, then its value; the loop stops when the text runs out or a
			// terminator tag ends it.
			char key = parser.nextChar();
			switch (key)
			{
				// The date tag changes only the date part of updateTime and receiveTime, creating
				// them from the market date if missing; the time tag below changes only the time
				// part, so the two can arrive in either order.
				case TAG_DATE:
					{
						if (updateTime == null)
							updateTime = time.marketDate();
						if (receiveTime == null)
							receiveTime = time.marketDate();
						XString dateString = parser.next('|');
						updateTime.setDateOnly(XStringParser.parseDate(dateString, DATE_FORMAT, updateTime));
						receiveTime.setDateOnly(XStringParser.parseDate(dateString, DATE_FORMAT, receiveTime));
					}
					break;
				case TAG_OPEN:
					open = parser.nextDouble('|');
					break;
				case TAG_HIGH:
					high = parser.nextDouble('|');
					break;
				case TAG_LOW:
					low = parser.nextDouble('|');
					break;
				case TAG_CURRENCY:
					currency = parser.next('|');
					break;
				case TAG_DESCRIPTION:
					description = parser.next('|');
					break;
				case TAG_STATUS:
					status = parser.next('|');
					break;
				case TAG_LAST_PRICE:
					{
						// Setting lastPrice also sets close. Direction compares with the previous
						// price: 10.5 after 10.0 gives 1, and a previous price of 0 gives 0.
						double lastPrev = lastPrice;
						lastPrice = close = parser.nextDouble('|');
						priceDirection = Quote.getDirection(lastPrice, lastPrev);
						priceTimeout = timestamp;
						isLastUpdated = true;
					}
					break;
				case TAG_LAST_SIZE:
					lastSize = parser.nextLong('|');
					isLastUpdated = true;
					break;
				case TAG_NON_MARKET_LAST:
					postPrice = parser.nextDouble('|');
					break;
				case TAG_ASK_PRICE:
					{
						double askPrev = askPrice;
						askPrice = parser.nextDouble('|');
						askPriceDirection = Quote.getDirection(askPrice, askPrev);
						askPriceTimeout = timestamp;
						isAskUpdated = true;
						// Spread is refreshed on either side using the other side's stored price,
						// so it is askPrice - bidPrice after whichever side arrived last.
						spread = askPrice - bidPrice;
					}
					break;
				case TAG_BID_PRICE:
					{
						double bidPrev = bidPrice;
						bidPrice = parser.nextDouble('|');
						bidPriceDirection = Quote.getDirection(bidPrice, bidPrev);
						bidPriceTimeout = timestamp;
						isBidUpdated = true;
						spread = askPrice - bidPrice;
					}
					break;
				case TAG_ASK_SIZE:
					{
						int askPrev = askSize;
						askSize = parser.nextInteger('|');
						askSizeDirection = Quote.getDirection(askSize, askPrev);
						askSizeTimeout = timestamp;
					}
					break;
				case TAG_BID_SIZE:
					{
						int bidPrev = bidSize;
						bidSize = parser.nextInteger('|');
						bidSizeDirection = Quote.getDirection(bidSize, bidPrev);
						bidSizeTimeout = timestamp;
					}
					break;
				case TAG_YESTERDAY:
					yesterday = parser.nextDouble('|');
					break;
				case TAG_VOLUME:
					volume = parser.nextLong('|');
					break;
				case TAG_AVERAGE_VOLUME:
					avgVolume = parser.nextLong('|');
					break;
				case TAG_DIVIDEND:
					dividends = parser.nextDouble('|');
					break;
				case TAG_DIVIDEND_YIELD:
					dividendYield = parser.nextDouble('|');
					break;
				case TAG_YEAR_HIGH:
					yearHigh = parser.nextDouble('|');
					break;
				case TAG_YEAR_HIGH_TIME:
					yearHighTime = parser.nextDate('|', DATE_FORMAT);
					break;
				case TAG_YEAR_LOW:
					yearLow = parser.nextDouble('|');
					break;
				case TAG_YEAR_LOW_TIME:
					yearLowTime = parser.nextDate('|', DATE_FORMAT);
					break;
				case TAG_BID_EXCHANGE:
					bidExchange = parser.next('|');
					break;
				case TAG_ASK_EXCHANGE:
					askExchange = parser.next('|');
					break;
				case TAG_MARKET_CAP:
					marketCap = parser.nextDouble('|');
					break;
				case TAG_EXCHANGE:
					exchange = parser.next('|');
					break;
				case TAG_LAST_EXCHANGE:
					lastExchange = parser.next('|');
					break;
				case TAG_LIMIT_UP:
					limitUp = parser.nextDouble('|');
					break;
				case TAG_LIMIT_DOWN:
					limitDown = parser.nextDouble('|');
					break;
				case TAG_TIME:
					{
						if (updateTime == null)
							updateTime = time.marketDate();
						if (receiveTime == null)
							receiveTime = time.marketDate();
						XString dateString = parser.next('|');
						updateTime.setTimeOnly(XStringParser.parseDate(dateString, TIME_FORMAT, updateTime));
						receiveTime.setTimeOnly(XStringParser.parseDate(dateString, TIME_FORMAT, receiveTime));
					}
					break;
				case TAG_VWAP:
					vwap = parser.nextDouble('|');
					break;
				case TAG_SHARES_OUT:
					sharesOut = parser.nextLong('|');
					break;
				case TAG_YTD_CHANGE_PCT:
					ytdChangePercent = parser.nextDouble('|');
					break;
				case TAG_TRADE_CONDITION:
					tradeCondition = parser.next('|');
					break;
				case TAG_QUOTE_CONDITION:
					quoteCondition = parser.next('|');
					break;
				case TAG_SHORT_INTEREST:
					shortInterest = parser.nextLong('|');
					break;
				// The imbalance value holds a side character, a number ending at '=', then a
				// FULL_FORMAT timestamp. Side 'B' makes the amount negative and any other side
				// positive.
				case TAG_IMBALANCE:
					{
						XStringParser iparser = new XStringParser(parser.next('|'));
						imbalance = (iparser.nextChar() == 'B' ? -1.0 : 1.0) * iparser.nextDouble('=');
						imbalanceTime = iparser.nextDate('|', FULL_FORMAT);
					}
					break;
				case TAG_OPEN_INTEREST:
					openInterest = parser.nextLong('|');
					break;
				case TAG_PRICE_TO_BOOK:
					priceToBook = parser.nextDouble('|');
					break;
				case TAG_MTD_CHANGE_PCT:
					mtdChangePercent = parser.nextDouble('|');
					break;
				case TAG_EPS_DILUTED:
					epsDiluted = parser.nextDouble('|');
					break;
				case TAG_EPS_DILUTED_TIME:
					epsDilutedTime = parser.nextDate('|', FULL_FORMAT);
					break;
				case TAG_EPS_TIME:
					epsTime = parser.nextDate('|', FULL_FORMAT);
					break;
				case TAG_BETA:
					beta = parser.nextDouble('|');
					break;
				case TAG_NON_MARKET_DATE:
					{
						if (postTime == null)
							postTime = time.marketDate();
						postTime.setDateOnly(parser.nextDate('|', DATE_FORMAT, postTime));
					}
					break;
				case TAG_NON_MARKET_TIME:
					{
						if (postTime == null)
							postTime = time.marketDate();
						postTime.setTimeOnly(parser.nextDate('|', TIME_FORMAT, postTime));
					}
					break;
				case TAG_EPS:
					eps = parser.nextDouble('|');
					break;
				case TAG_PE:
					pe = parser.nextDouble('|');
					break;
				case TAG_YESTERDAY_TIME:
					yesterdayTime = parser.nextDate('|', FULL_FORMAT);
					break;
				case TAG_STRIKE_PRICE:
					strikePrice = parser.nextDouble('|');
					break;
				case TAG_UPDATE_TIME:
					{
						if (updateTime == null)
							updateTime = time.marketDate();
						updateTime.setTimeOnly(parser.nextDate('|', TIME_FORMAT, updateTime));
					}
					break;
				case TAG_SETTLE:
					settle = parser.nextDouble('|');
					break;
				// Sets price direction directly from one sign character ('+' gives 1, '-' gives
				// -1, else 0), then skips to the next '|'. If the message also has a last price,
				// whichever tag comes later wins.
				case TAG_LAST_DIRECTION:
					{
						char sign = parser.nextChar();
						priceDirection = sign == '+' ? 1 : sign == '-' ? -1 : 0;
						priceTimeout = timestamp;
						parser.find('|');
					}
					break;
				case TAG_EXPIRATION_DATE:
					expirationDate = parser.nextDate('|', DATE_FORMAT);
					break;
				case TAG_RECENT_NEWS:
					recentNews = parser.next('|');
					break;
				// Ending the parser stops the loop, so any text after this tag is ignored.
				case TAG_TERMINATOR:
					parser.end();
					break;
				// Reference data arrives as a JSON object. Each key missing from it keeps the
				// field's current value through the default argument.
				case TAG_JSON:
					{
						XJsonObject json = new XJsonObject(parser.next('|'));
						maturity = json.getString("Maturity", maturity);
						underlier = json.getString("Underlier", underlier);
						tier = json.getString("Tier", tier);
						clause = json.getString("Doc Clause", clause);
						cfis = json.getString("cfis_ticker", cfis);
						cusip = json.getString("cusip", cusip);
						isin = json.getString("isin", isin);
						currentRatio = json.getDouble("CurrentRatio", currentRatio);
						quickRatio = json.getDouble("QuickRatio", quickRatio);
						cashRatio = json.getDouble("Cash Ratio", cashRatio);
						interestRatio = json.getDouble("PreTaxInterestCoverageRatio", interestRatio);
						debtEquity = json.getDouble("TotalDebtToEquityRatio", debtEquity);
					}
					break;
				// An unknown tag is logged and its value skipped up to '|', so the following tags
				// still parse.
				default:
					XLogger.error("Quote: unknown key: '%c' value: '%s'", key, parser.next('|'));
					break;
			}
			// Records every handled tag, including unknown and terminator tags.
			updates = updates.append(key);
		}
		// Derived fields are computed once, after all tags of the message are applied.
		calculate(time, timestamp);
	}

	/**
	 * Recomputes derived values from the stored fields. It can also be called without an update;
	 * the timestamp given decides which direction flags have gone stale.
	 */
	public void calculate(ServerTime time, long timestamp)
	{
		// Skipped while either price is 0, so change and changeRatio keep their previous values.
		if (lastPrice != 0.0 && yesterday != 0.0)
		{
			double changePrev = change;
			change = (lastPrice - yesterday);
			changeRatio = change / yesterday;
			changeDirection = Quote.getDirection(change, changePrev);
			changeTimeout = timestamp;
		}
		// The base for post-price change depends on the session status. Status 2 uses post minus
		// yesterday, status 3 uses yesterday minus post, and any other status uses post minus last
		// relative to last: last 100, post 102 gives 2 and 0.02.
		if (yesterday != 0.0 && lastPrice != 0.0 && postPrice != 0.0)
		{
			double cngPst = postChange;
			if (time.getStatus() == 2)
			{
				postChange = (postPrice - yesterday);
				postRatio = postChange / yesterday;
			}
			else if (time.getStatus() == 3)
			{
				postChange = yesterday - postPrice;
				postRatio = postChange / yesterday;
			}
			else
			{
				postChange = (postPrice - lastPrice);
				postRatio = postChange / lastPrice;
			}
			postTimeout = timestamp;
			postDirection = Quote.getDirection(postChange, cngPst);
		}
		// With no status text, a receive date that formats as the epoch date 01/01/1970 has its
		// date part replaced by the market date.
		if ((status == null || status.isEmpty()) && receiveTime != null && receiveTime.format(Quote.DATE_FORMAT).isEqual("01/01/1970"))
			receiveTime.setDateOnly(time.marketDate());
		double cngRt = recentChange;
		// Picks regular-session values when receiveTime exists and either the status is 3 or
		// receiveTime is not earlier than postTime. Without receiveTime, it picks them only if
		// postTime is also null. Otherwise the non-market values become the recent ones.
		if (receiveTime != null ? time.getStatus() == 3 || receiveTime.compare(postTime) >= 0 : postTime == null)
		{
			recentTime = receiveTime;
			recentPrice = lastPrice;
			recentChange = change;
			recentRatio = changeRatio;
		}
		else
		{
			recentTime = postTime;
			recentPrice = postPrice;
			recentChange = postChange;
			recentRatio = postRatio;
		}
		recentTimeout = timestamp;
		recentDirection = Quote.getDirection(recentChange, cngRt);
		// Falls back to the first non-null of receiveTime, postTime and updateTime when the chosen
		// time was missing.
		if (recentTime == null)
			recentTime = receiveTime != null ? receiveTime : postTime != null ? postTime : updateTime != null ? updateTime : null;
		// The trend grows only while a recent price exists. At 11 symbols, cut is called with the
		// 1 extra so the length returns to TREND_SIZE_MAX.
		if (recentPrice != QUOTE_NO_VALUE)
		{
			changeTrend = changeTrend.append(recentDirection > 0 ? '+' : recentDirection < 0 ? '-' : '=');
			if (changeTrend.size() > TREND_SIZE_MAX)
				changeTrend = changeTrend.cut(changeTrend.size() - TREND_SIZE_MAX);
		}
		// Whole days until expiry, from millisecond timestamps divided by 86400000 and truncated:
		// 36 hours ahead gives 1, 12 hours past gives 0.
		if (expirationDate != null)
			expireDays = (int)((expirationDate.getTimestamp() - Connection.getInstance().serverTime().marketTime()) / 86400000L);
		// Day and year ranges are widened to the last price, but only where a range value is
		// already set (non-zero).
		if (lastPrice != QUOTE_NO_VALUE)
		{
			if (high != 0.0 && high < lastPrice)
				high = lastPrice;
			if (low != 0.0 && low > lastPrice)
				low = lastPrice;
			if (yearHigh != 0.0 && yearHigh < lastPrice)
				yearHigh = lastPrice;
			if (yearLow != 0.0 && yearLow > lastPrice)
				yearLow = lastPrice;
		}
		// Typical price is the mean of high, low and close: 110, 90 and 100 give 100. It keeps its
		// old value while any of them is 0.
		if (high != 0.0 && low != 0.0 && close != 0.0)
			typical = (high + low + close) / 3.0;
		// Each direction falls back to 0 once its timestamp is older than DIRECTION_TIMEOUT before
		// this call's timestamp, so arrows fade out without new ticks.
		if (priceTimeout < timestamp - DIRECTION_TIMEOUT)
			priceDirection = 0;
		if (changeTimeout < timestamp - DIRECTION_TIMEOUT)
			changeDirection = 0;
		if (postTimeout < timestamp - DIRECTION_TIMEOUT)
			postDirection = 0;
		if (recentTimeout < timestamp - DIRECTION_TIMEOUT)
			recentDirection = 0;
		if (bidPriceTimeout < timestamp - DIRECTION_TIMEOUT)
			bidPriceDirection = 0;
		if (askPriceTimeout < timestamp - DIRECTION_TIMEOUT)
			askPriceDirection = 0;
		if (bidSizeTimeout < timestamp - DIRECTION_TIMEOUT)
			bidSizeDirection = 0;
		if (askSizeTimeout < timestamp - DIRECTION_TIMEOUT)
			askSizeDirection = 0;
		isUpdated = true;
		// A quote counts as valid with a non-empty description, or with an exchange that is
		// non-empty and not "?" or "-".
		isValid = (description != null && !description.isEmpty()) || (exchange != null && !exchange.isEmpty() && !exchange.isEqual("?") && !exchange.isEqual("-"));
	}

	/**
	 * Two quotes are equal when both symbol and updateTime match, with two null times counting as
	 * equal. Any other object is compared with the symbol itself.
	 */
	@Override
	public boolean isEqual(Object object)
	{
		if (object instanceof Quote)
		{
			Quote q = (Quote)object;
			return symbol.isEqual(q.symbol) && (updateTime == null ? q.updateTime == null : updateTime.isEqual(q.updateTime));
		}
		return symbol.isEqual(object);
	}

	/**
	 * Orders quotes by updateTime alone.
	 */
	@Override
	public int compare(Object object)
	{
		return updateTime.compare(((Quote)object).updateTime);
	}

	/**
	 * Returns 1 when a rose above b, -1 when it fell, and 0 when equal or when b is 0, so the
	 * first real value never shows as a move.
	 */
	private static int getDirection(double a, double b)
	{
		return b == 0.0 || a == b ? 0 : (a > b ? 1 : -1);
	}

}
