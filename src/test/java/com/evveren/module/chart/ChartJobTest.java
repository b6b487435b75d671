package com.evveren.module.chart;

import static com.evveren.connection.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.NewsStory;
import com.evveren.connection.Quote;
import com.evveren.connection.StandIns;
import com.evveren.module.Module;
import com.evveren.module.chart.data.StockData;
import com.evveren.module.chart.indicator.Compare;
import com.evveren.module.chart.indicator.Indicator;
import com.evveren.module.chart.indicator.IndicatorData;
import com.evveren.module.chart.indicator.IndicatorInfo;
import com.evveren.module.chart.indicator.IndicatorWindow;
import com.evveren.module.chart.indicator.RSI;
import com.evveren.module.chartGrid.ChartGridModule;
import com.evveren.module.one.OneModule;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XEvent;
import com.fendafen.component.XTextBox;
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

    /**
     * JUnit gives each test its own temporary directory for the exported files.
     */
    @TempDir
    Path dir;

    static Module open(int type, Object symbol) throws Exception {
        Module module = StandIns.program().addModule(type, symbol, null).module;
        waitFor(() -> !module.isLoading(), "module " + type + " to build");
        return module;
    }

    /**
     * Data is ready only when all of these hold: the symbol matches, loading has ended, there are
     * more than ten entries, and a quote has a positive price.
     */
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
        // More than ten lines shows the history was written, and over 1000 bytes of PNG shows an
        // image was rendered.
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
        // The range ends 7 * 1440 = 10080 units (as getDateAgo counts them) before server time and
        // starts 30 × 24 × 3600000 = 2,592,000,000 ms earlier.
        XDate end = com.evveren.connection.Connection.getInstance().serverTime().getDateAgo(7 * 1440);
        scheme.end = end;
        scheme.start = end.derive(-30L * 24 * 3600000);
        scheme.duration = -1;
        scheme.interval = 86400;
        XJsonObject saved = scheme.buildSettings(false);

        // Restored from the saved object alone, with the same false flag a workspace restore uses.
        ChartModule restored = (ChartModule) program.control.active.addModule(Module.MODULE_CHART, saved, false, null).module;
        waitFor(() -> !restored.isLoading() && filled(restored.handler, "BA"), "the restored custom-range chart");
        assertEquals(-1, ((ChartScheme) restored.getScheme()).duration);
        // compareDate of 0 means the restored end is the same date as the saved one.
        assertTrue(restored.handler.stocks.end.compareDate(end) == 0);

        // The same saved settings, with only the symbols changed, feed a chart grid, whose first
        // handler must load CAT.
        saved.get("charts").set("symbols", "CAT");
        ChartGridModule grid = (ChartGridModule) program.control.active.addModule(Module.MODULE_CHART_GRID, saved, false, null).module;
        waitFor(() -> !grid.isLoading() && grid.handlers.size() > 0 && filled(grid.handlers.get(0), "CAT"), "the restored custom-range grid");
    }

    @Test
    void tearsheetShowsQuoteChartAndNews() throws Exception {
        Module tearsheet = open(Module.MODULE_TEARSHEET, "MSFT");
        waitFor(() -> {
            // Both fields are read again on every poll because the Tearsheet may fill them after
            // it is built.
            Quote quote = (Quote) get(tearsheet, "quote");
            return quote != null && quote.lastPrice > 0 && filled((ChartHandler) get(tearsheet, "handler"), "MSFT");
        }, "the Tearsheet's quote and chart");
        Object news = get(tearsheet, "news");
        // Polls until the news list has a story, not of the custom type, that names MSFT.
        waitFor(() -> story((XArray<?>) get(news, "filtered")) != null, "the Tearsheet's MSFT news");
    }

    /** Chart types, an RSI and a compare from the toolbar's indicator window, and a trend line drawn on the chart, kept on restore. */
    @Test
    void chartTypesIndicatorsCompareAndAnnotation() throws Exception {
        ChartModule chart = (ChartModule) open(Module.MODULE_CHART, "AAPL");
        waitFor(() -> filled(chart.handler, "AAPL"), "the AAPL chart");
        ChartScheme scheme = (ChartScheme) chart.getScheme();
        for (ChartToolbarInfo type : ChartToolbar.LINE_TYPES) {
            // Each line type is applied through the toolbar action, must become the scheme's
            // chartType, and must still render a PNG.
            chart.toolbar.onAction(new XString("line:" + type.value), chart.toolbar, new XEvent());
            assertEquals(type.value, scheme.chartType);
            assertTrue(chart.handler.getPNG().getHeight() > 0);
        }

        Indicator rsi = addIndicator(chart, RSI.RSI_INFO, null);
        // RSI values must lie between 0 and 100.
        assertTrue(rsi.last(0) != null && rsi.last(0).value >= 0 && rsi.last(0).value <= 100);
        Indicator compare = addIndicator(chart, Compare.C_INFO, "MSFT");
        waitFor(() -> compare.last(0) != null, "the MSFT compare line");
        assertEquals("MSFT", String.valueOf(compare.getSymbol()));

        // The test sets this edit mode, after which a press, drag and release from 40,40 to
        // 200,120 must add exactly one annotation. The same event is reused with moved
        // coordinates.
        scheme.editMode = 3;
        int before = chart.handler.chart.annotations.size();
        XEvent event = new XEvent();
        event.x = 40;
        event.y = 40;
        chart.handler.chart.onPress(null, chart.handler.chart, event);
        event.x = 200;
        event.y = 120;
        chart.handler.chart.onDrag(null, chart.handler.chart, event);
        chart.handler.chart.onRelease(null, chart.handler.chart, event);
        assertEquals(before + 1, chart.handler.chart.annotations.size());

        XJsonObject saved = scheme.buildSettings(false);
        ChartModule restored = (ChartModule) StandIns.program().control.active.addModule(Module.MODULE_CHART, saved, false, null).module;
        waitFor(() -> !restored.isLoading() && filled(restored.handler, "AAPL"), "the restored chart");
        assertEquals(scheme.chartType, ((ChartScheme) restored.getScheme()).chartType);
        // Two indicators, the RSI and the compare, must come back from the saved settings.
        assertEquals(2, restored.handler.indicators.size());
        assertEquals(before + 1, restored.handler.chart.annotations.size());

        // closing the chart releases the data that the compare requested for its own symbol
        Field stocks = Indicator.class.getDeclaredField("stocks");
        stocks.setAccessible(true);
        // The compare's data is taken before destroy, so it can be checked afterwards for a
        // cleared symbol.
        StockData compared = (StockData) stocks.get(compare);
        chart.destroy();
        assertNull(compared.symbol, "the compare's MSFT data is still requested");
    }

    /** Picks the indicator in the toolbar's list, types the first value (if given) and presses Add. */
    static Indicator addIndicator(ChartModule chart, IndicatorInfo info, String value) throws Exception {
        // The toolbar's "indicator:" action takes the position in IndicatorData.INDICATORS; a
        // missing info gives -1.
        int index = java.util.Arrays.asList(IndicatorData.INDICATORS).indexOf(info);
        chart.toolbar.onAction(new XString("indicator:" + index), chart.toolbar, new XEvent());
        IndicatorWindow window = (IndicatorWindow) get(chart.toolbar, "indicatorWindow");
        if (value != null)
            ((XTextBox) get(window, "value1")).setText(value);
        window.onAction(new XString("add"), window, new XEvent());
        // Takes the last indicator in the list as the one just added, and the identity check on
        // info confirms it.
        Indicator added = chart.handler.indicators.get(chart.handler.indicators.size() - 1);
        assertTrue(added.info == info);
        return added;
    }

    /**
     * Returns the first non-custom story naming MSFT, or null so a caller's wait keeps polling.
     */
    static NewsStory story(XArray<?> rows) {
        for (int i = 0; i < rows.size(); i++)
            if (((NewsStory) rows.get(i)).type != NewsStory.NEWS_TYPE_CUSTOM && ((NewsStory) rows.get(i)).symbols.contains(new XString("MSFT")))
                return (NewsStory) rows.get(i);
        return null;
    }

    /**
     * Searches only fields declared by the object's own class. Failures become AssertionError so
     * lambdas can call it without handling checked exceptions.
     */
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
