package com.evveren.connection.cqg;

import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Groups are kept in the set's sort order. Every lookup below scans the groups in that order and
 * returns the first match, so a name or contract id claimed by two groups resolves to the earlier
 * one.
 */
public class TickerGroupSet extends ConcurrentSkipListSet<TickerGroup> {

	public static final long serialVersionUID = 1L;

	/**
	 * Returns the first ticker with this contract id across all groups, or null if no group holds
	 * it.
	 */
	public Ticker findTickByContractId(int contractId) {
		for (TickerGroup tickGroup : this) {
			Ticker tick = tickGroup.findTickByContractId(contractId);
			if (tick != null) {
				return tick;
			}
		}
		return null;
	}

	public TickerGroup findTickGroupByContractId(int contractId) {
		for (TickerGroup tickGroup : this) {
			Ticker tick = tickGroup.findTickByContractId(contractId);
			if (tick != null) {
				return tickGroup;
			}
		}
		return null;
	}

	public TickerGroup findTickGroupByTickName(String tickerName) {
		for (TickerGroup tickGroup : this) {
			if (tickGroup.belongToGroup(tickerName)) {
				return tickGroup;
			}
		}
		return null;
	}

	public Ticker findTickByTickName(String tickerName) {
		if (StringUtil.isEmpty(tickerName)) {
			return null;
		}

		// Locate proper group
		TickerGroup tickerGroup = findTickGroupByTickName(tickerName);
		if (tickerGroup == null) {
			return null;
		}

		// Get the tick in group.
		return tickerGroup.findTickByTickName(tickerName);
	}

	public Ticker findTickByRootTickName(String tickerName) {
		// Locate proper group
		TickerGroup tickerGroup = findTickGroupByTickName(tickerName);
		if (tickerGroup == null) {
			return null;
		}

		// Get the tick in group.
		return tickerGroup.findTickByRootTickName(tickerName);
	}

	/**
	 * A group that is created here is added to the set before the tick is placed in it. It
	 * therefore stays in the set even when its own addTick returns false.
	 */
	public boolean addTick(Ticker tick) {
		if (tick == null) {
			return false;
		}

		// Locate proper group
		TickerGroup tickerGroup = findTickGroupByTickName(tick.getTicker());
		if (tickerGroup == null) {
			tickerGroup = new TickerGroup();
			add(tickerGroup);
		}

		return tickerGroup.addTick(tick);
	}

	@Override
	public String toString() {
		StringBuffer tickerGroupString = new StringBuffer();

		for (TickerGroup group : this) {
			tickerGroupString.append(group.toString());
			tickerGroupString.append("\n");
		}

		return tickerGroupString.toString();
	}

	/**
	 * Get total ticker(not ticker group) in this ticker list;
	 * 
	 * @return total ticker number.
	 */
	public int getTickSize() {
		int total = 0;

		for (TickerGroup group : this) {
			total += group.size();
		}

		return total;
	}

	/**
	 * A new group joins the set only if a root can be parsed from the name. Otherwise the call
	 * does nothing. For an existing group, groups are tried in set order until one accepts the
	 * request, and only this branch checks the priority root limit.
	 */
	public void requestGroupData(String tickName) {
		TickerGroup tickGroup = findTickGroupByTickName(tickName);
		if (tickGroup == null) {
			// No group for the tickerName yet
			TickerGroup group = new TickerGroup();

			String rootTickName = group.parseAndSetRoot(tickName);
			if (rootTickName == null) {
				return;
			}
			group.requestGroupData(tickName);

			add(group);
		} else {
			// Group exists for the tickerName.
			for (TickerGroup group : this) {
				if (group.requestGroupData(tickName)) {
					break;
				}
			}

			checkPriorityRootCount();
		}
	}

	/**
	 * Request option group data.
	 * 
	 * @param optionName
	 *            - Option index.
	 * @param optionUnderlyingId
	 *            - Contract ID.
	 * @param explirationId
	 *            - Expiration date.
	 */
	public void requestOptionGroupData(String optionName, int optionUnderlyingId, int explirationId) {
		for (TickerGroup group : this) {
			if (group.requestOptionGroupData(optionName, optionUnderlyingId, explirationId)) {
				break;
			}
		}
	}

	/**
	 * The counters are static, so the limit applies across every instance of this set. Each call
	 * evicts at most one group, so a count that is two or more over the limit needs further calls
	 * to come back down.
	 */
	private void checkPriorityRootCount() {
		if (priorityRootCount <= CQGClient.getTotalPriorityRoots()) {
			return;
		}

		unsubscribeEarliestGroup();
	}

	/**
	 * Normal groups are evicted first. Priority groups are evicted only when the normal count is
	 * zero or below.
	 */
	private void unsubscribeEarliestGroup() {
		if (getNormalRootCount() > 0) {
			unsubscribeEarliestNormalGroup();
		} else {
			unsubscribeEarliestPriorityGroup();
		}
	}

