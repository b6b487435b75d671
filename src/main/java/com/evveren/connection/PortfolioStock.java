/*
 * Models one portfolio entry (stock, cash, group or spacer) with optional price alerts, holding
 * data, and values derived from quotes. The constructor reads the JSON shape that build writes,
 * and getJsonSettings converts a pipe-separated settings string into that shape. Unset alerts hold
 * ALERT_NO_VALUE and unset holdings hold zero, and build omits fields left at those defaults.
 * update(Quote) recomputes value, gain/loss and days held from the latest quote.
 */
package com.evveren.connection;

import com.fendafen.collection.XJsonObject;
import com.fendafen.object.XDate;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class PortfolioStock extends XObject {

	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_STOCK = 1;
	public static final int TYPE_GROUP = 2;
	public static final int TYPE_CASH = 3;
	public static final int TYPE_SPACER = 4;

	public static final int ALERT_GAIN = 0;
	public static final int ALERT_LOSS = 1;
	public static final int ALERT_GAIN_RATIO = 2;
	public static final int ALERT_LOSS_RATIO = 3;
	public static final int ALERT_HIGH = 4;
	public static final int ALERT_LOW = 5;
	public static final int ALERT_VOLUME = 6;

	/**
	 * Sentinel for an unset alert. It is an integer, so it compares exactly with == after the
	 * casts to double and long.
	 */
	public static final int ALERT_NO_VALUE = -32000000;

	public static final int TEXT_LIMIT = 128;

	public XString symbol = null;
	public XString text = null;
	public int type = TYPE_STOCK;
	public boolean isHidden = false;

	public double high = (double) ALERT_NO_VALUE;
	public double low = (double) ALERT_NO_VALUE;
	public long volume = (long) ALERT_NO_VALUE;
	public double gain = (double) ALERT_NO_VALUE;
	public double loss = (double) ALERT_NO_VALUE;
	public double gainRatio = (double) ALERT_NO_VALUE;
	public double lossRatio = (double) ALERT_NO_VALUE;

	public double base = 0.0d;
	public double shares = 0.0d;
	public double commission = 0.0d;
	public XDate purchase = null;

	public int decimals = -1;

	/**
	 * Computed by update(Quote) and never written by build.
	 */
	public double totalValue = 0.0d;
	public double gainLoss = 0.0d;
	public double gainLossRatio = 0.0d;
	public double gainLossToday = 0.0d;
	public double gainLossShare = 0.0d;
	public int daysHeld = 0;

	/**
	 * Date format for holding_purchase in JSON, used both when parsing and when formatting.
	 */
	private static final Object FORMAT = "MM-dd-yyyy";

	/**
	 * Field order after the symbol is high, low, volume, gain, loss, gain ratio, loss ratio, base,
	 * shares, commission, purchase date and decimals. A bare "AAPL" yields only a symbol.
	 */
	protected static XJsonObject getJsonSettings(XString rText) {

		char separate = '|';
		XJsonObject json = new XJsonObject();

		XStringParser parser = new XStringParser(rText);
		json.set("symbol", parser.next(separate));
		if (parser.isEmpty()) {
			return json;
		}
		json.set("alert_high", parser.nextDouble(separate, (double) ALERT_NO_VALUE));
		json.set("alert_low", parser.nextDouble(separate, (double) ALERT_NO_VALUE));
		json.set("alert_volume", parser.nextLong(separate, (long) ALERT_NO_VALUE));
		json.set("alert_gain", parser.nextDouble(separate, (double) ALERT_NO_VALUE));
		json.set("alert_loss", parser.nextDouble(separate, (double) ALERT_NO_VALUE));
		json.set("alert_gain_ratio", parser.nextDouble(separate, (double) ALERT_NO_VALUE));
		json.set("alert_loss_ratio", parser.nextDouble(separate, (double) ALERT_NO_VALUE));
		json.set("holding_base", parser.nextDouble(separate, 0.0d));
		json.set("holding_shares", parser.nextDouble(separate, 0.0d));
		json.set("holding_commission", parser.nextDouble(separate, 0.0d));
		// The purchase date stays text here; the constructor parses it with FORMAT.
		json.set("holding_purchase", parser.next(separate, (XString) null));
		json.set("decimals", parser.nextInteger(separate, -1));
		return json;
	}

	/**
	 * Type precedence is the explicit type, then "$CASH" as cash, then the JSON "type" (defaulting
	 * to stock). Without JSON, a non-empty symbol other than "*SPACER*" is a stock and anything
	 * else a spacer, so ("", 0, null) becomes a spacer. Spacers and JSON-less entries keep the
	 * field defaults.
	 */
	public PortfolioStock(Object rSymbol, int type, XJsonObject json) {

		this.symbol = (rSymbol != null) ? XString.get(rSymbol) : (json != null) ? json.getString("symbol", (XString) null) : null;
		this.type = (type != TYPE_UNKNOWN) ? type :
				(symbol != null && symbol.isEqual("$CASH")) ? TYPE_CASH :
				(json != null) ? json.getInteger("type", TYPE_STOCK) :
				(symbol != null && !symbol.isEmpty() && !symbol.isEqual("*SPACER*")) ? TYPE_STOCK :
				TYPE_SPACER;
		if (this.type == TYPE_SPACER || json == null) {
			return;
		}
		this.text = json.getString("text", this.text);
		this.isHidden = json.getBoolean("is_hidden", false);
		this.high = json.getDouble("alert_high", (double) ALERT_NO_VALUE);
		this.low = json.getDouble("alert_low", (double) ALERT_NO_VALUE);
		this.volume = json.getLong("alert_volume", (long) ALERT_NO_VALUE);
		this.gain = json.getDouble("alert_gain", (double) ALERT_NO_VALUE);
		this.loss = json.getDouble("alert_loss", (double) ALERT_NO_VALUE);
		this.gainRatio = json.getDouble("alert_gain_ratio", (double) ALERT_NO_VALUE);
		this.lossRatio = json.getDouble("alert_loss_ratio", (double) ALERT_NO_VALUE);
		this.base = json.getDouble("holding_base", 0.0d);
		this.shares = json.getDouble("holding_shares", 0.0d);
		this.commission = json.getDouble("holding_commission", 0.0d);
		// A missing date string leaves purchase at the null fallback.
		this.purchase = XStringParser.parseDate(json.getString("holding_purchase", (XString) null), FORMAT, null);
		this.decimals = json.getInteger("decimals", -1);
	}

	/**
	 * Cash lines count as stocks for limits, alerts and holdings.
	 */
	public boolean isStock() {

		return type == TYPE_STOCK || type == TYPE_CASH;
	}

	public boolean hasAlerts() {

		return isStock() && (high != (double) ALERT_NO_VALUE || low != (double) ALERT_NO_VALUE || volume != (long) ALERT_NO_VALUE || gain != (double) ALERT_NO_VALUE || loss != (double) ALERT_NO_VALUE || gainRatio != (double) ALERT_NO_VALUE || lossRatio != (double) ALERT_NO_VALUE);
	}

	public boolean hasHoldings() {

		return isStock() && (base != 0.0d || shares != 0.0d || commission != 0.0d);
	}

	/**
	 * For cash, base is the amount itself. For a stock, base 10, shares 5 and commission 2 give
	 * 52, and the total is 0 unless both base and shares are set.
	 */
	public double getTotalCost() {

		return (type == TYPE_CASH) ? base : (base != 0.0d && shares != 0.0d) ? (base * shares) + commission : 0.0d;
	}

	public XJsonObject build() {

		XJsonObject json = new XJsonObject();
		json.set("symbol", symbol);
		if (text != null) {
			json.set("text", text);
		}
		// Type is written only when not TYPE_STOCK, the constructor's JSON default.
		if (type != TYPE_STOCK) {
			json.set("type", type);
		}
		if (isHidden) {
			json.set("is_hidden", isHidden);
		}
		if (high != (double) ALERT_NO_VALUE) {
			json.set("alert_high", high);
		}
		if (low != (double) ALERT_NO_VALUE) {
			json.set("alert_low", low);
		}
		if (volume != (long) ALERT_NO_VALUE) {
			json.set("alert_volume", volume);
		}
		if (gain != (double) ALERT_NO_VALUE) {
			json.set("alert_gain", gain);
		}
		if (loss != (double) ALERT_NO_VALUE) {
			json.set("alert_loss", loss);
		}
		if (gainRatio != (double) ALERT_NO_VALUE) {
			json.set("alert_gain_ratio", gainRatio);
		}
		if (lossRatio != (double) ALERT_NO_VALUE) {
			json.set("alert_loss_ratio", lossRatio);
		}
		if (base != 0.0d) {
			json.set("holding_base", base);
		}
		if (shares != 0.0d) {
			json.set("holding_shares", shares);
		}
		if (commission != 0.0d) {
			json.set("holding_commission", commission);
		}
		if (purchase != null) {
			json.set("holding_purchase", purchase.format(FORMAT));
		}
		if (decimals >= 0) {
			json.set("decimals", decimals);
		}
		return json;
	}

	/**
	 * With shares 10, base 50, last price 55 and commission 5, totalValue is 550, gainLoss is 45,
	 * the ratio is 45/500 = 0.09 and the per-share gain is 5. For negative shares the ratio's sign
	 * is flipped: shares -10, base 50, last 45 give gainLoss 50 and ratio 0.1.
	 */
	public void update(Quote rQuote) {

		if (type == TYPE_SPACER || type == TYPE_GROUP || rQuote == null) { return; }

		totalValue = (type == TYPE_CASH) ? base : (shares != 0.0d) ? shares * rQuote.lastPrice : 0.0d;
		gainLossToday = (shares != 0.0d) ? rQuote.change * shares : 0.0d;

		if (base != 0.0d) {
			gainLoss = (rQuote.lastPrice - base) * shares - commission;
			gainLossRatio = (base * shares != 0.0d) ? (shares > 0.0d) ? (gainLoss / (base * shares)) : -(gainLoss / (base * shares)) : 0.0d;
			gainLossShare = (shares > 0.0d) ? rQuote.lastPrice - base : (shares < 0.0d) ? base - rQuote.lastPrice : 0.0d;
		} else {
			gainLoss = 0.0d;
			gainLossRatio = 0.0d;
			gainLossShare = 0.0d;
		}

		if (purchase != null) {
			XDate rToday = Connection.getInstance().serverTime().marketDate();
			// Counts whole days between the millisecond timestamps, then subtracts one when
			// compare reports today later than the purchase date.
			daysHeld = (int) ((rToday.getTimestamp() - purchase.getTimestamp()) / 86400000L);
			if (rToday.compare(purchase) > 0) {
				--daysHeld;
			}
		} else {
			daysHeld = 0;
		}
	}

	/**
	 * Type, text and isHidden are not compared, and any two negative decimals count as equal.
	 */
	public boolean isEqual(PortfolioStock stock) {

		return (((symbol == null && stock.symbol == null) || (symbol != null && stock.symbol != null && symbol.equals(stock.symbol))) &&
				(high == stock.high) &&
				(low == stock.low) &&
				(volume == stock.volume) &&
				(gain == stock.gain) &&
				(loss == stock.loss) &&
				(gainRatio == stock.gainRatio) &&
				(lossRatio == stock.lossRatio) &&
				(base == stock.base) &&
				(shares == stock.shares) &&
				(commission == stock.commission) &&
				((purchase == null && stock.purchase == null) || (purchase != null && stock.purchase != null && purchase.equals(stock.purchase))) &&
				((decimals < 0 && stock.decimals < 0) || (decimals == stock.decimals)));
	}
}
