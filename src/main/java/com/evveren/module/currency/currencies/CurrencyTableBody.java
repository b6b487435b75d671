/*
 * Paints the rows of a CurrencyTable below its header, laying out each row's cells with the column
 * widths the header stored, and keeps its own height equal to the rows' total so the scroll pane
 * can scroll it.
 */
package com.evveren.module.currency.currencies;

import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;

class CurrencyTableBody extends XSpacer{
	
	private CurrencyTable table = null;
	
	private int lastH = 0;
	
	
	public CurrencyTableBody(CurrencyTable owner){
		super(0, 0);
		
		table = owner;
	}
	
	
	public void setFont(XFont f){
		super.setFont(f);
			
		// Height is row count times row height, or zero before any fields exist.
		setSize(-1, table != null && table.fields != null ? table.cellHeight() * table.fields.size() : 0);
	}
	
	protected void draw(XGraphics g){
		super.draw(g);
		
		if(table.fields == null)
			return;
			
		try{
			int h = table.cellHeight();
			int y = 0;
			
			for(int r=0; r<table.fields.size(); r++){
				int x = 0;
				CurrencyTable.Column col;
				CurrencyTable.Field field = table.fields.get(r);
				
				for(int c=0; c<table.columns.length; c++){
					col = table.columns[c];
					table.drawCell(g, col, field, r, x, y, col.width, h);
					
					x += col.width;
				}
				
				y += h;
			}
			
			// Resizes only when the painted height changes, so the scroll range follows the row
			// count.
			if(lastH != y){
				lastH = y;
				setSize(-1, lastH);
			}
		}catch(Exception ex){}
	}
}
