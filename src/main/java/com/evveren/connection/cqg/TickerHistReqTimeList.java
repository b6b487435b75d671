/*
 * Keeps historical bar requests in a concurrent sorted set whose order and membership come from
 * TickerHistRequestTime.compareTo, which builds a key from ticker, back days and bar unit. add
 * decides whether a request with the same key replaces the stored one. The lookup and removal
 * methods scan the set linearly and match ticker names without regard to case. The hour and minute
 * removal methods drop every matching record, whereas removeSymbol drops only the first one found.
 */
package com.evveren.connection.cqg;

import java.util.Iterator;
import java.util.concurrent.ConcurrentSkipListSet;

public class TickerHistReqTimeList extends ConcurrentSkipListSet<TickerHistRequestTime> {

	public TickerHistReqTimeList() {
		super();
	}

	/**
	 * Returns the first record in key order whose ticker equals the trimmed name ignoring case, so
	 * when one ticker has several bar units only the lowest-keyed record is found.
	 */
	public TickerHistRequestTime findByTickName(String tickerName) {
		if (tickerName == null || tickerName.trim().isEmpty()) {
			return null;
		}

		if (isEmpty()) {
			return null;
		}

		for (TickerHistRequestTime ticker : this) {
			if (ticker.getTicker().equalsIgnoreCase(tickerName.trim())) {
				return ticker;
			}
		}

		return null;
	}

	/**
	 * Remove first record with provided ticker in the list.
	 *
	 * @param tickerName
	 */
	public void removeSymbol(String tickerName) {
		TickerHistRequestTime tick = findByTickName(tickerName);
		if (tick == null) {
			return;
		}

		if (remove(tick)) {
			System.out.println("TickerHistReqList removed: " + tick.getTicker());
		}
	}

	/**
	 * Matches through equals, which compares the ticker ignoring case together with back days and
	 * bar unit, and returns the first such record or null.
	 */
	private TickerHistRequestTime findEqual(TickerHistRequestTime tick) {
		if (tick == null) {
			return null;
		}

		TickerHistRequestTime matchTick = null;

		for (TickerHistRequestTime exTick : this) {
			if (exTick == null) {
				continue;
			}

			if (exTick.equals(tick)) {
				matchTick = exTick;
				break;
			} else {
				continue;
			}
		}

		return matchTick;
	}

	@Override
	public boolean add(TickerHistRequestTime tick) {
		boolean add = false;

		// contains goes through compareTo on the ticker, back days and bar unit key. A stored
		// record with the same key is replaced only when it is already subscribed and is not a day
		// bar; otherwise the new request is dropped and false is returned.
		if (contains(tick)) {
			TickerHistRequestTime exTick = findEqual(tick);

			// Replace an existing subscribed record.
			if (exTick != null && exTick.isSubscribed()) {
				// day bar not allow to remove.
				if (!exTick.isDayBar()) {
					remove(exTick);
					add = super.add(tick);
				}
			}
		} else {
			add = super.add(tick);
		}

		return add;
	}

	/**
	 * Remove hour bar requests matching the ticker or client request ID.
	 *
	 * @param tickerName
	 * @param clientRequestId
	 */
	public void removeHourBarRequest(String tickerName, int clientRequestId) {
		Iterator<TickerHistRequestTime> iterator = iterator();
		while (iterator.hasNext()) {
			TickerHistRequestTime tick = iterator.next();
			if (tick == null) {
				continue;
			}

			// A clientRequestId of -1 turns off ID matching, so only the ticker name decides.
			// tickerName must not be null because it is trimmed for every record.
			if (tick.isHourBar() &&
					(tick.getTicker().equalsIgnoreCase(tickerName.trim()) || (clientRequestId != -1 && tick.getClientRequestId() == clientRequestId))) {
				iterator.remove();
			}
		}
	}

	/**
	 * Remove minute bar requests matching the ticker or client request ID.
	 *
	 * @param tickerName
	 * @param clientRequestId
	 */
	public void removeMinuteBarRequest(String tickerName, int clientRequestId) {
		Iterator<TickerHistRequestTime> iterator = iterator();
		while (iterator.hasNext()) {
			TickerHistRequestTime tick = iterator.next();
			if (tick == null) {
				continue;
			}

			if (tick.isMinuteBar() &&
					(tick.getTicker().equalsIgnoreCase(tickerName.trim()) || (clientRequestId != -1 && tick.getClientRequestId() == clientRequestId))) {
				iterator.remove();
				System.out.println("TickerHistReqList removed: " + tick.toKeyString());
			}
		}
	}

}
