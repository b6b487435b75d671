package com.evveren.module.calendar.calendars;

import static com.evveren.connection.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.StandIns;
import com.evveren.module.calendar.CalendarModule;
import com.evveren.module.one.OneModule;
import com.evveren.module.one.ViewFrame;
import com.fendafen.component.XCheckBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XPanel;
import com.fendafen.object.XDate;
import com.fendafen.object.XString;

import java.lang.reflect.Field;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.Data;

/**
 * Equity Calendar (type 34) opened in the program as alice, on the calendar services of the web
 * stand-in.
 */
class CalendarModuleTest {
    private static CalendarModule module;

    @BeforeAll
    static void open() throws Exception {
        StandIns.program();
        ViewFrame frame = OneModule.get().addModule(34, "earnings", null);
        module = (CalendarModule) frame.module;
        waitFor(() -> !module.isLoading(), "the calendar module");
    }

    /**
     * Checking the tab is not enough on its own: the "tabs" action is what makes the module
     * switch. The returned component is the calendar at that index.
     */
    private static BasicCalendar show(int tab) {
        module.tabs.setCheckedIndex(tab);
        module.onAction(new XString("tabs"), module.tabs, null);
        return (BasicCalendar) module.tabs.get(tab);
    }

    /**
     * fields is cleared first so the wait sees the new day's rows and not the ones left by the
     * previous choice.
     */
    private static void choose(XComponent label, EarningsCalendar calendar) {
        calendar.table.fields = null;
        calendar.onAction(label.getAction(), label, null);
        waitFor(() -> calendar.table.fields != null, "rows of " + label.getAction());
    }

    @Test
    void earningsByDayWithTheSp500FilterAndTickerOpeningTearsheet() throws Exception {
        EarningsCalendar earnings = (EarningsCalendar) show(0);
        Field panel = EarningsCalendar.class.getDeclaredField("toolbar");
        panel.setAccessible(true);
        XPanel toolbar = (XPanel) panel.get(earnings);
        XCheckBox sp500 = (XCheckBox) toolbar.get(0);
        boolean filtered = false;
        // slots 0 and 1 are the check box and a spacer; every weekday in the seven days has reports
        for (int i = 2; i < toolbar.size() && !filtered; i++) {
            choose(toolbar.get(i), earnings);
            for (int row = 0; row < earnings.table.fields.size(); row++) {
                CalendarTable.Field field = earnings.table.fields.get(row);
                JSONObject listed = listed(field.symbol.toString());
                // Every row's company and sp500 flag must match the symbols.json entry for its
                // symbol.
                assertEquals(listed.get("name"), field.company.toString());
                assertEquals(Boolean.TRUE.equals(listed.get("sp500")), field.isSP);
                filtered |= !field.isSP;
            }
            if (filtered) {
                int all = earnings.table.fields.size();
                sp500.setChecked(true);
                earnings.onAction(new XString("sp500"), null, null);
                // Requires a strict drop, because the day holds at least one row that is not
                // flagged sp500.
                assertTrue(earnings.table.fields.size() < all);
                for (int row = 0; row < earnings.table.fields.size(); row++)
                    assertTrue(earnings.table.fields.get(row).isSP);
                // The filter is turned back off so the ticker click below sees the full rows.
                sp500.setChecked(false);
                earnings.onAction(new XString("sp500"), null, null);
            }
        }
        assertTrue(filtered, "a non-S&P 500 report in the week shown");

        CalendarTable.Field first = earnings.table.fields.get(0);
        // Column 1 is the one expected to open the Tearsheet for the row's symbol.
        earnings.table.cellClick(earnings.table.columns[1], first, null);
        waitFor(() -> OneModule.get().control.active.find(29) != null, "the Tearsheet");
    }

    @Test
    void ipoBuybacksAndSplitsListTheirRowsAndBuybackCompanyOpensNews() {
        // Each of these tabs must load at least one row.
        for (int tab : new int[] {2, 4, 5}) {
            BasicCalendar calendar = show(tab);
            waitFor(() -> calendar.table.fields != null && !calendar.table.fields.isEmpty(), "rows of tab " + tab);
        }
        BasicCalendar buybacks = (BasicCalendar) module.tabs.get(4);
        CalendarTable.Field field = buybacks.table.fields.get(0);
        assertNotNull(listed(field.symbol.toString()));
        assertFalse(field.market.isEmpty());
        // Column 6 is the one expected to open News for the buyback row.
        buybacks.table.cellClick(buybacks.table.columns[6], field, null);
        waitFor(() -> OneModule.get().control.active.find(5) != null, "the News module");
    }

    /** The request date names the calendar year: on 30 December 2024 the week-year is already 2025. */
    @Test
    void requestDatesUseTheCalendarYear() throws Exception {
        XDate newYearsWeek = new XDate("2024-12-30 12:00", "yyyy-MM-dd HH:mm");
        for (Class<?> calendar : new Class<?>[] {EarningsCalendar.class, DividendsCalendar.class, SurprisesCalendar.class}) {
            // The format is a static field, so it is read with get(null).
            Field format = calendar.getDeclaredField("REQUEST_DATE_FORMAT");
            format.setAccessible(true);
            // 2024-12-30 must come out as 20241230 for each class.
            assertEquals("20241230", newYearsWeek.format(format.get(null)).toString(), calendar.getSimpleName());
        }
    }

    /**
     * Scans symbols.json in order and fails the test if the symbol is not listed.
     */
    private static JSONObject listed(String symbol) {
        for (Object o : Data.array("symbols.json"))
            if (((JSONObject) o).get("symbol").equals(symbol))
                return (JSONObject) o;
        throw new AssertionError("not a listed symbol: " + symbol);
    }
}
