package com.evveren.module;

import static com.evveren.connection.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioStock;
import com.evveren.connection.PortfolioStore;
import com.evveren.connection.Quote;
import com.evveren.connection.StandIns;
import com.evveren.module.comparison.ComparisonModule;
import com.evveren.module.currency.CurrencyModule;
import com.evveren.module.one.OneModule;
import com.evveren.module.snapQuote.SnapQuoteModule;
import com.evveren.module.summary.SummaryListItem;
import com.evveren.module.summary.SummaryModule;
import com.evveren.module.timeAndSales.TimeAndSalesModule;
import com.evveren.module.topActive.TopActiveModule;
import com.fendafen.collection.XArray;

import java.lang.reflect.Field;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import stubs.Market;

/** Job 4: Snap Quote, Time & Sales, Top Movers on the portfolios, Market Summary, Ticker Comparison and the Currencies matrix. */
class QuoteModulesTest {

    /**
     * Runs once, after every test in the class has finished.
     */
    @AfterAll
    static void release() throws Exception {
        StandIns.release();
    }

    /**
     * Polls isLoading until it turns false, so each caller gets a built module; the wait's message
     * names the type that did not finish.
     */
    static Module open(int type, Object symbol) throws Exception {
        OneModule program = StandIns.program();
        Module module = program.addModule(type, symbol, null).module;
        waitFor(() -> !module.isLoading(), "module " + type + " to build");
        return module;
    }

    /**
     * Null-safe, so it can be polled before the quote exists. The quote must carry the symbol and
     * a last price strictly less than 1% away from Market.price. For example, a market price of
     * 100 accepts 99.01 through 100.99.
     */
    static boolean near(Quote quote, String symbol) {
        return quote != null && quote.symbol.isEqual(symbol) && Math.abs(quote.lastPrice - Market.price(symbol)) < Market.price(symbol) * 0.01;
    }

    @Test
    void snapQuoteAndTimeAndSalesFollowTheSymbol() throws Exception {
        SnapQuoteModule snap = (SnapQuoteModule) open(Module.MODULE_SNAP_QUOTE, "AAPL");
        waitFor(() -> near(snap.quote, "AAPL"), "the Snap Quote of AAPL");

        TimeAndSalesModule sales = (TimeAndSalesModule) open(Module.MODULE_TIME_AND_SALES, "MSFT");
        assertEquals("MSFT", sales.symbol.toString());
        // Reaches the tick list by reflection: the module's private sales field holds a
        // TimeAndSalesPanel, and that panel's history field is the list polled below.
        @SuppressWarnings("unchecked")
        XArray<Quote> ticks = (XArray<Quote>) field(Class.forName("com.evveren.module.timeAndSales.TimeAndSalesPanel"), "history").get(field(TimeAndSalesModule.class, "sales").get(sales));
        // At least two ticks shows that updates keep arriving after the first.
        waitFor(() -> ticks.size() >= 2, "live ticks");
        assertTrue(ticks.get(0).symbol.isEqual("MSFT") && ticks.get(0).lastPrice > 0);
    }

    @Test
    void topMoversOnThePortfoliosList() throws Exception {
        // Adds a portfolio with two symbols to the shared store, so that Top Movers in
        // "portfolios" mode has symbols to quote.
        Portfolio movers = new Portfolio("Movers", null);
        movers.add(new PortfolioStock("XOM", 0, null));
        movers.add(new PortfolioStock("CVX", 0, null));
        PortfolioStore.getInstance().add(movers);
        TopActiveModule top = (TopActiveModule) open(Module.MODULE_TOP_ACTIVE, null);
        top.setData("portfolios");
        // The quotes map is looked up with XString keys, so plain strings are wrapped. XOM must be
        // near its market price, and CVX only needs to be present.
        waitFor(() -> near(top.data.quotes.get(new com.fendafen.object.XString("XOM")), "XOM") && top.data.quotes.get(new com.fendafen.object.XString("CVX")) != null, "portfolio quotes in Top Movers");
    }

    @Test
    void summaryComparisonAndCurrencyCrosses() throws Exception {
        SummaryModule summary = (SummaryModule) open(Module.MODULE_SUMMARY, null);
        SummaryListItem first = summary.lists.get(0).stocks.get(0);
        waitFor(() -> near(first.quote, first.symbol.toString()), "the first Market Summary quote");

        ComparisonModule comparison = (ComparisonModule) open(Module.MODULE_COMPARISON, "JPM");
        // The symbol the module was opened with is expected as the last entry of the comparison's
        // quote list.
        waitFor(() -> comparison.table.quotes.size() > 0 && near(comparison.table.quotes.get(comparison.table.quotes.size() - 1), "JPM"), "JPM in the comparison");

        CurrencyModule currency = (CurrencyModule) open(Module.MODULE_CURRENCY, null);
        // Follows currency.active, then its private table, then that table's private quotes
        // matrix.
        Object table = field(currency.active.getClass(), "table").get(currency.active);
        Quote[][] quotes = (Quote[][]) field(table.getClass(), "quotes").get(table);
        waitFor(() -> quotes[1][0].lastPrice > 0 && quotes[0][2].lastPrice > 0 && quotes[1][2].lastPrice > 0, "EUR/USD, USD/JPY and EUR/JPY");
        // The cross must equal the product of its legs within 1% of the cross. For example, legs
        // of 1.10 and 150 give 165, which accepts 163.35 to 166.65.
        assertEquals(quotes[1][0].lastPrice * quotes[0][2].lastPrice, quotes[1][2].lastPrice, quotes[1][2].lastPrice * 0.01);
    }

    /**
     * Looks only at fields declared by type itself, not by its superclasses.
     */
    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
