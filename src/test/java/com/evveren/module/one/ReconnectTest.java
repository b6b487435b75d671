package com.evveren.module.one;

import static com.evveren.connection.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evveren.connection.Connection;
import com.evveren.connection.StandIns;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import stubs.DataServer;

/** Job 8: a stopped data server shows on the connection strip; the timer reconnects once it is back. */
class ReconnectTest {

    @AfterAll
    static void release() throws Exception {
        StandIns.release();
    }

    @Test
    void stripShowsTheFailureAndTheConnectionComesBack() throws Exception {
        OneModule program = StandIns.program();
        MarketTime strip = program.toolbar.marketTime;
        // String.valueOf turns a null hint into "null", so the wait keeps polling instead of
        // throwing.
        waitFor(() -> String.valueOf(strip.getHint()).equals("TCP Connection established"), "the established connection on the strip");

        // The port is saved before stopping, so the replacement server listens where the client
        // reconnects.
        int port = StandIns.data.getTcpPort();
        StandIns.data.stop();
        waitFor(() -> String.valueOf(strip.getHint()).equals("TCP Connection failed"), "the failure on the strip");
        assertEquals(Connection.CONNECTION_FAILED, Connection.getInstance().getStatus());

        // The new server reuses StandIns.wsPort and is stored back into StandIns.data.
        StandIns.data = new DataServer(port, StandIns.wsPort);
        waitFor(() -> Connection.getInstance().isConnected(), "the reconnect");
        waitFor(() -> String.valueOf(strip.getHint()).equals("TCP Connection established"), "the strip back to established");
    }
}
