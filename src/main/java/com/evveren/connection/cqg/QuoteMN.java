/*
 * Holds one quote as raw integer fields and converts them on read. Price times priceScale gives
 * the real price, and the quote time is resolved against CQGClient.getBaseTime through MNUtil.
 * compareTo, equals and hashCode all use type alone, so two quotes with the same type count as one
 * element in a sorted or hashed set, whatever their price. Most setters ignore non-positive input
 * and keep the previous value.
 */
package com.evveren.connection.cqg;

import java.util.Date;

public class QuoteMN implements Comparable {
	private int type;
	private long quote_utc_time;
	private int price;
	private long volume;
	private int session_ohlc_indicator;
	private double priceScale;
	private int priceChangeDirection;
	private int sizeChangeDirection;

	private String formatPrice(double price) {
		double tmp = price * priceScale;
		return MNUtil.formatPrice(tmp);
	}

	public int getType() {
		return type;
	}

	/**
	 * A negative type is ignored, so the default 0 or the last valid type stays.
	 */
	public void setType(int type) {
		if (type >= 0) {
			this.type = type;
		}
	}

	public long getQuote_utc_time() {
		return quote_utc_time;
	}

	public void setQuote_utc_time(long quote_utc_time) {
		if (quote_utc_time > 0) {
			this.quote_utc_time = quote_utc_time;
		}
	}

	public String getPriceStr() {
		return formatPrice(this.price);
	}

	public double getPrice() {
		// Example: price 4125 with priceScale 0.01 gives 4125 * 10 / 1000 = 41.25; while
		// priceScale is still 0, every price reads 0.
		return price * (priceScale * 1000) / 1000;
	}

	public int getPriceInt() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public long getVolume() {
		return volume;
	}

	public void setVolume(long volume) {
		// Zero or negative volume is ignored, so volume cannot be reset to 0 through this setter.
		if (volume > 0) {
			this.volume = volume;
		}
	}

	public int getSession_ohlc_indicator() {
		return session_ohlc_indicator;
	}

	public void setSession_ohlc_indicator(int session_ohlc_indicator) {
		if (session_ohlc_indicator > 0) {
			this.session_ohlc_indicator = session_ohlc_indicator;
		}
	}

	@Override
	public String toString() {
		return "QuoteMN [type=" + type + ", quote_utc_time="
				+ quote_utc_time + ", time=" + this.getTime()
				+ ", price=" + price + "(" + this.getPrice()
				+ "), volume=" + volume + ", session_ohlc_indicator="
				+ session_ohlc_indicator + "]";
	}

	@Override
	public int compareTo(Object quote) {
		// A null argument sorts after this quote.
		if (quote == null) {
			return -1;
		}
		QuoteMN q = (QuoteMN) quote;
		if (this.type < q.type) {
			return -1;
		} else if (this.type > q.type) {
			return 1;
		}
		return 0;
	}

	public String getTime() {
		String baseTime = CQGClient.getBaseTime();
		return getDatetime(baseTime, quote_utc_time);
	}

	public long getTimeMS() {
		String baseTime = CQGClient.getBaseTime();
		return getTimeMS(baseTime, quote_utc_time);
	}

	public Date getUpdateTime() {
		// getTimeMS is evaluated twice here; a result of 0 or less yields null rather than a Date.
		if (this.getTimeMS() > 0) {
			return new Date(getTimeMS());
		}
		return null;
	}

	public String getDatetime(String cqgBaseTime, long cqgSessionUTC) {
		return MNUtil.getDatetime(cqgBaseTime, cqgSessionUTC);
	}

	public long getTimeMS(String cqgBaseTime, long cqgTime) {
		return MNUtil.geTimeMS(cqgBaseTime, cqgTime);
	}

	public double getPriceScale() {
		return priceScale;
	}

	public void setPriceScale(double priceScale) {
		this.priceScale = priceScale;
	}

	public int getPriceChangeDirection() {
		return priceChangeDirection;
	}

	public void setPriceChangeDirection(int priceChangeDirection) {
		this.priceChangeDirection = priceChangeDirection;
	}

	public int getSizeChangeDirection() {
		return sizeChangeDirection;
	}

	public void setSizeChangeDirection(int sizeChangeDirection) {
		this.sizeChangeDirection = sizeChangeDirection;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + type;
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
		QuoteMN other = (QuoteMN) obj;
		if (type != other.type)
			return false;
		return true;
	}

}
