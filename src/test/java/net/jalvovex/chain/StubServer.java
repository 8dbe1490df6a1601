package net.jalvovex.chain;

import java.io.File;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Starts the imageboard stand-in (stubs/server) once per test JVM, unless one already answers on
 * port 80, and stops it when the JVM exits.
 */
public class StubServer {
	/**
	 * Null until this JVM starts the server. A server found already listening is never stored
	 * here, so it is left running.
	 */
	private static Process process;

	public static synchronized void ensureRunning() throws Exception {
		// Something already answering on port 80 is reused as is.
		if (process != null || answers())
			return;
		process = new ProcessBuilder("java", "stubs/server/ChanServer.java").redirectErrorStream(true)
				.redirectOutput(new File("target/stub-server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		// Waits at most 300 × 100 ms = 30 s and returns even if the port never answers, so the
		// first request then fails.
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

	/** Writes a plain w x h PNG of the given colour, for posting. */
	public static File png(int w, int h, int rgb) throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				img.setRGB(x, y, rgb);
		File file = File.createTempFile("img", ".png");
		javax.imageio.ImageIO.write(img, "png", file);
		return file;
	}

	/**
	 * Posts to chan 1's board (or to a host/board such as boards.420chan.org/mu) as a browser would,
	 * solving the stand-in's captcha, and returns the new post's number. resto null starts a thread;
	 * file may be null.
	 */
	public static String post(String board, String resto, String subject, String comment, File file) throws Exception {
		ensureRunning();
		DefaultHttpClient client = new DefaultHttpClient();
		// The challenge id on this page has to go back in the form with the fixed response
		// "answer".
		String page = EntityUtils.toString(client.execute(new HttpGet("http://www.google.com/recaptcha/api/challenge?k=test")).getEntity());
		Matcher challenge = Pattern.compile("challenge : '(.+)'").matcher(page);
		// If the page has no challenge, group(1) below throws IllegalStateException.
		challenge.find();
		MultipartEntityBuilder form = MultipartEntityBuilder.create().addTextBody("name", "").addTextBody("sub", subject)
				.addTextBody("com", comment).addTextBody("mode", "regist").addTextBody("pwd", "")
				.addTextBody("recaptcha_challenge_field", challenge.group(1)).addTextBody("recaptcha_response_field", "answer");
		if (resto != null)
			form.addTextBody("resto", resto);
		if (file != null)
			form.addBinaryBody("upfile", file);
		// A board containing a dot is read as host/board, for example boards.420chan.org/mu.
		// Anything else goes to the fixed posting host.
		HttpPost post = new HttpPost((board.contains(".") ? "http://" : "http://sys.4chan.org/") + board + "/post");
		post.setEntity(form.build());
		String answer = EntityUtils.toString(client.execute(post).getEntity());
		// The new post number is read from an HTML comment; a page without it is thrown back whole
		// as the message.
		Matcher no = Pattern.compile("<!-- thread:[0-9]+,no:([0-9]+) -->").matcher(answer);
		if (!no.find())
			throw new IllegalStateException(answer);
		return no.group(1);
	}
}
