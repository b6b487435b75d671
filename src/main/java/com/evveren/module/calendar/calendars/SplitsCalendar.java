/*
 * Fetches the stock-splits list on a pool thread at every activation and shows one row per split.
 * The JSON keys (ticker, companyName, exdate) are mapped onto the shared Field slots, with the
 * ex-date going into date. fields is refilled in place and handed to the table whether the load
 * succeeded or not.
 */
package com.evveren.module.calendar.calendars;

import com.evveren.connection.Properties;
import com.evveren.manager.StockMenu;
import com.evveren.module.calendar.CalendarModule;
import com.evveren.module.calendar.CalendarScheme;
import com.evveren.utils.Helper;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.connection.XLoader;
import com.fendafen.object.XString;

public class SplitsCalendar extends BasicCalendar {
	/**
	 * There is no ##DATE## placeholder, so the request does not vary with the day.
	 */
	private static final XString SPLITS_URL = Properties.get("CALENDAR_SPLITS_URL", "https://api.quotehub.example/splits/getSplits.php?user=##USER##&auth=##AUTH##&format=json&version=1");

	public SplitsCalendar(CalendarModule module, CalendarScheme scheme) {
		super(module, scheme, "splits", new SplitsTable(scheme));
	}

	@Override
	public void activate() {
		Helper.submitToPool(() -> {
			table.fields = null;
			updateScheme(table.scheme);
			try {
				// Any failure publishes an empty list, so the loading text clears.
				XJsonObject json = new XJsonObject(XLoader.loadFromURL(Properties.getURL(SPLITS_URL, null, null, null), null, false));
				XJsonArray splits = json.getArray("splits");
				fields.clear();
				for (int i = 0; i < splits.size(); i++) {
					XJsonObject data = splits.get(i);
					CalendarTable.Field field = table.new Field();
					field.symbol = data.getString("ticker", "-");
					field.company = data.getString("companyName", "-");
					field.payable = data.getString("payable", "-");
					// The ex-date goes into the same date slot the dividends calendar uses for its
					// ex-dividend date, and SplitsTable reads it for its Ex-Date column.
					field.date = data.getString("exdate", "-");
					field.option = data.getString("optionable", "-");
					field.ratio = data.getString("ratio", "-");
					field.announce = data.getString("announced", "-");
					field.menu = new StockMenu(module, null, null, field.symbol);
					fields.add(field);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				fields.clear();
			}
			table.fields = fields;
			updateScheme(table.scheme);
		});
	}
}
