/*
 * An activity shown as a dialog lets the user pick a mascot image and one of nine screen
 * positions, then saves the choice to the default shared preferences. The working choice lives in
 * the fields pos, type, file and pack_path, seeded from main's mascot fields. The buttons and
 * onActivityResult change those fields and refresh the preview, and only OK writes them out. The
 * image comes from the bundled drawable, from a file chosen in FilePicker (request 1), or from a
 * drawable in another installed package (request 2), stored as "package>name". Cancel finishes
 * with RESULT_CANCELED and saves nothing.
 */
package net.jalvovex.chain;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;

import net.jalvovex.chain.adapters.ReplyWindow;

public class MascotDialog  extends Activity
{
	LinearLayout Bg, ButtonsContainer;
	Button ok, cancel;
	TextView title;
	ImageView MascotImg;
	TextView selectfrom;
	CheckBox show;
	
	Button fromfile;
	Button def;
	Button frompacks;
	
	/**
	 * These initializers run when the activity object is built, so they capture main's values at
	 * that moment.
	 */
	int pos = main.mascot_pos, type=main.mascot_type;
	File file = new File(main.mascot_path);
	String pack_path="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mascot_dialog_layout);


		Bg				= (LinearLayout) findViewById(R.id.Bg);
		ButtonsContainer = (LinearLayout) findViewById(R.id.ButtonsContainer);
		ok 				= (Button) findViewById(R.id.OKButton);
		cancel 			= (Button) findViewById(R.id.CancelButton);
		title 			= (TextView) findViewById(R.id.title);
		MascotImg 		= (ImageView) findViewById(R.id.MascotImg);
		selectfrom		= (TextView) findViewById(R.id.SelectFrom);
		show			= (CheckBox) findViewById(R.id.ShowMascot);
		
		fromfile		= (Button) findViewById(R.id.FromFile);
		def				= (Button) findViewById(R.id.Default);
		frompacks		= (Button) findViewById(R.id.FromMascotsPack);
		
		// Radio buttons are found by their resource name rb1 to rb9. main.mascot_pos must match
		// one of them, otherwise findViewById returns null here.
		String rb_id = "rb"+pos;
	    int resID = getResources().getIdentifier(rb_id, "id", getPackageName());
	    RadioButton rb = (RadioButton) findViewById(resID);
	    rb.setChecked(true);
		
	    // The preview is at least a quarter of main.width, for example 180 px on a 720 px screen.
	    MascotImg.setMinimumWidth(main.width/4);
		
		switch(type)
		{
		case main.MASCOT_DEFAULT:
			MascotImg.setImageResource(R.drawable.mascot);
			break;
		case main.MASCOT_FROM_FILE:
			MascotImg.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
			break;
		case main.MASCOT_FROM_OTHER_APP:
			try
			{
				pack_path = main.mascot_path;
				// pack_path is split on '>' into the package (index 0) and the drawable name
				// (index 1). A missing package, name or separator is caught and printed, and the
				// layout's image stays.
				Resources res = getApplicationContext().getPackageManager().getResourcesForApplication(pack_path.split(">")[0]);
				MascotImg.setImageDrawable(res.getDrawable(res.getIdentifier(pack_path.split(">")[1], "drawable", pack_path.split(">")[0])));
			}
			catch (Exception e) {e.printStackTrace();}
		break;
		default:
			break;
		}
		
		// A main.bg of 0 means no background resource, so the plain colour is used.
		if(main.bg == 0)
			Bg.setBackgroundColor(main.bg_color);
		else
			Bg.setBackgroundResource(main.bg);
		ButtonsContainer.getBackground().setColorFilter(main.cf);
		ok.setTextColor(main.text_color);
		ok.getBackground().setColorFilter(main.cf);
		cancel.setTextColor(main.text_color);
		cancel.getBackground().setColorFilter(main.cf);
		title.setTextColor(main.text_color);
		title.getBackground().setColorFilter(main.cf);
		selectfrom.setTextColor(main.text_color);
		selectfrom.getBackground().setColorFilter(main.cf);
		show.setChecked(main.mascot_show);
		show.setTextColor(main.text_color);

		fromfile.setTextColor(main.text_color);
		fromfile.getBackground().setColorFilter(main.cf);
		
		def.setTextColor(main.text_color);
		def.getBackground().setColorFilter(main.cf);
		
		frompacks.setTextColor(main.text_color);
		frompacks.getBackground().setColorFilter(main.cf);
		
