package com.evveren.manager;

import static com.evveren.connection.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.evveren.connection.ChatHandler;
import com.evveren.connection.ChatMember;
import com.evveren.connection.Portfolio;
import com.evveren.connection.PortfolioStock;
import com.evveren.connection.PortfolioStore;
import com.evveren.connection.StandIns;
import com.evveren.module.one.OneModule;
import com.evveren.module.one.ViewFrame;
import com.evveren.module.optionChain.OptionChainModule;
import com.fendafen.collection.XArray;
import com.fendafen.component.XComponent;
import com.fendafen.component.XContainer;
import com.fendafen.component.XEvent;
import com.fendafen.component.XMenuItem;
import com.fendafen.object.XString;

import java.lang.reflect.Field;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Job 3: the portfolio dialogs, and the menus that open modules and share grids. */
class ManagerJobTest {

    @AfterAll
    static void release() throws Exception {
        StandIns.release();
    }

    @Test
    void firstPortfolioCreatorStoresTheEnteredTickers() throws Exception {
        OneModule program = StandIns.program();
        PortfolioCreator creator = new PortfolioCreator(program);
        creator.onAction(new XString("build"), creator, new XEvent());
        ((com.fendafen.component.XTextBox) field(PortfolioCreator.class, "name").get(creator)).setText("Starter");
        @SuppressWarnings("unchecked")
        XArray<PortfolioCreatorStock> rows = (XArray<PortfolioCreatorStock>) field(PortfolioCreator.class, "stocks").get(creator);
        rows.get(0).stock.setText("NVDA");
        rows.get(0).shares.setText("10");
        creator.onAction(new XString("apply"), creator, new XEvent());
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
        assertEquals(10, nvda.shares, 0.001);
    }

    /** A ticker without a quote of its own (SPX) whose option chain answers gets an "Option Chain" item that opens module 7. */
    @Test
    void optionChainItemOpensTheOptionChain() throws Exception {
        OneModule program = StandIns.program();
        StockMenu menu = new StockMenu(program, null, null, new XString("SPX"));
        waitFor(() -> item(menu, "Option Chain") != null, "the Option Chain item");
        item(menu, "Option Chain").fireAction(new XEvent());
        waitFor(() -> optionChain(program, "SPX"), "an Option Chain of SPX");
    }

    static boolean optionChain(OneModule program, String symbol) {
        for (int i = 0; i < program.control.active.frames.size(); i++) {
            ViewFrame frame = program.control.active.frames.get(i);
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
        ChatHandler.getInstance().buddies.set(buddy, new ChatMember(buddy, ChatHandler.getInstance()));
        StandIns.set("CHAT_MODULE_ALLOW", "T");
        try {
            QuoteGridManager manager = new QuoteGridManager(program);
            XContainer send = (XContainer) field(QuoteGridManager.class, "sendMenu").get(manager);
            XMenuItem share = null;
            for (int i = 0; i < send.size(); i++)
                if (send.get(i) instanceof XMenuItem && String.valueOf(((XMenuItem) send.get(i)).getAction()).startsWith("send"))
                    share = (XMenuItem) send.get(i);
            assertNotNull(share);
            assertEquals("send:" + buddy, share.getAction().toString());
        } finally {
            StandIns.set("CHAT_MODULE_ALLOW", "F");
            ChatHandler.getInstance().buddies.remove(buddy);
        }
    }

    static XMenuItem item(XContainer menu, String text) {
        for (int i = 0; i < menu.size(); i++) {
            XComponent item = menu.get(i);
            if (item instanceof XMenuItem && String.valueOf(item.getText()).equals(text))
                return (XMenuItem) item;
        }
        return null;
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
