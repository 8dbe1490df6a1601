/*
 * Edits the stored list of boards for one chan at a time and writes it back to the Boards table.
 * onCreate loads the current chan's rows into list and the paths of favourite rows into favs. It
 * then binds an adapter that draws list directly, so every change to list is followed by
 * notifyDataSetChanged. The inline editor's tag holds -1 for a new board, or the list index being
 * edited; the add, edit and delete handlers read and adjust it. OK runs a background task that
 * replaces the chan's rows with list and re-marks favourites, then closes the dialog.
 */
package net.jalvovex.chain.dialogs;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.jalvovex.chain.Tools;
import net.jalvovex.chain.holders.BoardManagerHolder;
import net.jalvovex.chain.main;
import net.jalvovex.chain.objects.Board;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoardsManager extends Dialog {
	/**
	 * Which chan's boards are shown and saved; the chooser only alternates between 4chan and
	 * 420chan.
	 */
	int chan = main.CHAN_4CHAN;
	LinearLayout bg;
	RelativeLayout topmenu;
	Button chanchoser;
	ImageButton download, add, delete;
	Button ok,cancel;
	
	LinearLayout container;
	EditText path,name;
	
	ListView listview;
	
	List<Board> list = new ArrayList<Board>();
	/**
	 * Paths flagged as favourite when the rows were loaded; they are reapplied on save.
	 */
	List<String> favs = new ArrayList<String>(); 
	BoardsManagerAdapter adapter;

	public BoardsManager(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(net.jalvovex.chain.R.layout.boardsmanagerlayout);
		
		bg = (LinearLayout) findViewById(net.jalvovex.chain.R.id.Bg);
		topmenu = (RelativeLayout) findViewById(net.jalvovex.chain.R.id.TopMenu);
		
		chanchoser = (Button) findViewById(net.jalvovex.chain.R.id.ChanChoser);
		download = (ImageButton) findViewById(net.jalvovex.chain.R.id.DownloadButton);
		add = (ImageButton) findViewById(net.jalvovex.chain.R.id.AddButton);
		delete = (ImageButton) findViewById(net.jalvovex.chain.R.id.DeleteButton);
		ok = (Button) findViewById(net.jalvovex.chain.R.id.OKButton);
		cancel = (Button) findViewById(net.jalvovex.chain.R.id.CancelButton);
		findViewById(net.jalvovex.chain.R.id.ButtonsContainer).getBackground().setColorFilter(main.cf);
		
		container = (LinearLayout) findViewById(net.jalvovex.chain.R.id.Container);
		path = (EditText) findViewById(net.jalvovex.chain.R.id.BoardPath);
		name = (EditText) findViewById(net.jalvovex.chain.R.id.BoardName);
		
		listview = (ListView) findViewById(net.jalvovex.chain.R.id.listView1);
		
		if (main.bg == 0) bg.setBackgroundColor(main.bg_color);
		else bg.setBackgroundResource(main.bg);
		topmenu.getBackground().setColorFilter(main.cf);
		chanchoser.getBackground().setColorFilter(main.cf);
		chanchoser.setTextColor(main.text_color);
		ChangeChanChoserTitle();
		download.getBackground().setColorFilter(main.cf);
		download.setImageResource(main.download_button);
		add.getBackground().setColorFilter(main.cf);
		add.setImageResource(main.add_tab_button);
		delete.getBackground().setColorFilter(main.cf);
		delete.setImageResource(main.close_tab_button);
		delete.setVisibility(View.GONE);
		ok.getBackground().setColorFilter(main.cf);
		ok.setTextColor(main.text_color);
		cancel.getBackground().setColorFilter(main.cf);
		cancel.setTextColor(main.text_color);
		container.getBackground().setColorFilter(main.cf);
		// The editor starts hidden. Its tag is set whenever add or an edit button opens it, so the
		// add handler's cast of the tag only runs while the editor is shown.
		container.setVisibility(View.GONE);
		path.setTextColor(main.text_color);
		name.setTextColor(main.text_color);
		
		chanchoser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (chan == main.CHAN_4CHAN) chan = main.CHAN_420CHAN;
				else chan = main.CHAN_4CHAN;
				ChangeChanChoserTitle();
				
				// The adapter is detached while the lists are rebuilt for the other chan, then
				// reattached. An open editor's row is not in the new list, so saving adds the edit
				// as a new board.
				listview.setAdapter(null);
				list.clear();
				favs.clear();
				getBoardsList(main.getDB());
				listview.setAdapter(adapter);
				container.setTag(-1);
				
			}
		});
		
		download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap starts a new download task; the result replaces list for the chan in
				// effect when the task reads it.
				new DownloadBoards().execute();
			}
		});
		
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The add button is a toggle: with the editor hidden it opens a blank editor for a
				// new board, and with the editor shown it acts as save.
				if (container.getVisibility() == View.VISIBLE) {
					
					// Save needs a non-empty path and name, and a path that passes CheckPath; if
					// any check fails the editor stays open and nothing changes. A saved edit
					// keeps the replaced board's fav flag, so editing a favourite leaves it
					// favourite.
					if (path.getText().length() >= 1 && name.getText().length() >= 1) {
						if (CheckPath(path.getText().toString())) {
							container.setVisibility(View.GONE);
							delete.setVisibility(View.GONE);
							add.setImageResource(main.add_tab_button);
							Board b = new Board(chan, path.getText().toString(), name.getText().toString());
							int pos = (Integer) container.getTag();
							if (pos == -1) list.add(b);
							else {
								b.fav = list.get(pos).fav;
								list.set(pos, b);
							}
						}
					}
				}
				else {
					container.setTag(-1);
					container.setVisibility(View.VISIBLE);
					delete.setVisibility(View.VISIBLE);
					add.setImageResource(main.save_button);
					path.setText("");
					name.setText("");
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		// The editor's delete button only closes the editor and discards the typed text; it
		// removes no board.
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				container.setVisibility(View.GONE);
				delete.setVisibility(View.GONE);
				add.setImageResource(main.add_tab_button);			
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new BoardsManagerTask().execute();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		getBoardsList(main.getDB());
		adapter = new BoardsManagerAdapter(getContext());
		listview.setAdapter(adapter);
	}
	
	// A new board (tag < 0) must not reuse an existing path
	private boolean CheckPath(String p) {
		int pos = (Integer) container.getTag();
		if (pos < 0) 
			for (Board item : list) 
				if (item.path.equalsIgnoreCase(p)) return false;
		return true;
	}
	
	/**
	 * Lets the AsyncTask below reach Dialog.cancel(). Inside that inner class a bare cancel()
	 * would resolve to AsyncTask's own cancel(boolean) and not compile. Dialog.cancel() also
	 * notifies any cancel listener before dismissing, unlike the Cancel button's dismiss().
	 */
	private void CancelDialog() {
		cancel();
		
	}
	/**
	 * Returns 1 for 0 and 0 for anything else; for example, 5 gives 0.
	 */
	int reverseIO(int n) {
		if (n == 0) return 1;
		else return 0;
	}
	
	void ChangeChanChoserTitle() {
		switch (chan) {
		case main.CHAN_4CHAN:
			chanchoser.setText("4chan");
			break;
		case main.CHAN_420CHAN:
			chanchoser.setText("420chan");
			break;
		default:
			chanchoser.setText("All");
			break;
		}
	}
	class DownloadBoards extends AsyncTask<Void, Void, Void> {
		LoadingDialog ld;
		List<Board> downloaded = null;
		@Override
		protected void onPreExecute() {
			ld = new LoadingDialog(main.context);
			ld.show();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				JSONArray boards = new JSONObject(Tools.getJSONFromUrl(Tools.getBoardsURL(chan))).getJSONArray("boards");
				// The boards are gathered in a list of their own, which replaces the shown list on
				// the UI thread only when every entry parsed; a failure leaves the old list.
				List<Board> list = new ArrayList<Board>();
				switch (chan) {
				case main.CHAN_4CHAN:
					for (int i=0;i<boards.length();i++) {
						if (boards.getJSONObject(i).getInt("ws_board") == 1) {
							list.add(new Board(main.CHAN_4CHAN, boards.getJSONObject(i).getString("board"), 
									boards.getJSONObject(i).getString("title")));
						}
						
					}
					break;
				case main.CHAN_420CHAN:
					for (int i=0;i<boards.length();i++) {
						if (boards.getJSONObject(i).getInt("nws_board") == 0) {
							// 420chan titles go through Html.fromHtml so markup and entities
							// become plain text.
							list.add(new Board(main.CHAN_420CHAN, boards.getJSONObject(i).getString("board"), 
									Html.fromHtml(boards.getJSONObject(i).getString("title")).toString()));
						}
						
					}
					break;
				default:
					break;
				}
				downloaded = list;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if (downloaded != null) {
				list.clear();
				list.addAll(downloaded);
				// As on a chan switch, an open edit is then saved as a new board.
				container.setTag(-1);
			}
			adapter.notifyDataSetChanged();
			// The loading dialog is dismissed whether or not the download succeeded.
			ld.dismiss();
			super.onPostExecute(result);
		}
	}
	
	class BoardsManagerTask extends AsyncTask<Void, Void, Void> {
		LoadingDialog ld;
		@Override
		protected void onPreExecute() {
			ld = new LoadingDialog(main.context);
			ld.show();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Writes from the background thread; the dialog closes only after the write finishes,
			// in onPostExecute.
			putBoardsInDB(main.getDB());
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			ld.dismiss();
			CancelDialog();
		}
	}
	
	public void getBoardsList(SQLiteDatabase db) {
		// Selects this chan's rows in the order set by main.boards_sorting_column and
		// main.boards_sorting_order. The cursor's columns are read by index as chan, path, title
		// and fav, so this depends on the table's column order.
		Cursor c = db.rawQuery("SELECT * FROM Boards WHERE chan='"+chan+"' ORDER BY " + main.boards_sorting_column + " " + main.boards_sorting_order, null);
		if (c != null) {
			// list is cleared only when at least one row comes back, and favs is appended to
			// without clearing. Callers that reload must therefore clear both first, as the chan
			// switch does.
			if (c.moveToFirst()) { 
				list.clear();
				do {
					Board board = new Board();
					board.chan = c.getInt(0);
					board.path = c.getString(1);
					board.title = c.getString(2);
					board.fav = c.getInt(3);
					list.add(board);
					if (board.fav == 1) favs.add(board.path);
				} while (c.moveToNext());
			}
			c.close();
		}	
	}
	public void putBoardsInDB(SQLiteDatabase db) {
		// Deletes every row of the current chan and inserts one per board in list, so boards
		// removed in the dialog vanish from the table. The insert loop runs over a copy of list.
		db.delete("Boards", "chan='"+chan+"'", null);
		
		List<Board> tmp = new ArrayList<Board>(list);
		
		for (Board item : tmp) {
			ContentValues v = new ContentValues();
			v.put("chan", chan);
			v.put("path", item.path);
			v.put("title", item.title);
			v.put("fav", item.fav);
			db.insert("Boards", null, v);
		}
		// A favourite whose board was deleted matches no row, so its update has no effect.
		ContentValues v = new ContentValues();
		v.put("fav", 1);
		// Restores favourites by path within this chan after the inserts, including boards whose
		// downloaded entry had fav 0.
		for (String path : favs) main.getDB().update("Boards", v, "chan=? AND path=?", new String[] { String.valueOf(chan), path });
		tmp.clear();
	}
	class BoardsManagerAdapter extends BaseAdapter {
		LayoutInflater inflater;
		
		public BoardsManagerAdapter(Context c) {
			inflater =  LayoutInflater.from(c);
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
			// Ids are positions, so they shift when a row above is removed.
			return position;
		}
		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			BoardManagerHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(net.jalvovex.chain.R.layout.boardmanager_list_item_layout, null);
				holder = new BoardManagerHolder();
				holder.name = (TextView) convertView.findViewById(net.jalvovex.chain.R.id.BoardName);
				holder.path = (TextView) convertView.findViewById(net.jalvovex.chain.R.id.BoardPath);
				holder.space = (TextView) convertView.findViewById(net.jalvovex.chain.R.id.Space);
				holder.bg = (RelativeLayout) convertView.findViewById(net.jalvovex.chain.R.id.BoardItem);
				holder.edit = (ImageView) convertView.findViewById(net.jalvovex.chain.R.id.EditButton);
				holder.delete = (ImageView) convertView.findViewById(net.jalvovex.chain.R.id.DeleteButton);
				convertView.setTag(holder);
			}
			else {
				holder = (BoardManagerHolder) convertView.getTag();
			}
			
			holder.bg.getBackground().setColorFilter(main.cf);
			holder.path.setTextColor(main.text_color);
			holder.name.setTextColor(main.text_color);
			holder.space.setTextColor(main.text_color);
			holder.path.setText("/"+list.get(position).path+"/");
			holder.name.setText(list.get(position).title);
			holder.space.setText("-");
			holder.edit.getBackground().setColorFilter(main.cf);
			holder.edit.setImageResource(main.edit_button);
			holder.delete.getBackground().setColorFilter(main.cf);
			holder.delete.setImageResource(main.delete_button);
			
			// Listeners are set on every bind, so a recycled row's buttons act on its current
			// position.
			holder.edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opening an existing board records its index in the tag and pre-fills the
					// fields; a later save replaces that entry.
					container.setTag(position);
					container.setVisibility(View.VISIBLE);
					delete.setVisibility(View.VISIBLE);
					add.setImageResource(main.save_button);
					path.setText(list.get(position).path);
					name.setText(list.get(position).title);
				}
			});
			
			holder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Deletes only from list; the table changes when OK saves.
					list.remove(position);
					// An open editor's row moves up with the rows below it; if it is the one
					// deleted, saving adds the edit as a new board.
					if (container.getVisibility() == View.VISIBLE) {
						int pos = (Integer) container.getTag();
						if (position < pos) container.setTag(pos - 1);
						else if (position == pos) container.setTag(-1);
					}
					notifyDataSetChanged();
				}
			});
			
			return convertView;
		}
		
	}
}
