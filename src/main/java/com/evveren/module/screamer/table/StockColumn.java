/*
 * Describes one table column: a stock field plus a pixel width, with build writing the column as
 * "id:width" text. The table-based constructor sizes a column from its header text.
 */
package com.evveren.module.screamer.table;

import com.evveren.connection.StockField;
import com.fendafen.object.XString;

public class StockColumn extends StockField {

	public static final int COLUMN_WIDTH_MIN = 32;

	public int width = 0;
	public boolean isClose = false;
	
	public StockColumn(StockField field, StockTable table, boolean force) {
		// Width starts at 0 here, which is below the minimum, so the measurement below runs
		// whether or not force is set.
		this(field.id, field.isImportant, field.name, field.description, 0);
		if ((force) || (this.width < COLUMN_WIDTH_MIN)) {
			int textWidth = table.headerFont.getWidth(this.name, table.getGraphics());
			// Width is cell height plus header text width, floored at 32: with cell height 18,
			// text 10 gives 28, which becomes 32, and text 40 gives 58.
			int columnWidth = table.cellHeight + textWidth;
			this.width = columnWidth > COLUMN_WIDTH_MIN ? columnWidth : COLUMN_WIDTH_MIN;
		}
	}
	
	public StockColumn(int id, boolean isImportant, Object name, Object description, int width) {
		super(id, isImportant, name, description);
		this.width = width;
	}
		
	public XString build() {
		// For example, id 5 and width 60 give "5:60".
		return new XString("%d:%d", this.id, this.width);
	}
	
	@Override
	public XString string() {
		return this.name;
	}

}
