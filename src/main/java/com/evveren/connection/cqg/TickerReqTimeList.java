/*
 * Stores request timing records in a concurrent sorted set ordered by TickerRequestTime.compareTo,
 * highest priority first and then earliest time. add removes any record with the same name before
 * inserting. As a result, replace and add both leave the new record in place of the old one.
 */
package com.evveren.connection.cqg;

import java.util.concurrent.ConcurrentSkipListSet;

public class TickerReqTimeList extends ConcurrentSkipListSet<TickerRequestTime> {

	public TickerReqTimeList() {
		super();
	}

	public TickerRequestTime replace(TickerRequestTime tick) {
		if (tick == null) {
			return null;
		}

		// replace returns the record it removes; by the time add runs, it finds no record with
		// this name left to remove.
		TickerRequestTime ticker = findByTickName(tick.getTicker());
		if (ticker != null) {
			remove(ticker);
		}

		add(tick);
		return ticker;
	}

	public TickerRequestTime findByTickName(String tickerName) {
		if (tickerName == null || tickerName.trim().isEmpty()) {
			return null;
		}

		if (isEmpty()) {
			return null;
		}

		for (TickerRequestTime ticker : this) {
			if (ticker.getTicker().equalsIgnoreCase(tickerName.trim())) {
				return ticker;
			}
		}

		return null;
	}
	
	@Override
	public String toString() {
		String clsName = getClass().getName();
		StringBuffer tickerString = new StringBuffer(clsName + " size=" + this.size() + "\n");

		for (TickerRequestTime ticker : this) {
			tickerString.append(ticker.toString());
			tickerString.append("\n");
		}

		return tickerString.toString();
	}

	public TickerRequestTime getFirstTick() {
		return this.first();
	}

	public boolean removeSymbol(String tickerName) {
		TickerRequestTime tick = findByTickName(tickerName);
		if (tick == null) {
			return false;
		}

		// Returns false both when no record has this name and when the record was found but its
		// removal failed.
		boolean succ = remove(tick);
		if (succ) {
			System.out.println("TickerReqTimeList removed: " + tick.getTicker());
		}

		return succ;
	}

	public boolean containsSymbol(String tickerName) {
		return findByTickName(tickerName) != null;
	}

	/**
	 * tick must not be null, because getTicker is called on it before the name lookup.
	 */
	@Override
	public boolean add(TickerRequestTime tick) {
		// Find and remove existing one.
		TickerRequestTime existing = findByTickName(tick.getTicker());
		if (existing != null) {
			remove(existing);
		}

		return super.add(tick);
	}

}
