package com.evveren.module.chart;

import static com.evveren.connection.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.NewsStory;
import com.evveren.connection.Quote;
import com.evveren.connection.StandIns;
import com.evveren.module.Module;
import com.evveren.module.chart.data.StockData;
import com.evveren.module.chartGrid.ChartGridModule;
import com.evveren.module.one.OneModule;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.object.XDate;
import com.fendafen.object.XString;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.Market;

/** Job 7: Chart, Chart Grid and the Tearsheet on history and live quotes; a custom range survives save and restore. */
class ChartJobTest {

    @AfterAll
    static void release() throws Exception {
        StandIns.release();
    }

    @TempDir
    Path dir;

    static Module open(int type, Object symbol) throws Exception {
        Module module = StandIns.program().addModule(type, symbol, null).module;
        waitFor(() -> !module.isLoading(), "module " + type + " to build");
        return module;
    }

    static boolean filled(ChartHandler handler, String symbol) {
        StockData stocks = handler.stocks;
        return stocks.symbol != null && stocks.symbol.isEqual(symbol) && !stocks.isLoading && stocks.size() > 10 && stocks.quote != null && stocks.quote.lastPrice > 0;
    }

    @Test
    void chartDrawsHistoryAndLiveQuoteAndExports() throws Exception {
        ChartModule chart = (ChartModule) open(Module.MODULE_CHART, "NVDA");
        waitFor(() -> filled(chart.handler, "NVDA"), "the NVDA chart");
        assertEquals(Market.price("NVDA"), chart.handler.stocks.quote.lastPrice, Market.price("NVDA") * 0.01);

        chart.handler.exportToCSV(new XString(dir.resolve("nvda.csv").toString()));
        assertTrue(Files.readAllLines(dir.resolve("nvda.csv")).size() > 10);
        chart.handler.exportToPNG(new XString(dir.resolve("nvda.png").toString()));
        assertTrue(Files.size(dir.resolve("nvda.png")) > 1000);
    }

    /** Duration -1 keeps its start and end in the saved settings, and restoring them loads that range. */
    @Test
    void customRangeIsSavedAndRestored() throws Exception {
        OneModule program = StandIns.program();
        ChartModule chart = (ChartModule) open(Module.MODULE_CHART, "BA");
        ChartScheme scheme = (ChartScheme) chart.getScheme();
        XDate end = com.evveren.connection.Connection.getInstance().serverTime().getDateAgo(7 * 1440);
        scheme.end = end;
        scheme.start = end.derive(-30L * 24 * 3600000);
        scheme.duration = -1;
        scheme.interval = 86400;
        XJsonObject saved = scheme.buildSettings(false);

        ChartModule restored = (ChartModule) program.control.active.addModule(Module.MODULE_CHART, saved, false, null).module;
        waitFor(() -> !restored.isLoading() && filled(restored.handler, "BA"), "the restored custom-range chart");
        assertEquals(-1, ((ChartScheme) restored.getScheme()).duration);
        assertTrue(restored.handler.stocks.end.compareDate(end) == 0);

        saved.get("charts").set("symbols", "CAT");
        ChartGridModule grid = (ChartGridModule) program.control.active.addModule(Module.MODULE_CHART_GRID, saved, false, null).module;
        waitFor(() -> !grid.isLoading() && grid.handlers.size() > 0 && filled(grid.handlers.get(0), "CAT"), "the restored custom-range grid");
    }

    @Test
    void tearsheetShowsQuoteChartAndNews() throws Exception {
        Module tearsheet = open(Module.MODULE_TEARSHEET, "MSFT");
        waitFor(() -> {
            Quote quote = (Quote) get(tearsheet, "quote");
            return quote != null && quote.lastPrice > 0 && filled((ChartHandler) get(tearsheet, "handler"), "MSFT");
        }, "the Tearsheet's quote and chart");
        Object news = get(tearsheet, "news");
        waitFor(() -> story((XArray<?>) get(news, "filtered")) != null, "the Tearsheet's MSFT news");
    }

    static NewsStory story(XArray<?> rows) {
        for (int i = 0; i < rows.size(); i++)
            if (((NewsStory) rows.get(i)).type != NewsStory.NEWS_TYPE_CUSTOM && ((NewsStory) rows.get(i)).symbols.contains(new XString("MSFT")))
                return (NewsStory) rows.get(i);
        return null;
    }

    static Object get(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
