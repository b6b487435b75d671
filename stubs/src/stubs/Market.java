/*
 * A static price table that is loaded lazily, once. get builds an Instrument the first time a
 * symbol is asked for, from whichever source matches it, and seeds yesterday, open, high and low
 * around its current value. step scales every level except $USD by a lognormal factor. Crosses and
 * options are computed from those levels. Futures read the shared FuturesServer book, so their
 * prices move only when that server's timer steps its books. search, expiries, options and credits
 * give symbol lists for lookups.
 */
package stubs;

import com.evveren.connection.cqg.Conversion;
import com.evveren.connection.cqg.SpecialSymbolMap;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the market behind the data server: the current prices that the data server streams
 * and that the HTTP stand-ins may read (Market.price). Stocks, ETFs and indices come from
 * symbols.json, currencies (rate per US dollar) from currencies.json, credit instruments from
 * credits.json, futures contracts (F:ESH27) from the futures service's books; FX crosses and options
 * are computed from them. step() moves every price by a random walk.
 */
public final class Market {
    public static final ZoneId ZONE = ZoneId.of("America/New_York");
    static final DateTimeFormatter OPTION_DATE = DateTimeFormatter.ofPattern("yyMMdd");

    /** The live state of one symbol. */
    public static final class Instrument {
        public final String symbol;
        public final String name;
        public final String exchange;
        public final String group;
        final char kind;               // S stock/ETF/index, X currency cross, O option, B credit, F futures
        final String base;             // underlying (options), the two currencies (crosses), the futures service's contract (futures)
        final double strike;
        final boolean put;
        final LocalDate expiry;
        final JSONObject details;      // credit: maturity, tier...
        double yesterday;
        double open;
        double high;
        double low;
        double last;
        long size;
        long volume;
        boolean traded;                // moved in the last step
        final long avgVolume;

        Instrument(String symbol, String name, String exchange, String group, char kind, String base, double strike, boolean put, LocalDate expiry, JSONObject details, long avgVolume) {
            this.symbol = symbol;
            this.name = name;
            this.exchange = exchange;
            this.group = group;
            this.kind = kind;
            this.base = base;
            this.strike = strike;
            this.put = put;
            this.expiry = expiry;
            this.details = details;
            this.avgVolume = avgVolume;
        }

        public synchronized double last() {
            return last;
        }

        public synchronized double yesterday() {
            return yesterday;
        }

        public boolean isOption() {
            return kind == 'O';
        }
    }

    private static final Random RANDOM = new Random();
    private static final Map<String, Double> levels = new LinkedHashMap<>();   // walked values: stocks, credits, currency rates
    private static final Map<String, JSONObject> listed = new LinkedHashMap<>();
    private static final Map<String, JSONObject> currencies = new LinkedHashMap<>();
    private static final Map<String, List<JSONObject>> credits = new LinkedHashMap<>();
    private static final Map<String, Instrument> instruments = new LinkedHashMap<>();
    private static final SpecialSymbolMap SYMBOL_MAP = new SpecialSymbolMap(new Conversion());

    private Market() {
    }

    private static synchronized void load() {
        if (!listed.isEmpty())
            return;
        for (Object o : Data.array("symbols.json")) {
            JSONObject item = (JSONObject) o;
            listed.put((String) item.get("symbol"), item);
            levels.put((String) item.get("symbol"), number(item.get("price")));
        }
        for (Object o : Data.array("currencies.json")) {
            JSONObject item = (JSONObject) o;
            currencies.put((String) item.get("code"), item);
            levels.put("$" + item.get("code"), number(item.get("rate")));
        }
        JSONObject data = Data.object("credits.json");
        for (Object key : data.keySet()) {
            List<JSONObject> list = new ArrayList<>();
            for (Object o : (JSONArray) data.get(key)) {
                JSONObject item = (JSONObject) o;
                list.add(item);
                levels.put((String) item.get("symbol"), number(item.get("price")));
            }
            credits.put((String) key, list);
        }
    }

