/*
 * Paints the module's spread rows as a six-column grid and highlights the row under the mouse.
 * draw works in two passes: when the module width or the total row height changes, it only resizes
 * itself and asks the module to lay out again, and the next draw paints. lastW and lastH record
 * that size, and the mouse handlers use lastH to change the cursor only over the painted rows.
 */
package com.evveren.module.spreads.future;

import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMotionListener;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class TableBody extends XSpacer implements XMotionListener
{

	private static final int COLUMN_COUNT = 6;
	private FutureSpreadsModule module;
	/**
	 * Last module width and total row height used for sizing; lastH also marks the bottom of the
	 * row area for the mouse handlers.
	 */
	private int lastW;
	private int lastH;
	/**
	 * Index of the hovered row, or -1 when no row is hovered.
	 */
	private int activeRow = -1;

	TableBody (FutureSpreadsModule module)
	{
		super (0, 0);
		this.module = module;
		this.addMotionListener (this);
	}

	/**
	 * Uniform column width used for mouse hit testing; for example a module width of 610 gives
	 * (610 - 10) / 6 = 100.
	 */
	private int getAdjustedWidth ()
	{
		return ((module.getWidth () - 10) / COLUMN_COUNT);
	}

	@Override
	protected void draw (XGraphics g)
	{
		int rowHeight = getFont ().getHeight () + 8;

		XJsonArray rows = module.getSpreadRows ();

		// A size change triggers a resize and relayout instead of painting, so the rows are drawn
		// on the following pass at the new size.
		if (!rows.isEmpty () && (lastW != module.getWidth () || lastH != rows.size () * rowHeight))
		{
			lastW = module.getWidth ();
			lastH = rows.size () * rowHeight;
			// Height is all rows plus 24 pixels of extra space below them.
			setSize (lastW, lastH + 24);
			module.layout ();

		}
		else
		{

			super.draw (g);

			if (rows.isEmpty ())
			{
				g.setColor (XColor.COLOR_LIGHT);
				g.drawText ("No data available.", 5, (int) (getFont ().getSize () * 1.3));
			}
			else
			{
				int y = -1;
				// Per-column offsets of +10, +45, -10, -30, -30 and +15 sum to zero; with w = 100
				// the widths are 110, 145, 90, 70, 70 and 115, totalling 600, and they match
				// TableHeader.
				int w = (getWidth () - 10) / COLUMN_COUNT;
				for (int i = 0, l = rows.size (); i < l; i++)
				{
					XJsonObject row = rows.get (i);
					if (row != null)
					{
						int x = 0;
						x += drawCell (g, row.getString ("Formula", ""), module.scheme.textColor, i, x, y, w + 10, rowHeight);
						x += drawCell (g, row.getString ("Desc", ""), module.scheme.textColor, i, x, y, w + 45, rowHeight);
						double chg = row.getDouble ("Chg", 0);
						// The sign of Chg picks the colour of the %Chg cell: up colour when
						// positive, down colour when negative, text colour at zero.
						XColor color = chg > 0 ? module.scheme.upColor : chg < 0 ? module.scheme.downColor : module.scheme.textColor;
						x += drawCell (g, XString.get (FutureSpreadsModule.FORMATTER.format (row.getDouble ("%Chg", 0))), color, i, x, y, w - 10, rowHeight);
						x += drawCell (g, XString.get (FutureSpreadsModule.FORMATTER.format (row.getDouble ("Last", 0))), module.scheme.chartLineColor, i, x, y, w - 30,
										rowHeight);

						x += drawCell (g, XString.get (FutureSpreadsModule.FORMATTER.format (row.getDouble ("Settle", 0))), module.scheme.chartBaselineColor, i, x, y, w - 30,
										rowHeight);

						x += drawCell (g, row.getString ("Last Update", ""), module.scheme.textColor, i, x, y, w + 15, rowHeight);

					}
					y += rowHeight;
				}
			}
		}
	}

	/**
	 * Fill priority is the hovered row first, then alternating colours by even or odd index; the
	 * returned width lets the caller move x to the next cell.
	 */
	private int drawCell (XGraphics g, XString cell, XColor color, int rowIndex, int x, int y, int width, int h)
	{
		g.setColor (rowIndex == activeRow ? XColor.COLOR_HYPERLINK : rowIndex % 2 == 0 ? module.scheme.line1Color : module.scheme.line2Color);
		g.fillRect (x, y, width, h);
		g.setColor (color);
		g.drawTextAligned (cell, x, y, width, h, 2, 2);
		g.setColor (module.scheme.background);
		g.drawRect (x, y, width, h);
		return width;
	}

	@Override
	public void onRelease (XString target, XComponent source, XEvent event)
	{
		if (event.y <= lastH)
			setCursor (0);
	}

	@Override
	public void onMove (XString target, XComponent source, XEvent event)
	{
		int rowHeight = getFont ().getHeight () + 8;
		int columnWidth = getAdjustedWidth ();
		// Row and column come from plain division, so with a row height of 20, y = 45 gives row 2;
		// columns use the uniform width, not the drawn widths.
		int rowIndex = event.y / rowHeight;
		int colIndex = event.x / columnWidth;

		if (colIndex == 0 && event.y <= lastH)
			setCursor (2);
		else if (colIndex == 5 && event.y <= lastH)
			setCursor (2);
		else
			setCursor (0);

		// Set even when the pointer is below the last row, in which case no row index matches and
		// nothing is highlighted.
		this.activeRow = rowIndex;
		redraw ();
	}

	@Override
	public void onPress (XString target, XComponent source, XEvent event)
	{
		if (event.y <= lastH)
			setCursor (2);
	}

	@Override
	public void onEnter (XString target, XComponent source, XEvent event)
	{}

	@Override
	public void onExit (XString target, XComponent source, XEvent event)
	{
		// Clears the highlight when the pointer leaves the body.
		this.activeRow = -1;
		redraw ();
	}

	@Override
	public void onDrag (XString target, XComponent source, XEvent event)
	{}
}
