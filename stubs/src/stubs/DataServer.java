package stubs;

import com.evveren.utils.Helper;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.server.ServerEndpoint;

/**
 * Stand-in for the market data server that Connection talks to: the text protocol, one message
 * per line over TCP and one per text frame over WebSocket. Sign-in against
 * users.json, quotes and their updates from Market, history bars, lookups, option chains and
 * credits computed from it, and news from news.json plus a generated story now and then.
 */
public class DataServer {
    public static final int TCP_PORT = Integer.getInteger("stubs.data.port", 8781);
    public static final int WS_PORT = Integer.getInteger("stubs.data.ws.port", 8782);
    static final int NEWS_INTERVAL = Integer.getInteger("stubs.news.interval", 30);
    static final int NEWS_KEEP = 10;

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter HISTORY = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMyyyy");
    private static final LocalTime OPEN = LocalTime.of(9, 30);
    private static final LocalTime CLOSE = LocalTime.of(16, 0);
    private static final int BAR_LIMIT = 5000;

    /** The one server whose WebSocket side is open (tyrus builds the endpoints itself). */
    private static volatile DataServer wsServer;

    /** One signed-in client. */
    abstract static class Session {
        final Set<String> quotes = ConcurrentHashMap.newKeySet();
        volatile boolean authorized;
        volatile boolean news;

        abstract void send(String line);

        abstract void close();
    }

