/*
 * Lists the filters stored in the Filter table and lets the user add, edit and delete them through
 * one edit panel under the list. onCreate themes the views, loads the rows into list and calls
 * Edit, which shows either the panel or the add button depending on curr_edit and rebinds their
 * click handlers. Row buttons and the panel's save and cancel change curr_edit and edit_obj, then
 * call Edit again to redraw. Each FilterObject is matched in the database by its type and filter
 * text together.
 */
package net.jalvovex.chain;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.jalvovex.chain.misc.Filter;

public class FilterManager extends ListActivity
{
	FilterManagerAdapter adapter;
	List<FilterObject> list;
	RelativeLayout editBg;
	ImageButton save;
	ImageButton cancel;
	EditText filter_et;
	Button type_btn;
	ImageButton add_btn;
	/**
	 * -1 means no edit panel, -2 adding a new filter, and 0 or more the list index being edited;
	 * Edit checks an index against the list size.
	 */
	int curr_edit=-1;
	/**
	 * Working copy of the filter being edited. It survives repeated Edit() calls, so a type picked
	 * from the menu is not overwritten by the stored value; picking a row's edit starts a fresh copy.
	 */
	FilterObject edit_obj=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filters_manager_layout);
		// A main.bg of 0 selects a plain color background; any other value is used as a drawable
		// resource.
		if(main.bg==0)
			findViewById(R.id.Bg).setBackgroundColor(main.bg_color);
		else
			findViewById(R.id.Bg).setBackgroundResource(main.bg);
		findViewById(R.id.Bg2).getBackground().setColorFilter(main.cf);
		((TextView)findViewById(R.id.title)).setTextColor(main.text_color);
		editBg=(RelativeLayout)findViewById(R.id.Bg3);
		editBg.getBackground().setColorFilter(main.cf);
		save=(ImageButton)findViewById(R.id.SaveButton);
		save.getBackground().setColorFilter(main.cf);
		save.setImageResource(main.save_button);
		cancel=(ImageButton)findViewById(R.id.CancelButton);
		cancel.getBackground().setColorFilter(main.cf);
		cancel.setImageResource(main.close_tab_button);
		type_btn=(Button)findViewById(R.id.Type);
		type_btn.getBackground().setColorFilter(main.cf);
		type_btn.setTextColor(main.text_color);
		filter_et=(EditText)findViewById(R.id.Filter);
		filter_et.setTextColor(main.text_color);
		add_btn=(ImageButton)findViewById(R.id.AddButton);
		add_btn.getBackground().setColorFilter(main.cf);
		add_btn.setImageResource(main.add_tab_button);
		adapter=new FilterManagerAdapter(this);
		list=getFilters();
		getListView().setAdapter(adapter);
		// With curr_edit still -1, this hides the panel and shows the add button.
		Edit();
	}
	class FilterManagerAdapter extends BaseAdapter
	{
		LayoutInflater inflater;
		public FilterManagerAdapter(Context context)
		{
			inflater=LayoutInflater.from(context);
		}	
		@Override
		public int getCount()
		{
			return list.size();
		}
		@Override
		public FilterObject getItem(int position)
		{
			return list.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		@Override
		public View getView(final int position, View v, ViewGroup viewGroup)
		{
			Holder holder;
			// Row views are recycled through the Holder tag; listeners are set on every bind
			// because they capture this row's position.
			if(v==null)
			{
				v=inflater.inflate(R.layout.filters_list_item, null);
				holder=new Holder();
				holder.type=(TextView)v.findViewById(R.id.Type);
				holder.filter=(TextView)v.findViewById(R.id.Filter);
				holder.edit=(ImageButton)v.findViewById(R.id.EditButton);
				holder.delete=(ImageButton)v.findViewById(R.id.DeleteButton);
				v.setTag(holder);
			}
			else
			{
				holder=(Holder)v.getTag();
			}
			
			holder.type.setTextColor(main.text_color);
			holder.filter.setTextColor(main.text_color);

			holder.edit.setImageResource(main.edit_button);
			holder.delete.setImageResource(main.delete_button);
			holder.edit.getBackground().setColorFilter(main.cf);
			holder.delete.getBackground().setColorFilter(main.cf);
			
			holder.type.setText(Filter.getTypeName(getItem(position).type));
			holder.filter.setText(getItem(position).filter);
			
			holder.delete.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					deleteFilter(position);
				}
			});
			holder.edit.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v)
				{
					// Clearing edit_obj makes Edit copy this row instead of keeping an earlier
					// working copy.
					curr_edit=position;
					edit_obj=null;
					Edit();
				}
				
			});
			return v;
		}
		class Holder
		{
			TextView type;
			TextView filter;
			ImageButton edit;
			ImageButton delete;
		}
	}
	void ShowTypeMenu(View v)
	{
		// Each action id is a filter type constant, so the chosen item's id is stored directly as
		// the type.
		QuickAction quickAction=new QuickAction(this, true, main.cf, main.text_color);
		quickAction.addActionItem(new ActionItem(Filter.FILTER_NAME, Filter.getTypeName(Filter.FILTER_NAME)));
		quickAction.addActionItem(new ActionItem(Filter.FILTER_SUBJECT, Filter.getTypeName(Filter.FILTER_SUBJECT)));
		quickAction.addActionItem(new ActionItem(Filter.FILTER_COMMENT, Filter.getTypeName(Filter.FILTER_COMMENT)));
		quickAction.addActionItem(new ActionItem(Filter.FILTER_FILENAME, Filter.getTypeName(Filter.FILTER_FILENAME)));
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener(){
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId)
			{
				// Only the working copy and the button text change; nothing reaches the database
				// until save is pressed.
				edit_obj.type=actionId;
				type_btn.setText("Type: " + Filter.getTypeName(actionId));
			}
		});
		quickAction.show(v);
	}
	/**
	 * Redraws the panel from curr_edit and edit_obj, creating the working copy when needed, and
	 * rebinds save, cancel and type on every call.
	 */
	void Edit()
	{
		// curr_edit == -2 means a new filter is being added
		if(curr_edit == -2 || (curr_edit>=0 && curr_edit<list.size()))
		{
			editBg.setVisibility(View.VISIBLE);
			add_btn.setVisibility(View.GONE);
			// Adding always starts from the comment type with empty text; editing copies the row,
			// so changes stay off the list until saved.
			if(curr_edit == -2)
				edit_obj=new FilterObject(Filter.FILTER_COMMENT, "");
			else if(edit_obj==null)
				edit_obj=new FilterObject(adapter.getItem(curr_edit));
			type_btn.setText("Type: " + Filter.getTypeName(edit_obj.type));
			filter_et.setText(edit_obj.filter);
			save.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{	
					edit_obj.filter=filter_et.getText().toString();
					// Empty text shows a toast and leaves the panel open with the current input.
					if(edit_obj.filter.length()<=0)
						Tools.ShowToast("Filter cannot be empty!");
					else
					{
						if(curr_edit>=0 && curr_edit<list.size())
						{
							// The database row is found by the old object's type and text and
							// rewritten; the old list entry is removed and the edited copy
							// appended, so an edited filter moves to the end.
							adapter.getItem(curr_edit).updateInDB(edit_obj);
							list.remove(curr_edit);
							adapter.notifyDataSetChanged();
							list.add(edit_obj);
							adapter.notifyDataSetChanged();
						}
						else
						{
							// addToDB updates a row with the same type and text before it inserts,
							// so adding an existing pair leaves a single database row.
							edit_obj.addToDB();
							list.add(edit_obj);
							adapter.notifyDataSetChanged();
						}
						// Resetting both fields before calling Edit closes the panel.
						curr_edit=-1;
						edit_obj=null;
						Edit();
					}
				}
			});
			cancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					edit_obj=null;
					curr_edit=-1;
					Edit();
				}
			});
			type_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					ShowTypeMenu(v);
				}
			});
		}
		else
		{
			editBg.setVisibility(View.GONE);
			add_btn.setVisibility(View.VISIBLE);
			add_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					curr_edit=-2;
					Edit();
				}
			});
		}
	}
	List<FilterObject> getFilters()
	{
		List<FilterObject> list=new ArrayList<FilterObject>();
		// Any exception is swallowed, so the result holds the rows read so far, or is empty when
		// the database cannot be read.
		try
		{
			// Rows with a null type or filter are skipped.
			Cursor c=main.getDB().rawQuery("SELECT type, filter FROM Filter WHERE type IS NOT NULL AND filter IS NOT NULL;", null);	
			if(c != null)
			{
				if(c.moveToFirst())
				{
					do
						list.add(new FilterObject(c.getInt(0), c.getString(1)));
					while(c.moveToNext());
				}
				c.close();
			}
		}
		catch(Exception e)
		{}
		return list;
	}
	void deleteFilter(int index)
	{
		// The delete matches on type and text, so every row holding the same pair is removed.
		adapter.getItem(index).deleteFromDB();
		list.remove(index);
		// The row being edited moves up with the rows below it; if it is the one deleted, save adds
		// the edit as a new filter.
		if(index<curr_edit)
			curr_edit--;
		else if(index==curr_edit)
			curr_edit=-2;
		adapter.notifyDataSetChanged();
	}
	class FilterObject
	{
		int type=0;
		String filter="";
		public FilterObject(int type, String filter)
		{
			this.type=type;
			this.filter=filter;
		}
		/**
		 * Copy constructor for the working copy; sharing the String is harmless because save
		 * assigns a new one instead of changing it.
		 */
		public FilterObject(FilterObject obj)
		{
			this.type=obj.type;
			this.filter=obj.filter;
		}
		void addToDB()
		{
			ContentValues v=new ContentValues();
			v.put("type", type);
			v.put("filter", filter);
			// Rows matching both type and text are rewritten with the same values; the insert runs
			// only when the update touched no row.
			if(main.getDB().update("Filter", v, "type='"+type+"' AND filter=?", new String[]{filter})<=0)
				main.getDB().insert("Filter", null, v);
		}
		void deleteFromDB()
		{
			main.getDB().delete("Filter", "type='"+type+"' AND filter=?", new String[]{filter});
		}
		/**
		 * Rewrites the rows matching this object's own type and text with obj's values, or inserts
		 * obj when none match, so it must be called on the unedited object.
		 */
		void updateInDB(FilterObject obj)
		{
			ContentValues v=new ContentValues();
			v.put("type", obj.type);
			v.put("filter", obj.filter);
			if(main.getDB().update("Filter", v, "type='"+type+"' AND filter=?", new String[]{filter})<=0)
				main.getDB().insert("Filter", null, v);
		}
	}
}
