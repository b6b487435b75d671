/*
 * Shows the rows of the selected range as a scrolling table under a fixed header. The header
 * component sizes each Column from its size share and stores the pixel width in column.width, and
 * the body paints its cells with those widths. For this reason the header paints first and then
 * asks the body to redraw. The module assigns fields, which is null while data is loading.
 */
package com.evveren.module.futureCurve;

import com.evveren.connection.StockField;
import com.fendafen.collection.XArray;
import com.fendafen.component.XPage;
import com.fendafen.component.XScroll;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

public class FutureTable extends XPage
{
	private FutureTableHeader header = null;
	private FutureTableBody body = null;
	protected XScroll scroll = null;

	//date;settle_price;change;change_percent;low;high;volume;open_interest;range

	protected Column[] columns = {new Column("Date", null, 0.13),
								  new Column("Settle Price", "Settle", 0.13),
								  new Column("Change", "Chg", 0.12),
								  new Column("% Change", "%Chg", 0.12),
								  new Column("Volume", null, 0.13),
								  new Column("Open Interest", "Interest", 0.13),
								  new Column("Low", null, 0.12),
								  new Column("High", null, 0.12)};

	protected XArray<Field> fields = null;
	protected FutureCurveScheme scheme = null;

	public FutureTable(FutureCurveScheme scheme)
	{
		this.scheme = scheme;

		header = new FutureTableHeader(this);
		body = new FutureTableBody(this);
		scroll = new XScroll(body, false, true);

		setHeader(header);
		setCenter(scroll);
	}

	@Override public void setFont(XFont font)
	{
		super.setFont(font);

		if (header != null)
		{
			header.setFont(font);
		}

		if (body != null)
		{
			body.setFont(font);
		}
	}

	public int cellHeight()
	{
		// Each row is the font height plus 8 pixels of padding above and below.
		return (getFont().getHeight() + 16);
	}

	protected void drawHeader(XGraphics g, Column column, int x, int y, int w, int h)
	{
		boolean compact = false;
		int textW = g.getFont().getWidth(column.text, g);

		// When the full title does not fit with 4 pixels to spare, the compact title is used. If
		// even that does not fit, the column is widened, and the wider width is stored in
		// column.width so the body cells line up with it.
		if (w < textW + 4)
		{
			compact = true;
			textW = g.getFont().getWidth(column.compact, g);

			if (w < textW + 4)
			{
				w = textW + 4;
			}
		}

		g.setColor(scheme.headerColor);
		g.fillRect(x, y, w, h);

		g.setColor(scheme.headerTextColor);
		// The title is indented 12 pixels when there are at least 24 spare pixels, and centered
		// otherwise.
		g.drawText((compact ? column.compact : column.text), (w > textW + 24) ? x + 12 : (x + (w-textW)/2), y + (h + g.getFont().getHeight())/2);

		column.width = w;
	}

	protected void drawCell(XGraphics g, Column column, Field field, int index, int x, int y, int w, int h)
	{
		// Even-indexed rows are tinted 10% toward the text color to give alternating bands.
		g.setColor((index % 2) == 0 ? scheme.lineColor.move(scheme.lineTextColor, 0.1) : scheme.lineColor);
		g.fillRect(x, y, w-2, h);

		XString text =
				(column == columns[0]) ? field.date :
				(column == columns[1]) ? StockField.displayDouble(field.price, scheme.futuresDecimals) :
				(column == columns[2]) ? StockField.displayDouble(field.change, scheme.futuresDecimals) :
				(column == columns[3]) ? StockField.displayRatio(field.ratio) :
				(column == columns[4]) ? StockField.displayLong(field.volume, false) :
				(column == columns[5]) ? StockField.displayLong(field.interest, false) :
				(column == columns[6]) ? StockField.displayDouble(field.low, scheme.futuresDecimals) :
				(column == columns[7]) ? StockField.displayDouble(field.high, scheme.futuresDecimals) : null;

		// Both change columns take their color from the sign of change, so the percent column
		// follows the absolute change.
		g.setColor((column == columns[2]) || (column == columns[3]) ? (field.change > 0) ? scheme.upChangeColor : (field.change < 0) ? scheme.downChangeColor : scheme.noChangeColor : scheme.lineTextColor);
		g.drawTextAligned(text, x+4, y, w-4, h, 1, 2);
	}

	public class Column
	{
		public XString text = null;
		public XString compact = null;
		public double size = 0;
		public int width = 0;

		public Column(Object text, Object compact, double size)
		{
			this.text = XString.get(text);
			// Columns without a short title use the full title as their compact form.
			this.compact = XString.get(compact != null ? compact : text);
			this.size = size;
		}
	}

	public class Field
	{
		public XString date = null;
		public double price = 0;
		public double change = 0;
		public double ratio = 0;
		public double low = 0;
		public double high = 0;
		public long volume = 0;
		public long interest = 0;

		public Field()
		{
		}
	}
}
