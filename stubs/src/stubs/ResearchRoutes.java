/*
 * Computes every answer locally from research.json, the current market prices and generators
 * seeded from the request keys, instead of fetching live data from the research providers. The
 * same inputs on the same day give the same figures, and dates are counted back from today, so the
 * results move from one day to the next. Any user/auth pair that this program's own sign-in
 * refuses gets a 403.
 */
package stubs;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Stand-in for the research data services the modules call over HTTP: analyst ratings, analyst
 * profiles with photos and similar stocks (TIPRANKS_API_URL, TIPRANKS_API_LINK, COMPETITORS_URL),
 * the earnings-estimate and fundamentals datasets (EARNING_ESTIMATE_API_URL,
 * FUNDAMENTAL_DATA_API_URL), corporate events (CORP_ACTION_API_URL), institutional holdings with
 * favourites (HOLDINGS_API_URL), company fundamentals and income (FUNDAMENTALS_URL,
 * FINANCIAL_CHARTS_URL) and fund research pages (MORNINGSTAR_URL). Answers are computed from
 * stubs/data/research.json, the market's current prices (Market) and the request; a user/auth pair
 * the sign-in refuses gets 403.
 */
@SuppressWarnings("unchecked")
public final class ResearchRoutes {
    private static final String[] ACTIONS = {"Reiterated", "Upgraded", "Downgraded", "Initiated", "Maintained"};
    private static final DateTimeFormatter US_DATE = DateTimeFormatter.ofPattern("M/d/yyyy");
    private static final Map<String, Set<String>> FAVORITES = new ConcurrentHashMap<>();
    private static JSONObject research;

    private ResearchRoutes() {
    }

    static void register(WebService web) {
        String base = "http://localhost:" + web.getPort();
        checked(web, "/tipranks/", q -> tipRanks(q, base));
        checked(web, "/quandl/", ResearchRoutes::quandl);
        checked(web, "/events/", ResearchRoutes::events);
        checked(web, "/institutions/v1.0/", ResearchRoutes::institutions);
        checked(web, "/xignite/", ResearchRoutes::xignite);
        checked(web, "/morningstar/", q -> funds().containsKey(q.get("symbol", ""))
                ? obj("url", base + "/research/fund?symbol=" + URLEncoder.encode(q.get("symbol", ""), StandardCharsets.UTF_8)).toJSONString() : "{}");
        web.route("/research/picture/", ResearchRoutes::picture);
        web.route("/research/fund", ResearchRoutes::fundPage);
        web.route("/research/note", ResearchRoutes::notePage);
    }

    private static void checked(WebService web, String path, WebService.Route route) {
        web.route(path, q -> {
            String user = q.get("user", ""), auth = q.get("auth", "");
            // The events call appends the auth raw, so a '+' in it arrives as a space.
            if (SignIn.check(user, auth) == null && SignIn.check(user, auth.replace(' ', '+')) == null)
                return new WebService.Reply(403, "text/plain; charset=utf-8", "user/auth refused".getBytes(StandardCharsets.UTF_8));
            return route.answer(q);
        });
    }

    // ---- data

    private static synchronized JSONObject research() {
        if (research == null) research = Data.object("research.json");
        return research;
    }

    private static JSONObject funds() {
        return (JSONObject) research().get("funds");
    }

    private static JSONObject etfs() {
        return (JSONObject) research().get("etfs");
    }

    /** One stock: its research.json figures with its market name, sector and current price. */
    static final class Co {
        final String sym, name, sector, exchange;
        final JSONObject r;
        final double price, listed, volume, shares, revenue, gross, net, growth, dividend;
        final boolean sp500;

        Co(JSONObject row, JSONObject r) {
            this.r = r;
            sym = (String) row.get("symbol");
            name = (String) row.get("name");
            sector = (String) row.get("sector");
            exchange = (String) row.get("exchange");
            sp500 = Boolean.TRUE.equals(row.get("sp500"));
            volume = num(row.get("volume"));
            double live = Market.price(sym);
            listed = num(row.get("price"));
            price = live > 0 ? live : listed;
            shares = n("shares") * 1e6;
            revenue = n("revenue") * 1e6;
            gross = n("gross");
            net = n("net");
            growth = n("growth");
            dividend = n("dividend");
        }

        double n(String key) {
            return num(r.get(key));
        }

        /** A figure k quarters back: flows are per quarter, balances at the quarter's end. */
        double base(String what, int k) {
            double wiggle = 1 + 0.02 * Math.sin(k * 2.3 + sym.length());
            double rev = revenue / 4 * Math.pow(1 + growth, -k / 4.0) * (1 + 0.03 * Math.sin(k * 1.7 + sym.length()));
            double ni = rev * net, eq = rev * 1.3, eps = ni / shares;
            double px = k == 0 ? price : price * Math.pow(1 + growth / 2, -k / 4.0) * wiggle;
            double debt = n("debt") * 1e6 * wiggle, cash = n("cash") * 1e6 / wiggle, mcap = px * shares;
            switch (what) {
                case "rev": return rev;
                case "cor": return rev * (1 - gross);
                case "gp": return rev * gross;
                case "ni": return ni;
                case "eps": return eps;
                case "div": return dividend / 4;
                case "sh": return shares;
                case "debt": return debt;
                case "cash": return cash;
                case "eq": return eq;
                case "px": return px;
                case "bvps": return eq / shares;
                case "mcap": return mcap;
                case "ev": return mcap + debt - cash;
                case "pe": return px / (eps * 4);
                case "ps": return mcap / (rev * 4);
                case "pb": return px / (eq / shares);
                case "dy": return dividend / px;
                case "payout": return dividend / 4 / eps;
                case "sps": return rev * 4 / shares;
                case "netm": return net * wiggle;
                case "grossm": return gross * wiggle;
                case "growth": return growth * wiggle;
                default: return wiggle;
            }
        }
    }

