/*
 * Keeps the time series bar tickers of one root in a concurrent sorted set. It finds or removes
 * them by bar type, ticker name, client request ID, request ID or contract ID. When no root is set
 * yet, the root is taken from the first ticker added. Lookups return the first match in the set's
 * order, while the hour and minute removal methods clear and drop every match and report each one
 * on standard error.
 */
package com.evveren.connection.cqg;

import java.util.Iterator;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Ticker list which contains time series bar data for a root.
 *
 */
public class TimeBarGroup extends RootGroup implements Comparable<TimeBarGroup> {
	
	/**
	 * Ordered by TimeBarTicker's natural order; isEmpty and totalTickerCount report only on this
	 * set.
	 */
	private ConcurrentSkipListSet<TimeBarTicker> tickerList =
			new ConcurrentSkipListSet<TimeBarTicker>();

	@Override
	public int compareTo(TimeBarGroup other) {
		return super.compareTo(other);
	}

	public boolean addTicker(TimeBarTicker ticker) {
		// Only the first ticker added to a group without a root sets the root; later tickers leave
		// it unchanged.
		if (getRoot() == null) {
			parseRoot(ticker.getTicker());
		}

		return tickerList.add(ticker);
	}

	/**
	 * Find out the ticker record containing time series day bar data.
	 *
	 * @param tickerName
	 * @return the day bar ticker, or null if none matches.
	 */
	public TimeBarTicker findDayBarTicketByTickerName(String tickerName) {
		if (StringUtil.isEmpty(tickerName)) {
			return null;
		}

		if (tickerList.isEmpty()) {
			return null;
		}

		// Returns the first day bar whose ticker equals the trimmed name ignoring case, and passes
		// over tickers of other bar types that have the same name.
		for (TimeBarTicker ticker : tickerList) {
			if (ticker.isDayBar() &&
					ticker.getTicker().equalsIgnoreCase(tickerName.trim())) {
				return ticker;
			}
		}

		return null;
	}

	public TimeBarTicker findHourBarTicketByTickerName(String tickerName, int clientRequestId) {
		if (StringUtil.isEmpty(tickerName)) {
			return null;
		}

		if (tickerList.isEmpty()) {
			return null;
		}

		for (TimeBarTicker ticker : tickerList) {
			// Matches on name or on client request ID. Unlike the removal methods, there is no -1
			// check here, so the ID test uses whatever value is passed.
			if (ticker.isHourBar() &&
					(ticker.getTicker().equalsIgnoreCase(tickerName.trim()) || ticker.getClientRequestId() == clientRequestId)) {
				return ticker;
			}
		}

		return null;
	}

	public TimeBarTicker findMinuteBarTicketByTickerName(String tickerName, int clientRequestId) {
		if (StringUtil.isEmpty(tickerName)) {
			return null;
		}

		if (tickerList.isEmpty()) {
			return null;
		}

		for (TimeBarTicker ticker : tickerList) {
			if (ticker.isMinuteBar() &&
					(ticker.getTicker().equalsIgnoreCase(tickerName.trim()) || ticker.getClientRequestId() == clientRequestId)) {
				return ticker;
			}
		}

		return null;
	}

	public TimeBarTicker findTimeBarGroupByRequestId(int requestId) {
		for (TimeBarTicker ticker : tickerList) {
			if (ticker == null) {
				continue;
			}

			if (ticker.getRequestId() == requestId) {
				return ticker;
			}
		}

		return null;
	}

	public boolean removeTimeBarTickerByRequestID(int requestId) {
		try {
			Iterator<TimeBarTicker> iterator = tickerList.iterator();
			while (iterator.hasNext()) {
				TimeBarTicker ticker = iterator.next();
				// The ticker is cleared before it leaves the set, and only the first ticker with
				// this request ID is removed. Any exception is printed and the method then returns
				// false.
				if (ticker != null && ticker.getRequestId() == requestId) {
					ticker.clear();
					iterator.remove();
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public boolean removeTimeBarTickerByContractId(int contractId) {
		try {
			Iterator<TimeBarTicker> iterator = tickerList.iterator();
			while (iterator.hasNext()) {
				TimeBarTicker ticker = iterator.next();
				if (ticker != null && ticker.getContractId() == contractId) {
					ticker.clear();
					iterator.remove();
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public int totalTickerCount() {
		return tickerList.size();
	}

	public long getOpenInterest(String symbol) {
		TimeBarTicker ticker = findDayBarTicketByTickerName(symbol);
		if (ticker == null) {
			// -1 means that no day bar ticker exists for the symbol.
			return -1;
		}

		return ticker.getOpenInterest();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (TimeBarTicker ticker : tickerList) {
			builder.append(ticker);
		}

		return builder.toString();
	}

	public boolean isEmpty() {
		return tickerList.isEmpty();
	}

	public void removeHourBarTicketByTickerName(String tickerName, int clientRequestId) {
		if (StringUtil.isEmpty(tickerName)) {
			return;
		}

		if (tickerList.isEmpty()) {
			return;
		}

		Iterator<TimeBarTicker> iterator = tickerList.iterator();
		while (iterator.hasNext()) {
			TimeBarTicker ticker = iterator.next();
			// Every hour bar that matches the name, or the client ID when clientRequestId is not
			// -1, is cleared and removed, not just the first one.
			if (ticker.isHourBar() &&
					(ticker.getTicker().equalsIgnoreCase(tickerName.trim()) || (clientRequestId != -1 && ticker.getClientRequestId() == clientRequestId))) {
				ticker.clear();
				iterator.remove();
				err("TimeBarGroup removed h bar: " + tickerName + ", request ID=" + ticker.getRequestId() +
						", clientRequestId=" + ticker.getClientRequestId());
			}
		}
	}

	public void removeMinuteBarTicketByTickerName(String tickerName, int clientRequestId) {
		if (StringUtil.isEmpty(tickerName)) {
			return;
		}

		if (tickerList.isEmpty()) {
			return;
		}

		Iterator<TimeBarTicker> iterator = tickerList.iterator();
		while (iterator.hasNext()) {
			TimeBarTicker ticker = iterator.next();
			if (ticker.isMinuteBar() &&
					(ticker.getTicker().equalsIgnoreCase(tickerName.trim()) || (clientRequestId != -1 && ticker.getClientRequestId() == clientRequestId))) {
				ticker.clear();
				iterator.remove();

				err("TimeBarGroup removed m bar: " + tickerName + ", request ID=" + ticker.getRequestId() +
						", clientRequestId=" + ticker.getClientRequestId());

			}
		}
	}

	/**
	 * Writes removal messages to standard error.
	 */
	private void err(Object obj) {
		System.err.println(obj.toString());
	}

}
