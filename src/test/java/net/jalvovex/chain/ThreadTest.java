/*
 * Runs thread screens of main against the local HTTP server that StubServer starts: each test
 * posts threads and replies with StubServer.post, opens the thread in main, waits for the
 * ThreadFragment list to fill, then clicks spans, menus and buttons and checks posts, dialogs,
 * started intents, toasts and the database. The fields m and tf carry the activity and current
 * fragment between helpers: open builds m once and sets tf, and post, text and postMenu read tf,
 * so open must run before them. Loads run on other threads and reach the list only through the
 * main looper, so waitFor polls by idling it.
 */
package net.jalvovex.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import com.hipmob.gifanimationdrawable.GifAnimationDrawable;

import net.jalvovex.chain.adapters.PList;
import net.jalvovex.chain.adapters.TList;
import net.jalvovex.chain.dialogs.PostInfoDialog;
import net.jalvovex.chain.fragments.ThreadFragment;
import net.jalvovex.chain.fragments.WHFragment;
import net.jalvovex.chain.misc.SaveImage;
import net.jalvovex.chain.objects.Post;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ThreadTest extends ChainTest {
	/**
	 * Built on the first open of a test and reused by later opens.
	 */
	main m;
	/**
	 * Fragment of the thread opened last.
	 */
	ThreadFragment tf;

	/**
	 * Polls up to 300 times 50 ms apart, about 15 s, idling the main looper each round so
	 * background loads can post to the UI; a last idle and the assert fail the test if the
	 * condition never held.
	 */
	static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** Starts main and opens the thread as a board card, the catalog or the add-tab dialog do. */
	ThreadFragment open(int chan, String path, String no, int posts) throws Exception {
		if (m == null)
			m = Robolectric.buildActivity(main.class).setup().get();
		m.OpenThread(chan, path, no, "t", true);
		final ThreadFragment f = (ThreadFragment) m.getCurrentPage();
		// Ready once the adapter holds posts items, the stats line is shown and, when posts is
		// above 0, a row is laid out; a missing thread passes 0 and needs no row.
		waitFor(() -> f.getListView().getCount() == posts && f.getView().findViewById(R.id.ThreadStatTextView).isShown()
				&& f.getListView().getChildCount() >= Math.min(posts, 1));
		return tf = f;
	}

	Post post(int i) {
		// Index 0 is the OP, then replies in list order.
		return (Post) tf.getListView().getAdapter().getItem(i);
	}

	TextView text(int row, int id) {
		// row counts laid-out child views, which match post indexes only while the list shows its
		// top.
		return (TextView) tf.getListView().getChildAt(row).findViewById(id);
	}

	static void clickSpan(TextView widget, Post p, String text) {
		// Spans come from p.comssb, not from the widget's text; the first whose covered text
		// starts with text gets onClick with widget as the view.
		String s = p.comssb.toString();
		for (ClickableSpan cs : p.comssb.getSpans(0, s.length(), ClickableSpan.class))
			if (s.substring(p.comssb.getSpanStart(cs), p.comssb.getSpanEnd(cs)).startsWith(text)) {
				cs.onClick(widget);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no link " + text + " in " + s);
	}

	/** Taps the item of the QuickAction menu last shown. */
	static void menu(String title) {
		// The QuickAction menu is a popup window; rows are matched by their tv_title text.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup tracks = (ViewGroup) w.getContentView().findViewById(R.id.tracks);
		for (int i = 0; i < tracks.getChildCount(); i++)
			if (((TextView) tracks.getChildAt(i).findViewById(R.id.tv_title)).getText().toString().equals(title)) {
				tracks.getChildAt(i).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no menu item " + title);
	}

	static void back(Dialog d) {
		// A full press, down then up, since the dialog acts on Back at key up after the down.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tabMenu(String title) {
		m.findViewById(R.id.MenuButton).performClick();
		menu(title);
	}

	void postMenu(int row, String title) {
		tf.getListView().getChildAt(row).findViewById(R.id.MenuButton).performClick();
		menu(title);
	}

	static int rows(String sql, String... args) {
		// Counts the rows of a raw query on main's database and closes the cursor.
		Cursor c = main.getDB().rawQuery(sql, args);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void threadShowsFormattedPostsCachesThemAndRefreshAddsOnlyNewOnes() throws Exception {
		// The OP has a spoiler, a URL and a 300x200 image; r1 quotes the OP, has a green line and
		// a board link; r2 quotes r1 and a number no post holds.
		String op = StubServer.post("b", null, "Subject", "first [spoiler]hidden[/spoiler] http://example.com/x", StubServer.png(300, 200, 0x3366cc));
		String r1 = StubServer.post("b", op, "", ">>" + op + "\n>green\nsee >>>/g/", null);
		String r2 = StubServer.post("b", op, "", ">>" + r1 + " and >>999999999", null);
		m = Robolectric.buildActivity(main.class).setup().get();
		// A You row for chan 1, board b with op and r1 makes the quote of r1 show (You).
		main.getDB().execSQL("INSERT INTO You VALUES (1, 'b', ?, ?)", new Object[] { op, r1 });
		open(1, "b", op, 3);

		assertEquals("Subject", text(0, R.id.Name).getText().toString());
		// The small PNG rounds down to 0KB.
		assertTrue(text(0, R.id.ImgInfo).getText().toString().matches("\\(0KB, 300x200\\) .+\\.png"));
		assertEquals(op + "(1)", text(0, R.id.No).getText().toString());
		// bq holds the indexes of the posts that quote each post: the OP is quoted by post 1 and
		// r1 by post 2, matching the (1) after each number.
		assertEquals(Arrays.asList(1), post(0).bq);
		assertEquals(Arrays.asList(2), post(1).bq);
		assertEquals(">>" + op + " (OP)\n>green\nsee >>>/g/", post(1).comssb.toString());
		assertEquals(1, post(1).comssb.getSpans(0, 99, ForegroundColorSpan.class).length);
		// Quotes of the user's own post get (You), and a number not in the thread gets (Dead).
		assertEquals(">>" + r1 + " (You) and >>999999999 (Dead)", post(2).comssb.toString());
		assertEquals(1, post(0).comssb.getSpans(0, 99, SpoilerSpan.class).length);
		assertTrue(((TextView) tf.getView().findViewById(R.id.ThreadStatTextView)).getText().toString().endsWith("3/1"));
		// All three posts are cached in Posts, and opening the thread adds a WH row with h=1.
		assertEquals(3, rows("SELECT * FROM Posts WHERE chan=1 AND path='b' AND tno=?", op));
		assertEquals(1, rows("SELECT * FROM WH WHERE chan=1 AND path='b' AND no=? AND h=1", op));

		String r3 = StubServer.post("b", op, "", "new", null);
		m.findViewById(R.id.RefreshButton).performClick();
		// Refresh fetches only r3, and the cache then holds four posts.
		waitFor(() -> tf.getListView().getCount() == 4);
		assertEquals(r3, post(3).no);
		assertEquals(4, rows("SELECT * FROM Posts WHERE chan=1 AND path='b' AND tno=?", op));

		// A cached post that the server no longer sends is read back as deleted.
		PList.PutPostToTable(1, "b", op, "999999998", new JSONObject(post(3).json).put("no", 999999998).toString(), 1);
		// A fresh PList loads the thread with the extra cached post, which the server does not
		// send; it is appended as a fifth item marked deleted, while r3 is not.
		PList fresh = new PList(m, 1, "b", op);
		assertEquals(1, fresh.LoadThread(1, "b", op));
		assertEquals(5, fresh.getCount());
		assertFalse(fresh.getItem(3).deleted);
		assertTrue(fresh.getItem(4).deleted);

		// Opening a missing thread with 0 expected posts shows the HTTP error, and the reply
		// button is refused with a toast.
		open(1, "b", "424242", 0);
		assertEquals("404 Not Found", ((TextView) tf.getView().findViewById(R.id.ErrorMessage)).getText().toString());
		m.findViewById(R.id.ReplyButton).performClick();
		assertEquals("Thread are 404!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReloadChangesThePostsOnlyOnTheUiThreadWhereTheListReadsThem() throws Exception {
		String op = StubServer.post("jp", null, "Reload", "a", StubServer.png(30, 20, 0x3366cc));
		open(1, "jp", op, 1);
		StubServer.post("jp", op, "", "arrives while the list is shown", null);
		m.findViewById(R.id.RefreshButton).performClick();
		// until the UI thread turns, and the list is told, the list's adapter keeps what it showed
		for (int i = 0; i < 40; i++) {
			assertEquals(1, tf.getListView().getAdapter().getCount());
			Thread.sleep(50);
		}
		waitFor(() -> tf.getListView().getCount() == 2);
	}

	@Test
	public void linksOpenQuotesRepliesBoardsTheBrowserSpoilersIdsAndFlags() throws Exception {
		String op = StubServer.post("b", null, "Links", "first [spoiler]hidden[/spoiler] http://example.com/x", StubServer.png(30, 20, 0x3366cc));
		String r1 = StubServer.post("b", op, "", ">>" + op + "\nsee >>>/g/", null);
		String r2 = StubServer.post("b", op, "", ">>" + r1, null);
		String other = StubServer.post("b", null, "Other", ">>" + r1, StubServer.png(30, 20, 0x3366cc));
		String flagged = StubServer.post("int", null, "Flag", "hello", StubServer.png(30, 20, 0x3366cc));
		open(1, "b", op, 3);

		// Tapping >>r1 in r2 opens the quote dialog showing r1.
		clickSpan(text(2, R.id.Com), post(2), ">>" + r1);
		Dialog quote = ShadowDialog.getLatestDialog();
		ListView list = (ListView) quote.findViewById(android.R.id.list);
		assertTrue(quote.isShowing());
		waitFor(() -> list.getChildCount() == 1);
		assertEquals(r1 + "(1)", ((TextView) list.getChildAt(0).findViewById(R.id.No)).getText().toString());
		// The span comes from post(1) but is clicked with the dialog's row as widget, so the
		// dialog moves on to the OP.
		clickSpan((TextView) list.getChildAt(0).findViewById(R.id.Com), post(1), ">>" + op);
		waitFor(() -> ((TextView) list.getChildAt(0).findViewById(R.id.No)).getText().toString().equals(op + "(1)"));
		// Back returns to the quote before, then closes the dialog.
		back(quote);
		waitFor(() -> ((TextView) list.getChildAt(0).findViewById(R.id.No)).getText().toString().equals(r1 + "(1)"));
		back(quote);
		assertFalse(quote.isShowing());

		// The replies list of the first post holds the post that quotes it.
		text(0, R.id.No).performClick();
		waitFor(() -> quote.isShowing() && list.getChildCount() == 1);
		assertEquals(r1 + "(1)", ((TextView) list.getChildAt(0).findViewById(R.id.No)).getText().toString());
		quote.dismiss();

		// The spoiler is taken before the tap so its hidden flag can be read afterwards.
		SpoilerSpan spoiler = post(0).comssb.getSpans(0, 99, SpoilerSpan.class)[0];
		clickSpan(text(0, R.id.Com), post(0), "hidden");
		assertFalse(spoiler.hidden);
		clickSpan(text(0, R.id.Com), post(0), "http://example.com/x");
		// A URL span starts an ACTION_VIEW intent for that address.
		Intent browser = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.com/x", browser.getDataString());

		text(0, R.id.Id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping the OP's ID cell gives row 1 the filled background.
		assertEquals(R.drawable.filled, shadowOf(tf.getListView().getChildAt(1).findViewById(R.id.Bg).getBackground()).getCreatedFromResId());

		// A board link opens the board page for g.
		clickSpan(text(1, R.id.Com), post(1), ">>>/g/");
		assertEquals("g", m.getCurrentPage().getArguments().getString("path"));
		assertEquals(main.TYPE_BOARD, m.getCurrentPage().getArguments().getInt("Type"));

		open(1, "b", other, 1);
		// A quote of a post in another thread is marked Cross-thread, and tapping it opens that
		// thread, op.
		assertEquals(">>" + r1 + " (Cross-thread)", post(0).comssb.toString());
		clickSpan(text(0, R.id.Com), post(0), ">>" + r1);
		assertEquals(op, m.getCurrentPage().getArguments().getString("no"));

		open(1, "int", flagged, 1);
		View flag = tf.getListView().getChildAt(0).findViewById(R.id.Flag);
		assertEquals(View.VISIBLE, flag.getVisibility());
		// The flag is visible on a flagged post, and tapping it toasts the country name.
		flag.performClick();
		assertEquals("United States", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imagesExpandAndThePostMenuRepliesQuotesCopiesOpensSavesAndSearches() throws Exception {
		String op = StubServer.post("g", null, "Menu", "line one\nline two", StubServer.png(300, 200, 0x3366cc));
		String r1 = StubServer.post("g", op, "", "no file", null);
		open(1, "g", op, 2);

		// The image starts at thumbnail width; a long press expands it to full width and a second
		// one returns it.
		assertEquals(post(0).twidth, tf.getListView().getChildAt(0).findViewById(R.id.Img).getLayoutParams().width);
		tf.getListView().getChildAt(0).findViewById(R.id.Img).performLongClick();
		waitFor(() -> tf.getListView().getChildAt(0).findViewById(R.id.Img).getLayoutParams().width == post(0).full_w);
		tf.getListView().getChildAt(0).findViewById(R.id.Img).performLongClick();
		waitFor(() -> tf.getListView().getChildAt(0).findViewById(R.id.Img).getLayoutParams().width == post(0).twidth);
		// The tab menu's expand and contract items set img_full for the posts.
		tabMenu("Expand All Images");
		assertTrue(post(0).img_full);
		tabMenu("Contract All Images");
		assertFalse(post(0).img_full);
		tf.getListView().getChildAt(0).findViewById(R.id.Img).performClick();
		assertEquals(ImageViewer.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

		// Reply on row 1 inserts >>r1, then Quote post on row 0 adds each of its lines prefixed
		// with >, so the box holds both in that order.
		postMenu(1, "Reply");
		postMenu(0, "Quote post");
		assertEquals(">>" + r1 + "\n>line one\n>line two\n", ((EditText) tf.getView().findViewById(R.id.CommentBox)).getText().toString());

		postMenu(0, "Info");
		assertTrue(ShadowDialog.getLatestDialog() instanceof PostInfoDialog);
		postMenu(0, "Copy post text");
		// Copy post text shows a dialog whose CommentBox holds the plain comment.
		assertEquals("line one\nline two", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.CommentBox)).getText().toString());
		// The URL both the browser intent and the clipboard must carry for the OP.
		String url = "https://boards.4chan.org/g/res/" + op + "#p" + op;
		postMenu(0, "Open post in browser");
		assertEquals(url, shadowOf(m).getNextStartedActivity().getDataString());
		postMenu(0, "Copy post url");
		assertEquals(url, ((ClipboardManager) m.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		postMenu(0, "Reverse image search");
		assertTrue(ShadowDialog.getLatestDialog() instanceof ImageSearchDialog);
		postMenu(0, "Download image");
		File saved = new File(SaveImage.getChainFolderPath(), post(0).tim + ".png");
		// The file is named by the post's tim with its extension in the chain folder and is
		// written off the UI thread, hence the wait.
		waitFor(() -> saved.length() > 0);
	}

	@Test
	public void searchPanelFiltersByTextAndFileTypeAndCancelShowsAll() throws Exception {
		String op = StubServer.post("g", null, "Search", "apple pie", StubServer.png(30, 20, 0x3366cc));
		StubServer.post("g", op, "", "apple tart", null);
		StubServer.post("g", op, "", "banana", null);
		open(1, "g", op, 3);

		tabMenu("Search");
		View panel = (View) tf.getView().findViewById(R.id.SearchTextBox).getParent();
		((EditText) panel.findViewById(R.id.SearchTextBox)).setText("APPLE");
		panel.findViewById(R.id.OKButton).performClick();
		// Matching ignores case: APPLE finds apple pie and apple tart but not banana.
		assertEquals(Arrays.asList(true, true, false), Arrays.asList(post(0).show, post(1).show, post(2).show));
		((CheckBox) panel.findViewById(R.id.PNGCheckBox)).setChecked(false);
		panel.findViewById(R.id.OKButton).performClick();
		// Unchecking PNG hides the OP, the only post with a PNG.
		assertEquals(Arrays.asList(false, true, false), Arrays.asList(post(0).show, post(1).show, post(2).show));
		((EditText) panel.findViewById(R.id.SearchTextBox)).setText("");
		((CheckBox) panel.findViewById(R.id.NoImgCheckBox)).setChecked(false);
		((CheckBox) panel.findViewById(R.id.PNGCheckBox)).setChecked(true);
		panel.findViewById(R.id.OKButton).performClick();
		// With empty text and no-image unchecked, only the post with an image stays.
		assertEquals(Arrays.asList(true, false, false), Arrays.asList(post(0).show, post(1).show, post(2).show));

		panel.findViewById(R.id.CancelButton).performClick();
		// Cancel shows every post again and hides the panel.
		assertEquals(Arrays.asList(true, true, true), Arrays.asList(post(0).show, post(1).show, post(2).show));
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void autoUpdaterReloadsAtZeroItsDialogSetsTheIntervalAndTheMenuWatches() throws Exception {
		String op = StubServer.post("v", null, "Auto", "a", StubServer.png(30, 20, 0x3366cc));
		open(1, "v", op, 1);
		TextView countdown = (TextView) tf.getView().findViewById(R.id.AutoUpdaterTextView);
		assertTrue(countdown.isShown());

		countdown.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((CheckBox) dialog.findViewById(R.id.EnableUpdater)).isChecked());
		// The dialog opens enabled with an interval of 30.
		assertEquals("30", ((EditText) dialog.findViewById(R.id.AutoupdaterInterval)).getText().toString());
		((EditText) dialog.findViewById(R.id.AutoupdaterInterval)).setText("3");
		dialog.findViewById(R.id.OKButton).performClick();
		// The interval 3 appears in the countdown as 10, and the dialog closes.
		assertEquals("10", countdown.getText().toString());
		assertFalse(dialog.isShowing());

		StubServer.post("v", op, "", "arrives by itself", null);
		// Ticks as main's timer gives them once a second; the tenth and last start the reload.
		for (int i = 0; i < 11; i++)
			tf.UpdateAutoupdater(0);
		// Ticks were made after the reply was posted, so the reload must bring it in.
		waitFor(() -> tf.getListView().getCount() == 2);

		tabMenu("Watch thread");
		assertEquals("Added!", ShadowToast.getTextOfLatestToast());
		// Watching adds the thread to the watch list and unwatching removes it.
		assertTrue(Tools.isInWatchList(1, "v", op));
		tabMenu("UnWatch thread");
		assertFalse(Tools.isInWatchList(1, "v", op));
	}

	@Test
	public void chanTwoCommentsQuoteLinesMarkTheOpAndColourGreentext() throws Exception {
		m = Robolectric.buildActivity(main.class).setup().get();
		// A PList for chan 2, board b, thread 10, built with no network; posts are made from JSON
		// objects with numbers 10, 11 and 12.
		PList list = new PList(m, 2, "b", "10");
		String[] coms = { "op [%]secret[/%]", ">>10\n>green\nhttp://example.com/y", ">>11\n>>12 later" };
		java.util.List<Post> posts = new java.util.ArrayList<Post>();
		for (int i = 0; i < coms.length; i++)
			posts.add(list.JSON_To_Post(new Post(), 2, "b", "10",
					new JSONObject().put("no", 10 + i).put("time", 1400000000).put("com", coms[i]), false));
		list.setList(posts);
		// FormatComment returns the indexes of the posts a comment quotes: none for the OP, [0]
		// for >>10, and only [1] for post 2, whose >>12 is its own number.
		assertEquals(Arrays.asList(), list.FormatComment(0));
		assertEquals(Arrays.asList(0), list.FormatComment(1));
		assertEquals(Arrays.asList(1), list.FormatComment(2));
		// The [%] markup of chan 2 becomes a SpoilerSpan.
		assertEquals(1, list.getItem(0).comssb.getSpans(0, 99, SpoilerSpan.class).length);
		assertEquals(">>10 (OP)\n>green\nhttp://example.com/y", list.getItem(1).comssb.toString());
		assertEquals(1, list.getItem(1).comssb.getSpans(0, 99, ForegroundColorSpan.class).length);
		// Two clickable spans, one for the quote and one for the URL.
		assertEquals(2, list.getItem(1).comssb.getSpans(0, 99, ClickableSpan.class).length);
		assertNotNull(list.getItem(2).comssb);
	}

	/**
	 * Writes a two-frame GIF, red then blue, with ImageIO; NATIVE graphics mode makes drawing fill
	 * real pixels, so both frame colours can be sampled from the inline drawable.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anExpandedGifAnimatesInline() throws Exception {
		File gif = File.createTempFile("anim", ".gif");
		ImageWriter w = ImageIO.getImageWritersByFormatName("gif").next();
		ImageOutputStream out = ImageIO.createImageOutputStream(gif);
		w.setOutput(out);
		w.prepareWriteSequence(null);
		for (int rgb : new int[] { 0xff0000, 0x0000ff }) {
			BufferedImage frame = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 20; x++)
				for (int y = 0; y < 10; y++)
					frame.setRGB(x, y, rgb);
			w.writeToSequence(new IIOImage(frame, null, null), null);
		}
		w.endWriteSequence();
		out.close();
		open(1, "g", StubServer.post("g", null, "Gif", "gif", gif), 1);
		tf.getListView().getChildAt(0).findViewById(R.id.Img).performLongClick();
		waitFor(() -> ((ImageView) tf.getListView().getChildAt(0).findViewById(R.id.Img)).getDrawable() instanceof GifAnimationDrawable);
		Drawable d = ((ImageView) tf.getListView().getChildAt(0).findViewById(R.id.Img)).getDrawable();
		assertTrue(((Animatable) d).isRunning());
		java.util.Set<Integer> colours = new java.util.HashSet<Integer>();
		// Samples the centre pixel up to 20 times, 50 ms apart, until both frame colours have been
		// seen.
		for (int i = 0; i < 20 && colours.size() < 2; i++) {
			Bitmap b = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
			d.setBounds(0, 0, 20, 10);
			d.draw(new Canvas(b));
			colours.add(b.getPixel(5, 5));
			Thread.sleep(50);
		}
		assertEquals(2, colours.size());
	}

	/** Rows of a watchlist or history tab for this test's threads, top to bottom. */
	List<String> threads(TList list, String... nos) {
		// Keeps only rows of the given numbers, in list order, so threads from other tests do not
		// count.
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			if (Arrays.asList(nos).contains(list.getThreadNo(i)))
				shown.add(list.getThreadNo(i));
		return shown;
	}

	TList openList(int button, int type) throws Exception {
		// The app icon opens the home tab, where button picks the list; the wait ends once its
		// adapter holds rows.
		m.findViewById(R.id.AppIconImageView).performClick();
		m.findViewById(button).performClick();
		assertEquals(type, m.getCurrentPage().getArguments().getInt("Type"));
		final ListView lv = ((WHFragment) m.getCurrentPage()).getListView();
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		return (TList) lv.getAdapter();
	}

	@Test
	public void watchlistAndHistoryShowNewestFirstOpenOnTapAndClear() throws Exception {
		String older = StubServer.post("co", null, "Older", "a", StubServer.png(30, 20, 0x3366cc));
		String newer = StubServer.post("co", null, "Newer", "b", StubServer.png(30, 20, 0x3366cc));
		open(1, "co", older, 1);
		tabMenu("Watch thread");
		// The pause makes the two watch times differ by over a second, so newest first gives one
		// order.
		Thread.sleep(1100);
		open(1, "co", newer, 1);
		tabMenu("Watch thread");

		// On the home tab the reply button opens the watchlist and the refresh button the history.
		TList watched = openList(R.id.ReplyButton, main.TYPE_WATCHLIST);
		assertEquals(Arrays.asList(newer, older), threads(watched, older, newer));
		// Finds the older thread's row; the row view comes from the adapter's getView and its Bg
		// is clicked to open that thread.
		int row = 0;
		while (!watched.getThreadNo(row).equals(older))
			row++;
		watched.getView(row, null, ((WHFragment) m.getCurrentPage()).getListView()).findViewById(R.id.Bg).performClick();
		assertEquals(older, m.getCurrentPage().getArguments().getString("no"));

		TList history = openList(R.id.RefreshButton, main.TYPE_HISTORY);
		assertEquals(Arrays.asList(newer, older), threads(history, older, newer));
		// Clearing history empties the list and removes every WH row with h=1.
		tabMenu("Clear History");
		assertEquals(0, history.getCount());
		assertEquals(0, rows("SELECT * FROM WH WHERE h=1"));

		watched = openList(R.id.ReplyButton, main.TYPE_WATCHLIST);
		// Clearing the watch list empties it and takes newer off the watch list.
		tabMenu("Clear WatchList");
		assertEquals(0, watched.getCount());
		assertFalse(Tools.isInWatchList(1, "co", newer));
	}
}
