/*
 * Serves made-up market data and HTML pages for the local web service. register binds each path to
 * a handler. Answers come from the JSON data files and from the data server's prices and daily
 * history. Any figure not found there is drawn from a SplittableRandom seeded by symbol and date
 * or minute, so repeated requests agree until that key changes. closes supplies the daily series
 * that curves, strip, the moving average, the portfolio analytics and the chart page all build on.
 */
package stubs;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SplittableRandom;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the HTTP data services of the market modules: the equity calendars, the Market
 * Snapshot lists, the sector snapshots of Radar and Top Movers, forward curves, the futures
 * mapping and strips of Future Spreads, the day moving average, the portfolio analytics queries
 * and the news alerts; and for the pages the program shows: help and toolkit pages, Risk Pulse,
 * ChartIQ and the news RSS search. Answers come from the request, symbols.json, market.json,
 * contracts.json and the prices and daily history of the data server (Market, DataServer).
 */
final class MarketRoutes {
    private static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ISO_LOCAL_DATE;
    private static final DateTimeFormatter HISTORY = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final String MONTH_CODES = "FGHJKMNQUVXZ";
    private static final String[] RANGES = {"TODAY", "1M", "3M", "6M", "1Y", "18M", "2Y", "3Y", "4Y", "5Y"};
    private static final int[] RANGE_MONTHS = {0, 1, 3, 6, 12, 18, 24, 36, 48, 60};
    /** News alerts and phone numbers per user. */
    private static final Map<String, List<Map<String, Object>>> ALERTS = new ConcurrentHashMap<>();
    private static final Map<String, String> PHONES = new ConcurrentHashMap<>();
    private static int alertId = 100;
    private static String base = "http://localhost:" + WebService.PORT;

    private MarketRoutes() {
    }

    static void register(WebService web) {
        base = "http://localhost:" + web.getPort();
        web.route("/market/calendar/", MarketRoutes::calendar);
        web.route("/market/summary", r -> snapshot(r.get("type", "overview")));
        web.route("/market/sectors", r -> sectors(r.get("sector", "")));
        web.route("/market/curves", r -> curves(r.get("symbol", ""), r.get("range", "ALL")));
        web.route("/market/futures/mapping", r -> json(obj("xignite_symbol", future(r.get("cqg_symbol", "")) != null ? "F:" + future(r.get("cqg_symbol", "")).get("code") : "")));
        web.route("/market/futures/strip", r -> strip(r.get("symbol", "")));
        web.route("/market/indicators/", MarketRoutes::movingAverage);
        web.route("/market/portfolio_analysis/", MarketRoutes::analysis);
        web.route("/market/alerts", MarketRoutes::alerts);
        web.route("/market/pages/", r -> page(r.path.substring(r.path.lastIndexOf('/') + 1)));
        web.route("/market/riskpulse", r -> riskPulse());
        web.route("/market/chartiq", r -> chartIQ(r.get("symbol", "SPY").toUpperCase(Locale.US)));
        web.route("/market/rss", r -> rss(r.get("q", ""), Integer.parseInt(r.get("num", "30"))));
    }

    // helpers ///////////////////////////////////////////////////////////////////////////////

    static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    static String json(Object value) {
        return JSONValue.toJSONString(value);
    }

    static JSONObject data(String key) {
        return (JSONObject) Data.object("market.json").get(key);
    }

