package net.jalvovex.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.jalvovex.chain.adapters.CatalogAdapter;
import net.jalvovex.chain.fragments.BoardFragment;
import net.jalvovex.chain.fragments.CatalogFragment;
import net.jalvovex.chain.fragments.ThreadFragment;
import net.jalvovex.chain.objects.CatalogItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The catalog (J14, J15) on /co/ of the imageboard stand-in, opened as the user does: the catalog
 * icon of the board's row on the home tab, then the tab menu.
 */
public class CatalogTest extends ChainTest {

	/**
	 * The mark is unique to this run, so search matches only threads posted here even if
	 * StubServer still holds posts from an earlier run.
	 */
	static final String MARK = "Mark" + System.nanoTime();
	/**
	 * Static, so the 16 threads are posted once and shared by both tests.
	 */
	static boolean posted;

	main m;
	GridView grid;
	Map<String, Long> times = new HashMap<String, Long>();

	/**
	 * 16 threads (more than the catalog's first page): thread k has k % 4 replies, every other one
	 * with an image; thread 3 has a subject and no comment, thread 5 a comment without the mark.
	 */
	void openCatalog() throws Exception {
		if (!posted) {
			for (int k = 0; k < 16; k++) {
				// Thread 3 carries the mark only in its subject and thread 5 not at all. That
				// leaves 15 of the 16 threads matching the search.
				String no = StubServer.post("co", null, k == 3 ? "Sub " + MARK : "Sub " + k,
						k == 3 ? "" : k == 5 ? "other" : "Thread " + k + " " + MARK, StubServer.png(40, 30, 0x336699));
				// Replies with even r get an image. Thread 15 gets r = 0, 1, 2: 3 replies, 2 with
				// images.
				for (int r = 0; r < k % 4; r++)
					StubServer.post("co", no, "", "reply " + r, r % 2 == 0 ? StubServer.png(20, 20, 0x993333) : null);
			}
			posted = true;
		}
		m = Robolectric.buildActivity(main.class).setup().get();
		idle();
		// The /co/ label's parent is the row that holds the catalog button.
		View row = (View) find(m.getWindow().getDecorView(), "/co/").getParent();
		row.findViewById(R.id.CatalogButton).performClick();
		assertTrue(m.getCurrentPage() instanceof CatalogFragment);
		grid = (GridView) m.getCurrentPage().getView().findViewById(R.id.Grid);
		// The first page holds 15 of the 16 threads.
		waitFor(() -> count() == 15);
		idle();
	}

