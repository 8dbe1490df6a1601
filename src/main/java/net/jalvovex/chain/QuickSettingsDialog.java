/*
 * A non-cancelable dialog for quick theme and auto-updater settings. onCreate and onDismiss apply
 * the same styling from main's fields after calling Tools.setValues. This object is the dismiss
 * listener of every colour picker and pattern dialog it opens, so each closing child restyles the
 * view. The pickers commit each colour change straight to preferences. OK stores the updater flag,
 * the checked interval and the icon choice, passes the text and secondary colours to SettingsMain,
 * and dismisses.
 */
package net.jalvovex.chain;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.jalvovex.chain.colorpicker.ColorPickerDialog;

public class QuickSettingsDialog  extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener
{
	LinearLayout bg;
	TextView title, title0, title1, title2;
	Button maincolor, textcolor, seccolor, pattern, ok;
	CheckBox autoupdaterenabled, icons;
	EditText interval;
	
	public QuickSettingsDialog(Context context) 
	{
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Back and outside taps cannot close it, so OK is the only way out.
		setCancelable(false);
		setContentView(R.layout.quick_settings_dialog);

		bg 		= (LinearLayout) findViewById(R.id.Bg);
		title 	= (TextView) findViewById(R.id.title);
		maincolor = (Button) findViewById(R.id.MainColor);
		icons 	= (CheckBox) findViewById(R.id.LightIcons);
		textcolor = (Button) findViewById(R.id.TextColor);
		seccolor = (Button) findViewById(R.id.SecColor);
		pattern = (Button) findViewById(R.id.Pattern);
		
		title0 = (TextView) findViewById(R.id.title0);
		title1 = (TextView) findViewById(R.id.title1);
		title2 = (TextView) findViewById(R.id.title2);
		
		// Tools.setValues runs before main's colour fields are read below.
		Tools.setValues();
		
		autoupdaterenabled = (CheckBox) findViewById(R.id.AutoUpdaterCheckbox);
		interval = (EditText) findViewById(R.id.AutoUpdaterInterval);
		ok 	= (Button) findViewById(R.id.OKButton);
	
		if(main.bg == 0)
			bg.setBackgroundColor(main.bg_color);
		else
			bg.setBackgroundResource(main.bg);
		title.getBackground().setColorFilter(main.cf);
		title.setTextColor(main.text_color);
		maincolor.getBackground().setColorFilter(main.cf);
		textcolor.getBackground().setColorFilter(main.cf);
		seccolor.getBackground().setColorFilter(main.cf);
		pattern.getBackground().setColorFilter(main.cf);

		textcolor.setTextColor(main.text_color);
		icons.setTextColor(main.text_color);
		maincolor.setTextColor(main.text_color);
		seccolor.setTextColor(main.text_color);
		pattern.setTextColor(main.text_color);
		
		title1.setTextColor(main.text_color);
		title2.setTextColor(main.text_color);
		autoupdaterenabled.setTextColor(main.text_color);
		interval.setTextColor(main.text_color);
		ok.setTextColor(main.text_color);
		ok.getBackground().setColorFilter(main.cf);
		
		title1.getBackground().setColorFilter(main.cf);
		title0.setTextColor(main.text_color);
		title0.getBackground().setColorFilter(main.cf);
	
		maincolor.setOnClickListener(this);
		textcolor.setOnClickListener(this);
		seccolor.setOnClickListener(this);
		pattern.setOnClickListener(this);
		ok.setOnClickListener(this);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main.context);
		// The interval is stored as a string, defaulting to "30".
		interval.setText(prefs.getString("autoupdater_interval", "30"));
		autoupdaterenabled.setChecked(prefs.getBoolean("autoupdater_enabled", false));
		icons.setChecked(prefs.getBoolean("icons_light", true));
	}

	@Override
	public void onClick(View v) 
	{
		// final, so the anonymous colour listeners can capture it.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main.context);
		switch(v.getId())
		{
		case R.id.MainColor:
			ColorPickerDialog cPickerDialog;
			// Black is shown when no main colour has been saved yet.
			cPickerDialog = new ColorPickerDialog(getContext(), prefs.getInt("maincolor_picker", Color.BLACK));
			cPickerDialog.setHexValueEnabled(true);
			cPickerDialog.setAlphaSliderVisible(false);
			cPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener()
			{
				@Override
				public void onColorChanged(int color) 
				{
					// Each change is committed at once and nothing reverts it, so the last colour
					// touched stays after the picker closes.
					prefs.edit().putInt("maincolor_picker", color).commit();
				}
			});
			// Closing the picker calls onDismiss here, which restyles the dialog with the new
			// values.
			cPickerDialog.setOnDismissListener(this);
			cPickerDialog.show();
			break;
			
	        case R.id.TextColor:
			cPickerDialog = new ColorPickerDialog(getContext(), prefs.getInt("textcolor_picker", Color.WHITE));
			cPickerDialog.setHexValueEnabled(true);
			cPickerDialog.setAlphaSliderVisible(false);
			cPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener()
			{
				@Override
				public void onColorChanged(int color) 
				{
					prefs.edit().putInt("textcolor_picker", color).commit();
				}
			});
			cPickerDialog.setOnDismissListener(this);
			cPickerDialog.show();
			break;
		
		case R.id.SecColor:
			// The secondary colour defaults to rgb(204, 0, 0) when unsaved.
			cPickerDialog = new ColorPickerDialog(getContext(), prefs.getInt("seccolor_picker", Color.rgb(204, 0, 0)));
			cPickerDialog.setHexValueEnabled(true);
			cPickerDialog.setAlphaSliderVisible(false);
			cPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener()
			{
				@Override
				public void onColorChanged(int color) 
				{
					prefs.edit().putInt("seccolor_picker", color).commit();
				}
			});
			cPickerDialog.setOnDismissListener(this);
			cPickerDialog.show();
			break;
		
		case R.id.Pattern:	
			// The pattern dialog is built with main.context rather than this dialog's context.
			PatternDialog patternDialog = new PatternDialog(main.context);
			patternDialog.setOnDismissListener(this);
			patternDialog.show();
			break;
			
		case R.id.OKButton:
			prefs.edit().putBoolean("autoupdater_enabled", autoupdaterenabled.isChecked()).commit();
			// 30 is both the fallback for unparsable text and the value for anything below 10. For
			// example, "45" keeps 45, "5" becomes 30, "-1" becomes 30 and "abc" stays 30.
			int intervalint = 30;
			try
			{
				intervalint = Integer.parseInt(interval.getText().toString());
			}
			catch (NumberFormatException e) {} // non-numeric input keeps the default
			if(intervalint < 10)
				intervalint = 30;
			
			// Each value gets its own edit and synchronous commit.
			prefs.edit().putString("autoupdater_interval", String.valueOf(intervalint)).commit();
			prefs.edit().putBoolean("icons_light", icons.isChecked()).commit();
			
			// Saved text and secondary colours are pushed to SettingsMain, with main's current
			// values as fallback. The main colour is not passed on here.
			SettingsMain.setTextColor(prefs.getInt("textcolor_picker", main.text_color));
			SettingsMain.setSecColor(prefs.getInt("seccolor_picker", main.sec_color));
			
			dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) 
	{
		// This mirrors onCreate's styling, so a colour or pattern just chosen in a child dialog
		// shows as soon as that dialog closes.
		Tools.setValues();
		if(main.bg == 0)
			bg.setBackgroundColor(main.bg_color);
		else
			bg.setBackgroundResource(main.bg);
		title.getBackground().setColorFilter(main.cf);
		title.setTextColor(main.text_color);
		textcolor.getBackground().setColorFilter(main.cf);
		maincolor.getBackground().setColorFilter(main.cf);
		seccolor.getBackground().setColorFilter(main.cf);
		pattern.getBackground().setColorFilter(main.cf);
			
		maincolor.setTextColor(main.text_color);
		icons.setTextColor(main.text_color);
		textcolor.setTextColor(main.text_color);
		seccolor.setTextColor(main.text_color);
		pattern.setTextColor(main.text_color);
		
		title1.setTextColor(main.text_color);
		title1.getBackground().setColorFilter(main.cf);
		title2.setTextColor(main.text_color);
		autoupdaterenabled.setTextColor(main.text_color);
		interval.setTextColor(main.text_color);
		ok.setTextColor(main.text_color);
		ok.getBackground().setColorFilter(main.cf);

		title0.setTextColor(main.text_color);
		title0.getBackground().setColorFilter(main.cf);
	}
}
