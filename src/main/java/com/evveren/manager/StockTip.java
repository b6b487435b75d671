/*
 * Renders a hover tooltip for one stock quote: the symbol in bold, an optional description beside
 * it, then one row per configured field. setStock must be called first to give the quote and the
 * bounds the tip is anchored to. locateTooltip places the tip from those bounds, updateTooltip
 * sizes it from the scheme font size and field count, and draw paints it. Each row goes through
 * the instance drawField, which fills in this tip's colors and calls the static drawField to paint
 * a label, a trend strip, a tick arrow or a colored value.
 */
package com.evveren.manager;

import com.evveren.connection.Quote;
import com.evveren.connection.StockField;
import com.evveren.module.ModuleScheme;
import com.fendafen.component.XTooltip;
import com.fendafen.graphics.XBounds;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.graphics.XPoint;
import com.fendafen.object.XString;

public class StockTip extends XTooltip
{
	private XColor background = null;
	private XColor titleColor = null;
	private XColor textColor = null;
	private XColor upColor = null;
	private XColor downColor = null;
	public Quote quote = null;
	private XBounds bounds = null;
	private StockField[] fields = null;
	private ModuleScheme scheme = null;
	
	/**
	 * The title is drawn from the left edge and the value column starts at the row's horizontal
	 * middle (x + w/2), with y + h as the text baseline. Trend and tick-arrow fields read the
	 * quote directly instead of using data.
	 */
	public static void drawField(XGraphics graphics
		, StockField field, Quote quote, Object title, XColor titleColor
		, Object data, XColor dataColor, XColor upColor, XColor downColor, XColor flatColor
		, int x, int y, int w, int h)
	{
		if (title != null)
		{
			graphics.setColor(titleColor);
			graphics.drawText(title, x + 5, y + h);
		}
		// Each character of changeTrend becomes one cell one font width wide. '+' uses upColor,
		// '-' uses downColor and anything else uses flatColor, so a trend of "+-+" paints three
		// adjacent cells.
		if ((field != null) && (field.id == StockField.FIELD_TREND.id))
		{
			int width = graphics.getFont().getWidth();
			for (int i = 0; i < quote.changeTrend.size(); i++)
				{
					graphics.setColor(quote.changeTrend.get(i) == '+' ? upColor : 
											quote.changeTrend.get(i) == '-' ? downColor : flatColor);
					graphics.fillRect(x + (w / 2) + (i * width), y + 2, width - 1, h - 1);
				}
		} else
		if ((field != null) && (field.id == StockField.FIELD_TICK_ARROW.id))
		{
			if (quote.priceDirection != 0)
			{
				int x1 = x + w / 2;
				int l = h;
				// The arrow is an upward shape inside an h by h square: the tip is at the top
				// middle and the stem runs down to the bottom of the row.
				double pt[][] =
				{
					{ x1 + l / 2, y },
					{ x1 + l, y + h / 2 },
					{ x1 + l * 3 / 4, y + h / 2 },
					{ x1 + l * 3 / 4, y + h },
					{ x1 + l / 4 + 1, y + h },
					{ x1 + l / 4 + 1, y + h / 2 },
					{ x1, y + h / 2 }
				};
				if (quote.priceDirection < 0) // flip the arrow to point down
				{
					// Each y is mirrored about the row's middle. With y=10 and h=20, the tip at 10
					// moves to 30 and points at 20 stay at 20.
					for (int i = 0; i < pt.length; i++)
						pt[i][1] = (y + h) - (pt[i][1] - y);
				}
				graphics.setColor(quote.priceDirection > 0 ? upColor : downColor);
				graphics.fillPolygon(pt, 0, pt.length);
			}
		} else
		if (data != null)
		{
			// Ordinary values are colored up or down by StockField.direction and keep dataColor
			// when it returns zero.
			int dir = StockField.direction(field, quote);
			graphics.setColor(dir > 0 ? upColor : dir < 0 ? downColor : dataColor);
			graphics.drawText(data, x + w/2, y + h);
		}
	}
	
	public StockTip(ModuleScheme scheme, StockField[] fields)
	{
		this(scheme, fields, null, null, null, null, null);
	}
	
