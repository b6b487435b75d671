/*
 * Holds a named, numbered list of PortfolioStock entries and loads it from one of four sources: a
 * JSON object (the constructor), a pipe and semicolon settings string (getJsonSettings), a JSON
 * file, or a CSV file. CSV import reads the header row to find column positions. It then either
 * decodes a per-row Metadata column into stock settings, or fills holding fields from named
 * columns. Each successful add, insert, remove or erase is reported to the PortfolioStore
 * singleton. Adding a stock or cash entry is refused with a dialog once the store's stockLimit is
 * reached. build writes the same JSON shape the constructor reads.
 */
package com.evveren.connection;

import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XDialog;
import com.fendafen.connection.XLoader;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class Portfolio extends XArray<PortfolioStock> {

	/**
	 * Kept above the highest id any constructed portfolio has ended up with, so ids handed out by
	 * the field initializer start past it.
	 */
	private static int ID_COUNTER = 0;

	public int id = ID_COUNTER++;
	public XString name = null;
	public boolean isSilent = false;

	/**
	 * Reads "name|id" followed by stock specs separated by ';'. find moves the parser past the
	 * first ';', and each remaining piece goes through PortfolioStock.getJsonSettings.
	 */
	public static XJsonObject getJsonSettings(XString rText) {

		char separate = '|';
		char separateStock = ';';
		XJsonObject json = new XJsonObject();

		XStringParser parser = new XStringParser(rText);
		json.set("name", parser.next(separate));
		// Text holding only a name yields JSON with no id or stocks, so the constructor falls back
		// to id 0 and an empty list.
		if (parser.isEmpty()) {
			return json;
		}
		json.set("id", parser.nextInteger(separate));
		parser.find(separateStock);

		XJsonArray stocks = new XJsonArray();
		while (!parser.isEmpty()) {
			stocks.add(PortfolioStock.getJsonSettings(parser.next(separateStock)));
		}
		json.set("stocks", stocks);

		return json;
	}

	/**
	 * Returns null when rFile gives no string or the file is empty. The first line is read as the
	 * header.
	 */
	public static Portfolio importFromCSV(Object rFile, Object rName) {

		XString rFileName = XString.get(rFile);
		if (rFileName == null) {
			return null;
		}

		XStringParser parser = new XStringParser(XLoader.loadFromFile(rFileName));
		if (parser.isEmpty()) {
			return null;
		}

		char line = '\n';
		// Commas outside quotes become '\n', so every row is tokenized on newline rather than on
		// comma.
		XStringParser tokenizer = new XStringParser(getImportLine(parser.next(line)));

		int metaIndex = -1;
		int baseIndex = -1;
		int sharesIndex = -1;
		int commissionIndex = -1;
		int purchaseIndex = -1;

		int count = 0;
		while (!tokenizer.isEmpty()) {
			XString rColumn = tokenizer.next(line);
			// Only the first column whose header starts with "Metadata" is used. When one exists,
			// the per-column fields below are ignored.
			if (rColumn.starts("Metadata") && metaIndex < 0) {
				metaIndex = count;
			} else if (rColumn.isEqual(StockField.FIELD_BASE.name)) {
				baseIndex = count;
			} else if (rColumn.isEqual(StockField.FIELD_SHARES.name)) {
				sharesIndex = count;
			} else if (rColumn.isEqual(StockField.FIELD_COMMISSION.name)) {
				commissionIndex = count;
			} else if (rColumn.isEqual(StockField.FIELD_PURCHASE_DATE.name)) {
				purchaseIndex = count;
			}
			count++;
		}

		Portfolio portfolio = new Portfolio(getImportName(rName, rFileName), null);

		if (metaIndex >= 0) {
			while (!parser.isEmpty()) {
				XString rSpec;
				XJsonObject coreJson;
				tokenizer = new XStringParser(getImportLine(parser.next(line)));
				// Skips the metaIndex columns before the metadata column, so column 3 needs three
				// skips.
				for (int i = 0; i < metaIndex; i++) {
					tokenizer.find(line);
				}
				rSpec = XLoader.decode(tokenizer.next(line));
				if (XJsonObject.isJson(rSpec)) {
					coreJson = new XJsonObject(rSpec);
				} else {
					coreJson = PortfolioStock.getJsonSettings(rSpec);
				}
				// Stops at the first refused add, so the limit dialog appears only once per
				// import.
				if (portfolio.add(new PortfolioStock(null, 0, coreJson)) == null) {
					break;
				}
			}
		} else {
			while (!parser.isEmpty()) {
				tokenizer = new XStringParser(getImportLine(parser.next(line)));
				XString symbol = tokenizer.next(line);
				// An empty symbol with no type and no JSON becomes a TYPE_SPACER in
				// PortfolioStock. Spacers are not counted by checkSize's limit test.
				if (symbol == null || symbol.starts("$BLANK")) {
					symbol = XString.STRING_EMPTY;
				}
				PortfolioStock stock = new PortfolioStock(symbol, 0, null);

				// Column 0 was already consumed as the symbol, so counting resumes at 1 to line up
				// with the header indexes.
				count = 1;
				while (!tokenizer.isEmpty()) {
					if (count == baseIndex) {
						stock.base = tokenizer.nextDouble(line);
					} else if (count == sharesIndex) {
						stock.shares = tokenizer.nextDouble(line);
					} else if (count == commissionIndex) {
						stock.commission = tokenizer.nextDouble(line);
					} else if (count == purchaseIndex) {
						// CSV dates use slashes, unlike the dashed FORMAT used in JSON.
						stock.purchase = tokenizer.nextDate(line, "MM/dd/yyyy");
					} else {
						tokenizer.find(line);
					}
					count++;
				}
				if (portfolio.add(stock) == null) {
					break;
				}
			}
		}

		return portfolio;
	}

	/**
	 * Uses rName when given. Otherwise it takes the file name after the path separator found by
	 * index, and a separator at position 0 leaves the name uncut. It then strips ".csv" or
	 * ".json", so "docs/Tech.csv" becomes "Tech". A blank result becomes "New Portfolio".
	 */
	private static XString getImportName(Object rName, XString rFileName) {

		XString rPortfolioName = XString.get(rName);
		if (rPortfolioName == null) {
			int count = rFileName.index('/', 0, true);
			if (count < 0) {
				count = rFileName.index('\\', 0, true);
			}
			rPortfolioName = count > 0 ? rFileName.cut(count + 1) : rFileName;
			if (rPortfolioName.ends(".csv")) {
				rPortfolioName = rPortfolioName.cut(0, rPortfolioName.size() - 4);
			} else if (rPortfolioName.ends(".json")) {
				rPortfolioName = rPortfolioName.cut(0, rPortfolioName.size() - 5);
			}
		}
		rPortfolioName = rPortfolioName.trim();
		if (rPortfolioName.isEmpty()) {
			rPortfolioName = new XString("New Portfolio");
		}
		return rPortfolioName;
	}

	/**
	 * Double quotes toggle quoted mode and are dropped. Only commas outside quotes become '\n', so
	 * a,"b,c",d yields the three tokens a, b,c and d.
	 */
	private static XString getImportLine(Object rLine) {

		XString rText = XString.get(rLine);
		XString rNewLine = new XString();
		boolean isQuotes = false;
		for (int i = 0; i < rText.size(); i++) {
			char chr = rText.get(i);
			if (chr == '"') {
				isQuotes = !isQuotes;
			} else {
				rNewLine = rNewLine.append((chr == ',' && !isQuotes) ? '\n' : chr);
			}
		}
		return rNewLine;
	}

	/**
	 * getImportName never returns null, so the "name" stored in the JSON file is always replaced
	 * by rName or the file name.
	 */
	public static Portfolio importFromJSON(Object rFile, Object rName) {

		XString rFileName = XString.get(rFile);
		if (rFileName == null) {
			return null;
		}

		Portfolio portfolio = new Portfolio(getImportName(rName, rFileName), new XJsonObject(XLoader.loadFromFile(rFileName)));
		return portfolio;
	}

	/**
	 * The name comes from rName first, then the JSON "name", then "Portfolio". The stored id is
	 * raised until the store has no portfolio with it. For example, with ids 0 and 1 taken, JSON
	 * id 0 becomes 2 and ID_COUNTER becomes 3.
	 */
	public Portfolio(Object rName, XJsonObject json) {

		this.name = (rName != null) ? XString.get(rName) : (json != null) ? json.getString("name", "Portfolio") : new XString("Portfolio");
		this.id = (json != null) ? json.getInteger("id", 0) : 0;

		XJsonArray stocks = (json != null) ? json.getArray("stocks") : null;
		if (stocks != null) {
			for (int i = 0; i < stocks.size(); i++) {
				// Entries go through the overridden add, so the stock limit applies and loading
				// stops at the first refusal.
				if (add(new PortfolioStock(null, 0, stocks.get(i))) == null) {
					break;
				}
			}
		}

		while (PortfolioStore.getInstance().getByID(id) != null) {
			id++;
		}
		if (ID_COUNTER <= id) {
			ID_COUNTER = id + 1;
		}
	}

	public XJsonObject build() {

		XJsonArray stocks = new XJsonArray();
		for (int i = 0; i < size(); i++) {
			stocks.add(get(i).build());
		}

		XJsonObject json = new XJsonObject();
		json.set("name", name);
		json.set("id", id);
		json.set("stocks", stocks);
		return json;
	}

	/**
	 * The shared form is "P:" followed by the JSON text from build.
	 */
	public XString buildShare() {

		return new XString("P:%s", build().string());
	}

	/**
	 * Returns null when the limit check refuses rValue or the base add fails. The store is
	 * notified only after a successful add.
	 */
	@Override public PortfolioStock add(PortfolioStock rValue) {

		if (!checkSize(rValue)) {
			return null;
		}
		PortfolioStock rNewValue = super.add(rValue);
		if (rNewValue != null) {
			PortfolioStore.getInstance().notifyStockAdd(this, rNewValue);
		}
		return rNewValue;
	}

	@Override public PortfolioStock insert(PortfolioStock rValue, int index) {

		if (!checkSize(rValue)) {
			return null;
		}
		PortfolioStock rNewValue = super.insert(rValue, index);
		if (rNewValue != null) {
			PortfolioStore.getInstance().notifyStockAdd(this, rNewValue);
		}
		return rNewValue;
	}

	@Override public PortfolioStock remove(int index) {

		PortfolioStock rValue = super.remove(index);
		if (rValue != null) {
			PortfolioStore.getInstance().notifyStockRemove(this, rValue);
		}
		return rValue;
	}

	@Override public PortfolioStock erase(PortfolioStock rValue) {

		PortfolioStock rNewValue = super.erase(rValue);
		if (rNewValue != null) {
			PortfolioStore.getInstance().notifyStockRemove(this, rNewValue);
		}
		return rNewValue;
	}

	/**
	 * Notifies the store only when the stock belongs to this portfolio.
	 */
	public void update(PortfolioStock stock) {

		if (contains(stock)) {
			PortfolioStore.getInstance().notifyStockChanged(this, stock);
		}
	}

	/**
	 * Only stock and cash entries are refused. The comparison uses size(), which counts every
	 * entry, groups and spacers included.
	 */
	private boolean checkSize(PortfolioStock rValue) {

		if (rValue.isStock() && size() >= PortfolioStore.getInstance().stockLimit) {
			String rTitle = "Tickers Limit";
			String rMessage = "You have reached the limit of how many tickers\nyou can have in one portfolio.\n\n"
					+ "There is currently a limit of " + PortfolioStore.getInstance().stockLimit + " tickers per portfolio."
					+ "\n\nPlease remove a ticker from the current portfolio" + "\nor create another new portfolio.";
			XDialog.show(null, rTitle, rMessage, true);
			return false;
		}
		return true;
	}

	/**
	 * Requires equal size and name, and every entry here must match some entry of the other. One
	 * entry there can satisfy several here, and ids are not compared.
	 */
	public boolean isEqual(Portfolio portfolio) {

		if (size() != portfolio.size()) {
			return false;
		} else if (!name.equals(portfolio.name)) {
			return false;
		} else {
			for (int i = 0; i < size(); i++) {
				PortfolioStock stock = get(i);
				boolean isEqual = false;
				for (int j = 0; j < portfolio.size(); j++) {
					if (stock.isEqual(portfolio.get(j))) {
						isEqual = true;
						break;
					}
				}
				if (!isEqual) {
					return false;
				}
			}
		}
		return true;
	}

	@Override public XString string() {

		return name;
	}
}
