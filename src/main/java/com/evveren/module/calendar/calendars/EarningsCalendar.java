/*
 * Shows earnings announcements for one day, picked from a toolbar holding an S&P 500 checkbox, a
 * spacer and seven day labels. Clicking a day label starts a background load in setDate. That load
 * builds rows from the JSON response, caches them in fields and publishes them through filter only
 * if that label is still active. Ticking the checkbox refilters the cached rows without a new
 * request. activate reloads the active day every time.
 */
package com.evveren.module.calendar.calendars;

import com.evveren.connection.Properties;
import com.evveren.manager.StockMenu;
import com.evveren.module.calendar.CalendarModule;
import com.evveren.module.calendar.CalendarScheme;
import com.evveren.utils.Helper;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XCheckBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XDate;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class EarningsCalendar extends BasicCalendar implements XActionListener {
	private static final String TOOLBAR_DATE_FORMAT = "EEE, MMM dd";
	private static final String REQUEST_DATE_FORMAT = "yyyyMMdd";
	private static final XString EARNINGS_URL = Properties.get("CALENDAR_EARNINGS_URL", "https://api.quotehub.example/calendars/earnings.php?user=##USER##&auth=##AUTH##&date=##DATE##");

	private XPanel toolbar = new XPanel(true, 16, 4);
	/**
	 * Its action "sp500" is handled in onAction, and filter reads its checked state each time rows
	 * are published.
	 */
	private XCheckBox spBox = new XCheckBox("Show S&P 500 Only", false, "sp500", this);
	private XComponent active = null;

	public EarningsCalendar(CalendarModule module, CalendarScheme scheme) {
		super(module, scheme, "earnings", new EarningsTable(scheme));
		toolbar.add(spBox);
		toolbar.add(new XSpacer(2));
		// Add toolbar
		for (int i = -2; i < 5; i++) {
			// Offsets -2 through 4 times 86400000 ms give seven labels, two days back to four
			// ahead; the third label, today, starts active.
			XDate date = new XDate(XDate.timestamp() + (i * 86400000));
			XLabel label = new XLabel(date.format(TOOLBAR_DATE_FORMAT));
			label.setAction("date:" + date.format(REQUEST_DATE_FORMAT));
			label.addActionListener(this);
			toolbar.add(label);
			if (i == 0) {
				active = label;
			}
		}
		setHeader(toolbar);
	}

	@Override
	public void updateScheme(CalendarScheme scheme) {
		// Starts at 2 to skip the checkbox and spacer added first in the constructor; putting
		// anything else before the labels means moving this index.
		for (int i = 2; i < toolbar.size(); i++) {
			XComponent label = toolbar.get(i);
			label.setFont(table.getFont());
			label.setForeground((label == active ? scheme.background.border() : XColor.COLOR_HYPERLINK));
		}
		super.updateScheme(scheme);
	}

	@Override
	public void activate() {
		// There is no cache check here, so every activation refetches the active day.
		if (active != null) {
			setDate(XStringParser.after(active.getAction(), ':'));
		}
	}

	private void setDate(final XString date) {
		Helper.submitToPool(() -> {
			table.fields = null;
			updateScheme(table.scheme);
			try {
				XString url = EARNINGS_URL.replace("##DATE##", date);
				XJsonObject json = new XJsonObject(XLoader.loadFromURL(Properties.getURL(url, null, null, null), null, false));
				XJsonArray earnings  = json.getArray("earnings");
				XArray<CalendarTable.Field> loaded = new XArray<>();
				for (int i = 0; i < earnings.size(); i++) {
					XJsonObject data = earnings.get(i);
					CalendarTable.Field field = table.new Field();
					field.symbol = data.getString("symbol", "-");
					field.company = data.getString("company_name", "-");
					field.annonce = data.getString("announcement_time", "-");
					field.estimate = data.getString("eps_estimate", "-");
					// A row lacking is_sp500 defaults to false, so it is hidden while the checkbox
					// is ticked.
					field.isSP = data.getBoolean("is_sp500", false);
					field.menu = new StockMenu(module, null, null, field.symbol);
					loaded.add(field);
				}
				// Drops a response for a day the user has since left; fields keeps the unfiltered
				// list so the checkbox can refilter it later.
				if (active != null && XStringParser.after(active.getAction(), ':').isEqual(date)) {
					fields = loaded;
					table.fields = filter(fields);
					updateScheme(table.scheme);
				}
			} catch (Exception exception) {
				fields = new XArray<>();
			}
		});
	}

	/**
	 * Returns the same list when unticked; otherwise it builds a new list of only isSP rows. For
	 * example, 40 rows of which 12 are S&P 500 members yield 12, and the cache is left untouched.
	 */
	private XArray<CalendarTable.Field> filter(XArray<CalendarTable.Field> fields) {
		if (!spBox.getChecked()) {
			return fields;
		}
		XArray<CalendarTable.Field> result = new XArray<>();
		for (int i = 0; i < fields.size(); i++) {
			CalendarTable.Field field = fields.get(i);
			if (field.isSP) {
				result.add(field);
			}
		}
		return result;
	}

	@Override
	public void onAction(XString action, XComponent component, XEvent event) {
		if (action.isEqual("sp500")) {
			// Refilters the cached rows without a network request.
			table.fields = filter(fields);
			updateScheme(table.scheme);
		} else if (action.starts("date:")) {
			active = component;
			setDate(XStringParser.after(action, ':'));
			updateScheme(table.scheme);
		}
	}
}
