/*
 * Opens the Tearsheet (type 29) and Ticker Comparison (type 31) modules through ModulePages and
 * waits on their private fields. It checks fundamentals values, the financial chart series and the
 * competitor links. It also checks that a fund symbol opens a browser frame (type 16) instead of a
 * Tearsheet. Each test closes the module or frame it opened.
 */
package com.evveren.module.tearsheet;

import static com.evveren.connection.StandIns.waitFor;
import static com.evveren.module.ModulePages.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.Connection;
import com.evveren.connection.Fundamentals;
import com.evveren.connection.StandIns;
import com.evveren.module.ModulePages;
import com.evveren.module.browser.BrowserModule;
import com.evveren.module.comparison.ComparisonModule;
import com.evveren.module.one.OneModule;
import com.evveren.module.one.ViewFrame;
import com.evveren.module.tearsheet.window.BarChartWindow;
import com.fendafen.collection.XArray;
import com.fendafen.component.XHyperlink;
import com.fendafen.object.XString;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The research services behind the Tearsheet (type 29) and Ticker Comparison (type 31): company
 * and fund fundamentals, the financial charts, competitors, and the fund research link.
 */
class TearsheetResearchTest {

    private static Fundamentals fundamentals(TearsheetModule tearsheet) {
        try {
            Fundamentals f = field(tearsheet, "fundamentals");
            // Returns null until the fundamentals hold a Name, so waits treat a partly filled
            // object as not ready; reflection errors become AssertionError for use inside lambdas.
            return f != null && f.contains("Name") ? f : null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void companyFundamentalsAndFinancialCharts() throws Exception {
        TearsheetModule tearsheet = ModulePages.open(29, "JNJ");
        waitFor(() -> fundamentals(tearsheet) != null && !fundamentals(tearsheet).competitors.isEmpty(), "the fundamentals");
        Fundamentals f = fundamentals(tearsheet);
        assertEquals("Johnson & Johnson", f.get("Name").toString());
        assertEquals(0.69, f.getDouble("GrossIncomeMargin", 0), 1e-9, "a percentage as a fraction");
        assertTrue(f.getDouble("MarketCapitalization", 0) > 1e11, "millions scaled");
        assertTrue(f.competitors.contains(new XString("PFE")), "a peer in the same sector");
        assertTrue(f.constituents.contains(new XString("SPY")) && !f.isFund, "held by an ETF");
        assertTrue(f.get("next_earnings") != null && f.get("mean_recommendation") != null);

        // The chart window is built directly rather than through the module, and it is ready once
        // every chart in its charts array has values.
        BarChartWindow window = new BarChartWindow(tearsheet, (TearsheetScheme) tearsheet.getScheme(), "Financial Charts for JNJ", new XString("JNJ"));
        Object[] charts = field(window, "charts");
        waitFor(() -> {
            try {
                for (Object chart : charts)
                    if (field(chart, "values") == null) return false;
                return true;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, "the quarterly and yearly series");
        // The first chart is expected to have eight values and the second five.
        assertEquals(8, ((XArray<?>) field(charts[0], "values")).size());
        assertEquals(5, ((XArray<?>) field(charts[1], "values")).size());
        // Unregisters the window from the symbol's fundamentals updates before the module closes.
        Connection.getInstance().removeFundamentalsListener(new XString("JNJ"), window);
        ModulePages.close(tearsheet);
    }

    @Test
    void fundFundamentalsWithItsHoldings() throws Exception {
        TearsheetModule tearsheet = ModulePages.open(29, "QQQ");
        waitFor(() -> tearsheetFund(tearsheet), "the fund's fundamentals");
        Fundamentals f = field(tearsheet, "fundamentals");
        assertTrue(f.constituents.contains(new XString("AAPL")) && !f.sectors.isEmpty() && !f.holdings.isEmpty());
        double total = 0;
        // Holding values are summed, and they must total 1 within 0.01, for example 0.7 + 0.3.
        for (int i = 0; i < f.holdings.size(); i++) total += f.holdings.get(i).value;
        assertEquals(1.0, total, 0.01, "holdings weights");
        ModulePages.close(tearsheet);
    }

    private static boolean tearsheetFund(TearsheetModule tearsheet) {
        try {
            Fundamentals f = field(tearsheet, "fundamentals");
            return f != null && f.isFund;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void competitorsInTickerComparison() throws Exception {
        ComparisonModule comparison = ModulePages.open(31, "MSFT");
        List<String> links = new ArrayList<>();
        waitFor(() -> {
            // Each poll rebuilds the list from scratch, so links seen by the assertions come from
            // a single scan.
            links.clear();
            try {
                for (XHyperlink link : ModulePages.find(field(comparison, "competitors"), XHyperlink.class)) links.add(link.getText().toString());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return !links.isEmpty();
        }, "competitor links");
        // The competitors must include a peer and exclude the symbol itself.
        assertTrue(links.contains("AAPL") && !links.contains("MSFT"), links.toString());
        ModulePages.close(comparison);
    }

    @Test
    void aFundOpensItsResearchPage() throws Exception {
        StandIns.program();
        // A null from addModule means no Tearsheet frame was added; the browser frame is then
        // looked up once in the active view by type 16.
        assertNull(OneModule.get().addModule(29, ":GRNIX", null), "a fund opens its research page instead of a Tearsheet");
        ViewFrame browser = OneModule.get().control.active.find(16);
        waitFor(() -> browser != null && !browser.module.isLoading(), "the research page");
        // The link must end with the fund research path, and the symbol's leading colon may appear
        // either raw or percent-encoded as %3A.
        assertTrue(((BrowserModule) browser.module).getLink().toString().matches(".*/research/fund\\?symbol=(:|%3A)GRNIX"), ((BrowserModule) browser.module).getLink().toString());
        // Sends the frame's own close action, so the browser frame does not stay open for later
        // tests.
        browser.onAction(new XString("close"), null, null);
    }
}
