/*
 * Runs the data server's jobs through a Connection from StandIns.connect before each test: quote
 * subscriptions, daily history, option chains, news searches and the switch between connectors.
 * Each job registers a small listener that records its callbacks in copy-on-write lists or
 * volatile fields, which the test thread polls with StandIns.waitFor. Expected prices come from
 * stubs.Market and are compared within 1% of the price. The switch test puts a TcpConnector back
 * in its finally block, so later tests are on TCP again; StandIns.release runs once after all
 * tests.
 */
package com.evveren.connection;

import static com.evveren.connection.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendafen.collection.XArray;
import com.fendafen.object.XDate;
import com.fendafen.object.XString;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import stubs.Market;

/**
 * The data server's jobs as the program's Connection joins them: live quotes, history, option
 * chains, news searches, and the switch between TCP and WebSocket.
 */
class ConnectionTest {

    @AfterAll
    static void release() throws Exception {
        StandIns.release();
    }

    /**
     * Set again before every test by signIn, so no test depends on what an earlier one subscribed.
     */
    private Connection connection;

    @BeforeEach
    void signIn() throws Exception {
        connection = StandIns.connect();
    }

    /**
     * Each callback is recorded as "kind symbol", so a test can check which event came for which
     * symbol; last holds the latest snapshot or update, and an invalid symbol never changes it.
     */
    static class Quotes implements QuoteListener {
        /**
         * Written from the connection's callbacks while the test thread polls it, hence a list
         * that can be read during writes.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        volatile Quote last;

        public void quoteSnapshot(Quote quote) {
            last = quote;
            events.add("snapshot " + quote.symbol);
        }

        public void quoteUpdate(Quote quote) {
            last = quote;
            events.add("update " + quote.symbol);
        }

        public void quoteInvalid(Quote quote) {
            events.add("invalid " + quote.symbol);
        }
    }

    @Test
    void quotesStreamWhileSubscribedAndUnknownSymbolsAreInvalid() {
        Quotes quotes = new Quotes();
        connection.addQuoteListener(new XString("IBM"), quotes);
        connection.addQuoteListener(new XString("NOSUCH"), quotes);
        // One wait covers both symbols, so neither arrival order is assumed.
        waitFor(() -> quotes.events.contains("snapshot IBM") && quotes.events.contains("invalid NOSUCH"), "snapshot and invalid");
        assertEquals("International Business Machines", quotes.last.description.toString());
        waitFor(() -> quotes.events.contains("update IBM"), "a live update");
        // The delta is 1% of the market price: at a price of 150, any last price from 148.5 to
        // 151.5 passes.
        assertEquals(Market.price("IBM"), quotes.last.lastPrice, Market.price("IBM") * 0.01);
        assertTrue(quotes.last.receiveTime != null && quotes.last.yesterday > 0);
        connection.removeQuoteListener(new XString("IBM"), quotes);
        connection.removeQuoteListener(new XString("NOSUCH"), quotes);
    }

    /**
     * end takes whichever final callback comes, "end" or "failed"; closes keeps each bar's last
     * price in arrival order.
     */
    static class History implements QuoteHistoryListener {
        final List<Double> closes = new CopyOnWriteArrayList<>();
        volatile String end;

        public void historyFailed(XString error) {
            end = "failed";
        }

        public void historyStart(XString symbol) {
        }

        public void historyEnd(XString symbol) {
            end = "end";
        }

        public void historyQuote(Quote quote) {
            closes.add(quote.lastPrice);
        }
    }

    @Test
    void dailyHistoryEndsAtTheLivePriceAndUnknownSymbolsFail() {
        History daily = new History();
        History unknown = new History();
        XDate end = connection.serverTime().marketDate();
        XDate start = connection.serverTime().getDateAgo(30 * 1440);
        // 86400 seconds is one day, so each bar is a daily bar over the thirty days asked.
        connection.addQuoteHistoryListener(new XString("CAT"), start, end, 0, 86400, Connection.UNIT_UNSPECIFIED, daily);
        connection.addQuoteHistoryListener(new XString("NOSUCH"), start, end, 0, 86400, Connection.UNIT_UNSPECIFIED, unknown);
        waitFor(() -> daily.end != null && unknown.end != null, "history answers");
        assertEquals("end", daily.end);
        assertEquals("failed", unknown.end);
        // Thirty calendar days hold about four weeks and two days, 20 to 22 weekdays; the range 18
        // to 23 leaves room for holidays and for whether the end day is counted.
        assertTrue(daily.closes.size() >= 18 && daily.closes.size() <= 23, "one bar per weekday: " + daily.closes.size());
        // The newest daily close must be the live price, within 1%.
        assertEquals(Market.price("CAT"), daily.closes.get(daily.closes.size() - 1), Market.price("CAT") * 0.01);
    }

