/*
 * Imports a theme from the JSON file named by the launching intent's data URI, writes its settings
 * into the default shared preferences and keeps a copy in the theme folder. onCreate reads the
 * file with getJSONfromFile, derives the theme name, and checks whether a file of that name
 * already exists. If it does, onCreate hands the JSON to SaveCurrentThemeDialog and waits for
 * onDismiss; otherwise it applies the theme through ApplyTheme, saves it and moves on at once.
 * Both paths end the same way: this activity finishes and main starts with the theme name as the
 * "theme_name" extra. ApplyTheme and getJSONfromFile are static, so they need no instance of this
 * activity.
 */
package net.jalvovex.chain;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import net.jalvovex.chain.dialogs.SaveCurrentThemeDialog;

import org.json.JSONObject;

public class ThemeChoser extends Activity  implements DialogInterface.OnDismissListener {
/**
 * The parsed theme, set once in onCreate; it is null only when the activity finishes right away.
 */
JSONObject json;
/**
 * Starts empty, so that the name used for the file and passed to main is "" rather than null when
 * the JSON has no usable name.
 */
String theme_name = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent data must be a URI whose path names a readable local file; percent-escapes
		// in it (a space is %20) are decoded.
		String path = getIntent().getData().getPath();
		File file = new File(path);
		
		json = getJSONfromFile(file);
		// A file that cannot be read or parsed is not applied.
		if(json == null){
			finish();
			return;
		}
		try {
			// Only the last path segment of the "name" field is kept, so a name like "a/b" is
			// saved as "b" inside the theme folder. A file without a name gives theme_name "".
			theme_name = new File(json.getString("name")).getName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The destination is the theme folder plus the name and ".chaintheme"; for the name "dark"
		// that is dark.chaintheme. Whether it exists picks the branch below.
		File dest = new File(SaveCurrentThemeDialog.getThemeFolder(), theme_name + ".chaintheme");

		
		if (dest.exists()){
			// A file of the same name is not overwritten here. The dialog gets the JSON and the
			// name, and this activity moves on only when the dialog is dismissed.
			SaveCurrentThemeDialog sctd = new SaveCurrentThemeDialog(ThemeChoser.this,json, theme_name);
				sctd.setOnDismissListener(this);
				sctd.show();
		}
		else{
			ApplyTheme(this, json);
			// The copy is written after the preferences are set. finish() is called before
			// startActivity, so this activity leaves the back stack as main opens.
			SaveCurrentThemeDialog.SaveTheme(dest, json.toString());
			finish();
			startActivity(new Intent(getApplicationContext(), main.class).putExtra("theme_name", theme_name));
		}
	}
	
