/*
 * Shows dividend events for one day, picked from a toolbar of three day labels. Clicking a label
 * makes it the active one and starts a background load in setDate. That load fetches JSON for the
 * day, builds one table row per entry and publishes the rows only if that label is still active.
 * updateScheme restyles the labels so the active one stands out. activate loads the active day
 * only while no rows are cached.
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
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPanel;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XColor;
import com.fendafen.object.XDate;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class DividendsCalendar extends BasicCalendar implements XActionListener {
	/**
	 * Only the toolbar text uses this format; REQUEST_DATE_FORMAT gives the eight-digit day stored
	 * after "date:" in each label's action and substituted into ##DATE##.
	 */
	private static final String TOOLBAR_DATE_FORMAT = "EEE, MMM dd";
	private static final String REQUEST_DATE_FORMAT = "yyyyMMdd";
	/**
	 * setDate replaces ##DATE## for each request; the other placeholders are handed to
	 * Properties.getURL as they stand.
	 */
	private static final XString DIVIDENDS_URL = Properties.get("CALENDAR_DIVIDENDS_URL", "https://api.quotehub.example/calendars/dividends.php?user=##USER##&auth=##AUTH##&date=##DATE##");

	private XPanel toolbar = new XPanel(true, 16, 4);
	/**
	 * The label whose day is shown or loading; its action string decides whether a finished load
	 * may be published.
	 */
	private XComponent active = null;

	public DividendsCalendar(CalendarModule module, CalendarScheme scheme) {
		super(module, scheme, "dividends", new DividendsTable(scheme));
		// Add toolbar
		for (int i = -1; i < 2; i++) {
			// Offsets -1, 0 and 1 times 86400000 ms give three labels, yesterday, today and
			// tomorrow, and today's label starts as active.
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
		// Every toolbar child here is a date label, so all are restyled: the active one takes the
		// scheme's border colour and the rest the hyperlink colour.
		for (int i = 0; i < toolbar.size(); i++) {
			XComponent label = toolbar.get(i);
			label.setFont(table.getFont());
			label.setForeground((label == active ? scheme.background.border() : XColor.COLOR_HYPERLINK));
		}
		super.updateScheme(scheme);
	}

	@Override
	public void activate() {
		// Skipping the load while rows are cached means switching back to this calendar keeps the
		// last loaded day.
		if (active != null && fields.isEmpty()) {
			setDate(XStringParser.after(active.getAction(), ':'));
		}
	}

	private void setDate(final XString date) {
		Helper.submitToPool(() -> {
			// Clears the shown rows before fetching. On any exception the table stays cleared, fields
			// is emptied so the next activation loads again, and nothing is reported.
			table.fields = null;
			updateScheme(table.scheme);
			try {
				XString url = DIVIDENDS_URL.replace("##DATE##", date);
				XJsonObject json = new XJsonObject(XLoader.loadFromURL(Properties.getURL(url, null, null, null), null, false));
				XJsonArray dividends = json.getArray("dividends");
				XArray<CalendarTable.Field> loaded = new XArray<>();
				for (int i = 0; i < dividends.size(); i++) {
					XJsonObject data = dividends.get(i);
					CalendarTable.Field field = table.new Field();
					field.symbol = data.getString("symbol", "-");
					field.company = data.getString("company", "-");
					field.dividend = data.getString("dividend", "-");
					field.annual = data.getString("indicated_annual_dividend", "-");
					field.date = data.getString("ex_dividend_date", "-");
					field.record = data.getString("record_date", "-");
					field.announce = data.getString("announcement_date", "-");
					field.payment = data.getString("payment_date", "-");
					field.menu = new StockMenu(module, null, null, field.symbol);
					loaded.add(field);
				}
				// Drops a response for a day the user has since left: click label A then B, and
				// A's late response fails this check because active now holds B's action.
				if (active != null && XStringParser.after(active.getAction(), ':').isEqual(date)) {
					fields = loaded;
					table.fields = fields;
					updateScheme(table.scheme);
				}
			} catch (Exception exception) {
				fields = new XArray<>();
			}
		});
	}

	@Override
	public void onAction(XString action, XComponent component, XEvent event) {
		if (action.starts("date:")) {
			// Setting active before setDate lets the stale-response check accept only this day;
			// updateScheme then moves the highlight at once, before any data arrives.
			active = component;
			setDate(XStringParser.after(action, ':'));
			updateScheme(table.scheme);
		}
	}
}
