/*
 * Saves the current theme JSON as a named .chaintheme file in the app's Themes folder and then
 * applies it. onClick reads the name the user typed, warns once if the file already exists, writes
 * the name into the JSON, writes the file with SaveTheme and applies the theme whether or not the
 * write worked. getThemeFolder creates the folder path on demand.
 */
package net.jalvovex.chain.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;

import net.jalvovex.chain.R;
import net.jalvovex.chain.ThemeChoser;
import net.jalvovex.chain.Tools;
import net.jalvovex.chain.main;
import net.jalvovex.chain.misc.SaveImage;

import org.json.JSONObject;

public class SaveCurrentThemeDialog extends Dialog implements View.OnClickListener{


	LinearLayout bg;
	TextView title;
	EditText name;
	Button save;
	JSONObject json;
	String theme_name = "";
	/**
	 * Set by the first click on a name that already exists; it is never reset, so any later click
	 * in this dialog writes the file.
	 */
	boolean override = false;
	
	public SaveCurrentThemeDialog(Context context, JSONObject json, String theme_name){
		super(context);
		// Kept as a reference: onClick changes this same object by putting a "name" key into it.
		this.json = json;
		this.theme_name = theme_name;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.save_current_theme_dialog);
		
		bg = (LinearLayout) findViewById(R.id.Bg);
		title = (TextView) findViewById(R.id.title);
		name = (EditText) findViewById(R.id.Name);
		save = (Button) findViewById(R.id.Ok);
		
		// Always uses the plain background colour, even when main.bg names a drawable.
		bg.setBackgroundColor(main.bg_color);
		title.setTextColor(main.text_color);
		name.setTextColor(main.text_color);
		save.setTextColor(main.text_color);
		title.getBackground().setColorFilter(main.cf);
		save.getBackground().setColorFilter(main.cf);
		
		name.setText(theme_name);
		save.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.Ok){
			// Shadows the field; the name typed at click time decides the file, so "Dark" becomes
			// Themes/Dark.chaintheme.
			String theme_name = name.getText().toString();
			if(theme_name.length()<1){
				Tools.ShowToast("Theme name is empty.");
			}else{
				File f = getThemeFolder();
				f = new File(f,theme_name+".chaintheme");
				if(f.exists() && !override){
                    Toast.makeText(getContext(), "Theme with this name alredy exists. Press again to override.", Toast.LENGTH_LONG).show();
					override = true;
					return;
				}
				try {
					// A failure here is only printed, and the theme is still saved and applied
					// without the name.
					json.put("name", theme_name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				// A write failure still applies the theme, but is reported instead of "Theme saved!".
				boolean saved = SaveTheme(f, json.toString());
				ThemeChoser.ApplyTheme(getContext(),json);
				Tools.ShowToast(saved ? "Theme saved!" : "Theme not saved!");
				dismiss();
			}
		}
	}
	
	/**
	 * Writes the string in full and returns true only if opening, writing, flushing and closing
	 * all succeeded.
	 */
	public static boolean SaveTheme(File dest, String json){
        FileWriter out = null;
        try {
            out = new FileWriter(dest);
            out.write(json);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // If the writer could not be opened, out is still null and the failing close is
            // silently ignored.
            try{ out.close();} catch (Exception e2) {}
            return false;
        }
	}
	
	public static File getThemeFolder(){
        // mkdir creates one level at a time, which is why Misc is created before Themes; the
        // result of each call is not checked.
        File d = new File(SaveImage.getChainFolderPath(),"Misc");
        d.mkdir();
        d = new File(d,"Themes");
        d.mkdir();
        return d;
	}

}
