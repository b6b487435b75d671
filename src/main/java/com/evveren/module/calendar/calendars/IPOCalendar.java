/*
 * Loads the list of upcoming IPOs on a pool thread each time the calendar is activated and shows
 * one row per entry. No day is involved, so there is no toolbar and no stale-response check. The
 * fields list is refilled in place and handed back to the table once the attempt ends, whether it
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

public class IPOCalendar extends BasicCalendar {
	private static final XString IPO_URL = Properties.get("CALENDAR_IPO_URL", "https://api.quotehub.example/calendars/ipo.php?user=##USER##&auth=##AUTH##");

	public IPOCalendar(CalendarModule module, CalendarScheme scheme) {
		super(module, scheme, "ipo", new IPOTable(scheme));
	}

	@Override
	public void activate() {
		Helper.submitToPool(() -> {
			table.fields = null;
			updateScheme(table.scheme);
			try {
				// Any failure publishes an empty list, so the loading text clears.
				XJsonObject json = new XJsonObject(XLoader.loadFromURL(Properties.getURL(IPO_URL, null, null, null), null, false));
				XJsonArray ipo = json.getArray("ipo");
				// Cleared only after the response parses, so a request that fails earlier leaves
				// the clearing to the catch block.
				fields.clear();
				for (int i = 0; i < ipo.size(); i++) {
					XJsonObject data = ipo.get(i);
					CalendarTable.Field field = table.new Field();
					// A missing key yields "-", so a partial entry still fills every column.
					field.symbol = data.getString("symbol", "-");
					field.company = data.getString("company_name", "-");
					field.expected = data.getString("expected_ipo", "-");
					field.range = data.getString("price_range", "-");
					field.shares = data.getString("shares_offered", "-");
					field.leads = data.getString("lead_managers", "-");
					field.managers = data.getString("co_managers", "-");
					field.deal = data.getString("deal_size", "-");
					field.date = data.getString("ipo_file_date", "-");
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