    static double round(double value, int digits) {
        double scale = Math.pow(10, digits);
        return Math.round(value * scale) / scale;
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** Large amounts as $1.23B / $4.56T. */
    static String amount(double value, String prefix) {
        String[] units = {"", "K", "M", "B", "T"};
        int unit = 0;
        while (Math.abs(value) >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        return prefix + String.format(Locale.US, "%.2f", value) + units[unit];
    }

    static int hash(String text) {
        return text.hashCode() & 0x7fffffff;
    }

    static SplittableRandom random(String key) {
        // Seeding from the key's hash makes every made-up figure repeatable: the same symbol and
        // date string always yields the same sequence of draws, however often the route is called.
        return new SplittableRandom(key.hashCode() * 0x9E3779B97F4A7C15L);
    }

    static LocalDate today() {
        return Market.now().toLocalDate();
    }

    static boolean weekday(LocalDate day) {
        return day.getDayOfWeek().getValue() <= 5;
    }

    static LocalDate businessDay(LocalDate day, int step) {
        do
            day = day.plusDays(step);
        while (!weekday(day));
        return day;
    }

    /** Weekdays since the epoch: consecutive weekdays have consecutive numbers. */
    static long businessIndex(LocalDate day) {
        long days = day.toEpochDay() + 3;   // 1969-12-29 was a Monday
        return days / 7 * 5 + Math.min(days % 7, 5);
    }

    static List<JSONObject> symbols(String type) {
        List<JSONObject> result = new ArrayList<>();
        for (Object o : Data.array("symbols.json"))
            if (type == null || type.equals(((JSONObject) o).get("type")))
                result.add((JSONObject) o);
        return result;
    }

    static JSONObject symbol(String symbol) {
        for (JSONObject item : symbols(null))
            if (item.get("symbol").equals(symbol))
                return item;
        return null;
    }

    static JSONObject fundamentals(String symbol) {
        JSONObject item = (JSONObject) data("fundamentals").get(symbol);
        return item != null ? item : new JSONObject();
    }

    static double number(JSONObject item, String key) {
        return Market.number(item.get(key));
    }

    // prices and history //////////////////////////////////////////////////////////////////////

    /** A futures root (F:CL, or the root of a contract F:CLZ5) from contracts.json or market.json, as {code, name, price, carry}, or null. */
    @SuppressWarnings("unchecked")
    static JSONObject future(String symbol) {
        if (!symbol.startsWith("F:"))
            return null;
        int n = symbol.length();
        if (n > 5 && Character.isDigit(symbol.charAt(n - 1)) && MONTH_CODES.indexOf(symbol.charAt(n - 2)) >= 0 && future(symbol.substring(0, n - 2)) != null)
            return future(symbol.substring(0, n - 2));
        for (Object o : Data.array("contracts.json")) {
            JSONObject item = (JSONObject) o;
            if (symbol.equals("F:" + item.get("root"))) {
                JSONObject root = new JSONObject(item);
                root.put("code", item.get("root"));
                return root;
            }
        }
        return (JSONObject) data("futures").get(symbol);
    }

    /** The price of a listed symbol, a currency cross or a futures root now (0 when unknown). */
    static double price(String symbol) {
        double price = Market.price(symbol);
        JSONObject root = price > 0 ? null : future(symbol);
        if (root != null)
            price = number(root, "price") * Math.exp(0.012 * random(symbol + today()).nextGaussian() + 0.001 * random(symbol + Market.now().getMinute()).nextGaussian());
        return price;
    }

    /**
     * Daily closes from the first weekday on or after from up to today (today's is the price now):
     * the bars the data server sends for a daily history of the symbol, or, for futures roots,
     * the same kind of walk back from the price.
     */
    static TreeMap<LocalDate, Double> closes(String symbol, LocalDate from) {
        TreeMap<LocalDate, Double> result = new TreeMap<>();
        List<LocalDate> days = new ArrayList<>();
        ZonedDateTime now = Market.now();
        for (LocalDate day = now.toLocalDate(); !day.isBefore(from); day = day.minusDays(1))
            if (weekday(day))
                days.add(0, day);
        if (days.isEmpty())
            return result;
        if (Market.get(symbol) != null) {
            String reply = DataServer.history(new String[] {symbol, "1D", from.atStartOfDay().format(HISTORY), now.format(HISTORY), "0"});
            String[] bars = reply.substring(reply.indexOf(':') + 1).split("#");
            for (int i = 0; i < bars.length && i < days.size(); i++)
                for (String field : bars[bars.length - 1 - i].split("\\|"))
                    if (field.startsWith("T"))
                        result.put(days.get(days.size() - 1 - i), Double.parseDouble(field.substring(1)));
        } else if (price(symbol) > 0) {
            double close = price(symbol);
            for (int i = days.size() - 1; i >= 0; i--) {
                result.put(days.get(i), Market.round(close));
                close /= Math.exp(0.015 * random(symbol + days.get(i)).nextGaussian());
            }
        }
        return result;
    }

    /** Daily returns of each symbol over the same days (the days all of them have). */
    static double[][] returns(List<String> symbols, LocalDate from) {
        List<TreeMap<LocalDate, Double>> series = new ArrayList<>();
        for (String symbol : symbols)
            series.add(closes(symbol, from));
        List<LocalDate> days = new ArrayList<>(series.get(0).keySet());
        for (TreeMap<LocalDate, Double> s : series)
            days.retainAll(s.keySet());
        double[][] result = new double[symbols.size()][Math.max(0, days.size() - 1)];
        for (int i = 0; i < symbols.size(); i++)
            for (int d = 1; d < days.size(); d++)
                result[i][d - 1] = series.get(i).get(days.get(d)) / series.get(i).get(days.get(d - 1)) - 1;
        return result;
    }

    // calendars ///////////////////////////////////////////////////////////////////////////////

    /** A stock reports once every five weekdays, on the weekdays its symbol picks. */
    static boolean reports(String symbol, LocalDate day) {
        // Report days are assigned by a hash of the symbol rather than read from any schedule:
        // each stock lands on every fifth weekday, at a symbol-dependent offset.
        return weekday(day) && (businessIndex(day) + hash(symbol)) % 5 == 0;
    }

    static Object calendar(WebService.Request request) {
        String kind = request.path.substring(request.path.lastIndexOf('/') + 1);
        LocalDate date = request.params.containsKey("date") ? LocalDate.parse(request.get("date", ""), YMD) : today();
        List<Object> rows = new ArrayList<>();
        switch (kind) {
            case "earnings":
            case "surprises":
                for (JSONObject item : symbols("stock")) {
                    String symbol = (String) item.get("symbol");
                    double estimate = number(fundamentals(symbol), "eps");
                    if (!reports(symbol, date) || kind.equals("surprises") && date.isAfter(today()))
                        continue;
                    if (kind.equals("earnings")) {
                        rows.add(obj("symbol", symbol, "company_name", item.get("name"), "announcement_time", hash(symbol) % 2 == 0 ? "Before Market Open" : "After Market Close",
                                     "eps_estimate", money(estimate), "is_sp500", item.get("sp500")));
                    } else {
                        // The reported EPS is invented as the estimate plus Gaussian noise of 10%
                        // of its size, seeded by symbol and date, so a given day's surprise stays
                        // the same across calls.
                        double eps = round(estimate + Math.abs(estimate) * 0.1 * random(symbol + date).nextGaussian(), 2);
                        rows.add(obj("symbol", symbol, "company", item.get("name"), "eps", money(eps), "consensus", money(estimate),
                                     "surprise", String.format(Locale.US, "%.2f%%", estimate == 0 ? 0 : (eps - estimate) / Math.abs(estimate) * 100)));
                    }
                }
                break;
            case "dividends":
                for (JSONObject item : symbols("stock")) {
                    String symbol = (String) item.get("symbol");
                    double dividend = number(fundamentals(symbol), "dividend");
                    if (dividend > 0 && weekday(date) && (businessIndex(date) + hash(symbol) + 2) % 5 == 0)
                        rows.add(obj("symbol", symbol, "company", item.get("name"), "dividend", money(dividend), "indicated_annual_dividend", money(dividend * 4),
                                     "ex_dividend_date", date.format(MDY), "record_date", businessDay(date, 1).format(MDY),
                                     "announcement_date", date.minusDays(21).format(MDY), "payment_date", date.plusDays(14).format(MDY)));
                }
                break;
            case "ipo":
                for (Object o : (JSONArray) Data.object("market.json").get("ipo")) {
                    JSONObject item = (JSONObject) o;
                    LocalDate expected = today().plusDays((long) number(item, "days"));
                    double low = number(item, "low");
                    double high = number(item, "high");
                    double shares = number(item, "shares");
                    rows.add(obj("symbol", item.get("symbol"), "company_name", item.get("company_name"), "expected_ipo", expected.format(MDY),
                                 "price_range", "$" + money(low) + " - $" + money(high), "shares_offered", String.format(Locale.US, "%,d", (long) shares),
                                 "lead_managers", item.get("lead_managers"), "co_managers", item.get("co_managers"),
                                 "deal_size", amount((low + high) / 2 * shares, "$"), "ipo_file_date", expected.minusDays(45).format(MDY)));
                }
                break;
            case "buybacks":
                for (JSONObject item : symbols("stock")) {
                    String symbol = (String) item.get("symbol");
                    JSONObject f = fundamentals(symbol);
                    if (number(f, "buyback") > 0)
                        rows.add(obj("symbol", symbol, "company_name", item.get("name"), "buyback", amount(number(f, "buyback") * 1e6, "$"),
                                     "shares_outstanding", amount(number(f, "shares") * 1e6, ""), "market_cap", amount(number(f, "shares") * 1e6 * price(symbol), "$"),
                                     "date", today().minusDays(hash(symbol) % 60).format(MDY)));
                }
                break;
            case "splits":
                for (Object o : (JSONArray) Data.object("market.json").get("splits")) {
                    JSONObject item = (JSONObject) o;
                    String symbol = (String) item.get("ticker");
                    LocalDate ex = businessDay(today().plusDays((long) number(item, "days")), 1);
                    JSONObject listed = symbol(symbol);
                    rows.add(obj("ticker", symbol, "companyName", listed != null ? listed.get("name") : symbol, "ratio", item.get("ratio"),
                                 "exdate", ex.format(MDY), "payable", businessDay(ex, -1).format(MDY), "announced", ex.minusDays(30).format(MDY),
                                 "optionable", Market.optionable(symbol) ? "Yes" : "No"));
                }
                break;
            default:
                return new WebService.Reply(404, "text/plain", ("no calendar " + kind).getBytes(StandardCharsets.UTF_8));
        }
        return json(obj(kind, rows));
    }

    // market snapshot, sectors ////////////////////////////////////////////////////////////////

    /** The rows of one snapshot tab; bonds add the listed credit instruments, commodities the futures service's roots. */
    static String snapshot(String type) {
        List<Object> markets = new ArrayList<>();
        JSONArray listed = (JSONArray) data("snapshots").get(type);
        if (listed != null)
            markets.addAll(listed);
        if (type.equals("bonds"))
            for (Object list : Data.object("credits.json").values())
                for (Object o : (JSONArray) list)
                    markets.add(obj("name", ((JSONObject) o).get("name"), "symbol", ((JSONObject) o).get("symbol"), "group", "Corporate Bonds"));
        if (type.equals("commodities"))
            for (Object o : Data.array("contracts.json"))
                markets.add(obj("name", ((JSONObject) o).get("name"), "symbol", "F:" + ((JSONObject) o).get("root"), "group", "Futures"));
        return json(obj("overview", obj("markets", markets)));
    }

    /** The stocks of a list (sp500, nasdaq, nyse, stocks, etfs) with their price and change now. */
    static String sectors(String list) {
        List<Object> rows = new ArrayList<>();
        for (JSONObject item : symbols(null)) {
            String type = (String) item.get("type");
            boolean member = list.equals("sp500") ? Boolean.TRUE.equals(item.get("sp500"))
                           : list.equals("nasdaq") || list.equals("nyse") ? type.equals("stock") && list.equalsIgnoreCase((String) item.get("exchange"))
                           : list.equals("stocks") ? type.equals("stock") : list.equals("etfs") && type.equals("etf");
            Market.Instrument in = member ? Market.get((String) item.get("symbol")) : null;
            if (in == null)
                continue;
            synchronized (in) {
                rows.add(obj("symbol", in.symbol, "sector", type.equals("etf") ? "ETFs|" + in.name : item.get("sector"),
                             "price", in.last, "price_change", Market.round(in.last - in.yesterday), "price_change_percent", round((in.last / in.yesterday - 1) * 100, 2),
                             "price_high", in.high, "price_low", in.low, "volume", in.volume));
            }
        }
        return json(obj("symbol_data", rows));
    }

    // forward curves, futures strips //////////////////////////////////////////////////////////

    /** Monthly carry of a forward: the futures root's, or the interest difference of a currency pair. */
    static double carry(String symbol) {
        JSONObject root = future(symbol);
        if (root != null)
            return number(root, "carry");
        JSONObject rates = data("rates");
        if (symbol.startsWith("X:") && symbol.length() == 8 && rates.containsKey(symbol.substring(2, 5)) && rates.containsKey(symbol.substring(5)))
            return (number(rates, symbol.substring(5)) - number(rates, symbol.substring(2, 5))) / 1200;
        return Double.NaN;
    }

    /** Twelve monthly points per range: the curve as it stood that long ago. */
    static String curves(String symbol, String range) {
        double carry = carry(symbol);
        List<Object> curves = new ArrayList<>();
        TreeMap<LocalDate, Double> closes = Double.isNaN(carry) ? new TreeMap<>() : closes(symbol, today().minusMonths(61));
        for (int r = 0; r < RANGES.length && !closes.isEmpty(); r++) {
            if (!range.equals("ALL") && !range.equals(RANGES[r]))
                continue;
            Map.Entry<LocalDate, Double> day = closes.floorEntry(today().minusMonths(RANGE_MONTHS[r]));
            Map.Entry<LocalDate, Double> before = day == null ? null : closes.lowerEntry(day.getKey());
            if (day == null)
                continue;
            for (int k = 0; k < 12; k++) {
                double settle = day.getValue() * (1 + carry * k);
                double change = before == null ? 0 : settle - before.getValue() * (1 + carry * k);
                SplittableRandom noise = random(symbol + day.getKey() + k);
                curves.add(obj("range", RANGES[r], "date", day.getKey().plusMonths(k + 1).format(DateTimeFormatter.ofPattern("MMM yy", Locale.US)),
                               "settle_price", Market.round(settle), "change", Market.round(change), "change_percent", round(change / (settle - change) * 100, 2),
                               "low", Market.round(settle * (1 - 0.01 * noise.nextDouble())), "high", Market.round(settle * (1 + 0.01 * noise.nextDouble())),
                               "volume", (long) (150000 * Math.exp(-k / 3.0) * (0.5 + noise.nextDouble())), "open_interest", (long) (600000 * Math.exp(-k / 4.0) * (0.5 + noise.nextDouble()))));
            }
        }
        return json(obj("curves", curves));
    }

    /** The next twelve monthly contracts of a futures root (CLZ5 style), settles from yesterday, last now. */
    static String strip(String symbol) {
        JSONObject root = future(symbol);
        if (root == null)
            return json(obj("futures_strip", obj("Quotes", new ArrayList<>())));
        ZonedDateTime now = Market.now();
        double last = price(symbol);
        double settle = closes(symbol, today().minusDays(7)).lowerEntry(today()).getValue();
        List<Object> quotes = new ArrayList<>();
        for (int k = 0; k < 12; k++) {
            LocalDate month = today().plusMonths(k + 1);
            String code = root.get("code") + "" + MONTH_CODES.charAt(month.getMonthValue() - 1) + month.getYear() % 10;
            double contract = Market.price("F:" + code);
            quotes.add(obj("Future", obj("ExchangeSymbol", code, "Name", root.get("name"), "Month", month.getMonthValue(), "Year", month.getYear()),
                           "Settle", Market.round(settle * (1 + number(root, "carry") * k)), "Last", contract > 0 ? contract : Market.round(last * (1 + number(root, "carry") * k)),
                           "Date", now.format(MDY), "Time", now.format(DateTimeFormatter.ofPattern("hh:mm:ss a", Locale.US))));
        }
        return json(obj("futures_strip", obj("Quotes", quotes)));
    }

    // day moving average //////////////////////////////////////////////////////////////////////

    /** series/symbols/SYM/period/n?list_of_params=[[p]]&start_date&end_date: the p-day SMA of the daily closes. */
    static String movingAverage(WebService.Request request) {
        String[] path = request.path.split("/");
        String symbol = path[path.length - 3];
        int period = Math.max(1, Integer.parseInt(request.get("list_of_params", "[[15]]").replaceAll("[^0-9]", "")));
        LocalDate start = LocalDate.parse(request.get("start_date", today().minusMonths(3).toString()));
        LocalDate end = LocalDate.parse(request.get("end_date", today().toString()));
        List<Map.Entry<LocalDate, Double>> closes = new ArrayList<>(closes(symbol, start.minusDays(period * 7 / 5 + 7)).entrySet());
        List<Object> values = new ArrayList<>();
        double last = -1;
        for (int i = period - 1; i < closes.size(); i++) {
            LocalDate day = closes.get(i).getKey();
            if (!day.isBefore(today()))
                break;
            double sum = 0;
            for (int j = i - period + 1; j <= i; j++)
                sum += closes.get(j).getValue();
            last = Market.round(sum / period);
            if (!day.isBefore(start) && !day.isAfter(end))
                values.add(obj("date", day.format(ISO), "value", last));
        }
        List<Object> result = new ArrayList<>();
        if (last > 0)
            result.add(obj("last_value", last, "value", values));
        return json(result);
    }

    // portfolio analytics /////////////////////////////////////////////////////////////////////

    static double mean(double[] values) {
        return Arrays.stream(values).average().orElse(0);
    }

    static double covariance(double[] a, double[] b) {
        double ma = mean(a), mb = mean(b), sum = 0;
        for (int i = 0; i < a.length; i++)
            sum += (a[i] - ma) * (b[i] - mb);
        return a.length > 1 ? sum / (a.length - 1) : 0;
    }

    static double[] combine(double[][] returns, double[] weights) {
        double[] result = new double[returns[0].length];
        for (int i = 0; i < weights.length; i++)
            for (int d = 0; d < result.length; d++)
                result[d] += weights[i] * returns[i][d];
        return result;
    }

    /** POST tickers, holdings, query, horizon (months of history), confidence_level, risk_free, targeted_return, benchmark. */
    static String analysis(WebService.Request request) {
        List<String> symbols = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        List<String> dropped = new ArrayList<>();
        String[] tickers = request.get("tickers", "").split(",");
        String[] holdings = request.get("holdings", "").split(",");
        for (int i = 0; i < tickers.length; i++) {
            String ticker = tickers[i].trim();
            double shares = i < holdings.length && holdings[i].trim().matches("[0-9.]+") ? Double.parseDouble(holdings[i].trim()) : 0;
            if (ticker.isEmpty())
                continue;
            if (Market.get(ticker) == null || ticker.startsWith("I:") || shares <= 0 || symbols.contains(ticker))
                dropped.add(ticker);
            else {
                symbols.add(ticker);
                values.add(shares * price(ticker));
            }
        }
        String query = request.get("query", "");
        if (symbols.isEmpty())
            return json(obj("droppedStocks", dropped));
        double total = values.stream().mapToDouble(Double::doubleValue).sum();
        double[] weights = values.stream().mapToDouble(v -> v / total).toArray();
        int months = Math.max(1, Math.min(60, Integer.parseInt("0" + request.get("horizon", "24").replaceAll("[^0-9]", ""))));
        LocalDate from = today().minusMonths(months);
        double confidence = Double.parseDouble(request.get("confidence_level", "95")) / 100;
        double riskFree = Double.parseDouble(request.get("risk_free", "0.015"));
        Map<String, Object> reply;
        switch (query) {
            case "fundamentals":
                reply = fundamentalsReply(symbols, weights);
                break;
            case "historical_data": {
                String benchmark = request.get("benchmark", "I:SPX").trim().toUpperCase(Locale.US);
                List<String> all = new ArrayList<>(symbols);
                if (Market.get(benchmark) == null)
                    benchmark = "I:SPX";
                all.add(benchmark);
                reply = historyReply(all, weights, from);
                break;
            }
            case "riskmetrics":
                reply = riskReply(symbols, weights, returns(symbols, from), confidence);
                break;
            case "optimization":
                reply = optimizationReply(symbols, weights, returns(symbols, from), riskFree, Double.parseDouble(request.get("targeted_return", "0.15")));
                break;
            default:
                reply = obj("error", "unknown query " + query);
        }
        reply.put("droppedStocks", dropped);
        return json(reply);
    }

    static Map<String, Object> fundamentalsReply(List<String> symbols, double[] weights) {
        double[][] pe = new double[3][3];
        double[][] pb = new double[3][3];
        Map<String, Map<String, Object>> sectors = new LinkedHashMap<>();
        for (int i = 0; i < symbols.size(); i++) {
            String symbol = symbols.get(i);
            JSONObject item = symbol(symbol);
            JSONObject f = fundamentals(symbol);
            double price = price(symbol);
            double cap = number(f, "shares") * 1e6 * price;
            int size = cap == 0 ? 1 : cap < 300e9 ? 0 : cap < 1000e9 ? 1 : 2;
            double ratio = number(f, "eps") > 0 ? price / (4 * number(f, "eps")) : 99;
            double book = number(f, "book") > 0 ? price / number(f, "book") : 99;
            pe[ratio < 15 ? 0 : ratio < 30 ? 1 : 2][size] += weights[i];
            pb[book < 3 ? 0 : book < 10 ? 1 : 2][size] += weights[i];
            String sector = item != null ? (String) item.get("sector") : "Other";
            Map<String, Object> node = sectors.computeIfAbsent(sector, s -> obj("name", s, "weight", 0.0, "fundamentals", new LinkedHashMap<>(), "individual", new ArrayList<>()));
            node.put("weight", round((Double) node.get("weight") + weights[i], 4));
            Map<String, Object> values = obj("Price", money(price), "Market Cap", cap > 0 ? amount(cap, "$") : "-",
                                             "P/E", ratio < 99 ? money(ratio) : "-", "P/B", book < 99 ? money(book) : "-",
                                             "Dividend Yield", String.format(Locale.US, "%.2f%%", number(f, "dividend") * 4 / price * 100));
            ((List<Object>) node.get("individual")).add(obj("name", symbol, "weight", round(weights[i], 4), "fundamentals", values));
        }
        for (Map<String, Object> node : sectors.values())
            ((Map<String, Object>) node.get("fundamentals")).put("Holdings", ((List<?>) node.get("individual")).size());
        return obj("marketCapAnalysis", obj("byPERatio", capGrid(pe), "byPBRatio", capGrid(pb)), "portfolioBreakdown", new ArrayList<>(sectors.values()));
    }

    /** Rows value / blend / growth (these keys keep that order in a hash map), columns by size. */
    static Map<String, Object> capGrid(double[][] grid) {
        Map<String, Object> result = new LinkedHashMap<>();
        String[] rows = {"lowRatio", "midRatio", "highRatio"};
        for (int r = 0; r < 3; r++)
            result.put(rows[r], obj("smallcap", round(grid[r][0], 4), "midcap", round(grid[r][1], 4), "largecap", round(grid[r][2], 4)));
        return result;
    }

    /** Daily and monthly returns of the portfolio (last of symbols is the benchmark). */
    static Map<String, Object> historyReply(List<String> symbols, double[] weights, LocalDate from) {
        List<TreeMap<LocalDate, Double>> series = new ArrayList<>();
        for (String symbol : symbols)
            series.add(closes(symbol, from));
        List<LocalDate> days = new ArrayList<>(series.get(0).keySet());
        for (TreeMap<LocalDate, Double> s : series)
            days.retainAll(s.keySet());
        Map<String, Object> reply = new LinkedHashMap<>();
        DateTimeFormatter label = DateTimeFormatter.ofPattern("MM-dd-yyyy");
        for (int monthly = 0; monthly < 2; monthly++) {
            List<LocalDate> points = new ArrayList<>();
            for (int d = 0; d < days.size(); d++)
                if (monthly == 0 || d == 0 || d == days.size() - 1 || days.get(d).getMonthValue() != days.get(d + 1).getMonthValue())
                    points.add(days.get(d));
            List<Object> portfolio = new ArrayList<>(), benchmark = new ArrayList<>(), portfolioCumulative = new ArrayList<>(), benchmarkCumulative = new ArrayList<>();
            for (int p = 1; p < points.size(); p++) {
                double value = 0, before = 0, start = 0;
                for (int i = 0; i < weights.length; i++) {
                    double first = series.get(i).get(points.get(0));
                    value += weights[i] * series.get(i).get(points.get(p)) / first;
                    before += weights[i] * series.get(i).get(points.get(p - 1)) / first;
                    start += weights[i];
                }
                TreeMap<LocalDate, Double> index = series.get(symbols.size() - 1);
                String date = points.get(p).format(label);
                portfolio.add(obj("date", date, "return", round(value / before - 1, 6)));
                portfolioCumulative.add(obj("date", date, "return", round(value / start - 1, 6)));
                benchmark.add(obj("date", date, "return", round(index.get(points.get(p)) / index.get(points.get(p - 1)) - 1, 6)));
                benchmarkCumulative.add(obj("date", date, "return", round(index.get(points.get(p)) / index.get(points.get(0)) - 1, 6)));
            }
            String kind = monthly == 0 ? "Daily" : "Monthly";
            reply.put(monthly == 0 ? "historicalCumulativeReturn" : "historicalMonthlyCumulativeReturn", portfolioCumulative);
            reply.put(monthly == 0 ? "benchmarkCumulativeReturn" : "benchmarkMonthlyCumulativeReturn", benchmarkCumulative);
            reply.put("historical" + kind + "Return", portfolio);
            reply.put("benchmark" + kind + "Return", benchmark);
        }
        return reply;
    }

    /** Historical and parametric one-day VaR and expected shortfall, marginal and component VaR, the histogram. */
    static Map<String, Object> riskReply(List<String> symbols, double[] weights, double[][] returns, double confidence) {
        double[] portfolio = combine(returns, weights);
        double[] sorted = portfolio.clone();
        Arrays.sort(sorted);
        int tail = Math.max(1, (int) Math.floor(sorted.length * (1 - confidence)));
        double historical = -sorted[tail - 1];
        double shortfall = -mean(Arrays.copyOf(sorted, tail));
        double sigma = Math.sqrt(covariance(portfolio, portfolio));
        double z = confidence >= 0.99 ? 2.326 : confidence >= 0.975 ? 1.96 : 1.645;
        double parametric = z * sigma - mean(portfolio);
        double parametricShortfall = sigma * Math.exp(-z * z / 2) / Math.sqrt(2 * Math.PI) / (1 - confidence) - mean(portfolio);
        List<Object> measures = List.of(
            obj("name", "Historical", "value", obj("VaR", percent(historical), "Expected Shortfall", percent(shortfall), "Observations", portfolio.length)),
            obj("name", "Parametric", "value", obj("VaR", percent(parametric), "Expected Shortfall", percent(parametricShortfall), "Volatility", percent(sigma))));
        List<Object> contributions = new ArrayList<>();
        for (int i = 0; i < symbols.size(); i++) {
            double beta = sigma == 0 ? 0 : covariance(returns[i], portfolio) / sigma;
            contributions.add(obj("name", symbols.get(i), "value", obj("Weight", percent(weights[i]), "Marginal VaR", percent(z * beta), "Component VaR", percent(z * beta * weights[i]))));
        }
        List<Object> histogram = new ArrayList<>();
        double low = sorted[0], width = (sorted[sorted.length - 1] - low) / 20;
        for (int b = 0; b < 20 && width > 0; b++) {
            int count = 0;
            for (double value : portfolio)
                if (value >= low + b * width && (value < low + (b + 1) * width || b == 19))
                    count++;
            histogram.add(obj("lower_bond", round(low + b * width, 5), "upper_bond", round(low + (b + 1) * width, 5), "frequency", count));
        }
        return obj("VaR", obj("VaRAndExpectedShortfall", measures, "marginalVaRAndComponentVaR", contributions), "histogram", obj("histogram", histogram));
    }

    static String percent(double fraction) {
        return String.format(Locale.US, "%.2f%%", fraction * 100);
    }

    /**
     * Mean-variance optimization on yearly figures: a long-only frontier (projected gradient on
     * the simplex) and the unconstrained one (closed form), each with its capital allocation line.
     */
    static Map<String, Object> optimizationReply(List<String> symbols, double[] weights, double[][] returns, double riskFree, double target) {
        int n = symbols.size();
        double[] mu = new double[n];
        double[][] cov = new double[n][n];
        for (int i = 0; i < n; i++) {
            mu[i] = mean(returns[i]) * 252;
            for (int j = 0; j < n; j++)
                cov[i][j] = covariance(returns[i], returns[j]) * 252;
        }
        double lowest = Arrays.stream(mu).min().orElse(0), highest = Arrays.stream(mu).max().orElse(0);
        List<Object> frontier = new ArrayList<>();
        List<Object> portfolios = new ArrayList<>();
        portfolios.add(allocation("yourPortfolio", "Your Portfolio", "L", symbols, weights, mu, cov, riskFree));
        for (int unconstrained = 0; unconstrained < 2; unconstrained++) {
            String type = unconstrained == 0 ? "L" : "LS";
            List<Object> points = new ArrayList<>();
            double[] best = null;
            double bestSharpe = -1e9;
            for (int k = 0; k <= 20; k++) {
                double goal = lowest + (highest - lowest) * (unconstrained == 0 ? k / 20.0 : k / 10.0 - 0.5);
                double[] w = minimumVariance(mu, cov, goal, unconstrained == 1);
                double ret = dot(w, mu), vol = Math.sqrt(quadratic(w, cov));
                points.add(obj("vol", round(vol, 5), "return", round(ret, 5)));
                if (vol > 0 && (ret - riskFree) / vol > bestSharpe) {
                    bestSharpe = (ret - riskFree) / vol;
                    best = w;
                }
            }
            frontier.add(obj("intercept", riskFree, "slope", round(bestSharpe, 5), "data", points));
            String suffix = unconstrained == 0 ? " (Long Only)" : " (Long/Short)";
            portfolios.add(allocation("minVariance" + type, "Minimum Variance" + suffix, type, symbols, minimumVariance(mu, cov, Double.NaN, unconstrained == 1), mu, cov, riskFree));
            portfolios.add(allocation("maxSharpe" + type, "Maximum Sharpe Ratio" + suffix, type, symbols, best, mu, cov, riskFree));
            portfolios.add(allocation("targetReturn" + type, "Target Return " + percent(target) + suffix, type, symbols, minimumVariance(mu, cov, target, unconstrained == 1), mu, cov, riskFree));
        }
        return obj("efficientFrontier", frontier, "optimization", portfolios,
                   "explanation", "Figures are yearly, from the daily returns of " + returns[0].length + " days. Long-only portfolios hold no short positions; long/short ones may.");
    }

    static double dot(double[] a, double[] b) {
        double sum = 0;
        for (int i = 0; i < a.length; i++)
            sum += a[i] * b[i];
        return sum;
    }

    static double quadratic(double[] w, double[][] cov) {
        double sum = 0;
        for (int i = 0; i < w.length; i++)
            sum += w[i] * dot(cov[i], w);
        return sum;
    }

    /** Least variance with weights summing to 1 and, unless goal is NaN, the mean return goal; shorts only when allowed. */
    static double[] minimumVariance(double[] mu, double[][] cov, double goal, boolean shorts) {
        int n = mu.length;
        double[] w = new double[n];
        Arrays.fill(w, 1.0 / n);
        double scale = 0;
        for (int i = 0; i < n; i++)
            scale = Math.max(scale, cov[i][i] + mu[i] * mu[i]);
        double step = 0.5 / Math.max(scale * n, 1e-9);
        for (int iteration = 0; iteration < 3000; iteration++) {
            double miss = Double.isNaN(goal) ? 0 : dot(w, mu) - goal;
            for (int i = 0; i < n; i++)
                w[i] -= step * (2 * dot(cov[i], w) + 20 * miss * mu[i]);
            project(w, shorts);
        }
        return w;
    }

    /** Back onto the weights that sum to 1 (and are not negative, without shorts). */
    static void project(double[] w, boolean shorts) {
        if (shorts) {
            double shift = (Arrays.stream(w).sum() - 1) / w.length;
            for (int i = 0; i < w.length; i++)
                w[i] -= shift;
            return;
        }
        double[] sorted = w.clone();
        Arrays.sort(sorted);
        double sum = 0, theta = 0;
        for (int i = sorted.length - 1; i >= 0; i--) {
            sum += sorted[i];
            double t = (sum - 1) / (sorted.length - i);
            if (i == 0 || sorted[i - 1] <= t) {
                theta = t;
                break;
            }
        }
        for (int i = 0; i < w.length; i++)
            w[i] = Math.max(0, w[i] - theta);
    }

    static Map<String, Object> allocation(String id, String name, String type, List<String> symbols, double[] w, double[] mu, double[][] cov, double riskFree) {
        List<Object> assets = new ArrayList<>();
        for (int i = 0; i < symbols.size(); i++)
            assets.add(obj("symbol", symbols.get(i), "weight", round(w[i], 4)));
        double mean = dot(w, mu), volatility = Math.sqrt(quadratic(w, cov));
        return obj("id", id, "name", name, "type", type, "assetAllocation", assets,
                   "statsSummary", obj("mean", round(mean, 5), "volatility", round(volatility, 5), "sharpe", round(volatility > 0 ? (mean - riskFree) / volatility : 0, 3)));
    }

    // news alerts /////////////////////////////////////////////////////////////////////////////

    /** action=list|set|delete|phone, or none to create: the user's alerts kept in memory. */
    static String alerts(WebService.Request request) {
        String user = request.get("user", "");
        if (SignIn.check(user, request.get("auth", "")) == null)
            return json(obj("message", "Failed", "alert", "Unknown user or password"));
        // Alerts and phone numbers exist only in these static maps, so they vanish when the
        // process stops. Setting sms or voice only requires a stored phone number; nothing is ever
        // sent.
        List<Map<String, Object>> list = ALERTS.computeIfAbsent(user, u -> new ArrayList<>());
        String action = request.get("action", "");
        synchronized (list) {
            if (action.equals("list"))
                return json(obj("alert", list));
            if (action.equals("phone")) {
                String phone = request.get("phone", "").replaceAll("[^0-9+]", "");
                if (phone.replace("+", "").length() < 7)
                    return json(obj("message", "Failed", "alert", "Invalid phone number"));
                PHONES.put(user, phone);
                return json(obj("message", "Success"));
            }
            int id = Integer.parseInt(request.get("id", "-1"));
            Map<String, Object> found = null;
            for (Map<String, Object> alert : list)
                if (alert.get("id").equals(id))
                    found = alert;
            if ((action.equals("delete") || action.equals("set")) && found == null)
                return json(obj("message", "Failed", "alert", "No alert " + id));
            if (action.equals("delete")) {
                list.remove(found);
                return json(obj("message", "Success"));
            }
            String symbol = request.get("symbol", "").trim().toUpperCase(Locale.US);
            int type = Integer.parseInt(request.get("type", "0"));
            boolean notify = request.get("sms", "0").equals("1") || request.get("voice", "0").equals("1");
            if (Market.get(symbol) == null || symbol.startsWith("O:"))
                return json(obj("message", "Failed", "alert", "Unknown symbol '" + symbol + "'"));
            if (type < 2 && Double.parseDouble(request.get("price", "0")) <= 0)
                return json(obj("message", "Failed", "alert", "The price or change of " + symbol + " must be above 0"));
            if (notify && !PHONES.containsKey(user))
                return json(obj("message", "Failed", "alert", "SMS and voice alerts need your phone number"));
            Map<String, Object> alert = found != null ? found : obj("id", ++alertId);
            alert.put("symbol", symbol);
            alert.put("type", type);
            alert.put("change_format", request.get("change_format", "$"));
            alert.put("parameters", request.get("parameters", "less"));
            alert.put(type == 1 ? "trailing_value" : "price", request.get("price", "0"));
            alert.put("notes", request.get("notes", ""));
            alert.put("sms", request.get("sms", "0"));
            alert.put("voice", request.get("voice", "0"));
            if (found == null)
                list.add(alert);
            return json(obj("message", "Success"));
        }
    }

    // pages ///////////////////////////////////////////////////////////////////////////////////

    static WebService.Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title><style>"
                      + "body{font-family:sans-serif;background:#141414;color:#ddd;margin:16px}a{color:#6ab0ff}h2{color:#f90}"
                      + "table{border-collapse:collapse}td,th{padding:3px 10px;border-bottom:1px solid #333;text-align:left}"
                      + ".up{color:#3c3}.down{color:#e33}</style></head><body><h2>" + title + "</h2>" + body + "</body></html>";
        return new WebService.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String escape(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String table(List<String[]> rows) {
        StringBuilder html = new StringBuilder("<table>");
        for (int r = 0; r < rows.size(); r++) {
            html.append("<tr>");
            for (String cell : rows.get(r))
                html.append(r == 0 ? "<th>" : "<td>").append(cell).append(r == 0 ? "</th>" : "</td>");
            html.append("</tr>");
        }
        return html.append("</table>").toString();
    }

    static String change(double fraction) {
        return "<span class=\"" + (fraction >= 0 ? "up" : "down") + "\">" + String.format(Locale.US, "%+.2f%%", fraction * 100) + "</span>";
    }

    /** A help or toolkit page of market.json; guide, movers and sectors add a table computed now. */
    static Object page(String name) {
        JSONObject page = (JSONObject) data("pages").get(name);
        if (page == null)
            return html("Not Found", "<p>No page " + escape(name) + ". <a href=\"help\">Help Center</a></p>");
        List<String[]> rows = new ArrayList<>();
        if (name.equals("guide")) {
            rows.add(new String[] {"Kind", "Written as", "Example", "Name"});
            for (String type : new String[] {"stock", "etf", "index"}) {
                JSONObject item = symbols(type).get(0);
                rows.add(new String[] {type, type.equals("index") ? "I:SYMBOL" : "SYMBOL", escape(item.get("symbol")), escape(item.get("name"))});
            }
            rows.add(new String[] {"currency", "X:FROMTO", "X:EURUSD", escape(Market.get("X:EURUSD").name)});
            rows.add(new String[] {"future", "F:ROOT, F:ROOT+month+year", "F:CL, F:CLZ5", "Crude Oil"});
            List<String> options = Market.options("AAPL", today().plusMonths(1).getMonthValue(), today().plusMonths(1).getYear());
            rows.add(new String[] {"option", "O:ROOT yyMMdd C/P strike", options.isEmpty() ? "-" : escape(options.get(0)), "AAPL call"});
        } else if (name.equals("movers") || name.equals("sectors")) {
            Map<String, double[]> sectors = new TreeMap<>();
            List<Market.Instrument> stocks = new ArrayList<>();
            for (JSONObject item : symbols("stock")) {
                Market.Instrument in = Market.get((String) item.get("symbol"));
                stocks.add(in);
                double[] sum = sectors.computeIfAbsent((String) item.get("sector"), s -> new double[2]);
                sum[0] += in.last() / in.yesterday() - 1;
                sum[1]++;
            }
            stocks.sort((a, b) -> Double.compare(b.last() / b.yesterday(), a.last() / a.yesterday()));
            rows.add(name.equals("movers") ? new String[] {"Symbol", "Name", "Last", "Change"} : new String[] {"Sector", "Stocks", "Average Change"});
            if (name.equals("movers"))
                for (Market.Instrument in : stocks)
                    rows.add(new String[] {"<a href=\"../chartiq?symbol=" + in.symbol + "\">" + in.symbol + "</a>", escape(in.name), money(in.last()), change(in.last() / in.yesterday() - 1)});
            else
                for (Map.Entry<String, double[]> e : sectors.entrySet())
                    rows.add(new String[] {escape(e.getKey()), String.valueOf((int) e.getValue()[1]), change(e.getValue()[0] / e.getValue()[1])});
        }
        StringBuilder body = new StringBuilder("<p>" + escape(page.get("text")) + "</p>");
        if (!rows.isEmpty())
            body.append(table(rows));
        body.append("<p>");
        for (Object link : (JSONArray) page.get("links"))
            body.append("<a href=\"").append(link).append("\">").append(escape(((JSONObject) data("pages").get(link)).get("title"))).append("</a> &nbsp; ");
        return html((String) page.get("title"), body.append("</p>").toString());
    }

    /** Severe weather risk of the regions for the next three days, and the listed symbols exposed to it. */
    static Object riskPulse() {
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[] {"Region", "Day", "Hazard", "Risk", "Exposure", "Exposed symbols"});
        String[] levels = {"Low", "Guarded", "Elevated", "High", "Severe"};
        for (Object o : (JSONArray) Data.object("market.json").get("regions")) {
            JSONObject region = (JSONObject) o;
            JSONArray hazards = (JSONArray) region.get("hazards");
            for (int day = 0; day < 3; day++) {
                LocalDate date = today().plusDays(day);
                SplittableRandom weather = random(region.get("region") + date.toString());
                // The risk level and hazard are random draws seeded by region and date rather than
                // taken from any forecast, so they change only when the day changes.
                int level = weather.nextInt(levels.length);
                StringBuilder exposed = new StringBuilder();
                for (Object symbol : (JSONArray) region.get("symbols")) {
                    double price = price((String) symbol);
                    exposed.append("<a href=\"chartiq?symbol=").append(symbol).append("\">").append(symbol).append("</a> ").append(price > 0 ? money(price) : "").append(" &nbsp;");
                }
                rows.add(new String[] {day == 0 ? escape(region.get("region")) : "", date.format(DateTimeFormatter.ofPattern("EEE MMM d", Locale.US)),
                                       escape(hazards.get(weather.nextInt(hazards.size()))), "<b class=\"" + (level >= 3 ? "down" : "up") + "\">" + levels[level] + "</b>",
                                       day == 0 ? escape(region.get("exposure")) : "", day == 0 ? exposed.toString() : ""});
            }
        }
        return html("Severe Weather Risk", "<p>Forecast for " + today().format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)) + " and the next two days.</p>" + table(rows));
    }

