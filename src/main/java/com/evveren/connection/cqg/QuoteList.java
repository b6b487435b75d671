/*
 * Keeps at most one quote per type, in ascending type order, because the inherited TreeSet orders
 * and deduplicates through QuoteMN.compareTo, which compares only type. Each quote added takes on
 * the list's price scale.
 */
package com.evveren.connection.cqg;

import java.util.TreeSet;

public class QuoteList extends TreeSet<QuoteMN> {
	private double priceScale;

	/**
	 * Sets 1 or -1 when the raw price or the volume rose or fell against olderQuote; equal values
	 * leave the quote's existing direction untouched.
	 */
	private void setChangeDirection(QuoteMN olderQuote, QuoteMN quote) {
		if (olderQuote == null) {
			return;
		}
		if (olderQuote.getPriceInt() < quote.getPriceInt()) {
			quote.setPriceChangeDirection(1);
		} else if (olderQuote.getPriceInt() > quote.getPriceInt()) {
			quote.setPriceChangeDirection(-1);
		}

		if (olderQuote.getVolume() < quote.getVolume()) {
			quote.setSizeChangeDirection(1);
		} else if (olderQuote.getVolume() > quote.getVolume()) {
			quote.setSizeChangeDirection(-1);
		}
	}

	@Override
	public boolean add(QuoteMN quote) {
		// The scale is set even when super.add returns false because a quote of the same type is
		// already held; the held quote stays as it was.
		quote.setPriceScale(this.priceScale);
		return super.add(quote);
	}

	public QuoteMN findByType(int type) {
		if (type < 0) {
			return null;
		}
		for (QuoteMN quote : this) {
			if (quote.getType() == type) {
				return quote;
			}
		}
		return null;
	}

	public void setPriceScale(double cqgPriceScale) {
		this.priceScale = cqgPriceScale;
		for (QuoteMN quote : this) {
			quote.setPriceScale(cqgPriceScale);
		}
	}

	public boolean hasData() {
		return (this.size() > 0);
	}

	@Override
	public String toString() {
		if (this.isEmpty()) {
			return this.getClass().getName() + " is empty.";
		}
		StringBuffer buf = new StringBuffer();
		for (QuoteMN quote : this) {
			buf.append(quote.toString());
			buf.append("\n");
		}
		return buf.toString();
	}

}
