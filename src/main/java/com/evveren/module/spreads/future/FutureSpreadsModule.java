/*
 * Builds a table of futures spreads: either a calendar spread between neighbouring contracts of
 * one chain, or a crack spread that pairs contracts of two chains using conversion factors.
 * refresh clears the shared data object, fetches each chain as JSON and hands the quotes to
 * updateQuote. updateQuote fills the rows under the lock on data, then subscribes to live quotes
 * for every two-leg row. Live ticks come back through quoteUpdate, which finds a row by the
 * contract's month key in monthToIndexMap and recomputes its last-price spread. Panel and Table
 * are updated from data after each change, and MIN and MAX track the range of every spread value
 * written.
 */
package com.evveren.module.spreads.future;

import com.evveren.connection.Connection;
import com.evveren.connection.FutureChainListener;
import com.evveren.connection.Properties;
import com.evveren.connection.Quote;
import com.evveren.connection.QuoteListener;
import com.evveren.module.Module;
import com.evveren.module.ModuleScheme;
import com.evveren.utils.Helper;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XIterator;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.connection.XLoader;
import com.fendafen.object.XDate;
import com.fendafen.object.XLogger;
import com.fendafen.object.XString;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONObject;

public class FutureSpreadsModule extends Module implements FutureChainListener, QuoteListener
{
	static final DecimalFormat FORMATTER = new DecimalFormat("#0.000");
	private static final String UPDATE_FORMAT = "MM/dd/yyyy  hh:mm:ss a";
	/**
	 * Indexed by the feed's month number 1 to 12; entry 0 is used when Month is missing.
	 */
	private static final String[] MONTHS = new String[] { "", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	private static final String SETTLE_PRICE = "Settle Price";
	private static final String ARGS = "Args";

	static final String FORMULA = "Formula";
	static final String DESC = "Desc";
	private static final String LAST_PRICE = "Last Price";
	static final String LAST = "Last";
	static final String SETTLE = "Settle";
	static final String CHG = "Chg";
	static final String PCT_CHG = "%Chg";
	private static final String UPDATE = "Update";
	static final String LAST_UPDATE = "Last Update";
	private static final String ROWS = "rows";
	static final String MIN = "min";
	static final String MAX = "max";

	Scheme scheme;
	private Panel panel;
	private Table table;

	/**
	 * The spread mode used in this class comes from isCrack, not from this flag; Panel reads it to
	 * choose the starting radio button.
	 */
	boolean crossSpread;
	XString lhsFuture;
	/**
	 * Multiplies the left leg's prices; in calendar mode it multiplies both legs of every row.
	 */
	double lhsConvFactor;
	XString rhsFuture;
	/**
	 * Applied to the right leg only in crack mode.
	 */
	double rhsConvFactor;
	boolean alignMonths;
	/**
	 * Holds the rows array plus MIN and MAX, and is also the lock every change to them takes.
	 */
	final XJsonObject data;
	/**
	 * Maps a contract's month key, taken by cut(size - 2) on its symbol, to a row index;
	 * quoteUpdate reads it outside the data lock.
	 */
	private Map<XString, Integer> monthToIndexMap;

	public FutureSpreadsModule(Module parent)
	{
		super();
		crossSpread = true;
		lhsConvFactor = 1;
		rhsConvFactor = 1;
		alignMonths = true;
		data = new XJsonObject();
		monthToIndexMap = new ConcurrentHashMap<>(143);
		this.scheme = new Scheme(this, parent);
	}

	public static XJsonObject createSettings(Object symbol)
	{
		// Falls back to Scheme.DEFAULT_SETTINGS when the stored defaults are missing, print as
		// "null" or lack a layout entry, then parses their string form into a new object before
		// editing it.
		XJsonObject settings = DEFAULTS.get(32);
		if(settings == null || settings.toString().equalsIgnoreCase("null") || !settings.contains("layout"))
			settings = Scheme.DEFAULT_SETTINGS;
		settings = new XJsonObject(settings.string());
		// A future chosen from a stock's menu opens as its calendar spread.
		if(symbol != null)
		{
			settings.set("lhs_future", symbol);
			settings.set("cross_spread", false);
			settings.set("lhs_conv_factor", 1.0);
			settings.remove("rhs_future");
		}
		return settings;
	}

	@Override
	public ModuleScheme getScheme()
	{
		return this.scheme;
	}

	/**
	 * The scheme is built and parsed first because Panel reads lhsFuture, both factors,
	 * crossSpread and alignMonths when constructed. The rows array must exist before refresh
	 * clears and refills it.
	 */
	@Override
	public void build(XJsonObject schemeSettings)
	{
		setLoading(0.3d, "Building Settings");
		this.scheme.build();

		setLoading(0.5d, "Parsing Settings");
		this.scheme.parseSettings(schemeSettings);

		setLoading(0.7d, "Building Layout");
		data.set(ROWS, new XJsonArray());

		this.panel = new Panel(this);
		this.table = new Table(this);
		setHeader(panel);
		setCenter(table);

		updateScheme();
		this.refresh();
	}

	/**
	 * Unsubscribes the symbols of the current paired rows.
	 */
	@Override
	public void destroy()
	{
		manegeQuoteListeners(false);
	}

	/**
	 * Gathers both symbols of each row whose Args holds exactly two legs, so single-leg crack rows
	 * still waiting for a partner are neither subscribed nor removed.
	 */
	private void manegeQuoteListeners(boolean add)
	{
		final Connection connection = Connection.getInstance();
		final XArray<XString> symbols = new XArray<>();
		// Quotes arrive holding the connection's lock and then take this one, so the connection
		// is called outside it.
		synchronized(data)
		{
			final XJsonArray rows = getSpreadRows();
			for(int i = 0, rowCount = rows.size(); i < rowCount; i++)
			{
				final XJsonObject rowData = rows.get(i).get(ARGS);
				if(rowData != null && rowData.size() == 2)
				{
					final XIterator i2 = rowData.iterator();
					symbols.add((XString) i2.next());
					symbols.add((XString) i2.next());
				}
			}
		}
		if(add) connection.addQuoteListener(symbols, this);
		else connection.removeQuoteListener(symbols, this);
	}

	/**
	 * Does nothing until a left future is set. Listeners are removed before the rows are cleared,
	 * because manegeQuoteListeners reads the symbols from those rows. The left chain loads on the
	 * calling thread and has run updateQuote before the right chain is submitted to the pool, so a
	 * right chain finds the left chain's rows when that chain returned quotes.
	 */
	@Override
	public void refresh()
	{
		if(lhsFuture != null)
		{
			monthToIndexMap.clear();
			manegeQuoteListeners(false);
			synchronized(data)
			{
				// MIN starts at the largest double and MAX at its negative, so the first
				// updateMinMax call sets both.
				data.set(MIN, Double.MAX_VALUE);
				data.set(MAX, -Double.MAX_VALUE);
				getSpreadRows().clear();
				panel.update();
				table.update();
			}
			getXigniteFutureChain(lhsFuture);
			if(isCrack()) Helper.submitToPool(() -> getXigniteFutureChain(rhsFuture));
		}
	}

	XJsonArray getSpreadRows()
	{
		return data.getArray(ROWS);
	}

	/**
	 * Every caller holds the data lock. It widens the stored range to include value: with MIN 0.2,
	 * MAX 0.5 and value 0.7, MIN stays and MAX becomes 0.7.
	 */
	private void updateMinMax(double value)
	{
		if(value < data.getDouble(MIN, Double.MAX_VALUE))
			data.set(MIN, value);
		if(value > data.getDouble(MAX, -Double.MAX_VALUE))
			data.set(MAX, value);
	}

	/**
	 * Crack mode needs both symbols non-empty; Panel leaves rhsFuture null in calendar mode.
	 */
	private boolean isCrack()
	{
		return lhsFuture != null && !lhsFuture.isEmpty()
		       && rhsFuture != null && !rhsFuture.isEmpty();
	}

	/**
	 * Loads the strip for mainSymbol and turns each entry with a Future object and an
	 * ExchangeSymbol into a Quote prefixed F:, keeping the strip's order. It then passes the list
	 * to updateQuote, which ignores an empty list.
	 */
	private void getXigniteFutureChain(XString mainSymbol)
	{
		if(mainSymbol != null)
		{
			final XJsonObject optionChain = new XJsonObject(XLoader.loadFromURL(Properties.getURL(Properties.get("FUTURE_SPREADS_API_URL", "https://api.quotes-feed.example/xignite/getFuturesStrip.php?symbol=##SYMBOL##&user=##USER##&auth=##AUTH##"), mainSymbol, null, null), null, false)).get("futures_strip");
			if(optionChain != null)
			{
				final XJsonArray quoteList = optionChain.getArray("Quotes");
				if(quoteList != null)
				{
					final List<Quote> quotes = new ArrayList<>(quoteList.size());
					for(int i = 0, rowCount = quoteList.size(); i < rowCount; i++)
					{
						final XJsonObject quoteOBJ = quoteList.get(i);
						final XJsonObject futureData = quoteOBJ.get("Future");
						if(futureData != null && !futureData.isEmpty())
						{
							final XString symbol = futureData.getString("ExchangeSymbol", null);
							if(symbol != null && !symbol.isEmpty())
							{
								final Quote quote = new Quote(new XString("F:%s", symbol));
								quote.settle = quoteOBJ.getDouble("Settle", 0);
								quote.lastPrice = quoteOBJ.getDouble("Last", 0);
								// Month 3 becomes Mar; a missing Month reads 0 and gives an empty
								// name.
								quote.description = new XString("%s %s %d", futureData.getString("Name", ""), MONTHS[futureData.getInteger("Month", 0)], futureData.getInteger("Year", 0));

								final XString dateOBJ = quoteOBJ.getString("Date", null);
								final XString timeOBJ = quoteOBJ.getString("Time", null);
								// This code sets the update time only when both Date and Time are
								// present.
								if(dateOBJ != null && !dateOBJ.isEmpty() && timeOBJ != null && !timeOBJ.isEmpty())
									quote.updateTime = new XDate(new XString("%s %s", dateOBJ, timeOBJ), "MM/dd/yyyy hh:mm:ss a");

								quotes.add(quote);
							}
						}
					}
					updateQuote(quotes);
				}
			}
		}
	}

	/**
	 * Stores one leg in rowData keyed by the quote's symbol. A second call with the same symbol
	 * replaces that leg instead of adding one, and the pairing code relies on this leg count.
	 */
	private static void handleFuture(Quote quote, XJsonObject rowData)
	{
		if(quote.symbol != null && !quote.symbol.isEmpty())
		{
			final XJsonObject optData = new XJsonObject();
			optData.set(SETTLE_PRICE, quote.settle);
			optData.set(LAST_PRICE, quote.lastPrice);
			optData.set(FutureSpreadsModule.DESC, quote.description);
			optData.set(UPDATE, quote.updateTime.getTimestamp());
			rowData.set(quote.symbol, optData);
		}
	}

	@Override
	public void updateScheme()
	{
		setBackground(scheme.background);
		redraw();
	}

	/**
	 * In calendar mode rows are built from neighbouring pairs. In crack mode the first chain,
	 * arriving while rows are empty, becomes one single-leg row per quote, and the second chain
	 * joins those rows by month key or by position. Subscription runs after each chain but only
	 * picks up rows that already have two legs.
	 */
	@Override
	public void updateQuote(List<Quote> quotes)
	{
		if(!quotes.isEmpty())
		{
			if(!isCrack()) calendarSpread(quotes);
			else if(!getSpreadRows().isEmpty())
			{
				if(alignMonths) crackSpreadWithMonthsAligned(quotes);
				else crackSpread(quotes);
			}
			else
			{
				synchronized(data)
				{
					final XJsonArray rows = getSpreadRows();
					for(int i = 0, count = quotes.size(); i < count; i++)
					{
						final Quote quote = quotes.get(i);
						if(quote != null && quote.symbol != null && !quote.symbol.isEmpty())
						{
							// The month key points at this quote's row so an aligned second chain
							// can find it.
							monthToIndexMap.put(quote.symbol.cut(quote.symbol.size() - 2), i);
							final XJsonObject rowData = new XJsonObject();
							final XJsonObject optionData = new XJsonObject();
							handleFuture(quote, optionData);
							rowData.set(ARGS, optionData);
							rows.add(rowData);
						}
					}
				}
			}
			manegeQuoteListeners(true);
		}
	}

	private void buildData()
	{
		synchronized(data)
		{
			if(!getSpreadRows().isEmpty())
			{
				XLogger.log(data.string());
				panel.update();
				table.update();
			}
		}
		layout();
	}

	/**
	 * Pairs each contract with the one before it in the strip, so n quotes give at most n - 1
	 * rows. A pair with either settle at or below zero gets no row, but the walk still moves on.
	 * With settles 80.50 and 80.10 and factor 2, the settle spread is 161.0 - 160.2 = 0.80.
	 */
	private void calendarSpread(List<Quote> data)
	{
		if(!data.isEmpty())
		{
			Quote previousQuote = data.get(0);
			if(previousQuote != null)
			{
				synchronized(this.data)
				{
					final XJsonArray rows = getSpreadRows();
					for(int i = 1, count = data.size(); i < count; i++)
					{
						final Quote currectQuote = data.get(i);
						if(previousQuote != null && currectQuote != null
						   && currectQuote.settle > 0 && previousQuote.settle > 0)
						{
							final XJsonObject optionData = new XJsonObject();
							handleFuture(currectQuote, optionData);
							handleFuture(previousQuote, optionData);

							final XJsonObject rowData = new XJsonObject();
							rowData.set(FORMULA, new XString("%s - %s", previousQuote.symbol, currectQuote.symbol));
							rowData.set(DESC, new XString("%s - %s", previousQuote.description, currectQuote.description));
							rowData.set(ARGS, optionData);

							double spread = previousQuote.settle * lhsConvFactor - currectQuote.settle * lhsConvFactor;
							rowData.set(SETTLE, spread);
							updateMinMax(spread);

							updateSpread(previousQuote.lastPrice, lhsConvFactor, currectQuote.lastPrice, lhsConvFactor, rowData);

							final long prevUpdate = previousQuote.updateTime.getTimestamp(), curUpdate = currectQuote.updateTime.getTimestamp();
							// The row shows the later of the two legs' update times.
							rowData.set(LAST_UPDATE, prevUpdate > curUpdate ? previousQuote.updateTime.format(UPDATE_FORMAT) : currectQuote.updateTime.format(UPDATE_FORMAT));

							// Each contract maps to the last row holding it; the row before may hold it too.
							monthToIndexMap.put(previousQuote.symbol.cut(previousQuote.symbol.size() - 2), rows.size());
							monthToIndexMap.put(currectQuote.symbol.cut(currectQuote.symbol.size() - 2), rows.size());
							rows.add(rowData);
						}
						previousQuote = currectQuote;
					}
				}
				buildData();
			}
		}
	}

	/**
	 * Pairs quotes with rows by position, whatever months they hold: quote i joins row i. Rows
	 * past the last quote are dropped, so 12 rows and 10 quotes leave rows 0 to 9.
	 */
	private void crackSpread(List<Quote> quotes)
	{
		synchronized(this.data)
		{
			final XJsonArray rows = getSpreadRows();
			// The loop stops at the shorter of the two lists.
			for(int i = 0, count = quotes.size(), listSize = rows.size(); i < count && i < listSize; i++)
			{
				final Quote quote = quotes.get(i);
				if(quote != null && updateArgs(quote, rows.get(i)))
					monthToIndexMap.put(quote.symbol.cut(quote.symbol.size() - 2), i);
			}

			// Drop the rows that no longer have a matching quote
			if(rows.size() > quotes.size())
			{
				int index = 0;
				final int lastIndex = quotes.size();
				final XIterator i = rows.iterator();
				while(!i.isEmpty())
				{
					i.next();
					if(index >= lastIndex) i.remove();
					index++;
				}
			}
		}
		buildData();
	}

	/**
	 * Needs both last prices non-zero; otherwise the row is left as it is and false is returned.
	 * The change is measured from the row's previous Last, or from Settle while no Last is stored,
	 * so after the first tick Chg runs tick to tick. Example: Settle 0.40, no Last, last prices
	 * 80.70 and 80.20 with factors 1 give Last 0.50, Chg 0.10 and %Chg 25.
	 */
	private boolean updateSpread(double lhsLastPrice, double lhsConvFactor, double rhsLastPrice, double rhsConvFactor, XJsonObject rowData)
	{
		if(lhsLastPrice != 0 && rhsLastPrice != 0)
		{
			final double spreadLastPrice = lhsLastPrice * lhsConvFactor - rhsLastPrice * rhsConvFactor;
			double previousClose = rowData.getDouble(LAST, 0);
			if(previousClose == 0) previousClose = rowData.getDouble(SETTLE, 0);
			final double change = spreadLastPrice - previousClose;
			rowData.set(LAST, spreadLastPrice);
			updateMinMax(spreadLastPrice);
			rowData.set(CHG, change);
			if(previousClose != 0)
				rowData.set(PCT_CHG, change * 100 / previousClose);
			return true;
		}
		return false;
	}

	/**
	 * Adds quote as the second leg of a single-leg row and returns true. A row with zero or two
	 * legs is left alone and false is returned, so a quote whose row is already paired changes
	 * nothing. The stored leg is the left side when its symbol starts with lhsFuture; otherwise
	 * the incoming quote is the left side.
	 */
	private boolean updateArgs(Quote quote, XJsonObject rowData)
	{
		final XJsonObject optionData = rowData.get(ARGS);
		if(optionData != null && optionData.size() == 1)
		{
			final XString optCode = (XString) optionData.iterator().next();
			if(optCode != null)
			{
				handleFuture(quote, optionData);

				double lhsSettle, lhsLastPrice, rhsSettle, rhsLastPrice;
				if(optCode.starts(lhsFuture))
				{
					rowData.set(FORMULA, new XString("%s - %s", optCode, quote.symbol));
					rowData.set(DESC, new XString("%s - %s", optionData.get(optCode).getString(DESC, ""), quote.description));
					lhsSettle = optionData.get(optCode).getDouble(SETTLE_PRICE, 0);
					lhsLastPrice = optionData.get(optCode).getDouble(LAST_PRICE, 0);
					rhsSettle = quote.settle;
					rhsLastPrice = quote.lastPrice;
				}
				else
				{
					rowData.set(FORMULA, new XString("%s - %s", quote.symbol, optCode));
					rowData.set(DESC, new XString("%s - %s", quote.description, optionData.get(optCode).getString(DESC, "")));
					lhsSettle = quote.settle;
					lhsLastPrice = quote.lastPrice;
					rhsSettle = optionData.get(optCode).getDouble(SETTLE_PRICE, 0);
					rhsLastPrice = optionData.get(optCode).getDouble(LAST_PRICE, 0);
				}
				final double spread = lhsSettle * lhsConvFactor - rhsSettle * rhsConvFactor;
				rowData.set(SETTLE, spread);
				updateMinMax(spread);

				updateSpread(lhsLastPrice, lhsConvFactor, rhsLastPrice, rhsConvFactor, rowData);

				// Last Update shows whichever leg's time is later.
				long symUpdateTime = optionData.get(optCode).getLong(UPDATE, 0);
				rowData.set(LAST_UPDATE, symUpdateTime > quote.updateTime.getTimestamp() ? new XDate(symUpdateTime).format(UPDATE_FORMAT) : quote.updateTime.format(UPDATE_FORMAT));
				return true;
			}
		}
		return false;
	}

	/**
	 * Pairs each quote with the row whose month key matches, so quotes for months the first chain
	 * lacks are ignored.
	 */
	private void crackSpreadWithMonthsAligned(List<Quote> data)
	{
		synchronized(this.data)
		{
			final XJsonArray rows = getSpreadRows();
			data.stream().filter(quote -> quote != null).forEach(quote -> {
				final Integer index = monthToIndexMap.get(quote.symbol.cut(quote.symbol.size() - 2));
				if(index != null)
					updateArgs(quote, rows.get(index));
			});

			// Rows still holding a single leg have no matching month and are dropped
			for(XIterator i = rows.iterator(); !i.isEmpty(); )
			{
				final JSONObject optionData = (JSONObject) ((JSONObject) i.next()).get(ARGS);
				if(optionData != null && optionData.size() == 1)
					i.remove();
			}

			// Rows have moved after removal, so the month keys are mapped again to their rows
			monthToIndexMap.clear();
			for(int r = 0, rowCount = rows.size(); r < rowCount; r++)
			{
				final XJsonObject args = rows.get(r).get(ARGS);
				if(args != null)
				{
					for(XIterator k = args.iterator(); !k.isEmpty(); )
					{
						final XString sym = (XString) k.next();
						monthToIndexMap.put(sym.cut(sym.size() - 2), r);
					}
				}
			}
		}
		buildData();
	}

	@Override
	public void quoteSnapshot(Quote data)
	{
	}

	/**
	 * Looks up the row by month key and redraws only if that row's spread changed. In calendar
	 * mode or unaligned crack mode it then tries the row before, else the row after, because in
	 * calendar mode a contract is a leg of two neighbouring rows. A row that does not hold this
	 * symbol is left unchanged.
	 */
	@Override
	public void quoteUpdate(Quote data)
	{
		final Integer index = monthToIndexMap.get(data.symbol.cut(data.symbol.size() - 2));
		if(index != null && updateRowSpread(data, index))
		{
			if(!isCrack() || !alignMonths)
			{
				if(!updateRowSpread(data, index - 1))
					updateRowSpread(data, index + 1);
			}
			buildData();
		}
	}

	/**
	 * Returns false for an index out of range, so trying index - 1 or index + 1 at the ends of the
	 * table does nothing.
	 */
	private boolean updateRowSpread(Quote data, int index)
	{
		synchronized(this.data)
		{
			final XJsonArray rows = getSpreadRows();
			final XJsonObject rowData = index >= 0 && index < rows.size() ? rows.get(index) : null;
			final XJsonObject optionData = rowData != null ? rowData.get(ARGS) : null;
			final XJsonObject leg = optionData != null && optionData.size() == 2 ? optionData.get(data.symbol) : null;
			// Only a paired row holding this leg, and only a new price, changes the spread
			if(leg == null || data.lastPrice == 0 || leg.getDouble(LAST_PRICE, 0) == data.lastPrice)
				return false;
			leg.set(LAST_PRICE, data.lastPrice);
			// Formula holds the left and right symbols as written by calendarSpread or updateArgs,
			// so splitting on " - " gives the two leg keys in spread order.
			final String[] formula = rowData.getString(FORMULA, "").toString().split(" - ");
			// Calendar rows use the left factor for both legs.
			final double rhsFactor = isCrack() ? rhsConvFactor : lhsConvFactor;
			updateSpread(optionData.get(new XString(formula[0])).getDouble(LAST_PRICE, 0), lhsConvFactor, optionData.get(new XString(formula[1])).getDouble(LAST_PRICE, 0), rhsFactor, rowData);
			rowData.set(LAST_UPDATE, (data.updateTime != null ? data.updateTime : new XDate()).format(UPDATE_FORMAT));
			return true;
		}
	}

	@Override
	public void quoteInvalid(Quote data)
	{
	}
}
