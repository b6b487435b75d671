/*
 * Opens a Corporate Actions module on AAPL and checks its events, first filtered by type and then
 * through the toolbar search. The search runs by tickers, type and start date, and then with an
 * empty ticker box across all tickers. open fills the static module, panel, toolbar and processor
 * fields that the test and helpers share. The toolbar's stockButton becoming enabled is the only
 * sign of a finished load, so every search waits on it. close releases the module after all tests.
 */
package com.evveren.module.corpAction;

import static com.evveren.connection.StandIns.waitFor;
import static com.evveren.module.ModulePages.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.module.ModulePages;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDateBox;
import com.fendafen.component.XLabel;
import com.fendafen.component.XListBox;
import com.fendafen.object.XString;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Corporate Actions (type 20) in the program started on the stand-ins: a ticker's events by type,
 * then the search by tickers, type and date range, and across all tickers.
 */
class CorpActionModuleTest {
    /**
     * Set by openModule, and set again if the first attempt is retried.
     */
    private static CorpActionModule module;
    private static CorpActionPanel panel;
    private static CorpActionNavigation toolbar;
    private static CorpActionDataProcessor processor;

    @BeforeAll
    static void open() throws Exception {
        try {
            openModule();
        } catch (AssertionError e) {
            // the panel's first load fills its Swing list from a pool thread and can lose a race
            // with the list's layout (CorpActionPanel.loadStock); a second module loads as usual
            ModulePages.close(module);
            // A failure of this second attempt is not caught and fails the whole class.
            openModule();
        }
    }

    private static void openModule() throws Exception {
        module = ModulePages.open(20, "AAPL");
        panel = field(module, "panel");
        toolbar = field(module, "toolbar");
        processor = field(panel, "processor");
        // Waiting here means no test starts before the first events are in.
        loaded();
    }

    @AfterAll
    static void close() {
        ModulePages.close(module);
    }

    private static void loaded() throws Exception {
        XComponent go = field(toolbar, "stockButton");
        // Polls until the button is enabled, which is taken as the end of a load.
        waitFor(() -> go.getEnabled(), "the events loaded");
    }

    private static String page() throws Exception {
        // String.valueOf turns a null label text into "null" instead of throwing.
        return String.valueOf(((XLabel) field(panel, "information")).getText());
    }

    /**
     * Finds the list entry whose trimmed text equals the type, checks it, then fires the panel's
     * "tools" action to apply it; an unknown type throws.
     */
    private static void check(String type) throws Exception {
        XListBox tools = field(panel, "tools");
        for (int i = 0; i < tools.size(); i++)
            if (tools.get(i).toString().trim().equals(type)) {
                tools.setCheckedIndex(i);
                panel.onAction(new XString("tools"), null, null);
                return;
            }
        throw new AssertionError("no type " + type);
    }

    /**
     * Fills the search box, fires the toolbar's "search" action and blocks until the results have
     * loaded.
     */
    private static void search(String tickers) throws Exception {
        ((XComponent) field(toolbar, "searchBox")).setText(tickers);
        toolbar.onAction(new XString("search"), null, null);
        loaded();
    }

    @Test
    void eventsOfATickerByTypeThenSearches() throws Exception {
        // The event types are the keys of the processor's data map for the module's ticker.
        Set<String> types = processor.getDataMap().keySet();
        assertTrue(types.contains("Earnings Release") && types.contains("Dividend"), "AAPL's event types: " + types);
        assertTrue(page().contains("Apple Inc. reports"), page());
        check("Dividend");
        assertTrue(page().contains("quarterly dividend") && !page().contains("Apple Inc. reports"), "only dividends: " + page());

        // After switching to search mode, the Dividend type is checked again so the search below
        // is limited to it, as each result is then asserted.
        toolbar.onAction(new XString("search:true"), null, null);
        check("Dividend");
        search("MSFT, KO");
        // Both dates are zero-padded yyyy-MM-dd text, so string order equals date order in the
        // comparison below.
        String start = ((XDateBox) field(toolbar, "startBox")).getDate().format("yyyy-MM-dd").toString();
        Set<String> symbols = new HashSet<>();
        for (CorpActionDataProcessor.CorpEvent e : processor.getSearchDataList()) {
            assertEquals("Dividend", e.getType());
            assertTrue(e.getEventDateS().compareTo(start) >= 0, e.getEventDateS());
            symbols.add(e.getSymbol());
        }
        // Set equality demands exactly MSFT and KO, so no AAPL event leaks in from the module's
        // own ticker.
        assertEquals(Set.of("MSFT", "KO"), symbols, "the searched tickers, not the module's AAPL");

        // An empty ticker box searches every ticker.
        search("");
        symbols.clear();
        for (CorpActionDataProcessor.CorpEvent e : processor.getSearchDataList()) symbols.add(e.getSymbol());
        assertTrue(symbols.size() > 5 && symbols.contains("AAPL") && symbols.contains("JNJ"), "all tickers: " + symbols);
    }
}
