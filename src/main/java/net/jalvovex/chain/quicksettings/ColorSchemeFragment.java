/*
 * A page offering two preset color schemes. Each button writes the full set of color, pattern and
 * flag preferences and calls SettingsMain.setPresetTheme. It then calls Tools.setValues, recolors
 * the activity frame, rebuilds the pager and moves to the next page. The Light preset writes the
 * same values QuickSettingsActivity applies on a first run.
 */
package net.jalvovex.chain.quicksettings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.jalvovex.chain.R;
import net.jalvovex.chain.SettingsMain;
import net.jalvovex.chain.Tools;

public class ColorSchemeFragment extends Fragment implements View.OnClickListener {

	public ColorSchemeFragment() {
		Bundle args = new Bundle();
		args.putString("title", "Choose Color Scheme");
		setArguments(args);
	}

	public static ColorSchemeFragment getInstance() {
		return new ColorSchemeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.color_scheme_fragment, null);
		Button dark = (Button) v.findViewById(R.id.Dark);
		Button light = (Button) v.findViewById(R.id.Light);

		QuickSettingsActivity.setUpView(dark);
		QuickSettingsActivity.setUpView(light);

		dark.setOnClickListener(this);
		light.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		SharedPreferences prefs = ((QuickSettingsActivity) getActivity()).prefs;
		switch (v.getId()) {
		case R.id.Dark:
			// Every key is committed synchronously before setPresetTheme and Tools.setValues run,
			// so later reads of these preferences see the new values.
			prefs.edit().putInt("maincolor_picker", 0xFF000000).commit();
			prefs.edit().putInt("seccolor_picker", 0xFF676767).commit();
			prefs.edit().putInt("textcolor_picker", 0xFF8E8E8E).commit();
			prefs.edit().putInt("thread_greentext_color", 0xFF004600).commit();
			prefs.edit().putInt("post_greentext_color", 0xFF004600).commit();
			prefs.edit().putString("bg_pattern", "15").commit();
			prefs.edit().putBoolean("tab_title_filled", true).commit();
			// The dark preset pairs with light icons, matching AppearanceFragment's darkness rule,
			// where a black main color gives darkness 1.
			prefs.edit().putBoolean("icons_light", true).commit();
			SettingsMain.setPresetTheme(1, getActivity());
			break;
		case R.id.Light:
			prefs.edit().putInt("maincolor_picker", 0xFFFFFFFF).commit();
			prefs.edit().putInt("seccolor_picker", 0xFF000000).commit();
			prefs.edit().putInt("textcolor_picker", 0xFF303030).commit();
			prefs.edit().putInt("thread_greentext_color", 0xFF005900).commit();
			prefs.edit().putInt("post_greentext_color", 0xFF005900).commit();
			prefs.edit().putString("bg_pattern", "18").commit();
			prefs.edit().putBoolean("tab_title_filled", true).commit();
			prefs.edit().putBoolean("icons_light", false).commit();
			SettingsMain.setPresetTheme(1, getActivity());
			break;
		}
		// This runs after any click, even one whose id matches neither case; here setUpViews comes
		// before refreshViewPager, the reverse of AppearanceFragment's dismiss order.
		Tools.setValues();
		((QuickSettingsActivity) getActivity()).setUpViews();
		((QuickSettingsActivity) getActivity()).refreshViewPager();
		((QuickSettingsActivity) getActivity()).NextPage();
	}

}
