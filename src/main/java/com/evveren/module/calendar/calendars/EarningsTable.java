/*
 * Lays out the earnings table's four columns, draws each cell by matching the Column reference and
 * opens a module when the ticker cell is clicked.
 */
package com.evveren.module.calendar.calendars;

import com.evveren.module.calendar.CalendarScheme;
import com.evveren.module.one.OneModule;
import com.fendafen.component.XEvent;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class EarningsTable extends CalendarTable {
	public EarningsTable(CalendarScheme scheme) {
		super(scheme);
		// The third values total 1.0 (0.3 + 0.2 + 0.3 + 0.2); cellClick and drawCell test these
		// entries by index, so reordering them changes what each column shows.
		columns = new Column[] {
			new Column("Company Name", "Company", 0.3),
			new Column("Ticker", null, 0.2),
			new Column("Announcement Time", "Announce", 0.3),
			new Column("EPS Estimate", "EPS Est", 0.2)
		};
	}

	@Override
	protected void cellClick(Column column, Field field, XEvent event) {
		// Only the ticker column is a link, and drawCell colours it to match; other clicks go to
		// the base table.
		if (column == columns[1]) {
			OneModule.get().addModule(29, field.symbol, null);
		} else {
			super.cellClick(column, field, event);
		}
	}

	@Override
	protected void drawCell(XGraphics graphics, Column column, Field field, int row, int x, int y, int width, int height) {
		// Even rows are tinted 10% toward the text colour; the 2-pixel short fill and 4-pixel text
		// inset match the other calendar tables.
		if (row % 2 == 0) {
			graphics.setColor(scheme.background.move(scheme.lineTextColor, 0.1));
		} else {
			graphics.setColor(scheme.background);
		}
		graphics.fillRect(x, y, width - 2, height);
		XString value =
			column == columns[0] ? field.company :
			column == columns[1] ? field.symbol :
			column == columns[2] ? field.annonce :
			column == columns[3] ? field.estimate :
			null;
		graphics.setColor(column == columns[1] ? XColor.COLOR_HYPERLINK : scheme.lineTextColor);
		graphics.drawTextAligned(value, x + 4, y, width - 4, height, 1, 2);
	}
}
