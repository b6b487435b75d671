/*
 * Opens the option chain module for a symbol and reads its table rows reflectively. The first test
 * checks that the rows carry call and put quotes and that some strike lies near the market price.
 * The second checks that switching expiries quickly keeps only one queued request. Both tests use
 * the program from StandIns.program, which is released after all tests.
 */
package com.evveren.module.optionChain;

import static com.evveren.connection.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.Connection;
import com.evveren.connection.StandIns;
import com.evveren.module.Module;
import com.evveren.module.optionChain.table.OptionRow;
import com.evveren.module.optionChain.table.OptionTable;
import com.fendafen.collection.XArray;
import com.fendafen.component.XComboBox;
import com.fendafen.object.XString;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import stubs.Market;

/** Job 5: the Option Chain of a symbol: its expiries, and calls and puts around the price with live quotes. */
class OptionChainJobTest {

    @AfterAll
    static void release() throws Exception {
        StandIns.release();
    }

    @Test
    void chainShowsCallsAndPutsWithQuotes() throws Exception {
        OptionChainModule chain = open("GS");
        XArray<OptionRow> rows = rows(chain);
        // quoted alone would pass on an empty table, so at least ten rows are required as well.
        waitFor(() -> rows.size() >= 10 && quoted(rows), "option rows with call and put quotes");
        assertEquals("GS", chain.toolbar.symbol.toString());
        double price = Market.price("GS");
        boolean near = false;
        for (int i = 0; i < rows.size(); i++)
            near |= Math.abs(rows.get(i).option.strikePrice - price) <= 10;
        assertTrue(near, "a strike near the price " + price);
        assertTrue(chain.toolbar.getDate() != null);
    }

    /** Expiries picked faster than the replies: the request still queued for a date left behind is dropped. */
    @Test
    void aQueuedRequestForAnExpiryLeftBehindIsDropped() throws Exception {
        OptionChainModule chain = open("GS");
        XArray<OptionRow> rows = rows(chain);
        waitFor(() -> rows.size() >= 10, "the first expiry's options");
        Field box = OptionChainToolbar.class.getDeclaredField("dateBox");
        box.setAccessible(true);
        XComboBox dates = (XComboBox) box.get(chain.toolbar);
        // findSymbol is private; it is called with false to get the connection's existing symbol
        // entry for "GS", whose optionRequests list holds the pending requests.
        Method find = Connection.class.getDeclaredMethod("findSymbol", XString.class, boolean.class);
        find.setAccessible(true);
        Object info = find.invoke(Connection.getInstance(), new XString("GS"), false);
        Field requests = info.getClass().getDeclaredField("optionRequests");
        requests.setAccessible(true);
        // the lock holds the replies back
        synchronized (info) {
            // Indexes 1 to 3 are picked in turn, each followed by a "date" action as the toolbar
            // would send it. Three picks leave two entries in the list, so the pick of index 2 was
            // replaced by index 3.
            for (int i = 1; i <= 3; i++) {
                dates.setCheckedIndex(i);
                chain.toolbar.onAction(new XString("date"), dates, null);
            }
            assertEquals(2, ((XArray<?>) requests.get(info)).size(), "the first date in flight and the third queued");
        }
    }

    static OptionChainModule open(String symbol) throws Exception {
        OptionChainModule chain = (OptionChainModule) StandIns.program().addModule(Module.MODULE_OPTION_CHAIN, symbol, null).module;
        // The module is returned only after it stops loading, so callers can read its toolbar and
        // table.
        waitFor(() -> !chain.isLoading(), "the Option Chain to build");
        return chain;
    }

    /** The rows that the chain's table lists. */
    @SuppressWarnings("unchecked")
    static XArray<OptionRow> rows(OptionChainModule chain) throws Exception {
        Field field = OptionTable.class.getDeclaredField("stocks");
        field.setAccessible(true);
        // field.get returns the table's own array object, so waitFor conditions on it see rows as
        // they arrive.
        return (XArray<OptionRow>) field.get(chain.options);
    }

    static boolean quoted(XArray<OptionRow> rows) {
        // Returns false at the first row that lacks a call or a put, or that has a last price of
        // zero or below.
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).call == null || rows.get(i).put == null || rows.get(i).call.lastPrice <= 0 || rows.get(i).put.lastPrice <= 0)
                return false;
        return true;
    }
}
