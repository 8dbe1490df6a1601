/*
 * Drives the boards-manager dialog the way a user reaches it, through the home tab's menu, and
 * checks three things: what the dialog lists, the rows it writes to the Boards table, and what the
 * home tab lists afterwards. The helpers open the dialog, fill in its editor, and press row
 * buttons on views built from the list adapter. They read paths back from an adapter or from the
 * table, where stored marks favourites with a star. The field m keeps the activity between calls
 * to open, so a second open in the same test reuses it.
 */
package net.jalvovex.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.jalvovex.chain.adapters.MainFragmentStatePagerAdapter;
import net.jalvovex.chain.dialogs.BoardsManager;
import net.jalvovex.chain.dialogs.LoadingDialog;
import net.jalvovex.chain.objects.Board;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class BoardsManagerTest extends ChainTest {
	/**
	 * Null at the start of each test, because JUnit builds a new instance per test. open creates
	 * the activity lazily, unless a test sets m first so its database edits land before the dialog
	 * loads.
	 */
	main m;

	@Test
	public void managesTheBoardsFromTheHomeMenuAndHomeShowsTheSavedList() throws Exception {
		// Only the tests that press Download need the stub server.
		StubServer.ensureRunning();
		Dialog d = open();
		assertEquals("4chan", ((Button) d.findViewById(R.id.ChanChoser)).getText().toString());
		// With the default board order the dialog lists the boards sorted by path. The table
		// itself holds them as "a b g v co jp int", as the cancel test shows.
		assertEquals("a b co g int jp v", listed(d));
		d.findViewById(R.id.ChanChoser).performClick();
		assertEquals("420chan", ((Button) d.findViewById(R.id.ChanChoser)).getText().toString());
		assertEquals("a b mu", listed(d));
		// The second click returns to the first chan, so the download below replaces that chan's
		// list.
		d.findViewById(R.id.ChanChoser).performClick();

		// The stand-in's board list, in its order, fetched under the loading dialog; its board that
		// is not work-safe (/h/) is left out
		d.findViewById(R.id.DownloadButton).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog && loading.isShowing());
		waitUntilClosed(loading);
		// The downloaded list is shown in the server's order, not sorted by path.
		assertEquals("a b g v co jp int", listed(d));

		d.findViewById(R.id.AddButton).performClick();
		edit(d, "x", "Extra");
		// A saved addition closes the editor. A refused one leaves it VISIBLE, as the next test
		// shows.
		assertEquals(View.GONE, d.findViewById(R.id.Container).getVisibility());
		// Row 3 of "a b g v co jp int x" is "v".
		row(d, 3, R.id.EditButton);
		assertEquals("v", ((EditText) d.findViewById(R.id.BoardPath)).getText().toString());
		edit(d, "v", "Vidya");
		// Deleting "a" shifts "v" from index 3 to index 2, which is why its new title is read at
		// position 2.
		row(d, 0, R.id.DeleteButton);
		assertEquals("b g v co jp int x", listed(d));
		assertEquals("Vidya", title(d, 2));

		d.findViewById(R.id.OKButton).performClick();
		waitUntilClosed(d);
		// OK writes the dialog's order as table rows, while the home tab sorts the same boards by
		// path.
		assertEquals("b g v co jp int x", stored(1));
		assertEquals("b co g int jp v x", home());
	}

	@Test
	public void aListedPathIsRefusedAndCancelKeepsTheTable() throws Exception {
		Dialog d = open();
		d.findViewById(R.id.AddButton).performClick();
		// "B" is refused although the list only holds "b", so the path comparison ignores case.
		edit(d, "B", "Another");
		// The editor stays open and nothing is added
		assertEquals(View.VISIBLE, d.findViewById(R.id.Container).getVisibility());
		assertEquals("a b co g int jp v", listed(d));
		edit(d, "n", "New");
		// Row 1 is "b". Cancel below discards both this deletion and the added "n".
		row(d, 1, R.id.DeleteButton);
		d.findViewById(R.id.CancelButton).performClick();
		idle();
		assertFalse(d.isShowing());
		assertEquals("a b g v co jp int", stored(1));
	}

	@Test
	public void anOpenEditSurvivesADeleteAboveItAndAChanSwitch() throws Exception {
		Dialog d = open();
		// Row 6 is "v". Deleting "a" while the editor is open moves "v" to index 5, and the save
		// still lands on it.
		row(d, 6, R.id.EditButton);
		row(d, 0, R.id.DeleteButton);
		edit(d, "v", "Vidya");
		assertEquals("b co g int jp v", listed(d));
		assertEquals("Vidya", title(d, 5));
		// the other chan's list while editing: the edit is added there
		row(d, 5, R.id.EditButton);
		// Switching chans with the editor open makes the save add "v" to the other chan's list "a
		// b mu".
		d.findViewById(R.id.ChanChoser).performClick();
		edit(d, "v", "Vidya");
		assertEquals("a b mu v", listed(d));
	}

	@Test
	public void favouritesAreKeptAcrossOkAndDownloadInTheirOwnChan() throws Exception {
		StubServer.ensureRunning();
		// Built before open, so the database exists for the favourite marks below.
		m = Robolectric.buildActivity(main.class).setup().get();
		for (String path : new String[] { "b", "g" })
			main.getDB().execSQL("UPDATE Boards SET fav=1 WHERE chan=1 AND path=?", new String[] { path });
		Dialog d = open();
		// Row 3 of the sorted list is "g". Renamed to "gd", it keeps its favourite mark.
		row(d, 3, R.id.EditButton);
		edit(d, "gd", "Renamed");
		d.findViewById(R.id.OKButton).performClick();
		waitUntilClosed(d);
		assertEquals("a b* co gd* int jp v", stored(1));
		// Chan 2's rows are untouched by OK on chan 1.
		assertEquals("b mu a", stored(2));

		// A downloaded list carries no marks: the ones the list had are put back by path
		d = open();
		d.findViewById(R.id.DownloadButton).performClick();
		waitUntilClosed(ShadowDialog.getLatestDialog());
		d.findViewById(R.id.OKButton).performClick();
		waitUntilClosed(d);
		// Marks return by path. "b" is starred again, but "g" is not, because the marked path had
		// become "gd".
		assertEquals("a b* g v co jp int", stored(1));
		assertEquals("b mu a", stored(2));
	}

	@Test
	public void newestFirstOrderListsTheBoardsLastAddedFirst() throws Exception {
		// Order "3" lists the boards newest first, the reverse of the table order "a b g v co jp
		// int".
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("board_order", "3").commit();
		Dialog d = open();
		assertEquals("int jp co v g b a", home());
		assertEquals("int jp co v g b a", listed(d));
		d.findViewById(R.id.AddButton).performClick();
		edit(d, "x", "Extra");
		d.findViewById(R.id.OKButton).performClick();
		waitUntilClosed(d);
		// "x" is the last row inserted, so under this order it leads.
		assertEquals("x", listed(open()).split(" ")[0]);
	}

	/** Opens the manager as the user does: the home tab's menu, "Manage Boards". */
	Dialog open() {
		if (m == null)
			m = Robolectric.buildActivity(main.class).setup().get();
		m.findViewById(R.id.MenuButton).performClick();
		idle();
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tracks);
		// Clicks every item whose text matches; there is no break.
		for (int i = 0; i < items.getChildCount(); i++)
			if (((TextView) items.getChildAt(i)).getText().toString().equals("Manage Boards"))
				items.getChildAt(i).performClick();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof BoardsManager && d.isShowing());
		return d;
	}

	/** The boards the home tab lists. */
	String home() {
		// Page 0 of the pager's adapter is the home tab's ListFragment.
		return paths(((ListFragment) ((MainFragmentStatePagerAdapter) ((ViewPager) m.findViewById(R.id.viewPager))
				.getAdapter()).get(0)).getListView().getAdapter());
	}

	/** Types into the editor and presses its save button (the add button while it is open). */
	static void edit(Dialog d, String path, String name) {
		((EditText) d.findViewById(R.id.BoardPath)).setText(path);
		((EditText) d.findViewById(R.id.BoardName)).setText(name);
		d.findViewById(R.id.AddButton).performClick();
	}

	static void row(Dialog d, int position, int button) {
		ListView list = (ListView) d.findViewById(R.id.listView1);
		// With a null convertView the adapter builds a fresh row for that position, whose button
		// acts on that position even though the row is not attached to the list.
		list.getAdapter().getView(position, null, list).findViewById(button).performClick();
	}

	static String listed(Dialog d) {
		return paths(((ListView) d.findViewById(R.id.listView1)).getAdapter());
	}

	static String paths(Adapter a) {
		String s = "";
		for (int i = 0; i < a.getCount(); i++)
			s += " " + ((Board) a.getItem(i)).path;
		// trim drops the leading space; an empty adapter gives "".
		return s.trim();
	}

	static String title(Dialog d, int position) {
		return ((Board) ((ListView) d.findViewById(R.id.listView1)).getAdapter().getItem(position)).title;
	}

	/** The chan's rows in table order, favourites starred. */
	static String stored(int chan) {
		// ORDER BY rowid gives insertion order, and each row with fav=1 gets a "*".
		Cursor c = main.getDB().rawQuery("SELECT path, fav FROM Boards WHERE chan=? ORDER BY rowid",
				new String[] { String.valueOf(chan) });
		String s = "";
		while (c.moveToNext())
			s += " " + c.getString(0) + (c.getInt(1) == 1 ? "*" : "");
		c.close();
		return s.trim();
	}

	static void waitUntilClosed(Dialog d) throws InterruptedException {
		// Up to 300 rounds of 100 ms (about 30 s), turning the main looper between sleeps, before
		// the assertion fails.
		for (int i = 0; i < 300 && d.isShowing(); i++) {
			Thread.sleep(100);
			idle();
		}
		assertFalse(d.isShowing());
	}

	static void idle() {
		// Runs only the tasks already posted to the main looper; it does not wait for background
		// threads.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
