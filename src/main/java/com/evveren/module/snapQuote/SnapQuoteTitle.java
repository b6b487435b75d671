/*
 * Draws the header strip of the snap-quote view: the quote's title and, when expanded, its price,
 * change, time and daily statistics. A click on the strip flips the shared scheme.isShort flag and
 * asks the module to update its scheme. All drawing reads module.quote and the shared scheme, so
 * nothing appears until a quote is set. An invalid quote shows only its symbol, in the invalid
 * colour.
 */
package com.evveren.module.snapQuote;

import com.evveren.connection.StockField;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

public class SnapQuoteTitle extends XSpacer implements XActionListener {
	private SnapQuoteModule module = null;
	private SnapQuoteScheme scheme = null;

	/**
	 * Polygon vertices as {x, y} pairs inside a box about 10 units wide; draw shifts the origin by
	 * (4, 9) before filling, so these points are relative to that offset.
	 */
	public static final double [][]ARROW_UP = new double [][] {
	  {0, 7}, {3, 9}, {5, 5}, {7, 9}, {10, 7}, {5, -1}};

	/**
	 * Filled while scheme.isShort is true; ARROW_UP is filled while it is false.
	 */
	public static final double [][]ARROW_DOWN = new double [][] {
	  {0, 2}, {3, 0}, {5, 4}, {7, 0}, {10, 2}, {5, 10}};

	public SnapQuoteTitle (SnapQuoteModule module, SnapQuoteScheme scheme)
	{
		super (-2, 50);
		
		this.module = module;
		this.scheme = scheme;
		
		// Registers itself as its own listener so a click on the strip reaches onAction.
		this.addActionListener (this);
	}

	public void onAction (XString target, XComponent source, XEvent event)
	{
		// The scheme object is shared with the module, so flipping the flag here and then calling
		// updateScheme lets the module react to the new mode.
		scheme.isShort = !scheme.isShort;
		module.updateScheme ();
	}
	
	private XColor colorByDirection (int direction)
	{
		// A positive direction picks upChangeColor, a negative one downChangeColor, and zero the
		// neutral valueColor.
		return direction > 0 ? scheme.upChangeColor : direction < 0 ?
		       scheme.downChangeColor : scheme.valueColor;
	}

	protected void draw (XGraphics g)
	{
		// Nothing is drawn until the module holds a quote.
		if (module.quote == null)
			return;
		
		XFont fontB = XFont.bold (scheme.moduleFontSize+4);
		XFont fontM = XFont.bold (scheme.moduleFontSize+1);
		XFont fontN = XFont.plain (scheme.moduleFontSize-1);
		// The first row's baseline sits one bold-font height plus 4 below the top edge.
		int left = 12, top = fontB.getHeight () + 4;
		int decimals = scheme.getDecimals (module.quote);

		if (!module.quote.isValid)
		{
			g.setFont (fontB);
			g.setColor (scheme.invalidColor);

			g.drawText (module.quote.symbol, left, top);
			return;
		}

		// The arrow is filled at 30% opacity in the border colour at offset (4, 9); the
		// translation and alpha are then undone so the text drawn next is unaffected.
		g.setColor (scheme.background.border ());
		g.setAlpha (0.3);
		g.translate (4, 9);
		g.fillPolygon (scheme.isShort ? ARROW_DOWN : ARROW_UP, 0, scheme.isShort ? ARROW_DOWN.length : ARROW_UP.length);
		g.translate (-4, -9);
		g.setAlpha (1);

		g.setFont (fontB);
		g.setColor (scheme.titleColor);
		g.drawText (module.quote.description == null ? module.quote.symbol :
		            module.quote.description.append (" (", module.quote.symbol, ")"), left + 6, top);

		// The second and third rows are drawn only in expanded mode and only when the last price
		// is nonzero.
		if (!scheme.isShort && module.quote.recentPrice != 0)
		{
			g.setFont (fontB);
			g.setColor (scheme.titleColor);
			int height = top + (fontB.getSize () + 2);
			XString str = XNumber.format (module.quote.recentPrice, ',', decimals, decimals);
			g.drawText (str, left, height);
			// width tracks the x offset of the next segment, leaving an 8-pixel gap after each
			// segment.
			int width = g.getFont ().getWidth (str, g) + 8;

			// The change is reduced to -1, 0 or 1 so that colorByDirection can pick the colour.
			int direction = module.quote.recentChange > 0 ? 1 : module.quote.recentChange < 0 ? -1 : 0;
			g.setColor (colorByDirection (direction));
			g.setFont (fontM);
			// A '+' is prefixed only to a positive change or ratio; the ratio is multiplied by 100
			// and given two decimals, so 0.0125 is shown as +1.25%.
			str = new XString ("%s%s %s%s%%", module.quote.recentChange > 0 ? "+" : "",
			                   XNumber.format (module.quote.recentChange, ',', decimals, decimals),
			                   module.quote.recentRatio > 0 ? "+" : "",
			                   XNumber.format (module.quote.recentRatio * 100, ',', 2, 2));
			g.drawText (str, left + width, height);
			width += g.getFont ().getWidth (str, g) + 8;

			g.setFont (fontN);
			g.setColor (scheme.titleColor);
			// Without a trade time only the exchange is shown; otherwise the formatted time and
			// date come first, followed by three spaces and the exchange.
			g.drawText (module.quote.recentTime == null ? module.quote.exchange :
						StockField.displayDate (module.quote.recentTime, "h:mm:ss a MMM d").append ("   ", module.quote.exchange),
						left + width + 4, height);
			g.setFont (fontN);
			g.setColor (scheme.titleColor);
			// The third row's baseline moves down by the medium font size plus 2.
			height += fontM.getSize () + 2;

			str = new XString ("Today:   Open: %s   High: %s   Low: %s",
			                   XNumber.format (module.quote.open, ',', decimals, decimals),
			                   XNumber.format (module.quote.high, ',', decimals, decimals),
			                   XNumber.format (module.quote.low, ',', decimals, decimals));
			// width restarts at the width of the day summary, so the optional bid, ask and volume
			// segments follow it on the same row; each segment starts with its own spaces instead
			// of a gap.
			width = g.getFont ().getWidth (str, g);
			g.drawText (str, left, height);

			// Each optional segment is skipped when its value is zero, and the segments after it
			// shift left to fill the space.
			if (module.quote.bidPrice != 0)
			{
				g.setColor (colorByDirection (module.quote.bidPriceDirection));
				str = new XString ("   Bid: %s x %d",
				                   XNumber.format (module.quote.bidPrice, ',', decimals, decimals),
				                   module.quote.bidSize);
				g.drawText (str, left + width, height);
				width += g.getFont ().getWidth (str, g);
			}

			if (module.quote.askPrice != 0)
			{
				g.setColor (colorByDirection (module.quote.askPriceDirection));
				str = new XString ("   Ask: %s x %d",
				                   XNumber.format (module.quote.askPrice, ',', decimals, decimals),
				                   module.quote.askSize);
				g.drawText (str, left + width, height);
				width += g.getFont ().getWidth (str, g);
			}

			if (module.quote.volume != 0)
			{
				g.setColor (scheme.titleColor);
				str = new XString ("   Volume: %s", XNumber.format (module.quote.volume, ','));
				g.drawText (str, left + width, height);
				width += g.getFont ().getWidth (str, g);
			}
		}
		else
			return;
	}
}
