/*
 * Shows a themed dialog listing color names, each drawn in its own color, and saves the tapped
 * color's value under the "greenText_color" preference before closing. The constructor loads two
 * parallel string arrays, names into titles and color values into values, and both the adapter and
 * the click handler index them by the same position. The dialog reuses the sort_by_dialog layout
 * and takes its background, text color, underline and color filter from main.
 */
package net.jalvovex.chain;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class GreenTextDialog extends Dialog implements android.widget.AdapterView.OnItemClickListener
{
	ListView listview;
	/**
	 * titles and values are read at the same index, so both arrays need the same length; getCount
	 * uses titles.
	 */
	String[] titles;
	String[] values;
	GreenTextDialogAdapter adapter;
	
	public GreenTextDialog(Context context)
	{
		super(context);
		Resources resources=context.getResources();
		titles=resources.getStringArray(R.array.greentext_colors);
		values=resources.getStringArray(R.array.greentext_colors_values);
		adapter=new GreenTextDialogAdapter(context);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setContentView(R.layout.sort_by_dialog);
		// Tools.setValues runs before the main theme fields below are read.
		Tools.setValues();
		// A main.bg of 0 selects a plain color background; any other value is used as a drawable
		// resource.
		if(main.bg==0)
			findViewById(R.id.Bg).setBackgroundColor(main.bg_color);
		else
			findViewById(R.id.Bg).setBackgroundResource(main.bg);
		TextView tv=(TextView)findViewById(R.id.title);
		tv.setText("Chose GreenText Color...");
		tv.setTextColor(main.text_color);
		tv.setBackgroundResource(main.bottom_line);
		listview=(ListView)findViewById(R.id.List);
		// Rows have no dividers, and the selector is tinted with main's color filter.
		listview.setDividerHeight(0);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		listview.getSelector().setColorFilter(main.cf);
	}
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The stored string is the entry of values at the tapped position, not the shown name.
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(main.context);
		prefs.edit().putString("greenText_color", values[position]).commit();
		dismiss();
	}
	class GreenTextDialogAdapter extends BaseAdapter
	{
		LayoutInflater mInflater;
		public GreenTextDialogAdapter(Context context)
		{
			mInflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount()
		{
			return titles.length;
		}
		@Override
		public String getItem(int position)
		{
			return titles[position];
		}
		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Holder holder;
			// Rows are recycled through the Holder tag, so only the text is set on reuse.
			if(convertView==null)
			{
				holder=new Holder();
				convertView=mInflater.inflate(R.layout.greentext_dialog_list_item, null);
				holder.tv=(TextView)convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			}
			else
			{
				holder=(Holder)convertView.getTag();
			}
			// Each name is wrapped in an HTML font tag whose color is its value, so every row
			// previews the color it selects.
			holder.tv.setText(Html.fromHtml("<font color='" + values[position] + "'>" + titles[position] + "</font>"));
			return convertView;
		}
	}
	private class Holder
	{
		TextView tv;
	}
}
