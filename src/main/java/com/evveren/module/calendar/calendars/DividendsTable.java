/*
 * Lays out the dividend table's seven columns, then draws and handles clicks on each cell by
 * matching the Column object against the array built in the constructor.
 */
package com.evveren.module.calendar.calendars;

import com.evveren.module.calendar.CalendarScheme;
import com.evveren.module.one.OneModule;
import com.fendafen.component.XEvent;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class DividendsTable extends CalendarTable {
	public DividendsTable(CalendarScheme scheme) {
		super(scheme);
		// cellClick and drawCell compare columns by reference to these entries by index, so their
		// order must stay in step; the third values total 1.00 (0.25 + 3 × 0.14 + 3 × 0.11).
		columns = new Column[] {
			new Column("Company Name", "Company", 0.25),
			new Column("Ex-Dividend Date " + '\u25BC', "Ex-Div " + '\u25BC', 0.14),
			new Column("Dividend", "Div", 0.14),
			new Column("Indicated Annual Dividend", "Ind Annual Div", 0.14),
			new Column("Record Date", "Record  ", 0.11),
			new Column("Announcement Date", "Announce", 0.11),
			new Column("Payment Date", "Payment ", 0.11)
		};
	}

	@Override
	protected void cellClick(Column column, Field field, XEvent event) {
		// With no ticker column, the company cell is the link: it is drawn in the hyperlink colour
		// and opens a module for the row's symbol.
		if (column == columns[0]) {
			OneModule.get().addModule(29, field.symbol, null);
		} else {
			super.cellClick(column, field, event);
		}
	}

	@Override
	protected void drawCell(XGraphics graphics, Column column, Field field, int row, int x, int y, int width, int height) {
		// Even rows get the background moved 10% toward the text colour, giving stripes; the fill
		// stops 2 pixels short of the width and text starts 4 pixels in.
		if (row % 2 == 0) {
			graphics.setColor(scheme.background.move(scheme.lineTextColor, 0.1));
		} else {
			graphics.setColor(scheme.background);
		}
		graphics.fillRect(x, y, width - 2, height);
		XString value =
			column == columns[0] ? field.company :
			column == columns[1] ? field.date :
			column == columns[2] ? field.dividend :
			column == columns[3] ? field.annual :
			column == columns[4] ? field.record :
			column == columns[5] ? field.announce :
			column == columns[6] ? field.payment :
			null;
		graphics.setColor(column == columns[0] ? XColor.COLOR_HYPERLINK : scheme.lineTextColor);
		graphics.drawTextAligned(value, x + 4, y, width - 4, height, 1, 2);
	}
}
