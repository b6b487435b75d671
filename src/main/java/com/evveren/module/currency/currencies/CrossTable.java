/*
 * Draws an all-against-all currency grid and tracks which cell the pointer is over. Crosses fills
 * the quotes and menus arrays, indexed [row][column] by position in Crosses.SYMBOLS, and asks for
 * redraws. The grid is SYMBOLS.length + 1 equal rows and columns, the first of each holding
 * headers. Pointer events set the active row and column, which both header and cell painting read
 * to shade the hovered cell and its headers, and a release over a cell toggles that cell's menu.
 */
package com.evveren.module.currency.currencies;

import com.evveren.connection.Quote;
import com.evveren.connection.StockField;
import com.evveren.manager.StockMenu;
import com.evveren.module.currency.CurrencyScheme;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XMath;
import com.fendafen.object.XString;

class CrossTable extends XSpacer implements XMotionListener{
	
	public Quote quotes[][] = new Quote[Crosses.SYMBOLS.length][Crosses.SYMBOLS.length];
	public StockMenu menus[][] = new StockMenu[Crosses.SYMBOLS.length][Crosses.SYMBOLS.length];
	
	private CurrencyScheme scheme = null;
	/**
	 * Hovered row and column; both are -1 when the pointer is off the cells or on the diagonal.
	 */
	private int active[] = {-1, -1};
	
	
	public CrossTable(CurrencyScheme owner){
		super(-2, -2);
		
		scheme = owner;
		addMotionListener(this);
	}
	
	
	protected void draw(XGraphics g){
		super.draw(g);
		// With eleven symbols the grid is twelve cells wide, so a 600 pixel width gives cells 50
		// pixels wide.
		int w = getWidth() / (Crosses.SYMBOLS.length+1), h = getHeight() / (Crosses.SYMBOLS.length+1);
		int x = 0, y = 0;
		
		// row and column -1 hold the currency headers
		for(int r=-1; r<Crosses.SYMBOLS.length; r++){
			for(int c=-1; c<Crosses.SYMBOLS.length; c++){
				
				if(r < 0 || c < 0)
					drawHeader(g, r, c, x, y, w, h);
				else
					drawCell(g, r, c, x, y, w, h);
				
				x += w;
			}
			
			x = 0;
			y += h;
		}
	}
	
	protected void drawHeader(XGraphics g, int row, int col, int x, int y, int w, int h){
		
		// The corner where the header row and header column meet stays empty.
		if(row < 0 && col < 0)
			return;
		
		// The header of the hovered row or column is shaded most; the other headers alternate by
		// index parity.
		g.setColor((row >= 0 ? active[0] == row : active[1] == col) ? scheme.headerColor.move(scheme.headerTextColor, 0.1) : (row >= 0 ? row : col)%2 == 0 ? scheme.headerColor.move(scheme.headerTextColor, 0.03) : scheme.headerColor);
		g.fillRect(x, y, w, h);
		g.drawBitmap(Crosses.FLAGS[(row >= 0 ? row : col)], x + w - 24, y, 24, 18);
		
		g.setFont(getFont().derive(1, 1));
		g.setColor(scheme.headerTextColor);
		g.drawTextAligned(Crosses.SYMBOLS[row >= 0 ? row : col], x, y, w, h, 2, 2);
	}
	
