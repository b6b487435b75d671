/*
 * Paints the column header strip above a SnapshotTable and repaints it whenever the table scrolls.
 * Each draw recomputes every column's pixel width from its size fraction and writes it back onto
 * the table's shared column objects. It then asks the table's scrolled child to redraw, so the
 * body can use the same widths.
 */
package com.evveren.module.marketSnapshot.snapshots;

import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XScrollListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class SnapshotTableHeader extends XSpacer implements XScrollListener
{
	private SnapshotTable	table		= null;

	public SnapshotTableHeader (SnapshotTable table)
	{
		super(0, 0);
		this.table = table;
	}

	@Override
	public void setFont (XFont font)
	{
		super.setFont(font.derive(0, 1));
		// Height is the derived font's height plus 16 pixels of padding, so it changes whenever a
		// font is set.
		setSize(-2, getFont().getHeight() + 16);
	}

	@Override
	public void onScroll (XString name, XComponent component, XEvent event)
	{
		redraw();
	}

	@Override
	protected void draw (XGraphics graphics)
	{
		super.draw(graphics);

		// Ten pixels are held back while the vertical scroll bar is visible, so header columns
		// line up with the body rows beside the bar.
		int width = getWidth() - (table.scroll.getScrollBar(false).getVisible() ? 10 : 0);
		int height = getHeight();

		int x = 0;
		int y = 0;

		if (table.fields == null || table.fields.isEmpty())
		{
			graphics.setColor(table.scheme.headerTextColor);
			graphics.drawTextAligned((table.fields == null) ? "Loading data..." : "No data", x + 12, y, width - 12,
					height, 1, 2);
		}
		else
		{
			// The scroll fraction picks the top visible field; for example, 40 fields at scroll
			// 0.5 gives index 20. The first column then shows that field's group, or its name when
			// it has none.
			SnapshotTable.Field field = table.fields.get((int) (table.fields.size() * table.scroll.getScrollBar(false).getScroll()));

			double portion = 1.0;

			for (int index = 0; index < table.columns.length; index++)
			{
				SnapshotTable.Column column = table.columns[index];

				if (index == 0 && field != null)
					column.text = column.compact = (field.group != null) ? field.group : field.name;

				// Portion holds the size total not yet claimed, so each column takes its share of
				// the remaining width. For sizes 0.5, 0.3 and 0.2 over 1000 px: 500, then
				// 500*0.3/0.5 = 300, then 200*0.2/0.2 = 200, so rounding is absorbed by later
				// columns.
				column.width = (int) ((width - x) * column.size / portion);

				table.drawHeader(graphics, column, x, y, column.width, height);

				x += column.width;
				portion -= column.size;
			}

			table.scroll.getChild().redraw();
		}
	}
}
