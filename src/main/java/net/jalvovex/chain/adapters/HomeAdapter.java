/*
 * Lists the boards of one site from the Boards table of main's SQLite database: all of them, or
 * only favourites when the adapter is built with fav true. UpdateList reloads the list through
 * getBoardsList and refreshes the view. getView binds each row so that taps on the row and on the
 * catalog button call OpenBoard and OpenCatalog, and the star toggles the fav column through
 * SetFavorite. The context passed in must be a main, since each tap casts it to main.
 */
package net.jalvovex.chain.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.jalvovex.chain.R;
import net.jalvovex.chain.holders.BoardHolder;
import net.jalvovex.chain.main;
import net.jalvovex.chain.objects.Board;

public class HomeAdapter extends BaseAdapter {
	
	List<Board> list = new ArrayList<Board>();
	LayoutInflater inflater;
	Context context;
	
	/**
	 * True for the favourites view: the query adds fav='1', and unstarring a row removes it from
	 * the list.
	 */
	boolean fav = false;

	public HomeAdapter(boolean fav, Context context) {
		this.context = context;
		this.fav = fav;
		inflater = LayoutInflater.from(context);
	}
	
	public void UpdateList(int chan){
		getBoardsList(main.getDB(), chan);
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Board getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BoardHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.board_item, null);
			holder = new BoardHolder();
			holder.path = (TextView)convertView.findViewById(R.id.BoardPath);
			holder.bg = (RelativeLayout) convertView.findViewById(R.id.BoardItem);
			
			holder.catalog = (ImageButton) convertView.findViewById(R.id.CatalogButton);
			holder.fav = (ImageButton) convertView.findViewById(R.id.FavButton);
			convertView.setTag(holder);
		}
		else{
			holder = (BoardHolder) convertView.getTag();
		}
		
		holder.path.setText("/" + getItem(position).path + "/ - " + getItem(position).title);	
		holder.path.setTextColor(main.text_color);
		
		holder.bg.getBackground().setColorFilter(main.cf);
		// A tap passes true and a long press passes false as the last argument of OpenBoard; the
		// catalog button below does the same with OpenCatalog.
		holder.bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((main)context).OpenBoard(getItem(position).chan, getItem(position).path, getItem(position).title, true);
			}
		});
	
		holder.bg.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {				
				((main)context).OpenBoard(getItem(position).chan, getItem(position).path, getItem(position).title, false);
				v.cancelLongPress();
				
				return true;
			}
		});
		
		holder.fav.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// fav is 1 for a favourite and 0 otherwise. The database row and the in-memory
				// Board are updated together, so the icon set below matches without a reload.
				if(getItem(position).fav == 1){
					SetFavorite(main.getDB(), getItem(position).chan, getItem(position).path, 0);
					if(fav){
						// In the favourites view the board no longer belongs, so it leaves the
						// list instead of having its flag changed.
						list.remove(position);
					}
					else getItem(position).fav = 0;
				}
				else{
					SetFavorite(main.getDB(), getItem(position).chan, getItem(position).path, 1);
					getItem(position).fav = 1;
				}
				HomeAdapter.this.notifyDataSetChanged();
			}
		});
		
		if (getItem(position).fav == 1 )holder.fav.setImageResource(main.fav_yes);
		else holder.fav.setImageResource(main.fav_no);
		
		
		holder.fav.getBackground().setColorFilter(main.cf);
		
		holder.catalog.getBackground().setColorFilter(main.cf);
		holder.catalog.setImageResource(main.grid_button);
		holder.catalog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((main)context).OpenCatalog(getItem(position).chan, getItem(position).path, getItem(position).title, true);

			}
		});
		
		holder.catalog.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				((main)context).OpenCatalog(getItem(position).chan, getItem(position).path, getItem(position).title, false);
				v.cancelLongPress();
				return true;
			}
		});
		
		return convertView;
	}
	
	
	/**
	 * Sets fav on every Boards row with this site and path; no row is added when none match.
	 */
	void SetFavorite(SQLiteDatabase db, int chan, String path, int fav){
	     ContentValues values = new ContentValues(1);
	     values.put("fav", fav);

	     db.update("Boards", values, "chan = ? AND path = ?", new String[] { String.valueOf(chan), path });
	     notifyDataSetChanged();
	}
	/**
	 * Rebuilds the list from the query, reading columns by index as chan, path, title and fav, so
	 * the table's column order must match. The sort column and order come from main and go into
	 * the SQL text as they are. The list is cleared only after the query returns, so a failing
	 * query leaves the old list in place, and the error is only printed.
	 */
	public void getBoardsList(SQLiteDatabase db, int chan){
		try {
			String sel_bq = " WHERE chan='"+ chan +"'";
			if (fav) sel_bq += " AND fav='1'";
			
			Cursor c = db.rawQuery("SELECT * FROM Boards" + sel_bq +" ORDER BY " + main.boards_sorting_column + " " + main.boards_sorting_order, null);
			if (c != null) {
				list.clear();
				this.notifyDataSetChanged();
				  if  (c.moveToFirst()) {
				     do {
				        Board board = new Board();
						board.chan = c.getInt(0);
				    	board.path = c.getString(1);
				    	board.title = c.getString(2);
				    	board.fav = c.getInt(3);
				    	list.add(board);
				    	this.notifyDataSetChanged();
				     }while (c.moveToNext());
				  }
				  c.close();
				}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
}
}
