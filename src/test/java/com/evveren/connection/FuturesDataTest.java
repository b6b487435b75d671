package com.evveren.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evveren.module.one.OneModule;
import com.evveren.utils.Helper;
import com.fendafen.collection.XHash;
import com.fendafen.collection.XIterator;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XDialog;
import com.fendafen.connection.XLoader;
import com.fendafen.object.XDate;
import com.fendafen.object.XString;
import com.fendafen.object.XSystem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.DataServer;
import stubs.FuturesServer;
import stubs.WebService;

/**
 * The futures jobs through Connection as the program builds it after alice's sign-in: her login
 * parameters from the sign-in stand-in, the data server and the futures service in process.
 */
public class FuturesDataTest {
	private static XHash<Object, XString> parameters;
	private static Connection connection;
	private static OneModule program;

	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public static void await(String what, long ms, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** The login parameters the sign-in stand-in answers for the user, as LoginWindow reads them. */
	static XHash<Object, XString> signIn(int webPort, String user, String password) {
		XJsonObject params = new XJsonObject(XLoader.loadFromURL(new XString("http://localhost:%d/login?user=%s&auth=%s",
				webPort, user, XLoader.encode(Helper.getHashedPassword(password))), null, false)).get("params");
		XHash<Object, XString> hash = new XHash<>();
		XIterator<Object> keys = params.iterator();
		while (!keys.isEmpty()) {
			Object key = keys.next();
			hash.set(key, params.getString(key, null));
		}
		return hash;
	}

	/**
	 * The signed-in Connection with alice's futures data, built once per JVM as at the program's
	 * start (the futures client's state is static), the stand-ins in process on free ports.
	 */
	public static synchronized Connection futuresConnection() throws Exception {
		Field instance = Connection.class.getDeclaredField("instance");
		instance.setAccessible(true);
		if (connection == null) {
			WebService web = WebService.create(freePort());
			web.start();
			DataServer data = new DataServer(0, -1);
			int futuresPort = freePort();
			FuturesServer.start(futuresPort);
			parameters = signIn(web.getPort(), "alice", "alice123");
			parameters.set("SERVERPORT", new XString(String.valueOf(data.getTcpPort())));
			parameters.set("SERVER_TCP_PORT_PRIMARY", new XString(String.valueOf(data.getTcpPort())));
			parameters.set("CQG_SERVER", new XString("ws://localhost:" + futuresPort + "/"));
			parameters.set("CHAT_MODULE_ALLOW", new XString("F"));
			Properties.setNative(null, parameters);
			instance.set(null, null);
			connection = Connection.getInstance();
			connection.connect();
		}
		// this one again, if another test has made its own since
		Properties.setNative(null, parameters);
		instance.set(null, connection);
		await("sign-in", 10000, connection::isConnected);
		return connection;
	}

	/** The main window's module on that Connection, built once per JVM (and the one OneModule.get() gives). */
	public static synchronized OneModule program() throws Exception {
		futuresConnection();
		if (program == null) {
			JFrame frame = new JFrame();
			XSystem.setNative(null, frame);
			XDialog.setNativeRootWindow(frame);
			program = new OneModule();
			frame.getContentPane().add(program.getNative());
			frame.setSize(1280, 900);
			frame.setVisible(true);
			program.build(null, false);
		}
		Field instance = OneModule.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, program);
		return program;
	}

	@BeforeAll
	static void start() throws Exception {
		futuresConnection();
	}

	static class Quotes implements QuoteListener {
		final List<Quote> quotes = new CopyOnWriteArrayList<>();

		public void quoteUpdate(Quote quote) {
			if (quote.cqg && quote.lastPrice > 0)
				quotes.add(quote);
		}

		public void quoteSnapshot(Quote quote) {
			quoteUpdate(quote);
		}

		public void quoteInvalid(Quote quote) {
		}
	}

	static class History implements QuoteHistoryListener {
		final List<Quote> bars = new CopyOnWriteArrayList<>();
		volatile boolean ended;
		volatile boolean failed;

		public void historyStart(XString symbol) {
			bars.clear();
		}

		public void historyQuote(Quote quote) {
			bars.add(quote);
		}

		public void historyEnd(XString symbol) {
			ended = !bars.isEmpty();
		}

