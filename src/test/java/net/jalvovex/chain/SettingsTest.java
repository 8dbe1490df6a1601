/*
 * Drives the settings screens under Robolectric the way a user reaches them from main: the
 * quick-settings wizard main starts on first run and its fuller form from a long press, the
 * preference screen opened from the tab menu, and the mascot dialog opened by tapping the mascot.
 * Each test builds main, takes the intent main started, builds that activity from it, acts on its
 * views, then passes the result back with receiveResult and checks main's static fields and the
 * default preferences. The main looper is paused, so each action is followed by idle before its
 * effects are read.
 */
package net.jalvovex.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import net.jalvovex.chain.dialogs.BoardsManager;
import net.jalvovex.chain.dialogs.ChoserDialog;
import net.jalvovex.chain.dialogs.DrawableSelector;
import net.jalvovex.chain.dialogs.PassLoginDialog;
import net.jalvovex.chain.dialogs.SaveCurrentThemeDialog;
import net.jalvovex.chain.quicksettings.QuickSettingsActivity;
import net.jalvovex.chain.quicksettings.ThemeCreatorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J31 settings screen, J32 quick-settings wizard, J36 mascot, each from main as the user opens them. */
public class SettingsTest extends ChainTest {

	/**
	 * Advances the main looper five times by 300 ms, 1.5 s in all, so work posted with short
	 * delays has run before the caller asserts; a single idle would only run what is already due.
	 */
	static void idle() {
		for (int i = 0; i < 5; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/**
	 * The application's default preferences, which the settings screens write and the assertions
	 * read.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Types a colour into the picker dialog that is showing and closes it with the new colour. */
	static void pickColor(String hex) {
		// Takes whatever dialog was shown last, so the caller must have just opened the colour
		// picker.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.hex_val)).setText(hex);
		// Clicking the new-colour panel accepts the typed value; the idle that follows lets the
		// dialog close and its listener store the colour.
		d.findViewById(R.id.new_color_panel).performClick();
		idle();
	}

	/** Taps the row of a preference in the settings list. */
	static void tap(SettingsMain s, String key) {
		// Matches adapter items by reference against findPreference(key) and clicks that position.
		ListView list = s.getListView();
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) == s.findPreference(key)) {
				list.performItemClick(null, i, 0);
				idle();
				return;
			}
		// Reached only when no row of the list holds that preference, such as a misspelled key;
		// the key becomes the failure message.
		fail(key);
	}

	/**
	 * First run: main starts a four-page wizard by itself, and its choices reach main only once
	 * the result is delivered. A long press on the menu button then starts a six-page version
	 * whose colours and pattern are checked the same way.
	 */
	@Test
	public void wizardFirstStartPagesThenTheFullSetFromALongPressOnTheMenuButton() {
		main m = Robolectric.buildActivity(main.class).setup().get();
		// Kept so that receiveResult can later be matched to this request.
		Intent first = shadowOf(m).getNextStartedActivity();
		QuickSettingsActivity q = Robolectric.buildActivity(QuickSettingsActivity.class, first).setup().get();
		ViewPager pager = (ViewPager) q.findViewById(R.id.viewPager);
		assertEquals(4, pager.getAdapter().getCount());
		// Back on the first page leaves the wizard open.
		q.onBackPressed();
		assertFalse(q.isFinishing());
		// Choosing the light theme moves the pager on to page 1 without a swipe.
		q.findViewById(R.id.Light).performClick();
		idle();
		assertEquals(1, pager.getCurrentItem());
		q.findViewById(R.id.BoardsManager).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof BoardsManager);
		// Dismissed so that later getLatestDialog calls return newer dialogs.
		ShadowDialog.getLatestDialog().dismiss();
		pager.setCurrentItem(2);
		idle();
		((EditText) q.findViewById(R.id.AutoUpdaterInterval)).setText("5");
		((CheckBox) q.findViewById(R.id.AutoUpdaterEnabled)).setChecked(false);
		// Ok stores the updater page and moves on to the last page, index 3.
		q.findViewById(R.id.Ok).performClick();
		idle();
		assertEquals(3, pager.getCurrentItem());
		// Close finishes the wizard; Robolectric does not deliver its result to main, so the next
		// lines pass the result code on by hand.
		q.findViewById(R.id.Close).performClick();
		assertTrue(q.isFinishing());
		shadowOf(m).receiveResult(first, shadowOf(q).getResultCode(), null);
		idle();
		// The interval typed as 5 arrives in main as 10 and the unchecked box as disabled, while
		// the light theme gave a white background and the kindajean pattern.
		assertEquals(10, main.autoupdater_refresh_interval);
		assertFalse(main.autoupdater_enabled);
		assertEquals(0xFFFFFFFF, main.bg_color);
		assertEquals(R.drawable.pattern_kindajean_xml, main.bg);

