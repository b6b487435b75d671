/*
 * Tooltip that shows stock fields for whichever node is active in the sector view. Each tooltip
 * update reapplies the scheme's field list, moves to the active node's quote when it differs and
 * subscribes for snapshots of that symbol. Every quote callback redraws only when it concerns the
 * quote currently shown.
 */
package com.evveren.module.radar.sector;

import com.evveren.connection.Connection;
import com.evveren.connection.Quote;
import com.evveren.connection.QuoteListener;
import com.evveren.connection.StockField;
import com.evveren.manager.StockTip;
import com.evveren.module.radar.RadarScheme;

public class SectorViewTip extends StockTip implements QuoteListener {

	private RadarScheme scheme = null;
	private SectorView view = null;

	public SectorViewTip(RadarScheme scheme, SectorView view) {
		super(scheme, StockField.FIELDS_TIP_SIMPLE, scheme.background, scheme.sectorTextColor, scheme.symbolColor, scheme.upChangeColor, scheme.downChangeColor);
		this.scheme = scheme;
		this.view = view;
	}

	public void quoteSnapshot(Quote q) {
		this.quoteUpdate(q);
	}

	public void quoteInvalid(Quote q) {
		this.quoteUpdate(q);
	}

	public void quoteUpdate(Quote quote) {
		if (this.quote == quote) redraw();
	}

	protected void updateTooltip() {
		setFields(scheme.tipFields);
		super.updateTooltip();

		SectorViewNode node = (SectorViewNode) view.getActive();
		// With no active node, or the same quote, the current quote and subscription are kept.
		if (node == null || node.quote == this.quote) return;

		this.quote = node.quote;
		if (this.quote != null) {
			Connection.getInstance().addQuoteSnapshotListener(quote.symbol, this);
		}
	}

}
