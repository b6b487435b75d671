/*
 * Paints the bold column titles and computes the column widths on each paint. It then asks the
 * scrolled body to repaint so the rows use the widths just computed.
 */
package com.evveren.module.futureCurve;

import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;

class FutureTableHeader extends XSpacer
{
	private FutureTable table = null;

	public FutureTableHeader(FutureTable table)
	{
		super(0, 0);

		this.table = table;
	}

	@Override public void setFont(XFont font)
	{
		super.setFont(font.derive(0, 1));

		// The header height uses the same font height plus 16 as the rows.
		setSize(-2, getFont().getHeight() + 16);
	}

	@Override protected void draw(XGraphics g)
	{
		super.draw(g);

		// Ten pixels are held back while the vertical scrollbar is showing, so the header columns
		// stay aligned with the body.
		int w = getWidth() - (table.scroll.getScrollBar(false).getVisible() ? 10 : 0);
		int h = getHeight();

		int x = 0;
		int y = 0;

		if ((table.fields == null) || table.fields.isEmpty())
		{
			g.setColor(table.scheme.headerTextColor);
			g.drawTextAligned((table.fields == null) ? "Loading data..." : "", x + 12, y, w-12, h, 1, 2);

			return;
		}

		double remain = 1.0;

		for (int i=0; i<table.columns.length; i++)
		{
			FutureTable.Column column = table.columns[i];

			// Each column takes its share of the width still left, which keeps rounding from
			// piling up in the last column. For example, with w=800 the first column gets 104 and
			// the second gets 696*0.13/0.87 = 104. A column that drawHeader widened pushes the
			// later columns right.
			column.width = (int)(((double)(w - x)) * column.size / remain);
			table.drawHeader(g, column, x, y, column.width, h);

			x += column.width;
			remain -= column.size;
		}

		table.scroll.getChild().redraw();
	}
}
