/*
 * Lays out the IPO table's ten columns and maps each one, by reference, to a row field or to the
 * fixed "IPO News" text; two of the columns are clickable.
 */
package com.evveren.module.calendar.calendars;

import com.evveren.module.calendar.CalendarScheme;
import com.evveren.module.one.OneModule;
import com.fendafen.component.XEvent;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

class IPOTable extends CalendarTable {
	/**
	 * One shared constant, drawn in every row of the last column in place of a field value.
	 */
	private static final XString IPO_NEWS = new XString("IPO News");

	public IPOTable(CalendarScheme scheme) {
		super(scheme);
		// The third values total 1.00 (0.10 + 0.18 + 0.05 + 0.2 + 0.1 + 4 × 0.08 + 0.05);
		// cellClick and drawCell use indexes 1 and 9, so inserting a column shifts them.
		columns = new Column[] {
			new Column("Expected IPO", "Exp IPO", 0.10),
			new Column("Company Name", "Company", 0.18),
			new Column("Ticker", null, 0.05),
			new Column("Underwriter/Lead Mgrs", "Mgrs", 0.2),
			new Column("Co-Mgrs", null, 0.1),
			new Column("Price Range", "Px", 0.08),
			new Column("Shares Offered", "Shrs", 0.08),
			new Column("Deal Size", "Deal", 0.08),
			new Column("IPO File Date", "File", 0.08),
			new Column("News", "News", 0.05)
		};
	}

	@Override
	protected void cellClick(Column column, Field field, XEvent event) {
		// Both links pass the row's symbol, but the company cell and the News cell open different
		// module numbers; any other cell goes to the base table.
		if (column == columns[1]) {
			OneModule.get().addModule(29, field.symbol, null);
		} else if (column == columns[9]) {
			OneModule.get().addModule(5, field.symbol, null);
		} else {
			super.cellClick(column, field, event);
		}
	}

	@Override
	protected void drawCell(XGraphics graphics, Column column, Field field, int row, int x, int y, int width, int height) {
		if (row % 2 == 0) {
			graphics.setColor(scheme.background.move(scheme.lineTextColor, 0.1));
		} else {
			graphics.setColor(scheme.background);
		}
		graphics.fillRect(x, y, width - 2, height);
		XString value =
			column == columns[0] ? field.expected :
			column == columns[1] ? field.company :
			column == columns[2] ? field.symbol :
			column == columns[3] ? field.leads :
			column == columns[4] ? field.managers :
			column == columns[5] ? field.range :
			column == columns[6] ? field.shares :
			column == columns[7] ? field.deal :
			column == columns[8] ? field.date :
			column == columns[9] ? IPO_NEWS :
			null;
		// This colour test lists the same columns as cellClick, so only clickable cells look like
		// links.
		graphics.setColor(column == columns[1] || column == columns[9] ? XColor.COLOR_HYPERLINK : scheme.lineTextColor);
		graphics.drawTextAligned(value, x + 4, y, width - 4, height, 1, 2);
	}
}
