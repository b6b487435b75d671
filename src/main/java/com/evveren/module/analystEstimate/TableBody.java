/*
 * Paints the parent table's viewData as rows of eight cells and draws a footer below them. Rows
 * are striped, and the row under the pointer is highlighted. Cell widths come from (width - 10) /
 * 8 plus fixed per-column offsets, and these same offsets appear in TableHeader and in the hit
 * tests of onMove and onRelease, so all three must change together. A short release on the name
 * column passes the row's expertUID to OneModule. A short release on the article column opens the
 * row's url in the browser.
 */
package com.evveren.module.analystEstimate;

import com.evveren.module.one.OneModule;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XLogger;
import com.fendafen.object.XString;

import java.math.RoundingMode;
import java.text.DecimalFormat;

class TableBody extends XSpacer implements XMotionListener {
	private AnalystEstimateModule module = null;
	private AnalystEstimateScheme scheme = null;
	private AnalystEstimateTable rows = null;

	/**
	 * lastW and lastH remember the laid-out width and the total row height. lastH also marks the
	 * bottom of the clickable rows.
	 */
	private int lastW = 0;
	private int lastH = 0;
	int totalRows = 0;
	/**
	 * -1 means no row is hovered.
	 */
	private int activeRow = -1;

	public TableBody(AnalystEstimateModule module, AnalystEstimateScheme scheme, AnalystEstimateTable parentRows) {
		super(0, 0);
		this.module = module;
		this.scheme = scheme;
		this.rows = parentRows;
		this.addMotionListener(this);
	}
	
	@Override
	protected void draw(XGraphics g) {
		int rowHeight = this.getFont().getHeight() + 8;
		// When the module width or row count changes, the body resizes, leaving 24 extra pixels
		// below the rows, and asks the module to lay out again. This pass paints nothing.
		if(this.lastW != this.module.getWidth() || this.lastH != rowHeight * rows.viewData.size()) {
			this.lastW = this.module.getWidth();
			this.lastH = rowHeight * rows.viewData.size();
			this.setSize(this.lastW, this.lastH + 24);
			this.module.layout();
			return;
		}

		super.draw(g);

		XColor color = null;
		XJsonObject object = null;

		// Starting at -1 places the first row one pixel above the top edge.
		int startY = -1;

		// With a width of 810, column = 100. The eight cells are then 140, 125, 103, 75, 90, 90,
		// 100 and 75 wide, 798 in total, which is 8*column - 2.
		int column = (this.getWidth() - 10) / 8;
		for(int i = 0; i < rows.viewData.size(); i++) {
			object = rows.viewData.get(i);
			XString recommendation = object.getString("recommendation", "");
			double priceTargetValue = object.getDouble("priceTarget", 0.0);
			// A zero or missing target shows "-". Otherwise the value is formatted to two
			// decimals, so 123.4 becomes "$123.40".
			XString priceTarget = new XString(priceTargetValue != 0 ? "$" + new DecimalFormat("#0.00").format(priceTargetValue) : "-");
			color = XColor.COLOR_LIGHT;
			
			// price target is colored by the recommendation
			XColor priceTargetColor = (priceTargetValue == 0) ? color 
					: recommendation.getNative().contains("Buy") ? scheme.buyColor 
					: recommendation.getNative().contains("Sell") ? scheme.sellColor
					: color;
			
			int startX = 0;
			startX += this.drawCell(g, object.getString("analystName",""), color, i, startX, startY, column + 40, rowHeight, false, false);
			startX += this.drawCell(g, object.getString("firmName",""), color, i, startX, startY, column + 25, rowHeight, false, false);
			// The rank cell draws stars instead of text, and the last cell draws the news icon.
			startX += this.drawCell(g, object.getString("numOfStars",""), color, i, startX, startY, column + 3, rowHeight, true, false);
			startX += this.drawCell(g, object.getString("recommendation",""), color, i, startX, startY, column - 25, rowHeight, false, false);
			startX += this.drawCell(g, priceTarget, priceTargetColor, i, startX, startY, column - 10, rowHeight, false, false);
			startX += this.drawCell(g, object.getString("analystAction",""), color, i, startX, startY, column - 10, rowHeight, false, false);
			startX += this.drawCell(g, object.getString("recommendationDate",""), color, i, startX, startY, column, rowHeight, false, false);
			startX += this.drawCell(g, new XString("Article"), color, i, startX, startY, column - 25, rowHeight, true, true);
			
			startY += rowHeight;
		}
		g.setColor( XColor.COLOR_LIGHT);
		// After the loop, startY is the bottom of the last row. The footer text goes one row lower
		// and the icon 3 pixels below that bottom.
		g.drawText("Powered by:", this.getWidth() - 180, startY + rowHeight);
		g.drawBitmap(XBitmap.get("icon_tipranks.png", true), this.getWidth() - 100,startY + 3);

		if(rows.viewData.isEmpty() && rows.isValid) {
			g.setColor(XColor.COLOR_BLACK);
			g.drawText("No data available.", 5, (int)(getFont().getSize() * 1.3));
		}
	}

