/*
 * Asks for confirmation before exit and offers two checkboxes for the clear_cache and
 * clear_history preferences that CleaningTask reads. onCreate loads the preferences into the
 * checkboxes and applies theme values from main. The cancel button only dismisses. Exit stores
 * both checkbox states and then cancels the dialog.
 */
package net.jalvovex.chain;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExitDialog extends Dialog implements View.OnClickListener {
	LinearLayout bg;
	TextView title;
	CheckBox clear_cache;
	CheckBox clear_history;
	Button cancel;
	Button exit;
	LinearLayout buttonscontainer;
	SharedPreferences prefs;
	
	public ExitDialog(Context context) {
		super(context);
	}
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exit_dialog);
		prefs = PreferenceManager.getDefaultSharedPreferences(main.context);
		title = (TextView)findViewById(R.id.ExitDialogTitle);
		clear_cache = (CheckBox)findViewById(R.id.Clear_Cache);
		clear_history = (CheckBox)findViewById(R.id.Clear_History);
		cancel = (Button)findViewById(R.id.CancelButton);
		exit = (Button)findViewById(R.id.ExitButton);
		bg = (LinearLayout)findViewById(R.id.DialogBg);
		buttonscontainer = (LinearLayout)findViewById(R.id.ButtonsContainer);
		title.getBackground().setColorFilter(main.cf);
		title.setTextColor(main.text_color);
		clear_cache.setTextColor(main.text_color);
		// The true default applies only to this checkbox; CleaningTask reads the same key with
		// default false until Exit stores a value.
		clear_cache.setChecked(prefs.getBoolean("clear_cache", true));
		clear_history.setTextColor(main.text_color);
		clear_history.setChecked(prefs.getBoolean("clear_history", false));
		cancel.getBackground().setColorFilter(main.cf);
		cancel.setTextColor(main.text_color);
		exit.getBackground().setColorFilter(main.cf);
		exit.setTextColor(main.text_color);
		if(main.bg == 0){
			bg.setBackgroundColor(main.bg_color);
		}else{
			bg.setBackgroundResource(main.bg);
		}
		// Keeps the dialog at least a quarter of main.width wide.
		bg.setMinimumWidth(main.width/4);
		buttonscontainer.getBackground().setColorFilter(main.cf);
		cancel.setOnClickListener(this);
		exit.setOnClickListener(this);
   	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.CancelButton: {
				this.dismiss();
				break;
			}
			case R.id.ExitButton: {
				// commit is synchronous, so both values are stored before cancel() runs any cancel
				// listener.
				prefs.edit().putBoolean("clear_cache", clear_cache.isChecked()).commit();
				prefs.edit().putBoolean("clear_history", clear_history.isChecked()).commit();
				// cancel() instead of dismiss(): Dialog.cancel calls a registered cancel listener
				// before dismissing, so the Exit path can be told apart from the cancel button.
				cancel();
				break;
			}
		}
		
	}

}
