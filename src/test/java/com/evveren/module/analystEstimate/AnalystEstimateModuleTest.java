/*
 * Opens one Analyst Estimates module for a single symbol for the whole class. It recomputes, from
 * the table's own rows, the recommendation counts and the average price target the panel shows,
 * then checks the newest-first order and the rank sort. A click in the drawn table body must open
 * an Analyst Profile, whose text, covered stocks and 120-pixel-wide photo are checked. A second
 * test builds its own handler on the same module and checks that a snapshot requested for an
 * earlier symbol is not kept after the symbol changes.
 */
package com.evveren.module.analystEstimate;

import static com.evveren.connection.StandIns.waitFor;
import static com.evveren.module.ModulePages.click;
import static com.evveren.module.ModulePages.field;
import static com.evveren.module.ModulePages.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.Connection;
import com.evveren.connection.Quote;
import com.evveren.connection.QuoteListener;
import com.evveren.module.ModulePages;
import com.evveren.module.one.OneModule;
import com.evveren.module.one.ViewFrame;
import com.fendafen.collection.XJsonArray;
import com.fendafen.component.XImage;
import com.fendafen.object.XString;

import java.awt.Image;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Analyst Estimates (type 27) in the program started on the stand-ins: consensus, price targets,
 * the analysts table and its sort, and a click on an analyst opening the Analyst Profile (type 28).
 */
class AnalystEstimateModuleTest {
    /**
     * Shared by both tests; it is set once in open before either test runs.
     */
    private static AnalystEstimateModule module;

    @BeforeAll
    static void open() throws Exception {
        module = ModulePages.open(27, "AAPL");
    }

    @AfterAll
    static void close() {
        ModulePages.close(module);
        // The profile is not opened through ModulePages, so it is found by type in the active view
        // and closed with the same action its close button sends.
        ViewFrame profile = OneModule.get().control.active.find(28);
        if (profile != null) profile.onAction(new XString("close"), null, null);
    }

    @Test
    void consensusTargetsAndAnalystsThenAClickOpensTheAnalystsProfile() throws Exception {
        XJsonArray rows = module.panel.table.viewData;
        assertTrue(rows.size() > 1, "analysts of AAPL");
        String page = texts(module.panel);
        assertTrue(page.contains("Based on " + rows.size() + " Ratings"), page);
        // count is a double, so sum / count is a floating-point average. Rows without a positive
        // target add 0 to sum but are not counted. For example, targets 200, 0 and 220 give 420 /
        // 2 = 210.
        int buy = 0, hold = 0, sell = 0;
        double sum = 0, count = 0;
        for (int i = 0; i < rows.size(); i++) {
            String rec = rows.get(i).getString("recommendation", "").toString();
            buy += rec.equals("Buy") ? 1 : 0;
            hold += rec.equals("Hold") ? 1 : 0;
            sell += rec.equals("Sell") ? 1 : 0;
            double target = rows.get(i).getDouble("priceTarget", 0);
            sum += target;
            count += target > 0 ? 1 : 0;
            // The dates are compared as text, so this assumes their text order follows their time
            // order.
            if (i > 0) assertTrue(rows.get(i - 1).getString("recommendationDate", "").toString().compareTo(rows.get(i).getString("recommendationDate", "").toString()) >= 0, "newest first");
        }
        // The hold count must be framed by " - " on both sides, which matches the layout of the
        // page's consensus line.
        assertTrue(page.contains(buy + " Buy") && page.contains(" - " + hold + " Hold - ") && page.contains(sell + " Sell"), page);
        assertEquals(sum / count, (Double) field(module.panel, "target"), 0.01, "the average price target");
        // The average must also fall between the panel's lowerValue and higherValue.
        assertTrue((Double) field(module.panel, "lowerValue") <= sum / count && sum / count <= (Double) field(module.panel, "higherValue"));

        // viewData is read again after the sort, and the rows must then run from most stars to
        // fewest.
        module.panel.onAction(new XString("sort:rank"), null, null);
        XJsonArray ranked = module.panel.table.viewData;
        for (int i = 1; i < ranked.size(); i++)
            assertTrue(ranked.get(i - 1).getDouble("numOfStars", 0) >= ranked.get(i).getDouble("numOfStars", 0), "best ranked first");

        Object body = field(module.panel.table, "body");
        // The click only lands on a row once the body has been drawn, which the private lastH
        // field shows by becoming positive. Reflection errors become AssertionError because the
        // lambda cannot throw checked exceptions.
        waitFor(() -> {
            try {
                return (Integer) field(body, "lastH") > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, "the table drawn");
        ((TableBody) body).onRelease(null, null, click(5, 2));
        ViewFrame frame = OneModule.get().control.active.find(28);
        assertTrue(frame != null, "a click on the name opens the analyst's profile");
        waitFor(() -> !frame.module.isLoading(), "the profile built");
        String profile = texts(frame.module);
        String name = ranked.get(0).getString("analystName", "").toString();
        assertTrue(profile.contains(name) && profile.contains("Analyst at " + ranked.get(0).getString("firmName", ""))
                && profile.contains("recommendations had positive returns"), profile);
        // Follows the profile module's private panel, then its list, then that list's menuList.
        List<?> stocks = field(field(field(frame.module, "panel"), "list"), "menuList");
        assertTrue(stocks.size() > 1, "the stocks the analyst covers");
        boolean photo = false;
        for (XImage image : ModulePages.find(frame.module, XImage.class)) {
            Image picture = image.getBitmap() == null ? null : image.getBitmap().getNative();
            // The photo is accepted if any image shown has a native bitmap exactly 120 pixels
            // wide.
            photo |= picture != null && picture.getWidth(null) == 120;
        }
        assertTrue(photo, "the analyst's photo");
    }

    /**
     * Keeps the latest snapshot or update. The field is volatile because it may be written on a
     * different thread from the one that polls it.
     */
    static class Probe implements QuoteListener {
        volatile Quote quote;

        public void quoteSnapshot(Quote quote) {
            this.quote = quote;
        }

        public void quoteUpdate(Quote quote) {
            this.quote = quote;
        }

        public void quoteInvalid(Quote quote) {
        }
    }

    /** Fails before the mend of unsubscribe(), which removed a quote listener it never added. */
    @Test
    void aSnapshotAskedForTheOldSymbolDoesNotReachTheHandler() {
        AnalystEstimateHandler handler = new AnalystEstimateHandler(module);
        // The snapshot is requested while the symbol is KO, then the symbol is switched to PFE
        // before that snapshot arrives.
        handler.setSymbol("KO");
        handler.getQuoteSnapshot();
        handler.setSymbol("PFE");
        Probe probe = new Probe();
        // Once the probe's own KO snapshot has come in, a KO snapshot still meant for the handler
        // would have arrived too. That is why the handler's quote must still be null.
        Connection.getInstance().addQuoteSnapshotListener(new XString("KO"), probe);
        waitFor(() -> probe.quote != null, "the snapshot of KO");
        assertNull(handler.quote, "the old symbol's snapshot reached the handler");
        // Unsubscribes the handler so it stays out of later tests.
        handler.unsubscribe();
    }
}
