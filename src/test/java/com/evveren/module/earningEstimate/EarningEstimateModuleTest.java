package com.evveren.module.earningEstimate;

import static com.evveren.module.ModulePages.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.module.ModulePages;
import com.evveren.module.futureChain.FuturesChainChart.ExtraDataList;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JList;

import org.junit.jupiter.api.Test;

/**
 * Earning Estimates (type 21) in the program started on the stand-ins: the quarterly and annual
 * terms, the mean estimate chart and its extra values.
 */
class EarningEstimateModuleTest {

    private static List<String> extraNames(EarningEstimateChart chart) {
        List<String> names = new ArrayList<>();
        for (ExtraDataList list : chart.getExtraDataContainer()) names.add(list.getName());
        return names;
    }

    @Test
    void quarterlyAndAnnualMeanEstimatesWithTheirExtraValues() throws Exception {
        EarningEstimateModule module = ModulePages.open(21, "MSFT");
        EarningEstimatePanel panel = field(module, "panel");
        EarningEstimateChart chart = field(panel, "chart");
        assertTrue(chart.getSymbol().startsWith("MSFT (Quarterly;"), chart.getSymbol());
        int points = ((List<?>) field(chart, "dataList")).size();
        assertTrue(points > 50, "a year of weekly consensus values: " + points);
        assertEquals(List.of("Number of Analysts", "Standard Deviation", "Low", "Median", "High", "Mean"), extraNames(chart));
        for (ExtraDataList list : chart.getExtraDataContainer()) assertEquals(points, list.size(), list.getName());

        JList<?> terms = field(panel, "list");
        terms.setSelectedIndex(2);
        assertTrue(chart.getSymbol().startsWith("MSFT (Annually;"), chart.getSymbol());
        assertEquals(6, extraNames(chart).size());
        ModulePages.close(module);
    }

    /** Fails before the mend of build, which loaded the ticker "null" without saved settings. */
    @Test
    void withoutSavedSettingsTheDefaultTickerIsLoaded() throws Exception {
        EarningEstimateModule module = ModulePages.restore(21, null);
        assertEquals("GOOG", module.getSymbol());
        EarningEstimateChart chart = field(field(module, "panel"), "chart");
        assertTrue(chart.getSymbol().startsWith("GOOG (Quarterly;"), chart.getSymbol());
        ModulePages.close(module);
    }
}
