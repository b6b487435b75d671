/*
 * Lays out the splits table's seven columns, draws each cell from the matching Field slot and
 * makes the ticker column a link.
 */
package com.evveren.module.calendar.calendars;

import com.evveren.module.calendar.CalendarScheme;
import com.evveren.module.one.OneModule;
import com.fendafen.component.XEvent;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class SplitsTable extends CalendarTable {
	public SplitsTable(CalendarScheme scheme) {
		super(scheme);
		// The third values total 1.00 (0.15 + 0.2 + 0.1 + 0.1 + 3 × 0.15); cellClick and drawCell
		// test columns[0] by reference, so the ticker must stay first.
		columns = new Column[] {
			new Column("Ticker", null, 0.15),
			new Column("Company", null, 0.2),
			new Column("Payable", "Pay", 0.1),
			new Column("Ex-Date", null, 0.1),
			new Column("Optionable", "Option", 0.15),
			new Column("Ratio", null, 0.15),
			new Column("Announced", null, 0.15)
		};
	}

	@Override
	protected void cellClick(Column column, Field field, XEvent event) {
		// A ticker click opens a module for that symbol; other cells fall through to the base
		// table's handling.
		if (column == columns[0]) {
			OneModule.get().addModule(29, field.symbol, null);
		} else {
			super.cellClick(column, field, event);
		}
	}

	@Override
	protected void drawCell(XGraphics graphics, Column column, Field field, int row, int x, int y, int width, int height) {
		// Even rows are tinted 10% toward the text colour; each fill stops 2 pixels short of the
		// cell's width, and text is inset 4 pixels.
		if (row % 2 == 0) {
			graphics.setColor(scheme.background.move(scheme.lineTextColor, 0.1));
		} else {
			graphics.setColor(scheme.background);
		}
		graphics.fillRect(x, y, width - 2, height);
		XString value =
			column == columns[0] ? field.symbol :
			column == columns[1] ? field.company :
			column == columns[2] ? field.payable :
			column == columns[3] ? field.date :
			column == columns[4] ? field.option :
			column == columns[5] ? field.ratio :
			column == columns[6] ? field.announce :
			null;
		graphics.setColor(column == columns[0] ? XColor.COLOR_HYPERLINK : scheme.lineTextColor);
		graphics.drawTextAligned(value, x + 4, y, width - 4, height, 1, 2);
	}
}
