/*
 * Runs portfolio features in the running program. The first test writes the sample CSV into a
 * temporary directory, imports it as a new portfolio, shows it in the Quote Grid, compares a live
 * row with the market price, and exports the table. The second test builds a portfolio in code,
 * waits for a Watchlist price to change, and makes the Quote Grid open its alert window. The row
 * helpers find a table row by its quote symbol.
 */
package com.evveren.module.screamer;

import static com.evveren.connection.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioStock;
import com.evveren.connection.PortfolioStore;
import com.evveren.connection.StandIns;
import com.evveren.module.one.OneModule;
import com.evveren.module.one.ViewFrame;
import com.evveren.module.Module;
import com.evveren.module.screamer.table.StockRow;
import com.evveren.module.screamer.table.StockTable;
import com.evveren.module.screamer.window.AlertWindow;
import com.evveren.module.watchlist.WatchlistModule;
import com.fendafen.component.XEvent;
import com.fendafen.object.XString;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.Market;

/** Job 2: the sample CSV, its import into a portfolio, the Quote Grid's live rows and the export. */
class ScreamerJobTest {

    @AfterAll
    static void release() throws Exception {
        StandIns.release();
    }

    /**
     * As an instance field, this directory is created fresh for each test.
     */
    @TempDir
    Path dir;

    @Test
    void importedPortfolioShowsLiveQuotesAndExports() throws Exception {
        OneModule program = StandIns.program();
        XEvent event = new XEvent();
        event.parameter = new XString(dir.resolve("sample.csv").toString());
        // The same event, holding the same path, is used for the sample and the import, so the
        // import reads the file just written.
        program.toolbar.onAction(new XString("sampleCSV"), program, event);
        assertTrue(Files.readString(dir.resolve("sample.csv")).contains("AAPL"));

        int before = PortfolioStore.getInstance().size();
        program.toolbar.onAction(new XString("importCSV"), program, event);
        // The import adds exactly one portfolio, and the new portfolio is taken as the last one in
        // the store.
        assertEquals(before + 1, PortfolioStore.getInstance().size());
        Portfolio imported = PortfolioStore.getInstance().get(PortfolioStore.getInstance().size() - 1);

        ViewFrame frame = program.addModule(2, null, null);
        ScreamerModule screamer = (ScreamerModule) frame.module;
        waitFor(() -> !screamer.isLoading(), "the Quote Grid");
        screamer.setPortfolio(imported);
        waitFor(() -> row(screamer, "SPY") != null && row(screamer, "AAPL") != null && row(screamer, "AAPL").quote.lastPrice > 0, "live rows");
        StockRow aapl = row(screamer, "AAPL");
        // The last price must be within 1% of the market price, and the share count of 100 comes
        // from the sample file.
        assertEquals(Market.price("AAPL"), aapl.quote.lastPrice, aapl.quote.lastPrice * 0.01);
        assertEquals(100, aapl.alert.shares, 0.001);

        Path export = dir.resolve("export.csv");
        screamer.table.exportToCSV(new XString(export.toString()));
        String text = Files.readString(export);
        assertTrue(text.contains("AAPL") && text.contains("MSFT") && text.contains("SPY"), text);
    }

    /** A Watchlist shows a portfolio's rows with moving quotes; a Quote Grid pops its alerts window when a price alert is hit. */
    @Test
    void watchlistShowsLiveRowsAndQuoteGridOpensAlerts() throws Exception {
        OneModule program = StandIns.program();
        Portfolio watch = new Portfolio("Watch", null);
        watch.add(new PortfolioStock("GOOG", 0, null));
        PortfolioStock amzn = watch.add(new PortfolioStock("AMZN", 0, null));
        // A high level of 1 on the second stock is what later leaves its row with hasAlert set.
        amzn.high = 1;
        PortfolioStore.getInstance().add(watch);

        WatchlistModule watchlist = (WatchlistModule) program.addModule(Module.MODULE_WATCHLIST, null, null).module;
        waitFor(() -> !watchlist.isLoading(), "the Watchlist");
        watchlist.setPortfolio(watch);
        waitFor(() -> row(watchlist.table, "GOOG") != null && row(watchlist.table, "GOOG").quote.lastPrice > 0, "the Watchlist's GOOG row");
        double first = row(watchlist.table, "GOOG").quote.lastPrice;
        // Comparing against the first price seen shows that quotes keep updating after the
        // snapshot.
        waitFor(() -> row(watchlist.table, "GOOG").quote.lastPrice != first, "a live GOOG update");

        ScreamerModule screamer = (ScreamerModule) program.addModule(Module.MODULE_SCREAMER, null, null).module;
        waitFor(() -> !screamer.isLoading(), "the Quote Grid");
        ((ScreamerScheme) screamer.getScheme()).showAlertPopup = true;
        screamer.setPortfolio(watch);
        AlertWindow alerts = (AlertWindow) field(StockTable.class, "alertWindow").get(screamer.table);
        waitFor(() -> alerts.getVisible(), "the alerts window");
        assertTrue(row(screamer.table, "AMZN").hasAlert);
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static StockRow row(StockTable table, String symbol) {
        // Rows without a quote are skipped, and the first row whose quote symbol matches is
        // returned; null means the row is not there yet, which the waitFor conditions rely on.
        for (int i = 0; i < table.stocks.size(); i++) {
            StockRow row = table.stocks.get(i);
            if (row.quote != null && row.quote.symbol.isEqual(symbol))
                return row;
        }
        return null;
    }

    static StockRow row(ScreamerModule screamer, String symbol) {
        for (int i = 0; i < screamer.table.stocks.size(); i++) {
            StockRow row = screamer.table.stocks.get(i);
            if (row.quote != null && row.quote.symbol.isEqual(symbol))
                return row;
        }
        return null;
    }
}