    /** The stocks of research.json by symbol, in symbols.json order. */
    static Map<String, Co> companies() {
        JSONObject stocks = (JSONObject) research().get("stocks");
        Map<String, Co> map = new LinkedHashMap<>();
        for (Object o : Data.array("symbols.json")) {
            JSONObject row = (JSONObject) o;
            JSONObject r = (JSONObject) stocks.get(row.get("symbol"));
            if (r != null) map.put((String) row.get("symbol"), new Co(row, r));
        }
        return map;
    }

    // ---- analysts (TipRanks calls)

    private static final class Rating {
        JSONObject analyst;
        Co co;
        String rec, action;
        double target;
        LocalDate date;
    }

    private static Object tipRanks(WebService.Request q, String base) {
        String call = q.get("call", "");
        Map<String, Co> cos = companies();
        List<Rating> all = ratings(cos);
        if (call.equals("/Stocks/Tickers")) {
            Set<String> tickers = new TreeSet<>();
            all.forEach(t -> tickers.add(t.co.sym.equals("GOOG") ? "GOOGL" : t.co.sym));
            return obj("tickers", arr(tickers)).toJSONString();
        }
        if (call.equals("/Stocks/GetAllConsensuses")) {
            List<Rating> list = recent(all, q.get("ticker", ""), 6);
            return list.isEmpty() ? "{}" : obj("analystConsensus", obj("consensus", consensus(list), "numberOfRatings", list.size())).toJSONString();
        }
        if (call.startsWith("/Stocks/Overview/")) {
            List<Rating> list = recent(all, call.substring(17), 6);
            JSONArray out = new JSONArray();
            if (!list.isEmpty()) out.add(overview(list));
            return out.toJSONString();
        }
        if (call.startsWith("/Stocks/SimilarStocks/"))
            return similar(call.substring(22), cos).toJSONString();
        if (call.equals("/Analysts/ExpertPictureStore/"))
            return obj("url", base + "/research/picture/").toJSONString();
        if (call.startsWith("/Analysts/Overview/"))
            return expert(call.substring(19), all).toJSONString();
        if (call.startsWith("/Analysts/")) {
            List<Rating> list = recent(all, call.substring(10), Integer.parseInt(q.get("months", "6")));
            Comparator<Rating> byDate = Comparator.comparing(t -> t.date);
            list.sort("rank".equals(q.get("sort", "date"))
                    ? Comparator.comparingDouble((Rating t) -> num(t.analyst.get("stars"))).thenComparing(byDate).reversed() : byDate.reversed());
            JSONArray out = new JSONArray();
            for (Rating t : list.subList(0, Math.min(list.size(), Integer.parseInt(q.get("num", "100"))))) {
                out.add(obj("analystName", t.analyst.get("name"), "firmName", t.analyst.get("firm"), "numOfStars", String.valueOf(t.analyst.get("stars")),
                        "recommendation", t.rec, "priceTarget", t.target, "analystAction", t.action, "recommendationDate", t.date.toString(),
                        "expertUID", uid(t.analyst), "url", base + "/research/note?expert=" + uid(t.analyst) + "&ticker=" + t.co.sym));
            }
            return out.toJSONString();
        }
        return new WebService.Reply(404, "text/plain", ("no call " + call).getBytes(StandardCharsets.UTF_8));
    }

    /** Each analyst's latest rating of each covered stock, targets set against the listed price. */
    private static List<Rating> ratings(Map<String, Co> cos) {
        List<Rating> list = new ArrayList<>();
        for (Object o : (JSONArray) research().get("analysts")) {
            JSONObject a = (JSONObject) o;
            for (Object s : (JSONArray) a.get("covers")) {
                Co c = cos.get(s);
                if (c == null) continue;
                // Seeding from the analyst name and the symbol keeps each rating the same across
                // calls. Unlike a real ratings feed, the recommendation, target, action and date
                // come from this generator, not from actual analyst notes.
                Random r = rnd(a.get("name"), s);
                double x = r.nextDouble();
                Rating t = new Rating();
                t.analyst = a;
                t.co = c;
                t.rec = x < 0.6 ? "Buy" : x < 0.9 ? "Hold" : "Sell";
                double upside = x < 0.6 ? 0.08 + 0.22 * r.nextDouble() : x < 0.9 ? -0.05 + 0.13 * r.nextDouble() : -0.25 + 0.2 * r.nextDouble();
                t.target = r.nextInt(10) == 0 ? 0.0 : round(c.listed * (1 + upside), 2);
                t.action = ACTIONS[r.nextInt(ACTIONS.length)];
                t.date = LocalDate.now().minusDays(r.nextInt(240));
                list.add(t);
            }
        }
        return list;
    }

    /** The symbol research.json lists a ticker under: GOOGL's is GOOG. */
    private static String listed(String ticker) {
        return ticker.equals("GOOGL") ? "GOOG" : ticker;
    }

