/*
 * Collects the bars of one time-bar subscription in a concurrent set that keeps them in bar-time
 * order. The set also carries the subscription's ticker, request ids, contract id, lookback days,
 * bar unit and status flags. Each bar reads its price scale and base time back from this object.
 * Tickers compare by a composite key of ticker, back days, bar unit and request id, while equality
 * and hashing also take in the bars held, so both change as bars arrive.
 */
package com.evveren.connection.cqg;

import java.util.Iterator;
import java.util.concurrent.ConcurrentSkipListSet;

public class TimeBarTicker extends ConcurrentSkipListSet<TimeBarMN> implements Comparable<TimeBarTicker> {
	
	/**
	 * Stays -1 until a request id is assigned.
	 */
	private int requestId = -1;      // Requests Id for bar time subscription
	private double priceScale;         
	private String ticker;
	private int contractId;
	private int backDays;
	private int barUnit;			// Bar Unit DAY = 6; HOUR = 7; MINUTE = 8;
	/**
	 * Stays -1 until a non-negative id is passed to setClientRequestId, which ignores negative
	 * values.
	 */
	private int clientRequestId = -1;
	private boolean dataComplete;
	
	private boolean displayed;
	
	public String getBaseTime() {
		return TimeBarGroupMap.getBaseTime();
	}
	
	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public double getPriceScale() {
		return priceScale;
	}

	public void setPriceScale(double priceScale) {
		this.priceScale = priceScale;
	}

	public String getTicker() {
		return ticker;
	}

	/**
	 * Empty input leaves the current ticker unchanged; other input is stored trimmed.
	 */
	public void setTicker(String ticker) {
		if (StringUtil.isEmpty(ticker)) {
			return;
		}
		
		this.ticker = ticker.trim();
	}
	
	/**
	 * Builds "ticker|backDays|barUnit|requestId" and leaves out the ticker part when it is null;
	 * for example ticker ABC, 5 days, unit 7 and request 12 give "ABC|5|7|12".
	 */
	public String getUniqueString() {
		StringBuilder builder = new StringBuilder();
		if (this.ticker != null) {
			builder.append(this.ticker).append("|");
		}
		
		builder.append(String.valueOf(this.backDays)).append("|");
		builder.append(String.valueOf(this.barUnit)).append("|");
		builder.append(String.valueOf(requestId));
		
		return builder.toString();
	}
	
	/**
	 * Null tickers sort before named ones; otherwise the unique strings are compared as text
	 * ignoring case, so request ids order by digit and "ABC|5|7|12" comes before "ABC|5|7|3".
	 */
	@Override
	public int compareTo(TimeBarTicker o) {
		if (o == null) {
			return -1;
		}
		
		if (this.ticker == null && o.ticker == null) {
			return 0;
		}
		
		if (this.ticker == null && o.ticker != null) {
			return -1;
		}
		else if (this.ticker != null && o.ticker == null) {
			return 1;
		}
		
		return getUniqueString().compareToIgnoreCase(o.getUniqueString());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// The set's hashCode sums its bars' hash codes, so this value changes whenever a bar is
		// added or removed.
		int result = super.hashCode();
		result = prime * result + backDays;
		result = prime * result + barUnit;
		result = prime * result + requestId;
		result = prime * result + ((ticker == null) ? 0 : ticker.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The set comparison needs the same number of bars and membership both ways, with
		// membership judged by bar time through TimeBarMN.compareTo.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		TimeBarTicker other = (TimeBarTicker) obj;
		if (backDays != other.backDays)
			return false;
		if (barUnit != other.barUnit)
			return false;
		if (requestId != other.requestId)
			return false;
		if (ticker == null) {
			if (other.ticker != null)
				return false;
		} else if (!ticker.equals(other.ticker))
			return false;
		return true;
	}

	private String getTimeBarString() {
		StringBuffer str = new StringBuffer("size=" + this.size() +"\n");
		Iterator<TimeBarMN> iter = this.iterator();
		while(iter.hasNext()) {
			TimeBarMN element = iter.next();
			str.append(element);
			str.append("\n");
		}
		
		return str.toString();
	}
	
	public String toSimpleString() {
		return "\nTimeBarTicker [requestId=" + requestId + ", priceScale=" + priceScale
				+ ", ticker=" + ticker + ", contractId=" + contractId + ", backDays=" + backDays
				+ ", barUnit=" + barUnit + ", clientRequestId=" + clientRequestId + ", dataComplete="
				+ dataComplete + "]";
	}

	@Override
	public String toString() {
		
		String part1 = "\nTimeBarTicker [requestId=" + requestId + ", priceScale=" + priceScale
				+ ", ticker=" + ticker + ", contractId=" + contractId + ", backDays=" + backDays
				+ ", barUnit=" + barUnit + ", clientRequestId=" + clientRequestId + ", dataComplete="
				+ dataComplete + "]";
		
		String part2 = getTimeBarString();
		
		return part1 + "\n" + part2;
	}

	/**
	 * Iterates in ascending bar time, so the result is the open interest of the earliest bar that
	 * has a non-negative one; -1 when the set is empty or no bar has a value.
	 */
	public long getOpenInterest() {
		if (this.isEmpty()) {
			return -1;
		}
		
		Iterator<TimeBarMN> iter = this.iterator();
		while (iter.hasNext()) {
			TimeBarMN element = iter.next();
			if (element == null) {
				continue;
			}
			
			long openInterest = element.getOpenInterest();
			if (openInterest < 0) {
				continue;
			}
			
			return openInterest;
		}
		
		return -1;
	}

	public int getContractId() {
		return contractId;
	}

	public void setContractId(int contractId) {
		this.contractId = contractId;
	}

	public int getBackDays() {
		return backDays;
	}

	public void setBackDays(int backDays) {
		this.backDays = backDays;
	}

	public int getBarUnit() {
		return barUnit;
	}

	public void setBarUnit(int barUnit) {
		this.barUnit = barUnit;
	}
	
	/**
	 * Matches the unit codes listed on the barUnit field.
	 */
	public boolean isDayBar() {
		return ( barUnit == 6);
	}
	
	public boolean isHourBar() {
		return ( barUnit == 7);
	}
	
	public boolean isMinuteBar() {
		return ( barUnit == 8);
	}

	public int getClientRequestId() {
		return clientRequestId;
	}

	public void setClientRequestId(int clientRequestId) {
		if (clientRequestId >= 0) {
			this.clientRequestId = clientRequestId;
		}
	}

	public boolean isDataComplete() {
		return dataComplete;
	}

	public void setDataComplete(boolean dataComplete) {
		this.dataComplete = dataComplete;
	}

	public boolean isDisplayed() {
		return displayed;
	}

	public void setDisplayed(boolean displayed) {
		this.displayed = displayed;
	}
	
	/**
	 * True as soon as any bar passes TimeBarMN.isRecentHourData; the scan runs oldest first, so
	 * when nothing matches it reads every bar.
	 */
	public boolean hasRecentHourData() {
		if (this.isEmpty()) {
			return false;
		}
		
		Iterator<TimeBarMN> iter = this.iterator();
		while (iter.hasNext()) {
			TimeBarMN element = iter.next();
			if (element == null){
				continue;
			}
			
			if (element.isRecentHourData()) {
				return true;
			}
			
		}
		
		return false;
	}
}