    /** A line chart of a symbol's daily closes over six months, drawn by the page itself. */
    static Object chartIQ(String symbol) {
        TreeMap<LocalDate, Double> closes = closes(symbol, today().minusMonths(6));
        List<Object> points = new ArrayList<>();
        closes.forEach((day, close) -> points.add(List.of(day.toString(), close)));
        String script = "<script>var d=" + json(points) + ";var c=document.getElementById('c'),g=c.getContext('2d');c.width=Math.max(320,innerWidth-40);"
                        + "if(d.length>1){var v=d.map(function(p){return p[1]}),lo=Math.min.apply(null,v),hi=Math.max.apply(null,v);"
                        + "g.strokeStyle='#f90';g.lineWidth=2;g.beginPath();d.forEach(function(p,i){var x=10+i*(c.width-20)/(d.length-1),"
                        + "y=c.height-10-(p[1]-lo)*(c.height-20)/(hi-lo||1);i?g.lineTo(x,y):g.moveTo(x,y)});g.stroke();"
                        + "g.fillStyle='#ddd';g.fillText(hi.toFixed(2),12,14);g.fillText(lo.toFixed(2),12,c.height-14);"
                        + "g.fillText(d[0][0]+' .. '+d[d.length-1][0],c.width-160,c.height-14)}</script>";
        return html(escape(symbol) + (closes.isEmpty() ? ": no data" : String.format(Locale.US, " %.2f", closes.lastEntry().getValue())),
                    "<form action=\"chartiq\"><input name=\"symbol\" value=\"" + escape(symbol) + "\"> <input type=\"submit\" value=\"Chart\"></form>"
                    + "<canvas id=\"c\" width=\"720\" height=\"320\" style=\"background:#000\"></canvas>" + script);
    }

