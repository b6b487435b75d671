/*
 * Indexes time-bar subscriptions by root symbol, holding one TimeBarGroup per root in a concurrent
 * sorted map. Lookups by ticker name first reduce the name to its root with StringUtil.getRoot and
 * then hand the work to that group. Lookups by request or contract id have no key to use, so they
 * walk every group in key order and stop at the first group that answers. The static base time
 * comes from CQGClient; TimeBarTicker reads it, and through it each TimeBarMN uses it to turn raw
 * bar times into dates.
 */
package com.evveren.connection.cqg;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

public class TimeBarGroupMap extends ConcurrentSkipListMap<String, TimeBarGroup> {
	public static String getBaseTime() {
		return CQGClient.getBaseTime();
	}
	
	/**
	 * Returns the first matching ticker found while scanning groups in ascending root order, or
	 * null when no group knows the id.
	 */
	public TimeBarTicker findTimeBarTickerByRequestId(int requestId) {
		
		Collection<TimeBarGroup> values = this.values();
		for (TimeBarGroup group : values) {
			if (group == null) {
				continue;
			}
			TimeBarTicker timeBarTicker = group.findTimeBarGroupByRequestId(requestId);
			if (timeBarTicker != null) {
				return timeBarTicker;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns null for an empty symbol or when no root can be taken from it; otherwise every
	 * ticker sharing a root resolves to the same group.
	 */
	public TimeBarGroup findTimeBarGroupBySymbol(String symbol) {
		if (StringUtil.isEmpty(symbol)) {
			return null;
		}
		
		String root = StringUtil.getRoot(symbol);
		if (StringUtil.isEmpty(root)) {
			return null;
		}
		
		TimeBarGroup timeBarGroup = this.get(root);
		
		return timeBarGroup;
	}
	
	public  boolean addTimeBarTicker(TimeBarTicker timeBarTicker) {
		if (timeBarTicker == null) { return false; }
		final String ticker = timeBarTicker.getTicker();
		if (StringUtil.isEmpty(ticker)) {
			return false;
		}
		TimeBarGroup timeBarGroup = this.findTimeBarGroupBySymbol(ticker);
		// With no group yet for this root, the new group is stored even when its own add reports
		// false, under the key the group gives from getRoot after the ticker is added.
		if (timeBarGroup == null) {
			TimeBarGroup tmpTimeBarGroup = new TimeBarGroup();
			boolean added = tmpTimeBarGroup.addTicker(timeBarTicker);
			this.put(tmpTimeBarGroup.getRoot(), tmpTimeBarGroup);
			return added;
		}
		
		return timeBarGroup.addTicker(timeBarTicker);
		
	}
	
	public int totalTickerCount() {
		int total = 0;
		
		Collection<TimeBarGroup> values = this.values();
		for (TimeBarGroup group : values) {
			if (group == null) {
				continue;
			}
			total += group.totalTickerCount();
		}
		
		return total;
	}
		
	/**
	 * Stops after the first group that reports a removal, so one call removes from at most one
	 * group.
	 */
	public boolean removeTimeBarTickerByRequestID(int requestId) {
		
		Collection<TimeBarGroup> values = this.values();
		for (TimeBarGroup group : values) {
			if (group == null) {
				continue;
			}
			boolean removed = group.removeTimeBarTickerByRequestID(requestId);
			if (removed) return true;
		}
		
		return false;
	}
	
	public boolean removeTimeBarTickerByContractId(int contractId) {
		
		Collection<TimeBarGroup> values = this.values();
		for (TimeBarGroup group : values) {
			if (group == null) {
				continue;
			}
			boolean removed = group.removeTimeBarTickerByContractId(contractId);
			if (removed) return true;
		}
		
		return false;
	}
	
	public long getOpenInterest(String symbol) {
		TimeBarGroup timeBarGroup = this.findTimeBarGroupBySymbol(symbol);
		if (timeBarGroup == null) {
			// -1 signals that no group exists for the symbol's root, the same value tickers use
			// for unknown open interest.
			return -1;
		}
		
		return timeBarGroup.getOpenInterest(symbol);
		
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		Set<String> keySet = this.keySet();
		for (String key : keySet) {
			TimeBarGroup timeBarGroup = this.get(key);
			sb.append(key + "=" + timeBarGroup.toString());
		}
		
		return sb.toString();
	}
	
	
	public TimeBarTicker findHourBarTicketByTickerName(String tickerName, int backDays) {
		TimeBarGroup timeBarGroup = this.findTimeBarGroupBySymbol(tickerName);
		if (timeBarGroup == null) {
			return null;
		}
		
		return timeBarGroup.findHourBarTicketByTickerName(tickerName, backDays);
	}
	
	public TimeBarTicker findMinuteBarTicketByTickerName(String tickerName, int minutes) {
		TimeBarGroup timeBarGroup = this.findTimeBarGroupBySymbol(tickerName);
		if (timeBarGroup == null) {
			return null;
		}
		
		return timeBarGroup.findMinuteBarTicketByTickerName(tickerName, minutes);
	}
	
	public void removeHourBarTicketByTickerName(String tickerName, int backDays) {
		TimeBarGroup timeBarGroup = this.findTimeBarGroupBySymbol(tickerName);
		if (timeBarGroup == null) {
			return ;
		}
		
		timeBarGroup.removeHourBarTicketByTickerName(tickerName, backDays);
	}
	
	public void removeMinuteBarTicketByTickerName(String tickerName, int minutes) {
		TimeBarGroup timeBarGroup = this.findTimeBarGroupBySymbol(tickerName);
		if (timeBarGroup == null) {
			return ;
		}
		
		timeBarGroup.removeMinuteBarTicketByTickerName(tickerName, minutes);
	}
}
