package com.evveren.module.earningEstimate;

import static com.evveren.module.ModulePages.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.StandIns;
import com.evveren.module.ModulePages;
import com.evveren.module.futureChain.FuturesChainChart.ExtraDataList;
import com.evveren.utils.Helper;

import java.io.File;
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

    /** The developer main in a JVM of its own, signed in by system properties against the web stand-in: its output. */
    private static String runMain(String auth) throws Exception {
        StandIns.connect();
        Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-DUSER=alice", "-DAUTH=" + auth,
                "-DEARNING_ESTIMATE_API_URL=http://localhost:" + StandIns.web.getPort() + "/quandl/getQuandl.php?user=##USER##&auth=##AUTH##",
                EarningEstimateDataProcessor.class.getName()).redirectErrorStream(true).start();
        return new String(child.getInputStream().readAllBytes());
    }

    /** Fails before main took its login from system properties: it threw on the null user. */
    @Test
    void developerMainPrintsTheAnnualDatasetAndAWrongPasswordIsRefused() throws Exception {
        String out = runMain(Helper.getHashedPassword("alice123"));
        assertTrue(out.contains("Data map size=53"), out);
        assertTrue(runMain("wrong").contains("response code: 403"));
    }
}
