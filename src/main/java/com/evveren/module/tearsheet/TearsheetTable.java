/*
 * Draws a strip of fund performance figures from Fundamentals: a title, then one column per
 * TABLE_FIELDS entry with the label above the value. update stores the quote and fundamentals and
 * repaints, and nothing is drawn until fundamentals is non-null. setFont sizes the strip to three
 * rows of font height plus 4, with 16 px of padding.
 */
package com.evveren.module.tearsheet;

import com.evveren.connection.Fundamentals;
import com.evveren.connection.Quote;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XNumber;
import com.fendafen.object.XString;

public class TearsheetTable extends XSpacer {
	/**
	 * Type 4 draws the tag itself as text. Type 8 reads the tag as a fraction from Fundamentals,
	 * multiplies it by 100 (0.0523 becomes 5.23) and appends '%'.
	 */
	public static final FundamentalsField[] TABLE_FIELDS = new FundamentalsField[] {
        new FundamentalsField(4, "Performance", "(NAV)"),
        new FundamentalsField(8, "1 Month", "yield_one_month"),
	    new FundamentalsField(8, "3 Month", "yield_three_month"),
	    new FundamentalsField(8, "YTD", "yield_ytd"),
	    new FundamentalsField(8, "1 Year", "yield_one_year"),
	    new FundamentalsField(8, "3 Year", "yield_three_year"),
	    new FundamentalsField(8, "5 Year", "yield_five_year"),
	};

	private Quote quote = null;
	private Fundamentals fundamentals = null;
	private TearsheetModule module = null;
	private TearsheetScheme scheme = null;

	public TearsheetTable(TearsheetModule module, TearsheetScheme scheme) {
		super(-2, 0);
		this.module = module;
		this.scheme = scheme;
	}

	@Override
	public void setFont(XFont font) {
		super.setFont(font);
		setSize(-2, (font.getHeight() + 4) * 3 + 16);
	}

	public void update(Quote quote, Fundamentals fundamentals) {
		this.quote = quote;
		this.fundamentals = fundamentals;
		redraw();
	}
	
	@Override
	protected void draw(XGraphics graphics) {
		super.draw(graphics);
		if (fundamentals == null) return;
		int left = 56, top = 8;
		// Leaves 56 px on the left and 36 px on the right, and the final fill covers that right
		// margin.
		int width = getWidth() - left - 20 - 16;
		int height = getHeight() - top * 2;
		int row = height / 3;
		// Integer division, so any leftover pixels fall to the right of the last column.
		int cell = width / TABLE_FIELDS.length;
		graphics.setColor(scheme.infoTitleColor);
		graphics.drawText("ETF Performance", left, top + row - 4);
		XString value = null;
		int y = top + row;
		for (int i = 0; i < TABLE_FIELDS.length; i++) {
			FundamentalsField field = TABLE_FIELDS[i];
			switch (field.type) {
				case 4:
					value = field.tag;
					break;
				case 8:
					double result = fundamentals.getDouble(field.tag, Double.NaN);
					// A missing value leaves the value cell blank, but its background is still
					// painted.
					if (Double.isNaN(result)) {
						value = null;
						break;
					}
					value = XNumber.format(result * 100, ',', 0, scheme.getDecimals(quote)).append('%');
					break;
				default:
					value = null;
					break;
			}
			graphics.setColor(scheme.background.derive(0.1, true));
			// Using cell - 1 leaves a 1 px gap between columns.
			graphics.fillRect(left, y, cell - 1, row);
			graphics.setColor(scheme.background.derive(0.05, true));
			graphics.fillRect(left, y + row, cell - 1, row);
			graphics.setColor(scheme.infoTextColor);
			graphics.drawText(field.title, left + 6, y + row - 3);
			if (value != null) {
				graphics.setColor(scheme.infoValueColor);
				graphics.drawText(value, left + 6, y + row * 2 - 3);
			}
			left += cell;
		}
		graphics.setColor(scheme.background);
		graphics.fillRect(left, y, 36, height);
	}
}
