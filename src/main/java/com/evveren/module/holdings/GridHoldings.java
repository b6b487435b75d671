/*
 * Paints a table of colored text cells, numColumn cells per row, across a width set as a
 * percentage of the module's width. setItems must run before the first draw, which reads the
 * arrays it stores. getComponent wraps this in a new one-cell XGrid on each call.
 */
package com.evveren.module.holdings;

import com.fendafen.collection.XArray;
import com.fendafen.component.XComponent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class GridHoldings extends XSpacer {

	private XArray<XString> arrayItems;
	private XArray<XColor> colorTop;
	private XArray<XColor> arrayColors;
	private int numColumn;
	int val;
	private HoldingsScheme scheme;
	private HoldingsModule module;

	public GridHoldings(final HoldingsScheme scheme, final HoldingsModule module, final int val) {
		super(module.getWidth() * val / 100, 100);
		this.scheme = scheme;
		this.module = module;
		this.val = val;
	}

	/**
	 * arrayItems and arrayColors are parallel and read row by row, so each should hold a multiple
	 * of numColumn entries. numColumn must be nonzero because draw divides by it.
	 */
	public void setItems(final XArray<XString> arrayItems, final XArray<XColor> arrayColors, final int numColumn, final XArray<XColor> colorTop) {
		this.arrayItems = arrayItems;
		this.arrayColors = arrayColors;
		this.colorTop = colorTop;
		this.numColumn = numColumn;
	}

	@Override
	protected void draw(final XGraphics graphics) {
		super.draw(graphics);
		this.setBackground(this.scheme.background);
		final int x = 0;
		int y = 20;
		// w is one column's width. With module width 1000, val 30 and 3 columns, w is 100, which
		// puts column two at 140 and column three at 220.
		final int w = this.module.getWidth() * this.val / 100 / this.numColumn;
		final int h = this.getFont().getHeight() + 6;
		this.setSize(this.module.getWidth() * this.val / 100, 100);
		XColor color = null;
		XString item = null;
		int i = 0;
		while (i < this.arrayItems.size()) {
			if (this.numColumn >= 1) {
				if (this.colorTop != null) {
					// Index i / 2 + 1 picks the swatch color; with two columns, the rows starting
					// at i 0, 2 and 4 use entries 1, 2 and 3.
					graphics.setColor(this.colorTop.get(i / 2 + 1));
					graphics.fillRect(x, y - 10, 10.0, 10.0);
					graphics.setColor(this.arrayColors.get(i));
					graphics.drawText(this.arrayItems.get(i), x + 13, y);
				} else {
					graphics.setColor(this.arrayColors.get(i));
					graphics.drawText(this.arrayItems.get(i), x, y);
				}
			}
			if (this.numColumn >= 2) {
				graphics.setColor(this.arrayColors.get(i + 1));
				graphics.drawText(this.arrayItems.get(i + 1), w * ((this.numColumn >= 3) ? 1.4 : 1.2), y);
			}
			if (this.numColumn >= 3) {
				graphics.setColor(this.arrayColors.get(i + 2));
				graphics.drawText(this.arrayItems.get(i + 2), w * 2.4 - 20.0, y);
			}
			// i is 9 on the fourth row of a three-column grid, so a rule is drawn 3 pixels below
			// that row's baseline, across all columns.
			if (this.numColumn == 3 && i == 9) {
				graphics.setColor(this.scheme.headerColor);
				graphics.drawLine(x, y + 3, w * this.numColumn, y + 3);
			}
			i += this.numColumn;
			y += h;
		}
	}

	public XComponent getComponent() {
		final XGrid grid = new XGrid(1, 1);
		grid.add(this);
		return grid;
	}
}
