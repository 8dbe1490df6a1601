/*
 * Hosts the quick settings wizard, a ViewPager of fragments that share the prefs field for reading
 * and writing default shared preferences. onCreate loads prefs and applies the light preset when
 * the launching intent carries any extras. It then calls Tools.setValues, colors the frame and
 * builds the adapter, whose page list depends on first. Fragments call NextPage, refreshViewPager
 * and setUpViews after changing settings, and the static setUpView helpers style their views from
 * main's values.
 */
package net.jalvovex.chain.quicksettings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.jalvovex.chain.R;
import net.jalvovex.chain.SettingsMain;
import net.jalvovex.chain.Tools;
import net.jalvovex.chain.main;

public class QuickSettingsActivity extends FragmentActivity {

	public SharedPreferences prefs;
	/**
	 * Set only in onCreate, before the adapter is built, because the adapter reads it to choose
	 * the shorter page list and onBackPressed reads it to block leaving.
	 */
	boolean first = false;

	ViewPager pager;
	ViewPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quick_settings_activity_layout);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Any extras mark the first run: start from the light scheme
		if (getIntent().getExtras() != null) {
			first = true;
			prefs.edit().putInt("maincolor_picker", 0xFFFFFFFF).commit();
			prefs.edit().putInt("seccolor_picker", 0xFF000000).commit();
			prefs.edit().putInt("textcolor_picker", 0xFF303030).commit();
			prefs.edit().putInt("thread_greentext_color", 0xFF005900).commit();
			prefs.edit().putInt("post_greentext_color", 0xFF005900).commit();
			prefs.edit().putString("bg_pattern", "18").commit();
			prefs.edit().putBoolean("tab_title_filled", true).commit();
			prefs.edit().putBoolean("icons_light", false).commit();
			SettingsMain.setPresetTheme(1, this);
		}
		
		// Runs after the optional preset writes and before setUpViews reads main's static colors.
		Tools.setValues();
		
		setUpViews();
		
		pager = (ViewPager) findViewById(R.id.viewPager);
		pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

	}
	
	@Override
	public void onBackPressed() {
		// On a first run back does nothing, so the wizard can only be left through
		// FinishFragment's Close button.
		if(!first) {
			setResult(RESULT_OK);
			super.onBackPressed();
		}
	}
	
	public static void setUpView(Button b) {
		b.getBackground().setColorFilter(main.cf);
		b.setTextColor(main.text_color);
	}
	
	public static void setUpView(TextView tv) {
		tv.setTextColor(main.text_color);
	}
	
	public void setUpViews() {		

		// A bg of 0 selects the plain bg_color; any other value is used as a background resource.
		if (main.bg == 0) {
			findViewById(R.id.Bg).setBackgroundColor(main.bg_color);
		} else {
			findViewById(R.id.Bg).setBackgroundResource(main.bg);
		}
		
		PagerTitleStrip indicator = (PagerTitleStrip) findViewById(R.id.viewPagerIndicator);
		// The indicator shows the background color as text on a strip in the secondary color.
		indicator.setTextColor(main.bg_color);
		indicator.setBackgroundColor(main.sec_color);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tools.setValues();
	}
	
	public void NextPage() {
		int i = pager.getCurrentItem();
		i++;
		// Stops at the last page instead of going past it; with four pages, index 3 becomes 4,
		// which fails the check, so nothing moves.
		if (i < pagerAdapter.getCount()) {
			pager.setCurrentItem(i);
		}
	}
	
	public void refreshViewPager() {
		int currPage = pager.getCurrentItem();
		// Setting the same adapter again makes the pager rebuild its pages with current colors;
		// the index saved beforehand is restored so the user stays on the same page.
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(currPage);
	}

	class ViewPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The fragment instances are created once per adapter and returned by getItem each time:
		 * four pages on a first run, six otherwise.
		 */
		List<Fragment> list = new ArrayList<Fragment>();

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
			if(first) {
				list.add(ColorSchemeFragment.getInstance());
				list.add(BoardManagerFragment.getInstance());
				list.add(AutoUpdaterFragment.getInstance());
				list.add(FinishFragment.getInstance());
			} else {
				list.add(ColorSchemeFragment.getInstance());
				list.add(AppearanceFragment.getInstance());
				list.add(ThemeCreatorFragment.getInstance());
				list.add(BoardManagerFragment.getInstance());
				list.add(AutoUpdaterFragment.getInstance());
				list.add(FinishFragment.getInstance());
			}			
		}

		@Override
		public Fragment getItem(int i) {
			return list.get(i);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public CharSequence getPageTitle(int i) {
			// The title comes from the arguments each fragment sets in its constructor; a fragment
			// without a title argument would give null.
			return getItem(i).getArguments().getString("title");
		}
	}
}
