package net.jalvovex.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(ChainTestRunner.class)
public class ToolsTest {

	@Test
	public void urlsFollowTheChanAndTheHttpsSettingOfChanOneOnly() {
		main.https = false;
		assertEquals("http://a.4cdn.org/g/catalog.json", Tools.getCatalogJSONUrl(1, "g"));
		assertEquals("http://boards.4chan.org/g/res/12", Tools.getThreadUrl(1, "g", "12"));
		main.https = true;
		assertEquals("https://a.4cdn.org/g/thread/12.json", Tools.getThreadJSONUrl(1, "g", "12"));
		assertEquals("https://i.4cdn.org/g/99.png", Tools.getImgUrl(1, "g", "99", ".png"));
		assertEquals("https://t.4cdn.org/g/99s.jpg", Tools.getThumbUrl(1, "g", "99"));
		assertEquals("http://api.420chan.org/b/res/12.json", Tools.getThreadJSONUrl(2, "b", "12"));
		assertEquals("http://boards.420chan.org/b/res/12.php", Tools.getThreadUrl(2, "b", "12"));
		assertEquals("http://boards.420chan.org/b/thumb/99s.jpg", Tools.getThumbUrl(2, "b", "99"));
	}

	@Test
	public void flagUrlsNeedATwoLetterCodeOnChanOne() {
		main.https = false;
		assertEquals("http://s.4cdn.org/image/country/de.gif", Tools.getFlagURL(1, "int", "DE"));
		assertEquals("http://s.4cdn.org/image/country/troll/ru.gif", Tools.getFlagURL(1, "pol", "RU"));
		assertNull(Tools.getFlagURL(1, "int", "XYZ"));
		assertNull(Tools.getFlagURL(2, "b", "de"));
	}

	@Test
	public void jsonIsFetchedFromTheServerTheCodeNames() throws Exception {
		String no = StubServer.post("g", null, "tools", "fetched", StubServer.png(40, 30, 0x3366cc));
		main.https = true;
		assertTrue(Tools.getJSONFromUrl(Tools.getThreadJSONUrl(1, "g", no)).contains("\"com\":\"fetched\""));
		assertEquals("", Tools.getJSONFromUrl(Tools.getThreadJSONUrl(1, "g", "1")));
	}

	@Test
	public void aThumbnailWhoseDownloadBreaksOffLeavesNoFileToSkip() throws Exception {
		main.imgdir = Files.createTempDirectory("img").toFile();
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket s = server.accept()) {
				s.getInputStream().read(new byte[1024]);
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\nJFIF\r\n".getBytes());
			} catch (Exception e) {
			}
		}).start();
		assertFalse(Tools.SaveThumb("http://127.0.0.1:" + server.getLocalPort() + "/g/1s.jpg", "1s.jpg"));
		server.close();
		assertFalse(new File(main.imgdir, "1s.jpg").exists());
	}
}