	protected void drawCell(XGraphics g, int row, int col, int x, int y, int w, int h){
		
		// The hovered cell is shaded most, and the cells between it and its two headers, left of
		// it in its row and above it in its column, are shaded lightly.
		g.setColor((active[0] == row && active[1] == col) ? scheme.background.move(scheme.headerTextColor, 0.2) : (active[0] == row && active[1] > col) || (active[1] == col && active[0] > row) ? scheme.background.move(scheme.headerTextColor, 0.1) : scheme.background);
		g.fillRect(x, y, w, h);
		
		// Cells listed as row and column pairs in Crosses.MAJOR get an outline in the grid line
		// color.
		for(int i=0; i<Crosses.MAJOR.length; i++)
			if(Crosses.MAJOR[i][0] == row && Crosses.MAJOR[i][1] == col){
				g.setColor(scheme.gridLineColor);
				g.drawRect(x, y, w - 1, h - 1);
				break;
			}
		
		Quote quote = quotes[row][col];
		if(quote == null)
			return;
		
		g.setFont(getFont());
		int sh = g.getFont().getHeight();
		g.setColor(quote.recentChange < 0 ? scheme.downFillColor : quote.recentChange > 0 ? scheme.upFillColor : scheme.background);
		// The fill's opacity follows the size of the move, capped at 0.4; a ratio of 0.002 gives
		// 0.2.
		g.setAlpha(XMath.abs(quote.recentRatio * 100) < 0.4 ? XMath.abs(quote.recentRatio * 100) : 0.4);
		g.fillRect(x, y, w, h);
		g.setAlpha(1);
		
		// When the cell is taller than three lines of text, the three lines are centred
		// vertically.
		if(h > g.getFont().getHeight() * 3)
			y += (h - sh * 3) / 2;
		
		int dec = scheme.getDecimals(quote);
		g.setColor(quote.recentChange < 0 ? scheme.downChangeColor : quote.recentChange > 0 ? scheme.upChangeColor : scheme.noChangeColor);
		g.drawText(StockField.display(StockField.FIELD_RECENT_PRICE, quote.symbol, quote, null, dec), x + 8, y + sh);
		
		// The arrow is the library's POLYGON_ARROW scaled by half the font height and placed
		// beside the second line, flipped vertically when the ratio is negative.
		double[][] arrow = new double[XGraphics.POLYGON_ARROW.length][2];
		for(int i=0; i<arrow.length; i++){
			arrow[i][0] = x + 8 + sh * (1 + XGraphics.POLYGON_ARROW[i][0]) / 2;
			arrow[i][1] = y + 4 + sh * (3 + XGraphics.POLYGON_ARROW[i][1] * (quote.recentRatio < 0 ? -1 : 1)) / 2;
		}
		
		g.fillPolygon(arrow, 0, arrow.length);
		g.drawText(StockField.display(StockField.FIELD_RECENT_RATIO, quote.symbol, quote, null, dec), x + 8 + sh, y + sh * 2 + 2);
		
		g.setFont(getFont().derive(-2));
		g.setColor(scheme.lineTextColor);
		g.drawText(StockField.display(StockField.FIELD_RECENT_TIME, quote.symbol, quote, null, dec), x + 8, y + sh * 3 + 4);
	}
	
	
	public void onPress(XString action, XComponent source, XEvent e){}
	
	public void onRelease(XString action, XComponent source, XEvent e){
		
		// A single primary click does nothing; a double click or a non-primary release toggles the
		// hovered cell's menu at the pointer.
		if(e.isPrimary && e.count < 2)
			return;
		
		// Refreshing the hover first makes the menu belong to the cell under the release point.
		onMove(action, source, e);
		
		if(active[0] < 0 || active[1] < 0)
			return;
		
		StockMenu menu = menus[active[0]][active[1]];
		if(menu != null)
			menu.setVisible(!menu.getVisible(), this, e.x, e.y);
	}
	
	public void onEnter(XString action, XComponent source, XEvent e){
		
		onMove(action, source, e);
	}
	
	public void onExit(XString action, XComponent source, XEvent e){
		
		onMove(action, source, e);
	}
	
	public void onMove(XString action, XComponent source, XEvent e){
		
		// Maps the pointer to grid indices, subtracting one for the header row and column; with
		// height 600 and y 75, twelve times 75 over 600 gives 1, so row 0.
		int row = (((Crosses.SYMBOLS.length + 1) * e.y) / getHeight() - 1);
		int col = (((Crosses.SYMBOLS.length + 1) * e.x) / getWidth() - 1);
		
		// Diagonal cells, headers and points outside the grid all clear the hover.
		if(row == col || row < 0 || row >= Crosses.SYMBOLS.length || col < 0 || col >= Crosses.SYMBOLS.length){
			col = -1;	row = -1;
		}
		
		// Redraws only when the hovered cell actually changes.
		if(active[0] == row && active[1] == col)
			return;
		
		active[0] = row;	active[1] = col;
		
		redraw();
	}
	
	public void onDrag(XString action, XComponent source, XEvent e){}
}
