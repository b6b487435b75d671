/*
 * Opens a Corporate Credit module (type 43) on three saved tickers with a saved descending sort by
 * symbol. It checks that the rows come back in that order and that BAC's first credit instrument
 * shows with the stub market's quote. It also checks that saving the settings keeps the sort
 * column.
 */
package com.evveren.module.credit.table;

import static com.evveren.connection.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evveren.connection.StandIns;
import com.evveren.module.credit.CreditModule;
import com.evveren.module.one.OneModule;
import com.fendafen.collection.XJsonObject;
import com.fendafen.object.XString;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import stubs.Market;

/** Job 4, Corporate Credit: each base row shows its first credit instrument (QGS) with its quote, in the saved sort. */
class CreditTableTest {

    @AfterAll
    static void release() throws Exception {
        StandIns.release();
    }

    @Test
    void rowsShowTheirCreditsInTheRestoredSort() throws Exception {
        OneModule program = StandIns.program();
        // Sort column 0 with sort_back true means descending by symbol: BAC, JPM, GS becomes JPM,
        // GS, BAC.
        XJsonObject settings = new XJsonObject(new XString("{\"filter\":{\"symbols\":\"BAC,JPM,GS\",\"sort\":0,\"sort_back\":true}}"));
        CreditModule credit = (CreditModule) program.control.active.addModule(43, settings, false, null).module;
        waitFor(() -> !credit.isLoading() && credit.table.stocks.size() == 3, "three credit rows");
        waitFor(() -> rows(credit).equals("JPM,GS,BAC"), "rows sorted by symbol, descending");
        // Index 2 is BAC in that descending order.
        CreditRow bac = credit.table.stocks.get(2);
        waitFor(() -> bac.credits.size() == 2 && bac.credit.lastPrice > 0, "the credits of BAC");
        assertEquals("B:BAC3.42-28", bac.credit.symbol.toString());
        // Within 1 of the price the stub market gives for the same symbol.
        assertEquals(Market.price("B:BAC3.42-28"), bac.credit.lastPrice, 1);
        assertEquals("Senior Unsecured", bac.credit.tier.toString());
        // Reads the sort column back from freshly built settings; -1 would mean it is missing.
        assertEquals(0, credit.getScheme().buildSettings(false).get("filter").getInteger("sort", -1));
    }

    /**
     * Joins the row symbols with commas in table order.
     */
    static String rows(CreditModule credit) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < credit.table.stocks.size(); i++)
            text.append(i > 0 ? "," : "").append(credit.table.stocks.get(i).quote.symbol);
        return text.toString();
    }
}
