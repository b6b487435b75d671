/*
 * Wraps one cell value together with its column position, replacing an empty value at certain
 * positions with "0.0".
 */
package com.evveren.module.holdings.table;

import com.fendafen.object.XObject;
import com.fendafen.object.XString;

public class HoldingsField extends XObject {

	public int id;
	public XString value;
	public boolean searchStock;

	public HoldingsField(final int id, XString value, final boolean stockSearch) {
		// searchStock starts as true whatever stockSearch is; only setSearch changes it.
		this.searchStock = true;
		this.id = id;
		// value is only checked when the id matches. With stockSearch true, an empty value at 13
		// becomes "0.0", but at 14 it stays empty.
		if (stockSearch && (id == 13 || id == 20) && value.isEmpty()) {
			value = new XString("0.0");
		}
		if (!stockSearch && (id == 3 || id == 16 || id == 12 || id == 19) && value.isEmpty()) {
			value = new XString("0.0");
		}
		this.value = value;
	}

	public void setSearch(final boolean searchStock) {
		this.searchStock = searchStock;
	}

	public XString getValue() {
		return this.value;
	}
}
