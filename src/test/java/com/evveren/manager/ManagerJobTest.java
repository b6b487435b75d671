/*
 * Runs the portfolio, holdings, stock editor and quote grid dialogs, and the stock and share
 * menus, against the signed-in program from StandIns. Results are checked in PortfolioStore, in
 * the holdings themselves and in the open view frames. Private dialog fields are reached through
 * the field helper, and actions are fired by calling onAction with the action name. The tests
 * share one program and its singletons. Changes to shared parameters and chat buddies are undone
 * in finally, and release resets the singletons after all tests have run.
 */
package com.evveren.manager;

import static com.evveren.connection.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.connection.ChatHandler;
import com.evveren.connection.ChatMember;
import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioStock;
import com.evveren.connection.PortfolioStore;
import com.evveren.connection.StandIns;
import com.evveren.module.Module;
import com.evveren.module.one.OneModule;
import com.evveren.module.one.ViewFrame;
import com.evveren.module.optionChain.OptionChainModule;
import com.fendafen.collection.XArray;
import com.fendafen.component.XComponent;
import com.fendafen.component.XContainer;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenuItem;
import com.fendafen.component.XTextBox;
import com.fendafen.object.XString;

import java.lang.reflect.Field;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Job 3: the portfolio dialogs, and the menus that open modules and share grids. */
class ManagerJobTest {

    @AfterAll
    static void release() throws Exception {
        // Drops the connection and the Connection and OneModule singletons, so later classes start
        // from a fresh program.
        StandIns.release();
    }

    @Test
    void firstPortfolioCreatorStoresTheEnteredTickers() throws Exception {
        OneModule program = StandIns.program();
        PortfolioCreator creator = new PortfolioCreator(program);
        // The build action is fired before the name box and the first stock row are filled.
        creator.onAction(new XString("build"), creator, new XEvent());
        ((com.fendafen.component.XTextBox) field(PortfolioCreator.class, "name").get(creator)).setText("Starter");
        @SuppressWarnings("unchecked")
        XArray<PortfolioCreatorStock> rows = (XArray<PortfolioCreatorStock>) field(PortfolioCreator.class, "stocks").get(creator);
        rows.get(0).stock.setText("NVDA");
        rows.get(0).shares.setText("10");
        creator.onAction(new XString("apply"), creator, new XEvent());
        // The store is searched by name, because the creator does not hand back the portfolio it
        // made.
        Portfolio starter = null;
        for (int i = 0; i < PortfolioStore.getInstance().size(); i++)
            if (PortfolioStore.getInstance().get(i).name.isEqual("Starter"))
                starter = PortfolioStore.getInstance().get(i);
        assertNotNull(starter);
        PortfolioStock nvda = null;
        for (int i = 0; i < starter.size(); i++)
            if (starter.get(i).symbol != null && starter.get(i).symbol.isEqual("NVDA"))
                nvda = starter.get(i);
        assertNotNull(nvda);
        // Shares are compared as doubles within 0.001.
        assertEquals(10, nvda.shares, 0.001);
    }

    /** A ticker without a quote of its own (SPX) whose option chain answers gets an "Option Chain" item that opens module 7. */
    @Test
    void optionChainItemOpensTheOptionChain() throws Exception {
        OneModule program = StandIns.program();
        StockMenu menu = new StockMenu(program, null, null, new XString("SPX"));
        // The Option Chain item appears only after the option chain answers, so the menu is polled
        // for it.
        waitFor(() -> item(menu, "Option Chain") != null, "the Option Chain item");
        item(menu, "Option Chain").fireAction(new XEvent());
        waitFor(() -> optionChain(program, "SPX"), "an Option Chain of SPX");
    }

    static boolean optionChain(OneModule program, String symbol) {
        for (int i = 0; i < program.control.active.frames.size(); i++) {
            ViewFrame frame = program.control.active.frames.get(i);
            // A frame counts once its module is an OptionChainModule, has finished loading and
            // shows the symbol in its toolbar. String.valueOf turns a null symbol into "null",
            // which does not match.
            if (frame.module instanceof OptionChainModule && !frame.module.isLoading() && String.valueOf(((OptionChainModule) frame.module).toolbar.symbol).equals(symbol))
                return true;
        }
        return false;
    }

    /** The share menu of My Quote Grids sends "send:<buddy>" (QuoteGridManager.java:54). */
    @Test
    void quoteGridShareMenuNamesTheBuddy() throws Exception {
        OneModule program = StandIns.program();
        XString buddy = new XString("1002@chat.localhost");
        // A buddy is put into the chat handler and the chat module is allowed before the manager
        // is built, so its send menu can list the buddy. StandIns.set writes into the parameters
        // already installed.
        ChatHandler.getInstance().buddies.set(buddy, new ChatMember(buddy, ChatHandler.getInstance()));
        StandIns.set("CHAT_MODULE_ALLOW", "T");
        try {
            QuoteGridManager manager = new QuoteGridManager(program);
            XContainer send = (XContainer) field(QuoteGridManager.class, "sendMenu").get(manager);
            XMenuItem share = null;
            // The last menu item whose action begins with "send" is kept.
            for (int i = 0; i < send.size(); i++)
                if (send.get(i) instanceof XMenuItem && String.valueOf(((XMenuItem) send.get(i)).getAction()).startsWith("send"))
                    share = (XMenuItem) send.get(i);
            assertNotNull(share);
            assertEquals("send:" + buddy, share.getAction().toString());
        } finally {
            // Restoring the flag and removing the buddy keeps later tests that share the program
            // from seeing them.
            StandIns.set("CHAT_MODULE_ALLOW", "F");
            ChatHandler.getInstance().buddies.remove(buddy);
        }
    }

