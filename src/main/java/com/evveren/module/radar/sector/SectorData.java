/*
 * Holds the sector tree and per-symbol quotes behind the radar view. importData resets all state
 * and picks the source: in "portfolios" mode each watchlist becomes a top-level sector, otherwise
 * request loads a JSON snapshot on a pool thread that builds the tree from '|'-separated paths.
 * request also binds the index quotes, updateStock feeds in incoming quotes, isUpdated reports
 * coverage and calculate rebuilds the ranked lists and breadth counts. Each tree level adds two
 * characters to a sector id.
 */
package com.evveren.module.radar.sector;

import com.evveren.connection.Connection;
import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioStock;
import com.evveren.connection.PortfolioStore;
import com.evveren.connection.Properties;
import com.evveren.connection.Quote;
import com.evveren.connection.QuoteListener;
import com.evveren.module.radar.RadarScheme;
import com.evveren.utils.Helper;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XHash;
import com.fendafen.collection.XIterator;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.collection.XSet;
import com.fendafen.connection.XLoader;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class SectorData extends XObject {
	private static final XString SECTOR_URL = Properties.get("RADAR_SNAPSHOT_URL",
		"https://api.sectors.example/sectors/getSectors.php?user=##USER##&auth=##AUTH##&sector=##SECTOR##");
	// Index symbol, exact sector name, keyword contained in the upper-cased name.
	private static final XString[][] INDEX_SECTOR_RELATIONS = {
		{ new XString("I:DJI"), new XString("DOW"), new XString("DOW") },
		{ new XString("I:COMP"), new XString("NASDAQ"), new XString("NASDAQ") },
		{ new XString("I:SPX"), new XString("S&P"), new XString("SP500") }
	};

	/**
	 * Keyed by sector id; "1011" is a child of "10", which is top level.
	 */
	public XHash<XString,Sector> sectors = new XHash<XString,Sector>();

	public XHash<XString,Quote> quotes = new XHash<XString,Quote>();
	public XSet<XString> stocks = new XSet<XString>();
	public XArray<Quote> actives = new XArray<Quote>();
	public XArray<Quote> advanced = new XArray<Quote>();
	public XArray<Quote> changed = new XArray<Quote>();
	public XArray<Quote> indexes = new XArray<Quote>();
	public XString file = XString.STRING_EMPTY;
	public int criterion = 1;

	public int advancedCount = 0;
	public int declinedCount = 0;
	public int unchangedCount = 0;
	/**
	 * Counts accepted stock quotes since the last request, measured against the size of stocks in
	 * isUpdated.
	 */
	private int updates = 0;

	/**
	 * Swaps in the live factor of a market index when symbol equals a row's exact name or the
	 * upper-cased name contains its keyword, so symbol "NASDAQ" selects I:COMP; the first matching
	 * row wins, and factor is returned unchanged if nothing matches or indexes holds no quote for
	 * that index.
	 */
	public double getIndexFactor(XString symbol, XString name, double factor) {
		XString index_symbol = null;
		for(int i = 0; i < INDEX_SECTOR_RELATIONS.length; i++) {
			if((symbol != null && symbol.isEqual(INDEX_SECTOR_RELATIONS[i][1])) ||
				(name != null && name.upperCase().contains(INDEX_SECTOR_RELATIONS[i][2]))) {
				index_symbol = INDEX_SECTOR_RELATIONS[i][0];
				break;
			}
		}
		if(index_symbol == null)
			return factor;

		synchronized(this) {
			for(int i = 0; i < indexes.size(); i++) {
				if(indexes.get(i).symbol.isEqual(index_symbol))
					return RadarScheme.getFactor(indexes.get(i));
			}
		}
		return factor;
	}

	/**
	 * Lists direct children only: with sectorID "10", keys "1010" and "1011" match but "101010"
	 * does not; null means the root, giving all two-character ids.
	 */
	public XArray<XString> getChildSectors(XString sectorID) {
		XArray<XString> childs;
		XIterator<XString> i;
		XString key;

		synchronized(this) {
			if(sectorID == null) sectorID = XString.STRING_EMPTY;
			childs = new XArray<XString>();
			i = sectors.iterator();
			while(!i.isEmpty()) {
				key = i.next();
				if(key.size() == sectorID.size() + 2 && key.starts(sectorID))
					childs.add(key);
			}
		}
		return childs;
	}

	/**
	 * Undoes request: drops the listener on column 0 of each index row and, in portfolios mode,
	 * the snapshot listener on every stock.
	 */
	public void clear(QuoteListener listener, XString[][] indexes) {
		if(indexes != null) {
			for(int i = 0; i < indexes.length; i++)
				Connection.getInstance().removeQuoteListener(indexes[i][0], listener);
		}

		if(file.isEqual("portfolios")) {
			Connection.getInstance().removeQuoteSnapshotListener(stocks.buildArray(), listener);
		}
	}

	public void request(QuoteListener listener, XString[][] indexes) {
		Quote index;

		synchronized(this) {
			this.indexes.clear();
			if(indexes != null) {
				for(int i = 0; i < indexes.length; i++) {
					index = Connection.getInstance().addQuoteListener(indexes[i][0], listener);
					this.indexes.add(index);
				}
			}
			updates = 0;
		}
		if(file.isEqual("portfolios")) {
			Connection.getInstance().addQuoteSnapshotListener(stocks.buildArray(), listener);
		} else {
			// loadSnapshot finishes before quoteSnapshot(null) is called, so the listener sees the
			// filled quotes when it is notified.
			Helper.submitToPool(() -> {
				loadSnapshot(file);
				listener.quoteSnapshot(null);
			});
		}
	}

	/**
	 * clear demands every stock; otherwise 95% suffices with integer division, so 40 stocks need
	 * 38 updates; an empty stock set always counts as updated.
	 */
	public boolean isUpdated(boolean clear) {
		synchronized(this) {
			if(clear)
				return updates >= stocks.size();
			return updates >= stocks.size() * 95 / 100;
		}
	}

	/**
	 * Returns true only for index quotes; stock quotes for known symbols are stored and counted,
	 * while unknown or null quotes are dropped, all returning false.
	 */
	public boolean updateStock(Quote quote) {
		if(quote == null)
			return false;

		synchronized(this) {
			if(quote.isIndex)
				return true;

			if(!stocks.contains(quote.symbol))
				return false;
			updates++;
			quotes.set(quote.symbol, quote);
		}
		return false;
	}

	/**
	 * Rebuilds the three ranked lists from every stored quote and tallies breadth by the sign of
	 * recentChange, with zero counting as unchanged.
	 */
	public void calculate() {
		XIterator<Quote> i;
		Quote quote;

		synchronized(this) {
			actives.clear();
			advanced.clear();
			changed.clear();
			unchangedCount = 0;
			declinedCount = 0;
			advancedCount = 0;
			i = quotes.iteratorValue();
			while(!i.isEmpty()) {
				quote = i.next();
				updateList(actives, quote);
				updateList(advanced, quote);
				updateList(changed, quote);
				if(quote.recentChange > 0.0) advancedCount++;
				else if(quote.recentChange < 0.0) declinedCount++;
				else unchangedCount++;
			}
		}
	}

	/**
	 * Keeps the list in descending order of volume, recentRatio or recentChange, chosen by which
	 * list is passed; the quote goes before the first entry with a smaller key, so ties go after
	 * equals: with volumes [500, 300], 400 lands at index 1 and 300 is appended.
	 */
	private void updateList(XArray<Quote> list, Quote quote) {
		try {
			for(int i = 0; i < list.size(); i++) {
				if((list == actives && quote.volume <= list.get(i).volume) ||
						(list == advanced && quote.recentRatio <= list.get(i).recentRatio) ||
						(list == changed && quote.recentChange <= list.get(i).recentChange))
					continue;
				list.insert(quote, i);
				return;
			}
			list.add(quote);
		} catch(Exception e) { }
	}

	/**
	 * With no name, the second watchlist entry is used if there is one, else "portfolios"; all
	 * tree, quote and list state is cleared before the new source is set, and only portfolios mode
	 * builds the tree here.
	 */
	public void importData(Object name, Object[] watchlists, XHash<Integer,XSet<XString>> exclude) {
		if(name == null) {
			if(watchlists.length > 1) name = watchlists[1];
			else name = "portfolios";
		}
		synchronized(this) {
			sectors.clear();
			stocks.clear();
			quotes.clear();
			actives.clear();
			advanced.clear();
			changed.clear();
			unchangedCount = 0;
			declinedCount = 0;
			advancedCount = 0;
			file = XString.get(name);
			if(file.isEqual("portfolios")) {
				importWatchlist(exclude);
			}
		}
	}

	/**
	 * Each portfolio becomes a top-level sector with ids counted up from "10" in store order; a
	 * portfolio whose exclude entry is an empty set is skipped without using an id, a non-empty
	 * set removes those symbols, and non-stock entries and repeats within a portfolio are left
	 * out.
	 */
	private void importWatchlist(XHash<Integer,XSet<XString>> exclude) {
		XSet<XString> oneExclude;
		Portfolio portfolio;
		PortfolioStock stock;
		XString sectorID;
		Sector sector;
		int j;

		int nameID = 10;
		for(int i = 0; i < PortfolioStore.getInstance().size(); i++) {
			portfolio = PortfolioStore.getInstance().get(i);
			oneExclude = exclude == null ? null : exclude.get(Integer.valueOf(portfolio.id));
			if(oneExclude != null && oneExclude.isEmpty()) continue;
			sectorID = new XString("%d", Integer.valueOf(nameID++));
			sector = sectors.get(sectorID);
			if(sector == null) sector = new Sector(sectorID, portfolio.name.getNative());
			for(j = 0; j < portfolio.size(); j++) {
				stock = portfolio.get(j);
				if(!stock.isStock() || sector.stocks.contains(stock.symbol))
					continue;
				if(oneExclude != null && oneExclude.contains(stock.symbol)) continue;
				sector.stocks.add(stock.symbol);
				stocks.put(stock.symbol);
			}
			sectors.set(sectorID, sector);
		}
	}

	/**
	 * paths maps the concatenated level names of a sector path to its id, seeded so the root path
	 * maps to the root id.
	 */
	private void loadSnapshot(XString sector) {
		XHash<XString,XString> paths = new XHash<XString,XString>();
		paths.set(new XString(), new XString());

		XString content = XLoader.loadFromURL(Properties.getURL(SECTOR_URL.replace("##SECTOR##", sector), null, null, null), null, false);
		XJsonObject object = new XJsonObject(content);
		XJsonArray array = object.getArray("symbol_data");
		XJsonObject obj;
		int k;

		synchronized(this) {
		for(int i = 0; i < array.size(); i++) {
			obj = array.get(i);
			XString symbol = obj.getString("symbol", null);
			if(symbol == null) continue;

			XStringParser path = new XStringParser(obj.getString("sector", null));
			if(path.isEmpty())
				continue;

			XString currentPath = new XString();
			while(!path.isEmpty()) {
				XString el = path.next('|');
				XString id = paths.get(currentPath.append(el));
				if(id == null) {
					// Pick the first free two-digit child id under the parent
					XString parentID = paths.get(currentPath);
					// Tries suffixes 10 through 97 in turn and stops at the first id not yet
					// handed out; if all are taken the loop ends holding 98 unchecked. For
					// "Tech|Software" then "Tech|Hardware" this gives "10", "1010", then "1011".
					id = parentID.append("10");
					for(k = 11; k < 99; id = parentID.append(k), k++)
						if(!paths.containsValue(id)) break;
					paths.set(currentPath.append(el), id);
				}
				currentPath = currentPath.append(el);
				Sector sval = sectors.get(id);
				if(sval == null) sval = new Sector(id, el);
				// Every level on the path gets the symbol, so a parent sector lists all its
				// descendants' stocks.
				if(!sval.stocks.contains(symbol)) {
					sval.stocks.add(symbol);
					sectors.set(id, sval);
				}
			}

			Quote quote = new Quote(symbol);
			quote.recentPrice = obj.getDouble("price", 0.0);
			quote.recentChange = obj.getDouble("price_change", 0.0);
			// The percent field becomes a ratio: 2.5 gives 0.025.
			quote.recentRatio = obj.getDouble("price_change_percent", 0.0) / 100;
			quote.high = obj.getDouble("price_high", quote.recentPrice);
			quote.low = obj.getDouble("price_low", quote.recentPrice);
			quote.volume = obj.getLong("volume", 0L);
			// Missing or non-positive highs and lows fall back to the price.
			if(quote.high <= 0.0) quote.high = quote.recentPrice;
			if(quote.low <= 0.0) quote.low = quote.recentPrice;
			quotes.set(quote.symbol, quote);
			stocks.put(symbol);
			updates++;
		}
		}
	}
}
