/*
 * Pairs an inst_nbr value with the text a search menu paints for it.
 */
package com.evveren.module.holdings.search;

import com.fendafen.object.XString;

public class HoldingsLookup {

	public XString inst_nbr;
	public XString text;

	public HoldingsLookup(final XString inst_nbr, final XString text) {
		this.inst_nbr = inst_nbr;
		this.text = text;
	}
}