		m.findViewById(R.id.MenuButton).performLongClick();
		Intent full = shadowOf(m).getNextStartedActivity();
		q = Robolectric.buildActivity(QuickSettingsActivity.class, full).setup().get();
		pager = (ViewPager) q.findViewById(R.id.viewPager);
		// The long-press intent opens the wizard with six pages.
		assertEquals(6, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		idle();
		q.findViewById(R.id.MainColor).performClick();
		// A dark main colour, #202020, switches icons_light on.
		pickColor("#202020");
		assertTrue(prefs().getBoolean("icons_light", false));
		q.findViewById(R.id.SecColor).performClick();
		pickColor("#0000FF");
		// The typed #0000FF is stored with full alpha as 0xFF0000FF, and the secondary colour also
		// sets post_links_color.
		assertEquals(0xFF0000FF, prefs().getInt("post_links_color", 0));
		// Row 3 of the pattern list is chosen; after the result it shows up in main.bg as the
		// light escheresque pattern.
		q.findViewById(R.id.Pattern).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.List)).performItemClick(null, 3, 0);
		q.findViewById(R.id.GreenTextColor).performClick();
		pickColor("#00FF00");
		pager.setCurrentItem(2);
		idle();
		q.findViewById(R.id.ThemeCreatorThread).performClick();
		// The thread theme creator is started with tpost false, and the creator stays open when
		// built from that intent.
		Intent creator = shadowOf(q).getNextStartedActivity();
		assertFalse(creator.getBooleanExtra("tpost", true));
		assertFalse(Robolectric.buildActivity(ThemeCreatorActivity.class, creator).setup().get().isFinishing());
		// Back ends the wizard here, and the colours set so far still reach main through its
		// result.
		q.onBackPressed();
		shadowOf(m).receiveResult(full, shadowOf(q).getResultCode(), null);
		idle();
		assertEquals(0xFF202020, main.bg_color);
		assertEquals(0xFF0000FF, main.sec_color);
		assertEquals(0xFF00FF00, prefs().getInt("post_greentext_color", 0));
		assertEquals(R.drawable.pattern_escheresque_light_xml, main.bg);
	}

	/**
	 * Opens settings from the SETTINGS item of the tab menu, checks what each preference row
	 * starts or shows, checks how colours cascade, then Back returns RESULT_OK and main takes up
	 * layout, text size, paging, folder and colours.
	 */
	@Test
	public void settingsFromTheTabMenuOpenEveryHandlerAndApplyOnBack() throws Exception {
		main m = Robolectric.buildActivity(main.class).setup().get();
		// Drops the wizard intent of the first run, so the next started activity is the settings
		// one.
		shadowOf(m).getNextStartedActivity();
		m.findViewById(R.id.MenuButton).performClick();
		idle();
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tracks);
		// Each popup row carries its ActionItem as its tag; the row whose actionId is SETTINGS is
		// clicked.
		for (int i = 0; i < items.getChildCount(); i++)
			if (((ActionItem) items.getChildAt(i).getTag()).actionId == main.SETTINGS)
				items.getChildAt(i).performClick();
		Intent settings = shadowOf(m).getNextStartedActivity();
		SettingsMain s = Robolectric.buildActivity(SettingsMain.class, settings).setup().get();
		idle();
		// The about row's summary is the installed package's versionName.
		assertEquals(m.getPackageManager().getPackageInfo(m.getPackageName(), 0).versionName,
				s.findPreference("about").getSummary());

		tap(s, "mascot_edit");
		assertEquals(MascotDialog.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		tap(s, "theme_creator_board");
		// The board and thread creator rows differ in the tpost extra, true for the board one.
		assertTrue(shadowOf(s).getNextStartedActivity().getBooleanExtra("tpost", false));
		tap(s, "theme_creator_thread");
		assertFalse(shadowOf(s).getNextStartedActivity().getBooleanExtra("tpost", true));
		// Pairs of preference key and the dialog class its tap must show; the key also serves as
		// the assertion message.
		Object[][] dialogs = { { "PASS", PassLoginDialog.class }, { "bg_pattern", PatternDialog.class },
				{ "BoardManager", BoardsManager.class }, { "theme", ChoserDialog.class },
				{ "SaveCurrentTheme", SaveCurrentThemeDialog.class }, { "thread_bg", DrawableSelector.class },
				{ "thread_info_bg", DrawableSelector.class }, { "thread_menu_button_bg", DrawableSelector.class },
				{ "post_bg", DrawableSelector.class }, { "post_info_bg", DrawableSelector.class },
				{ "post_menu_button_bg", DrawableSelector.class } };
		for (Object[] d : dialogs) {
			tap(s, (String) d[0]);
			assertEquals(d[0].toString(), d[1], ShadowDialog.getLatestDialog().getClass());
			// Dismissed so the next pair's getLatestDialog sees its own dialog.
			ShadowDialog.getLatestDialog().dismiss();
		}

		// Colours cascade only into the sections that follow the main colours.
		tap(s, "board_autoupdate_colors");
		// The thread link colour after the board_autoupdate_colors tap is the baseline the later
		// colour picks must leave unchanged.
		int boardLinks = prefs().getInt("thread_links_color", 0);
		tap(s, "seccolor_picker");
		pickColor("#00FF00");
		tap(s, "textcolor_picker");
		pickColor("#101010");
		// With board_autoupdate_colors tapped, thread_links_color keeps its baseline and
		// thread_text_color does not take #101010, while each of the five post_ keys below takes
		// the green and post_text_color takes the text colour.
		assertEquals(boardLinks, prefs().getInt("thread_links_color", 0));
		assertNotEquals(0xFF101010, prefs().getInt("thread_text_color", 0));
		for (String key : new String[] { "post_links_color", "post_no_color_picker", "post_bg_color", "post_info_bg_color", "post_menu_button_bg_color" })
			assertEquals(key, 0xFF00FF00, prefs().getInt(key, 0));
		assertEquals(0xFF101010, prefs().getInt("post_text_color", 0));

		// TabletMode and paged are toggled by their taps, as main.layout_main and main.paged show
		// after the result.
		tap(s, "TabletMode");
		tap(s, "paged");
		tap(s, "text_size");
		((AlertDialog) ((DialogPreference) s.findPreference("text_size")).getDialog()).getListView().performItemClick(null, 3, 0);
		idle();
		tap(s, "image_download_location");
		((EditTextPreference) s.findPreference("image_download_location")).getEditText().setText("Saves");
		((AlertDialog) ((DialogPreference) s.findPreference("image_download_location")).getDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the name Saves creates that directory under external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Saves").isDirectory());

		s.onBackPressed();
		// Back sets RESULT_OK; main is then handed that result by hand.
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		shadowOf(m).receiveResult(settings, Activity.RESULT_OK, null);
		idle();
		// Tablet mode in portrait selects main_tablet_portret.
		assertEquals(R.layout.main_tablet_portret, main.layout_main);
		assertEquals(R.style.ThemeSizeLarge, main.theme);
		assertTrue(main.paged);
		assertEquals("Saves", main.ChainFolder);
		assertEquals(0xFF00FF00, main.sec_color);
		// The thread link colour in main follows the secondary colour, while the board link colour
		// keeps the baseline read before the picks.
		assertEquals(0xFF00FF00, main.thread_text_link_color);
		assertEquals(boardLinks, main.board_text_link_color);
		// Either the drawer or the tabs list must exist in main's layout after the settings are
		// applied.
		assertTrue(m.findViewById(R.id.drawer_layout) != null || m.findViewById(R.id.TabsList) != null);
	}

	/**
	 * The mascot starts at bottom right with rb9 checked. A PNG picked through FilePicker with rb1
	 * moves it to top left as type 1; a pick naming a missing file keeps that picture; a pack
	 * reply sets type 2; unchecking ShowMascot hides it.
	 */
	@Test
	public void mascotFromAPictureThroughTheFilePickerAtTopLeft() throws Exception {
		main m = Robolectric.buildActivity(main.class).setup().get();
		shadowOf(m).getNextStartedActivity();
		View mascot = m.findViewById(R.id.Mascot);
		int[] rules = ((RelativeLayout.LayoutParams) mascot.getLayoutParams()).getRules();
		// getRules holds a nonzero entry for each rule that is set.
		assertTrue(rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0 && rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
		mascot.performClick();
		Intent open = shadowOf(m).getNextStartedActivity();
		MascotDialog d = Robolectric.buildActivity(MascotDialog.class, open).setup().get();
		assertTrue(((RadioButton) d.findViewById(R.id.rb9)).isChecked());

		// With checkActivities on, a start that no activity resolves throws, and the dialog
		// reports it with a toast; it is switched off again so later starts are only recorded.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		d.findViewById(R.id.FromMascotsPack).performClick();
		assertEquals("No mascots packs installed", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		File dir = new File(Environment.getExternalStorageDirectory(), "Mascots");
		dir.mkdirs();
		File png = new File(dir, "m.png");
		FileOutputStream out = new FileOutputStream(png);
		// A 20x40 PNG is written to Mascots, and FilePickerPath points the picker at that folder;
		// row 1 of the picker's list is then m.png, as the path check below shows.
		Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		prefs().edit().putString("FilePickerPath", dir.getPath()).commit();
		d.findViewById(R.id.FromFile).performClick();
		Intent pick = shadowOf(d).getNextStartedActivity();
		FilePicker picker = Robolectric.buildActivity(FilePicker.class, pick).setup().get();
		idle();
		((ListView) picker.findViewById(R.id.List)).performItemClick(null, 1, 0);
		// The picker's result code and intent are passed to the dialog by hand.
		shadowOf(d).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		d.findViewById(R.id.rb1).performClick();
		// rb1 and rb9 are exclusive, so choosing the top-left position clears the default.
		assertFalse(((RadioButton) d.findViewById(R.id.rb9)).isChecked());
		d.findViewById(R.id.OKButton).performClick();
		shadowOf(m).receiveResult(open, shadowOf(d).getResultCode(), null);
		idle();

		assertEquals(1, main.mascot_type);
		assertEquals(png.getAbsolutePath(), main.mascot_path);
		mascot = m.findViewById(R.id.Mascot);
		assertEquals(View.VISIBLE, mascot.getVisibility());
		rules = ((RelativeLayout.LayoutParams) mascot.getLayoutParams()).getRules();
		// rb1 gives top-left rules on the re-read layout params.
		assertTrue(rules[RelativeLayout.ALIGN_PARENT_TOP] != 0 && rules[RelativeLayout.ALIGN_PARENT_LEFT] != 0);

		// A pick that names no existing file keeps the picture chosen before.
		m.findViewById(R.id.Mascot).performClick();
		open = shadowOf(m).getNextStartedActivity();
		d = Robolectric.buildActivity(MascotDialog.class, open).setup().get();
		d.findViewById(R.id.FromFile).performClick();
		pick = shadowOf(d).getNextStartedActivity();
		// RESULT_OK with a Uri of a file that was never written.
		shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(dir, "gone.png"))));
		d.findViewById(R.id.OKButton).performClick();
		shadowOf(m).receiveResult(open, shadowOf(d).getResultCode(), null);
		assertEquals(1, main.mascot_type);
		assertEquals(png.getAbsolutePath(), main.mascot_path);

		// A pack app answers the ACTION_SEND request with its package and drawable name.
		mascot.performClick();
		open = shadowOf(m).getNextStartedActivity();
		d = Robolectric.buildActivity(MascotDialog.class, open).setup().get();
		d.findViewById(R.id.FromMascotsPack).performClick();
		Intent pack = shadowOf(d).getNextStartedActivity();
		// The pack request is an ACTION_SEND intent; the reply names this app's own package and
		// the drawable name mascot.
		assertEquals(Intent.ACTION_SEND, pack.getAction());
		shadowOf(d).receiveResult(pack, Activity.RESULT_OK,
				new Intent().putExtra("package", m.getPackageName()).putExtra("id", "mascot"));
		d.findViewById(R.id.OKButton).performClick();
		shadowOf(m).receiveResult(open, shadowOf(d).getResultCode(), null);
		assertEquals(2, main.mascot_type);
		// A pack mascot is stored as package, '>' and drawable name.
		assertEquals(m.getPackageName() + ">mascot", main.mascot_path);

		// Unchecked "show": main hides the mascot.
		m.findViewById(R.id.Mascot).performClick();
		open = shadowOf(m).getNextStartedActivity();
		d = Robolectric.buildActivity(MascotDialog.class, open).setup().get();
		((CheckBox) d.findViewById(R.id.ShowMascot)).setChecked(false);
		d.findViewById(R.id.OKButton).performClick();
		shadowOf(m).receiveResult(open, shadowOf(d).getResultCode(), null);
		idle();
		// The idle lets main apply the result before the visibility is read.
		assertEquals(View.GONE, m.findViewById(R.id.Mascot).getVisibility());
	}
}