	@Test
	public void catalogGridMorePagesOpensThreadsAndSwitchesWithTheBoard() throws Exception {
		openCatalog();
		// the last thread posted, bumped by its 3 replies (2 with images), leads: subject, comment, stats
		View cell = grid.getChildAt(0);
		// The subject is shown upper-cased ahead of the comment.
		assertEquals("SUB 15: Thread 15 " + MARK, ((TextView) cell.findViewById(R.id.Com)).getText().toString());
		assertEquals("R: 3 / I: 2", ((TextView) cell.findViewById(R.id.Stat)).getText().toString());

		// Scrolling to the last cell of the first page makes the catalog load the next one.
		grid.setSelection(14);
		waitFor(() -> count() > 15);

		// long-press: the thread opens in a tab behind, the catalog stays
		cell = grid.getChildAt(0);
		String first = items().get(grid.getFirstVisiblePosition()).no;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cell.getLeft() + 5, cell.getTop() + 5, 0));
		// Advances the looper clock 2 s past the long-press timeout before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, cell.getLeft() + 5, cell.getTop() + 5, 0));
		idle();
		assertEquals("Opened!", ShadowToast.getTextOfLatestToast());
		assertTrue(m.getCurrentPage() instanceof CatalogFragment);
		// The background tab opens right after the catalog's tab at index 1.
		assertEquals(first, m.list.get(2).getArguments().getString("no"));
		assertTrue(m.list.get(2) instanceof ThreadFragment);

		// tap: the thread opens in front
		String second = items().get(grid.getFirstVisiblePosition() + 1).no;
		grid.performItemClick(grid.getChildAt(1), grid.getFirstVisiblePosition() + 1, 0);
		idle();
		assertTrue(m.getCurrentPage() instanceof ThreadFragment);
		assertEquals(second, m.getCurrentPage().getArguments().getString("no"));

		// the tab menu swaps the catalog and the board in place
		m.OpenCatalog(1, "co", "Comics & Cartoons", true);
		menu("Catalog off");
		assertTrue(m.list.get(1) instanceof BoardFragment);
		assertEquals("/co/ - Comics & Cartoons", m.list.get(1).getArguments().getString("Title"));
		menu("Catalog");
		assertTrue(m.list.get(1) instanceof CatalogFragment);
		assertEquals("/co/ - Comics & Cartoons - Catalog", m.list.get(1).getArguments().getString("Title"));

		// a board the stand-in doesn't hold answers 404, as an unreachable one fails: the error text
		m.OpenCatalog(1, "zz", "None", true);
		final TextView error = (TextView) m.getCurrentPage().getView().findViewById(R.id.ErrorMessage);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("Error Loading Board", error.getText().toString());
	}

	@Test
	public void searchMatchesCommentOrSubjectAndSortOrdersThePages() throws Exception {
		openCatalog();
		final CatalogAdapter clist = (CatalogAdapter) grid.getAdapter();
		List<String> bumpOrder = numbers();

		menu("Search");
		View panel = m.getCurrentPage().getView();
		((EditText) panel.findViewById(R.id.SearchTextBox)).setText(MARK.toUpperCase());
		panel.findViewById(R.id.SearchButton).performClick();
		// Waits for both the search flag and the grid's new adapter, since the search runs over
		// every page.
		waitFor(() -> clist.search_enabled && grid.getAdapter() != null);
		// every page searched, case ignored; the subject counts where there is no comment
		assertEquals(15, count());
		for (CatalogItem item : items())
			assertTrue(item.comssb == null ? item.sub.contains(MARK) : item.comssb.toString().contains(MARK));

		panel.findViewById(R.id.CancelButton).performClick();
		waitFor(() -> !clist.search_enabled && count() == 15);
		assertEquals(View.GONE, panel.findViewById(R.id.Bg).getVisibility());

		// replies, images, time: each page-0 value at most the one before; none: the bump order again
		JSONArray pages = new JSONArray(Tools.getJSONFromUrl(Tools.getCatalogJSONUrl(1, "co")));
		for (int i = 0; i < pages.length(); i++)
			for (int j = 0; j < pages.getJSONObject(i).getJSONArray("threads").length(); j++) {
				JSONObject thread = pages.getJSONObject(i).getJSONArray("threads").getJSONObject(j);
				times.put(thread.getString("no"), thread.getLong("time"));
			}
		// The choices are replies (2), images (3), time (1), then none (0). Ending on 0 lets the
		// bump order be checked after the loop.
		for (int choice : new int[] {2, 3, 1, 0}) {
			menu("Sort By");
			Dialog dialog = ShadowDialog.getLatestDialog();
			ListView list = (ListView) dialog.findViewById(R.id.List);
			list.performItemClick(list.getChildAt(choice), choice, 0);
			assertFalse(dialog.isShowing());
			waitFor(() -> count() == 15);
			// Checks page 0 for a non-increasing order. Choice 0 checks nothing here.
			for (int i = 1; i < 15 && choice > 0; i++)
				assertTrue(value(choice, items().get(i)) <= value(choice, items().get(i - 1)));
		}
		assertEquals(bumpOrder, numbers());
	}

	long value(int sortBy, CatalogItem item) {
		return sortBy == 2 ? item.replies : sortBy == 3 ? item.images : times.get(item.no);
	}

	int count() {
		// Returns -1 before the grid has an adapter, so count checks can't pass early.
		return grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
	}

	List<CatalogItem> items() {
		List<CatalogItem> list = new ArrayList<CatalogItem>();
		for (int i = 0; i < count(); i++)
			list.add((CatalogItem) grid.getAdapter().getItem(i));
		return list;
	}

	List<String> numbers() {
		List<String> list = new ArrayList<String>();
		for (CatalogItem item : items())
			list.add(item.no);
		return list;
	}

	void menu(String item) throws Exception {
		m.findViewById(R.id.MenuButton).performClick();
		idle();
		find(shadowOf(m.getApplication()).getLatestPopupWindow().getContentView(), item).performClick();
		idle();
	}

	static View find(View v, String text) {
		// Matches by prefix: the first TextView in depth-first order whose text starts with text
		// wins.
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	static void idle() throws InterruptedException {
		// Ten turns with 100 ms sleeps let background threads post their results back to the main
		// looper.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	/** Runs the main looper until done holds, for at most about 15 s. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Allows 150 turns of 100 ms.
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}
}
