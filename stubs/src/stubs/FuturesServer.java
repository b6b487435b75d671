/*
 * A Tyrus WebSocket endpoint that parses each binary frame as a protobuf ClientMsg. It ignores
 * every message except a logon until the logon matches params.json. After that it answers symbol
 * resolution with contracts, market data subscriptions and time bar requests. Books and contracts
 * live in static maps that all sessions share. Books are made lazily per month or strike key.
 * Contract ids run 1, 2, 3… in creation order. One daemon timer steps every futures book before
 * any option book, so options are valued from the new futures price. The timer then pushes
 * snapshots to each logged-in session that has subscriptions. Prices go out as whole tick counts,
 * and times as millisecond offsets from the session's logon base time.
 */
package stubs;

import WebAPI_1.Webapi1;
import org.glassfish.tyrus.server.Server;
import org.json.simple.JSONObject;

import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the outside futures data service that CQGClient reaches at CQG_SERVER: a WebSocket
 * server on localhost whose binary frames carry the stubs/cqg/WebAPI_1.proto messages. It checks
 * the logon against the "futures" login parameters of params.json, resolves futures and their
 * options from contracts.json (a contract id stays with its symbol), pushes quotes and snapshots
 * that move by a random walk to subscribers every second, and computes time bars for the asked range.
 */
@ServerEndpoint("/")
public class FuturesServer {
    public static final int PORT = Integer.getInteger("stubs.futures.port", 8783);
    private static final String CODES = "FGHJKMNQUVXZ";
    private static final Pattern MONTH = Pattern.compile("([FGHJKMNQUVXZ])(\\d{1,2})(\\d*)");
    private static final ZoneId ZONE = ZoneId.systemDefault();
    private static final Random RANDOM = new Random();
    private static final List<JSONObject> ROOTS = new ArrayList<>();
    private static final Map<String, Book> BOOKS = new ConcurrentHashMap<>();
    private static final Map<String, Contract> BY_TITLE = new ConcurrentHashMap<>();
    private static final Map<Integer, Contract> BY_ID = new ConcurrentHashMap<>();
    private static final Set<FuturesServer> SESSIONS = ConcurrentHashMap.newKeySet();
    private static ScheduledExecutorService timer;

    /** One traded contract: a futures month, or an option (underlying set) at a strike. */
    static final class Book {
        final JSONObject root;
        final YearMonth month;
        final Book underlying;
        final boolean put;
        final double strike;
        double last, open, high, low, settle, bid, ask;
        long size, volume;

        Book(JSONObject root, YearMonth month, Book underlying, boolean put, double strike) {
            this.root = root;
            this.month = month;
            this.underlying = underlying;
            this.put = put;
            this.strike = strike;
            settle = underlying == null ? round(num(root, "price") * (1 + num(root, "carry") * ahead()) + tick() * (RANDOM.nextInt(9) - 4)) : value();
            open = high = low = last = settle;
            volume = (long) (num(root, "volume") / (underlying == null ? 1 + 3 * ahead() : 40 + ahead()));
            step();
            open = last;
        }

        double tick() {
            return num(root, "scale");
        }

        double round(double price) {
            return Math.max(tick(), Math.round(price / tick()) * tick());
        }

        long ahead() {
            return Math.max(0, ChronoUnit.MONTHS.between(YearMonth.now(ZONE), month));
        }

        /** Option value: what it is worth now plus time value fading away from the strike. */
        double value() {
            double u = underlying.last, years = (ahead() + 0.5) / 12, spread = u * num(root, "vol") * Math.sqrt(years);
            double inside = put ? strike - u : u - strike, d = (u - strike) / spread;
            return round(Math.max(0, inside) + 0.4 * spread * Math.exp(-d * d / 2));
        }

        synchronized void step() {
            if (underlying == null)
                last = round(last + tick() * Math.round(RANDOM.nextGaussian() * Math.max(1, last * 0.0003 / tick())));
            else
                last = value();
            high = Math.max(high, last);
            low = Math.min(low, last);
            size = 1 + RANDOM.nextInt(25);
            volume += size;
            bid = round(last - tick() * (1 + RANDOM.nextInt(2)));
            ask = last + tick() * (1 + RANDOM.nextInt(2));
        }

        synchronized double last() {
            return last;
        }
    }

    /** The book of a futures contract (EPH27), or null for one the service does not list. */
    static Book book(String title) {
        Contract c = resolve(title);
        return c == null ? null : c.book();
    }

    record Contract(int id, String title, String symbol, String description, Book book) {
        int ticks(double price) {
            return (int) Math.round(price / book.tick());
        }
    }