		fromfile.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Request code 1 routes the result to the file branch of onActivityResult.
				startActivityForResult(new Intent(main.context, FilePicker.class), 1);
			}
		});

		frompacks.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				try
				{
				// An ACTION_SEND intent with data "Chain:" goes to an installed pack. If nothing
				// handles it, startActivityForResult throws, which shows the toast. Request code 2
				// routes the reply.
				Intent i = new Intent(Intent.ACTION_SEND, Uri.parse("Chain:"));
				startActivityForResult(i, 2);
				}
				catch (Exception e)
				{
					Toast.makeText(getApplicationContext(), "No mascots packs installed", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		def.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Switching to the default clears file, so OK stores the path of an empty File
				// rather than the previous image.
				type=main.MASCOT_DEFAULT;
				file = new File("");
				MascotImg.setImageResource(R.drawable.mascot);
			}
		});
		
		ok.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(main.context).edit();
				
				// Only the other-app type stores pack_path; every other type stores file's
				// absolute path.
				if(type==main.MASCOT_FROM_OTHER_APP)
					prefs.putString("mascot_path", pack_path);
				else
					prefs.putString("mascot_path", file.getAbsolutePath());
				prefs.putBoolean("mascot_show", show.isChecked());
				prefs.putInt("mascot_type", type);
				prefs.putInt("mascot_pos", pos);
				// commit writes synchronously, so the caller sees the new values once RESULT_OK
				// arrives.
				prefs.commit();
				
				setResult(RESULT_OK);
				finish();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
	
	@Override
    protected void onStart()
	{
        super.onStart();
        if(main.ga_enabled)
        	EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if(main.ga_enabled)
        	EasyTracker.getInstance(this).activityStop(this);
    }
    
    public void onRadioButtonClicked(View view)
    {
    	// Unknown view ids leave pos unchanged, so nothing is unchecked below.
    	int pos_old = pos;
        
        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.rb1:
            	pos=1; break;
            case R.id.rb2:
            	pos=2; break;
            case R.id.rb3:
            	pos=3; break;
            case R.id.rb4:
            	pos=4; break;
            case R.id.rb5:
            	pos=5; break;
            case R.id.rb6:
            	pos=6; break;
            case R.id.rb7:
            	pos=7; break;
            case R.id.rb8:
            	pos=8; break;
            case R.id.rb9:
            	pos=9; break;
        }
        // The previously checked button is cleared by hand, using the same rbN lookup as onCreate,
        // so only one position shows as checked.
        if(pos_old != pos)
        {
        	String rb_id = "rb"+pos_old;
		    int resID = getResources().getIdentifier(rb_id, "id", getPackageName());
		    RadioButton rb = (RadioButton) findViewById(resID);
		    rb.setChecked(false);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A null result, as when the picker is left without a choice, changes nothing.
    	if(data != null)
    	{
	    	switch(requestCode)
			{
			case 1:
				File old_file = file;
				// The decoded URI path is tried first. If no such file exists, a ReplyWindow
				// helper picked by API level (before KitKat or from KitKat) resolves it. If that
				// also fails, the old file comes back and type stays unchanged.
				file = new File(Uri.decode(data.getData().getEncodedPath()));
				Log.i("file", file.getAbsolutePath());
				if(!file.exists())
					if(main.API_LVL < Build.VERSION_CODES.KITKAT)
						file = new File(ReplyWindow.getImgPath(data));
					else 
						file = new File(ReplyWindow.getImgPathKitKat(data));
				if(file.exists())
				{
					type = main.MASCOT_FROM_FILE;
			        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			        MascotImg.setImageBitmap(bitmap);
			    }
				else
					file = old_file;
				break;
			case 2:
				// file is cleared because OK saves pack_path for this type. Extras "package" p and
				// "id" m give pack_path "p>m", the format onCreate splits.
				file = new File("");
				type=main.MASCOT_FROM_OTHER_APP;
		        String pack = data.getExtras().getString("package");
		        String id = data.getExtras().getString("id");
		        pack_path =pack+">"+id;
		        
		        try
		        {
		        	// A failed preview is only logged. type and pack_path are already set, so OK
		        	// still saves them.
		        	Resources res = getApplicationContext().getPackageManager().getResourcesForApplication(pack);
		        	MascotImg.setImageDrawable(res.getDrawable(res.getIdentifier(id, "drawable", pack)));
		        }
		        catch (Exception e)
		        {
		        	Log.i("onActivityResult", e.toString());
		        }
				break;
			default:	
				break;
			}
    	}
	}
}
