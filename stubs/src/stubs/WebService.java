package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the outside HTTP services the program calls: the sign-in call, the settings store
 * and the modules' data services. Plain HTTP on localhost (the JDK's server). Each answer is
 * computed from the request and stubs/data/; each group of routes registers itself here.
 */
public class WebService {
    public static final int PORT = Integer.getInteger("stubs.web.port", 8780);

    /** What a route gets: method, path, and the query and form parameters merged. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final String body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            parse(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (!"GET".equals(method) && (type == null || type.contains("form-urlencoded")))
                parse(body, params);
        }

        public String get(String name, String fallback) {
            String value = params.get(name);
            return value != null ? value : fallback;
        }
    }

    /** Answers one request: a String (sent as UTF-8 text), a byte[] or a Reply. */
    public interface Route {
        Object answer(Request request) throws Exception;
    }

    /** An answer with its own status and content type. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] data;

        public Reply(int status, String type, byte[] data) {
            this.status = status;
            this.type = type;
            this.data = data;
        }
    }

    private final HttpServer server;

    public WebService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** The service with every group of routes registered, not yet started. */
    public static WebService create(int port) throws IOException {
        WebService web = new WebService(port);
        SignIn.register(web);
        SettingsStore.register(web);
        ChatRoutes.register(web);
        MarketRoutes.register(web);
        ResearchRoutes.register(web);
        MediaRoutes.register(web);
        return web;
    }

    public void route(String path, Route route) {
        server.createContext(path, exchange -> {
            byte[] data;
            int status = 200;
            String type = "text/plain; charset=utf-8";
            try {
                Object answer = route.answer(new Request(exchange));
                if (answer instanceof Reply) {
                    Reply reply = (Reply) answer;
                    status = reply.status;
                    type = reply.type;
                    data = reply.data;
                } else if (answer instanceof byte[]) {
                    type = "application/octet-stream";
                    data = (byte[]) answer;
                } else {
                    data = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                status = 500;
                data = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
