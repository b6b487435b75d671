/*
 * Describes one historical bar request: the inherited ticker plus back days, bar unit,
 * subscription state, price scale, contract ID and client request ID. equals, hashCode and
 * ordering look only at ticker, back days and bar unit, so requests that differ in other fields
 * count as the same request. The timing helpers compare the current clock with the inherited
 * request time and with the last subscription time to decide whether a request is stale or may be
 * sent again.
 */
package com.evveren.connection.cqg;

public class TickerHistRequestTime extends TickerRequestTime {

	// days
	private int backDays;

	// bar unit
	private int barUnit;

	// Subscription result
	private boolean subscribed;

	private double priceScale;
	private int contractId = -1;
	private long lastSubscribeTime;
	private int clientRequestId = -1;

	public TickerHistRequestTime(String tickerName) {
		super(tickerName);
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

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public double getPriceScale() {
		return priceScale;
	}

	public void setPriceScale(double priceScale) {
		this.priceScale = priceScale;
	}

	public int getContractId() {
		return contractId;
	}

	public void setContractId(int contractId) {
		this.contractId = contractId;
	}

	/**
	 * True once more than 60,000 ms have passed since the inherited request time; exactly 60,000
	 * ms still counts as in time.
	 */
	public boolean overtime() {
		// 1 minutes = 60,000
		if ((System.currentTimeMillis() - getTime()) > 60 * 1000) {
			return true;
		} else {
			return false;
		}
	}

	public String toKeyString() {
		return getTicker() + ", backDays=" + backDays +
				", barUnit=" + barUnit + ", clientRequestId=" + clientRequestId;
	}

	@Override
	public String toString() {
		return super.toString() + " + TickerHistRequestTime [backDays=" + backDays
				+ ", barUnit=" + barUnit + ", subscribed=" + subscribed
				+ ", priceScale=" + priceScale + ", contractId=" + contractId + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + backDays;
		result = prime * result + barUnit;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (this == obj) {
			return true;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		TickerHistRequestTime other = (TickerHistRequestTime) obj;
		if (backDays != other.backDays) {
			return false;
		}

		if (barUnit != other.barUnit) {
			return false;
		}

		if (getTicker() == null) {
			if (other.getTicker() != null) {
				return false;
			}
		} else if (!getTicker().equalsIgnoreCase(other.getTicker())) {
			return false;
		}

		return true;
	}

	@Override
	public int compareTo(TickerActionTime otherTimer) {
		// A null argument sorts this record first.
		if (otherTimer == null) {
			return -1;
		}

		// The keys look like ES|5|6 and are compared as text, so numbers sort by their characters:
		// ES|10|6 comes before ES|5|6 because '1' is less than '5'. The cast throws
		// ClassCastException for any other TickerActionTime subtype.
		TickerHistRequestTime other = (TickerHistRequestTime) otherTimer;
		StringBuilder key = new StringBuilder(getTicker());
		key.append("|").append(backDays).append("|").append(barUnit);

		StringBuilder otherKey = new StringBuilder(other.getTicker());
		otherKey.append("|").append(other.backDays).append("|").append(other.barUnit);

		return key.toString().compareTo(otherKey.toString());
	}

	public boolean isDayBar() {
		return barUnit == 6;
	}

	public boolean isHourBar() {
		return barUnit == 7;
	}

	public boolean isMinuteBar() {
		return barUnit == 8;
	}

	public int getClientRequestId() {
		return clientRequestId;
	}

	public void setClientRequestId(int clientRequestId) {
		// Negative IDs are ignored and the field keeps its previous value, which is -1 until a
		// non-negative ID is set. The removal methods read -1 as no ID.
		if (clientRequestId >= 0) {
			this.clientRequestId = clientRequestId;
		}
	}

	public long elapsedTimeSincegetLastSubscription() {
		// lastSubscribeTime is 0 until updateLastSubscribeTime is first called, so this returns
		// the full current epoch time and readyForNewSubscrition is true.
		return (System.currentTimeMillis() - lastSubscribeTime);
	}

	public void updateLastSubscribeTime() {
		lastSubscribeTime = System.currentTimeMillis();
	}

	public boolean readyForNewSubscrition() {
		// Minute bars may be subscribed again after 60,000 ms; every other bar unit must wait
		// 300,000 ms.
		if (isMinuteBar()) {
			// 60000 = 1 minute.
			return elapsedTimeSincegetLastSubscription() >= 60000;
		}

		// Otherwise 5 minutes after the last subscription.
		return elapsedTimeSincegetLastSubscription() >= (5 * 60000);
	}
}
