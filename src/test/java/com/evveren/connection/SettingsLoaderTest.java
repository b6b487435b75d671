/*
 * Checks the requests SettingsLoader makes against a local HTTP server. The store URL from the
 * installed parameters has its ##USER## and ##AUTH## marks filled with form-encoded values, and
 * TAG and an optional REVISION are appended. An empty answer becomes null, and saving sends the
 * data as a POST body. The parameters are installed in Properties for the test and removed in the
 * finally block.
 */
package com.evveren.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendafen.collection.XHash;
import com.fendafen.object.XString;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SettingsLoaderTest {

    /** The stand-in echoes the query, records POST bodies and answers "=empty" queries with no body. */
    @Test
    void requestsCarryTagRevisionAndData() throws Exception {
        List<String> posts = new ArrayList<>();
        // Port 0 on the loopback address lets the system pick a free port, which is read back when
        // the store URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/store", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (body.length > 0)
                posts.add(query + " " + new String(body, StandardCharsets.UTF_8));
            // Because the server echoes the raw query, each assertion reads the request the loader
            // built straight from the returned body.
            byte[] answer = query.endsWith("=empty") ? new byte[0] : query.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows, which the loader has to turn
            // into null.
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            XHash<Object, XString> parameters = new XHash<>();
            // The space in "u 1" shows in the query as "u+1", so the substituted values are
            // form-encoded.
            parameters.set("USER", new XString("u 1"));
            parameters.set("AUTH", new XString("a"));
            parameters.set("SETTINGS_STORE_URL", new XString("http://127.0.0.1:" + server.getAddress().getPort() + "/store?USER=##USER##&AUTH=##AUTH##"));
            Properties.setNative(null, parameters);

            // After setRevision(1, 7), only the Settings request gets REVISION=7 and the
            // Portfolios one gets none. setRevision(-1, 0) then drops it from Settings as well.
            SettingsLoader.setRevision(1, 7);
            assertEquals("USER=u+1&AUTH=a&TAG=Settings&REVISION=7", SettingsLoader.loadSettings("Settings").toString());
            assertEquals("USER=u+1&AUTH=a&TAG=Portfolios", SettingsLoader.loadSettings(new XString("Portfolios")).toString());
            SettingsLoader.setRevision(-1, 0);
            assertEquals("USER=u+1&AUTH=a&TAG=Settings", SettingsLoader.loadSettings("Settings").toString());
            assertNull(SettingsLoader.loadSettings("empty"));
            assertNull(SettingsLoader.checkNickname(new XString("empty")));

            // The POST keeps the query of a load and sends the JSON as a form-encoded DATA field.
            // Only this request has a body, so posts holds just this one.
            assertTrue(SettingsLoader.saveSettings("Portfolios", new XString("{\"a\":1}")));
            assertEquals(List.of("USER=u+1&AUTH=a&TAG=Portfolios DATA=%7B%22a%22%3A1%7D"), posts);
        } finally {
            server.stop(0);
            // Clearing the parameters keeps the store URL of the stopped server from reaching
            // later tests.
            Properties.setNative(null, null);
        }
    }
}