    private static List<Rating> recent(List<Rating> all, String ticker, int months) {
        String sym = listed(ticker);
        LocalDate since = LocalDate.now().minusMonths(months);
        List<Rating> list = new ArrayList<>();
        for (Rating t : all)
            if (t.co.sym.equals(sym) && !t.date.isBefore(since)) list.add(t);
        return list;
    }

    private static String consensus(List<Rating> list) {
        double score = list.stream().mapToDouble(t -> t.rec.equals("Buy") ? 1 : t.rec.equals("Sell") ? -1 : 0).average().orElse(0);
        return score > 0.6 ? "Strong Buy" : score > 0.2 ? "Moderate Buy" : score >= -0.2 ? "Hold" : score >= -0.6 ? "Moderate Sell" : "Strong Sell";
    }

    private static JSONObject overview(List<Rating> list) {
        double[] targets = list.stream().mapToDouble(t -> t.target).filter(v -> v > 0).toArray();
        return obj("buy", list.stream().filter(t -> t.rec.equals("Buy")).count(), "hold", list.stream().filter(t -> t.rec.equals("Hold")).count(),
                "sell", list.stream().filter(t -> t.rec.equals("Sell")).count(),
                "priceTarget", round(Arrays.stream(targets).average().orElse(0), 2),
                "lowPriceTarget", Arrays.stream(targets).min().orElse(0), "highPriceTarget", Arrays.stream(targets).max().orElse(0));
    }

    private static JSONObject expert(String uid, List<Rating> all) {
        for (Object o : (JSONArray) research().get("analysts")) {
            JSONObject a = (JSONObject) o;
            if (!uid(a).equals(uid)) continue;
            Random r = rnd(uid);
            double stars = num(a.get("stars"));
            int total = 40 + r.nextInt(200), good = (int) Math.round(total * Math.min(0.95, 0.3 + stars * 0.08 + r.nextGaussian() * 0.03));
            JSONArray stocks = new JSONArray();
            for (Rating t : all)
                if (t.analyst == a) stocks.add(obj("companyName", t.co.name, "ticker", t.co.sym));
            return obj("expertPictureUrl", uid + ".png", "analystName", a.get("name"), "firmName", a.get("firm"), "numOfStars", String.valueOf(stars),
                    "goodRecommendations", good, "totalRecommendations", total, "successRate", round(good / (double) total, 4),
                    "excessReturn", round((stars - 2.5) * 0.02 + r.nextGaussian() * 0.01, 4), "stocks", stocks);
        }
        return new JSONObject();
    }

    /** Up to five listed symbols of the same kind, same sector first, then the closest in size. */
    private static JSONArray similar(String sym, Map<String, Co> cos) {
        Co me = cos.get(sym);
        JSONObject etfs = etfs();
        JSONArray out = new JSONArray();
        if (me == null && !etfs.containsKey(sym)) return out;
        List<String> peers = new ArrayList<>(me != null ? cos.keySet() : etfs.keySet());
        peers.remove(sym);
        double size = me != null ? me.base("mcap", 0) : num(((JSONObject) etfs.get(sym)).get("aum"));
        peers.sort(Comparator.comparingDouble(p -> me == null ? Math.abs(Math.log(num(((JSONObject) etfs.get(p)).get("aum")) / size))
                : (cos.get(p).sector.equals(me.sector) ? 0 : 10) + Math.abs(Math.log(cos.get(p).base("mcap", 0) / size))));
        out.addAll(peers.subList(0, Math.min(5, peers.size())));
        return out;
    }

    static String uid(JSONObject analyst) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(((String) analyst.get("name")).getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A head-and-shoulders portrait in colours drawn from the file name. */
    private static Object picture(WebService.Request q) throws Exception {
        // Draws a plain portrait in colours chosen from the request path, so every picture path
        // gives an image even when no such analyst photo exists.
        Random r = rnd(q.path);
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(r.nextFloat(), 0.35f, 0.85f));
        g.fillRect(0, 0, 120, 120);
        g.setColor(Color.getHSBColor(r.nextFloat(), 0.5f, 0.4f));
        g.fillOval(20, 80, 80, 80);
        g.setColor(new Color(0xE0B090));
        g.fillOval(38, 22, 44, 54);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new WebService.Reply(200, "image/png", out.toByteArray());
    }

    private static Object notePage(WebService.Request q) {
        for (Rating t : ratings(companies()))
            if (uid(t.analyst).equals(q.get("expert", "")) && t.co.sym.equals(q.get("ticker", "")))
                return html(t.co.name + ": " + t.rec, String.format("<p>%s of %s rates %s (%s) %s%s, %s on %s.</p>", t.analyst.get("name"), t.analyst.get("firm"),
                        t.co.name, t.co.sym, t.rec, t.target > 0 ? String.format(" with a price target of $%.2f", t.target) : "", t.action.toLowerCase(Locale.ROOT), t.date));
        return new WebService.Reply(404, "text/plain", "no such note".getBytes(StandardCharsets.UTF_8));
    }

    private static Object fundPage(WebService.Request q) {
        String sym = q.get("symbol", "");
        JSONObject fund = (JSONObject) funds().get(sym);
        if (fund == null) return new WebService.Reply(404, "text/plain", "no such fund".getBytes(StandardCharsets.UTF_8));
        double nav = Market.price(sym) > 0 ? Market.price(sym) : num(fund.get("nav"));
        return html(fund.get("name") + " (" + sym + ")", String.format("<p>Category: %s</p><p>NAV: $%.2f</p><p>Rating: %s</p><p>Expense ratio: %.2f%%</p>",
                fund.get("category"), nav, "&#9733;".repeat((int) num(fund.get("stars"))), num(fund.get("expense"))));
    }