    private Session session;
    private boolean logged;
    private long base;
    private final Set<Integer> subscribed = ConcurrentHashMap.newKeySet();

    /** Starts the server on localhost:port, and the price walk once per JVM. */
    public static synchronized Server start(int port) throws Exception {
        if (ROOTS.isEmpty())
            for (Object o : Data.array("contracts.json"))
                ROOTS.add((JSONObject) o);
        Server server = new Server("localhost", port, "/", null, FuturesServer.class);
        server.start();
        if (timer == null) {
            timer = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "futures-walk");
                t.setDaemon(true);
                return t;
            });
            timer.scheduleAtFixedRate(FuturesServer::walk, 1, 1, TimeUnit.SECONDS);
        }
        return server;
    }

    private static void walk() {
        try {
            BOOKS.values().stream().filter(b -> b.underlying == null).forEach(Book::step);
            BOOKS.values().stream().filter(b -> b.underlying != null).forEach(Book::step);
            for (FuturesServer s : SESSIONS)
                s.push();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    static double num(JSONObject o, String key) {
        return ((Number) o.get(key)).doubleValue();
    }

    /** The contract a symbol names (EPH6, EPH26, the root EP for its front month, C.EPH26 or C.EPH265475), or null. */
    static Contract resolve(String symbol) {
        String s = symbol.trim().toUpperCase();
        Contract known = BY_TITLE.get(s);
        if (known != null)
            return known;
        boolean option = s.startsWith("C.") || s.startsWith("P.");
        String body = option ? s.substring(2) : s;
        for (JSONObject root : ROOTS) {
            String name = (String) root.get("root");
            if (!body.startsWith(name))
                continue;
            Contract c = option ? option(root, s, body.substring(name.length())) : future(root, s, body.substring(name.length()));
            if (c != null)
                return c;
        }
        return null;
    }

    private static Contract future(JSONObject root, String title, String rest) {
        YearMonth month;
        if (rest.isEmpty())
            month = next(root, YearMonth.now(ZONE));
        else {
            Matcher m = MONTH.matcher(rest);
            if (!m.matches() || !m.group(3).isEmpty() || ((String) root.get("months")).indexOf(m.group(1)) < 0)
                return null;
            month = month(m);
        }
        if (month == null || month.isAfter(YearMonth.now(ZONE).plusMonths((long) num(root, "span"))))
            return null;
        Book book = futureBook(root, month);
        return contract(title, "F.US." + key(root, month), root.get("name") + " " + label(month), book);
    }

    private static Contract option(JSONObject root, String title, String rest) {
        Matcher m = MONTH.matcher(rest);
        if (!m.matches() || m.group(2).length() != 2)
            return null;
        YearMonth month = month(m);
        YearMonth first = next(root, month);
        if (month == null || first == null || month.isAfter(YearMonth.now(ZONE).plusMonths(12)))
            return null;
        Book underlying = futureBook(root, first);
        double unit = num(root, "strikeScale");
        long step = (long) num(root, "strikeStep"), atm = Math.round(underlying.last() / unit / step) * step;
        long strike = m.group(3).isEmpty() ? atm : Long.parseLong(m.group(3));
        if (strike <= 0 || strike % step != 0 || Math.abs(strike - atm) > 60 * step)
            return null;
        if (m.group(3).isEmpty())
            title += strike;
        boolean put = title.startsWith("P.");
        String key = title.substring(0, 2) + key(root, month) + strike;
        Book book = BOOKS.computeIfAbsent(key, k -> new Book(root, month, underlying, put, strike * unit));
        return contract(title, title.substring(0, 2) + "US." + key.substring(2), root.get("name") + " " + label(month) + " " + strike + (put ? " Put" : " Call"), book);
    }

    /** The month a code and a one- or two-digit year name, from this month on; null if past. */
    private static YearMonth month(Matcher m) {
        YearMonth now = YearMonth.now(ZONE);
        int digits = Integer.parseInt(m.group(2));
        int year = m.group(2).length() == 2 ? 2000 + digits : now.getYear() + (digits - now.getYear() % 10 + 10) % 10;
        YearMonth month = YearMonth.of(year, CODES.indexOf(m.group(1)) + 1);
        return month.isBefore(now) ? null : month;
    }

    /** The first listed futures month of the root from the given month on. */
    private static YearMonth next(JSONObject root, YearMonth from) {
        if (from == null)
            return null;
        for (int i = 0; i < 12; i++)
            if (((String) root.get("months")).indexOf(CODES.charAt(from.plusMonths(i).getMonthValue() - 1)) >= 0)
                return from.plusMonths(i);
        return null;
    }

    private static String key(JSONObject root, YearMonth month) {
        return root.get("root") + "" + CODES.charAt(month.getMonthValue() - 1) + String.format("%02d", month.getYear() % 100);
    }

    private static String label(YearMonth month) {
        return month.getMonth().getDisplayName(java.time.format.TextStyle.SHORT, java.util.Locale.US) + " " + month.getYear();
    }

    private static Book futureBook(JSONObject root, YearMonth month) {
        return BOOKS.computeIfAbsent(key(root, month), k -> new Book(root, month, null, false, 0));
    }

    private static synchronized Contract contract(String title, String symbol, String description, Book book) {
        return BY_TITLE.computeIfAbsent(title, t -> {
            Contract c = new Contract(BY_ID.size() + 1, t, symbol, description, book);
            BY_ID.put(c.id(), c);
            return c;
        });
    }

    @OnOpen
    public void open(Session session) {
        this.session = session;
        SESSIONS.add(this);
    }

    @OnClose
    public void close() {
        SESSIONS.remove(this);
    }

    @OnMessage
    public void message(byte[] data) throws Exception {
        Webapi1.ClientMsg msg = Webapi1.ClientMsg.parseFrom(data);
        if (msg.hasLogon()) {
            logon(msg.getLogon());
            return;
        }
        if (!logged)
            return;
        Webapi1.ServerMsg.Builder reply = Webapi1.ServerMsg.newBuilder();
        for (Webapi1.InformationRequest r : msg.getInformationRequestList()) {
            Contract c = resolve(r.getSymbolResolutionRequest().getSymbol());
            if (c != null)
                reply.addInformationReport(Webapi1.InformationReport.newBuilder().setSymbolResolutionReport(
                        Webapi1.SymbolResolutionReport.newBuilder().setContractMetadata(Webapi1.ContractMetadata.newBuilder()
                                .setContractId(c.id()).setContractSymbol(c.symbol()).setTitle(c.title())
                                .setDescription(c.description()).setCorrectPriceScale(c.book().tick()))));
        }
        for (Webapi1.MarketDataSubscription s : msg.getMarketDataSubscriptionList()) {
            Contract c = BY_ID.get(s.getContractId());
            reply.addMarketDataSubscriptionStatus(Webapi1.MarketDataSubscriptionStatus.newBuilder()
                    .setContractId(s.getContractId()).setLevel(s.getLevel()).setStatusCode(c == null ? 1 : 0));
            if (c != null && s.getLevel() > 0 && subscribed.add(c.id()))
                reply.addRealTimeMarketData(data(c));
            else if (s.getLevel() == 0)
                subscribed.remove(s.getContractId());
        }
        send(reply.build());
        for (Webapi1.TimeBarRequest r : msg.getTimeBarRequestList())
            bars(r);
    }

    private void logon(Webapi1.Logon logon) throws Exception {
        JSONObject params = (JSONObject) Data.object("params.json").get("futures");
        Webapi1.LogonResult.Builder result = Webapi1.LogonResult.newBuilder();
        if (!logon.getUserName().equals(params.get("CQG_USERNAME")) || !logon.getPassword().equals(params.get("CQG_PASSWORD"))) {
            send(Webapi1.ServerMsg.newBuilder().setLogonResult(result.setResultCode(104).setTextMessage("Invalid user name or password")).build());
            session.close();
            return;
        }
        // base_time is UTC and every time an offset from it; the client shows base_time + offset - 4 or 5 hours, the New York clock.
        base = System.currentTimeMillis() / 1000 * 1000;
        logged = true;
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        send(Webapi1.ServerMsg.newBuilder().setLogonResult(result.setResultCode(0).setUserId(1 + Math.abs(logon.getUserName().hashCode() % 99999))
                .setBaseTime(utc.format(new Date(base)))).build());
    }

    private long offset(long epoch) {
        return epoch - base;
    }

    private Webapi1.RealTimeMarketData data(Contract c) {
        Book b = c.book();
        long now = offset(System.currentTimeMillis());
        synchronized (b) {
            return Webapi1.RealTimeMarketData.newBuilder().setContractId(c.id())
                    .addQuote(quote(0, now, c.ticks(b.last), b.size))
                    .addQuote(quote(1, now, c.ticks(b.bid), 1 + RANDOM.nextInt(50)))
                    .addQuote(quote(2, now, c.ticks(b.ask), 1 + RANDOM.nextInt(50)))
                    .addQuote(quote(5, now, c.ticks(b.settle), 1))
                    .setSnapshotValues(Webapi1.MarketSnapshotValues.newBuilder().setOpenPrice(c.ticks(b.open)).setHighPrice(c.ticks(b.high))
                            .setLowPrice(c.ticks(b.low)).setClosePrice(c.ticks(b.last)).setTotalVolume(b.volume)
                            .setYesterdaySettlement(c.ticks(b.settle)).setYesterdayClose(c.ticks(b.settle)))
                    .build();
        }
    }

    private static Webapi1.Quote quote(int type, long time, int price, long volume) {
        return Webapi1.Quote.newBuilder().setType(type).setQuoteUtcTime(time).setPrice(price).setVolume(volume).build();
    }

    private void push() {
        if (!logged || subscribed.isEmpty())
            return;
        Webapi1.ServerMsg.Builder msg = Webapi1.ServerMsg.newBuilder();
        for (int id : subscribed)
            msg.addRealTimeMarketData(data(BY_ID.get(id)));
        send(msg.build());
    }

    /** Bars of 1 day (unit 6), hour (7) or minute (8) on weekdays in [from, to] and up to now, walking back from the last price. */
    private void bars(Webapi1.TimeBarRequest request) {
        Webapi1.TimeBarParameters p = request.getTimeBarParameters();
        Contract c = BY_ID.get(p.getContractId());
        Webapi1.TimeBarReport.Builder report = Webapi1.TimeBarReport.newBuilder().setRequestId(request.getRequestId()).setIsReportComplete(true);
        if (c == null) {
            send(Webapi1.ServerMsg.newBuilder().addTimeBarReport(report.setStatusCode(1).setTextMessage("Unknown contract")).build());
            return;
        }
        ChronoUnit unit = p.getBarUnit() == 6 ? ChronoUnit.DAYS : p.getBarUnit() == 7 ? ChronoUnit.HOURS : ChronoUnit.MINUTES;
        ZonedDateTime from = Instant.ofEpochMilli(p.getFromUtcTime() + base).atZone(ZONE);
        ZonedDateTime to = Instant.ofEpochMilli(Math.min(p.getToUtcTime() + base, System.currentTimeMillis())).atZone(ZONE);
        List<ZonedDateTime> times = new ArrayList<>();
        for (ZonedDateTime t = from.truncatedTo(unit).plus(1, unit); !t.isAfter(to) && times.size() < 5000; t = t.plus(1, unit))
            if (t.getDayOfWeek() != DayOfWeek.SATURDAY && t.getDayOfWeek() != DayOfWeek.SUNDAY)
                times.add(t);
        double price = c.book().last(), tick = c.book().tick(), move = Math.max(tick, price * (unit == ChronoUnit.DAYS ? 0.01 : unit == ChronoUnit.HOURS ? 0.002 : 0.0003));
        List<Webapi1.TimeBar> bars = new ArrayList<>();
        for (int i = times.size() - 1; i >= 0; i--) {
            double open = c.book().round(price - RANDOM.nextGaussian() * move);
            double high = Math.max(open, price) + tick * RANDOM.nextInt(3), low = c.book().round(Math.min(open, price) - tick * RANDOM.nextInt(3));
            Webapi1.TimeBar.Builder bar = Webapi1.TimeBar.newBuilder().setBarUtcTime(offset(times.get(i).toInstant().toEpochMilli()))
                    .setTradeDate(offset(times.get(i).truncatedTo(ChronoUnit.DAYS).toInstant().toEpochMilli()))
                    .setOpenPrice(c.ticks(open)).setHighPrice(c.ticks(high)).setLowPrice(c.ticks(low)).setClosePrice(c.ticks(price))
                    .setVolume(1 + RANDOM.nextInt(unit == ChronoUnit.DAYS ? 500000 : 5000));
            if (unit == ChronoUnit.DAYS)
                bar.setOpenInterest((long) (num(c.book().root, "openInterest") / (1 + c.book().ahead())));
            bars.add(0, bar.build());
            price = open;
        }
        for (int i = 0; i < bars.size() || i == 0; i += 1000) {
            report = Webapi1.TimeBarReport.newBuilder().setRequestId(request.getRequestId()).setStatusCode(0)
                    .addAllTimeBar(bars.subList(i, Math.min(bars.size(), i + 1000))).setIsReportComplete(i + 1000 >= bars.size());
            send(Webapi1.ServerMsg.newBuilder().addTimeBarReport(report).build());
        }
    }

    private synchronized void send(Webapi1.ServerMsg msg) {
        try {
            if (session.isOpen() && msg.getSerializedSize() > 0)
                session.getBasicRemote().sendBinary(ByteBuffer.wrap(msg.toByteArray()));
        } catch (Exception e) {
            System.err.println("futures server: send failed: " + e);
        }
    }

    public static void main(String[] args) throws Exception {
        start(PORT);
        System.out.println("futures service on ws://localhost:" + PORT + "/");
        Thread.currentThread().join();
    }
}