    /**
     * Only expiries, options and the end of an option list are kept; the other callbacks are
     * ignored.
     */
    static class Chain implements OptionChainListener {
        final List<XDate> expiries = new CopyOnWriteArrayList<>();
        final List<Option> options = new CopyOnWriteArrayList<>();
        volatile boolean ended;

        public void optionChainStart(XString symbol) {
        }

        public void optionChainEnd(XString symbol) {
        }

        public void optionChainAdd(XString symbol, XDate date) {
            expiries.add(date);
        }

        public void optionChainInvalid(XString symbol) {
        }

        public void optionStart(XString symbol, XDate date) {
        }

        public void optionEnd(XString symbol, XDate date) {
            ended = true;
        }

        public void optionAdd(XString symbol, XDate date, Option option) {
            options.add(option);
        }
    }

    /** The second expiry asked while the first is pending is sent after the first answer (Connection.handleOption). */
    @Test
    void queuedOptionRequestIsAnswered() {
        Chain chain = new Chain();
        connection.addOptionChainListener(new XString("KO"), chain);
        // The option lists are asked only after the whole chain, all six expiries, has arrived.
        waitFor(() -> chain.expiries.size() == 6, "six expiries");
        Chain first = new Chain();
        Chain second = new Chain();
        // Both requests go out back to back without waiting, so the second is still pending when
        // the first is answered.
        connection.addOptionListener(new XString("KO"), chain.expiries.get(0), first);
        connection.addOptionListener(new XString("KO"), chain.expiries.get(1), second);
        waitFor(() -> first.ended && second.ended, "both option lists");
        Option option = second.options.get(0);
        // Only month and year are compared, so an option dated on another day of the expiry month
        // still passes.
        assertEquals(chain.expiries.get(1).format("MMyyyy").toString(), option.date.format("MMyyyy").toString());
        assertTrue(second.options.stream().anyMatch(o -> o.isPut) && second.options.stream().anyMatch(o -> !o.isPut));
        // The strike must lie within 20 of KO's market price.
        assertTrue(Math.abs(option.strikePrice - Market.price("KO")) < 20);
    }

    /**
     * Each update's request id is kept; the test uses it to tell when its own search has been
     * answered.
     */
    static class News implements NewsListener {
        final List<Integer> ids = new CopyOnWriteArrayList<>();

        public void newsUpdate(XArray<NewsStory> stories, XArray<XString> categories, int id) {
            ids.add(id);
        }

        public void newsRemove(XArray<NewsStory> stories, XArray<XString> categories, NewsStory remove) {
        }
    }

    /** A search finding a story the snapshot already brought still marks it as found (Connection.handleNews). */
    @Test
    void searchFindsStoriesAlreadyHeld() {
        News news = new News();
        connection.addNewsListener(news);
        // At least 16 stories must be held first, so the searched story already came with the
        // snapshot.
        waitFor(() -> connection.getNews().size() >= 16, "the news snapshot");
        // The returned id is the one newsUpdate later reports for this search, and filterNews
        // takes it to select the search's stories.
        int search = connection.addNewsStories(null, null, new XString("semiconductor"), null);
        waitFor(() -> news.ids.contains(search), "the search answer");
        XArray<NewsStory> found = connection.filterNews(search, new XString("No Such Category"), null, null, null, true, false, null, null, 0);
        assertEquals(1, found.size());
        assertEquals("Chip stocks extend rally as data center demand stays strong", found.get(0).title.toString());
        connection.removeNewsListener(news);
    }

    /** Switching closes the old socket; the new connector serves subscriptions before it connects. */
    @Test
    void switchToWebSocketClosesTheTcpSession() throws Exception {
        assertEquals(1, StandIns.data.clients());
        try {
            connection.switchConnector(new WebSocketConnector());
            waitFor(() -> StandIns.data.clients() == 0, "the TCP session to close");
            Quotes quotes = new Quotes();
            // The subscription is made before reconnecting, so the new connector must keep it and
            // serve it once signed in.
            connection.addQuoteListener(new XArray<>(new XString[] {new XString("X:EURJPY"), new XString("I:COMP")}), quotes);
            assertTrue(connection.reconnect(true));
            waitFor(() -> connection.isConnected(), "sign-in over WebSocket");
            assertEquals("WebSocket", connection.getType());
            waitFor(() -> quotes.events.contains("update X:EURJPY") && quotes.events.contains("update I:COMP"), "quotes over WebSocket");
            connection.removeQuoteListener(new XArray<>(new XString[] {new XString("X:EURJPY"), new XString("I:COMP")}), quotes);
        } finally {
            // Runs even when the test fails, so later tests, each signed in through StandIns, are
            // not left on WebSocket.
            connection.switchConnector(new TcpConnector());
            connection.reconnect(true);
            waitFor(() -> connection.isConnected(), "sign-in over TCP again");
        }
        assertFalse(connection.getType().equals("WebSocket"));
    }
}
