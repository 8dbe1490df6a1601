/*
 * Shows the titles stored in the Session table as a checklist and deletes rows from that table
 * when one of its two buttons is pressed, then closes. onCreate themes the views from static
 * values on main, fills list through LoadSession and then binds a SessionAdapter over that same
 * list. Every title starts checked. The adapter's row listener flips a title's flag, and onClick
 * reads those flags to decide which titles to delete.
 */
package net.jalvovex.chain;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.jalvovex.chain.holders.SessionHolder;
import net.jalvovex.chain.objects.Session;

public class RestoreSessionDialog extends Dialog implements View.OnClickListener {
	TextView title;
	Button newsession,restoresession;
	LinearLayout buttonscontainer,bg;
	ListView listview;
	List<Session> list = new ArrayList<Session>();
	SessionAdapter adapter;
	
	public RestoreSessionDialog(Context context) {
		super(context);
		
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {       
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; the platform throws if a
        // feature is requested after content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.restore_session_dialog);
        
        bg = (LinearLayout)findViewById(R.id.DialogBg);
        buttonscontainer = (LinearLayout)findViewById(R.id.ButtonsContainer);
        title = (TextView)findViewById(R.id.RestoreSessionDialogTitle);
        listview = (ListView)findViewById(R.id.SessionList);
        
        newsession = (Button)findViewById(R.id.NewSeesionButton);
        restoresession = (Button)findViewById(R.id.RestoreButton);
        
        newsession.setOnClickListener(this);
        restoresession.setOnClickListener(this);
        
        // When main.bg is 0 the plain colour main.bg_color fills the background; any other value
        // is used as a drawable resource id.
        if(main.bg == 0)
        	bg.setBackgroundColor(main.bg_color);
		else
			bg.setBackgroundResource(main.bg);
		buttonscontainer.getBackground().setColorFilter(main.cf);
		title.setBackgroundResource(main.bottom_line);
		title.setTextColor(main.text_color);
		title.getBackground().setColorFilter(main.cf);
		newsession.setTextColor(main.text_color);
		newsession.getBackground().setColorFilter(main.cf);
		restoresession.setTextColor(main.text_color);
		restoresession.getBackground().setColorFilter(main.cf);
		
		// The list is filled before the adapter is attached, so the first layout already shows
		// every stored title.
		LoadSession();
		
		adapter = new SessionAdapter(getContext());
		listview.setAdapter(adapter);
	}
	
	@Override 
	  public void onBackPressed() {
		super.onBackPressed();
		// Back dismisses the dialog through super and then runs the new-session branch of onClick,
		// so backing out deletes the same rows as that button.
		newsession.performClick();
	  }
	
	/**
	 * Appends one Session per row of the Session table, in cursor order, each created with state
	 * true (checked). Any exception is swallowed, which leaves list holding whatever rows were
	 * added before it.
	 */
	void LoadSession()
	{
		try
		{
			 Cursor c = main.getDB().rawQuery("SELECT title FROM Session",null);
			 if (c != null) {
             if (c.moveToFirst()) {
								do {
									list.add(new Session(c.getString(0),true));
         				} while (c.moveToNext());
         			}   	             
			 c.close();
			 }
		}
		catch(Exception e){
		}
	}
	
	@Override
		public void onClick(View v) {
		// One-element argument array, reused for every delete and refilled with the title bound to
		// the ? placeholder.
		String[] arr = new String[1];
		switch(v.getId()) {
			case R.id.NewSeesionButton:
				// Removes every row whose type is not 0; rows with type 0 stay.
				main.getDB().delete("Session","type != 0",null);
				break;
			case R.id.RestoreButton:
				// Only titles the user unchecked are deleted; checked ones stay. For example, with
				// titles A, B and C where B is unchecked, only rows titled B are deleted, and one
				// delete removes every row that shares that title.
				for(Session item : list)
				{
					if(!item.state)
					{
						arr[0] = item.title;
						main.getDB().delete("Session","title = ?",arr);
					}
				}
				break;
		}
		cancel();
	}
	class SessionAdapter extends BaseAdapter {
		 LayoutInflater mInflater;
		 SessionAdapter(Context context) {
		      mInflater = LayoutInflater.from(context);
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
			// Every row reports the same id, 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			SessionHolder holder;
			// A recycled row already carries its SessionHolder in its tag, so the findViewById
			// lookups run only when a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.session_list_item, null);
				holder = new SessionHolder();
				holder.container = (RelativeLayout) convertView.findViewById(R.id.Container);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
				convertView.setTag(holder);
		     } else {
		    	 holder = (SessionHolder) convertView.getTag();
		     }
		     holder.container.getBackground().setColorFilter(main.cf);
		     // The listener is set again on each bind because a recycled row may now show another
		     // position; the final position captured here is the one it currently shows.
		     holder.container.setOnClickListener(new View.OnClickListener()
			 {
				@Override
				public void onClick(View v)
				{
					// Row 0 can never be toggled, so the first title stays checked and the restore
					// button never deletes it. The list is redrawn even when nothing changed.
					if(position > 0)
					list.get(position).state = !list.get(position).state;
		            notifyDataSetChanged();
				}
			});
		     holder.title.setTextColor(main.text_color);
		    holder.title.setText(list.get(position).title);
		     holder.checkbox.setImageResource(main.checked_button);
		     // INVISIBLE rather than GONE keeps the tick's space, so checked and unchecked rows
		     // lay out the same.
		     if(list.get(position).state)
		    	 holder.checkbox.setVisibility(View.VISIBLE);
		     else
		    	 holder.checkbox.setVisibility(View.INVISIBLE);
			 return convertView;
		}
		
	}
}