    /** My Portfolios renames and adds; My Alerts/Holdings and the stock editor (a 2 for 1 split) change holdings; My Quote Grids lists the open grids. */
    @Test
    void portfolioDialogsEditPortfoliosHoldingsAndGrids() throws Exception {
        OneModule program = StandIns.program();
        Portfolio old = new Portfolio("Old", null);
        // IBM starts with 0 shares; the dialogs below set its base and shares and then split them.
        PortfolioStock ibm = old.add(new PortfolioStock("IBM", 0, null));
        PortfolioStore.getInstance().add(old);

        PortfolioManager portfolios = new PortfolioManager(program);
        XContainer lines = (XContainer) field(PortfolioManager.class, "body").get(portfolios);
        // The line bound to the Old portfolio object is found by identity, and its cell 0 is
        // renamed.
        for (int i = 0; i < lines.size(); i++)
            if (((PortfolioLine) lines.get(i)).portfolio == old)
                ((PortfolioLine) lines.get(i)).get(0).setText("Renamed");
        // add appends a line at the end of body, and that line is then named Added.
        portfolios.onAction(new XString("add"), portfolios, new XEvent());
        ((PortfolioLine) lines.get(lines.size() - 1)).get(0).setText("Added");
        portfolios.onAction(new XString("apply"), portfolios, new XEvent());
        assertEquals("Renamed", old.name.toString());
        // The rename changes the same Portfolio object, which stays in the store.
        assertTrue(PortfolioStore.getInstance().contains(old));
        assertNotNull(named("Added"));

        PortfolioStockManager holdings = new PortfolioStockManager(program, old, true);
        XContainer stocks = (XContainer) field(PortfolioStockManager.class, "body").get(holdings);
        // IBM is the only holding of this portfolio, so it is the last line; cells 11 and 12 hold
        // base and shares.
        StockLine line = (StockLine) stocks.get(stocks.size() - 1);
        assertEquals("IBM", line.get(0).getText().toString());
        line.get(11).setText("150");
        line.get(12).setText("12");
        holdings.onAction(new XString("apply"), holdings, new XEvent());
        assertEquals(150, ibm.base, 0.001);
        assertEquals(12, ibm.shares, 0.001);

        // Entering 20 shares and a split of 2 gives 20 * 2 = 40 shares and a base of 150 / 2 = 75
        // after apply.
        PortfolioStockEditor editor = new PortfolioStockEditor(program, old, ibm, null);
        ((XTextBox) field(PortfolioStockEditor.class, "shares").get(editor)).setText("20");
        ((XTextBox) field(PortfolioStockEditor.class, "split1").get(editor)).setText("2");
        editor.onAction(new XString("apply"), editor, new XEvent());
        assertEquals(75, ibm.base, 0.001);
        assertEquals(40, ibm.shares, 0.001);

        // Other tests may have left frames open, so only the two added here are counted among the
        // listed rows.
        ViewFrame grid = program.addModule(Module.MODULE_SCREAMER, null, null);
        ViewFrame watchlist = program.addModule(Module.MODULE_WATCHLIST, null, null);
        QuoteGridManager grids = new QuoteGridManager(program);
        XContainer rows = (XContainer) field(QuoteGridManager.class, "body").get(grids);
        int listed = 0;
        for (int i = 0; i < rows.size(); i++) {
            ViewFrame frame = ((GridLine) rows.get(i)).frame;
            listed += frame == grid || frame == watchlist ? 1 : 0;
            if (frame == grid)
                ((GridLine) rows.get(i)).get(0).setText("Tech Grid");
        }
        assertEquals(2, listed);
        // Applying gives the scheme of the screamer grid's module the text of its row.
        grids.onAction(new XString("apply"), grids, new XEvent());
        assertEquals("Tech Grid", grid.module.getScheme().name.toString());
    }

    /**
     * Returns the first portfolio in the store with that name, or null.
     */
    static Portfolio named(String name) {
        for (int i = 0; i < PortfolioStore.getInstance().size(); i++)
            if (PortfolioStore.getInstance().get(i).name.isEqual(name))
                return PortfolioStore.getInstance().get(i);
        return null;
    }

    /**
     * Returns the first XMenuItem whose text equals the given text, or null; String.valueOf lets
     * items with no text be compared.
     */
    static XMenuItem item(XContainer menu, String text) {
        for (int i = 0; i < menu.size(); i++) {
            XComponent item = menu.get(i);
            if (item instanceof XMenuItem && String.valueOf(item.getText()).equals(text))
                return (XMenuItem) item;
        }
        return null;
    }

    /**
     * Looks up a declared field and makes it accessible, so tests can read private dialog members.
     */
    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
