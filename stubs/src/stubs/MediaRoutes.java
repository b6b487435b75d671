package stubs;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for the media and page services of the toolbar: the news voice (VOICE_URL: speaks
 * voxtext with Debian's espeak-ng and answers MP3 made by Debian's lame), the human squawk and
 * music streams (HUMAN_STREAM_URL reads the current market, MUSIC_STREAM_URL plays generated
 * tones, both as MP3), research reports (RESEARCH_URL, RESEARCH_FILTER_URL) and TV Clipster
 * alerts (CLIPSTER_ALERT_URL stores one and answers SUCCESS, CLIPSTER_URL lists them with the
 * matching news clips). Prices come from Market, stories from news.json.
 */
final class MediaRoutes {
    private static final int RATE = 22050;
    private static final String[] RATINGS = {"Sell", "Hold", "Buy", "Strong Buy"};
    /** Clipster alert keywords per user. */
    private static final Map<String, Set<String>> CLIPS = new ConcurrentHashMap<>();

    private MediaRoutes() {
    }

    static void register(WebService web) {
        web.route("/media/voice/", r -> r.path.endsWith("/vox") ? mp3(speak(r.get("voxtext", "")))
                : new WebService.Reply(404, "text/plain", "no voice here".getBytes(StandardCharsets.UTF_8)));
        web.route("/media/stream/human", r -> mp3(speak(squawk())));
        web.route("/media/stream/music", r -> mp3(music(LocalTime.now().getMinute())));
        web.route("/media/research", r -> research(r.get("symbol", "").trim().toUpperCase(Locale.US)));
        web.route("/media/clipster/alert", r -> alert(r.get("user", ""), r.get("keyword", "").trim()));
        web.route("/media/clipster", r -> clips(r.get("user", "")));
    }

    // sound ///////////////////////////////////////////////////////////////////////////////////

    static WebService.Reply mp3(byte[] wav) throws Exception {
        return new WebService.Reply(200, "audio/mpeg", run(wav, "lame", "--quiet", "-", "-"));
    }

    /** The text spoken by espeak-ng, as WAV. */
    static byte[] speak(String text) throws Exception {
        return run(text.getBytes(StandardCharsets.UTF_8), "espeak-ng", "--stdout");
    }

    /** Runs a command fed with input and answers what it writes. */
    private static byte[] run(byte[] input, String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Thread feeder = new Thread(() -> {
            try (OutputStream out = process.getOutputStream()) {
                out.write(input);
            } catch (IOException e) {
            }
        });
        feeder.start();
        byte[] output = process.getInputStream().readAllBytes();
        if (process.waitFor() != 0)
            throw new IOException(command[0] + " failed");
        return output;
    }

    /** The market read out: three indices and the three stocks that moved most, at their current prices. */
    static String squawk() {
        List<Market.Instrument> indices = new ArrayList<>();
        List<Market.Instrument> stocks = new ArrayList<>();
        for (Object o : Data.array("symbols.json")) {
            JSONObject item = (JSONObject) o;
            Market.Instrument in = Market.get((String) item.get("symbol"));
            if ("index".equals(item.get("type")))
                indices.add(in);
            else if ("stock".equals(item.get("type")))
                stocks.add(in);
        }
        stocks.sort((a, b) -> Double.compare(Math.abs(change(b)), Math.abs(change(a))));
        StringBuilder text = new StringBuilder("Market update.");
        for (Market.Instrument in : indices.subList(0, Math.min(3, indices.size())))
            text.append(' ').append(says(in));
        text.append(" Movers.");
        for (Market.Instrument in : stocks.subList(0, Math.min(3, stocks.size())))
            text.append(' ').append(says(in));
        return text.toString();
    }

    private static double change(Market.Instrument in) {
        return in.last() / in.yesterday() - 1;
    }

    private static String says(Market.Instrument in) {
        double change = change(in) * 100;
        return String.format(Locale.US, "%s at %.2f, %s %.1f percent.", in.name, in.last(), change >= 0 ? "up" : "down", Math.abs(change));
    }

