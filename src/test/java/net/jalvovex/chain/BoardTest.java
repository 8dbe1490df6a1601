/*
 * Robolectric tests of the board list opened from main, run against threads that post() creates
 * through StubServer; only the first call posts them, and later tests reuse them. Helpers run the
 * main looper in short steps, wait for a load by watching both progress bars, find views by their
 * text, and click items of the latest popup window. The tests cover paging by scroll and in paged
 * mode, card links, the card menu's actions, the hidden, watch and history lists, the filter
 * manager, TList's filtering and rows, and greentext on a second site.
 */
package net.jalvovex.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.jalvovex.chain.adapters.TList;
import net.jalvovex.chain.fragments.BoardFragment;
import net.jalvovex.chain.fragments.ThreadFragment;
import net.jalvovex.chain.misc.Filter;
import net.jalvovex.chain.objects.TPost;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J10-J13: the board view from main, against the imageboard stand-in (board /co/). */
public class BoardTest extends ChainTest {
	static final String BOARD = "co";
	/** Threads of this run: A (with a reply), B quoting A, then 15 newer ones, so A and B are on page 2. */
	static String tag, a, b;

	/**
	 * Synchronized with the tag check so concurrent callers post once; tag is set last, so a post
	 * that throws leaves it null and the next call tries again. The time suffix sets this run's
	 * subjects apart from earlier posts.
	 */
	static synchronized void post() throws Exception {
		if (tag != null)
			return;
		String t = "h8 " + System.currentTimeMillis() % 100000;
		a = StubServer.post(BOARD, null, t + " A", "first " + t, StubServer.png(300, 200, 0x3366cc));
		StubServer.post(BOARD, a, "", "reply " + t, StubServer.png(100, 100, 0xcc3333));
		// B's comment quotes A's number and links to board g, which the paged-mode test clicks.
		b = StubServer.post(BOARD, null, t + " B", "see >>" + a + " and >>>/g/", StubServer.png(200, 300, 0x33cc66));
		for (int i = 0; i < 15; i++)
			StubServer.post(BOARD, null, t + " F" + i, "filler " + t, StubServer.png(50, 50, 0x999999));
		tag = t;
	}

	/**
	 * Runs the main-looper tasks that fall due in the next 20 ms of the looper's clock.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
	}

	/**
	 * Polls up to 600 times with 50 ms sleeps, about 30 seconds, then asserts, so a load that
	 * never ends fails the test instead of hanging it.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Depth-first search: the view itself is checked before its children, and the first TextView
	 * whose text contains the string is returned, or null.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	static void tap(String title) {
		// Clicks the item of the most recent popup whose title contains this text, then runs
		// pending tasks so the click's effects land.
		find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), title).performClick();
		idle();
	}

	static BoardFragment loaded(main m) throws InterruptedException {
		BoardFragment bf = (BoardFragment) m.getCurrentPage();
		// A load is over once the fragment has a view and both its top and bottom progress bars
		// are GONE.
		waitFor(() -> bf.getView() != null && bf.getView().findViewById(R.id.progresbarTop).getVisibility() == View.GONE
				&& bf.getView().findViewById(R.id.progresbarBottom).getVisibility() == View.GONE);
		return bf;
	}

	/**
	 * Subjects are compared exactly; -1 if no row has this one.
	 */
	static int index(ListAdapter l, String sub) {
		for (int i = 0; i < l.getCount(); i++)
			if (((TPost) l.getItem(i)).sub.equals(sub))
				return i;
		return -1;
	}