		public void historyFailed(XString symbol) {
			failed = true;
		}
	}

	@Test
	void futuresQuoteArrivesAndMoves() throws Exception {
		Quotes listener = new Quotes();
		connection.addQuoteListener(new XString("F:EPM7"), listener);

		await("a futures quote", 10000, () -> !listener.quotes.isEmpty());
		Quote first = listener.quotes.get(0);
		assertTrue(first.description.getNative().startsWith("E-mini S&P 500"));
		assertTrue(first.bidPrice > 0 && first.askPrice > first.bidPrice && first.volume > 0);
		await("a moving quote", 10000, () -> listener.quotes.stream().anyMatch(q -> q.volume != first.volume));
	}

	@Test
	void hourAndMinuteBarsCoverTheAskedRange() throws Exception {
		History hours = new History();
		History minutes = new History();
		XDate end = connection.serverTime().marketDate();
		// F:ES is kept from the data server (a symbol-map key without a value): these are the futures service's bars
		connection.addQuoteHistoryListener(new XString("F:ES"), end.derive(-24 * 60 * 60 * 1000L), end, 24 * 60, 3600, '\0', hours);
		connection.addQuoteHistoryListener(new XString("F:ES"), end.derive(-24 * 60 * 60 * 1000L), end, 24 * 60, 60, '\0', minutes);

		await("hour and minute bars", 15000, () -> hours.ended && minutes.ended);
		assertTrue(hours.bars.size() <= 24 && minutes.bars.size() > hours.bars.size() * 50);
		Quote last = minutes.bars.get(minutes.bars.size() - 1);
		assertTrue(last.high >= last.low && last.lastPrice > 0);
		// up to now on the market clock, as the data server's bars and quotes
		assertTrue(Math.abs(last.receiveTime.getTimestamp() - connection.serverTime().marketDate().getTimestamp()) < 2 * 60 * 1000L);
		Thread.sleep(4000);
		assertFalse(hours.failed || minutes.failed);
	}

	@Test
	void dayHistoryAsksForItsDays() throws Exception {
		History days = new History();
		XDate end = connection.serverTime().marketDate();
		connection.addQuoteHistoryListener(new XString("F:GCEM7"), end.derive(-2 * 24 * 60 * 60 * 1000L), end, 2 * 24 * 60, 2, 'D', days);

		// two weekdays of minute bars, where one day was asked before the mend
		await("two days of bars", 15000, () -> days.ended && days.bars.size() > 24 * 60);
	}

	@Test
	void excelServerAnswersFuturesQuotesUntilStopped() throws Exception {
		Quotes listener = new Quotes();
		connection.addQuoteListener(new XString("F:NGEN7"), listener);
		await("a futures quote", 10000, () -> !listener.quotes.isEmpty());

		// the toolbar's "Real-Time Futures Data For Excel" item turns it on, and then off
		XActionListener toolbar = program().toolbar;
		toolbar.onAction(new XString("switchFuturesServer"), null, null);
		await("the data server for Excel", 5000, connection::isCQGDataServerRunning);
		// the first port of 3099..4099 that answers with our quote (another program may hold one before it)
		int port = 3099;
		String reply = "";
		for (; !reply.startsWith("QS F:NGEN7|D") && port <= 4099; port++)
			reply = ask(port, "qs f:ngen7,F:NOPE7");
		assertTrue(reply.startsWith("QS F:NGEN7|DNatural Gas Jul 2027|"), reply);
		assertTrue(reply.matches("(?s).*\\|T[1-9][0-9.]*\\|.*"), reply);
		assertTrue(reply.endsWith("no data for F:NOPE7"), reply);

		toolbar.onAction(new XString("switchFuturesServer"), null, null);
		assertFalse(connection.isCQGDataServerRunning());
		assertEquals("", ask(port - 1, "QS F:NGEN7"));
	}

	/** The two reply lines of the Excel data server on the port, or "" if nothing answers there. */
	private static String ask(int port, String request) {
		try (Socket socket = new Socket("localhost", port)) {
			socket.setSoTimeout(3000);
			socket.getOutputStream().write((request + "\n").getBytes());
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			return in.readLine() + "\n" + in.readLine();
		} catch (Exception e) {
			return "";
		}
	}
}