    /** Sixteen bars of arpeggios over I-vi-IV-V, in a key picked by seed, as WAV. */
    static byte[] music(int seed) throws IOException {
        int[] progression = {0, 9, 5, 7};
        int[] chord = {0, 4, 7, 12};
        double root = 220 * Math.pow(2, (seed % 12) / 12.0);
        int noteLength = RATE / 5;
        ByteBuffer pcm = ByteBuffer.allocate(16 * chord.length * noteLength * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int bar = 0; bar < 16; bar++) {
            int degree = progression[bar % progression.length];
            for (int note : chord) {
                boolean minor = degree == 9 && note == 4;
                double frequency = root * Math.pow(2, (degree + note - (minor ? 1 : 0)) / 12.0);
                for (int i = 0; i < noteLength; i++) {
                    double envelope = Math.exp(-3.0 * i / noteLength);
                    double sample = Math.sin(2 * Math.PI * frequency * i / RATE) + 0.3 * Math.sin(4 * Math.PI * frequency * i / RATE);
                    pcm.putShort((short) (sample * envelope * 9000));
                }
            }
        }
        AudioFormat format = new AudioFormat(RATE, 16, 1, true, false);
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.array()), format, pcm.capacity() / 2), AudioFileFormat.Type.WAVE, wav);
        return wav.toByteArray();
    }

    // pages ///////////////////////////////////////////////////////////////////////////////////

    /** The reports on one symbol, or with no symbol the table of the latest report on each. */
    static Object research(String symbol) {
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[] {"Date", "Symbol", "Report", "Rating", "Price", "Target"});
        LocalDate monday = LocalDate.now(Market.ZONE).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        for (Object o : Data.array("symbols.json")) {
            JSONObject item = (JSONObject) o;
            String code = (String) item.get("symbol");
            if (!"stock".equals(item.get("type")) || !symbol.isEmpty() && !symbol.equals(code))
                continue;
            Market.Instrument in = Market.get(code);
            String[] titles = {"Quarterly Update", item.get("sector") + " Sector Review", "Price Target Revision"};
            for (int week = 0; week < (symbol.isEmpty() ? 1 : titles.length); week++) {
                int score = new Random((code + week).hashCode()).nextInt(100);
                double target = in.last() * (0.85 + score * 0.004);
                rows.add(new String[] {monday.minusWeeks(week).toString(), code, MarketRoutes.escape(in.name + ": " + titles[week]),
                        RATINGS[score * RATINGS.length / 100], String.format(Locale.US, "%.2f", in.last()), String.format(Locale.US, "%.2f", target)});
            }
        }
        if (rows.size() == 1)
            return MarketRoutes.html("Research Reports", "<p>No research reports for " + MarketRoutes.escape(symbol) + ".</p>");
        return MarketRoutes.html(symbol.isEmpty() ? "Research Table" : "Research Reports: " + symbol, MarketRoutes.table(rows));
    }

    static String alert(String user, String keyword) {
        if (user.isEmpty() || keyword.isEmpty())
            return "ERROR: user and keyword are required";
        CLIPS.computeIfAbsent(user, u -> new CopyOnWriteArraySet<>()).add(keyword);
        return "SUCCESS";
    }

    /** The user's alerts, each with the news clips whose headline or tickers match its keyword. */
    static Object clips(String user) {
        Set<String> keywords = CLIPS.getOrDefault(user, Set.of());
        if (keywords.isEmpty())
            return MarketRoutes.html("TV Clipster Alerts", "<p>No alerts yet. Add one from the TV Clipster menu.</p>");
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[] {"Alert", "Clip", "Source"});
        for (String keyword : keywords) {
            int found = 0;
            for (Object o : Data.array("news.json")) {
                JSONObject story = (JSONObject) o;
                String headline = (String) story.get("headline");
                if (headline.toLowerCase(Locale.US).contains(keyword.toLowerCase(Locale.US)) || ((JSONArray) story.get("symbols")).contains(keyword.toUpperCase(Locale.US))) {
                    rows.add(new String[] {MarketRoutes.escape(keyword), MarketRoutes.escape(headline), MarketRoutes.escape(story.get("source"))});
                    found++;
                }
            }
            if (found == 0)
                rows.add(new String[] {MarketRoutes.escape(keyword), "No clips yet", ""});
        }
        return MarketRoutes.html("TV Clipster Alerts", MarketRoutes.table(rows));
    }
}
