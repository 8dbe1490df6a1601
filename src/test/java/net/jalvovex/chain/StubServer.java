package net.jalvovex.chain;

import java.io.File;
import java.net.Socket;

/**
 * Starts the imageboard stand-in (stubs/server) once per test JVM, unless one already answers on
 * port 80, and stops it when the JVM exits.
 */
public class StubServer {
	private static Process process;

	public static synchronized void ensureRunning() throws Exception {
		if (process != null || answers())
			return;
		process = new ProcessBuilder("java", "stubs/server/ChanServer.java").redirectErrorStream(true)
				.redirectOutput(new File("target/stub-server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		for (int i = 0; i < 300 && !answers(); i++)
			Thread.sleep(100);
	}

	private static boolean answers() {
		try (Socket s = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