	/** The row of the thread with this subject, scrolled into view as the user would. */
	static View row(ListView lv, String sub) {
		// setSelection scrolls the row to the top and idle lets the list lay out, so its child
		// index is the position minus the first visible one.
		int i = index(lv.getAdapter(), sub);
		lv.setSelection(i);
		idle();
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	static main start() throws Exception {
		post();
		main m = Robolectric.buildActivity(main.class).setup().get();
		// Pops the activity main starts on its own, so later getNextStartedActivity calls see only
		// what a test triggers.
		shadowOf(m).getNextStartedActivity();
		return m;
	}

	static main board() throws Exception {
		main m = start();
		m.OpenBoard(1, BOARD, "Comics & Cartoons", true);
		return m;
	}

	static Bundle tab(main m) {
		idle();
		// The arguments of the page now in front, read after queued tasks run; tests check its
		// path and no.
		return m.getCurrentPage().getArguments();
	}

	@Test
	public void boardFromHomeLoadsNextPageRefreshesAndOpensThreads() throws Exception {
		// The board is opened from the home list by clicking the parent of the text that contains
		// "/co/ - ".
		main m = start();
		((View) find(m.findViewById(android.R.id.list), "/" + BOARD + "/ - ").getParent()).performClick();
		BoardFragment bf = loaded(m);
		ListView lv = bf.getListView();
		// page1 is the row count after the first page alone.
		int page1 = lv.getAdapter().getCount();
		View f = row(lv, tag + " F14");
		assertEquals(tag + " F14", ((TextView) f.findViewById(R.id.Name)).getText().toString());
		assertEquals("filler " + tag, ((TextView) f.findViewById(R.id.Com)).getText().toString());
		assertEquals(View.VISIBLE, f.findViewById(R.id.Img).getVisibility());

		// the next page loads when the list scrolls to one row before the end, and then only
		bf.onScroll(lv, 0, 2, page1);
		idle();
		assertEquals(page1, lv.getAdapter().getCount());
		// With page1 = 20: first 17 plus 2 visible reaches row 19, one short of the 20 rows.
		bf.onScroll(lv, page1 - 3, 2, page1);
		loaded(m);
		assertTrue(lv.getAdapter().getCount() > page1);
		View card = row(lv, tag + " A");
		// A, posted with one reply, is now listed and its card shows that reply's text.
		assertEquals("P: 1 I: 1", ((TextView) card.findViewById(R.id.Stat)).getText().toString());
		assertNotNull(find(card, "reply " + tag));

		m.findViewById(R.id.RefreshButton).performClick();
		loaded(m);
		// Refresh drops the second page, so the count falls back to page1.
		assertEquals(page1, lv.getAdapter().getCount());

		// a long press opens the thread in the background, a tap opens it
		row(lv, tag + " F13").findViewById(R.id.Bg).performLongClick();
		assertEquals("Opened!", ShadowToast.getTextOfLatestToast());
		assertTrue(m.getCurrentPage() == bf);
		lv = bf.getListView();
		// The thread number is read before the tap, which takes the board page out of front.
		String no = ((TPost) lv.getAdapter().getItem(index(lv.getAdapter(), tag + " F14"))).no;
		row(lv, tag + " F14").findViewById(R.id.Bg).performClick();
		assertTrue(m.getCurrentPage() instanceof ThreadFragment);
		assertEquals(no, tab(m).getString("no"));

		// A board the server doesn't know shows the HTTP status line as the error message.
		m.OpenBoard(1, "nosuch", "No such", true);
		bf = loaded(m);
		assertEquals("404 Not Found", ((TextView) bf.getView().findViewById(R.id.ErrorMessage)).getText().toString());
	}

	@Test
	public void pagedModeNavigatesAndCardLinksKeepTheBoard() throws Exception {
		main m = board();
		BoardFragment bf = loaded(m);
		m.findViewById(R.id.MenuButton).performClick();
		tap("Enable Pages");
		loaded(m);
		ListView lv = bf.getListView();
		ListAdapter l = lv.getAdapter();
		// In paged mode the first and last rows are navigation TPosts.
		assertTrue(((TPost) l.getItem(0)).paged_nav && ((TPost) l.getItem(l.getCount() - 1)).paged_nav);
		View nav = lv.getChildAt(0);
		// On the first page Back is hidden and that page's button is disabled; the others are
		// labelled like "[ 2 ]".
		assertEquals(View.INVISIBLE, nav.findViewById(R.id.Back).getVisibility());
		ViewGroup pages = (ViewGroup) nav.findViewById(R.id.Container);
		assertTrue(pages.getChildCount() >= 2);
		assertFalse(pages.getChildAt(0).isEnabled());
		assertEquals("[ 2 ]", ((TextView) pages.getChildAt(1)).getText().toString());

		// Next loads the second page, where A and B are, and Back appears.
		nav.findViewById(R.id.Next).performClick();
		loaded(m);
		l = bf.getListView().getAdapter();
		assertEquals(View.VISIBLE, bf.getListView().getChildAt(0).findViewById(R.id.Back).getVisibility());
		assertTrue(index(l, tag + " B") > 0);
		// B's link to /g/ opens that board; B's quote of A opens A on this board, though the
		// list's first row is the navigation row
		TextView com = (TextView) row(bf.getListView(), tag + " B").findViewById(R.id.Com);
		Spanned text = (Spanned) com.getText();
		int g = text.toString().indexOf(">>>/g/");
		// In "see >>A and >>>/g/", g - 5 stops before " and ", so the span found up to there is
		// A's quote.
		text.getSpans(g, g + 6, ClickableSpan.class)[0].onClick(com);
		assertEquals("g", tab(m).getString("path"));
		text.getSpans(0, g - 5, ClickableSpan.class)[0].onClick(com);
		assertEquals(BOARD, tab(m).getString("path"));
		assertEquals(a, tab(m).getString("no"));
	}

	@Test
	public void threadCardMenuActions() throws Exception {
		main m = board();
		BoardFragment bf = loaded(m);
		// Pairs: a menu title, then the class name of the dialog it must open.
		String[] dialogs = { "Info", "PostInfoDialog", "Copy post text", "EditComment", "Reverse image search", "ImageSearchDialog" };
		for (int i = 0; i < dialogs.length; i += 2) {
			menu(bf, tag + " F14");
			tap(dialogs[i]);
			assertEquals(dialogs[i + 1], ShadowDialog.getLatestDialog().getClass().getSimpleName());
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
		menu(bf, tag + " F14");
		tap("Open in browser");
		// Open in browser and Copy thread url must both give this address, built from the board
		// and thread number.
		String url = "https://boards.4chan.org/" + BOARD + "/res/" + no(bf, tag + " F14");
		assertEquals(url, shadowOf(m).getNextStartedActivity().getDataString());
		menu(bf, tag + " F14");
		tap("Copy thread url");
		assertEquals(url, ((ClipboardManager) m.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		menu(bf, tag + " F14");
		tap("Download image");
		// The download shows only as a notification, so the test waits for one.
		waitFor(() -> !shadowOf((NotificationManager) m.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

		// hide: a collapsed row, still collapsed after a refresh, "+" shows the card again
		menu(bf, tag + " F13");
		tap("Hide thread");
		View hidden = row(bf.getListView(), tag + " F13");
		// A hidden thread without replies is a collapsed row reading "(0 replies)".
		assertEquals("(0 replies)", ((TextView) hidden.findViewById(R.id.Stat)).getText().toString());
		m.findViewById(R.id.RefreshButton).performClick();
		hidden = row(loaded(m).getListView(), tag + " F13");
		hidden.findViewById(R.id.Plus).performClick();
		idle();
		assertNotNull(row(bf.getListView(), tag + " F13").findViewById(R.id.MenuButton));
		// After "+" the full card is back with its menu button, and the HidedThreads table is
		// empty.
		assertEquals(0, count("SELECT * FROM HidedThreads"));

		// watch, then the watch list's own card menu: download all, remove
		menu(bf, tag + " F13");
		tap("Add to WatchList");
		assertTrue(Tools.isInWatchList(1, BOARD, no(bf, tag + " F13")));
		m.OpenWatchList();
		ListView wl = ((ListFragment) m.getCurrentPage()).getListView();
		// Waits until the watch list has loaded and shows exactly this one thread.
		waitFor(() -> wl.getAdapter() != null && wl.getChildCount() == 1);
		wl.getChildAt(0).findViewById(R.id.MenuButton).performClick();
		tap("Download all images");
		Intent all = shadowOf(m).getNextStartedActivity();
		assertEquals(ImageDownloader.class.getName(), all.getComponent().getClassName());
		// Download all images starts ImageDownloader with the thread number as tno.
		assertEquals(no(bf, tag + " F13"), all.getStringExtra("tno"));
		wl.getChildAt(0).findViewById(R.id.MenuButton).performClick();
		tap("Remove from WatchList");
		assertEquals(0, wl.getAdapter().getCount());
		// Removal leaves no WH row with the watch flag w set.
		assertEquals(0, count("SELECT * FROM WH WHERE w=1"));
		// the history entry the thread view writes when it loads; the history list's card removes it
		Tools.PutInHistory(main.getDB(), 1, BOARD, no(bf, tag + " F13"), "{\"no\":" + no(bf, tag + " F13") + ",\"time\":1}", true);
		m.OpenHistory();
		ListView hl = ((ListFragment) m.getCurrentPage()).getListView();
		waitFor(() -> hl.getAdapter() != null && hl.getChildCount() == 1);
		hl.getChildAt(0).findViewById(R.id.MenuButton).performClick();
		tap("Remove from History");
		assertEquals(0, hl.getAdapter().getCount());
		// Likewise no WH row keeps the history flag h.
		assertEquals(0, count("SELECT * FROM WH WHERE h=1"));

		// a filter of each kind from the card
		m.OpenBoard(1, BOARD, "", true);
		String[] kinds = { "Name", "Subject", "Comment", "Filename" };
		// Each kind adds a filter from F14's matching field; the asserts pair types 1 to 4 with
		// name, subject, comment and filename.
		for (String kind : kinds) {
			menu(bf, tag + " F14");
			tap("Filter");
			tap(kind);
		}
		TPost f14 = (TPost) bf.getListAdapter().getItem(index(bf.getListAdapter(), tag + " F14"));
		assertEquals(Arrays.asList("Anonymous"), Filter.getFilters(1));
		assertEquals(Arrays.asList(tag + " F14"), Filter.getFilters(2));
		assertEquals(Arrays.asList("filler " + tag), Filter.getFilters(3));
		assertEquals(Arrays.asList(f14.filename), Filter.getFilters(4));
	}

	@Test
	public void filterManagerEditsFiltersAndTheNextLoadObeys() throws Exception {
		main m = board();
		BoardFragment bf = loaded(m);
		m.findViewById(R.id.MenuButton).performClick();
		tap("Filter Manager");
		// The manager is built from the intent the menu item started.
		FilterManager fm = Robolectric.buildActivity(FilterManager.class, shadowOf(m).getNextStartedActivity()).setup().get();
		ListView list = fm.getListView();
		// add a comment filter (the default type), then one of another type
		fm.findViewById(R.id.AddButton).performClick();
		((TextView) fm.findViewById(R.id.Filter)).setText("filler");
		fm.findViewById(R.id.SaveButton).performClick();
		fm.findViewById(R.id.AddButton).performClick();
		// Type opens a popup of filter kinds.
		fm.findViewById(R.id.Type).performClick();
		tap("Subject");
		((TextView) fm.findViewById(R.id.Filter)).setText(tag + " F1");
		fm.findViewById(R.id.SaveButton).performClick();
		idle();
		assertEquals(2, list.getChildCount());
		assertEquals("Subject", ((TextView) list.getChildAt(1).findViewById(R.id.Type)).getText().toString());
		// edit the first into a subject filter of F2 only, delete the second
		list.getChildAt(0).findViewById(R.id.EditButton).performClick();
		fm.findViewById(R.id.Type).performClick();
		tap("Subject");
		((TextView) fm.findViewById(R.id.Filter)).setText(tag + " F2");
		fm.findViewById(R.id.SaveButton).performClick();
		idle();
		list.getChildAt(0).findViewById(R.id.DeleteButton).performClick();
		idle();
		assertEquals(1, list.getChildCount());
		assertEquals(Arrays.asList(tag + " F2"), Filter.getFilters(2));
		// Only the F2 subject filter is left, the one of type 2.
		assertEquals(0, count("SELECT * FROM Filter WHERE type<>2"));
		fm.finish();

		// Filters act only on the next load: F2 is still listed until the refresh.
		assertTrue(index(bf.getListAdapter(), tag + " F2") >= 0);
		m.findViewById(R.id.RefreshButton).performClick();
		bf = loaded(m);
		assertEquals(-1, index(bf.getListAdapter(), tag + " F2"));
		assertTrue(index(bf.getListAdapter(), tag + " F1") >= 0);
	}

	@Test
	public void filterManagerSavesTheRowPickedLastAfterADeleteAboveIt() throws Exception {
		Robolectric.buildActivity(main.class).setup();
		Filter.addNameFilter("one");
		Filter.addNameFilter("two");
		Filter.addNameFilter("three");
		FilterManager fm = Robolectric.buildActivity(FilterManager.class).setup().get();
		ListView list = fm.getListView();
		// edit the first row, then the third without cancelling: the editor holds the third
		list.getChildAt(0).findViewById(R.id.EditButton).performClick();
		list.getChildAt(2).findViewById(R.id.EditButton).performClick();
		assertEquals("three", ((TextView) fm.findViewById(R.id.Filter)).getText().toString());
		// a row above it is deleted, then the edit saved: it replaces the third
		list.getChildAt(0).findViewById(R.id.DeleteButton).performClick();
		idle();
		((TextView) fm.findViewById(R.id.Filter)).setText("3");
		fm.findViewById(R.id.SaveButton).performClick();
		// After "one" is deleted, "three" moves up a row, yet the save still replaces it, so the
		// editor follows the filter it opened, not its old row.
		assertEquals(Arrays.asList("two", "3"), Filter.getFilters(1));
	}

	@Test
	public void filtersMatchTheirOwnFieldAndRowsShowHiddenThreadsAndPageBar() throws Exception {
		main m = Robolectric.buildActivity(main.class).setup().get();
		Filter.addNameFilter("spam");
		Filter.addSubjectFilter("Buy");
		Filter.addCommentFilter("cheap pills");
		Filter.addFilenameFilter("advert");
		// Thread template: number, name, subject, comment, then optional file fields from f.
		String t = "{\"no\":%d,\"time\":1,\"name\":\"%s\",\"sub\":\"%s\",\"com\":\"%s\"%s}";
		String f = ",\"tim\":5,\"filename\":\"%s\",\"ext\":\".png\",\"w\":9,\"h\":9,\"fsize\":9,\"tn_w\":9,\"tn_h\":9";
		// Threads 1 to 4 each match one filter in its own field, thread 3 despite the tags and
		// spaces between its words; thread 5 carries the same words in other fields and is the
		// only one kept.
		JSONObject page = new JSONObject("{\"threads\":[" + String.format(t, 1, "a spammer", "", "", "") + ","
				+ String.format(t, 2, "x", "Buy now", "", "") + ","
				+ String.format(t, 3, "x", "", "very <b>cheap</b><br>  pills", "") + ","
				+ String.format(t, 4, "x", "", "", String.format(f, "advert1")) + ","
				+ String.format(t, 5, "Anonymous", "spam", "Buy advert", String.format(f, "cat")) + "]}");
		TList tl = new TList(1, m);
		List<TPost> kept = new ArrayList<TPost>();
		assertEquals(1, tl.LoadBoard(page, 1, "g", kept));
		assertEquals(1, kept.size());
		assertEquals("5", kept.get(0).no);

		// a hidden thread is a row with its name, reply count and "+"
		TPost hidden = kept.get(0);
		hidden.hided = true;
		hidden.replies = 1;
		TPost nav = new TPost();
		nav.paged_nav = true;
		tl.addList(Arrays.asList(hidden, nav));
		View row = tl.getView(0, null, null);
		// One reply reads "(1 reply)", two read "(2 replies)".
		assertEquals("(1 reply)", ((TextView) row.findViewById(R.id.Stat)).getText().toString());
		assertNotNull(row.findViewById(R.id.Plus));
		hidden.replies = 2;
		assertEquals("(2 replies)", ((TextView) tl.getView(0, null, null).findViewById(R.id.Stat)).getText().toString());

		// the page bar on the last of three pages: back, no next, the current page not clickable
		tl.paged_pages_count = 3;
		tl.paged_curr_page = 2;
		row = tl.getView(1, null, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.Back).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.Next).getVisibility());
		ViewGroup pages = (ViewGroup) row.findViewById(R.id.Container);
		assertEquals(3, pages.getChildCount());
		assertTrue(pages.getChildAt(1).hasOnClickListeners());
		assertFalse(pages.getChildAt(2).isEnabled());
	}

	@Test
	public void chanTwoCardsColourEveryGreentextLineAndCopyTextWithoutAComment() throws Exception {
		// mu is a host and board path for StubServer.post; the board is opened as site 2 with path
		// mu.
		String t = "c2 " + System.currentTimeMillis() % 100000, mu = "boards.420chan.org/mu";
		StubServer.post(mu, null, t + " bare", "", StubServer.png(40, 40, 0x999999));
		String g = StubServer.post(mu, null, t + " green", "plain\n>green op", StubServer.png(40, 40, 0x999999));
		// A reply without an image, so the card's last reply carries greentext too.
		StubServer.post(mu, g, "", "plain\n>green reply", null);
		main m = start();
		m.OpenBoard(2, "mu", "Music", true);
		BoardFragment bf = loaded(m);
		// a greentext line after the first is coloured, in the card's comment and in its last reply
		View card = row(bf.getListView(), t + " green");
		for (String line : new String[] { ">green op", ">green reply" }) {
			Spanned text = (Spanned) ((TextView) find(card, line)).getText();
			int at = text.toString().indexOf(line);
			// Exactly one colour span covers each greentext line, though each follows a plain
			// first line.
			assertEquals(1, text.getSpans(at, at + line.length(), ForegroundColorSpan.class).length);
		}
		// a card with an image and no comment copies its empty text
		menu(bf, t + " bare");
		tap("Copy post text");
		// Copy post text opens a dialog whose CommentBox holds the comment, empty here.
		assertEquals("", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.CommentBox)).getText().toString());
	}

	/**
	 * Opens the card menu of the row with this subject and lets the popup show.
	 */
	static void menu(BoardFragment bf, String sub) {
		row(bf.getListView(), sub).findViewById(R.id.MenuButton).performClick();
		idle();
	}

	static String no(BoardFragment bf, String sub) {
		return ((TPost) bf.getListAdapter().getItem(index(bf.getListAdapter(), sub))).no;
	}

	/**
	 * Row count of a query on the app's database; the cursor is closed after counting.
	 */
	static int count(String sql) {
		Cursor c = main.getDB().rawQuery(sql, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
