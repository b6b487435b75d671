/*
 * Paints the column captions of a CurrencyTable and, while doing so, assigns each column its pixel
 * width, then asks the body to redraw so its cells use those widths.
 */
package com.evveren.module.currency.currencies;

import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;

class CurrencyTableHeader extends XSpacer{
	
	private CurrencyTable table = null;
	
	
	public CurrencyTableHeader(CurrencyTable owner){
		super(0, 0);
		
		table = owner;
	}
	
	
	public void setFont(XFont f){
		super.setFont(f.derive(0, 1));
		
		setSize(-2, getFont().getHeight() + 16);
	}
	
	protected void draw(XGraphics g){
		super.draw(g);
		
		// Ten pixels are taken off while the vertical scroll bar is visible, keeping header
		// columns over the narrower body.
		int w = getWidth() - (table.scroll.getScrollBar(false).getVisible() ? 10 : 0);
		int h = getHeight();
		int x = 0, y = 0;
		
		if(table.fields == null || table.fields.isEmpty()){
			g.setColor(table.scheme.headerTextColor);
			// Until fields are set the header shows a loading note; an empty list shows nothing.
			g.drawTextAligned(table.fields == null ? "Loading data..." : "", x + 12, y, w - 12, h, 1, 2);
			
			return;
		}
		
		// each column takes its share of the width still left
		double left = 1;
		for(int c=0; c<table.columns.length; c++){
			CurrencyTable.Column col = table.columns[c];
			// Dividing by the share still left makes the last column take whatever width remains;
			// with sizes 0.5, 0.25, 0.25 and width 400 the columns get 200, 100 and 100.
			col.width = (int)((w - x) * col.size / left);
			
			table.drawHeader(g, col, x, y, col.width, h);
			x += col.width;	left -= col.size;
		}
		
		table.scroll.getChild().redraw();
	}
}
