package com.evveren.module.screamer;

import static com.evveren.connection.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioStore;
import com.evveren.connection.StandIns;
import com.evveren.module.one.OneModule;
import com.evveren.module.one.ViewFrame;
import com.evveren.module.screamer.table.StockRow;
import com.fendafen.component.XEvent;
import com.fendafen.object.XString;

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

    @TempDir
    Path dir;

    @Test
    void importedPortfolioShowsLiveQuotesAndExports() throws Exception {
        OneModule program = StandIns.program();
        XEvent event = new XEvent();
        event.parameter = new XString(dir.resolve("sample.csv").toString());
        program.toolbar.onAction(new XString("sampleCSV"), program, event);
        assertTrue(Files.readString(dir.resolve("sample.csv")).contains("AAPL"));

        int before = PortfolioStore.getInstance().size();
        program.toolbar.onAction(new XString("importCSV"), program, event);
        assertEquals(before + 1, PortfolioStore.getInstance().size());
        Portfolio imported = PortfolioStore.getInstance().get(PortfolioStore.getInstance().size() - 1);

        ViewFrame frame = program.addModule(2, null, null);
        ScreamerModule screamer = (ScreamerModule) frame.module;
        waitFor(() -> !screamer.isLoading(), "the Quote Grid");
        screamer.setPortfolio(imported);
        waitFor(() -> row(screamer, "SPY") != null && row(screamer, "AAPL") != null && row(screamer, "AAPL").quote.lastPrice > 0, "live rows");
        StockRow aapl = row(screamer, "AAPL");
        assertEquals(Market.price("AAPL"), aapl.quote.lastPrice, aapl.quote.lastPrice * 0.01);
        assertEquals(100, aapl.alert.shares, 0.001);

        Path export = dir.resolve("export.csv");
        screamer.table.exportToCSV(new XString(export.toString()));
        String text = Files.readString(export);
        assertTrue(text.contains("AAPL") && text.contains("MSFT") && text.contains("SPY"), text);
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
