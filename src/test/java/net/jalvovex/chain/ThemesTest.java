/*
 * Tests the theme tools reached from SettingsMain: picking a colour in the theme creator, saving
 * the current preferences as a .chaintheme JSON file and choosing it again, opening theme files
 * through ThemeChoser with ACTION_VIEW, applying a theme object key by key, and the drawable and
 * pattern pickers. Each test sets up main first, and every check reads the default preferences of
 * main.context.
 */
package net.jalvovex.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import net.jalvovex.chain.dialogs.DrawableSelector;
import net.jalvovex.chain.dialogs.SaveCurrentThemeDialog;
import net.jalvovex.chain.quicksettings.ThemeCreatorActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ThemesTest extends ChainTest {

	/**
	 * Runs only the tasks already due on the paused main looper, with no clock advance.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SettingsMain settings() {
		// main is set up before the settings screen; prefs() reads main.context.
		Robolectric.buildActivity(main.class).setup();
		return Robolectric.buildActivity(SettingsMain.class).setup().get();
	}

	static void click(SettingsMain settings, String key) {
		Preference p = settings.findPreference(key);
		// Calls the row's click listener directly rather than clicking a list row, so a key
		// without a listener throws a NullPointerException here.
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		idle();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(main.context);
	}

	@Test
	public void themeCreatorSavesAPickedColourAndShowsItOnThePreview() {
		SettingsMain settings = settings();
		click(settings, "theme_creator_thread");
		Intent started = shadowOf(settings).getNextStartedActivity();
		ThemeCreatorActivity creator = Robolectric.buildActivity(ThemeCreatorActivity.class, started).setup().get();

		creator.findViewById(R.id.Bg3).performClick();
		creator.findViewById(R.id.Color).performClick();
		idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		GridView presets = (GridView) picker.findViewById(R.id.presets);
		// Preset 6 of the grid is the colour compared below with R.color.Blue.
		presets.performItemClick(presets, 6, 6);
		picker.findViewById(R.id.new_color_panel).performClick();
		idle();

		// OR-ing 0xFF000000 forces full alpha, so the resource colour matches the opaque value
		// stored.
		int blue = creator.getResources().getColor(R.color.Blue) | 0xFF000000;
		assertEquals(blue, prefs().getInt("post_bg_color", 0));
		// The thread preview's post background is tinted with the post colour, not the board's.
		assertSame(main.tcf_bg, creator.findViewById(R.id.Bg3).getBackground().getColorFilter());
	}

	@Test
	public void savedThemeIsListedChosenAndOpenedFromAFile() throws Exception {
		SettingsMain settings = settings();
		click(settings, "SaveCurrentTheme");
		Dialog save = ShadowDialog.getLatestDialog();
		save.findViewById(R.id.Ok).performClick();
		// Ok with an empty name is refused with a toast.
		assertEquals("Theme name is empty.", ShadowToast.getTextOfLatestToast());
		((EditText) save.findViewById(R.id.Name)).setText("Dark");
		save.findViewById(R.id.Ok).performClick();
		// The dialog stays open for the name Dark too, so the successful save runs in a new dialog
		// from SaveCurrentTheme.
		assertTrue(save.isShowing());
		// A distinct main colour is set first so the saved file can be told from the defaults.
		prefs().edit().putInt("maincolor_picker", 0xFF123456).commit();
		SettingsMain.SaveCurrentTheme(settings);
		save = ShadowDialog.getLatestDialog();
		((EditText) save.findViewById(R.id.Name)).setText("Mine");
		save.findViewById(R.id.Ok).performClick();
		assertFalse(save.isShowing());
		File mine = new File(SaveCurrentThemeDialog.getThemeFolder(), "Mine.chaintheme");
		JSONObject json = ThemeChoser.getJSONfromFile(mine);
		assertEquals("Mine", json.getString("name"));
		assertEquals(0xFF123456, json.getInt("maincolor_picker"));

		// Zeroing the colour before choosing shows the value really comes from the file.
		prefs().edit().putInt("maincolor_picker", 0).commit();
		click(settings, "theme");
		ListView themes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.List);
		int at = -1;
		// Rows hold File objects; at stays -1 if Mine.chaintheme is not listed.
		for (int i = 0; i < themes.getCount(); i++)
			if (((File) themes.getItemAtPosition(i)).getName().equals("Mine.chaintheme"))
				at = i;
		themes.performItemClick(themes, at, at);
		assertEquals(0xFF123456, prefs().getInt("maincolor_picker", 0));

		// A copy renamed Opened with another colour, opened by ACTION_VIEW, is copied into the
		// theme folder under its JSON name, applied to the preferences, and main is started again.
		json.put("name", "Opened").put("maincolor_picker", 0xFF654321);
		File file = new File(main.context.getCacheDir(), "x.chaintheme");
		Files.write(file.toPath(), json.toString().getBytes());
		ThemeChoser opener = Robolectric.buildActivity(ThemeChoser.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
		assertTrue(new File(SaveCurrentThemeDialog.getThemeFolder(), "Opened.chaintheme").exists());
		assertEquals(0xFF654321, prefs().getInt("maincolor_picker", 0));
		Intent restart = shadowOf(opener).getNextStartedActivity();
		assertEquals(main.class.getName(), restart.getComponent().getClassName());
		// A newly built main shows the added toast when it receives the restart intent.
		ActivityController<main> controller = Robolectric.buildActivity(main.class).setup();
		controller.newIntent(restart);
		assertEquals("Theme 'Opened' added!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void themeFileNamedWithASpaceOpensAndOneThatDoesNotParseClosesTheScreen() throws Exception {
		Robolectric.buildActivity(main.class).setup();
		JSONObject json = new JSONObject(main.context.getResources().getString(R.string.LightTheme));
		json.put("name", "My light").put("maincolor_picker", 0xFF654321);
		File file = new File(main.context.getCacheDir(), "my light.chaintheme");
		Files.write(file.toPath(), json.toString().getBytes());
		Robolectric.buildActivity(ThemeChoser.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup();
		// The copy is named from the JSON name, My light, not from the file name my light.
		assertTrue(new File(SaveCurrentThemeDialog.getThemeFolder(), "My light.chaintheme").exists());
		assertEquals(0xFF654321, prefs().getInt("maincolor_picker", 0));

		// Text that is not JSON makes ThemeChoser finish and leaves the colour applied before.
		Files.write(file.toPath(), "My light".getBytes());
		ThemeChoser opener = Robolectric.buildActivity(ThemeChoser.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
		assertTrue(opener.isFinishing());
		assertEquals(0xFF654321, prefs().getInt("maincolor_picker", 0));
	}

	@Test
	public void applyThemeStopsAtTheFirstMissingKey() throws Exception {
		Robolectric.buildActivity(main.class).setup();
		JSONObject json = new JSONObject(main.context.getResources().getString(R.string.LightTheme));
		json.remove("icons_light");
		json.put("maincolor_picker", 0xFF111111).put("thread_text_color", 0xFF222222);
		prefs().edit().putInt("thread_text_color", 7).commit();
		ThemeChoser.ApplyTheme(main.context, json);
		assertEquals(0xFF111111, prefs().getInt("maincolor_picker", 0));
		assertEquals(7, prefs().getInt("thread_text_color", 0));
	}

	@Test
	public void pickersStoreTheirChoice() {
		settings();
		DrawableSelector selector = new DrawableSelector(main.context, "post_bg");
		selector.show();
		ListView list = (ListView) selector.findViewById(R.id.List);
		// Row 2 opens a second list; Back returns to the type list, whose size the adapter then
		// reports.
		list.performItemClick(list, 2, 2);
		selector.onBackPressed();
		assertEquals(DrawableSelector.getTypeList().size(), list.getAdapter().getCount());
		list.performItemClick(list, 2, 2);
		list.performItemClick(list, 3, 3);
		// Rows 2 then 3 pick a type and an entry; the stored int indexes getList, where it must
		// equal entry 3 of getList0111 and have a selector.
		int stored = prefs().getInt("post_bg", -1);
		assertEquals(DrawableSelector.getList0111().get(3), DrawableSelector.getList().get(stored));
		assertNotNull(DrawableSelector.getSelectorList().get(stored));

		PatternDialog patterns = new PatternDialog(main.context);
		patterns.show();
		ListView rows = (ListView) patterns.findViewById(R.id.List);
		// Nineteen pattern rows; after row 5 is chosen and Tools.setValues reloads the values,
		// main.bg is pattern 5.
		assertEquals(19, rows.getAdapter().getCount());
		rows.performItemClick(rows, 5, 5);
		Tools.setValues();
		assertEquals(Tools.getPattern(5), main.bg);
	}
}
