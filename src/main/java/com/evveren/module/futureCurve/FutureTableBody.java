/*
 * Paints the table rows: each Field becomes one row of cells, laid out left to right using the
 * widths the header last stored in each Column. The component's height follows the row count so
 * the enclosing scroll knows how far it can scroll.
 */
package com.evveren.module.futureCurve;

import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;

class FutureTableBody extends XSpacer
{
	private FutureTable table = null;
	private int lastH = 0;

	public FutureTableBody(FutureTable table)
	{
		super(0, 0);

		this.table = table;
	}

	@Override public void setFont(XFont font)
	{
		super.setFont(font);

		// Height is the row count times the cell height, or 0 while there is no data. For example,
		// 12 rows at 30 pixels give 360.
		setSize(-1, (table == null) ? 0 : (table.fields == null) ? 0 : table.cellHeight() * table.fields.size());
	}

	@Override protected void draw(XGraphics g)
	{
		super.draw(g);

		if (table.fields == null)
		{
			return;
		}

		try
		{
			int h = table.cellHeight();
			int y = 0;

			for (int i=0; i<table.fields.size(); i++)
			{
				int x = 0;

				FutureTable.Field field = table.fields.get(i);

				for (int j=0; j<table.columns.length; j++)
				{
					FutureTable.Column column = table.columns[j];

					table.drawCell(g, column, field, i, x, y, column.width, h);
					x += column.width;
				}

				y += h;
			}

			// The size is set only when the painted height changes, which avoids a relayout on
			// every paint.
			if (lastH != y)
			{
				lastH = y;
				setSize(-1, lastH);
			}
		}
		catch (Exception error)
		{
		}
	}
}
