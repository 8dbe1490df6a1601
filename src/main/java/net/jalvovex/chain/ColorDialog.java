/*
 * Shows a list of colour choices and saves the tapped row's position as a string under key in the
 * default shared preferences. The maincolor flag picks the title array, the background colours,
 * the row layout and the dialog title. The constructor fills bgcolors and textcolors in step with
 * titles, and the inner adapter reads them by list position. Theme values (cf, bg, bg_color,
 * text_color) are read from static fields of main.
 */
package net.jalvovex.chain;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ColorDialog extends Dialog implements AdapterView.OnItemClickListener {
	/**
	 * titles, bgcolors and textcolors are parallel arrays indexed by list position.
	 */
	String [] titles;
	int [] bgcolors;
	int [] textcolors;
	String key = "";
	boolean maincolor = true;
	ColorDialogAdapter adapter;
	ListView listview;
	
	/**
	 * Entries are written at fixed indices, so the main_colors array needs at least 4 items and
	 * sec_colors at least 11.
	 */
	public ColorDialog(Context context, String key, boolean maincolor) {
		super(context);
		this.key = key;
		this.maincolor = maincolor;
		this.adapter = new ColorDialogAdapter(context);
		if(maincolor) {
			titles = context.getResources().getStringArray(R.array.main_colors);
			bgcolors = new int [titles.length];
			bgcolors[0] = R.color.Black;
			bgcolors[1] = R.color.White;
			bgcolors[2] = R.color.Futaba;
			bgcolors[3] = R.color.Burichan;
			textcolors = new int [titles.length];
			// Unlike bgcolors, textcolors holds resolved colour values, since getView passes them
			// to setTextColor.
			textcolors[0] = main.context.getResources().getColor(R.color.White);
			textcolors[1] = main.context.getResources().getColor(R.color.Black);
			textcolors[2] = main.context.getResources().getColor(R.color.FutabaText);
			textcolors[3] = main.context.getResources().getColor(R.color.BurichanText);
		}else{
			titles = context.getResources().getStringArray(R.array.sec_colors);
			bgcolors = new int [titles.length];
			bgcolors[0] = R.color.Red;
			bgcolors[1] = R.color.Green;
			bgcolors[2] = R.color.Yellow;
			bgcolors[3] = R.color.Orange;
			bgcolors[4] = R.color.Pink;
			bgcolors[5] = R.color.Violet;
			bgcolors[6] = R.color.Blue;
			bgcolors[7] = R.color.Black;
			bgcolors[8] = R.color.Gray;
			bgcolors[9] = R.color.White;
			// Holds a colour value, not a resource id like the other entries, so getView sets it
			// with setBackgroundColor.
			bgcolors[10] = main.bg_color;
		}
	}
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setContentView(R.layout.sort_by_dialog);
		Tools.setValues();
		// A main.bg of 0 means the theme uses a plain colour instead of a drawable resource.
		if(main.bg == 0){
			findViewById(R.id.Bg).setBackgroundColor(main.bg_color);
		}else{
			findViewById(R.id.Bg).setBackgroundResource(main.bg);
		}
		
		TextView title = (TextView)findViewById(R.id.title);
		if(maincolor) title.setText("Chose Main Color...");
		else title.setText("Chose Secondary Color...");
		title.setTextColor(main.text_color);
		title.setBackgroundResource(main.bottom_line);
		listview = (ListView)findViewById(R.id.List);
		listview.setDividerHeight(0);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		// Tints the list's press selector with the theme colour filter.
		listview.getSelector().setColorFilter(main.cf);
   	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main.context);
		// The last entry (the current background colour) is stored as 99
		if(position == 10) position = 99;
		// For example, tapping the third row stores "2"; commit writes synchronously before the
		// dialog closes.
		prefs.edit().putString(key, String.valueOf(position)).commit();
		this.dismiss();
	}

	 
	 class ColorDialogAdapter extends BaseAdapter{
			LayoutInflater inflater;
			public ColorDialogAdapter(Context context) {
				inflater = LayoutInflater.from(context);
			}
			
			@Override
			public int getCount() { return titles.length; }

			@Override
			public String getItem(int position) { return titles[position]; }

			@Override
			public long getItemId(int position) { return 0; }
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder;
				// Recycled rows reuse the child views cached in their Holder tag instead of
				// looking them up again.
				if(convertView == null) {
					holder = new Holder();
					if(maincolor) convertView = inflater.inflate(R.layout.pattern_list_item, null);
					else convertView = inflater.inflate(R.layout.seccolor_list_item, null);
					holder.bg = (LinearLayout)convertView.findViewById(R.id.Bg);
					holder.bg2 = (RelativeLayout)convertView.findViewById(R.id.Bg2);
					holder.title = (TextView)convertView.findViewById(R.id.title);
					convertView.setTag(holder);
				} else holder = (Holder)convertView.getTag();
				if(!maincolor && position == 10) holder.bg.setBackgroundColor(bgcolors[position]);
				else holder.bg.setBackgroundResource(bgcolors[position]);
				holder.bg2.getBackground().setColorFilter(main.cf);
				holder.title.setText(" " + getItem(position) + " ");
				// Main-colour rows use each entry's own text colour on a transparent background;
				// secondary rows always show white text on black.
				if(maincolor){
					holder.title.setBackgroundResource(R.color.Transparent);
					holder.title.setTextColor(textcolors[position]);
				}else{
					holder.title.setBackgroundResource(R.color.Black);
					holder.title.setTextColor(main.context.getResources().getColor(R.color.White));
				}
				return convertView;
			}
	 }
	 
	 /**
	  * Caches a row's child views so getView finds them only once per inflated row.
	  */
	 public class Holder{
		 LinearLayout bg;
		 RelativeLayout bg2;
		 TextView title;
	 }

}