    /** RSS items for a search (EXCHANGE:SYMBOL or words): price moves of matching symbols and matching news.json stories. */
    static Object rss(String query, int count) {
        String term = query.substring(query.indexOf(':') + 1).trim().toUpperCase(Locale.US);
        List<String[]> items = new ArrayList<>();   // title, link, source, summary, minutes ago
        for (JSONObject item : symbols(null)) {
            String symbol = (String) item.get("symbol");
            if (!term.isEmpty() && (symbol.equals(term) || ((String) item.get("name")).toUpperCase(Locale.US).contains(term))) {
                Market.Instrument in = Market.get(symbol);
                double move = in.last() / in.yesterday() - 1;
                items.add(new String[] {String.format(Locale.US, "%s (%s) %s %.2f percent at %s", in.name, symbol, move >= 0 ? "rises" : "falls", Math.abs(move * 100), money(in.last())),
                                        base + "/market/chartiq?symbol=" + symbol, "Market Wire", String.format(Locale.US, "Volume %,d shares, day range %s to %s", in.volume, money(in.low), money(in.high)), "1"});
            }
        }
        for (Object o : Data.array("news.json")) {
            JSONObject story = (JSONObject) o;
            if (!term.isEmpty() && (((JSONArray) story.get("symbols")).contains(term) || ((String) story.get("headline")).toUpperCase(Locale.US).contains(term)))
                items.add(new String[] {(String) story.get("headline"), base + "/market/pages/help", (String) story.get("source"), (String) story.get("body"), String.valueOf(story.get("minutes"))});
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>News search: " + escape(term) + "</title>");
        DateTimeFormatter rfc = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        for (int i = 0; i < items.size() && i < count; i++) {
            String[] item = items.get(i);
            ZonedDateTime time = Market.now().minusMinutes(Long.parseLong(item[4])).withZoneSameInstant(ZoneOffset.UTC);
            String description = "<font color=\"6f6f6f\">" + item[2] + "</font><br><font size=\"-1\">" + item[3].replaceAll("[%+#]", " ") + "</font>";
            xml.append("<item><title>").append(escape(item[0])).append("</title><link>").append(escape(item[1])).append("</link><pubDate>")
               .append(time.format(rfc)).append("</pubDate><description><![CDATA[").append(description).append("]]></description></item>");
        }
        return new WebService.Reply(200, "application/rss+xml; charset=utf-8", xml.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8));
    }
}
