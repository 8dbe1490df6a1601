/*
 * Checks the image viewer, single and bulk saving, reverse search and the file picker against
 * threads posted on the StubServer. Each test posts through StubServer.post, starts main, opens a
 * thread or board as a tab and taps an image. Because Robolectric does not launch activities on
 * its own, follow then reads the started intent and builds the ImageViewer or downloader from it.
 * Background loads are awaited by waitFor, which turns the main looper between sleeps, and saved
 * files are checked in the Chain folder of external storage.
 */
package net.jalvovex.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import net.jalvovex.chain.fragments.BoardFragment;
import net.jalvovex.chain.fragments.GifFragment;
import net.jalvovex.chain.fragments.ImgFragment;
import net.jalvovex.chain.fragments.WebmFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ImagesTest extends ChainTest {
	/**
	 * Set by each test or opener; ChainTest closes the previous app's state before each test.
	 */
	main m;

	/**
	 * OutputStream.write(int) keeps only the low eight bits, so each int becomes one byte of the
	 * temp file.
	 */
	static File file(String suffix, int... bytes) throws Exception {
		File f = File.createTempFile("file", suffix);
		FileOutputStream out = new FileOutputStream(f);
		for (int b : bytes)
			out.write(b);
		out.close();
		return f;
	}

	/** A 1x1 GIF of two frames (red, then green), looping. */
	static File gif() throws Exception {
		return file(".gif", 'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0, 255, 0, 0, 0, 255, 0,
				0x21, 0xFF, 11, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 3, 1, 0, 0, 0,
				0x21, 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0,
				0x21, 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4C, 1, 0, 0x3B);
	}

	/** A WebM header (EBML, Segment/Tracks/TrackEntry/Video) of a 2x2 video, all the stand-in reads. */
	static File webm() throws Exception {
		return file(".webm", 0x1A, 0x45, 0xDF, 0xA3, 0x87, 0x42, 0x82, 0x84, 'w', 'e', 'b', 'm',
				0x18, 0x53, 0x80, 0x67, 0x8F, 0x16, 0x54, 0xAE, 0x6B, 0x8A, 0xAE, 0x88, 0xE0, 0x86, 0xB0, 0x81, 2, 0xBA, 0x81, 2);
	}

	/**
	 * Up to 200 rounds of 50 ms (about 10 s), then asserts the condition.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.call());
	}

	/** Starts main and opens the thread as a tab, waiting until its posts are listed. */
	ListView openThread(String board, String no, final int posts) throws Exception {
		m = Robolectric.buildActivity(main.class).setup().get();
		// Discards whatever intent main started while being set up, so the next intent read is the
		// viewer's.
		shadowOf(m).getNextStartedActivity();
		m.OpenThread(1, board, no, "", true);
		waitFor(() -> {
			View v = m.getCurrentPage().getView();
			// The page's view is null until its fragment is created, hence the check before
			// reading the list.
			return v != null && ((ListFragment) m.getCurrentPage()).getListView().getCount() >= posts;
		});
		return ((ListFragment) m.getCurrentPage()).getListView();
	}

	static View row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// Gives the detached row bounds, since it never joins the list's layout.
		row.layout(0, 0, 480, 400);
		return row;
	}

	/** Starts main and opens the board as a tab, waiting until it lists the thread. */
	ListView openBoard(String board, final String no) throws Exception {
		m = Robolectric.buildActivity(main.class).setup().get();
		shadowOf(m).getNextStartedActivity();
		m.OpenBoard(1, board, "", true);
		// find returns -1 until the thread appears in the board's list.
		waitFor(() -> m.getCurrentPage().getView() != null && find(((ListFragment) m.getCurrentPage()).getListView(), no) >= 0);
		return ((ListFragment) m.getCurrentPage()).getListView();
	}

	/**
	 * Only TPost items are compared; rows of any other type are skipped.
	 */
	static int find(ListView list, String no) {
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof net.jalvovex.chain.objects.TPost
					&& no.equals(((net.jalvovex.chain.objects.TPost) list.getItemAtPosition(i)).no))
				return i;
		return -1;
	}

	/**
	 * Matches the text of each item's tv_title child and clicks every match.
	 */
	static void clickMenuItem(String title) {
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tracks);
		for (int i = 0; i < items.getChildCount(); i++)
			if (((TextView) items.getChildAt(i).findViewById(R.id.tv_title)).getText().toString().equals(title))
				items.getChildAt(i).performClick();
	}

	<T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Checks the intent's target class before building that activity from it.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/**
	 * Returns the first fragment of the type, or null when none exists yet; the waitFor conditions
	 * rely on that null.
	 */
	static Fragment page(ImageViewer viewer, Class<?> type) {
		for (Fragment f : viewer.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return f;
		return null;
	}

	static File chainFolder() {
		return new File(Environment.getExternalStorageDirectory(), "Chain");
	}

	@Test
	public void threadImagesPageThroughTheViewerAndSave() throws Exception {
		// Four posts, each with a file (PNG, GIF, WebM, PNG), give the viewer four pages in that
		// order.
		String op = StubServer.post("g", null, "images", "still", StubServer.png(300, 200, 0xcc2222));
		StubServer.post("g", op, "", "gif", gif());
		StubServer.post("g", op, "", "webm", webm());
		File blue = StubServer.png(100, 150, 0x2222cc);
		StubServer.post("g", op, "", "blue", blue);
		ListView list = openThread("g", op, 4);

		row(list, 0).findViewById(R.id.Img).performClick();
		final ImageViewer viewer = follow(m, ImageViewer.class);
		final ViewPager pager = (ViewPager) viewer.findViewById(R.id.ImgViewPager);
		Gallery strip = (Gallery) viewer.findViewById(R.id.ImgListContainer);
		TextView name = (TextView) viewer.findViewById(R.id.ImgNameTextView);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, strip.getVisibility());
		// The thread's images are already known here, so the button that loads them stays hidden.
		assertEquals(View.GONE, viewer.findViewById(R.id.StartDownload).getVisibility());
		assertTrue(name.getText().toString().endsWith(".png"));

		// A tap on the strip's second thumbnail: the GIF page, decoded from the disc cache.
		strip.performItemClick(strip.getAdapter().getView(1, null, strip), 1, 0);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(name.getText().toString().endsWith(".gif"));
		waitFor(() -> page(viewer, GifFragment.class) != null && ((GifImageView) page(viewer, GifFragment.class).getView()
				.findViewById(R.id.Img)).getDrawable() != null);
		GifImageView gif = (GifImageView) page(viewer, GifFragment.class).getView().findViewById(R.id.Img);
		assertEquals(1, gif.getDrawable().getIntrinsicWidth());
		assertEquals(View.GONE, page(viewer, GifFragment.class).getView().findViewById(R.id.ProgressBar).getVisibility());

		// Swiping on: the WebM page plays the cached file in its HTML5 video page.
		pager.setCurrentItem(2);
		// The page change is posted work, so the looper runs before the file name is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(name.getText().toString().endsWith(".webm"));
		waitFor(() -> page(viewer, WebmFragment.class) != null && shadowOf((WebView) page(viewer, WebmFragment.class).getView()
				.findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null);
		View webm = page(viewer, WebmFragment.class).getView();
		String html = shadowOf((WebView) webm.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		String video = html.replaceAll("(?s).*<source src=\"file://([^\"]+)\".*", "$1");
		// 32 is the number of bytes webm() writes, so the cached file is a complete copy.
		assertTrue(video.endsWith(".webm") && new File(video).length() == 32);
		// The page's full-screen video moves into videoLayout and sets the window full screen.
		WebChromeClient chrome = shadowOf((WebView) webm.findViewById(R.id.webView)).getWebChromeClient();
		View player = new View(viewer);
		// A no-op callback is enough, since the test hides the view itself.
		chrome.onShowCustomView(player, () -> {});
		assertEquals(View.INVISIBLE, webm.findViewById(R.id.nonVideoLayout).getVisibility());
		assertEquals(player, ((ViewGroup) webm.findViewById(R.id.videoLayout)).getChildAt(0));
		assertTrue((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		chrome.onHideCustomView();
		assertEquals(View.VISIBLE, webm.findViewById(R.id.nonVideoLayout).getVisibility());
		assertFalse((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		// Save: the current image goes into the Chain folder under its tim, with a notification;
		// the same name again gets "_<id>" before the extension.
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		// Index 3 is the fourth post, the blue PNG.
		String tim = viewer.getIntent().getStringArrayExtra("tim")[3];
		// Saved once the image shows, as a user does: the loader has then written its cached copy.
		waitFor(() -> {
			for (Fragment f : viewer.getSupportFragmentManager().getFragments())
				if (f instanceof ImgFragment && f.getView().findViewById(R.id.ImgProgressBarTop).getVisibility() != View.GONE)
					return false;
			return true;
		});
		viewer.findViewById(R.id.SaveButton).performClick();
		final NotificationManager nm = (NotificationManager) viewer.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1 && "Download complete".equals(
				shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
		// The same length as the posted file shows the whole image was written under its tim.
		assertEquals(blue.length(), new File(chainFolder(), tim + ".png").length());
		// A long-press offers the save paths (only internal memory here) and saves where chosen.
		viewer.findViewById(R.id.SaveButton).performLongClick();
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tracks);
		assertEquals(1, items.getChildCount());
		items.getChildAt(0).performClick();
		// The second save finds the name taken and adds "_" and digits.
		waitFor(() -> chainFolder().list((dir, n) -> n.matches(tim + "_[0-9]+\\.png")).length == 1);

		// The grid button: the downloader lists the thread's images from the Posts table; with the
		// cache cleared it fetches a tile's thumbnail again.
		PreferenceManager.getDefaultSharedPreferences(m).edit().putBoolean("show_size", false).commit();
		// Emptying the image cache forces the tile's thumbnail to be fetched again, which the
		// waitFor below proves by its reappearance.
		for (File f : main.imgdir.listFiles())
			f.delete();
		viewer.findViewById(R.id.GridButton).performClick();
		ImageDownloader downloader = follow(viewer, ImageDownloader.class);
		GridView grid = (GridView) downloader.findViewById(R.id.Grid);
		TextView title = (TextView) downloader.findViewById(R.id.title);
		assertEquals("0 of 4 seleced", title.getText().toString());
		View tile = grid.getAdapter().getView(0, null, grid);
		waitFor(() -> new File(main.imgdir, viewer.getIntent().getStringArrayExtra("tim")[0] + "s.jpg").exists());
		assertEquals(".png\n(300x200)", ((TextView) tile.findViewById(R.id.ImgInfo)).getText().toString());
		grid.performItemClick(tile, 0, 0);
		assertEquals("1 of 4 seleced", title.getText().toString());
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.Check).getVisibility());
		// Select all gives 4 of 4, and reversing then gives 0 of 4.
		downloader.findViewById(R.id.SellectAllButton).performClick();
		assertEquals("4 of 4 seleced", title.getText().toString());
		downloader.findViewById(R.id.SellectReverseButton).performClick();
		assertEquals("0 of 4 seleced", title.getText().toString());
		// The position argument chooses the item, so the same tile view selects the GIF (1) and
		// the WebM (2).
		grid.performItemClick(tile, 1, 0);
		grid.performItemClick(tile, 2, 0);
		downloader.findViewById(R.id.SaveButton).performClick();
		// Save finishes the downloader at once; the files arrive later in a folder per chan, board
		// and thread number.
		assertTrue(downloader.isFinishing());
		final File thread = new File(chainFolder(), "4chan/g/" + op);
		// Two files, and the WebM's 32 bytes show it was fully copied.
		waitFor(() -> thread.list() != null && thread.list().length == 2 && new File(thread, viewer.getIntent()
				.getStringArrayExtra("tim")[2] + ".webm").length() == 32);
		assertTrue(new File(thread, viewer.getIntent().getStringArrayExtra("tim")[1] + ".gif").exists());
	}

	@Test
	public void savingAnImageTheServerNoLongerHasSaysItFailed() throws Exception {
		m = Robolectric.buildActivity(main.class).setup().get();
		shadowOf(m).getNextStartedActivity();
		// Post "1" was never posted, so fetching the image fails; the notification says so and no
		// file is left.
		m.OpenImgActivityMono(1, "g", "1", "gone", ".png", Tools.getThumbUrl(1, "g", "1"));
		ImageViewer viewer = follow(m, ImageViewer.class);
		viewer.findViewById(R.id.SaveButton).performClick();
		final NotificationManager nm = (NotificationManager) viewer.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1 && "Download failed".equals(
				shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
		assertFalse(new File(chainFolder(), "1.png").exists());
	}

	@Test
	public void boardImagesComeFromThePostsTableOrTheServer() throws Exception {
		File green = StubServer.png(40, 30, 0x22cc22);
		String op = StubServer.post("g", null, "board", "op", green);
		StubServer.post("g", op, "", "reply", StubServer.png(30, 40, 0xcccc22));
		// Makes Save keep the posted file's name, checked with green's temp-file name below.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("image_download_original_name", true).commit();
		ListView list = openBoard("g", op);
		int card = find(list, op);

		// Not stored yet: the one image, and the button that loads the thread's images.
		row(list, card).findViewById(R.id.Img).performClick();
		final ImageViewer viewer = follow(m, ImageViewer.class);
		final ViewPager pager = (ViewPager) viewer.findViewById(R.id.ImgViewPager);
		// The button shows only once the thread's posts are not found in the Posts table.
		waitFor(() -> viewer.findViewById(R.id.StartDownload).getVisibility() == View.VISIBLE);
		assertEquals(1, pager.getAdapter().getCount());
		viewer.findViewById(R.id.StartDownload).performClick();
		// Loading the thread adds the reply's image as a second page.
		waitFor(() -> pager.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.ImgListContainer).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.StartDownload).getVisibility());
		// With the original-name setting, Save keeps the posted file's name.
		viewer.findViewById(R.id.SaveButton).performClick();
		waitFor(() -> new File(chainFolder(), green.getName()).length() == green.length());

		// Stored now: the next viewer reads both from the Posts table.
		row(list, card).findViewById(R.id.Img).performClick();
		final ImageViewer again = follow(m, ImageViewer.class);
		waitFor(() -> ((ViewPager) again.findViewById(R.id.ImgViewPager)).getAdapter().getCount() == 2);
		assertEquals(View.GONE, again.findViewById(R.id.StartDownload).getVisibility());

		// A long-press opens the viewer on that image alone, its extras read as OpenImgActivity's.
		row(list, card).findViewById(R.id.Img).performLongClick();
		ImageViewer mono = follow(m, ImageViewer.class);
		assertEquals("", mono.getIntent().getStringExtra("tno"));
		assertTrue(mono.getIntent().getStringArrayExtra("thumb_url")[0].endsWith("s.jpg"));
		assertEquals(1, ((ViewPager) mono.findViewById(R.id.ImgViewPager)).getAdapter().getCount());
		assertEquals(View.GONE, mono.findViewById(R.id.ImgListContainer).getVisibility());

		// Reverse search lists the services enabled in settings and opens the chosen one.
		PreferenceManager.getDefaultSharedPreferences(m).edit().putBoolean("is_iqdb", false).putBoolean("is_regex", false).commit();
		row(list, card).findViewById(R.id.MenuButton).performClick();
		clickMenuItem("Reverse image search");
		ListView services = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		String names = "";
		for (int i = 0; i < services.getCount(); i++)
			names += ((TextView) services.getAdapter().getView(i, null, services)).getText() + ",";
		assertEquals("Google,3D iqdb,TinEye,SauceNAO,", names);
		// Picks the third listed service, whose search URL carries the image's full URL.
		services.getAdapter().getView(2, null, services).performClick();
		Intent browser = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://tineye.com/search?url=" + Tools.getImgUrl(1, "g", mono.getIntent().getStringArrayExtra("tim")[0], ".png"), browser.getDataString());
	}

	static String names(AdapterView<?> view) {
		// A TreeSet sorts and drops duplicates: "..." sorts before letters and "C.JPG" before
		// "a.png", as uppercase sorts first.
		java.util.TreeSet<String> names = new java.util.TreeSet<String>();
		for (int i = 0; i < view.getCount(); i++)
			names.add(((File) view.getItemAtPosition(i)).getName());
		return names.toString();
	}

	static void click(AdapterView<?> view, String name) {
		// Clicks every item with that name, passing its position.
		for (int i = 0; i < view.getCount(); i++)
			if (((File) view.getItemAtPosition(i)).getName().equals(name))
				view.performItemClick(view.getAdapter().getView(i, null, view), i, 0);
	}

	@Test
	public void filePickerAttachesAPickedImageToTheReplyWindow() throws Exception {
		File pics = new File(Environment.getExternalStorageDirectory(), "pics");
		new File(pics, "sub").mkdirs();
		// Empty files are enough for the listing. "notes.txt" and ".hidden.png" are left out of
		// the list checked below.
		for (String n : new String[] {"a.png", "b.webm", "C.JPG", "d.jpeg", "notes.txt", ".hidden.png"})
			new FileOutputStream(new File(pics, n)).close();
		m = Robolectric.buildActivity(main.class).setup().get();
		shadowOf(m).getNextStartedActivity();
		m.OpenBoard(1, "g", "", true);
		waitFor(() -> m.getCurrentPage().getView() != null);
		BoardFragment board = (BoardFragment) m.getCurrentPage();
		board.Reply();
		// Starts the picker; its intent is read and built next.
		board.getView().findViewById(R.id.BrowseRemove).performClick();
		Intent request = shadowOf(m).getNextStartedActivity();
		FilePicker picker = Robolectric.buildActivity(FilePicker.class, request).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.List);
		GridView grid = (GridView) picker.findViewById(R.id.Grid);
		assertTrue(names(list).contains("pics"));

		// Into the folder: its folders and the images by their endings, in any case.
		click(list, "pics");
		assertEquals("[..., C.JPG, a.png, b.webm, d.jpeg, sub]", names(list));
		assertEquals(pics.getPath(), ((TextView) picker.findViewById(R.id.title0)).getText().toString());
		// Switches the picker from the list to the grid.
		picker.findViewById(R.id.ChangeType).performClick();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, grid.getVisibility());
		click(grid, "a.png");
		assertTrue(picker.isFinishing());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(new File(pics, "a.png").getAbsolutePath(), result.getData().getPath());
		// main rebuilds its pages on a result; the board's reply window shows the attached file.
		shadowOf(m).receiveResult(request, Activity.RESULT_OK, result);
		waitFor(() -> m.getCurrentPage().getView() != null);
		assertEquals("File: a.png", ((TextView) m.getCurrentPage().getView().findViewById(R.id.FileName)).getText().toString());

		// The next picker opens in the same folder and view; "..." goes up.
		FilePicker next = Robolectric.buildActivity(FilePicker.class, request).setup().get();
		GridView nextGrid = (GridView) next.findViewById(R.id.Grid);
		assertEquals(View.VISIBLE, nextGrid.getVisibility());
		assertEquals("[..., C.JPG, a.png, b.webm, d.jpeg, sub]", names(nextGrid));
		click(nextGrid, "...");
		assertTrue(names(nextGrid).contains("pics"));
	}
}