    private static WebService.Reply html(String title, String body) {
        String page = "<html><head><title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
        return new WebService.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---- datasets (earnings estimates ZSEE/<T>_<Q|A>, fundamentals SF1/<T>_<IND>[_<DIM>])

    private static Object quandl(WebService.Request q) {
        String call = q.get("call", "");
        int slash = call.indexOf('/');
        String[] code = call.substring(slash + 1).split("_");
        Co c = companies().get(listed(code[0]));
        String db = slash < 0 ? "" : call.substring(0, slash);
        JSONObject set = c == null ? null : db.equals("ZSEE") && code.length == 2 && code[1].matches("[QA]") ? estimates(c, code[1].equals("Q"))
                : db.equals("SF1") && code.length >= 2 ? sf1(c, code[1], code.length > 2 ? code[2] : "") : null;
        if (set == null)
            return obj("quandl_error", obj("code", "QECx02", "message", "You have submitted an incorrect code: " + call)).toJSONString();
        set.put("dataset_code", call.substring(slash + 1));
        set.put("database_code", db);
        return obj("dataset", set).toJSONString();
    }

    /** Weekly consensus rows for a year, newest first: date, mean, median, high, low, count, std-dev. */
    private static JSONObject estimates(Co c, boolean quarterly) {
        double target = c.base("eps", 0) * (quarterly ? 1 + c.growth / 4 : 4 * (1 + c.growth));
        Random r = rnd("ZSEE", c.sym, quarterly);
        double mean = target * (0.9 + 0.2 * r.nextDouble());
        int analysts = 8 + r.nextInt(20);
        JSONArray data = new JSONArray(), names = new JSONArray();
        for (int w = 52; w >= 0; w--) {
            mean += (target - mean) * 0.15 + Math.abs(target) * 0.01 * r.nextGaussian();
            double sd = Math.abs(mean) * (0.03 + 0.05 * r.nextDouble()) + 0.01;
            data.add(0, arr(List.of(LocalDate.now().minusWeeks(w).toString(), round(mean, 2), round(mean + sd * 0.3 * r.nextGaussian(), 2),
                    round(mean + sd * (1.5 + r.nextDouble()), 2), round(mean - sd * (1.5 + r.nextDouble()), 2), (double) Math.max(3, analysts - w / 6), round(sd, 3))));
        }
        StringBuilder description = new StringBuilder();
        for (Object o : (JSONArray) research().get("estimateColumns")) {
            names.add(((JSONArray) o).get(0));
            description.append("<p><b>").append(((JSONArray) o).get(0)).append("</b>: ").append(((JSONArray) o).get(1)).append("</p>\n");
        }
        return obj("name", String.format("Earnings estimates of %s (%s)", c.name, quarterly ? "quarterly" : "annual"),
                "column_names", names, "description", description.toString(), "data", data);
    }

    /** One SF1 indicator in one dimension: ratios have no quarterly values, the daily ones no dimension. */
    private static JSONObject sf1(Co c, String indicator, String dim) {
        JSONArray spec = (JSONArray) ((JSONObject) research().get("sf1")).get(indicator);
        if (spec == null) return null;
        String base = (String) spec.get(0), kind = (String) spec.get(2);
        if (kind.equals("d") != dim.isEmpty() || (kind.equals("r") && dim.endsWith("Q")) || !dim.matches("|[AM]R[QTY]")) return null;
        boolean years = dim.endsWith("Y"), sum = kind.equals("f") && !dim.endsWith("Q");
        JSONArray data = new JSONArray();
        if (base.equals("event")) {
            Random r = rnd("EVENT", c.sym);
            String[] others = {"52", "71", "81", "57", "11"};
            for (int k = 0; k < 8; k++) {
                LocalDate earnings = quarterEnd(k).plusDays(25 + r.nextInt(10));
                LocalDate other = earnings.plusDays(20 + r.nextInt(30));
                String codes = others[r.nextInt(others.length)] + (r.nextBoolean() ? "" : others[r.nextInt(others.length)]);
                if (r.nextBoolean() && !other.isAfter(LocalDate.now())) data.add(row(other, Double.parseDouble(codes)));
                if (!earnings.isAfter(LocalDate.now())) data.add(row(earnings, 2291.0));
            }
        } else {
            for (int i = 0; i < (years ? 5 : 12); i++) {
                // Every annual row here is dated 31 December. Real fundamentals data follows each
                // company's own fiscal year.
                LocalDate date = years ? LocalDate.of(quarterEnd(0).getYear() - (quarterEnd(0).getMonthValue() == 12 ? 0 : 1) - i, 12, 31) : quarterEnd(i);
                double value = num(spec.get(1)) * c.base(base, years ? 4 * i : i) * (sum ? 4 : 1);
                data.add(row(date, round(value, Math.abs(value) >= 1e5 ? 0 : 4)));
            }
        }
        data.sort(Comparator.comparing(o -> (String) ((JSONArray) o).get(0)).reversed());
        return obj("name", c.name + " " + indicator + (dim.isEmpty() ? "" : " (" + dim + ")"), "column_names", arr(List.of("Date", "Value")), "data", data);
    }

    private static JSONArray row(LocalDate date, double value) {
        return arr(List.of(date.toString(), value));
    }

    // ---- corporate events

    private static Object events(WebService.Request q) {
        Set<String> tickers = set(q.get("tickers", "").toUpperCase(Locale.ROOT)), types = set(q.get("types", ""));
        LocalDate from = LocalDate.parse(q.get("startDate", "1900-01-01")), to = LocalDate.parse(q.get("endDate", "2999-12-31"));
        JSONArray out = new JSONArray();
        for (Co c : companies().values()) {
            if (!tickers.isEmpty() && !tickers.contains(c.sym)) continue;
            for (JSONObject e : corpEvents(c)) {
                LocalDate date = LocalDate.parse((String) e.get("eventDate"));
                if ((types.isEmpty() || types.contains(e.get("eventType"))) && !date.isBefore(from) && !date.isAfter(to)) out.add(e);
            }
        }
        out.sort(Comparator.comparing(o -> (String) ((JSONObject) o).get("eventDate")).reversed());
        return obj("events", out).toJSONString();
    }

    /** Two years of a stock's events and its next earnings date. */
    static List<JSONObject> corpEvents(Co c) {
        List<JSONObject> list = new ArrayList<>();
        Random r = rnd("events", c.sym);
        for (int k = 8; k >= -1; k--) {
            LocalDate end = quarterEnd(k), report = weekday(end.plusDays(25 + r.nextInt(10)));
            String period = "Q" + ((end.getMonthValue() - 1) / 3 + 1) + " " + end.getYear();
            double eps = c.base("eps", Math.max(k, 0)), pay = c.dividend / 4;
            if (report.isAfter(LocalDate.now()))
                list.add(event(c, "Earnings Calendar", report, c.name + " to report " + period + " results", "period", period));
            else
                list.add(event(c, "Earnings Release", report, String.format("%s reports %s results, EPS $%.2f", c.name, period, eps), "eps", String.format("%.2f", eps)));
            LocalDate paid = weekday(end.plusDays(45 + r.nextInt(10)));
            if (pay > 0 && !paid.isAfter(LocalDate.now()))
                list.add(event(c, "Dividend", paid, String.format("%s declares a quarterly dividend of $%.2f per share", c.name, pay), "dealAmount", String.format("%.2f", pay)));
        }
        JSONArray types = (JSONArray) research().get("eventTypes");
        for (int i = 0; i < 4; i++) {
            String type = (String) types.get(r.nextInt(types.size()));
            boolean deal = type.matches("Buyback|M&A Announcement|Issue Debt|Investment");
            list.add(event(c, type, weekday(LocalDate.now().minusDays(1 + r.nextInt(720))), c.name + ": " + type + " announcement",
                    "dealAmount", String.format("%.2f", deal ? c.revenue / 1e6 * (0.01 + 0.09 * r.nextDouble()) : 0)));
        }
        return list;
    }

    private static JSONObject event(Co c, String type, LocalDate date, String headline, String key, String value) {
        JSONObject e = obj("eventId", Integer.toHexString((c.sym + type + date).hashCode()), "eventType", type, "eventDate", date.toString(),
                "tradeDate", weekday(date.plusDays(1)).toString(), "eventHeadline", headline, "tickerSymbol", arr(List.of(c.sym)),
                "companyName", c.name);
        e.put(key, value);
        return e;
    }

    // ---- institutional holdings

    private static Object institutions(WebService.Request q) throws Exception {
        String[] p = q.path.substring("/institutions/v1.0/".length()).split("/");
        String user = q.get("user", "");
        List<JSONObject> insts = new ArrayList<>();
        for (Object o : (JSONArray) research().get("institutions")) insts.add((JSONObject) o);
        if (p[0].equals("search")) {
            String text = q.get("q", "").trim().toLowerCase(Locale.ROOT);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject i : insts)
                if (((String) i.get("inst_name")).toLowerCase(Locale.ROOT).contains(text) || i.get("inst_nbr").equals(text))
                    found.add(obj("inst_nbr", i.get("inst_nbr"), "inst_name", i.get("inst_name")));
            return page(found, q, "results").toJSONString();
        }
        Set<String> favorites = FAVORITES.computeIfAbsent(user, u -> ConcurrentHashMap.newKeySet());
        if (p[0].equals("favorites") && p.length == 3) {
            Set<String> ids = set(q.get("ids", ""));
            if (q.method.equals("PUT")) favorites.addAll(ids);
            else if (q.method.equals("DELETE")) favorites.removeAll(ids);
            return obj("favorites", arr(new TreeSet<>(favorites))).toJSONString();
        }
        boolean byInstitution = p.length >= 2 && p[1].equals("holdings");
        Set<String> folio = portfolio(user, p[p.length - 1]);
        Predicate<JSONObject> keep;
        if (p.length == 3 && p[0].equals("holdings") && p[1].equals("symbols")) keep = h -> h.get("ticker").equals(p[2]);
        else if (p.length == 5 && p[0].equals("holdings")) keep = h -> folio.contains(h.get("ticker"));
        else if (p.length == 5 && p[0].equals("favorites") && p[3].equals("symbols")) keep = h -> h.get("ticker").equals(p[4]) && favorites.contains(h.get("inst_nbr"));
        else if (p.length == 5 && p[0].equals("favorites")) keep = h -> folio.contains(h.get("ticker")) && favorites.contains(h.get("inst_nbr"));
        else if (byInstitution) keep = h -> h.get("inst_nbr").equals(p[0]) && (p.length < 6 || folio.contains(h.get("ticker")));
        else return new WebService.Reply(404, "text/plain", "no such route".getBytes(StandardCharsets.UTF_8));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject h : holdings(insts, byInstitution))
            if (keep.test(h)) rows.add(h);
        long[] totals = new long[8];
        for (JSONObject h : rows) {
            long change = (Long) h.get("shares_change"), held = (Long) h.get("shares_held_q0");
            int kind = change > 0 ? 1 : change < 0 ? 2 : 3;
            totals[0]++;
            totals[kind]++;
            totals[4] += held;
            totals[4 + kind] += held;
        }
        String sort = q.get("sort", "-shares_held_q0").trim();
        String field = sort.replaceFirst("^[-+]", "");
        Comparator<JSONObject> order = (a, b) -> a.get(field) instanceof Number && b.get(field) instanceof Number
                ? Double.compare(num(a.get(field)), num(b.get(field))) : String.valueOf(a.get(field)).compareToIgnoreCase(String.valueOf(b.get(field)));
        rows.sort(sort.startsWith("-") ? order.reversed() : order);
        List<JSONObject> shown = new ArrayList<>();
        Set<String> fields = set(q.get("fields", ""));
        for (JSONObject h : rows) {
            boolean favorite = favorites.contains(h.get("inst_nbr"));
            if (!fields.isEmpty()) h.keySet().retainAll(fields);
            if (favorite) h.put("isFavorite", true);
            shown.add(h);
        }
        JSONObject out = page(shown, q, "holdings");
        out.put("totals", obj("numberOfInstitutionsHolding", obj("allShares", totals[0], "increasedShares", totals[1], "decreasedShares", totals[2],
                "unchangedShares", totals[3], "allSharesValue", totals[4], "increasedSharesValue", totals[5], "decreasedSharesValue", totals[6],
                "unchangedSharesValue", totals[7])));
        return out.toJSONString();
    }

    /** Every institution's position in every stock it holds; inst_val is the institution's or the stock's total value. */
    private static List<JSONObject> holdings(List<JSONObject> insts, boolean byInstitution) {
        Map<String, Co> cos = companies();
        List<JSONObject> rows = new ArrayList<>();
        Map<String, Double> value = new ConcurrentHashMap<>(), held = new ConcurrentHashMap<>();
        Map<String, Integer> count = new ConcurrentHashMap<>();
        LocalDate end = quarterEnd(0);
        for (JSONObject i : insts) {
            for (Co c : cos.values()) {
                Random r = rnd(i.get("inst_nbr"), c.sym);
                if (num(i.get("weight")) < 0.01 && r.nextDouble() < 0.25) continue;
                long shares = Math.round(c.shares * num(i.get("weight")) * (0.5 + r.nextDouble()));
                long change = r.nextDouble() < 0.2 ? 0 : Math.round(shares * (r.nextDouble() - 0.4) * 0.2);
                JSONObject h = obj("comp_name", c.name, "ticker", c.sym, "last_change_date", end.minusDays(r.nextInt(30)).toString(),
                        "mkt_val", Math.round(shares * c.price), "mkt_val_change", round(change * c.price, 2), "shares_change", change,
                        "shares_held_q0", shares, "shares_change_pct", round(100.0 * change / (shares - change), 2), "shares_out", Math.round(c.shares));
                h.putAll(i);
                h.remove("weight");
                rows.add(h);
                value.merge((String) i.get("inst_nbr"), shares * c.price, Double::sum);
                value.merge(c.sym, shares * c.price, Double::sum);
                held.merge(c.sym, (double) shares, Double::sum);
                count.merge((String) i.get("inst_nbr"), 1, Integer::sum);
            }
        }
        for (JSONObject h : rows) {
            Co c = cos.get(h.get("ticker"));
            h.put("inst_val", Math.round(value.get(byInstitution ? h.get("inst_nbr") : c.sym)));
            h.put("hold_cnt", (long) count.get(h.get("inst_nbr")));
            h.put("inst_shares_held_pct", round(100 * held.get(c.sym) / c.shares, 2));
        }
        return rows;
    }

    /** The symbols of one of the user's portfolios as saved in the settings store. */
    private static Set<String> portfolio(String user, String id) {
        Set<String> symbols = new HashSet<>();
        try {
            JSONObject saved = (JSONObject) new JSONParser().parse(SettingsStore.text(user, "Portfolios", Long.MAX_VALUE));
            for (Object p : (JSONArray) saved.get("portfolios"))
                if (String.valueOf(((JSONObject) p).get("id")).equals(id))
                    for (Object s : (JSONArray) ((JSONObject) p).get("stocks")) symbols.add(String.valueOf(((JSONObject) s).get("symbol")));
        } catch (Exception e) {
            // nothing saved yet: an empty portfolio
        }
        return symbols;
    }

    private static JSONObject page(List<JSONObject> rows, WebService.Request q, String key) {
        int limit = Math.max(1, Integer.parseInt(q.get("limit", "100"))), page = Integer.parseInt(q.get("page", "0"));
        JSONArray list = new JSONArray();
        list.addAll(rows.subList(Math.min(rows.size(), page * limit), Math.min(rows.size(), (page + 1) * limit)));
        return obj(key, list, "numPages", (long) Math.max(1, (rows.size() + limit - 1) / limit));
    }

    // ---- company fundamentals and income (Tearsheet, Ticker Comparison)

    private static Object xignite(WebService.Request q) {
        String sym = q.get("symbol", "").trim();
        Map<String, Co> cos = companies();
        Co c = cos.get(sym);
        if (q.path.endsWith("getIncome.php"))
            return c == null ? "{}" : income(c, "Annual".equals(q.get("range", ""))).toJSONString();
        if (c != null) return fundamentals(c, cos).toJSONString();
        JSONObject etf = (JSONObject) etfs().get(sym);
        return etf == null ? "{}" : etfFundamentals(sym, etf, cos).toJSONString();
    }

    private static JSONObject fundamentals(Co c, Map<String, Co> cos) {
        double ni = c.base("ni", 0) * 4, pe = c.base("pe", 0), mcap = c.base("mcap", 0), fcf = ni * 1.1;
        // The 52-week range is derived from only two prices, today's and the modelled price four
        // quarters back, widened by 4% either way, rather than from a year of trades.
        double low = Math.min(c.price, c.base("px", 4)) * 0.96, high = Math.max(c.price, c.base("px", 4)) * 1.04;
        JSONArray values = new JSONArray();
        Object[] list = {"SalesOrRevenue", c.base("rev", 0) * 4e-6, "Millions", "EBITDA", ni * 1.35e-6, "Millions", "ConsolidatedNetIncome", ni * 1e-6, "Millions",
                "GrossIncomeMargin", c.gross * 100, "Percent", "EPSFullyDiluted", c.base("eps", 0) * 4 * 0.99, "", "DividendYieldFiscal", c.base("dy", 0) * 100, "Percent",
                "MarketCapitalization", mcap * 1e-6, "Millions", "TotalDebt", c.n("debt"), "Millions", "CashShortTermInvestments", c.n("cash"), "Millions",
                "TotalEnterpriseValue", c.base("ev", 0) * 1e-6, "Millions", "PEGRatio", c.growth > 0 ? pe / (c.growth * 100) : 0, "", "FreeCashFlow", fcf * 1e-6, "Millions",
                "PriceToBook", c.base("pb", 0), "", "ReturnOnAssets", c.net * 114, "Percent", "ReturnOnCommonEquity", c.net * 308, "Percent",
                "PriceToFreeCashFlow", mcap / fcf, "", "PERatio", pe, "", "Beta60Month", c.n("beta"), "", "HighPriceLast52Weeks", high, "",
                "LowPriceLast52Weeks", low, "", "AverageDailyVolumeLast3Months", c.volume, "", "SharesOutstanding", c.shares * 1e-6, "Millions",
                "NumberOfEmployees", c.n("employees"), ""};
        for (int i = 0; i < list.length; i += 3)
            values.add(obj("Type", list[i], "Value", String.format(Locale.ROOT, "%.2f", (Double) list[i + 1]), "Unit", list[i + 2]));
        JSONObject company = obj("Name", c.name, "Symbol", c.sym, "Website", c.r.get("web"), "City", c.r.get("city"), "State", c.r.get("state"),
                "CorporateLocation", "United States", "BusinessDescription", c.r.get("about"),
                "LongBusinessDescription", c.r.get("about") + " " + c.name + " is listed on " + c.exchange + " in the " + c.sector + " sector.");
        JSONObject other = new JSONObject();
        double peers = cos.values().stream().filter(p -> p.sector.equals(c.sector)).mapToDouble(p -> p.base("pe", 0)).filter(v -> v > 0).average().orElse(pe);
        other.put("peer_group_pe", String.format(Locale.ROOT, "%.2f", peers));
        List<Rating> ratings = recent(ratings(cos), c.sym, 6);
        other.put("mean_recommendation", ratings.isEmpty() ? "N/A" : consensus(ratings));
        other.put("qtr_estimate", String.format(Locale.ROOT, "%.2f", (Double) ((JSONArray) ((JSONArray) estimates(c, true).get("data")).get(0)).get(1)));
        other.put("annual_estimate", String.format(Locale.ROOT, "%.2f", (Double) ((JSONArray) ((JSONArray) estimates(c, false).get("data")).get(0)).get(1)));
        other.put("next_earnings", "N/A");
        for (JSONObject e : corpEvents(c)) {
            if (e.get("eventType").equals("Earnings Calendar")) other.put("next_earnings", e.get("eventDate"));
            if (e.get("eventType").equals("Dividend")) company.put("DividendExDate", LocalDate.parse((String) e.get("eventDate")).format(US_DATE));
        }
        JSONArray in = new JSONArray();
        etfs().forEach((etf, data) -> {
            if (members((JSONObject) data, cos).contains(c)) in.add(etf);
        });
        JSONObject set = obj("Fundamentals", values);
        // The etf_fundamentals field is always an empty object for a single stock. Only
        // etf_constituents lists the ETFs whose members include it.
        return obj("fundamentals", arr(List.of(obj("Company", company, "FundamentalsSets", arr(List.of(set))))),
                "non_xignite_fields", other, "etf_fundamentals", new JSONObject(), "etf_constituents", in);
    }

    private static List<Co> members(JSONObject etf, Map<String, Co> cos) {
        Object holds = etf.get("holds");
        List<Co> list = new ArrayList<>();
        for (Co c : cos.values()) {
            boolean in = holds instanceof JSONArray ? ((JSONArray) holds).contains(c.sym)
                    : "sp500".equals(holds) ? c.sp500 : c.exchange.equals(holds);
            if (in) list.add(c);
        }
        return list;
    }

    private static JSONObject etfFundamentals(String sym, JSONObject etf, Map<String, Co> cos) {
        List<Co> members = members(etf, cos);
        double total = members.stream().mapToDouble(c -> c.base("mcap", 0)).sum();
        double growth = total > 0 ? members.stream().mapToDouble(c -> c.base("mcap", 0) * c.growth / 2).sum() / total : 0.03;
        Random r = rnd("etf", sym);
        JSONObject f = obj("etf_type", "Index", "bb_objective", etf.get("objective"), "bb_asset_class", etf.get("asset"), "bb_geographical_focus", etf.get("focus"),
                "leveraged", "No", "sponsor", etf.get("sponsor"), "inception_date", etf.get("inception"), "expense_ratio", String.valueOf(num(etf.get("expense")) / 100),
                "aum", String.format(Locale.ROOT, "%.0f", num(etf.get("aum")) * 1e6), "nav", String.format(Locale.ROOT, "%.2f", Market.price(sym)),
                "market_cap", String.format(Locale.ROOT, "%.0f", members.isEmpty() ? 0 : members.stream().mapToDouble(c -> c.base("mcap", 0) * c.base("mcap", 0)).sum() / total),
                "total_holdings", String.valueOf(members.size()), "exchange", Market.get(sym) == null ? "" : Market.get(sym).exchange);
        String[] periods = {"one_month", "three_month", "ytd", "one_year", "three_year", "five_year"};
        double[] years = {1 / 12.0, 0.25, LocalDate.now().getDayOfYear() / 365.0, 1, 1, 1};
        for (int i = 0; i < periods.length; i++)
            f.put("yield_" + periods[i], String.format(Locale.ROOT, "%.4f", growth * years[i] + 0.01 * r.nextGaussian()));
        JSONArray sectors = new JSONArray(), names = new JSONArray();
        for (Co c : members) {
            names.add(c.sym);
            sectors.add(obj("name", c.name, "sector", c.sector, "location", "United States", "percent", round(c.base("mcap", 0) / total, 4)));
        }
        return obj("etf_fundamentals", f, "etf_constituents", names, "etf_sectors", sectors);
    }

    /** Eight quarters or five years of revenue, net income and pre-tax margin. */
    private static JSONObject income(Co c, boolean annual) {
        JSONArray sets = new JSONArray();
        LocalDate end = quarterEnd(0);
        for (int i = 0; i < (annual ? 5 : 8); i++) {
            int k = annual ? 4 * i : i;
            LocalDate date = annual ? LocalDate.of(end.getYear() - (end.getMonthValue() == 12 ? 0 : 1) - i, 12, 31) : quarterEnd(i);
            double rev = c.base("rev", k) * (annual ? 4 : 1);
            JSONArray values = new JSONArray();
            values.add(obj("Type", "SalesOrRevenue", "Value", String.format(Locale.ROOT, "%.2f", rev * 1e-6), "Unit", "Millions"));
            values.add(obj("Type", "ConsolidatedNetIncome", "Value", String.format(Locale.ROOT, "%.2f", rev * c.net * 1e-6), "Unit", "Millions"));
            // in percent, as the profit margin chart labels it (a "Percent" unit would make it a fraction)
            values.add(obj("Type", "PreTaxProfitMargin", "Value", String.format(Locale.ROOT, "%.2f", c.base("netm", k) * 120), "Unit", ""));
            sets.add(obj("AsOfDate", date.format(US_DATE), "Fundamentals", values));
        }
        return obj("income", arr(List.of(obj("Symbol", c.sym, "FundamentalsSets", sets))));
    }

    // ---- helpers

    static JSONObject obj(Object... pairs) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) o.put(pairs[i], pairs[i + 1]);
        return o;
    }

    static JSONArray arr(java.util.Collection<?> items) {
        JSONArray a = new JSONArray();
        a.addAll(items);
        return a;
    }

    static double num(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    static double round(double value, int digits) {
        double scale = Math.pow(10, digits);
        return Double.isFinite(value) ? Math.round(value * scale) / scale : 0.0;
    }

    /** A generator seeded from the keys, mixed so that close keys give unrelated numbers. */
    static Random rnd(Object... keys) {
        long z = Arrays.deepHashCode(keys) * 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return new Random(z ^ (z >>> 31));
    }

    static Set<String> set(String commaList) {
        Set<String> set = new HashSet<>();
        for (String s : commaList.split(",")) if (!s.trim().isEmpty()) set.add(s.trim());
        return set;
    }

    /** The end of the last finished quarter, k quarters back (k = -1: the running quarter). */
    static LocalDate quarterEnd(int k) {
        LocalDate today = LocalDate.now();
        return today.withDayOfMonth(1).withMonth((today.getMonthValue() - 1) / 3 * 3 + 1).minusMonths(3L * k).minusDays(1);
    }

    static LocalDate weekday(LocalDate date) {
        return date.getDayOfWeek() == DayOfWeek.SATURDAY ? date.plusDays(2) : date.getDayOfWeek() == DayOfWeek.SUNDAY ? date.plusDays(1) : date;
    }
}
