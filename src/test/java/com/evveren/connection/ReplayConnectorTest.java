package com.evveren.connection;

import static com.evveren.connection.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fendafen.object.XString;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Replay mode as the developer menu's "Replay Mode" runs it: the connection switched to the
 * replaying connector and back to the data server, again and again, each time replaying one of
 * the recorded sessions.
 */
class ReplayConnectorTest {

    @AfterAll
    static void release() throws Exception {
        StandIns.release();
    }

    static class Recorded implements QuoteListener {
        volatile double snapshot;
        volatile int updates;

        public void quoteSnapshot(Quote quote) {
            snapshot = quote.lastPrice;
        }

        public void quoteUpdate(Quote quote) {
            updates++;
        }

        public void quoteInvalid(Quote quote) {
        }
    }

    @Test
    void replaysEachRecordingOnEverySwitchToReplayMode() throws Exception {
        Connection connection = StandIns.connect();
        StandIns.set("REPLAYPORT", String.valueOf(StandIns.freePort()));
        // the symbols' prices at the start of their recordings
        Object[][] recordings = {{"MSFT", 51.05}, {"SPY", 209.52}, {"LNKD", 131.95}, {"EURUSD", 1.131}};
        for (Object[] recording : recordings) {
            XString symbol = new XString((String) recording[0]);
            connection.switchConnector(new ReplayConnector());
            connection.reconnect(true);
            assertEquals("Replay", connection.getType());
            Recorded quotes = new Recorded();
            connection.addQuoteListener(symbol, quotes);
            waitFor(() -> quotes.updates > 0, "replayed updates of " + symbol);
            assertEquals((Double) recording[1], quotes.snapshot, 1e-9);
            connection.removeQuoteListener(symbol, quotes);

            connection.switchConnector(new TcpConnector());
            connection.reconnect(true);
            waitFor(connection::isConnected, "back on the data server");
        }
    }
}
