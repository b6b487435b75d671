/*
 * Uses the program StandIns shares and reaches private toolbar parts by reflection. It waits for
 * the first stock header item to get a quote and compares the price with Market.price within one
 * percent. It then types into the stock box, waits for an MSFT entry in the box menu, and fires
 * the tearsheet action, waiting for a TearsheetModule frame on MSFT.
 */
package com.evveren.module.one;

import static com.evveren.connection.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evveren.connection.StandIns;
import com.evveren.connection.Lookup;
import com.evveren.manager.StockBox;
import com.evveren.module.chart.ChartScheme;
import com.evveren.module.tearsheet.TearsheetModule;
import com.fendafen.component.XEvent;
import com.fendafen.component.XKey;
import com.fendafen.object.XString;

import java.lang.reflect.Field;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import stubs.Market;

/** Job 1: the stock header's live quotes, and the toolbar stock box (lookup while typing, Enter opens the Tearsheet). */
class StockHeaderTest {

    @AfterAll
    static void release() throws Exception {
        StandIns.release();
    }

    @Test
    void headerShowsLiveQuotesAndStockBoxLooksUpAndOpensTearsheet() throws Exception {
        OneModule program = StandIns.program();

        StockHeaderItem[] items = (StockHeaderItem[]) field(StockHeader.class, "stocks").get(program.toolbar.stockInfo);
        StockHeaderItem first = items[0];
        waitFor(() -> first.quote != null && first.quote.lastPrice > 0, "a quote in the stock header");
        // The allowed difference is 1% of the last price; a price of 400 passes anywhere from 396
        // to 404.
        assertEquals(Market.price(first.symbol.toString()), first.quote.lastPrice, first.quote.lastPrice * 0.01);

        StockBox box = (StockBox) field(OneToolbar.class, "stockBox").get(program.toolbar);
        box.setText("ms");
        // The text is set first, then a key event for 's' is passed to onKey, the way typing
        // reaches the box.
        XEvent key = new XEvent();
        key.key = new XKey('s', false, false, false);
        box.onKey(null, box, key);
        waitFor(() -> hit(box) != null, "MSFT among the lookup results in the stock box menu");
        assertEquals("Microsoft Corporation", hit(box).text.toString());

        box.setText("MSFT");
        // The tearsheet command is sent with the box as its source once the box text is MSFT.
        program.toolbar.onAction(new XString("tearsheet"), box, new XEvent());
        waitFor(() -> tearsheet(program, "MSFT"), "a Tearsheet of MSFT");
    }

    static boolean tearsheet(OneModule program, String symbol) {
        // Only the frames of the active view are searched.
        for (int i = 0; i < program.control.active.frames.size(); i++) {
            ViewFrame frame = program.control.active.frames.get(i);
            if (frame.module instanceof TearsheetModule && ((ChartScheme) frame.module.getScheme()).symbols.isEqual(symbol))
                return true;
        }
        return false;
    }

    static Lookup hit(StockBox box) {
        try {
            for (int i = 0; i < box.getMenu().size(); i++)
                if (box.getMenu().get(i).getClass().getSimpleName().equals("StockBoxMenu")) {
                    Lookup lookup = (Lookup) field(box.getMenu().get(i).getClass(), "lookup").get(box.getMenu().get(i));
                    if (lookup.symbol.isEqual("MSFT"))
                        return lookup;
                }
            return null;
        } catch (Exception e) {
            // Reflection failures are wrapped in AssertionError, so hit throws no checked
            // exception and such a failure fails the test.
            throw new AssertionError(e);
        }
    }

    static Field field(Class<?> type, String name) throws Exception {
        // Unlike Shell.field, this looks only at the given class, not its superclasses, and
        // returns the Field for the caller to read.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
