package com.evveren.connection;

import com.fendafen.object.XLogger;
import com.fendafen.object.XString;
import com.fendafen.object.XTimer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import javax.net.ssl.SSLSocketFactory;

/**
 * Line-framed UTF-8 text over a socket, one message per line. It stays connected from connect()
 * to disconnect(), even after an I/O error, so the connection counts the failed reads and writes.
 */
public class TcpConnector extends AbstractConnector {

    private static final String TCP = "TCP";
    private static final int LOAD_LIMIT = 256;
    private static final int IDLE_SLEEP = 256;

    private volatile Socket socket;
    private BufferedReader reader;
    private Writer writer;

    /**
     * The config is built only once, from SERVERHOST and SERVER_TCP_PORT_PRIMARY (or SERVERPORT).
     */
    public void init() {
        if (config == null)
            config = new ConnectorConfig(
                             Properties.get(Properties.TAG_SERVER_HOST, "").getNative(),
                             Properties.getInteger(Properties.TAG_SERVER_TCP_PORT, Properties.getInteger(Properties.TAG_SERVER_PORT, 0)), false, LOAD_LIMIT);
    }

    public boolean connect() {
        try {
            Socket s = config.secure ? SSLSocketFactory.getDefault().createSocket(config.host, config.port) : new Socket(config.host, config.port);
            reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            writer = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
            socket = s;
        } catch (IOException e) {
            XLogger.error("%s: connect failed: %s", this, e);
            return false;
        }
        return super.connect();
    }

    public boolean isConnected() {
        return socket != null;
    }

    public boolean disconnect(boolean clean) {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
        return super.disconnect(clean);
    }

    /**
     * Blocks for one line. Without a socket, at end of stream or on an error it pauses briefly and
     * returns null.
     */
    public XString read() {
        try {
            String line = socket != null ? reader.readLine() : null;
            if (line != null)
                return new XString(line);
        } catch (IOException e) {
        }
        XTimer.sleep(IDLE_SLEEP);
        return null;
    }

    public boolean write(XString data) {
        if (socket == null)
            return false;
        try {
            writer.write(data.getNative() + '\n');
            writer.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public String getType() {
        return TCP;
    }
}