	private int drawCell(XGraphics graphics, XString text, XColor color, int row, int x, int y, int w, int h, boolean isStar, boolean isArticle) {
		// The hover highlight takes priority over the even and odd stripe colours.
		graphics.setColor((row == this.activeRow) ? XColor.COLOR_HYPERLINK : (row % 2 == 0) ? this.scheme.background : this.scheme.line2Color);
		graphics.fillRect(x, y, w, h);

		if(!isStar) {
			graphics.setColor(color);
			// Places the text baseline halfway between the cell height and the font size, which
			// centres the text vertically.
			graphics.drawText(text, x + 4, y + (h + this.getFont().getSize()) / 2);
			
		} else {
			if(isArticle) {
				graphics.drawBitmap(XBitmap.get("icon_news.png", true), x + w / 2 - 10, y + 3);
			} else {
				// For "3.7": ratingValue becomes 3 and rest rounds up to 0.7. The loop then draws
				// three STAR5 icons, one STAR4, and one STAR1, since rest is reset to 0 after its
				// icon. If the text does not parse as a number, both values stay 0 and five STAR1
				// icons are drawn.
				double ratingValue = 0;
				double rest = 0;
				try{
					ratingValue = Double.parseDouble(text.getNative());
					rest = ratingValue % 1;
					ratingValue -= rest;
					
					DecimalFormat f = new DecimalFormat("#.##");
					f.setRoundingMode(RoundingMode.UP);
					rest = Double.parseDouble(f.format(rest));
					
				}catch(Exception e){
					XLogger.log("Parse Number Exception: " + text);
				}
				
				// Always five icons, 16 pixels apart, so ratings above 5 still show five full
				// stars.
				for(int index = 0, startX = x + 4; index < 5; index++, startX += 16) {
					if(ratingValue >= 1) {
						graphics.drawBitmap(XBitmap.STAR5, startX, y + 3);
						ratingValue--;
					}else{						
						if(rest >= 0 && rest <= 0.09d) graphics.drawBitmap(XBitmap.STAR1, startX, y + 3);
						else if(rest <= 0.49d ) graphics.drawBitmap(XBitmap.STAR2, startX, y + 3);
						else if(rest <= 0.59d) graphics.drawBitmap(XBitmap.STAR3, startX, y + 3);
						else if(rest <= 0.99d) graphics.drawBitmap(XBitmap.STAR4, startX, y + 3);	
						rest = 0;
					}
				}
			}
		}
		// The outline in the background colour is what separates adjacent cells.
		graphics.setColor(this.scheme.background);
		graphics.drawRect(x, y, w, h);
		
		// Returns the width so that the caller can advance startX.
		return w;
	}

	@Override
	public void onRelease(XString type, XComponent c, XEvent e) {
		int rowHeight = this.getFont().getHeight() + 8;
		int column = (this.module.getWidth() - 10) / 8;
		// The raw index assumes equal columns, and the next lines correct it for the wider first
		// cell and the article cell. With column = 100: e.x = 120 gives 1, which becomes 0 because
		// 120 < 140. e.x = 720 gives 7, which becomes 6 because 720 <= 725.
		int x = e.x / (column);
		int y = e.y / rowHeight;
		
		x = ((x == 0) & (e.x >= (column + 40))) ? 1 : x;
		x = ((x == 1) & (e.x < (column + 40))) ? 0 : x;
		x = ((x == 7) & (e.x <= ((column * 7) + 25))) ? 6 : x;
		
		// Only releases above lastH are resolved, and y is then used directly as the row index.
		if(e.y < this.lastH) {
			this.setCursor(0);

			XJsonObject object = rows.viewData.get(y);
			XString authorUid = XString.get(object.getString("expertUID", ""));
			XString articleUrl = object.getString("url", "");			
			
			if(e.isShort && x == 0 && authorUid != null && !authorUid.getNative().isEmpty()) {
				OneModule.get().addModule(28, authorUid, this.module);
			} else if (e.isShort && x == 7 && articleUrl != null && !articleUrl.getNative().isEmpty()) {
				OneModule.get().showBrowser(articleUrl, false);
			}
		}
	}

	@Override
	public void onMove(XString type, XComponent c, XEvent e) {
		int rowHeight = this.getFont().getHeight() + 8;
		int column = (this.module.getWidth() - 10) / 8;
		int y = e.y / rowHeight;
		int x = e.x / (column);
		
		x = ((x == 0) & (e.x >= (column + 40))) ? 1 : x;
		x = ((x == 1) & (e.x < (column + 40))) ? 0 : x;
		x = ((x == 7) & (e.x <= ((column * 7) + 25))) ? 6 : x;
		
		// Cursor 2 is shown over the name and article columns inside the rows; cursor 0 is shown
		// everywhere else.
		if(x == 0 && e.y <= this.lastH) {
			this.setCursor(2);
		} else if(x == 7 && e.y <= this.lastH) {
			this.setCursor(2);
		} else {
			this.setCursor(0);
		}

		// The hover index is set even below the data. No row is drawn there, so no highlight
		// appears.
		this.activeRow = y;
		this.redraw();
	}

	@Override
	public void onPress(XString type, XComponent c, XEvent e) {
		if(e.y <= lastH) {
			this.setCursor(2);
		}
	}

	@Override
	public void onEnter(XString type, XComponent c, XEvent e) {
	}

	@Override
	public void onDrag(XString type, XComponent c, XEvent e) {
	}

	@Override
	public void onExit(XString type, XComponent c, XEvent e) {
		// Leaving the body clears the highlight.
		this.activeRow = -1;
		this.redraw();
	}
}
