/*
 * Runs TcpConnector against a plain ServerSocket on the loopback address. The host and primary TCP
 * port come from parameters installed in Properties, which the after-each hook clears. The test
 * checks that writes arrive as lines and that reads split on CRLF or LF and decode UTF-8. It also
 * checks that only disconnect ends the connected state, not the peer closing.
 */
package com.evveren.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendafen.collection.XHash;
import com.fendafen.object.XString;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TcpConnectorTest {

    @AfterEach
    void clearProperties() {
        Properties.setNative(null, null);
    }

    @Test
    void exchangesLinesAndStaysConnectedUntilDisconnect() throws Exception {
        // A backlog of 1 is enough, since only the connector connects.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            XHash<Object, XString> parameters = new XHash<>();
            parameters.set("SERVERHOST", new XString("127.0.0.1"));
            parameters.set("SERVER_TCP_PORT_PRIMARY", new XString(String.valueOf(server.getLocalPort())));
            Properties.setNative(null, parameters);

            TcpConnector connector = new TcpConnector();
            connector.init();
            assertTrue(connector.connect());
            // connect has already returned true, so the connection is waiting in the backlog when
            // accept is called.
            try (Socket peer = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
                assertTrue(connector.write(new XString("AM user,auth,product")));
                assertEquals("AM user,auth,product", in.readLine());

                OutputStream out = peer.getOutputStream();
                // One line ends in CRLF and one in LF with a non-ASCII character, so read must
                // strip both endings and decode UTF-8.
                out.write("A  OK\r\nQS MSFT|T1\u00e9\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
                assertEquals("A  OK", connector.read().toString());
                assertEquals("QS MSFT|T1\u00e9", connector.read().toString());
            }
            // The peer socket is closed by now, so read gives null at end of stream, yet
            // isConnected stays true until disconnect.
            assertNull(connector.read());
            assertTrue(connector.isConnected());

            assertTrue(connector.disconnect(true));
            assertFalse(connector.isConnected());
            // After disconnect, a write returns false.
            assertFalse(connector.write(new XString("P  PING")));
        }
    }
}
