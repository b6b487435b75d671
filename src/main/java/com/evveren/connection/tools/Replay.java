/*
 * Serves a scripted quote feed to one TCP client for testing. start binds the listening socket and
 * gives the accept-and-read loop to a two-thread pool, and handle answers each text line. A
 * quote-add line for a known symbol makes play read that symbol's resource file and write its
 * commands back, spaced as their timestamps were. The pool field is shared by the reader loop and
 * every playback task and is replaced when start runs after a stop, while stop shuts down both
 * executors with a short wait.
 */
package com.evveren.connection.tools;

import com.evveren.connection.Properties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Replay {
    /**
     * Group 1 is the time of day that play parses, and group 2 is the command text that gets
     * replayed to the client.
     */
    private static final Pattern TIMESTAMP_PATTERN = Pattern.compile("^(\\d{2}:\\d{2}:\\d{2}.\\d{3})\\s+(.*)$");
    /**
     * Matches Q followed by C, A, R or S, then whitespace and a comma-separated argument list
     * captured in group 1.
     */
    private static final Pattern QUOTE_PATTERN = Pattern.compile("^Q[CARS]\\s+(.*)$");
    /**
     * play ignores any symbol not in this set, so other symbols produce no output at all.
     */
    private static final Set<String> SYMBOLS = new HashSet<>(Arrays.asList("EURUSD", "LNKD", "MSFT", "SPY"));
    /**
     * stop shuts this executor down together with the pool.
     */
    private final ScheduledExecutorService heartbeat = Executors.newSingleThreadScheduledExecutor();
    /**
     * Not final because start replaces it after a shutdown. With two threads, the reader loop
     * holds one and a playback the other, so a second playback request waits until the first
     * finishes.
     */
    private ExecutorService service = Executors.newFixedThreadPool(2);

    /**
     * Listens before it returns, so a client can connect right after. A stopped player gets a new
     * pool, so it can be started again.
     */
    public void start() {
        if (service.isShutdown())
            service = Executors.newFixedThreadPool(2);
        final ServerSocket listener;
        try {
            // The port comes from the properties with 50015 as the default.
            listener = new ServerSocket(Properties.getInteger(Properties.TAG_REPLAY_PORT, 50015));
        } catch (IOException ex) {
            // If binding fails, nothing is submitted and no client can connect until start is
            // called again.
            ex.printStackTrace();
            return;
        }
        service.submit(() -> {
            // accept() runs only once, so only the first client is served.
            try (ServerSocket serverSocket = listener) {
                // Blocks a pool thread until a client connects, and the server socket is closed
                // once that session ends.
                Socket socket = serverSocket.accept();
                // Replies are written in the platform default charset, and auto-flush on println
                // sends each reply at once.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                     PrintWriter writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()), true)) {
                    // This loop ends on shutdown, or at end of stream when readLine returns null,
                    // so a closed connection ends it.
                    String line;
                    // The shutdown check runs only between lines, so a readLine that is already
                    // blocked keeps waiting until data arrives or the socket closes.
                    while (!service.isShutdown() && (line = reader.readLine()) != null) {
                        handle(line, writer);
                    }
                }
            } catch (Exception ex) {
                // Any exception from handle ends the session for good, because accept is not
                // called again.
                ex.printStackTrace();
            }
        });
    }

    /**
     * Dispatches on the first character: A and P get fixed replies, and Q lines are checked
     * against QUOTE_PATTERN, where only the QA form starts playback. For example, "QA MSFT,1"
     * gives values[0] = "MSFT" and plays that file, and any other line gets no reply.
     */
    private void handle(String line, PrintWriter writer) throws ParseException, InterruptedException, IOException {
        if (line != null) {
            // An empty line throws here, and the exception reaches the catch in start and ends the
            // session.
            switch (line.charAt(0)) {
                case 'A': {
                    writer.println("A  OK");
                    break;
                }
                case 'P': {
                    writer.println("P  PONG");
                    break;
                }
                case 'Q': {
                    // Read before the pattern check, so a line of just "Q" throws here.
                    char cmd = line.charAt(1);
                    Matcher matcher = QUOTE_PATTERN.matcher(line);
                    if (matcher.find()) {
                        // split always returns at least one element, so values[0] exists even when
                        // there is no comma.
                        String[] values = matcher.group(1).split(",");
                        switch (cmd) {
                            case 'A': {
                                play(writer, values[0]);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Waits up to 300 ms for each executor and forces a shutdown only if that wait is interrupted.
     * shutdown does not interrupt a running accept or playback, so those tasks can outlive this
     * call.
     */
    public void stop() {
        try {
            service.shutdown();
            service.awaitTermination(300, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            service.shutdownNow();
        }
        try {
            heartbeat.shutdown();
            heartbeat.awaitTermination(300, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            heartbeat.shutdownNow();
        }
    }

    /**
     * Reads the whole file before sending anything. Each command is queued with its offset from
     * the first stamped line, so lines stamped 09:30:00.000 and 09:30:01.250 get 0 and 1250.
     */
    private void play(final PrintWriter writer, final String symbol) {
        if (SYMBOLS.contains(symbol)) {
            service.submit(() -> {
                List<DelayedCmd> commands = new ArrayList<>();
                // SimpleDateFormat is not thread-safe, so each playback task makes its own.
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS");
                // Loads "/SYMBOL.txt" from the classpath and decodes it with the platform default
                // charset.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(String.format("/%s.txt", symbol))))) {
                    String line;
                    long last = 0;
                    while ((line = reader.readLine()) != null) {
                        Matcher matcher = TIMESTAMP_PATTERN.matcher(line);
                        if (matcher.find()) {
                            // Parsing only a time of day yields milliseconds from the start of the
                            // epoch day, and the subtraction below cancels that base.
                            long ts = format.parse(matcher.group(1)).getTime();
                            if (last == 0) {
                                last = ts;
                            }
                            commands.add(new DelayedCmd(ts - last, matcher.group(2)));
                        }
                    }
                } catch (ParseException | IOException ex) {
                    // A parse or read error stops reading, but the commands already collected are
                    // still played.
                    ex.printStackTrace();
                }
                DelayQueue<DelayedCmd> queue = new DelayQueue<>(commands);
                // take blocks until the head command's delay has passed. An interrupt is printed
                // and the loop keeps draining the queue.
                while (!queue.isEmpty()) {
                    try {
                        writer.println(queue.take().cmd);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }
}