    private final ServerSocket tcp;
    private org.glassfish.tyrus.server.Server ws;
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "data-timer"));
    private final List<JSONObject> stories = new ArrayList<>();
    private final List<Long> generated = new ArrayList<>();
    private final Random random = new Random();
    private long storyId = 1000;

    /** Listens on tcpPort (0: any free port) and, unless wsPort is negative, WebSocket on wsPort. */
    public DataServer(int tcpPort, int wsPort) throws Exception {
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), tcpPort));
        long now = System.currentTimeMillis() / 1000;
        for (Object o : Data.array("news.json")) {
            JSONObject story = new JSONObject((JSONObject) o);
            story.put("id", storyId++);
            story.put("time", now - 60 * (long) Market.number(story.get("minutes")));
            stories.add(0, story);
        }
        stories.sort((a, b) -> Long.compare((Long) a.get("time"), (Long) b.get("time")));
        if (wsPort >= 0) {
            wsServer = this;
            ws = new org.glassfish.tyrus.server.Server("localhost", wsPort, "/", null, Endpoint.class);
            ws.start();
        }
        daemon(this::accept, "data-accept").start();
        timer.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
        timer.scheduleAtFixedRate(this::newStory, NEWS_INTERVAL, NEWS_INTERVAL, TimeUnit.SECONDS);
    }

    public int getTcpPort() {
        return tcp.getLocalPort();
    }

    /** The clients connected now. */
    public int clients() {
        return sessions.size();
    }

    /** Closes the listeners and every client. */
    public void stop() {
        timer.shutdownNow();
        try {
            tcp.close();
        } catch (IOException e) {
        }
        if (ws != null)
            ws.stop();
        for (Session session : sessions)
            session.close();
        sessions.clear();
    }

    private static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }

    private void accept() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                daemon(() -> serve(socket), "data-client").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Session session;
        try {
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            session = new Session() {
                synchronized void send(String line) {
                    try {
                        out.write(line + "\n");
                        out.flush();
                    } catch (IOException e) {
                        close();
                    }
                }

                void close() {
                    sessions.remove(this);
                    try {
                        socket.close();
                    } catch (IOException e) {
                    }
                }
            };
            sessions.add(session);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; )
                handle(session, line);
        } catch (IOException e) {
            return;
        }
        session.close();
    }

    /** WebSocket side: one message per text frame. */
    @ServerEndpoint("/")
    public static class Endpoint {
        private Session session;

        @OnOpen
        public void open(javax.websocket.Session socket) {
            DataServer server = wsServer;
            session = new Session() {
                synchronized void send(String line) {
                    try {
                        socket.getBasicRemote().sendText(line);
                    } catch (Exception e) {
                        close();
                    }
                }

                void close() {
                    server.sessions.remove(this);
                    try {
                        socket.close();
                    } catch (IOException e) {
                    }
                }
            };
            server.sessions.add(session);
        }

        @OnMessage
        public void message(String text) {
            for (String line : text.split("\r?\n"))
                wsServer.handle(session, line);
        }

        @OnClose
        public void close() {
            wsServer.sessions.remove(session);
        }
    }

    void handle(Session session, String line) {
        if (line.length() < 2)
            return;
        String type = line.length() < 3 ? line : line.substring(0, 3);
        String body = line.length() > 3 ? line.substring(3) : "";
        if (type.startsWith("AM")) {
            session.authorized = signIn(body.trim().split(",", -1));
            session.send(session.authorized ? "A  OK" : "A  R:FAIL");
            return;
        }
        if (type.startsWith("P")) {
            session.send("P  PONG");
            return;
        }
        if (!session.authorized)
            return;
        switch (type) {
            case "UN":
            case "UN ":
                session.send("UN stand-in:" + getTcpPort());
                break;
            case "UT":
            case "UT ":
                session.send("UT " + System.currentTimeMillis());
                break;
            case "US ":
                break;
            case "QA ":
                for (String symbol : body.split(","))
                    if (!symbol.isEmpty()) {
                        session.quotes.add(symbol);
                        session.send("QS " + symbol + "|" + snapshot(symbol));
                    }
                break;
            case "QR ":
                for (String symbol : body.split(","))
                    session.quotes.remove(symbol);
                break;
            case "QS ":
                for (String symbol : body.split(","))
                    if (!symbol.isEmpty())
                        session.send("QS " + symbol + "|" + snapshot(symbol));
                break;
            case "QH ":
                session.send(history(body.split("\\|", -1)));
                break;
            case "QSL":
                session.send(lookup(body));
                break;
            case "QOM":
                session.send(expiries(body.trim()));
                break;
            case "QO ":
                session.send(options(body));
                break;
            case "QGS":
                List<String> credits = Market.credits(body.trim());
                session.send("QGS" + body.trim() + "|" + (credits.isEmpty() ? "NOT FOUND" : String.join("|", credits)));
                break;
            case "NA ":
                session.news = true;
                session.send("NS 0|" + join(latest(null, null, null, count(body.substring(body.lastIndexOf(':') + 1)))));
                break;
            case "NQ ":
                session.send(query(body.split("\\|", -1)));
                break;
            default:
                session.send("E  unknown command " + type.trim());
        }
    }

    private static boolean signIn(String[] fields) {
        JSONObject user = fields.length < 2 ? null : Data.user(fields[0]);
        return user != null && fields[1].equals(Helper.getHashedPassword((String) user.get("password")));
    }

    private static int count(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 50;
        }
    }

    static String number(double value) {
        return String.format(Locale.US, Math.abs(value) < 10 ? "%.4f" : "%.2f", value);
    }

    private static String stamp(ZonedDateTime time) {
        return "M" + time.format(DATE) + "|F" + time.format(TIME);
    }

    /** The fields of a QS snapshot, or X? for a symbol the market does not know. */
    static String snapshot(String symbol) {
        Market.Instrument in = Market.get(symbol);
        if (in == null)
            return "X?";
        synchronized (in) {
            StringBuilder line = new StringBuilder();
            line.append("D").append(clean(in.name)).append("|X").append(in.exchange)
                .append("|Q").append(in.kind == 'X' ? in.base.substring(3) : "USD")
                .append("|Y").append(number(in.yesterday)).append("|O").append(number(in.open))
                .append("|H").append(number(in.high)).append("|L").append(number(in.low))
                .append("|U").append(in.avgVolume)
                .append("|1").append(number(Math.max(in.high, in.yesterday * 1.28)))
                .append("|2").append(number(Math.min(in.low, in.yesterday * 0.74)))
                .append('|').append(quoteFields(in));
            if (in.isOption())
                line.append("|S").append(number(in.strike)).append("|R").append(in.expiry.format(DATE)).append("|I").append(1000 + Math.abs(in.symbol.hashCode() % 50000));
            if (in.details != null)
                line.append("|0").append(creditJson(in));
            return line.toString();
        }
    }

    /** Last, size, volume, bid, ask and time: what a QU carries. */
    private static String quoteFields(Market.Instrument in) {
        double half = Math.max(in.last < 10 ? 0.0001 : 0.01, Market.round(in.last * 0.0001));
        return "T" + number(in.last) + "|v" + in.size + "|V" + in.volume + "|B" + number(in.last - half) + "|A" + number(in.last + half)
               + "|3" + (100 * (1 + Math.abs(in.volume % 7))) + "|4" + (100 * (1 + Math.abs(in.volume % 5))) + "|" + stamp(Market.now());
    }

    private static String creditJson(Market.Instrument in) {
        JSONObject json = new JSONObject();
        json.put("Maturity", in.details.get("maturity"));
        json.put("Underlier", in.base);
        json.put("Tier", in.details.get("tier"));
        json.put("Doc Clause", in.details.get("clause"));
        json.put("cusip", in.details.get("cusip"));
        json.put("isin", in.details.get("isin"));
        json.put("cfis_ticker", in.symbol);
        return clean(json.toJSONString());
    }

    private static String clean(String text) {
        return text.replace('|', '/').replace('#', ' ').replace('\n', ' ');
    }

    private void tick() {
        Market.step();
        for (Session session : sessions)
            for (String symbol : session.quotes) {
                Market.Instrument in = Market.get(symbol);
                if (in != null && in.traded)
                    synchronized (in) {
                        session.send("QU " + symbol + "|" + quoteFields(in) + "|H" + number(in.high) + "|L" + number(in.low));
                    }
            }
    }

    /** QH sym|<n><U>|start|end|id: bars of n seconds, minutes or days from start to end (New York time). */
    static String history(String[] fields) {
        String reply = "QH " + String.join("|", fields) + ":";
        Market.Instrument in = fields.length == 5 ? Market.get(fields[0]) : null;
        if (in == null || fields[1].length() < 2)
            return reply;
        long step;
        ZonedDateTime from;
        ZonedDateTime to;
        try {
            int n = Integer.parseInt(fields[1].substring(0, fields[1].length() - 1));
            char unit = fields[1].charAt(fields[1].length() - 1);
            step = Math.max(1, n) * (unit == 'S' ? 1L : unit == 'M' ? 60L : 86400L);
            from = LocalDateTime.parse(fields[2], HISTORY).atZone(Market.ZONE);
            to = LocalDateTime.parse(fields[3], HISTORY).atZone(Market.ZONE);
        } catch (RuntimeException e) {
            return reply;
        }
        ZonedDateTime now = Market.now();
        if (to.isAfter(now))
            to = now;
        List<ZonedDateTime> times = new ArrayList<>();
        if (step >= 86400) {
            for (LocalDate day = to.toLocalDate(); !day.isBefore(from.toLocalDate()) && times.size() < BAR_LIMIT; day = day.minusDays(step / 86400))
                if (day.getDayOfWeek().getValue() <= 5)
                    times.add(0, day.atStartOfDay(Market.ZONE));
        } else {
            // futures trade around the clock on weekdays, the others in the session
            boolean allDay = in.group.equals("Futures");
            for (LocalDate day = to.toLocalDate(); !day.isBefore(from.toLocalDate()) && times.size() < BAR_LIMIT; day = day.minusDays(1)) {
                if (day.getDayOfWeek().getValue() > 5)
                    continue;
                List<ZonedDateTime> session = new ArrayList<>();
                for (ZonedDateTime t = day.atTime(allDay ? LocalTime.MIN : OPEN).atZone(Market.ZONE); t.toLocalDate().equals(day) && (allDay || t.toLocalTime().isBefore(CLOSE)) && !t.isAfter(to); t = t.plusSeconds(step))
                    if (!t.isBefore(from))
                        session.add(t);
                times.addAll(0, session);
            }
            if (times.size() > BAR_LIMIT)
                times = times.subList(times.size() - BAR_LIMIT, times.size());
        }
        if (times.isEmpty())
            return reply;
        Random walk = new Random(in.symbol.hashCode() * 31L + step);
        double sigma = 0.012 * Math.sqrt(Math.min(step, 86400) / 23400.0);
        double[] close = new double[times.size()];
        close[close.length - 1] = in.last();
        for (int i = close.length - 1; i > 0; i--)
            close[i - 1] = close[i] / Math.exp(walk.nextGaussian() * sigma);
        long volume = in.avgVolume * Math.min(step, 23400) / 23400;
        StringBuilder bars = new StringBuilder(reply);
        for (int i = 0; i < close.length; i++) {
            double open = i == 0 ? close[0] / Math.exp(walk.nextGaussian() * sigma) : close[i - 1];
            double high = Math.max(open, close[i]) * (1 + Math.abs(walk.nextGaussian()) * sigma / 2);
            double low = Math.min(open, close[i]) * (1 - Math.abs(walk.nextGaussian()) * sigma / 2);
            if (i > 0)
                bars.append('#');
            bars.append(stamp(times.get(i))).append("|O").append(number(open)).append("|H").append(number(high))
                .append("|L").append(number(low)).append("|T").append(number(close[i]))
                .append("|V").append((long) (volume * (0.5 + walk.nextDouble())));
        }
        return bars.toString();
    }

    /** QSL<text>,<type>: symbols starting with the text, then names holding it. */
    static String lookup(String body) {
        String text = body.contains(",") ? body.substring(0, body.lastIndexOf(',')) : body;
        StringBuilder reply = new StringBuilder("QSL" + clean(text) + "|");
        List<Market.Instrument> found = Market.search(text, 12);
        if (found.isEmpty())
            return reply.append("SNOT FOUND").toString();
        for (int i = 0; i < found.size(); i++)
            reply.append(i > 0 ? "#" : "").append("S").append(found.get(i).symbol).append("|N").append(clean(found.get(i).name)).append("|C").append(found.get(i).group);
        return reply.toString();
    }

    static String expiries(String symbol) {
        List<LocalDate> dates = Market.expiries(symbol);
        if (dates.isEmpty())
            return "QOM" + symbol + "|NOT FOUND";
        StringBuilder reply = new StringBuilder("QOM" + symbol);
        for (LocalDate date : dates)
            reply.append('|').append(date.format(MONTH));
        return reply.toString();
    }

    /** QO <sym>:<MMyyyy> */
    static String options(String body) {
        String symbol = body.contains(":") ? body.substring(0, body.lastIndexOf(':')) : body;
        List<String> options = new ArrayList<>();
        String month = body.substring(symbol.length() + (body.contains(":") ? 1 : 0));
        if (month.length() == 6 && month.chars().allMatch(Character::isDigit))
            options = Market.options(symbol, Integer.parseInt(month.substring(0, 2)), Integer.parseInt(month.substring(2)));
        return "QO " + symbol + "|" + (options.isEmpty() ? "NOT FOUND" : String.join("|", options));
    }

    private String story(JSONObject story) {
        StringBuilder line = new StringBuilder();
        line.append("I").append(story.get("id")).append("|Y").append(story.get("type")).append("|C").append(story.get("code"))
            .append("|N").append(clean((String) story.get("source"))).append("|D").append(clean((String) story.get("headline")))
            .append("|B").append(clean((String) story.get("body"))).append("|F").append(story.get("time"))
            .append("|G").append(clean((String) story.get("category")));
        for (Object symbol : (List<?>) story.get("symbols"))
            line.append("|T").append(symbol);
        return line.toString();
    }

    private String join(List<JSONObject> found) {
        if (found.isEmpty())
            return "NOT FOUND";
        StringBuilder text = new StringBuilder();
        for (JSONObject story : found)
            text.append(text.length() > 0 ? "#" : "").append(story(story));
        return text.toString();
    }

    /** The newest stories holding the text, of the category and naming one of the symbols (null: any). */
    private List<JSONObject> latest(String text, String category, String symbols, int count) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (stories) {
            for (int i = stories.size() - 1; i >= 0 && found.size() < count; i--) {
                JSONObject story = stories.get(i);
                String words = (story.get("headline") + " " + story.get("body")).toLowerCase(Locale.US);
                if (text != null && !words.contains(text.toLowerCase(Locale.US)))
                    continue;
                if (category != null && !category.equalsIgnoreCase((String) story.get("category")))
                    continue;
                if (symbols != null && ((List<?>) story.get("symbols")).stream().noneMatch(s -> List.of(symbols.split(",")).contains(s)))
                    continue;
                found.add(story);
            }
        }
        return found;
    }

    /** NQ filter|category|count|SYMBOLS|queryId, * for an absent value. */
    private String query(String[] fields) {
        if (fields.length < 5)
            return "E  bad news query";
        String text = fields[0].equals("*") ? null : fields[0];
        String category = fields[1].equals("*") ? null : fields[1];
        String symbols = fields[3].equals("*") ? null : fields[3];
        return "NQ " + fields[4] + "|" + join(latest(text, category, symbols, count(fields[2])));
    }

    /** A story about how a listed stock moves today; the oldest generated one is withdrawn past NEWS_KEEP. */
    void newStory() {
        String symbol = List.of("AAPL", "MSFT", "NVDA", "TSLA", "AMZN", "JPM", "XOM", "BA").get(random.nextInt(8));
        Market.Instrument in = Market.get(symbol);
        double change = 100 * (in.last() / in.yesterday() - 1);
        JSONObject story = new JSONObject();
        story.put("id", storyId++);
        story.put("type", Math.abs(change) > 2 ? 1L : Math.abs(change) > 1 ? 2L : 0L);
        story.put("code", "MNTD");
        story.put("source", "Trading Desk");
        story.put("category", "General Finance");
        story.put("headline", String.format(Locale.US, "%s shares %s %.2f%% at %s", in.name, change >= 0 ? "up" : "down", Math.abs(change), number(in.last())));
        story.put("body", String.format(Locale.US, "%s traded at %s, against %s at the previous close; volume %d.", symbol, number(in.last()), number(in.yesterday()), in.volume));
        story.put("time", System.currentTimeMillis() / 1000);
        JSONArray symbols = new JSONArray();
        symbols.add(symbol);
        story.put("symbols", symbols);
        Long removed = null;
        synchronized (stories) {
            stories.add(story);
            generated.add((Long) story.get("id"));
            if (generated.size() > NEWS_KEEP) {
                removed = generated.remove(0);
                long id = removed;
                stories.removeIf(s -> (Long) s.get("id") == id);
            }
        }
        for (Session session : sessions)
            if (session.news) {
                session.send("NU 0|" + story(story));
                if (removed != null)
                    session.send("ND " + removed);
            }
    }

    public static void main(String[] args) throws Exception {
        new DataServer(TCP_PORT, WS_PORT);
        System.out.println("data server on tcp " + TCP_PORT + ", websocket " + WS_PORT);
        Thread.currentThread().join();
    }
}