	/**
	 * Copies each theme key from the JSON into the default SharedPreferences under the same key,
	 * as an int, string, boolean or float. Each key is committed on its own, so a missing or
	 * wrongly typed key stops the run there: keys before it keep their new values and later ones
	 * keep their old ones.
	 */
	public static void ApplyTheme(Context c, JSONObject json){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
		
		try {
			preferences.edit().putInt("maincolor_picker", json.getInt("maincolor_picker")).commit();
			preferences.edit().putInt("seccolor_picker", json.getInt("seccolor_picker")).commit();
			preferences.edit().putInt("textcolor_picker", json.getInt("textcolor_picker")).commit();
			
			preferences.edit().putInt("thread_greentext_color", json.getInt("thread_greentext_color")).commit();
			preferences.edit().putInt("post_greentext_color", json.getInt("post_greentext_color")).commit();

			//Backgrounds
			preferences.edit().putString("bg_pattern", json.getString("bg_pattern")).commit();
		    preferences.edit().putBoolean("tab_title_filled", json.getBoolean("tab_title_filled")).commit();
		    preferences.edit().putBoolean("icons_light", json.getBoolean("icons_light")).commit();
			
			preferences.edit().putInt("thread_text_color", json.getInt("thread_text_color")).commit();
			preferences.edit().putInt("thread_greentext_color", json.getInt("thread_greentext_color")).commit();
			preferences.edit().putInt("thread_links_color", json.getInt("thread_links_color")).commit();
			
			preferences.edit().putInt("thread_bg", json.getInt("thread_bg")).commit();
			preferences.edit().putInt("thread_bg_color", json.getInt("thread_bg_color")).commit();
			// Alphas are read from the JSON as doubles and narrowed to float, the type that is
			// stored.
			preferences.edit().putFloat("thread_bg_alpha", (float) json.getDouble("thread_bg_alpha")).commit();
			
			preferences.edit().putInt("thread_info_bg", json.getInt("thread_info_bg")).commit();
			preferences.edit().putInt("thread_info_bg_color", json.getInt("thread_info_bg_color")).commit();
			preferences.edit().putFloat("thread_info_bg_alpha", (float) json.getDouble("thread_info_bg_alpha")).commit();
			
			preferences.edit().putInt("thread_menu_button_bg", json.getInt("thread_menu_button_bg")).commit();
			preferences.edit().putInt("thread_menu_button_bg_color", json.getInt("thread_menu_button_bg_color")).commit();
			preferences.edit().putFloat("thread_menu_button_bg_alpha", (float) json.getDouble("thread_menu_button_bg_alpha")).commit();
			
			preferences.edit().putInt("post_text_color", json.getInt("post_text_color")).commit();
			preferences.edit().putInt("post_greentext_color", json.getInt("post_greentext_color")).commit();
			preferences.edit().putInt("post_links_color", json.getInt("post_links_color")).commit();
			
			preferences.edit().putInt("post_no_color_picker", json.getInt("post_no_color_picker")).commit();
			
			preferences.edit().putInt("post_bg", json.getInt("post_bg")).commit();
			preferences.edit().putInt("post_bg_color", json.getInt("post_bg_color")).commit();
			preferences.edit().putFloat("post_bg_alpha", (float) json.getDouble("post_bg_alpha")).commit();
			
			preferences.edit().putInt("post_info_bg", json.getInt("post_info_bg")).commit();
			preferences.edit().putInt("post_info_bg_color", json.getInt("post_info_bg_color")).commit();
			preferences.edit().putFloat("post_info_bg_alpha", (float) json.getDouble("post_info_bg_alpha")).commit();
			
			preferences.edit().putInt("post_menu_button_bg", json.getInt("post_menu_button_bg")).commit();
			preferences.edit().putInt("post_menu_button_bg_color", json.getInt("post_menu_button_bg_color")).commit();
			preferences.edit().putFloat("post_menu_button_bg_alpha", (float) json.getDouble("post_menu_button_bg_alpha")).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Reads the whole file as text, one line at a time with a newline after each, and parses it as
	 * one JSON object. Returns null when the file can't be opened or read, or when the text isn't
	 * a JSON object; the error is only printed.
	 */
	public static JSONObject getJSONfromFile(File file){
		JSONObject result = null;
		
	   	BufferedReader r = null;
	    StringBuilder total = new StringBuilder();
	    String line;
	    try {
	        r = new BufferedReader(new FileReader(file));
	        while ((line = r.readLine()) != null) {
	            total.append(line).append('\n');
	        }

	       result = new JSONObject(total.toString());
	        
	    } 
	    catch (Exception e) {
	        e.printStackTrace();
	    } 
	    finally {
	       // If the reader was never opened, r is still null; the exception from close is
	       // swallowed, so the null result is still returned.
	       try{ r.close();} catch (Exception e2) {}
	    }
		
		return result;
	}

	/**
	 * Runs when the name-clash dialog closes, however it closes, and ends the import the same way
	 * the no-clash branch does.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
		startActivity(new Intent(getApplicationContext(), main.class).putExtra("theme_name", theme_name));
	}
}
