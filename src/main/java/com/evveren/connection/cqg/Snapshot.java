/*
 * Holds a session summary as raw integers: open, high, low and close, plus the prior settlement
 * and prior close. Each price is multiplied by priceScale on read, giving a double through toPrice
 * or text through MNUtil.formatPrice. Total volume and a volume change direction are kept
 * alongside. hasData and hasDataForToday treat all-zero fields as no data.
 */
package com.evveren.connection.cqg;

public class Snapshot {
	private int openPrice;
	private int highPrice;
	private int lowPrice;
	private int closePrice;
	private int yesterdaySettlement;
	private long totalVolume;
	private int yesterdayClose;
	private double priceScale;
	private int volumeChangeDirection;
	
	private String formatPrice(double price) {
		double tmp = price * priceScale;
		return MNUtil.formatPrice(tmp);
	}

	private double toPrice(long p) {
		// Example: p 12345 with priceScale 0.25 gives 12345 * 250 / 1000 = 3086.25; while
		// priceScale is still 0, every price reads 0.
		return p * (priceScale * 1000) / 1000;
	}

	public String getOpenPriceStr() {
		return this.formatPrice(this.openPrice);
	}

	public double getOpenPrice() {
		return toPrice(openPrice);
	}

	public void setOpenPrice(int openPrice) {
		this.openPrice = openPrice;
	}

	public String getHighPriceStr() {
		return this.formatPrice(this.highPrice);
	}

	public double getHighPrice() {
		return toPrice(highPrice);
	}

	public void setHighPrice(int highPrice) {
		this.highPrice = highPrice;
	}

	public String getLowPriceStr() {
		return this.formatPrice(this.lowPrice);
	}

	public double getLowPrice() {
		return toPrice(lowPrice);
	}

	public void setLowPrice(int lowPrice) {
		this.lowPrice = lowPrice;
	}

	public String getClosePriceStr() {
		return this.formatPrice(this.closePrice);
	}

	public double getClosePrice() {
		return toPrice(closePrice);
	}

	public void setClosePrice(int closePrice) {
		this.closePrice = closePrice;
	}

	public String getYesterdaySettlementStr() {
		return this.formatPrice(this.yesterdaySettlement);
	}

	public double getYesterdaySettlement() {
		return toPrice(yesterdaySettlement);
	}

	public void setYesterdaySettlement(int yesterdaySettlement) {
		this.yesterdaySettlement = yesterdaySettlement;
	}

	public long getTotalVolume() {
		return totalVolume;
	}

	public void setTotalVolume(long totalVolume) {
		// Zero or negative totals are ignored, so an earlier positive total survives.
		if (totalVolume > 0) {
			this.totalVolume = totalVolume;
		}
	}

	public String getYesterdayCloseStr() {
		return this.formatPrice(this.yesterdayClose);
	}

	public double getYesterdayClose() {
		return toPrice(yesterdayClose);
	}

	public void setYesterdayClose(int yesterdayClose) {
		this.yesterdayClose = yesterdayClose;
	}

	public boolean hasData() {
		// Reports no data only when all seven price and volume fields are 0; any nonzero field,
		// including a prior-day one, makes it true.
		if (openPrice == 0 && closePrice == 0 && highPrice == 0
				&& lowPrice == 0 && totalVolume == 0
				&& yesterdaySettlement == 0 && yesterdayClose == 0) {
			return false;
		}
		return true;
	}
	
	public boolean hasDataForToday() {
		// Same test without the two prior-day fields, so a snapshot holding only a prior
		// settlement or prior close reports false here.
		if (openPrice == 0 && closePrice == 0 && highPrice == 0
				&& lowPrice == 0 && totalVolume == 0) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "Snapshot [closePrice=" + closePrice + "(" + this.getClosePrice()
				+ "), highPrice=" + highPrice + ", lowPrice=" + lowPrice
				+ ", openPrice=" + openPrice + ", totalVolume=" + totalVolume
				+ ", yesterdayClose=" + yesterdayClose
				+ ", yesterdaySettlement=" + yesterdaySettlement + "]";
	}

	public double getPriceScale() {
		return priceScale;
	}

	public void setPriceScale(double priceScale) {
		this.priceScale = priceScale;
	}

	public int getVolumeChangeDirection() {
		return volumeChangeDirection;
	}

	public void setVolumeChangeDirection(int volumeChangeDirection) {
		this.volumeChangeDirection = volumeChangeDirection;
	}

}
