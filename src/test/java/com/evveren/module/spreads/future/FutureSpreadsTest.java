/*
 * Opens Future Spreads (type 32) on several futures. It checks the calendar rows, live updates fed
 * through the connection's private addMessage, the last-update text from a custom web route, and
 * the range maximum when every spread is negative. open returns only once the module has finished
 * loading and has at least one row.
 */
package com.evveren.module.spreads.future;

import static com.evveren.connection.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.Connection;
import com.evveren.connection.Quote;
import com.evveren.connection.QuoteListener;
import com.evveren.connection.Properties;
import com.evveren.connection.StandIns;
import com.evveren.module.one.OneModule;
import com.fendafen.collection.XJsonArray;
import com.fendafen.object.XString;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Future Spreads (type 32) in the program as alice, on the futures mapping and strips of the web stand-in. */
class FutureSpreadsTest {

    @BeforeAll
    static void start() throws Exception {
        StandIns.program();
    }

    private static FutureSpreadsModule open(Object symbol) {
        FutureSpreadsModule module = (FutureSpreadsModule) OneModule.get().addModule(32, symbol, null).module;
        waitFor(() -> !module.isLoading() && module.getSpreadRows() != null && module.getSpreadRows().size() > 0, "spread rows of " + symbol);
        return module;
    }

    private static void serverSends(String message) throws Exception {
        // addMessage is private; calling it injects a line as if the server had sent it, so quote
        // listeners run without waiting for the server.
        Method add = Connection.class.getDeclaredMethod("addMessage", XString.class);
        add.setAccessible(true);
        add.invoke(Connection.getInstance(), new XString(message));
    }

    @Test
    void futureFromAStockMenuOpensItsCalendarSpreadWithLiveUpdates() throws Exception {
        FutureSpreadsModule module = open("F:CLE");
        assertEquals("F:CLE", module.lhsFuture.toString());
        // The default lhs future differs from the symbol that was passed, so the module shows the
        // requested future rather than the default.
        assertEquals("F:HO", Scheme.DEFAULT_SETTINGS.getString("lhs_future", "").toString());
        XJsonArray rows = module.getSpreadRows();
        assertEquals(11, rows.size());
        // Each row's formula reads "leg1 - leg2". first is the last price of row 0's first leg,
        // third is the last price of row 1's second leg, and before is row 0's spread before the
        // update.
        String[] legs = rows.get(0).getString(FutureSpreadsModule.FORMULA, "").toString().split(" - ");
        String second = rows.get(1).getString(FutureSpreadsModule.FORMULA, "").toString().split(" - ")[1];
        double first = rows.get(0).get("Args").get(new XString(legs[0])).getDouble("Last Price", 0);
        double third = rows.get(1).get("Args").get(new XString(second)).getDouble("Last Price", 0);
        double before = rows.get(0).getDouble(FutureSpreadsModule.LAST, 0);

        serverSends("QU " + legs[1] + "|T80.25");
        // Row 1's spread becomes 80.25 - third, so legs[1] is row 1's first leg as well. For
        // example, with first 81 and third 79, row 1 becomes 1.25, row 0 becomes 0.75, and row 0's
        // change becomes 0.75 - before.
        waitFor(() -> Math.abs(rows.get(1).getDouble(FutureSpreadsModule.LAST, 0) - (80.25 - third)) < 1e-9, "the live spread of the second row");
        assertEquals(first - 80.25, rows.get(0).getDouble(FutureSpreadsModule.LAST, 0), 1e-9);
        assertEquals(first - 80.25 - before, rows.get(0).getDouble(FutureSpreadsModule.CHG, 0), 1e-9);

        // closed, it stops listening: a later update of the leg leaves the rows as they were
        module.destroy(false);
        List<Double> seen = new CopyOnWriteArrayList<>();
        Connection.getInstance().addQuoteListener(new XString(legs[1]), new QuoteListener() {
            public void quoteSnapshot(Quote quote) {
            }

            public void quoteUpdate(Quote quote) {
                seen.add(quote.lastPrice);
            }

            public void quoteInvalid(Quote quote) {
            }
        });
        serverSends("QU " + legs[1] + "|T81.25");
        waitFor(() -> seen.contains(81.25), "the update after closing");
        assertEquals(80.25 - third, rows.get(1).getDouble(FutureSpreadsModule.LAST, 0), 1e-9);
    }

    @Test
    void afternoonUpdateTimesStayAfternoon() throws Exception {
        // The route serves a strip of two contracts with afternoon times; the property is pointed
        // at it and restored in finally even if open or the assertion fails.
        StandIns.web.route("/test/pm-strip", r -> "{\"futures_strip\":{\"Quotes\":["
            + "{\"Future\":{\"ExchangeSymbol\":\"CLF7\",\"Name\":\"Crude\",\"Month\":1,\"Year\":2027},\"Settle\":70.1,\"Last\":70.3,\"Date\":\"12/01/2026\",\"Time\":\"02:30:00 PM\"},"
            + "{\"Future\":{\"ExchangeSymbol\":\"CLG7\",\"Name\":\"Crude\",\"Month\":2,\"Year\":2027},\"Settle\":70.0,\"Last\":70.2,\"Date\":\"12/01/2026\",\"Time\":\"02:15:00 PM\"}]}}");
        XString strips = Properties.get("FUTURE_SPREADS_API_URL", null);
        StandIns.set("FUTURE_SPREADS_API_URL", "http://localhost:" + StandIns.web.getPort() + "/test/pm-strip?symbol=##SYMBOL##");
        try {
            FutureSpreadsModule module = open("F:CL");
            // The date and time are joined with two spaces, and the time keeps PM.
            assertEquals("12/01/2026  02:30:00 PM", module.getSpreadRows().get(0).getString(FutureSpreadsModule.LAST_UPDATE, "").toString());
        } finally {
            StandIns.set("FUTURE_SPREADS_API_URL", strips.toString());
        }
    }

    /** Fails before the mend of the maximum's start, which was above every negative spread. */
    @Test
    void allNegativeCalendarSpreadsSpanTheirOwnRange() throws Exception {
        FutureSpreadsModule module = open("F:GC");
        // Starting at -Double.MAX_VALUE lets a maximum over only negative settles come out right.
        // For example, with settles of -3 and -1.5, max must lie in [-1.5, 0).
        double highest = -Double.MAX_VALUE;
        for (int i = 0; i < module.getSpreadRows().size(); i++)
            highest = Math.max(highest, module.getSpreadRows().get(i).getDouble(FutureSpreadsModule.SETTLE, 0));
        double max = module.data.getDouble(FutureSpreadsModule.MAX, 0);
        assertTrue(max >= highest && max < 0, "the maximum of gold's negative spreads: " + max);
    }
}