    static double number(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    /** The current price of a symbol, 0 when the market does not know it. */
    public static double price(String symbol) {
        Instrument instrument = get(symbol);
        return instrument == null ? 0 : instrument.last();
    }

    /** The instrument of a symbol (created on first use), or null for an unknown symbol. */
    public static synchronized Instrument get(String symbol) {
        load();
        Instrument instrument = instruments.get(symbol);
        if (instrument == null && (instrument = create(symbol)) != null) {
            double value = value(instrument);
            FuturesServer.Book book = instrument.kind == 'F' ? FuturesServer.book(instrument.base) : null;
            instrument.yesterday = book != null ? book.settle : round(value * (1 + RANDOM.nextGaussian() * 0.01));
            instrument.open = book != null ? book.open : round(instrument.yesterday * (1 + RANDOM.nextGaussian() * 0.004));
            instrument.high = Math.max(instrument.open, value);
            instrument.low = Math.min(instrument.open, value);
            instrument.last = round(value);
            instrument.volume = instrument.avgVolume / 3;
            instruments.put(symbol, instrument);
        }
        return instrument;
    }

    private static Instrument create(String symbol) {
        JSONObject item = listed.get(symbol);
        if (item != null) {
            String type = (String) item.get("type");
            String group = "etf".equals(type) ? "ETFs" : "index".equals(type) ? "Indices" : "Stocks";
            return new Instrument(symbol, (String) item.get("name"), (String) item.get("exchange"), group, 'S', null, 0, false, null, null, (long) number(item.get("volume")));
        }
        if (symbol.startsWith("X:") && symbol.length() == 8) {
            JSONObject from = currencies.get(symbol.substring(2, 5));
            JSONObject to = currencies.get(symbol.substring(5));
            if (from == null || to == null || from == to)
                return null;
            return new Instrument(symbol, from.get("code") + "/" + to.get("code") + " " + from.get("name") + " in " + to.get("name"), "FX", "Currencies", 'X', symbol.substring(2), 0, false, null, null, 0);
        }
        for (Map.Entry<String, List<JSONObject>> entry : credits.entrySet())
            for (JSONObject credit : entry.getValue())
                if (credit.get("symbol").equals(symbol))
                    return new Instrument(symbol, (String) credit.get("name"), "BOND", "Bonds", 'B', entry.getKey(), 0, false, null, credit, 0);
        return symbol.startsWith("O:") && symbol.length() >= 23 ? option(symbol) : future(symbol);
    }

    /**
     * F: + a root of contracts.json, or the root the program maps it to for this server (ES for EP), + one of its
     * months and a one- or two-digit year: the futures service's book of that contract sets the price.
     */
    private static Instrument future(String symbol) {
        for (Object o : Data.array("contracts.json")) {
            JSONObject root = (JSONObject) o;
            String own = "F:" + root.get("root"), mapped = SYMBOL_MAP.getCQGMappedXigniteSymbol(own);
            String prefix = mapped != null && symbol.startsWith(mapped) ? mapped : own, rest = symbol.substring(Math.min(prefix.length(), symbol.length()));
            if (!symbol.startsWith(prefix) || !rest.matches("[" + root.get("months") + "]\\d{1,2}"))
                continue;
            String contract = root.get("root") + rest;
            if (FuturesServer.book(contract) == null)
                return null;
            return new Instrument(symbol, root.get("name") + " " + rest, (String) root.get("exchange"), "Futures", 'F', contract, 0, false, null, null, (long) number(root.get("volume")));
        }
        return null;
    }

    /** O: + root padded to 6 + yyMMdd + C/P + strike in thousandths (8 digits). */
    private static Instrument option(String symbol) {
        String root = symbol.substring(2, 8).trim();
        String underlying = underlying(root);
        if (underlying == null)
            return null;
        try {
            LocalDate expiry = LocalDate.parse(symbol.substring(8, 14), OPTION_DATE);
            boolean put = symbol.charAt(14) == 'P';
            double strike = Long.parseLong(symbol.substring(15, 23)) / 1000.0;
            String name = String.format(Locale.US, "%s %s %.2f %s", root, expiry.format(DateTimeFormatter.ofPattern("MMM dd yyyy", Locale.US)), strike, put ? "Put" : "Call");
            return new Instrument(symbol, name, "OPRA", "Options", 'O', underlying, strike, put, expiry, null, 20000);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static boolean optionable(String symbol) {
        return underlying(symbol) != null;
    }

    /** The listed symbol whose options have this root: a stock or ETF itself, an index by its bare name (SPX). */
    static String underlying(String root) {
        load();
        JSONObject item = listed.get(root);
        if (item != null)
            return "index".equals(item.get("type")) ? null : root;
        return listed.containsKey("I:" + root) ? "I:" + root : null;
    }

    /** The price the walked levels give for an instrument now. */
    private static double value(Instrument instrument) {
        switch (instrument.kind) {
            case 'X':
                return levels.get("$" + instrument.base.substring(3)) / levels.get("$" + instrument.base.substring(0, 3));
            case 'O': {
                double spot = levels.get(instrument.base);
                double years = Math.max(1, ChronoUnit.DAYS.between(LocalDate.now(ZONE), instrument.expiry)) / 365.0;
                double deviation = spot * 0.3 * Math.sqrt(years);
                double intrinsic = Math.max(0, instrument.put ? instrument.strike - spot : spot - instrument.strike);
                return Math.max(0.01, intrinsic + 0.4 * deviation * Math.exp(-Math.abs(spot - instrument.strike) / deviation));
            }
            case 'F':
                return FuturesServer.book(instrument.base).last();
            default:
                return levels.get(instrument.symbol);
        }
    }

    static double round(double value) {
        double scale = value < 10 ? 10000 : 100;
        return Math.round(value * scale) / scale;
    }

    /** One second of trading: every level walks, about half of the instruments trade at the new level. */
    public static synchronized void step() {
        load();
        for (Map.Entry<String, Double> entry : levels.entrySet())
            if (!entry.getKey().equals("$USD"))
                entry.setValue(entry.getValue() * Math.exp(RANDOM.nextGaussian() * (entry.getKey().startsWith("$") ? 0.0002 : 0.0008)));
        for (Instrument instrument : instruments.values()) {
            synchronized (instrument) {
                instrument.traded = RANDOM.nextInt(2) == 0;
                if (!instrument.traded)
                    continue;
                instrument.last = round(value(instrument));
                instrument.high = Math.max(instrument.high, instrument.last);
                instrument.low = Math.min(instrument.low, instrument.last);
                instrument.size = (instrument.kind == 'S' || instrument.kind == 'F') && instrument.avgVolume > 0 || instrument.kind == 'O' ? 100L * (1 + RANDOM.nextInt(20)) : 0;
                instrument.volume += instrument.size;
            }
        }
    }

    /** Stocks, ETFs and indices whose symbol starts with the text, then those whose name holds it, then crosses. */
    public static List<Instrument> search(String text, int limit) {
        load();
        String upper = text.trim().toUpperCase(Locale.US);
        List<Instrument> result = new ArrayList<>();
        if (upper.isEmpty())
            return result;
        for (int pass = 0; pass < 2; pass++)
            for (Map.Entry<String, JSONObject> entry : listed.entrySet()) {
                boolean match = pass == 0 ? entry.getKey().startsWith(upper) || entry.getKey().startsWith("I:" + upper)
                                          : ((String) entry.getValue().get("name")).toUpperCase(Locale.US).contains(upper);
                Instrument instrument = get(entry.getKey());
                if (match && !result.contains(instrument) && result.size() < limit)
                    result.add(instrument);
            }
        for (String from : currencies.keySet())
            for (String to : currencies.keySet())
                if (!from.equals(to) && (from + to).startsWith(upper.replace("X:", "")) && upper.length() >= 3 && result.size() < limit)
                    result.add(get("X:" + from + to));
        result.sort((a, b) -> groupOrder(a.group) - groupOrder(b.group));
        return result;
    }

    private static int groupOrder(String group) {
        return List.of("Stocks", "ETFs", "Indices", "Currencies").indexOf(group);
    }

    /** The next six monthly expiries (third Fridays) of an optionable symbol, none otherwise. */
    public static List<LocalDate> expiries(String symbol) {
        load();
        List<LocalDate> result = new ArrayList<>();
        if (underlying(symbol) == null)
            return result;
        LocalDate month = LocalDate.now(ZONE).withDayOfMonth(1);
        while (result.size() < 6) {
            LocalDate friday = month.with(TemporalAdjusters.dayOfWeekInMonth(3, DayOfWeek.FRIDAY));
            if (!friday.isBefore(LocalDate.now(ZONE)))
                result.add(friday);
            month = month.plusMonths(1);
        }
        return result;
    }

    /** Calls and puts of one expiry month, strikes spread around the underlying's price. */
    public static List<String> options(String symbol, int month, int year) {
        List<String> result = new ArrayList<>();
        if (underlying(symbol) == null || month < 1 || month > 12)
            return result;
        LocalDate expiry = LocalDate.of(year, month, 1).with(TemporalAdjusters.dayOfWeekInMonth(3, DayOfWeek.FRIDAY));
        double spot = price(underlying(symbol));
        double step = spot < 25 ? 1 : spot < 100 ? 2.5 : spot < 250 ? 5 : spot < 1000 ? 10 : 50;
        double center = Math.round(spot / step) * step;
        for (int i = -6; i <= 6; i++) {
            double strike = center + i * step;
            if (strike <= 0)
                continue;
            for (char side : new char[] {'C', 'P'})
                result.add(String.format(Locale.US, "O:%-6s%s%c%08d", symbol, expiry.format(OPTION_DATE), side, Math.round(strike * 1000)));
        }
        return result;
    }

    /** The credit instruments listed for a base symbol. */
    public static List<String> credits(String symbol) {
        load();
        List<String> result = new ArrayList<>();
        for (JSONObject credit : credits.getOrDefault(symbol, List.of()))
            result.add((String) credit.get("symbol"));
        return result;
    }

    public static ZonedDateTime now() {
        return ZonedDateTime.now(ZONE);
    }
}
