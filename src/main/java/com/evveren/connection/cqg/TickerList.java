/*
 * Holds tickers in a concurrent sorted set and adds lookups by name, contract ID and resolution
 * state. Each lookup scans the set linearly and compares the trimmed name without regard to case.
 * replace swaps out the record found by name, and getFirstTick and second follow the set's sort
 * order.
 */
package com.evveren.connection.cqg;

import java.util.Iterator;
import java.util.concurrent.ConcurrentSkipListSet;

public class TickerList extends ConcurrentSkipListSet<Ticker> {

	/**
	 * Removes the record found by name before adding the new one, and returns that old record, or
	 * null when none existed.
	 */
	public Ticker replace(Ticker tick) {
		if (tick == null) {
			return null;
		}

		Ticker ticker = findByTickName(tick.getTicker());
		if (ticker != null) {
			remove(ticker);
		}

		add(tick);
		return ticker;
	}

	public Ticker findByTickName(String tickerName) {
		if (StringUtil.isEmpty(tickerName)) {
			return null;
		}

		if (isEmpty()) {
			return null;
		}

		for (Ticker ticker : this) {
			if (ticker.getTicker().equalsIgnoreCase(tickerName.trim())) {
				return ticker;
			}
		}

		return null;
	}

	public Ticker findByContractId(int contractId) {
		// A negative ID never matches, so -1 returns null without a scan.
		if (contractId < 0) {
			return null;
		}

		for (Ticker ticker : this) {
			if (ticker.getContractId() == contractId) {
				return ticker;
			}
		}

		return null;
	}

	@Override
	public String toString() {
		StringBuffer tickerString = new StringBuffer();

		String listSizeWord = "TickList size=";
		tickerString.append(listSizeWord + this.size() + "\n");

		for (Ticker ticker : this) {
			tickerString.append(ticker.toString());
			tickerString.append("\n");
		}

		return tickerString.toString();
	}

	public boolean hasData() {
		boolean returnValue = false;

		for (Ticker ticker : this) {
			returnValue = ticker.hasData();
			if (returnValue) {
				break;
			}
		}

		return returnValue;
	}

	public Ticker getFirstTick() {
		// first() throws NoSuchElementException on an empty set instead of returning null.
		return this.first();
	}

	public Ticker findResolutedTickByName(String tickerName) {
		if (StringUtil.isEmpty(tickerName)) {
			return null;
		}

		if (isEmpty()) {
			return null;
		}

		// A record with the matching name that is not yet resolved is skipped and the scan goes
		// on, so a later resolved record with the same name can still be returned.
		for (Ticker ticker : this) {
			if (ticker.getTicker().equalsIgnoreCase(tickerName.trim())) {
				if (ticker.isResoluted()) {
					return ticker;
				}
			}
		}

		return null;
	}

	/**
	 * Get the second ticker record in the list.
	 *
	 * @return the second ticker, or null if there is none.
	 */
	public Ticker second() {
		if (isEmpty()) {
			return null;
		}

		int count = 0;

		// count is increased before each element is read, so the element read when count reaches 2
		// is returned. A set with one element ends the loop and yields null.
		Iterator<Ticker> iterator = iterator();
		while (iterator.hasNext()) {
			count++;
			Ticker item = iterator.next();
			if (count == 2) {
				return item;
			}
		}

		return null;
	}

}
