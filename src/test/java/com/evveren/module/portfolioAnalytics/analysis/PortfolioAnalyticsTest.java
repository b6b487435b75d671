/*
 * Opens the analytics module (type 39) on portfolio index 0 and goes through its three tabs,
 * reading each analysis' JSON replies with the reflective field helper. For each tab it checks
 * sums, lengths and signs. A later tab is selected with show only after the previous tab has its
 * data.
 */
package com.evveren.module.portfolioAnalytics.analysis;

import static com.evveren.connection.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.StandIns;
import com.evveren.module.one.OneModule;
import com.evveren.module.portfolioAnalytics.PortfolioAnalyticsModule;
import com.fendafen.collection.XJsonArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.object.XString;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/** Portfolio Analytics (type 39) on alice's first portfolio: the four queries of the analysis service of the web stand-in. */
class PortfolioAnalyticsTest {

    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void show(PortfolioAnalyticsModule module, int tab) {
        // Sets the checked tab and then sends the same "tabs" action that a user's selection
        // would.
        module.tabs.setCheckedIndex(tab);
        module.onAction(new XString("tabs"), module.tabs, null);
    }

    @Test
    void performanceRiskAndOptimizationOfThePortfolio() {
        try {
            // StandIns.program throws a checked exception, and this test method declares none, so
            // the exception is wrapped.
            StandIns.program();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        PortfolioAnalyticsModule module = (PortfolioAnalyticsModule) OneModule.get().addModule(39, 0, null).module;
        waitFor(() -> !module.isLoading(), "the analytics module");
        String[] tickers = module.getTickers().split(",");
        // More than one ticker is required so that the per-ticker count of VaR contributions is a
        // real check.
        assertTrue(tickers.length > 1, module.getTickers());
        PerformanceAnalysis performance = (PerformanceAnalysis) module.tabs.get(0);
        waitFor(() -> field(performance, "jsonHistorical") != null && field(performance, "jsonFundamentals") != null, "performance");
        XJsonObject fundamentals = field(performance, "jsonFundamentals");
        double weight = 0;
        XJsonArray sectors = fundamentals.getArray("portfolioBreakdown");
        // Sector weights are summed, with a missing weight counted as 0; the total must be 1
        // within 0.001, for example 0.55 + 0.45.
        for (int i = 0; i < sectors.size(); i++)
            weight += sectors.get(i).getDouble("weight", 0);
        assertEquals(1, weight, 0.001);
        XJsonObject history = field(performance, "jsonHistorical");
        // The benchmark series must have one daily return for each portfolio daily return.
        assertTrue(history.getArray("historicalDailyReturn").size() > 400, "two years of daily returns");
        assertEquals(history.getArray("historicalDailyReturn").size(), history.getArray("benchmarkDailyReturn").size());

        show(module, 1);
        RiskAnalysis risk = (RiskAnalysis) module.tabs.get(1);
        waitFor(() -> field(risk, "jsonRiskHistogram") != null, "risk");
        XJsonArray contributions = ((XJsonObject) field(risk, "jsonRiskVar")).getArray("marginalVaRAndComponentVaR");
        // One marginal and component VaR entry is expected per ticker.
        assertEquals(tickers.length, contributions.size());

        show(module, 2);
        OptimizationAnalysis optimization = (OptimizationAnalysis) module.tabs.get(2);
        waitFor(() -> field(optimization, "jsonOptAllocation") != null, "optimization");
        XJsonArray portfolios = field(optimization, "jsonOptAllocation");
        // Each optimized portfolio's weights must sum to 1 within 0.01; in portfolios of type "L",
        // every weight must also be 0 or above.
        for (int i = 0; i < portfolios.size(); i++) {
            XJsonArray assets = portfolios.get(i).getArray("assetAllocation");
            double sum = 0;
            for (int j = 0; j < assets.size(); j++) {
                sum += assets.get(j).getDouble("weight", 0);
                if (portfolios.get(i).getString("type", "").isEqual("L"))
                    assertTrue(assets.get(j).getDouble("weight", 0) >= 0);
            }
            assertEquals(1, sum, 0.01, portfolios.get(i).getString("id", "").toString());
        }
        // The efficient frontier reply must hold exactly two entries.
        assertEquals(2, ((XJsonArray) field(optimization, "jsonOptFrontier")).size());
    }
}
