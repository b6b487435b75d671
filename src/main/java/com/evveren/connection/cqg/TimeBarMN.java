/*
 * Holds one price bar for the TimeBarTicker that owns it: open, high, low and close prices,
 * volume, open interest and two timestamps. Prices are kept as raw integers and turned into
 * decimals on read using the owner's price scale. Both timestamps are raw values turned into dates
 * against the owner's base time, so a bar needs a non-null owner before any price or date getter
 * is called. Bars sort by bar time alone, and this is how the owning skip-list set keeps them in
 * time order.
 */
package com.evveren.connection.cqg;

import java.util.Date;

public class TimeBarMN implements Comparable {

	private int openPrice;
	private int highPrice;
	private int lowPrice;
	private int closePrice;
	private long volume;
	private long commodityVolume;
	/**
	 * -1 marks open interest as not reported; TimeBarTicker.getOpenInterest skips bars holding a
	 * negative value.
	 */
	private long openInterest = -1;
	private long commodityOpenInterest;
	private long tradeDate;
	private long bar_utc_time;
	private TimeBarTicker timeBarSet;

	public TimeBarMN(final TimeBarTicker timeBarSet) {
		this.timeBarSet = timeBarSet;
	}

	private String getBaseTime() {
		return timeBarSet.getBaseTime();
	}

	private double getPriceScale() {
		return timeBarSet.getPriceScale();
	}

	/**
	 * Scales the raw value by the owner's price scale; for example raw 12345 with scale 0.01 gives
	 * 12345 * 10.0 = 123450.0, then / 1000 = 123.45.
	 */
	private double toPrice(long priceW) {
		double minTicks = priceW * (getPriceScale() * 1000);
		return (minTicks / 1000);
	}

	@SuppressWarnings("unused")
	private String formatPrice(double priceD) {
		return MNUtil.formatPrice(priceD * getPriceScale());
	}

	public double getOpenPrice() {
		return toPrice(openPrice);
	}

	public void setOpenPrice(int openPrice) {
		this.openPrice = openPrice;
	}

	public double getHighPrice() {
		return toPrice(highPrice);
	}

	public void setHighPrice(int highPrice) {
		this.highPrice = highPrice;
	}

	public double getLowPrice() {
		return toPrice(lowPrice);
	}

	public void setLowPrice(int lowPrice) {
		this.lowPrice = lowPrice;
	}

	public double getClosePrice() {
		return toPrice(closePrice);
	}

	public void setClosePrice(int closePrice) {
		this.closePrice = closePrice;
	}

	public long getVolume() {
		return volume;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}

	public long getCommodityVolume() {
		return commodityVolume;
	}

	public void setCommodityVolume(long commodityVolume) {
		this.commodityVolume = commodityVolume;
	}

	public long getOpenInterest() {
		return openInterest;
	}

	public void setOpenInterest(long openInterest) {
		this.openInterest = openInterest;
	}

	public long getCommodityOpenInterest() {
		return commodityOpenInterest;
	}

	public void setCommodityOpenInterest(long commodityOpenInterest) {
		this.commodityOpenInterest = commodityOpenInterest;
	}

	/**
	 * Passes the raw trade date and the shared base time to MNUtil.getDate, which builds the
	 * returned Date; getBarTime does the same for the bar time.
	 */
	public Date getTradeDate() {
	    return MNUtil.getDate(getBaseTime(), tradeDate);
	}

	public void setTradeDate(long tradeDate) {
		this.tradeDate = tradeDate;
	}
	
	public Date getBarTime() {
		return MNUtil.getDate(getBaseTime(), bar_utc_time);
	}
	
	public void setBar_utc_time(long bar_utc_time) {
		this.bar_utc_time = bar_utc_time;
	}
	
	/**
	 * Ordering uses only bar_utc_time, so inside the owning ConcurrentSkipListSet a second bar
	 * with the same time counts as already present and is not added. A null argument returns -1,
	 * placing this bar first.
	 */
	@Override
	public int compareTo(Object o) {
		
		if (o == null) {
			return -1;
		}
		
		TimeBarMN other = (TimeBarMN) o;
		if (this.bar_utc_time < other.bar_utc_time) {
			return -1;
		}
		
		if (this.bar_utc_time > other.bar_utc_time) {
			return 1;
		}
		return 0;
	}

	/**
	 * equals uses every field, including the owner, and hashCode every field but the owner's
	 * contents, so two bars with the same time can be unequal while compareTo returns 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (bar_utc_time ^ (bar_utc_time >>> 32));
		result = prime * result + closePrice;
		result = prime
				* result
				+ (int) (commodityOpenInterest ^ (commodityOpenInterest >>> 32));
		result = prime * result
				+ (int) (commodityVolume ^ (commodityVolume >>> 32));
		result = prime * result + highPrice;
		result = prime * result + lowPrice;
		result = prime * result
				+ (int) (openInterest ^ (openInterest >>> 32));
		result = prime * result + openPrice;
		// Only the presence of an owner is hashed, because the owner's own hashCode sums its bars'
		// hash codes and hashing it here would recurse back into this method.
		result = prime * result
				+ ((timeBarSet == null) ? 0 : 1);
		result = prime * result + (int) (tradeDate ^ (tradeDate >>> 32));
		result = prime * result + (int) (volume ^ (volume >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TimeBarMN other = (TimeBarMN) obj;
		if (bar_utc_time != other.bar_utc_time)
			return false;
		if (closePrice != other.closePrice)
			return false;
		if (commodityOpenInterest != other.commodityOpenInterest)
			return false;
		if (commodityVolume != other.commodityVolume)
			return false;
		if (highPrice != other.highPrice)
			return false;
		if (lowPrice != other.lowPrice)
			return false;
		if (openInterest != other.openInterest)
			return false;
		if (openPrice != other.openPrice)
			return false;
		
		// The owner's equals compares its ticker, back days, bar unit and request id, and checks
		// its bars by set membership, which the skip-list set decides through compareTo, so owners
		// holding bars at the same times can match.
		if (timeBarSet == null) {
			if (other.timeBarSet != null)
				return false;
		} else if (!timeBarSet.equals(other.timeBarSet))
			return false;
		if (tradeDate != other.tradeDate)
			return false;
		if (volume != other.volume)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "TimeBar [openPrice=" + getOpenPrice() + ", highPrice=" + getHighPrice()
				+ ", lowPrice=" + getLowPrice() + ", closePrice=" + getClosePrice() + ", volume="
				+ volume + ", commodityVolume=" + commodityVolume
				+ ", openInterest=" + openInterest
				+ ", commodityOpenInterest=" + commodityOpenInterest + ", tradeDate=" + getTradeDate()
				+ ", bar_utc_time=" + getBarTime() + "]";
	}
	
	/**
	 * True only when the bar time is strictly after the instant MNUtil.getDateXHourAgo(1) returns;
	 * a bar whose date comes back null counts as not recent.
	 */
	public boolean isRecentHourData() {
		Date barDate = getBarTime();
		if (barDate == null) {
			return false;
		}
		Date anHourAgo = MNUtil.getDateXHourAgo(1);
		if (barDate.after(anHourAgo)) {
			return true;
		}
		
		return false;
	}
}
