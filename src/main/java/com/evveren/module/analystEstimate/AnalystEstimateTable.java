/*
 * Lays out a fixed header above a scrolling body for the analyst rows. Both children read this
 * page's viewData and isValid. dataUpdate swaps in a new array and asks both children to redraw.
 * The body shows its "No data available." message only while viewData is empty and isValid is
 * true.
 */
package com.evveren.module.analystEstimate;

import com.evveren.manager.StockMenu;
import com.fendafen.collection.XJsonArray;
import com.fendafen.component.XPage;
import com.fendafen.component.XScroll;
import com.fendafen.graphics.XFont;

import java.util.ArrayList;
import java.util.List;

class AnalystEstimateTable extends XPage {
	private TableHeader		header	= null;
	private TableBody		body	= null;
	private XScroll			scroll	= null;

	public List<StockMenu> menuList = new ArrayList<StockMenu>();
	public XJsonArray viewData = new XJsonArray();
	public boolean isValid = true;

	private AnalystEstimateModule module= null;
	private AnalystEstimateScheme scheme= null;

	public AnalystEstimateTable(AnalystEstimateModule module, AnalystEstimateScheme scheme) {
		this.module= module;
		this.scheme= scheme;

		this.header	= new TableHeader(this.module, this.scheme);
		this.body	= new TableBody(this.module, this.scheme, this);

		this.scroll	= new XScroll(this.body, false, true);

		this.setHeader(this.header);
		this.setCenter(this.scroll);	
	}

	@Override
	public void setFont(XFont font) {
		super.setFont(font);
		// Returns early when there is no font or when the children are not yet assigned.
		if(font == null || this.header == null || this.body == null)
		return;

		this.header.setFont(font);
		// The header height is the font height plus 8, the same row height that TableHeader and
		// TableBody compute.
		this.header.setSize(-1, font.getHeight() + 8);

		this.body.setFont(font.derive(0, 0));
	}

	public void dataUpdate(XJsonArray json) {
		// Stores the caller's array reference. The body's next draw sees the new row count and
		// resizes itself.
		this.viewData = json;
		this.header.redraw();
		this.body.redraw();
	}
}
