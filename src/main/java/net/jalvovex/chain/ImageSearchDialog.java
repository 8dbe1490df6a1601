/*
 * Dialog that lists image search options for one image URL. onCreate reads six preference flags,
 * each defaulting to true. FillList then adds one NameAndClicker per enabled option, and each
 * click handler passes url to its matching Tools search method. The adapter shows these entries,
 * and the row's text view carries the handler.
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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ImageSearchDialog extends Dialog {
	
	LinearLayout bg;
	TextView title;
	ListView listView;
	ImageSearchListAdapter adapter;
	
	List<NameAndClicker> list=new ArrayList<NameAndClicker>();
	
	/**
	 * Image address given to the constructor and passed unchanged to every search handler.
	 */
	String url;
	
	/**
	 * Filled from preferences in onCreate, and a false flag leaves its entry out of the list.
	 */
	boolean 
			is_google,
			is_iqdb,
			is_iqdb3d,
			is_tineye,
			is_regex,
			is_saucenao;
	
	public ImageSearchDialog(Context context, String url) {
		super(context);
		this.url=url;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, so this order is required.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imagesearch_dialog_layout);
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(main.context);
		
		is_google=prefs.getBoolean("is_google", true);
		is_iqdb=prefs.getBoolean("is_iqdb", true);
		is_iqdb3d=prefs.getBoolean("is_iqdb3d", true);
		is_tineye=prefs.getBoolean("is_tineye", true);
		is_regex=prefs.getBoolean("is_regex", true);
		is_saucenao=prefs.getBoolean("is_saucenao", true);
		
		bg=(LinearLayout)findViewById(R.id.Bg);
		title=(TextView)findViewById(R.id.title);
		listView=(ListView)findViewById(android.R.id.list);
		
		if(main.bg==0)
			bg.setBackgroundColor(main.bg_color);
		else
			bg.setBackgroundResource(main.bg);
		
		title.setBackgroundResource(main.bottom_line);
		title.getBackground().setColorFilter(main.cf);
		title.setTextColor(main.text_color);
		
		// The list is filled before the adapter is created and attached, so the first layout
		// already shows every enabled entry.
		FillList();
		adapter=new ImageSearchListAdapter(main.context);
		listView.setAdapter(adapter);
	}
	
	void FillList(){
		if(is_google){
			NameAndClicker n=new NameAndClicker();
			n.name="Google";
			n.clicker=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Tools.SearchIn_Google(url);
				}
			};
			list.add(n);
		}
		if(is_iqdb){
			NameAndClicker n=new NameAndClicker();
			n.name="iqdb";
			n.clicker=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Tools.SearchIn_iqdb(url);
				}
			};
			list.add(n);
		}
		if(is_iqdb3d){
			NameAndClicker n=new NameAndClicker();
			n.name="3D iqdb";
			n.clicker=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Tools.SearchIn_iqdb3D(url);
				}
			};
			list.add(n);
		}
		if(is_tineye){
			NameAndClicker n=new NameAndClicker();
			n.name="TinEye";
			n.clicker=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Tools.SearchIn_tineye(url);
				}
			};
			list.add(n);
		}
		// The order of these blocks is the on-screen order, with this entry placed before the
		// regex one.
		if(is_saucenao){
			NameAndClicker n=new NameAndClicker();
			n.name="SauceNAO";
			n.clicker=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Tools.SearchIn_saucenao(url);
				}
			};
			list.add(n);
		}
		if(is_regex){
			NameAndClicker n=new NameAndClicker();
			n.name="Regex";
			n.clicker=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Tools.SearchIn_regex(url);
				}
			};
			list.add(n);
		}
	}
	
	class ImageSearchListAdapter extends BaseAdapter {

		LayoutInflater inflater;
		
		public ImageSearchListAdapter(Context context) {
			inflater=LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id because entries have no other key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView==null){
				convertView=inflater.inflate(R.layout.imagesearch_list_item, null);
				holder=new Holder();
				holder.name=(TextView)convertView.findViewById(R.id.Name);
				convertView.setTag(holder);
			}else{
				holder=(Holder)convertView.getTag();
			}
			
			holder.name.setTextColor(main.text_color);
			holder.name.getBackground().setColorFilter(main.cf);
			holder.name.setText(list.get(position).name);
			// The handler is set again on every bind, so a recycled row runs its current entry's
			// search instead of the previous one.
			holder.name.setOnClickListener(list.get(position).clicker);
			
			return convertView;
		}
		
		
		class Holder {
			TextView name;
		}
	}
	
	/**
	 * Pairs the label shown in the list with the handler run when it is tapped. name starts empty
	 * until FillList sets it.
	 */
	class NameAndClicker {
		String name="";
		View.OnClickListener clicker;
	}

}
