/*
 * Base for a scrolling table page: a fixed header above a vertically scrolling body. Subclasses
 * supply columns, whose size fractions the header turns into pixel widths, and fields, one per
 * row, and override drawCell; the body then paints each row cell by cell using the widths the
 * header last computed. setFont passes the font to both parts so header and row heights follow it.
 */
package com.evveren.module.currency.currencies;

import com.evveren.module.currency.CurrencyScheme;
import com.fendafen.collection.XArray;
import com.fendafen.component.XPage;
import com.fendafen.component.XScroll;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

public class CurrencyTable extends XPage{
	
	private CurrencyTableHeader header = null;
	private CurrencyTableBody body = null;
	
	protected XScroll scroll = null;
	protected CurrencyScheme scheme = null;
	
	protected Column[] columns = null;
	protected XArray<Field> fields = null;
	
	
	public CurrencyTable(CurrencyScheme sheme){
		
		scheme = sheme;
		header = new CurrencyTableHeader(this);
		body = new CurrencyTableBody(this);
		scroll = new XScroll(body, false, true);
		
		setHeader(header);
		setCenter(scroll);
	}
	
	
	public void setFont(XFont f){
		super.setFont(f);
		
		if(header != null)
			header.setFont(f);
		
		if(body != null)
			body.setFont(f);
	}
	
	public int cellHeight(){
		
		// Row height is the font height plus 16 pixels of padding, used by the body both for
		// painting and for its total height.
		return getFont().getHeight() + 16;
	}
	
	
	protected void drawHeader(XGraphics g, Column col, int x, int y, int w, int h){
		
		boolean compact = false;
		int tw = g.getFont().getWidth(col.text, g);
		
		// fall back to the compact caption when the full one does not fit
		if(w < tw + 4){
			compact = true;	tw = g.getFont().getWidth(col.compact, g);
			
			// If even the compact caption does not fit, the column is widened to it so the caption
			// is not clipped.
			if(w < tw + 4)
				w = tw + 4;
		}
		
		g.setColor(scheme.background);
		g.fillRect(x, y, w, h);
		
		g.setColor(scheme.headerTextColor);
		// Captions with more than 24 pixels to spare start 12 pixels in; tighter ones are centred,
		// so a 60 pixel caption in a 70 pixel column starts 5 pixels in.
		g.drawText(compact ? col.compact : col.text, w > tw + 24 ? x + 12 : (double)(x + (w - tw) / 2), y + (h + g.getFont().getHeight()) / 2);
		
		// Storing the possibly widened width lets the body paint its cells in line with the
		// header.
		col.width = w;
	}
	
	protected void drawCell(XGraphics g, Column col, Field field, int row, int x, int y, int w, int h){}
	
	
	public class Column{
		
		public XString text = null;
		public XString compact = null;
		
		/**
		 * Fraction of the header width this column receives.
		 */
		public double size = 0;
		public int width = 0;
		
		
		public Column(Object txt, Object compressed, double ratio){
			
			text = XString.get(txt);
			compact = XString.get(compressed != null ? compressed : txt);
			size = ratio;
		}
	}
	
	public class Field{
		
		public XString date = null;
		public double price = 0;
		public double change = 0;
		public double ratio = 0;
		public double low = 0;
		public double high = 0;
		
		public long volume = 0;
		public long interest = 0;
	}
}
