/*
 * Runs the main settings screen from the settings_main resource and connects its entries to
 * dialogs, activities and preference writers. onCreate wires each entry. Some entries open a
 * dialog or the theme creator. The two colour pickers copy a new colour into the thread and post
 * keys through setSecColor and setTextColor. The six shape keys route to this activity's own
 * onPreferenceClick. The static helpers work directly on the default SharedPreferences and need
 * only a Context (or main.context): SaveCurrentTheme packs the current theme keys into a JSON
 * object, and setPresetTheme writes one of three fixed layouts built from the chosen colours.
 */
package net.jalvovex.chain;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.EasyTracker;

import net.jalvovex.chain.dialogs.BoardsManager;
import net.jalvovex.chain.dialogs.ChoserDialog;
import net.jalvovex.chain.dialogs.DrawableSelector;
import net.jalvovex.chain.dialogs.PassLoginDialog;
import net.jalvovex.chain.dialogs.SaveCurrentThemeDialog;
import net.jalvovex.chain.misc.SaveImage;
import net.jalvovex.chain.quicksettings.ThemeCreatorActivity;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SettingsMain extends PreferenceActivity implements OnPreferenceClickListener{
	/**
	 * The activity itself, kept so the anonymous listeners below can hand dialogs an activity
	 * context.
	 */
	Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.settings_main);

        context = this;
        
        // The checkbox shows main.isTablet each time the screen opens, and setChecked also
        // persists that value under the key.
        CheckBoxPreference TabletMode  = (CheckBoxPreference) findPreference("TabletMode");
        TabletMode.setChecked(main.isTablet);
        
        Preference mascot = findPreference("mascot_edit");
        mascot.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
		 @Override
		 public boolean onPreferenceClick(Preference preference)
		 {   
		 Intent i = new Intent(getApplicationContext(),MascotDialog.class);
	     startActivity(i);
		 // Returning false leaves the default click handling in place; of the entries wired here,
		 // only the theme entry returns true.
		 return false;        
		 }
		});
        
        Preference pass = findPreference("PASS");
        pass.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
		 @Override
		 public boolean onPreferenceClick(Preference preference)
		 {   
		 // The activity context is passed because a dialog window needs an activity context; the
		 // application context used above is only enough to build an Intent.
		 new PassLoginDialog(context).show();
		 return false;        
		 }
		});
        
        Preference about = findPreference("about");
        try {
			// The About summary shows the installed versionName. If the lookup fails, the error is
			// printed and the summary is left unchanged.
			about.setSummary(String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
		} catch (Exception e) {
			e.printStackTrace();
		} 
        Preference pattern = findPreference("bg_pattern");
        pattern.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
		 @Override
		 public boolean onPreferenceClick(Preference preference)
		 {
		 PatternDialog dialog = new PatternDialog(context);
		 dialog.show();
		 return false;        
		 }
		});
        findPreference("BoardManager").setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
		 @Override
		 public boolean onPreferenceClick(Preference preference)
		 {   
		 BoardsManager bm = new BoardsManager(context);
		 bm.show();
		 return false;        
		 }
		});
        
        findPreference("theme_creator_board").setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
		 @Override
		 public boolean onPreferenceClick(Preference preference)
		 {   
		 // The two theme-creator entries start the same activity and differ only in the boolean
		 // tpost extra: true here and false for the thread entry below.
		 Intent i = new Intent(context,ThemeCreatorActivity.class).putExtra("tpost",true);
		 startActivity(i);
		 return false;        
		 }
		});
        
        findPreference("theme_creator_thread").setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
		 @Override
		 public boolean onPreferenceClick(Preference preference)
		 {   
		 Intent i = new Intent(context,ThemeCreatorActivity.class).putExtra("tpost",false);
		 startActivity(i);
		 return false;        
		 }
		});
        
        
        findPreference("theme").setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
		 @Override
		 public boolean onPreferenceClick(Preference preference)
		 {   
		 ChoserDialog dialog = new ChoserDialog(context);
		 dialog.show();
		 // Returning true marks this click as handled, unlike the other click listeners here.
		 return true;
		 }
		});
        
        findPreference("seccolor_picker").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The listener runs before the new value is stored. Returning true lets the picker
				// then save newValue under seccolor_picker itself.
				setSecColor(newValue);
				return true;
			}
		});
        findPreference("textcolor_picker").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				setTextColor(newValue);
				return true;
			}
		});
        findPreference("image_download_location").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is cast to String. The static main.ChainFolder is updated before
				// getChainFolderPath runs, and that method's return value is not used here.
				main.ChainFolder = (String)newValue;
				SaveImage.getChainFolderPath();
				return true;
			}
		});
        findPreference("SaveCurrentTheme").setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
		 @Override
		 public boolean onPreferenceClick(Preference preference)
		 {   
		 SaveCurrentTheme(context);
		 return false;        
		 }
		});
        // The shape keys hold DrawableSelector indexes; this activity's own listener picks them.
        for (String key : new String[] {"thread_bg", "thread_info_bg", "thread_menu_button_bg", "post_bg", "post_info_bg", "post_menu_button_bg"})
        	findPreference(key).setOnPreferenceClickListener(this);
    }
    
    /**
     * Copies a new text colour into thread_text_color when board_autoupdate_colors is on, and into
     * post_text_color when thread_autoupdate_colors is on. Both flags count as on when absent. The
     * value is parsed from its decimal string: white 0xFFFFFFFF arrives as "-1", and parseInt
     * turns it back into the same int. A non-numeric value throws NumberFormatException to the
     * caller.
     */
    public static void setTextColor(Object newValue) {
    	final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main.context);
    	if(preferences.getBoolean("board_autoupdate_colors",true))
		    preferences.edit().putInt("thread_text_color",Integer.parseInt(newValue.toString())).commit();
		if(preferences.getBoolean("thread_autoupdate_colors",true))
		    preferences.edit().putInt("post_text_color",Integer.parseInt(newValue.toString())).commit();
    }
    
    /**
     * Writes the new secondary colour into four thread keys under board_autoupdate_colors and five
     * post keys under thread_autoupdate_colors, both on by default. For example, 0xFFCC0000
     * arrives as "-3407872" and parses back to that colour. Each put is its own committed edit, so
     * both flags on means nine synchronous writes, and a throw partway through leaves the earlier
     * keys already changed.
     */
    public static void setSecColor(Object newValue) {
    	final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main.context);
    	if(preferences.getBoolean("board_autoupdate_colors",true)) { 
		    preferences.edit().putInt("thread_links_color",Integer.parseInt(newValue.toString())).commit();
		    preferences.edit().putInt("thread_bg_color",Integer.parseInt(newValue.toString())).commit();
		    preferences.edit().putInt("thread_info_bg_color",Integer.parseInt(newValue.toString())).commit();
			preferences.edit().putInt("thread_menu_button_bg_color",Integer.parseInt(newValue.toString())).commit();
    	}
    	if(preferences.getBoolean("thread_autoupdate_colors",true)) {
			preferences.edit().putInt("post_links_color",Integer.parseInt(newValue.toString())).commit();
    	    preferences.edit().putInt("post_no_color_picker",Integer.parseInt(newValue.toString())).commit();
		    preferences.edit().putInt("post_bg_color",Integer.parseInt(newValue.toString())).commit();
		    preferences.edit().putInt("post_info_bg_color",Integer.parseInt(newValue.toString())).commit();
    	    preferences.edit().putInt("post_menu_button_bg_color",Integer.parseInt(newValue.toString())).commit();
    	}
    }
    
    /**
     * Snapshots the theme keys into a JSON object along with the app's versionCode, then hands it
     * to SaveCurrentThemeDialog. Missing keys are written with their defaults: 0, "0" or true. Any
     * exception, such as a failed package lookup, is printed and no dialog appears.
     */
    public static void SaveCurrentTheme(Context context) {
    	final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    	JSONObject json = new JSONObject();
    	try {
    		json.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
    		
    		json.put("maincolor_picker", preferences.getInt("maincolor_picker",0));
    		json.put("seccolor_picker", preferences.getInt("seccolor_picker",0));
    		json.put("textcolor_picker", preferences.getInt("textcolor_picker",0));
    		json.put("thread_greentext_color", preferences.getInt("thread_greentext_color",0));
    		json.put("post_greentext_color", preferences.getInt("post_greentext_color",0));
    		json.put("bg_pattern", preferences.getString("bg_pattern","0"));
    		json.put("tab_title_filled", preferences.getBoolean("tab_title_filled",true));
    		json.put("icons_light", preferences.getBoolean("icons_light",true));
    		
    		// Threads list
    		json.put("thread_text_color", preferences.getInt("thread_text_color",0));
    		// Both greentext keys were already put above. JSONObject.put replaces an existing
    		// name, so each appears once with the same value.
    		json.put("thread_greentext_color", preferences.getInt("thread_greentext_color",0));
    		json.put("thread_links_color", preferences.getInt("thread_links_color",0));
    		
    		// Each element has three keys: a shape index, a colour and a float alpha.
    		json.put("thread_bg", preferences.getInt("thread_bg",0));
    		json.put("thread_bg_color", preferences.getInt("thread_bg_color",0));
    		json.put("thread_bg_alpha", preferences.getFloat("thread_bg_alpha",0));
    		
    		json.put("thread_info_bg", preferences.getInt("thread_info_bg",0));
    		json.put("thread_info_bg_color", preferences.getInt("thread_info_bg_color",0));
    		json.put("thread_info_bg_alpha", preferences.getFloat("thread_info_bg_alpha",0));
    		
    		json.put("thread_menu_button_bg", preferences.getInt("thread_menu_button_bg",0));
    		json.put("thread_menu_button_bg_color", preferences.getInt("thread_menu_button_bg_color",0));
    		json.put("thread_menu_button_bg_alpha", preferences.getFloat("thread_menu_button_bg_alpha",0));
    		
    		// Posts list
    		json.put("post_text_color", preferences.getInt("post_text_color",0));
    		json.put("post_greentext_color", preferences.getInt("post_greentext_color",0));
    		json.put("post_links_color", preferences.getInt("post_links_color",0));
    		json.put("post_no_color_picker", preferences.getInt("post_no_color_picker",0));
    		
    		json.put("post_bg", preferences.getInt("post_bg",0));
    		json.put("post_bg_color", preferences.getInt("post_bg_color",0));
    		json.put("post_bg_alpha", preferences.getFloat("post_bg_alpha",0));
    		
    		json.put("post_info_bg", preferences.getInt("post_info_bg",0));
    		json.put("post_info_bg_color", preferences.getInt("post_info_bg_color",0));
    		json.put("post_info_bg_alpha", preferences.getFloat("post_info_bg_alpha",0));
    		
    		json.put("post_menu_button_bg", preferences.getInt("post_menu_button_bg",0));
    		json.put("post_menu_button_bg_color", preferences.getInt("post_menu_button_bg_color",0));
    		json.put("post_menu_button_bg_alpha", preferences.getFloat("post_menu_button_bg_alpha",0));
    		
    		SaveCurrentThemeDialog dialog = new SaveCurrentThemeDialog(context,json,"");
    		dialog.show();
    	}
    	catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    
    /**
     * Writes one of three fixed layouts, selected by i from 0 to 2; any other i writes nothing.
     * Every preset copies textcolor_picker into both text keys and seccolor_picker into the link,
     * number, background and button colours, and writes a fixed green 0xFF008000 into both
     * greentext keys. The presets differ only in shape indexes and alpha values.
     */
    public static void setPresetTheme(int i,Context context)
    {
    	final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    	switch(i) {
    		case 0:
    			// Preset 0 makes every element fully opaque (alpha 1.0). Colours not yet picked
    			// fall back to white text, 0xFFFFFFFF, and to 0xFFCC0000 for the rest.
    			preferences.edit().putInt("thread_text_color",preferences.getInt("textcolor_picker",0xFFFFFFFF)).commit();
				preferences.edit().putInt("thread_greentext_color",0xFF008000).commit();
				// seccolor_picker is read again for each key, but nothing in this method writes
				// it, so every copy in one call gets the same value.
				preferences.edit().putInt("thread_links_color",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
				
				preferences.edit().putInt("thread_bg",0).commit();
				preferences.edit().putInt("thread_bg_color",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
				preferences.edit().putFloat("thread_bg_alpha",1.0f).commit();
							
				preferences.edit().putInt("thread_info_bg",2).commit();
				preferences.edit().putInt("thread_info_bg_color",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
				preferences.edit().putFloat("thread_info_bg_alpha",1.0f).commit();
				
				preferences.edit().putInt("thread_menu_button_bg",431).commit();
				preferences.edit().putInt("thread_menu_button_bg_color",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
				preferences.edit().putFloat("thread_menu_button_bg_alpha",1.0f).commit();
				
				preferences.edit().putInt("post_text_color",preferences.getInt("textcolor_picker",0xFFFFFFFF)).commit();
				preferences.edit().putInt("post_greentext_color",0xFF008000).commit();
				preferences.edit().putInt("post_links_color",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
				preferences.edit().putInt("post_no_color_picker",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
						
				preferences.edit().putInt("post_bg",0).commit();
				preferences.edit().putInt("post_bg_color",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
				preferences.edit().putFloat("post_bg_alpha",1.0f).commit();
					
				preferences.edit().putInt("post_info_bg",2).commit();
				preferences.edit().putInt("post_info_bg_color",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
				preferences.edit().putFloat("post_info_bg_alpha",1.0f).commit();
						
				preferences.edit().putInt("post_menu_button_bg",431).commit();
				preferences.edit().putInt("post_menu_button_bg_color",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
				preferences.edit().putFloat("post_menu_button_bg_alpha",1.0f).commit();
    			break;
    		case 1:
				// Preset 1 uses alpha 0.25 for every element, parsed from the string by
				// Float.valueOf.
				preferences.edit().putInt("thread_text_color",preferences.getInt("textcolor_picker",0xFFFFFFFF)).commit();
				preferences.edit().putInt("thread_greentext_color",0xFF008000).commit();
				preferences.edit().putInt("thread_links_color",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
					
				preferences.edit().putInt("thread_bg",0).commit();
				preferences.edit().putInt("thread_bg_color",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
				preferences.edit().putFloat("thread_bg_alpha",Float.valueOf("0.25")).commit();
								
				preferences.edit().putInt("thread_info_bg",454).commit();
				preferences.edit().putInt("thread_info_bg_color",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
				preferences.edit().putFloat("thread_info_bg_alpha",Float.valueOf("0.25")).commit();
					
				preferences.edit().putInt("thread_menu_button_bg",454).commit();
				preferences.edit().putInt("thread_menu_button_bg_color",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
				preferences.edit().putFloat("thread_menu_button_bg_alpha",Float.valueOf("0.25")).commit();
				
				preferences.edit().putInt("post_text_color",preferences.getInt("textcolor_picker",0xFFFFFFFF)).commit();
				preferences.edit().putInt("post_greentext_color",0xFF008000).commit();
				preferences.edit().putInt("post_links_color",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
				preferences.edit().putInt("post_no_color_picker",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
						
				preferences.edit().putInt("post_bg",0).commit();
				preferences.edit().putInt("post_bg_color",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
				preferences.edit().putFloat("post_bg_alpha",Float.valueOf("0.25")).commit();
						
				preferences.edit().putInt("post_info_bg",454).commit();
				preferences.edit().putInt("post_info_bg_color",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
				preferences.edit().putFloat("post_info_bg_alpha",Float.valueOf("0.25")).commit();
							
				preferences.edit().putInt("post_menu_button_bg",454).commit();
				preferences.edit().putInt("post_menu_button_bg_color",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
				preferences.edit().putFloat("post_menu_button_bg_alpha",Float.valueOf("0.25")).commit();
    			break;
    		case 2:
				// Preset 2 keeps thread elements at alpha 0.25 and raises post elements to 0.5.
				preferences.edit().putInt("thread_text_color",preferences.getInt("textcolor_picker",0xFFFFFFFF)).commit();
				preferences.edit().putInt("thread_greentext_color",0xFF008000).commit();
				preferences.edit().putInt("thread_links_color",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
					
				preferences.edit().putInt("thread_bg",0).commit();
				preferences.edit().putInt("thread_bg_color",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
				preferences.edit().putFloat("thread_bg_alpha",Float.valueOf("0.25")).commit();
								
				preferences.edit().putInt("thread_info_bg",451).commit();
				preferences.edit().putInt("thread_info_bg_color",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
				preferences.edit().putFloat("thread_info_bg_alpha",Float.valueOf("0.25")).commit();
					
				preferences.edit().putInt("thread_menu_button_bg",431).commit();
				preferences.edit().putInt("thread_menu_button_bg_color",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
				preferences.edit().putFloat("thread_menu_button_bg_alpha",Float.valueOf("0.25")).commit();
				
				preferences.edit().putInt("post_text_color",preferences.getInt("textcolor_picker",0xFFFFFFFF)).commit();
				preferences.edit().putInt("post_greentext_color",0xFF008000).commit();
				preferences.edit().putInt("post_links_color",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
				preferences.edit().putInt("post_no_color_picker",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
						
				preferences.edit().putInt("post_bg",0).commit();
				preferences.edit().putInt("post_bg_color",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
				preferences.edit().putFloat("post_bg_alpha",Float.valueOf("0.5")).commit();
						
				preferences.edit().putInt("post_info_bg",451).commit();
				preferences.edit().putInt("post_info_bg_color",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
				preferences.edit().putFloat("post_info_bg_alpha",Float.valueOf("0.5")).commit();
							
				preferences.edit().putInt("post_menu_button_bg",431).commit();
				preferences.edit().putInt("post_menu_button_bg_color",preferences.getInt("seccolor_picker",0xFFCC0000)).commit();
				preferences.edit().putFloat("post_menu_button_bg_alpha",Float.valueOf("0.5")).commit();
    			break;
    	}
    }
    
    @Override
	protected void onStart() {
		super.onStart();

		// Activity start and stop are reported to EasyTracker only while main.ga_enabled is set.
		if(main.ga_enabled)
			EasyTracker.getInstance(this).activityStart(this);
	}

	

	@Override
	protected void onStop() {
		
		super.onStop();
		if(main.ga_enabled)
			EasyTracker.getInstance(this).activityStop(this);
  	  	
	}
    @Override
    public void onBackPressed() {
 	   // The result has to be set before super.onBackPressed finishes the activity, or the caller
 	   // would not receive RESULT_OK.
 	   setResult(RESULT_OK);
 	   super.onBackPressed();
    }

	/**
	 * Handles the six shape keys registered in onCreate by opening a DrawableSelector with the
	 * clicked preference's key.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		new DrawableSelector(context, preference.getKey()).show();
		return false;
	}
}
