/*
 * A dialog lists background patterns. Each row uses a pattern drawable as its background and shows
 * a title from the bg_pattern string array. The constructor pairs each array entry i with
 * Tools.getPattern(i) in list, which the inner adapter reads for count, items and rows. Clicking a
 * row saves the row index as a string under "bg_pattern" and dismisses, so any dismiss listener,
 * such as QuickSettingsDialog, runs after the value is stored.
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

import java.util.ArrayList;
import java.util.List;

public class PatternDialog  extends Dialog implements AdapterView.OnItemClickListener
{
	ListView listview;
	PatternDialogAdapter adapter;
	List<PatternIdTitle> list = new ArrayList<PatternIdTitle>();
	
	public PatternDialog(Context context) 
	{
		super(context);
		adapter = new PatternDialogAdapter(context);
		// The list keeps the array's order, so a clicked position equals the array index that is
		// saved.
		String[] arr = context.getResources().getStringArray(R.array.bg_pattern);
		for(int i=0; i<arr.length; i++)
			list.add(new PatternIdTitle(Tools.getPattern(i), arr[i]));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// This reuses the sort_by_dialog layout; the title text below replaces its own.
		setContentView(R.layout.sort_by_dialog);

		// Tools.setValues runs before the main colour fields are read below.
		Tools.setValues();
		
		findViewById(R.id.Bg).setBackgroundColor(main.bg_color);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("Chose Pattern...");
		title.setTextColor(main.text_color);
		title.getBackground().setColorFilter(main.cf);
		
		listview = (ListView) findViewById(R.id.List);
		listview.setDividerHeight(0);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		listview.getSelector().setColorFilter(main.cf);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main.context);
		// The position is stored as a string. commit writes it synchronously, before dismiss
		// triggers listeners that may read it back.
		prefs.edit().putString("bg_pattern", String.valueOf(position)).commit();
		dismiss();
	}
	
	/**
	 * Pairs a drawable resource id, used as the row background, with its display title.
	 */
	class PatternIdTitle
	{
		int id;
		String title;
		
		public PatternIdTitle(int id, String title)
		{
			this.id = id;
			this.title = title;
		}
	}
	
	/**
	 * Caches a row's views in the row's tag, so recycled rows skip findViewById.
	 */
	class Holder
	{
		LinearLayout bg;
		RelativeLayout bg2;
		TextView title;
	}
	
	class PatternDialogAdapter extends BaseAdapter
	{
		LayoutInflater mInflater;

		public PatternDialogAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() 
		{
			return list.size();
		}

		@Override
		public PatternIdTitle getItem(int i) 
		{
			return list.get(i);
		}

		@Override
		public long getItemId(int position) 
		{
			// Ids are all 0; onItemClick relies on position instead.
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Holder holder;
			
			// A null convertView means a new row is inflated; otherwise the recycled row's holder
			// is reused.
			if (convertView == null)
			{
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.pattern_list_item, null);
				
				holder.bg		= (LinearLayout) convertView.findViewById(R.id.Bg);
				holder.bg2		= (RelativeLayout) convertView.findViewById(R.id.Bg2);
				holder.title 	= (TextView) convertView.findViewById(R.id.title);
				
				convertView.setTag(holder);
			}
			else
				holder = ((Holder) convertView.getTag());
			
			holder.bg.setBackgroundResource(getItem(position).id);
			// Colours come from main on every bind, so rows bound after a change use the current
			// theme.
			holder.bg2.getBackground().setColorFilter(main.cf);
			// Spaces pad the title inside its background colour block.
			holder.title.setText(" "+getItem(position).title+" ");
			holder.title.setBackgroundColor(main.bg_color);
			holder.title.setTextColor(main.text_color);
			
			return convertView;
		}
	}
}
