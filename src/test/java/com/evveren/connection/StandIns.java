package com.evveren.connection;

import com.evveren.module.one.OneModule;
import com.evveren.utils.Helper;
import com.fendafen.collection.XHash;
import com.fendafen.object.XString;

import java.awt.BorderLayout;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;
import java.util.function.BooleanSupplier;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import stubs.Data;
import stubs.DataServer;
import stubs.WebService;

/**
 * Test harness: the data server and web stand-ins in this JVM on free ports, the login parameters
 * the sign-in would give alice (pointing at them), and the program's main module built on them as
 * OneApplication.build does.
 */
public final class StandIns {
    public static DataServer data;
    public static WebService web;
    public static int wsPort;
    private static XHash<Object, XString> params;
    private static OneModule program;
    private static Connection connection;

    private StandIns() {
    }

    /** Starts the stand-ins once, sets alice's parameters and has the connection signed in. */
    public static synchronized Connection connect() throws Exception {
        if (data == null) {
            wsPort = freePort();
            data = new DataServer(0, wsPort);
            web = WebService.create(0);
            web.start();
            params = new XHash<>();
            String home = "localhost:" + WebService.PORT + "/";
            for (Object e : ((Map<?, ?>) Data.object("params.json").get("all")).entrySet())
                params.set(((Map.Entry<?, ?>) e).getKey(), new XString(String.valueOf(((Map.Entry<?, ?>) e).getValue()).replace(home, "localhost:" + web.getPort() + "/")));
            set("SERVERHOST", "127.0.0.1");
            set("SERVERPORT", String.valueOf(data.getTcpPort()));
            set("SERVER_TCP_PORT_PRIMARY", String.valueOf(data.getTcpPort()));
            set("SERVER_WS_PORT_PRIMARY", String.valueOf(wsPort));
            set("USER", "alice");
            set("AUTH", Helper.getHashedPassword("alice123"));
            set("CHATUSER", "1001");
            set("CHAT_MODULE_ALLOW", "F");
        }
        Properties.setNative(null, params);
        // another test may have made its own connection (signed in elsewhere): this one is put back
        connection = (Connection) restore(Connection.class, connection);
        if (connection.getStatus() != Connection.CONNECTION_AUTHORIZED)
            connection.connect();
        waitFor(() -> connection.isConnected(), "sign-in at the data server");
        return connection;
    }

    /** Leaves the singletons as a fresh program has them, for tests that make their own connection. */
    public static synchronized void release() throws Exception {
        if (connection != null)
            connection.disconnect(true);
        Field instance = Connection.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        instance = OneModule.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Properties.setNative(null, null);
    }

    public static void set(String key, String value) {
        params.set(key, new XString(value));
    }

    /** The main module, built once in a frame the way OneApplication.build does after sign-in. */
    public static synchronized OneModule program() throws Exception {
        connect();
        if (program == null) {
            OneModule module = new OneModule();
            SwingUtilities.invokeAndWait(() -> {
                JFrame frame = new JFrame("TradeDesk");
                frame.setSize(1200, 800);
                frame.getContentPane().setLayout(new BorderLayout());
                frame.getContentPane().add(module.getNative(), BorderLayout.CENTER);
                frame.setVisible(true);
            });
            module.build(null, false);
            program = module;
        }
        restore(OneModule.class, program);
        return program;
    }

    /** Sets the singleton field of the class to the value, or to a new instance when the value is null. */
    private static Object restore(Class<?> type, Object value) throws Exception {
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        if (value == null) {
            instance.set(null, null);
            value = type.getMethod("getInstance").invoke(null);
        }
        instance.set(null, value);
        return value;
    }

    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Polls until the condition holds, failing after 15 s. */
    public static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
