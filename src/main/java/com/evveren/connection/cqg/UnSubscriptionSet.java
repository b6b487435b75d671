/*
 * Tracks unsubscribe actions as a concurrent sorted set of TickerActionTime entries, matched to
 * requests by ticker name and timestamp.
 */
package com.evveren.connection.cqg;

import java.util.Iterator;
import java.util.concurrent.ConcurrentSkipListSet;

public class UnSubscriptionSet extends ConcurrentSkipListSet<TickerActionTime> {
	
	/**
	 * True only when an entry with the same ticker exists and the request time is strictly
	 * earlier; for example request 100 against entry 150 gives true, while 150 against 150 gives
	 * false.
	 */
	public boolean containsItem(TickerRequestTime item) {
		if (item == null) {
			return false;
		}
		
		String ticker = item.getTicker();
		if (StringUtil.isEmpty(ticker)) {
			return false;
		}
		
		TickerActionTime unsubsItem = this.findByName(ticker);
		
		if (unsubsItem == null) {
			return false;
		}
		
		long thisTime = item.getTime();
		long unsubsItemTime = unsubsItem.getTime();
		if (thisTime < unsubsItemTime) {
			return true;
		}
		
		return false;
	}

	/**
	 * Returns the first entry in set order whose ticker equals the trimmed name, ignoring case;
	 * the stored ticker itself is compared untrimmed.
	 */
	public TickerActionTime findByName(String name) {
		TickerActionTime retVal = null;
		
		if (this.isEmpty()) {
			return retVal;
		}
		
		Iterator<TickerActionTime> iter = this.iterator();
		while (iter.hasNext()) {
			TickerActionTime element = iter.next();
			if (element == null) {
				continue;
			}
			
			if (name.trim().equalsIgnoreCase(element.getTicker())) {
				retVal = element;
				break;
			}
		}
		
		return retVal;
	}
	
	public boolean removeItem(TickerActionTime item) {
		return super.remove(item);
	}
	
	/**
	 * Removes only the first entry found by name.
	 */
	public boolean removeSymbol(String symbol) {
		TickerActionTime ticker = this.findByName(symbol);
		if (ticker == null) {
			return false;
		}
		
		if (this.remove(ticker)) {
			return true;
		}
		
		return false;
		
		
	}
}
