/*
 * Extends the ticker timing record with a resolution flag and a priority, and defines the sort
 * order used by the request lists.
 */
package com.evveren.connection.cqg;

public class TickerRequestTime extends TickerActionTime {

	private boolean resoluted;
	private int priority;

	public TickerRequestTime(String tickerName) {
		super(tickerName);
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public int compareTo(TickerActionTime otherTimer) {
		// A null argument compares as equal.
		if (otherTimer == null) {
			return 0;
		}

		TickerRequestTime other = (TickerRequestTime) otherTimer;
		// Names that are equal ignoring case compare as 0 before priority or time is looked at, so
		// the set treats them as duplicates.
		String tickerName = this.getTicker();

		// Same ticker name (ignoring case) counts as equal.
		if (tickerName.equalsIgnoreCase(other.getTicker())) {
			return 0;
		}

		// Higher priority sorts first: priority 2 against priority 1 returns -1. With equal
		// priority the earlier time sorts first, and equal times fall back to a case-sensitive
		// name comparison.
		if (priority > other.priority) {
			return -1;
		}

		if (priority < other.priority) {
			return 1;
		}
		
		if (this.getTime() < other.getTime()) {
			return -1;
		} else if (this.getTime() == other.getTime()) {

			// Same time, use ticker to differentiate them.
			return this.getTicker().compareTo(other.getTicker());
		} else {
			return 1;
		}
	}

	public boolean isResoluted() {
		return resoluted;
	}

	public void setResoluted(boolean resoluted) {
		this.resoluted = resoluted;
	}

	@Override
	public String toString() {
		return super.toString() + "+TickerRequestTime"
				+ " [resoluted=" + resoluted + "]";
	}
}
