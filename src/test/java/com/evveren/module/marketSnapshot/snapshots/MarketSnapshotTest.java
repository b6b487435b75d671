/*
 * Opens the Market Snapshot module (type 33) in the program started by StandIns and checks three
 * of its tabs: the overview list with a live index quote, the FX list with a live currency quote,
 * and the bond list's credits. Each tab's table fields are read directly once they exist. Quotes
 * are compared with the prices Market reports for the same symbols.
 */
package com.evveren.module.marketSnapshot.snapshots;

import static com.evveren.connection.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.StandIns;
import com.evveren.module.marketSnapshot.MarketSnapshotModule;
import com.evveren.module.one.OneModule;
import com.fendafen.object.XString;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import stubs.Market;

/** Market Snapshot (type 33) opened in the program as alice: the lists of the web stand-in, quotes of the data server. */
class MarketSnapshotTest {

    private static List<String> rows(BasicSnapshot tab) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < tab.table.fields.size(); i++)
            rows.add(tab.table.fields.get(i).symbol == null ? "# " + tab.table.fields.get(i).name : tab.table.fields.get(i).symbol.toString());
        return rows;
    }

    @Test
    void overviewAndFxRowsGetLiveQuotesAndBondsListTheCredits() throws Exception {
        StandIns.program();
        MarketSnapshotModule module = (MarketSnapshotModule) OneModule.get().addModule(33, "overview", null).module;
        waitFor(() -> !module.isLoading(), "the snapshot module");
        BasicSnapshot overview = (BasicSnapshot) module.tabs.get(0);
        waitFor(() -> overview.table.fields != null, "the overview list");
        List<String> rows = rows(overview);
        assertEquals(List.of("I:DJI", "I:COMP", "I:SPX", "I:RUT", "I:VIX", "# Index ETFs", "SPY", "QQQ", "DIA"), rows.subList(0, 9));
        // The third row of the overview, following the expected order above.
        SnapshotTable.Field spx = overview.table.fields.get(2);
        waitFor(() -> spx.quote.lastPrice > 0, "the S&P 500 quote");
        // The live quote must be within 1% of Market's price.
        assertEquals(Market.price("I:SPX"), spx.quote.lastPrice, Market.price("I:SPX") * 0.01);

        // A tab is checked and then the "tabs" action is fired. Index 3 is the FX list and index 1
        // the bond list.
        module.tabs.setCheckedIndex(3);
        module.onAction(new XString("tabs"), module.tabs, null);
        BasicSnapshot fx = (BasicSnapshot) module.tabs.get(3);
        waitFor(() -> fx.table.fields != null, "the FX list");
        SnapshotTable.Field euro = fx.table.fields.get(0);
        assertEquals("X:EURUSD", euro.symbol.toString());
        waitFor(() -> euro.quote.lastPrice > 0, "the euro quote");
        // FX prices are compared to within 0.01 rather than a percentage.
        assertEquals(Market.price("X:EURUSD"), euro.quote.lastPrice, 0.01);

        module.tabs.setCheckedIndex(1);
        module.onAction(new XString("tabs"), module.tabs, null);
        BasicSnapshot bonds = (BasicSnapshot) module.tabs.get(1);
        waitFor(() -> bonds.table.fields != null, "the bond list");
        // Only containment is checked, so the bond list may hold more rows than those credits.
        assertTrue(rows(bonds).containsAll(Market.credits("IBM")), rows(bonds).toString());
    }
}
