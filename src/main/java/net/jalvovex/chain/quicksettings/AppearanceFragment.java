/*
 * A settings page whose buttons open color pickers and a pattern dialog, each writing the chosen
 * value into the host activity's shared preferences as soon as the user picks it. Every dialog
 * gets this fragment as its dismiss listener, so closing any of them calls Tools.setValues,
 * rebuilds the pager pages and recolors the activity frame. Preferences are always reached through
 * the hosting QuickSettingsActivity, so the fragment only works while attached to that activity.
 */
package net.jalvovex.chain.quicksettings;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.jalvovex.chain.PatternDialog;
import net.jalvovex.chain.R;
import net.jalvovex.chain.SettingsMain;
import net.jalvovex.chain.Tools;
import net.jalvovex.chain.colorpicker.ColorPickerDialog;
import net.jalvovex.chain.main;

public class AppearanceFragment extends Fragment implements View.OnClickListener, DialogInterface.OnDismissListener {

	/**
	 * Arguments are set in the constructor so the pager adapter can read the page title through
	 * getArguments before any view exists.
	 */
	public AppearanceFragment() {
		Bundle args = new Bundle();
		args.putString("title", "Appearance");
		setArguments(args);
	}

	public static AppearanceFragment getInstance() {
		return new AppearanceFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.appearance_fragment, null);

		Button mainColor = (Button) v.findViewById(R.id.MainColor);
		Button pattern = (Button) v.findViewById(R.id.Pattern);
		Button secColor = (Button) v.findViewById(R.id.SecColor);
		Button textColor = (Button) v.findViewById(R.id.TextColor);
		Button greentextColor = (Button) v.findViewById(R.id.GreenTextColor);

		// The buttons are styled from main's static filter and text color at inflation time, so
		// only views inflated again after a refresh show newly chosen colors.
		QuickSettingsActivity.setUpView(mainColor);
		QuickSettingsActivity.setUpView(pattern);
		QuickSettingsActivity.setUpView(textColor);
		QuickSettingsActivity.setUpView(secColor);
		QuickSettingsActivity.setUpView(greentextColor);

		mainColor.setOnClickListener(this);
		pattern.setOnClickListener(this);
		secColor.setOnClickListener(this);
		textColor.setOnClickListener(this);
		greentextColor.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.MainColor:

			// The main color picker starts from the saved value, or opaque black when nothing is
			// stored yet.
			ColorPickerDialog cPickerDialog1 = new ColorPickerDialog(getActivity(),
					getPrefs().getInt("maincolor_picker", 0xFF000000));
			cPickerDialog1.setHexValueEnabled(true);
			cPickerDialog1.setAlphaSliderVisible(false);

			cPickerDialog1
					.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {

						@Override
						public void onColorChanged(int color) {
							// Each change is committed synchronously, so a dismiss that follows
							// sees the latest color.
							getPrefs()
									.edit()
									.putInt("maincolor_picker", color)
									.commit();
							// Darkness of the chosen color decides whether light icons are used
							double darkness = 1 - ((0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255);
							// Darkness below 0.5 means a light color, so dark icons are chosen.
							// Example: pure white gives darkness 0, icons_light false; black
							// gives 1, icons_light true.
							boolean icons_light = true;
							if (darkness < 0.5) icons_light = false;
							
							// icons_light is recomputed on every change, so it always matches the
							// last main color picked here.
							getPrefs()
									.edit()
									.putBoolean("icons_light", icons_light)
									.commit();
							
						}
					});

			cPickerDialog1.setOnDismissListener(this);
			cPickerDialog1.show();
			break;
		case R.id.Pattern:
			PatternDialog dialog = new PatternDialog(getActivity());
			dialog.setOnDismissListener(this);
			dialog.show();
			break;
		case R.id.SecColor:
			// Secondary and text colors share one helper, keyed by preference name and default
			// color.
			CreateColorDialog("seccolor_picker", 0xFFCC0000);
			break;
		case R.id.TextColor:
			CreateColorDialog("textcolor_picker", 0xFFFFFFFF);
			break;
		case R.id.GreenTextColor:
			
			// Unlike the other pickers, this one always opens at its fixed default rather than at
			// a stored value.
			ColorPickerDialog cPickerDialog = new ColorPickerDialog(getActivity(),
					0xFF008000);
			cPickerDialog.setHexValueEnabled(true);
			cPickerDialog.setAlphaSliderVisible(false);

			cPickerDialog
					.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {

						@Override
						public void onColorChanged(int color) {
							// A single pick sets the thread and post green text colors to the same
							// value.
							getPrefs()
									.edit()
									.putInt("thread_greentext_color", color)
									.commit();
							getPrefs()
							.edit()
							.putInt("post_greentext_color", color)
							.commit();
						}
					});

			cPickerDialog.setOnDismissListener(this);
			cPickerDialog.show();
			break;
		default:
			break;
		}

	}

	/**
	 * Opens a picker for any int color preference: it starts at the stored value for key, or
	 * default_color when unset, stores each pick under key, then passes the current text and
	 * secondary colors to SettingsMain, falling back to main's static values when unset. Example:
	 * a pick for seccolor_picker is stored and reaches setSecColor, while setTextColor gets the
	 * unchanged stored text color.
	 */
	void CreateColorDialog(final String key, int default_color) {
		
		ColorPickerDialog cPickerDialog = new ColorPickerDialog(getActivity(),
				getPrefs().getInt(key, default_color));
		cPickerDialog.setHexValueEnabled(true);
		cPickerDialog.setAlphaSliderVisible(false);

		cPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {

			@Override
			public void onColorChanged(int color) {
				getPrefs().edit().putInt(key, color).commit();

					SettingsMain.setTextColor(getPrefs().getInt("textcolor_picker", main.text_color));
					SettingsMain.setSecColor(getPrefs().getInt("seccolor_picker", main.sec_color));
			}
		});

		cPickerDialog.setOnDismissListener(this);
		cPickerDialog.show();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Tools.setValues runs before the pager is rebuilt and before setUpViews reads main's
		// static colors.
		Tools.setValues();
		((QuickSettingsActivity) getActivity()).refreshViewPager();
		((QuickSettingsActivity) getActivity()).setUpViews();
	}
	
	/**
	 * Casts the host activity, so this fails if the fragment is detached (getActivity returns
	 * null) or hosted by another activity.
	 */
	SharedPreferences getPrefs() {
		return ((QuickSettingsActivity) getActivity()).prefs;
	}

}
