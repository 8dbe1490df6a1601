package net.jalvovex.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;

import java.io.File;

import net.jalvovex.chain.dialogs.SaveCurrentThemeDialog;
import net.jalvovex.chain.quicksettings.QuickSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTest extends ChainTest {

	@Test
	public void firstStartSeedsBoardsWritesThemesAndOpensTheWizard() {
		main m = Robolectric.buildActivity(main.class).setup().get();

		Cursor c = main.getDB().rawQuery("SELECT chan, path FROM Boards ORDER BY chan", null);
		assertEquals(10, c.getCount());
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		assertEquals("a", c.getString(1));
		c.close();
		assertTrue(new File(SaveCurrentThemeDialog.getThemeFolder(), "Dark.chaintheme").exists());
		assertTrue(new File(SaveCurrentThemeDialog.getThemeFolder(), "Light.chaintheme").exists());
		Intent wizard = shadowOf(m).getNextStartedActivity();
		assertEquals(QuickSettingsActivity.class.getName(), wizard.getComponent().getClassName());
		assertTrue(wizard.getBooleanExtra("first", false));
		// Tools.setValues picked the phone layout, the text size and the icon set by their ids.
		assertEquals(R.layout.main, main.layout_main);
		assertEquals(R.style.ThemeSizeMedium, main.theme);
		assertEquals(1, ((ViewPager) m.findViewById(R.id.viewPager)).getAdapter().getCount());
	}
}
