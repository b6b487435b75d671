/*
 * Buybacks tab: on activation it loads buyback rows as JSON on a pool thread and turns each row
 * into a table Field with its own stock menu. It then publishes the list to the table. While
 * loading, the table has no list and shows its loading text.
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

public class BuybacksCalendar extends BasicCalendar {
    /**
     * The address comes from the CALENDAR_BUYBACKS_URL property, with the built-in template used
     * when that property is absent.
     */
    private static final XString BUYBACKS_URL = Properties.get("CALENDAR_BUYBACKS_URL", "https://api.calendar-data.example/buybacks/getBuyBacks.php?user=##USER##&auth=##AUTH##&format=json&version=1");


    public BuybacksCalendar(CalendarModule _module, CalendarScheme sch) {
        // "buybacks" is the calendar_id that saved settings must carry to reach this page.
        super(_module, sch, "buybacks", new BuybacksTable(sch));
    }

    @Override
    public void activate() {
        Helper.submitToPool(() -> {
            // A null list makes the header show "Loading data..." and the body draw nothing, and
            // the following updateScheme shrinks the body to zero height.
            table.fields = null;
            updateScheme(table.scheme);
            try {
                // The response must be an object holding a "buybacks" array; anything else throws
                // and ends in the catch below.
                XJsonArray js_rows = new XJsonObject(XLoader.loadFromURL(Properties.getURL(BUYBACKS_URL, null, null, null), null, false)).getArray("buybacks");

                // The same list object is reused, so it is cleared first to keep repeated
                // activations from accumulating rows.
                fields.clear();
                for (int index = 0; index < js_rows.size(); index++) {
                    XJsonObject js_row = js_rows.get(index);
                    CalendarTable.Field field = table.new Field();
                    // Missing keys show as "-" in their cells.
                    field.symbol = js_row.getString("symbol", "-");
                    field.company = js_row.getString("company_name", "-");
                    field.buyback = js_row.getString("buyback", "-");
                    field.shares = js_row.getString("shares_outstanding", "-");
                    field.market = js_row.getString("market_cap", "-");
                    field.date = js_row.getString("date", "-");
                    // Each row's menu is what CalendarTable.cellClick toggles on a secondary or
                    // multiple click.
                    field.menu = new StockMenu(module, null, null, field.symbol);
                    fields.add(field);
                }
            } catch (Exception e) {
                e.printStackTrace();
                fields.clear();
            }
            // Publishing the list and updating the scheme resizes the body to the new row
            // count. If loading throws, an empty list is published so the loading text clears.
            table.fields = fields;
            updateScheme(table.scheme);
        });
    }
}
