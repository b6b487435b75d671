/*
 * Draws the snap-quote field grid for the module's current quote, in columns that fill top to
 * bottom and then left to right. The field list comes from fields, which the scheme and the
 * settings window replace. Colours, font and the tape flag come from the shared SnapQuoteScheme.
 * When the tape is hidden, a faint up arrow marks the bottom strip, and a short click there turns
 * the tape back on through the module.
 */
package com.evveren.module.snapQuote;

import com.evveren.connection.StockField;
import com.evveren.manager.StockTip;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XMath;
import com.fendafen.object.XString;

public class SnapQuoteInfo extends XSpacer implements XMotionListener {

	public StockField[] fields = StockField.FIELDS_TIP_FULL;
	
	private SnapQuoteModule module = null;
	private SnapQuoteScheme scheme = null;
	
	public SnapQuoteInfo(SnapQuoteModule module, SnapQuoteScheme scheme) {
		super(-2, -2);
		
		this.module = module;
		this.scheme = scheme;
		
		addMotionListener(this);
	}
	
	public void onRelease(XString action, XComponent picked, XEvent event) {
		// A click counts only if it is short, lands within 16 pixels of the bottom edge, and
		// happens while the tape is hidden. Anything else is ignored.
		if (!event.isShort || scheme.showTape || event.y < getHeight() - 16) {
			return;
		}
		
		scheme.showTape = true;
		
		module.updateScheme();
	}
	
	public void onPress(XString action, XComponent picked, XEvent event) {
		
	}
	
	public void onEnter(XString action, XComponent picked, XEvent event) {
		
	}
	
	public void onExit(XString action, XComponent picked, XEvent event) {
		
	}
	
	public void onMove(XString action, XComponent picked, XEvent event) {
		
	}
	
	public void onDrag(XString action, XComponent picked, XEvent event) {
		
	}
	
	protected void draw(XGraphics g) {
		super.draw(g);
		
		int w = getWidth();
		// With the tape hidden, 6 pixels are held back at the bottom for the arrow strip.
		int h = getHeight() - (scheme.showTape ? 0 : 6);
		
		XFont font = XFont.get(scheme.moduleFontSize, scheme.moduleFontBold ? 1 : 0);
		
		if (module.quote == null || !module.quote.isValid || w <= 0 || h < font.getHeight() + 4) {
			return;
		}
		
		if (!scheme.showTape) {
			g.setColor(scheme.background.border());
			g.setAlpha(0.3);
			g.translate(4, h - 6);
			g.fillPolygon(SnapQuoteTitle.ARROW_UP, 0, SnapQuoteTitle.ARROW_UP.length);
			g.translate(-4, -h + 6);
			g.setAlpha(1);
		}
		
		int decimals = scheme.getDecimals(module.quote);
		
		// Each row takes the font height plus 4. With a 12-pixel font and h of 100, rows is 100 /
		// 16 = 6.
		int rows = h / (font.getHeight() + 4);
		int cols = (int) XMath.roundUp((double) fields.length / rows, 0);
		
		XBounds bounds = new XBounds(0, 0, 0, font.getHeight() + 4);
		
		g.setFont(font);
		
		for (int i = 0; i < fields.length; i++) {
			// A zero width marks the start of a new column. The column is sized from its next rows
			// fields as the widest of label plus 20 or value plus 10, then doubled, so a widest
			// entry of 50 gives a 100-pixel column.
			if (bounds.w <= 0) {
				int maxWidth = 0;
				for (int j = i; j < i + rows && j < fields.length; j++) {
					StockField field = fields[j];
					
					int fieldWidth = font.getWidth(field.name, g) + 20;
					if (maxWidth < fieldWidth) {
						maxWidth = fieldWidth;
					}
					
					int infoWidth = 
							font.getWidth(StockField.display(field, module.quote.symbol, module.quote, null, decimals), g) + 10;
					if (maxWidth < infoWidth) {
						maxWidth = infoWidth;
					}
				}
				
				bounds.w = maxWidth << 1;
			}
			
			StockField field = fields[i];
			
			boolean title = (field.id == StockField.FIELD_SYMBOL.id);
			
			StockTip.drawField(g, field, module.quote, field.name.append(':'), title ? scheme.titleColor : scheme.validColor, 
					StockField.display(field, module.quote.symbol, module.quote, null, decimals), scheme.valueColor, 
					scheme.upChangeColor, scheme.downChangeColor, scheme.noChangeColor, 
					(int) bounds.x, (int) bounds.y, (int) bounds.w, (int) bounds.h - 4);
			
			// Wraps once the next row would not fit. With h 100 and a 16-pixel row the limit is
			// 68, so rows land at 0, 16, 32, 48, 64 and 80, and then the column wraps, matching
			// rows.
			if (bounds.y > h - bounds.h * 2) {
				bounds.x += bounds.w;
				bounds.y = 0;
				bounds.w = 0;
				
			} else {
				bounds.y += bounds.h;
			}
		}
	}
}
