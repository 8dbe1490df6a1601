/*
 * Shows a board's catalog as a grid of threads and fetches it in pages as the user scrolls.
 * LoadThreads fetches the whole catalog JSON only on page 0, optionally regroups it by the chosen
 * sort, and feeds one page per run into the CatalogAdapter. onScroll starts the next run when the
 * grid's end comes into view and no load is running. SearchProcess loads every page into the
 * adapter before filtering it. The visibility and text fields mirror the view state, so a
 * re-created view can reapply them, and the host activity drives the public commands through
 * iCatalogFragment.
 */
package net.jalvovex.chain.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.jalvovex.chain.FilePicker;
import net.jalvovex.chain.R;
import net.jalvovex.chain.Tools;
import net.jalvovex.chain.adapters.CatalogAdapter;
import net.jalvovex.chain.adapters.ReplyWindow;
import net.jalvovex.chain.main;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener{

	/**
	 * Contract the host activity is cast to in onAttach; each method has a public counterpart in
	 * this fragment.
	 */
	public interface iCatalogFragment{
		boolean StopAllTasks();
	    void RestartBoard();
	    void SaveListViewPosition();
	    void Reply();
	    void Search();
	    void Sort();
	}
	
	/**
	 * Stays null when the activity does not implement the interface, because the failed cast is
	 * caught and ignored.
	 */
	iCatalogFragment mListener;
	GridView grid;	
	CatalogAdapter clist;		
	ProgressBar ProgressBarTop;
	TextView ErrorMessage;
	ViewStub stub, SearchPanel;
    
	private String path;
	/**
	 * PageNr indexes pagearr and is the page the next LoadThreads run loads; 0 also makes that run
	 * fetch the catalog from the network.
	 */
	private int chan, PageNr = 0;
	
	/**
	 * originalpagearr keeps the pages as fetched; pagearr is the same object unless CatalogSorting
	 * replaced it with regrouped pages.
	 */
	JSONArray pagearr = null, originalpagearr = null;
	LoadThreads lt;
	/**
	 * Starts true so onScroll cannot request another page before the first load ends;
	 * onPostExecute clears it.
	 */
	boolean isLoading = true;
		
	/**
	 * These mirror the progress bar and error label so onCreateView can reapply them to a fresh
	 * view.
	 */
	int visibility_top = View.VISIBLE;
	int visibility_error = View.GONE;
	String error_text = "";
	
	int search_panel_visibility = View.GONE;
	
	ReplyWindow replyWindow = new ReplyWindow();

	boolean searching = false, active = false;
	
	/**
	 * 0 keeps the fetched order, 2 sorts by replies, 3 by images, and any other value by time.
	 */
	int sort_by = main.catalog_sort_by;
	
	int pos = 0, top = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		path = getArguments().getString("path");
		chan = getArguments().getInt("chan", 1);
        // The adapter is kept in a field, so a view rebuilt on the same fragment instance reuses
        // the loaded items.
        if(clist == null) clist = new CatalogAdapter(chan, path);
        replyWindow.SetUp(main.TYPE_CATALOG, chan, path, null, this);
	}
	
	@Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	try{mListener = (iCatalogFragment)activity;}
    	catch(Exception ex){}
    }
	
	/**
	 * StartLoading only fetches while this is 0, so a later call just reattaches the adapter;
	 * RestartBoard resets it.
	 */
	int launchcount = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.gridview_with_progressbar, null);
		grid = (GridView)v.findViewById(R.id.Grid);
        grid.setOnItemClickListener(this);
        grid.setOnItemLongClickListener(this);
        grid.getSelector().setColorFilter(main.cf);
        grid.setColumnWidth(ViewGroup.LayoutParams.FILL_PARENT);

        ProgressBarTop = (ProgressBar)v.findViewById(R.id.progresbarTop);
        ProgressBarTop.setVisibility(visibility_top);
        ErrorMessage = (TextView)v.findViewById(R.id.ErrorMessage);
        ErrorMessage.setVisibility(visibility_error);
        ErrorMessage.setText(error_text);
        
        SearchPanel = (ViewStub)v.findViewById(R.id.CatalogSettingsPanel);
        
        // Runs once, when the search stub is first made visible and inflated.
        SearchPanel.setOnInflateListener(new ViewStub.OnInflateListener(){                         
			@Override
			public void onInflate(ViewStub stub, View inflated) {												
				LinearLayout bg = (LinearLayout)inflated.findViewById(R.id.Bg);
				final EditText text = (EditText)inflated.findViewById(R.id.SearchTextBox);
				ImageButton ok = (ImageButton)inflated.findViewById(R.id.SearchButton);
				ImageButton cancel = (ImageButton)inflated.findViewById(R.id.CancelButton);
				
				bg.getBackground().setColorFilter(main.cf);
				
				text.setText("");
				text.setTextColor(main.text_color);
								
				ok.getBackground().setColorFilter(main.cf);
				cancel.getBackground().setColorFilter(main.cf);
				
				ok.setImageResource(main.google_search_button);
				cancel.setImageResource(main.close_tab_button);
												
				ok.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// The flag keeps onScroll from loading pages while search results are
						// shown.
						searching = true;
						new SearchProcess().execute(text.getText().toString());
					}
				});
				
				cancel.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// The board is reloaded only when the adapter reports search_enabled;
						// otherwise the panel is just hidden.
						if(clist.search_enabled){
							visibility_top = View.VISIBLE;
							ProgressBarTop.setVisibility(visibility_top);
							RestartBoard();
						}
						text.setText("");
						searching = false;
						search_panel_visibility = View.GONE;
						SearchPanel.setVisibility(search_panel_visibility);
					}
				});
			}
		});
        // A ViewStub inflates on its first VISIBLE call; while GONE, nothing is inflated.
        SearchPanel.setVisibility(search_panel_visibility);
        
        
        stub = (ViewStub)v.findViewById(R.id.ViewStub);        
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) stub.getLayoutParams();
        p.width = main.reply_window_width;
        // The right margin is the width negated; for example, a width of 300 gives a margin of
        // -300.
        p.rightMargin = p.width * -1;
        p.leftMargin = replyWindow.x;
        p.topMargin = replyWindow.y;
        stub.setLayoutParams(p);        
        stub.setOnInflateListener(replyWindow);
		stub.setVisibility(replyWindow.reply_visibility);        
	    
        return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
	    super.onActivityCreated(savedInstanceState);
	    // Loading starts here because it needs the grid made in onCreateView.
	    StartLoading();
	  }
	
	@Override
	public void onStart(){
	    super.onStart();
	    active = true;
	  }
	
	@Override
	public void onStop(){
	    super.onStop();
	    active = false;
	  }
		
	void StartLoading(){
	    // The adapter and listeners are set on every call, but the page-0 load only starts while
	    // launchcount is 0.
	    grid.setAdapter(clist);
        grid.setOnScrollListener(this);
        grid.setOnItemClickListener(this);
        grid.setOnItemLongClickListener(this);
        if (launchcount == 0) {
            visibility_top = View.VISIBLE;
            visibility_error = View.GONE;
            PageNr = 0;
            lt = new LoadThreads();
            lt.execute();
            launchcount++;
        }
    }
	
    @Override
	public void onResume() {
		super.onResume();
		
		clist.notifyDataSetChanged();
		
		grid.setOnScrollListener(this);
        grid.setOnItemClickListener(this);
        grid.setOnItemLongClickListener(this);		
        
		RestoreListViewPosition();
	}
    
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(!searching){
			if(pagearr != null){
				// The next page loads only when the last visible item reaches the end and another
				// page exists; with 10 pages and PageNr 9, 9+1<10 is false, so paging stops.
				if (!isLoading && PageNr + 1 < pagearr.length() && totalItemCount <= (firstVisibleItem+visibleItemCount)){
					isLoading = true;			
					PageNr++;
					// Later pages run with the top bar hidden, because onPreExecute applies these
					// flags.
					visibility_top = View.GONE;
					visibility_error = View.GONE;
					replyWindow.reply_visibility = View.GONE;
					lt = new LoadThreads();
                    lt.execute();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The position is saved on every scroll-state change so onResume can scroll back to it.
		SaveListViewPosition();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		replyWindow.onActivityResult(requestCode, resultCode, data);
	}
	
	private class LoadThreads extends AsyncTask<Void, Void, Void>{
	    /**
	     * Holds the code from LoadCatalog; any exception in the background step replaces it with
	     * main.ERROR.
	     */
	    int load_rezult = main.SUCCESS;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		
			ProgressBarTop.setVisibility(visibility_top);
			ErrorMessage.setVisibility(visibility_error);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				// The count before loading makes the thumbnail loop visit only the items this page
				// added.
				int before = clist.getCount();
									
				// Only page 0 hits the network; later pages index the pagearr that is already
				// held.
				if(PageNr == 0){
					
                    Log.i("LoadThreads", "start");
                    pagearr = new JSONArray(Tools.getJSONFromUrl(Tools.getCatalogJSONUrl(chan, path)));
                    Log.i("LoadThreads", "end");
                    originalpagearr = pagearr;
										
					// Sorting runs right after the fetch, so every later page comes from the
					// regrouped pagearr.
					if(sort_by != 0) CatalogSorting();
					
				}
				
				load_rezult = clist.LoadCatalog(pagearr.getJSONObject(PageNr), chan, path);
				// Publishing here shows the items before any thumbnail is saved.
				publishProgress();				
												
			    // The loop stops early once the task is cancelled, as RestartBoard does.
			    for (int i = before; i < clist.getCount() && !isCancelled(); i++) {
                    if (clist.getItem(i).tim != null) {
			    		// Each thumbnail saved successfully refreshes the grid again.
			    		if(Tools.SaveThumb(clist.getItem(i).thumbURL, clist.getItem(i).thumbName)) publishProgress();
                    }
			    	
				}
																							    
			} catch(Exception e){				
				load_rezult = main.ERROR;
			}			
						
			return null;
		}
				
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			clist.notifyDataSetChanged();
			
			// For the first page, the top bar is hidden as soon as the first items show.
			if(PageNr == 0){
				visibility_top = View.GONE;				
				ProgressBarTop.setVisibility(View.GONE);
			}
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);	
			
			clist.notifyDataSetChanged();
			
			visibility_top = View.GONE;
			ProgressBarTop.setVisibility(visibility_top);
			
			isLoading = false;
			
		    // Codes other than these three leave the previous error text and visibility in place.
		    switch(load_rezult){
            case main.ERROR:
                error_text = "Error Loading Board";
                visibility_error = View.VISIBLE;
                break;
            case main.NO_CONNECTION:
                error_text = "No Internet Connection";
                visibility_error = View.VISIBLE;
                break;
            case main.SUCCESS:
                error_text = "";
                visibility_error = View.GONE;
                break;
		    }
		    ErrorMessage.setText(error_text);
		    ErrorMessage.setVisibility(visibility_error);		    
		}
	}
	
	class SearchProcess extends AsyncTask<String, Void, Void>{

		boolean setadapter = true;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The grid has no adapter or scroll listener while the background step clears and
			// refills the adapter.
			grid.setOnScrollListener(null);
			grid.setAdapter(null);
			visibility_top = View.VISIBLE;
			ProgressBarTop.setVisibility(visibility_top);
		}

		@Override
		protected Void doInBackground(String... params) {

			try{
								
				clist.Clear();
				// Every page of pagearr is loaded so the search covers the whole catalog; this
				// leaves PageNr equal to pagearr.length().
				PageNr = 0;
				
				while(PageNr < pagearr.length()){
					clist.LoadCatalog(pagearr.getJSONObject(PageNr), chan, path);
					PageNr++;
				}

				clist.SearchInCatalog(params[0]);
				setadapter = true;
				publishProgress();
				
			}catch(Exception e){}	

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			
			// The flag attaches the adapter only on the first progress update of this run.
			if(setadapter){
			    grid.setAdapter(clist);
				setadapter = false;
				Log.i("setadapter", String.valueOf(clist.getCount()));
			}
			clist.notifyDataSetChanged();
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);	

			visibility_top = View.GONE;
			ProgressBarTop.setVisibility(visibility_top);			
			
		}
	}
	
	AbsListView.OnScrollListener getOnScrollListener(){
		return this;
	}
	
	// Rebuilds pagearr from all threads, ordered descending by the chosen field, 15 threads per page.
	void CatalogSorting(){
    	try{
    		List<JSONObject> jsonobjects = new ArrayList<JSONObject>();
		
			for(int i = 0; i < originalpagearr.length(); i++){
				for(int j = 0; j < originalpagearr.getJSONObject(i).getJSONArray("threads").length(); j++){
					jsonobjects.add(originalpagearr.getJSONObject(i).getJSONArray("threads").getJSONObject(j));
				}
			}
			
			String field = "time";
			
			switch(sort_by){
	        case 2:
	        	field = "replies";
	        	break;
	        case 3:
	        	field = "images";
	        	break;
	        default:
	        	break;	        
	        }
			
			List<JSONObject> sortedlist = new ArrayList<JSONObject>();
			
			// Selection sort: each pass takes the largest value, and the strict > keeps the
			// earliest of equal values. When nothing above 0 remains, index 0 is taken. For
			// example, values 5,9,9,0 give 9,9,5,0.
			while(jsonobjects.size() > 0){
				int last_bigest = 0, index = 0;
				
				for(int i = 0; i < jsonobjects.size(); i++){
					if(jsonobjects.get(i).getInt(field) > last_bigest){
						last_bigest = jsonobjects.get(i).getInt(field);
						index = i;
					}
				}
				
				sortedlist.add(jsonobjects.get(index));
				jsonobjects.remove(index);
			}
			
			jsonobjects.clear();
			
			pagearr = new JSONArray();
			
			int i = 0;
			while(sortedlist.size() > 0){
				JSONObject obj = new JSONObject();
				// Pages are numbered from 0 in the regrouped array.
				obj.put("page", i);				
				JSONArray arr = new JSONArray();
				
				// Pages take at most 15 items; e.g. 40 threads give pages of 15, 15 and 10.
				for(int j = 0; j < 15 && sortedlist.size() > 0; j++){
					arr.put(sortedlist.get(0));
					sortedlist.remove(0);
				}
				
				obj.put("threads", arr);
				pagearr.put(obj);
				i++;
			}
					
    	}catch(Exception ex){ex.toString();}
    }
		
	public void RestartBoard(){
		// Cancelling ends the running load's thumbnail loop at its next isCancelled check.
		lt.cancel(true);
		// Set again so onScroll on the emptied grid cannot start a page load before page 0.
		isLoading = true;
		visibility_top = View.VISIBLE;
		visibility_error = View.GONE;
		// Resetting launchcount lets StartLoading fetch page 0 again, which also reapplies
		// sort_by.
		launchcount = 0;
        clist.Clear();
        clist.notifyDataSetChanged();
        PageNr = 0;
        StartLoading();	
	}
	
	/**
	 * Returns false when the only action was closing an open reply window, and true otherwise.
	 */
	public boolean StopAllTasks(){
		
		boolean result = true;			
	
		if(replyWindow.reply_visibility == View.VISIBLE){	
			replyWindow.reply_visibility = View.GONE;
			stub.setVisibility(replyWindow.reply_visibility);
			result = false;
		}
		else if(lt != null)lt.cancel(true);
		
		return result;
	}
	
	public void Reply(){
		if(replyWindow.reply_visibility == View.VISIBLE) replyWindow.reply_visibility = View.GONE;
		else replyWindow.reply_visibility = View.VISIBLE;
		
		stub.setVisibility(replyWindow.reply_visibility);
	}
	
	public void Search(){
		search_panel_visibility = View.VISIBLE;
		SearchPanel.setVisibility(search_panel_visibility);
	}
	
	public void Sort(){
		new SortByDialog(main.context).show();		
	}
	
	public void SaveListViewPosition() {		
        pos = grid.getFirstVisiblePosition();
        View v = grid.getChildAt(0);
        // top is the first visible child's offset in pixels, or 0 when the grid has no children.
        top = (v == null)? 0: v.getTop();
    }

	@SuppressLint("NewApi")
    public void RestoreListViewPosition() {
        // Before Honeycomb there is no offset variant, so only the position is restored.
        if (main.API_LVL >= Build.VERSION_CODES.HONEYCOMB) grid.smoothScrollToPositionFromTop(pos, top);
        else grid.smoothScrollToPosition(pos);
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((main)main.context).OpenThread(chan, path, clist.getItem(position).no, clist.getThreadTitle(position), true);		
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if(main.catalog_open_in_bg){
			((main)main.context).OpenThread(chan, path, clist.getItem(position).no, clist.getThreadTitle(position), false);			
			view.cancelLongPress();
			// Returning true consumes the long press; when the option is off, false leaves it
			// unhandled.
			return true;
		}
		else return false;
	}
	
	class SortByDialog extends Dialog implements AdapterView.OnItemClickListener{
		
		/**
		 * The list position picked in this dialog becomes sort_by, so entry order must match the
		 * values CatalogSorting expects.
		 */
		String[] arr = getResources().getStringArray(R.array.catalog_sort_by);

		public SortByDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			setContentView(R.layout.sort_by_dialog);
			
			WindowManager.LayoutParams p = getWindow().getAttributes();
			
	        // On tablets the dialog takes a third of the screen width; on other devices it takes
	        // the full width.
	        if (main.isTablet) p.width = main.width/3;
	        else p.width = WindowManager.LayoutParams.MATCH_PARENT;
	        getWindow().setAttributes(p);
	        
			// A main.bg of 0 means the plain background color is used instead of a resource.
			if(main.bg == 0) ((LinearLayout)findViewById(R.id.Bg)).setBackgroundColor(main.bg_color);
			else ((LinearLayout)findViewById(R.id.Bg)).setBackgroundResource(main.bg);
			
			((TextView)findViewById(R.id.title)).setTextColor(main.text_color);
			((TextView)findViewById(R.id.title)).getBackground().setColorFilter(main.cf);
			
			((ListView)findViewById(R.id.List)).setAdapter(new SortByAdapter(main.context));
			((ListView)findViewById(R.id.List)).setOnItemClickListener(this);
			((ListView)findViewById(R.id.List)).setSelector(R.drawable.selector);
			((ListView)findViewById(R.id.List)).getSelector().setColorFilter(main.cf);
		}
		
		class SortByAdapter extends BaseAdapter{
		    LayoutInflater inflater;
			
		    public SortByAdapter(Context context){
		    	inflater = LayoutInflater.from(context);
		    }

			@Override
			public int getCount() {					
				return arr.length;
			}

			@Override
			public String getItem(int position) {
				return arr[position];
			}

			@Override
			public long getItemId(int position) {				
				return 0;
			}

			@Override
			public View getView(int position, View v, ViewGroup parent) {
				TextView tv;
				
				// The TextView is kept in the row's tag so reused rows skip findViewById.
				if(v == null){
					v = inflater.inflate(R.layout.sort_by_dialog_item, null);
					tv = (TextView)v.findViewById(R.id.title);
					v.setTag(tv);
				}
				else tv = (TextView)v.getTag();
				
				tv.setTextColor(main.text_color);
				tv.setText(getItem(position));
				
				return v;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
			// Choosing the current option only closes the dialog; a new one restarts the board so
			// page 0 is fetched and sorted again.
			if(sort_by != position){
				sort_by = position;				
				RestartBoard();
			}
			cancel();
		}
	}
		
	@SuppressLint("InlinedApi")
    @Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.BrowseRemove:
			// With no file attached, FilePicker opens with request code 1, and its result reaches
			// replyWindow through onActivityResult. With a file attached, the file is removed and
			// the row is reset.
			if(replyWindow.reply.file == null)
			    startActivityForResult(new Intent(getActivity(), FilePicker.class), 1);
			else {
				replyWindow.reply.file = null;
				replyWindow.holder.FileName.setText("File: none");
				replyWindow.holder.BrowseRemove.setImageResource(main.browse_button);
				replyWindow.holder.SpoilerVisibility(replyWindow.reply);
			}
			break;				
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// One fixed entry is added to the saved state before the superclass writes its own.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}
}
