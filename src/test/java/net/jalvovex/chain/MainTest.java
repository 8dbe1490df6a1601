/*
 * Drives the main activity under Robolectric through what a user does: the first start and its
 * setup wizard, the home tab, the tab drawer, the add-tab dialog, the tab menu, session restore,
 * the back button, screenshots and the cleaning task. The static helpers find the open tabs
 * through the view pager's adapter, lay out list rows so they can be tapped, and open the popup
 * menu to tap an item by its title. All tests read and write the database from main.getDB() and
 * the default shared preferences, so assertions on rows and preference keys check what the tapped
 * views stored. Most taps are followed by idle(), because they post work to the main looper that
 * must run before anything is asserted.
 */
package net.jalvovex.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;

import net.jalvovex.chain.adapters.MainFragmentStatePagerAdapter;
import net.jalvovex.chain.dialogs.AddTabDialog;
import net.jalvovex.chain.dialogs.BoardsManager;
import net.jalvovex.chain.dialogs.SaveCurrentThemeDialog;
import net.jalvovex.chain.fragments.BoardFragment;
import net.jalvovex.chain.fragments.CatalogFragment;
import net.jalvovex.chain.fragments.HomeFragment;
import net.jalvovex.chain.fragments.ThreadFragment;
import net.jalvovex.chain.fragments.WHFragment;
import net.jalvovex.chain.quicksettings.QuickSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainTest extends ChainTest {

	/**
	 * Runs the tasks queued on the main looper, so work posted by a click or a page change has
	 * finished before the caller asserts.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The pager's adapter holds the open tabs in order, and get(i) returns the fragment of tab i.
	 */
	static MainFragmentStatePagerAdapter tabs(main m) {
		return (MainFragmentStatePagerAdapter) ((ViewPager) m.findViewById(R.id.viewPager)).getAdapter();
	}

	/**
	 * Pairs main's selected page number with the adapter, so tests see the fragment of the tab on
	 * screen.
	 */
	static Fragment current(main m) {
		return tabs(m).get(m.getCurrentPageNr());
	}

	/** The home tab's board list (the pager makes its views anew as tabs change). */
	static ListView boards(main m) {
		// The cast assumes the home fragment stays at index 0 of the adapter.
		return ((HomeFragment) tabs(m).get(0)).getListView();
	}

	/** The row of a list as the screen shows it, laid out first if need be. */
	static View row(ListView list, int i) {
		idle();
		// A ListView only creates its child views during layout, so an explicit 480 by 2000 pass
		// is made when row i does not exist yet; getChildAt still returns null if the list holds
		// fewer rows.
		if (list.getChildCount() <= i) {
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 2000);
		}
		return list.getChildAt(i);
	}

	/** Opens the tab menu with the menu button and taps the item titled so. */
	static void menu(main m, String item) {
		m.findViewById(R.id.MenuButton).performClick();
		// The menu is taken as the application's most recently shown popup, so it must be the one
		// the button click just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup items = (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
		// Each child of the tracks container is a TextView, matched by its exact text.
		for (int i = 0; i < items.getChildCount(); i++)
			if (((TextView) items.getChildAt(i)).getText().toString().equals(item)) {
				items.getChildAt(i).performClick();
				idle();
				return;
			}
		// An unknown title fails the test rather than being skipped, so a renamed item shows up
		// here.
		throw new AssertionError("no menu item " + item);
	}

	@Test
	public void firstStartSeedsBoardsWritesThemesAndOpensTheWizard() {
		// setup() takes main through create, start and resume on an empty database, which counts
		// as the first start.
		ActivityController<main> controller = Robolectric.buildActivity(main.class).setup();
		main m = controller.get();

		Cursor c = main.getDB().rawQuery("SELECT chan, path FROM Boards ORDER BY chan", null);
		// The ten seeded boards, ordered by chan, begin with chan 1 and path a.
		assertEquals(10, c.getCount());
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		assertEquals("a", c.getString(1));
		c.close();
		assertTrue(new File(SaveCurrentThemeDialog.getThemeFolder(), "Dark.chaintheme").exists());
		assertTrue(new File(SaveCurrentThemeDialog.getThemeFolder(), "Light.chaintheme").exists());
		// The wizard is launched with the extra first set to true.
		Intent wizard = shadowOf(m).getNextStartedActivity();
		assertEquals(QuickSettingsActivity.class.getName(), wizard.getComponent().getClassName());
		assertTrue(wizard.getBooleanExtra("first", false));
		// Tools.setValues picked the phone layout, the text size and the icon set by their ids.
		assertEquals(R.layout.main, main.layout_main);
		assertEquals(R.style.ThemeSizeMedium, main.theme);
		// On the first start only the home tab is open.
		assertEquals(1, ((ViewPager) m.findViewById(R.id.viewPager)).getAdapter().getCount());

		// The wizard's pages, as the user goes through them: a scheme, boards, auto-updater, done.
		QuickSettingsActivity q = Robolectric.buildActivity(QuickSettingsActivity.class, wizard).setup().get();
		ViewPager pages = (ViewPager) q.findViewById(R.id.viewPager);
		// Picking the Dark scheme moves the wizard to page 1 and already writes that scheme's text
		// colour into main's static field.
		q.findViewById(R.id.Dark).performClick();
		idle();
		assertEquals(1, pages.getCurrentItem());
		assertEquals(0xFF8E8E8E, main.text_color);
		// The boards page is skipped by setting the pager directly; Ok on page 2 then moves to the
		// last page.
		pages.setCurrentItem(2);
		idle();
		q.findViewById(R.id.Ok).performClick();
		idle();
		assertEquals(3, pages.getCurrentItem());
		q.findViewById(R.id.Close).performClick();
		assertTrue(q.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(q).getResultCode());
		// Activities built separately are not linked by Robolectric, so the wizard's result is
		// delivered to main by hand before the first run is destroyed.
		shadowOf(m).receiveResult(wizard, Activity.RESULT_OK, null);
		controller.pause().stop().destroy();

		// The next start opens main on the home tab, without the wizard.
		m = Robolectric.buildActivity(main.class).setup().get();
		// No started activity means the wizard was not launched again, which depends on what the
		// first run stored.
		assertNull(shadowOf(m).getNextStartedActivity());
		assertTrue(current(m) instanceof HomeFragment);
	}

	@Test
	public void homeTabsAddDialogAndTabMenuAsTheUserRunsThem() throws Exception {
		StubServer.ensureRunning();
		main m = Robolectric.buildActivity(main.class).setup().get();
		HomeFragment home = (HomeFragment) current(m);
		// The home list shows seven boards for chan 1; the three shown later for chan 2 make up
		// the ten seeded rows.
		assertEquals(7, boards(m).getAdapter().getCount());

		// J2: a tap opens the board, a long-press opens one in the background, the grid icon a catalog.
		row(boards(m), 0).performClick();
		idle();
		assertTrue(current(m) instanceof BoardFragment);
		assertEquals("/a/ - Anime & Manga", current(m).getArguments().getString("Title"));
		// The app icon returns to the home tab at page 0.
		m.findViewById(R.id.AppIconImageView).performClick();
		assertEquals(0, m.getCurrentPageNr());
		// A long-press adds the board as a tab but leaves page 0 selected.
		row(boards(m), 1).performLongClick();
		assertEquals(0, m.getCurrentPageNr());
		assertEquals("b", tabs(m).get(1).getArguments().getString("path"));
		row(boards(m), 2).findViewById(R.id.CatalogButton).performClick();
		idle();
		assertTrue(current(m) instanceof CatalogFragment);
		// Home, two boards and one catalog make four tabs.
		assertEquals(4, tabs(m).size());
		// The session follows the tabs.
		Cursor c = main.getDB().rawQuery("SELECT type, path FROM Session", null);
		assertEquals(4, c.getCount());
		c.close();

		// The star moves a board in and out of the favourites; the chan toggle and default tab.
		m.findViewById(R.id.AppIconImageView).performClick();
		// Starring the fourth row adds it to the favourites; a long-press on the favourites tab
		// shows that list and stores it as the default tab under deftab.
		row(boards(m), 3).findViewById(R.id.FavButton).performClick();
		home.getView().findViewById(R.id.FavBoardsTab).performLongClick();
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(m).getString("deftab", "0"));
		assertEquals(1, boards(m).getAdapter().getCount());
		// Unstarring from the favourites list removes the row at once, leaving the list empty.
		row(boards(m), 0).findViewById(R.id.FavButton).performClick();
		assertEquals(0, boards(m).getAdapter().getCount());
		// The chan chooser switches the home list to chan 2 and stores that under
		// chan_homefragment.
		home.getView().findViewById(R.id.ChanChoser).performClick();
		home.getView().findViewById(R.id.AllBoardsTab).performClick();
		assertEquals(3, boards(m).getAdapter().getCount());
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(m).getInt("chan_homefragment", 1));

		// J3: the drawer's tab list switches and closes tabs, its + opens the add-tab dialog.
		ListView list = (ListView) m.findViewById(R.id.TabsList);
		// Rows of the drawer list follow the tab order: tapping row 2 selects page 2, and its
		// close button takes the tabs from four to three.
		row(list, 2).findViewById(R.id.TabContainer).performClick();
		assertEquals(2, m.getCurrentPageNr());
		row(list, 2).findViewById(R.id.CloseTabButton).performClick();
		assertEquals(3, tabs(m).size());
		// Row 0 is the home tab, whose close button opens the add-tab dialog instead of closing
		// anything.
		row(list, 0).findViewById(R.id.CloseTabButton).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		assertTrue(add instanceof AddTabDialog);
		// J4: an empty path opens nothing; a path a board, a path and number a thread.
		add.findViewById(R.id.AddDialogAdd).performClick();
		assertTrue(add.isShowing());
		((EditText) add.findViewById(R.id.AddDialogPath)).setText("g");
		((EditText) add.findViewById(R.id.AddDialogNo)).setText("123");
		// A path and a thread number together open a thread tab carrying that number.
		add.findViewById(R.id.AddDialogAdd).performClick();
		idle();
		assertFalse(add.isShowing());
		assertTrue(current(m) instanceof ThreadFragment);
		assertEquals("123", current(m).getArguments().getString("no"));

		// J8: each tab type's menu, each item reaching its handler.
		menu(m, "Watch thread");
		assertTrue(Tools.isInWatchList(1, "g", "123"));
		menu(m, "Copy thread url");
		ClipboardManager clip = (ClipboardManager) m.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied address is built from the tab's path and thread number.
		assertEquals("https://boards.4chan.org/g/res/123", clip.getPrimaryClip().getItemAt(0).getText().toString());
		menu(m, "Open in browser");
		assertEquals(Intent.ACTION_VIEW, shadowOf(m).getNextStartedActivity().getAction());
		menu(m, "Download images");
		// Downloading images starts the ImageDownloader activity.
		assertEquals(ImageDownloader.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		menu(m, "UnWatch thread");
		assertFalse(Tools.isInWatchList(1, "g", "123"));

		m.findViewById(R.id.AppIconImageView).performClick();
		// From the home tab, the reply button opens the watch list fragment and the refresh button
		// opens the one titled History.
		m.findViewById(R.id.ReplyButton).performClick();
		assertTrue(current(m) instanceof WHFragment);
		menu(m, "Clear WatchList");
		m.findViewById(R.id.AppIconImageView).performClick();
		m.findViewById(R.id.RefreshButton).performClick();
		assertEquals("History", current(m).getArguments().getString("Title"));
		menu(m, "Clear History");

		m.findViewById(R.id.AppIconImageView).performClick();
		row(boards(m), 0).performClick();
		idle();
		// On a board tab, Enable Pages switches main into paged mode; Sort By and Search only have
		// to be found and tapped.
		menu(m, "Enable Pages");
		assertTrue(m.isPaged());
		menu(m, "Filter Manager");
		assertEquals(FilterManager.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		menu(m, "Catalog");
		assertTrue(current(m) instanceof CatalogFragment);
		menu(m, "Sort By");
		menu(m, "Search");
		menu(m, "Catalog off");
		// Catalog off turns the catalog tab back into a board tab.
		assertTrue(current(m) instanceof BoardFragment);

		m.findViewById(R.id.AppIconImageView).performClick();
		// The menu key opens the same menu.
		m.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		menu(m, "Manage Boards");
		assertTrue(ShadowDialog.getLatestDialog() instanceof BoardsManager);
		menu(m, "Settings");
		assertEquals(SettingsMain.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

		// J7: a long-press on the app icon saves the screen under the screenshot folder.
		m.findViewById(R.id.AppIconImageView).performLongClick();
		// The screenshot is written as one png file under Chain/Screenshots on external storage.
		String[] shots = new File(Environment.getExternalStorageDirectory(), "Chain/Screenshots").list();
		assertEquals(1, shots.length);
		assertTrue(shots[0].endsWith(".png"));

		// J6: Exit asks; its choices are saved and main finishes.
		menu(m, "Exit");
		Dialog exit = ShadowDialog.getLatestDialog();
		// Ticking Clear_History before ExitButton stores clear_history as true, and main finishes.
		exit.findViewById(R.id.Clear_History).performClick();
		exit.findViewById(R.id.ExitButton).performClick();
		idle();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(m).getBoolean("clear_history", false));
		assertTrue(m.isFinishing());
	}

	@Test
	public void screenshotAfterTurningTheScreen() throws Exception {
		StubServer.ensureRunning();
		ActivityController<main> controller = Robolectric.buildActivity(main.class).setup();
		// Adding the land qualifier and sending a configuration change takes main through a
		// rotation, after which the long-press must still write exactly one screenshot.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		idle();
		controller.get().findViewById(R.id.AppIconImageView).performLongClick();
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Chain/Screenshots").list().length);
	}

	/**
	 * Replaces every Session row with the given (type, chan, path, title) rows, which main reads
	 * back on its next start.
	 */
	static void session(Object[]... rows) {
		main.getDB().delete("Session", null, null);
		for (Object[] r : rows)
			main.getDB().execSQL("INSERT INTO Session (type, chan, path, title) VALUES (?, ?, ?, ?)", r);
	}

	static main start(String sessionType) {
		// commit() writes session_type synchronously, so main reads the new mode when it is built
		// on the next line.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("session_type", sessionType).commit();
		return Robolectric.buildActivity(main.class).setup().get();
	}

	@Test
	public void sessionIsRestoredSilentlyThroughTheDialogOrNotPerSessionType() throws Exception {
		StubServer.ensureRunning();
		// main is created once, without being shown, before session() writes its rows through
		// main.getDB().
		Robolectric.buildActivity(main.class).create();
		// Type 0 is the Home tab, type 1 a board and type 4 History, as their titles show.
		Object[] home = { 0, 0, null, "Home" }, board = { 1, 1, "g", "/g/ - Technology" }, history = { 4, 0, null, "History" };
		session(home, board, history);
		// Mode 2 restores all three tabs with no dialog.
		main m = start("2");
		assertEquals(3, tabs(m).size());
		assertTrue(tabs(m).get(1) instanceof BoardFragment);
		assertNull(ShadowDialog.getLatestDialog());

		// Ask: the unticked row is dropped, the ticked ones restored.
		m = start("1");
		// In mode 1 no tab opens until the restore dialog is answered.
		assertEquals(0, tabs(m).size());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof RestoreSessionDialog);
		ListView rows = (ListView) dialog.findViewById(R.id.SessionList);
		// Tapping row 2 unticks History, so only Home and the board on path g come back.
		row(rows, 2).findViewById(R.id.Container).performClick();
		dialog.findViewById(R.id.RestoreButton).performClick();
		idle();
		assertEquals(2, tabs(m).size());
		assertEquals("g", tabs(m).get(1).getArguments().getString("path"));

		// Ask, then a new session: home alone.
		session(home, board, history);
		m = start("1");
		// A new session opens the home tab alone.
		ShadowDialog.getLatestDialog().findViewById(R.id.NewSeesionButton).performClick();
		idle();
		assertEquals(1, tabs(m).size());

		// Off: home alone, and the stored session becomes that.
		session(home, board, history);
		// Mode 0 opens home alone and rewrites Session to that single row.
		m = start("0");
		assertEquals(1, tabs(m).size());
		Cursor c = main.getDB().rawQuery("SELECT type FROM Session", null);
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void backClosesOrMovesLeftAndTwiceOnHomeWithinTwoSecondsExits() throws Exception {
		StubServer.ensureRunning();
		main m = Robolectric.buildActivity(main.class).setup().get();
		// Both boards are opened as tabs, so three tabs are open before the first back press.
		m.OpenBoard(1, "a", "Anime & Manga", true);
		m.OpenBoard(1, "b", "Random", true);
		// While back_btn_close_tabs is set, back closes the current tab: three tabs become two and
		// page 1 is selected.
		m.onBackPressed();
		assertEquals(2, tabs(m).size());
		assertEquals(1, m.getCurrentPageNr());
		main.back_btn_close_tabs = false;
		// With the flag cleared, back keeps the tabs and moves one page to the left.
		m.onBackPressed();
		assertEquals(2, tabs(m).size());
		assertEquals(0, m.getCurrentPageNr());

		// The first press on home only arms the exit; idleFor moves the looper's clock on by three
		// seconds, so the next press arms it again rather than exiting, and only the press after
		// that finishes main.
		m.onBackPressed();
		assertFalse(m.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		m.onBackPressed();
		assertFalse(m.isFinishing());
		m.onBackPressed();
		assertTrue(m.isFinishing());
	}

	@Test
	public void cleaningExpiresOldHistoryAndDropsOrphanPostsAndUnneededFiles() throws Exception {
		main m = Robolectric.buildActivity(main.class).create().get();
		// old is four days earlier, in seconds; thread 1 is an old history entry (w 0, h 1),
		// thread 2 a current one and thread 3 an old watched one (w 1, h 0).
		long now = System.currentTimeMillis() / 1000, old = now - 4 * 86400;
		main.getDB().execSQL("INSERT INTO WH (chan, path, no, time, w, h) VALUES (1, 'g', '1', ?, 0, 1), (1, 'g', '2', ?, 0, 1), (1, 'g', '3', ?, 1, 0)",
				new Object[] { old, now, old });
		for (int tno = 1; tno <= 3; tno++)
			main.getDB().execSQL("INSERT INTO Posts (chan, path, tno, no, json) VALUES (1, 'g', ?, ?, ?)",
					new Object[] { tno, tno, "{\"no\":" + tno + ",\"tim\":10" + tno + ",\"ext\":\".png\"}" });
		String[] names = { "101s.jpg", "101.png", "102s.jpg", "102.png", "103s.jpg", "103.webm" };
		for (String name : names)
			new File(main.imgdir, name).createNewFile();

		// get() blocks until the task has finished, so the checks below see its result.
		new CleaningTask(m, true).execute().get();

		// Only thread 1 is removed: thread 2 is recent and thread 3, though just as old, is
		// watched, so rows 2 and 3 remain.
		Cursor c = main.getDB().rawQuery("SELECT no FROM WH ORDER BY no", null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("2", c.getString(0));
		c.close();
		c = main.getDB().rawQuery("SELECT tno FROM Posts ORDER BY tno", null);
		// The post of thread 1 goes with its history row, leaving two posts.
		assertEquals(2, c.getCount());
		c.close();
		// Files still named by a stored post are kept, thumbnails too; the expired thread's go.
		assertEquals("[102.png, 102s.jpg, 103.webm, 103s.jpg]", new java.util.TreeSet<>(java.util.Arrays.asList(main.imgdir.list())).toString());
	}
}
