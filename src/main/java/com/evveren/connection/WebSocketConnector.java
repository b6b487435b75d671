/*
 * Receives server messages through the websocket container's callback, which splits each text
 * frame into non-empty lines and queues them. read drains that queue on the connection's thread,
 * and write sends each message as one text frame. session marks the connected state from a
 * successful connect until disconnect.
 */
package com.evveren.connection;

import com.evveren.utils.Helper;
import com.fendafen.object.XLogger;
import com.fendafen.object.XString;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.websocket.ClientEndpoint;
import javax.websocket.OnMessage;
import javax.websocket.Session;

/**
 * One message per text frame. Like TcpConnector it stays connected until disconnect().
 */
@ClientEndpoint
public class WebSocketConnector extends AbstractConnector {

    private static final String WEBSOCKET = "WebSocket";
    private static final String PATH = "/";
    private static final int LOAD_LIMIT = 256;
    private static final int IDLE_SLEEP = 256;

    /**
     * Filled by the container's callback thread and drained by read, so a blocking queue links the
     * two threads.
     */
    private final BlockingQueue<XString> messages = new LinkedBlockingQueue<>();
    private volatile Session session;

    /**
     * The config is built only once, from SERVERHOST and SERVER_WS_PORT_PRIMARY.
     */
    public void init() {
        if (config == null)
            config = new ConnectorConfig(
                             Properties.get(Properties.TAG_SERVER_HOST, "").getNative(),
                             Properties.getInteger(Properties.TAG_SERVER_WS_PORT, 0), false, LOAD_LIMIT);
    }

    public boolean connect() {
        // Drops lines still queued from an earlier session, so they are not read as new traffic.
        messages.clear();
        try {
            session = Helper.createWebsocketClient().connectToServer(this, URI.create((config.secure ? "wss://" : "ws://") + config.host + ':' + config.port + PATH));
        } catch (Exception e) {
            XLogger.error("%s: connect failed: %s", this, e);
            return false;
        }
        return super.connect();
    }

    @OnMessage
    public void onMessage(String message) {
        // One frame may hold several lines split on LF or CRLF, and empty lines are dropped, so
        // "a\r\n\r\nb" queues two messages.
        for (String line : message.split("\r?\n"))
            if (!line.isEmpty())
                messages.add(new XString(line));
    }

    public boolean isConnected() {
        return session != null;
    }

    public boolean disconnect(boolean clean) {
        Session s = session;
        // Cleared before closing, so isConnected returns false and a waiting read stops looping.
        session = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
        return super.disconnect(clean);
    }

    /**
     * Waits for a message while the socket is open; returns null once it is closed.
     */
    public XString read() {
        try {
            XString message;
            do {
                // Polls in 256 ms slices so it notices a closed or cleared session instead of
                // blocking forever.
                message = messages.poll(IDLE_SLEEP, TimeUnit.MILLISECONDS);
            } while (message == null && session != null && session.isOpen());
            return message;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller's thread can still see the interruption.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public boolean write(XString data) {
        // A local copy, so a concurrent disconnect between the check and the send cannot cause a
        // null dereference.
        Session s = session;
        if (s == null)
            return false;
        try {
            s.getBasicRemote().sendText(data.getNative());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getType() {
        return WEBSOCKET;
    }
}
