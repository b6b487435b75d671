/*
 * Starts a futures WebSocket server once for the class on a free port. It then runs CQGClient.main
 * in a child JVM pointed at that server through system properties. runMain scans the child's
 * merged output for either outcome mark, so each test ends as soon as the client logs success or
 * refusal. The child is destroyed afterwards.
 */
package com.evveren.connection.cqg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.glassfish.tyrus.server.Server;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.Data;
import stubs.FuturesServer;

/**
 * CQGClient.main's timed session against the futures service, in a JVM of its own (the client's
 * session state is static).
 */
class CQGClientMainTest {
	private static Server server;
	private static int port;

	@BeforeAll
	static void start() throws Exception {
		// Opening and closing a socket on port 0 yields a port number that the server then binds.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = FuturesServer.start(port);
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	/** Runs CQGClient.main and returns the first output line that holds one of the marks. */
	private static String runMain(String password, String... marks) throws Exception {
		JSONObject futures = (JSONObject) Data.object("params.json").get("futures");
		// The child reuses this JVM's java binary and class path, with the server address, user
		// and password passed as -D properties. Merging stderr means log lines on either stream
		// are seen.
		Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"),
				"-DCQG_SERVER=ws://localhost:" + port + "/",
				"-DCQG_USERNAME=" + futures.get("CQG_USERNAME"),
				"-DCQG_PASSWORD=" + password,
				CQGClient.class.getName()).redirectErrorStream(true).start();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(child.getInputStream()))) {
			long end = System.currentTimeMillis() + 15000;
			// The 15 s limit is checked before each line is read. A null line means the child
			// closed its output, and both a timeout and a closed output return null.
			for (String line; System.currentTimeMillis() < end && (line = out.readLine()) != null;)
				for (String mark : marks)
					if (line.contains(mark))
						return mark;
			return null;
		} finally {
			// destroy followed by a bounded wait stops a client still holding its session from
			// outliving the test.
			child.destroy();
			child.waitFor(5, TimeUnit.SECONDS);
		}
	}

	@Test
	void mainLogsOnWithTheGivenUser() throws Exception {
		String password = (String) ((JSONObject) Data.object("params.json").get("futures")).get("CQG_PASSWORD");
		// Both marks are passed, so a refused logon returns the other mark and fails the equality
		// at once rather than after the deadline.
		assertEquals("logonSuccess: true", runMain(password, "logonSuccess: true", "Invalid user name or password"));
	}

	@Test
	void wrongPasswordIsRefused() throws Exception {
		assertEquals("Invalid user name or password", runMain("wrong", "logonSuccess: true", "Invalid user name or password"));
	}
}