	/**
	 * Candidates have a priority of 0 or below and a non-zero request time. Among equal times the
	 * first in set order wins. If nothing qualifies, the normal count is left unchanged.
	 */
	private void unsubscribeEarliestNormalGroup() {
		TickerGroup earliestGroup = null;

		// Only unsubscribe normal priority Group
		for (TickerGroup group : this) {
			if (group.getPriority() > 0) {
				continue;
			}

			if (group.getRequestGroupDataTime() == 0) {
				continue;
			}

			if (earliestGroup == null) {
				earliestGroup = group;
			} else {
				if (group.getRequestGroupDataTime() < earliestGroup.getRequestGroupDataTime()) {
					earliestGroup = group;
				}
			}
		}

		if (earliestGroup == null) {
			return;
		}

		unsubscribeGroup(earliestGroup);
		decreaseNormalRootCount();
	}

	/**
	 * Candidates have a priority of 1 or more, a non-zero request time, and no explicit group-data
	 * request.
	 */
	private void unsubscribeEarliestPriorityGroup() {
		TickerGroup earliestGroup = null;

		// Only unsubscribe priority Group
		for (TickerGroup group : this) {
			if (group.getPriority() < 1) {
				continue;
			}

			// Not have subscribed before
			if (group.getRequestGroupDataTime() == 0) {
				continue;
			}

			// Do not stop priority group which was explicitly
			// requested.
			if (group.wantGroupData()) {
				continue;
			}

			if (earliestGroup == null) {
				earliestGroup = group;
			} else {
				if (group.getRequestGroupDataTime() < earliestGroup.getRequestGroupDataTime()) {
					earliestGroup = group;
				}
			}
		}

		if (earliestGroup == null) {
			return;
		}

		unsubscribeGroup(earliestGroup);
		decreasePriorityRootCount();
	}

	/**
	 * The request time is reset last. Because both eviction scans skip a time of 0, the group
	 * cannot be picked again until it is requested anew.
	 */
	private void unsubscribeGroup(TickerGroup earliestGroup) {
		if (earliestGroup == null) {
			return;
		}

		earliestGroup.resetSymbolForGroupData();
		earliestGroup.resetWantGroupData();
		earliestGroup.unsubscribeGroup(-1);
		earliestGroup.resetRequestGroupDataTime();
	}

	/**
	 * Unsubscribe the group data for a given ticker name.
	 */
	public void stopGroupData(String tickerName) {
		TickerGroup tickerGroup = findTickGroupByTickName(tickerName);
		if (tickerGroup == null) {
			return;
		}

		tickerGroup.stopGroupData();
	}

	// ======================================================
	private static int priorityRootCount = 0;

	/**
	 * @return Priority root count.
	 */
	public static int getPriorityRootCount() {
		return priorityRootCount;
	}

	public static synchronized void increasePriorityRootCount() {
		priorityRootCount++;
	}

	public static synchronized void decreasePriorityRootCount() {
		priorityRootCount--;
	}

	// ======================================================
	private static int normalRootCount = 0;

	public static int getNormalRootCount() {
		return normalRootCount;
	}

	public static synchronized void increaseNormalRootCount() {
		normalRootCount++;
	}

	public static synchronized void decreaseNormalRootCount() {
		normalRootCount--;
	}

	/**
	 * Add the ticker as a priority ticker by requesting its group data.
	 * 
	 * @param tickerName
	 *            the ticker name that might need group data.
	 */
	public void addPriorityTicker(String tickerName) {
		requestGroupData(tickerName);
	}

	public Ticker findResolutedTickByName(String tickerName) {
		// Locate proper group
		TickerGroup tickerGroup = findTickGroupByTickName(tickerName);
		if (tickerGroup == null) {
			return null;
		}

		// Get the tick in group.
		return tickerGroup.findResolutedTickByName(tickerName);
	}

	/**
	 * Returns -1 for an empty symbol or when no resolved ticker has that name. The symbol is
	 * trimmed before the lookup.
	 */
	public int findContractIdBySymbol(String symbol) {
		if (StringUtil.isEmpty(symbol)) {
			return -1;
		}

		// Just find out exact symbol record.
		Ticker tick = findResolutedTickByName(symbol.trim());
		if (tick == null) {
			return -1;
		}

		return tick.getContractId();
	}

	public void resetSubscription() {
		for (TickerGroup group : this) {
			if (group == null) {
				continue;
			}

			group.resetSubscription();
		}
	}

	/**
	 * A ticket can be removed from real time request list if no group data
	 * request was made under same tick group.
	 */
	public boolean canRemoveSymbol(String symbol) {
		TickerGroup group = findTickGroupByTickName(symbol);
		if (group == null) {
			return true;
		}

		if (!group.requestedGroupData()) {
			return true;
		}

		return false;
	}

	/**
	 * Remove the ticker with the given contract ID from its group.
	 */
	public boolean removeTickByContractId(int contractId) {
		// The group is dropped once it is empty, even if this id was not removed from it. Option
		// groups are kept even when empty.
		TickerGroup group = findTickGroupByContractId(contractId);
		if (group == null) {
			return false;
		}

		boolean removed = group.removeTickByContractId(contractId);

		// Remove it from set if it was empty, but not the option group.
		if (group.isEmpty() && !group.isOption()) {
			remove(group);
		}

		return removed;
	}

	/**
	 * Subscribe to open interest data for all ticker groups.
	 */
	public void subscribeToOpenInterest() {
		for (TickerGroup group : this) {
			if (group == null) {
				continue;
			}

			group.subscribeToOpenInterest();
		}
	}
}
