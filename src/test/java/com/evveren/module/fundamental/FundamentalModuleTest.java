/*
 * Opens Company Fundamentals on AAPL and checks the indicator list, the latest quarterly revenue
 * and its history chart. It then checks a ratio that falls back to trailing-twelve-month values
 * and the decoded corporate event titles. open waits until the toolbar button is enabled and the
 * first indicator's title has loaded, and close releases the module afterwards. title and select
 * read and drive the panel's private fields by reflection.
 */
package com.evveren.module.fundamental;

import static com.evveren.connection.StandIns.waitFor;
import static com.evveren.module.ModulePages.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.module.ModulePages;
import com.fendafen.component.XComponent;
import com.fendafen.component.XLabel;
import com.fendafen.component.XListBox;
import com.fendafen.object.XString;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Company Fundamentals (type 19) in the program started on the stand-ins: the indicator list, the
 * latest value and history chart of an indicator, and the decoded corporate events.
 */
class FundamentalModuleTest {
    private static FundamentalModule module;
    private static FundamentalPanel panel;

    @BeforeAll
    static void open() throws Exception {
        module = ModulePages.open(19, "AAPL");
        panel = field(module, "panel");
        XComponent go = field(field(module, "toolbar"), "stockButton");
        // Both conditions are needed: the button alone can be enabled before the title shows the
        // first indicator, Revenues.
        waitFor(() -> go.getEnabled() && title().contains("Revenues"), "the first indicator loaded");
    }

    @AfterAll
    static void close() {
        ModulePages.close(module);
    }

    /**
     * Wraps the checked reflection exception in an AssertionError so this can be called inside
     * waitFor's lambda.
     */
    private static String title() {
        try {
            return String.valueOf(((XLabel) field(panel, "title")).getText());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Checks the entry whose trimmed text equals the name and fires the panel's "tools" action; an
     * unknown name throws.
     */
    private static void select(String name) throws Exception {
        XListBox tools = field(panel, "tools");
        for (int i = 0; i < tools.size(); i++)
            if (tools.get(i).toString().trim().equals(name)) {
                tools.setCheckedIndex(i);
                panel.onAction(new XString("tools"), null, null);
                return;
            }
        throw new AssertionError("no indicator " + name);
    }

    @Test
    void latestValueAndHistoryOfIndicatorsAndTheCorporateEvents() throws Exception {
        int indicators = 0;
        // The list holds one header per category plus every indicator of each category, so its
        // size is the category count plus the sum of the array lengths.
        for (String[] category : FundamentalDataProcessor.Indicator) indicators += category.length;
        assertEquals(FundamentalDataProcessor.Category.length + indicators, ((XListBox) field(panel, "tools")).size());

        LocalDate today = LocalDate.now();
        // The last day of the previous quarter: for a day in May, (5 - 1) / 3 * 3 + 1 = 4, so
        // April 1, minus one day, gives March 31.
        LocalDate quarter = today.withDayOfMonth(1).withMonth((today.getMonthValue() - 1) / 3 * 3 + 1).minusDays(1);
        assertTrue(title().contains(quarter.toString()), "the latest quarter's revenue: " + title());
        FundamentalChart chart = field(panel, "chart");
        // Twelve quarterly points of history.
        assertEquals(12, ((List<?>) field(chart, "dataList")).size());
        assertTrue(chart.getSymbol().startsWith("AAPL (Most-Recent Quarterly;"), chart.getSymbol());

        // ratios have no quarterly values: the next dimensions are tried
        select("Price to Earnings Ratio");
        assertTrue(chart.getSymbol().startsWith("AAPL (Most-Recent Trailing 12 Months;"), chart.getSymbol());

        select("Material Corporate Events");
        // The events' item codes show as their descriptions in the title.
        assertTrue(title().contains("Results of Operations and Financial Condition") && title().contains("Financial Statements and Exhibits"), title());
    }
}