	/**
	 * Any null color falls back to a fixed default, so the drawing code never sees a null color.
	 */
	public StockTip(ModuleScheme scheme, StockField[] fields, XColor background, XColor titleColor,
										XColor textColor, XColor upColor, XColor downColor)
	{
		this.scheme = scheme;
		this.fields = fields;
		{
			this.background = (background != null ? background : XColor.COLOR_BLACK);
			this.titleColor = (titleColor != null ? titleColor : XColor.COLOR_WHITE);
			this.textColor = (textColor != null ? textColor : XColor.COLOR_ORANGE);
			this.upColor = (upColor != null ? upColor : XColor.COLOR_GREEN);
			this.downColor = (downColor != null ? downColor : XColor.COLOR_RED);
		}
		// locateTooltip compares against these gravity values to decide whether to offset by the
		// bounds' width and height.
		setGravity(3, 3);
	}

	public void setStock(Quote quote, XBounds bounds)
	{
		this.quote = quote;
		this.bounds = bounds;
	}

	public StockField[] getFields()
	{
		return this.fields;
	}

	public void setFields(StockField[] field)
	{
		this.fields = field;
	}
	
	@Override
	protected XPoint locateTooltip(double x, double y)
	{
		// With gravity 3 the tip sits past the bounds' far corner: bounds x=100, w=50 gives x=154.
		// Without bounds there is no position.
		return (bounds != null ? new XPoint(bounds.x + (getGravityX() == 3 ? bounds.w : 0.0) + 4,
												bounds.y + (getGravityY() == 3 ? bounds.h : 0.0) + 8) : null);
	}
	
	@Override
	protected void updateTooltip()
	{
		super.updateTooltip();
		// The width is fixed at 22 font units. The height allows two header rows plus one per
		// field: a font size of 12 with 5 fields gives 264 by 15*7=105.
		setSize(scheme.moduleFontSize * 22,
			(3 + scheme.moduleFontSize) * (2 + (fields != null ? fields.length : 0)));
	}

	@Override
	protected void draw(XGraphics graphics)
	{
		super.draw(graphics);

		// Nothing is drawn until setStock has supplied a quote that has a symbol.
		if ((quote == null) || (quote.symbol == null))
			return;
		int w = getWidth();
		int h = getHeight();
		if ((w <= 0) || (h <= 0))
			return;

		XFont fontTitle = XFont.bold(scheme.moduleFontSize + 2);
		XFont fontPlain = XFont.plain(scheme.moduleFontSize - 1);

		int x = 7;
		int y = 5;

		int dec = scheme.getDecimals(quote);

		// draw background
		graphics.setGradient(background, background.derive(0.4, true), 0, 0, w, h);
		graphics.fillRect(0, 0, w, h);

		// paint stock info
		graphics.setFont(fontTitle);

		// From here on h is the row height of the current font, while w stays the full tooltip
		// width.
		h = graphics.getFont().getHeight();
		y += drawField(graphics, StockField.FIELD_SYMBOL, quote.symbol, null, x, y, w, h) + 2;
		graphics.setFont(fontPlain);

		h = graphics.getFont().getHeight();
		if ((quote.description != null) && (!quote.description.trim().isEmpty()))
			drawField(graphics, StockField.FIELD_DESCRIPTION, new XString("(%s)", quote.description), null,
				x + fontTitle.getWidth(quote.symbol, graphics) + 8, y - h - 7, w, h);
		y += 2;
		if (fields == null)
			return;

		// user selected fields
		for (int i = 0; i < fields.length; i++)
			{
				StockField field = fields[i];

				// Each row is labeled with the field name plus ':'. The value is formatted with
				// the scheme's decimal count for this quote.
				y += drawField(graphics, field, field.name.append(':'),
										StockField.display(field, quote.symbol, quote, null, dec), x, y, w, h);
			}
	}

	protected int drawField(XGraphics graphics, StockField field, Object title, Object value, int x, int y, int w, int h)
	{
		drawField(graphics, field, quote, title, titleColor, value, textColor, upColor, downColor, XColor.COLOR_LIGHT, x, y, w, h);
		// The returned amount is the row height plus 4 pixels of spacing, which callers add to y.
		return h + 4;
	}
}
