/*
 * Shows one thread's posts in a list, loading them in the background into a PList adapter and
 * reloading them on a countdown. Loading starts once from onStart through StartLoading and again
 * on each RestartThread, and both run a LoadPosts task. Its progress callbacks hide the spinners,
 * and its result sets the error text, the STOP flag and which status views show. The visibility_*
 * and error_text fields keep the screen state, so onCreateView can rebuild the same screen and a
 * load can record its outcome while the views are detached (active false). UpdateAutoupdater
 * counts down and posts messages to hHandler, which updates the countdown label or reloads on the
 * main thread.
 */
package net.jalvovex.chain.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import net.jalvovex.chain.FilePicker;
import net.jalvovex.chain.ImageDownloader;
import net.jalvovex.chain.R;
import net.jalvovex.chain.Tools;
import net.jalvovex.chain.adapters.PList;
import net.jalvovex.chain.adapters.ReplyWindow;
import net.jalvovex.chain.main;

/**
 * The fragment is its own scroll listener, which it uses to remember the list position. Its
 * onClick handles the reply window's BrowseRemove button id.
 */
@SuppressLint("InflateParams")
public class ThreadFragment extends ListFragment implements AbsListView.OnScrollListener, View.OnClickListener{

	String path, tno;
	int chan;
	LoadPosts lp;
	PList plist;
	/**
	 * This is copied from main when the fragment is constructed, so the dialog changes only this
	 * fragment's copy.
	 */
	boolean AutoUpdaterEnabled=main.autoupdater_enabled;
	TextView AutoUpdater, ThreadStat, ErrorMessage;
	/**
	 * While true, UpdateAutoupdater does not count down. It starts true, is set true when a
	 * countdown reload begins or a load ends in 404, error or DB results, and is set false after
	 * SUCCESS or NO_CONNECTION, so a lost connection keeps retrying.
	 */
	boolean STOP = true;
	LinearLayout ProgressBarBottom;
	ProgressBar ProgressBarTop;
	/**
	 * These values outlive the views: onCreateView and LoadPosts reapply them, so a recreated view
	 * shows the last known spinner, status and error state.
	 */
	int visibility_top=View.VISIBLE, visibility_bottom=View.GONE, visibility_error = View.GONE;
	String error_text = "";
	int visibility_autoupdater = View.GONE;
	int autoupdater_time_interval=main.autoupdater_refresh_interval;
	int autoupdater_remaining_time = autoupdater_time_interval;
	int visibility_stat = View.GONE;
	String stat="";
	/**
	 * postcount is the post count last seen by UpdateThreadStat. newpostcount grows by the number
	 * of posts each load adds and is lowered as the user scrolls toward the end.
	 */
	int postcount = 0, newpostcount=0;
	ReplyWindow replyWindow = new ReplyWindow();
	ViewStub stub;
	/**
	 * The handler holds the fragment only weakly, so a pending message does not keep a destroyed
	 * fragment alive.
	 */
	hHandler handler = new hHandler(this);
	ViewStub filterPanel;
	int visibility_filter = View.GONE;
	iThreadFragment mListener;
	iThreadFragmentAddReply threadReplyInterface;
	/**
	 * This is the first visible row and its pixel offset, saved on scroll and restored in onResume
	 * after the adapter is reattached.
	 */
	int pos=0, top=0;
	/**
	 * This is true between onResume and onStop. LoadPosts and UpdateThreadStat touch views only
	 * while it is true.
	 */
	boolean active=false;
	/**
	 * StartLoading runs only while this is 0. Both StartLoading and onPostExecute make it nonzero,
	 * so onStart after the first start does not reload.
	 */
	int launchcount=0;
	
	public static interface iThreadFragment{
		public void ExpandAllImages();
		public boolean ExpandOrContractAllImages();
		public void DownloadImages();
		public void Reply();
		public void Search();
		public boolean StopAllTasks();
		public void RestartThread(boolean forceupdate);
		public void UpdateAutoupdater(int autoupdater_time_interval);
		public void WatchThread();
		public void UnWatchThread();
	}
	
	public static interface iThreadFragmentAddReply{
		public void AddReply(String comment);
	}

	/**
	 * The comment is added only once the view exists and the thread is neither closed nor 404.
	 * Existing text gets a newline first, so "a" plus "b" becomes "a" and "b" on two lines.
	 */
	public void AddReply(String comment){
		if (stub!=null){
			if (plist==null) plist = new PList(getActivity(), chan, path, tno);
			if (!plist.closed && !plist.is404){
				replyWindow.reply_visibility=View.VISIBLE;
				// Making a ViewStub visible inflates it on first use, and replyWindow is the
				// stub's inflate listener.
				stub.setVisibility(replyWindow.reply_visibility);
				if (replyWindow.holder.Comment.getText().length()>0)replyWindow.holder.Comment.append("\n");
				replyWindow.holder.Comment.append(comment);
			}
		}
	}
	
	/**
	 * With true, the bottom "Loading" bar shows instead of the stats. With false (the countdown
	 * path), the stats and countdown stay visible during the reload. The top spinner is hidden
	 * either way.
	 */
	public void RestartThread(boolean show_progressbar){
		visibility_top = View.GONE;
		if (show_progressbar){
			visibility_bottom = View.VISIBLE;
			visibility_stat = View.GONE;
			visibility_autoupdater = View.GONE;
			visibility_error = View.GONE;
		}else{
			visibility_bottom = View.GONE;
			visibility_stat = View.VISIBLE;
			visibility_autoupdater = View.VISIBLE;
			visibility_error = View.GONE;
		}
		// An AsyncTask can execute only once, so every reload needs a new LoadPosts instance.
		lp = new LoadPosts();
		lp.execute();
	}
	
	public void WatchThread(){
		ContentValues cv = new ContentValues();
		cv.put("chan", chan); cv.put("path", path); cv.put("no", tno); cv.put("w", 1);
		
		// This is an upsert: update the row for this chan/path/no, and insert one only when no row
		// matched. Repeated calls keep a single row with w set to 1.
		int rez = main.getDB().update("WH", cv, "chan = ? AND path = ? AND no = ?", new String[]{String.valueOf(chan), path, tno});
		if (rez<=0){
			main.getDB().insert("WH", null, cv);
		}
	}
	
	public void UnWatchThread(){
		ContentValues cv = new ContentValues();
		cv.put("chan", chan); cv.put("path", path); cv.put("no", tno); cv.put("w", 0);
		
		// This is the same upsert as WatchThread with w set to 0, so an unwatched thread still
		// gets a row.
		int rez = main.getDB().update("WH", cv, "chan = ? AND path = ? AND no = ?", new String[]{String.valueOf(chan), path, tno});
		if (rez<=0){
			main.getDB().insert("WH", null, cv);
		}
	}
	
	/**
	 * If the reply window is open, only that window closes and the method returns false. Otherwise
	 * autoupdating stops, the running load is cancelled and it returns true.
	 */
	public boolean StopAllTasks(){
		boolean stoped = true;
		if (replyWindow.reply_visibility==View.VISIBLE){
			replyWindow.reply_visibility=View.GONE;
			stub.setVisibility(replyWindow.reply_visibility);
			stoped=false;
		}else{
			STOP=true;
			if (lp!=null) lp.cancel(true);
		}
		return stoped;
	}
	
	public void Reply(){
		// A second call closes an open reply window. A closed or 404 thread shows a toast and the
		// visibility is left unchanged. Any exception is printed and swallowed.
		try {
			if (replyWindow.reply_visibility==View.VISIBLE){
				replyWindow.reply_visibility=View.GONE;
			}else if (plist.closed || plist.is404){
				if (plist.closed) Tools.ShowToast("Thread are closed!");
				else Tools.ShowToast("Thread are 404!");
			}else{
				replyWindow.reply_visibility=View.VISIBLE;
			}
			if (stub!=null) stub.setVisibility(replyWindow.reply_visibility);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each call is one countdown tick. With an interval of 30, calls take the remaining time from
	 * 30 down to 0, where the label shows "...". The next call sets STOP, resets the time to 30
	 * and posts message 1 to reload. STOP then blocks ticks until that load finishes. The
	 * time_interval argument is not read; the countdown uses autoupdater_time_interval.
	 */
	public void UpdateAutoupdater(int time_interval){
		if (plist!=null){
			if (plist.closed){
				handler.sendEmptyMessage(2);
			}else if (plist.is404){
				handler.sendEmptyMessage(3);
			}else if(AutoUpdaterEnabled && !STOP){
				if (autoupdater_remaining_time>0){
					autoupdater_remaining_time--;
					handler.sendEmptyMessage(0);
				}else{
					STOP=true;
					autoupdater_remaining_time = autoupdater_time_interval;
					handler.sendEmptyMessage(1);
				}
			}
		}
	}
	
	public void Search(){
		visibility_filter=View.VISIBLE;
		filterPanel.setVisibility(visibility_filter);
	}
	
	public void DownloadImages(){
		Intent i = new Intent(getActivity(), ImageDownloader.class);
		i.putExtra("chan", chan);
		i.putExtra("path", path);
		i.putExtra("tno", tno);
		startActivity(i);
	}
	
	/**
	 * This flips the expanded flag and applies it to every post that has an image (tim set) and is
	 * not a .webm file. WebM posts keep their current state.
	 */
	public void ExpandAllImages(){
		if (plist!=null){
			plist.expanded_images=!plist.expanded_images;
			for(int i=0;i<plist.getCount();i++){
				if (plist.getItem(i).tim!=null && !plist.getItem(i).ext.equalsIgnoreCase(".webm")){
					plist.getItem(i).img_full=plist.expanded_images;
					plist.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * This reports the current expanded state, or true when no list exists yet.
	 */
	public boolean ExpandOrContractAllImages(){
		if (plist!=null){
			return plist.expanded_images;
		}
		return true;
	}
	
	/**
	 * Messages are sent from UpdateAutoupdater and handled on the handler's thread. 0 shows the
	 * remaining seconds, 1 reloads, 2 shows "Closed" and 3 shows "404".
	 */
	static class hHandler extends Handler {
        private final WeakReference<ThreadFragment> mTarget; 
        hHandler(ThreadFragment target) {
            mTarget = new WeakReference<ThreadFragment>(target);
        }
		@Override
        public void handleMessage(Message msg)
        {
			// If the fragment has been collected, get() returns null. The resulting exception,
			// like any other here, is caught and ignored.
			try{
	            switch (msg.what){
	               case 0:
	            	   if(mTarget.get().autoupdater_remaining_time <=0){
	            		   mTarget.get().AutoUpdater.setText("...");
	            	   }else{
	            		   mTarget.get().AutoUpdater.setText(String.valueOf(mTarget.get().autoupdater_remaining_time));
	            	   }
	            	   break;
	               case 1:
	            	   mTarget.get().RestartThread(false);
	            	   break;
	               case 2:
	            	   mTarget.get().AutoUpdater.setText("Closed");
	            	   break;
	               case 3:
	            	   mTarget.get().AutoUpdater.setText("404");
	            	   break;
	            }
			}catch(Exception e){}
        }
    }
	private class LoadPosts extends AsyncTask<Void, Void, Void>{

		/**
		 * The count before loading marks where the new posts start, so formatting, thumb caching
		 * and newpostcount handle only the posts added by this load.
		 */
		int old_post_count=0;
		/**
		 * Only the first progress update hides the two spinners.
		 */
		boolean hide=true;
		int load_rezult=main.SUCCESS;
		
		@Override
	    protected void onPreExecute(){
	        super.onPreExecute();
	        if (active){
				ProgressBarTop.setVisibility(visibility_top);
		        ProgressBarBottom.setVisibility(visibility_bottom);
		        ThreadStat.setVisibility(visibility_stat);
		        AutoUpdater.setVisibility(visibility_autoupdater);
		        ErrorMessage.setVisibility(visibility_error);
	        }
	    }
		
		@Override
		protected Void doInBackground(Void... params) {
			if (plist!=null){
				old_post_count = plist.getCount();
				load_rezult = plist.LoadThread(chan, path, tno);
				// Each publishProgress refreshes the adapter on the UI thread, so posts show up
				// while the rest of the work goes on.
				publishProgress();
				
				// загрузка закончена
				if (load_rezult==main.SUCCESS){
					plist.PutInHistory();
					publishProgress();
				}
				
				// форматируем новые комментарии и добавляем ссылки на ответы
				for(int i=old_post_count;i<plist.getCount();i++){
					// FormatComment returns the indices of the posts that post i refers to. Each
					// of those posts gets i added to its bq list. This runs on the UI thread
					// because the adapter's items are changed and the list is notified.
					List<Integer> bqlist = plist.FormatComment(i);
					publishProgress();
					final int i_f = i;
					for(final int index : bqlist){
						((main)main.context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								plist.getItem(index).bq.add(i_f);
								plist.notifyDataSetChanged();
							}
						});
					}
				}
				
				// загружаем кешируем thumbs
				for(int i=old_post_count;i<plist.getListSize();i++){
					// This checks the lp field, the most recently started task, rather than this
					// task. A cancel from StopAllTasks stops the thumbnail downloads early.
					if (lp.isCancelled()) break;
						if (plist.getTim(i)!=null){
							Tools.SaveThumb(plist.getItem(i).thumbURL, plist.getItem(i).thumbName);
					}
				}
				
				// For example, 40 posts before and 47 after add 7 to the unread counter.
				newpostcount+=plist.getCount()-old_post_count;
	        }
			return null;
		}
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			plist.notifyDataSetChanged();
			if (hide && active){
				visibility_top=View.GONE;
				visibility_bottom=View.GONE;
				ProgressBarTop.setVisibility(visibility_top);
		        ProgressBarBottom.setVisibility(visibility_bottom);
		        hide=false;
			}
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (plist!=null) plist.notifyDataSetChanged();
			// Any nonzero value keeps StartLoading from starting a second initial load.
			launchcount=999;
			visibility_autoupdater = View.VISIBLE;
			visibility_stat = View.VISIBLE;
			switch (load_rezult) {
				case main.ERROR_404:
					visibility_error = View.VISIBLE;
					error_text = "404 Not Found";
					STOP=true;
					visibility_autoupdater = View.GONE;
					break;
					
				case main.NO_CONNECTION:
					visibility_error = View.VISIBLE;
					error_text = "No Internet Connection";
					// Unlike the other failures, no connection leaves STOP false, so the countdown
					// keeps running and retries the load.
					STOP=false;
					visibility_autoupdater = View.GONE;
					break;
					
				case main.ERROR:
					visibility_error = View.VISIBLE;
					error_text = "Error loading thread";
					STOP=true;
					visibility_autoupdater = View.GONE;
					break;
				case main.LOAD_FROM_DB:
					visibility_error = View.VISIBLE;
					error_text = "Thread loaded from DB";
					STOP=true;
					visibility_autoupdater = View.GONE;
					break;
				case main.SUCCESS:
					visibility_error = View.GONE;
					error_text = "";
					// Only a successful load restarts the countdown from the full interval.
					autoupdater_remaining_time = autoupdater_time_interval;
					STOP=false;
					visibility_autoupdater = View.VISIBLE;
					break;
				default:
					break;
			}
			// When inactive, only the fields are updated, and onCreateView applies them later.
			if (active){
				ErrorMessage.setVisibility(visibility_error);
				ErrorMessage.setText(error_text);
				AutoUpdater.setVisibility(visibility_autoupdater);
				ThreadStat.setVisibility(visibility_stat);
				UpdateThreadStat(false);
			}
        }
    }
	
	/**
	 * This reads the thread's path, number ("no") and chan from the arguments. If the activity
	 * does not implement both interfaces, the cast exception is swallowed and the listeners stay
	 * null.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		path=getArguments().getString("path");
		tno=getArguments().getString("no");
		chan = getArguments().getInt("chan");
		replyWindow.SetUp(main.TYPE_THREAD, chan, path, tno, this);
		// PList is created here rather than in onCreateView, so the loaded posts survive when the
		// view is rebuilt.
		if (plist==null) plist = new PList(main.context, chan, path, tno);
		try{
			threadReplyInterface = (iThreadFragmentAddReply) activity;
			mListener = (iThreadFragment) activity;
		}catch(Exception e){}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listview_with_progressbar_and_filterpanel, null);
		
		ProgressBarTop = (ProgressBar) view.findViewById(R.id.progresbarTop);
		ProgressBarTop.setVisibility(visibility_top);
		ProgressBarBottom = (LinearLayout) view.findViewById(R.id.progresbarBottom);
        ProgressBarBottom.setVisibility(visibility_bottom);
        TextView pb_bot = (TextView) view.findViewById(R.id.Loading);
        pb_bot.setTextColor(main.text_color);
        
        ErrorMessage = (TextView) view.findViewById(R.id.ErrorMessage);
        ErrorMessage.setVisibility(visibility_error);
        ErrorMessage.setText(error_text);
        
        filterPanel = (ViewStub) view.findViewById(R.id.FilterPanel);
        // The panel's widgets are found only after the stub inflates, which happens the first time
        // Search makes it visible.
        filterPanel.setOnInflateListener(new ViewStub.OnInflateListener() {
        	RelativeLayout bg;
        	EditText searchtext;
        	ImageButton ok, cancel;
        	CheckBox noimg, jpg, png, gif, webm;
			@Override
			public void onInflate(ViewStub stub, View inflated) {
				bg = (RelativeLayout) inflated.findViewById(R.id.Bg);
				bg.getBackground().setColorFilter(main.cf);
				ok = (ImageButton) inflated.findViewById(R.id.OKButton);
				cancel = (ImageButton) inflated.findViewById(R.id.CancelButton);
				ok.getBackground().setColorFilter(main.cf);
				cancel.getBackground().setColorFilter(main.cf);
				ok.setImageResource(main.google_search_button);
				cancel.setImageResource(main.close_tab_button);
				
				noimg = (CheckBox) inflated.findViewById(R.id.NoImgCheckBox);
				jpg = (CheckBox) inflated.findViewById(R.id.JPGCheckBox);
				png = (CheckBox) inflated.findViewById(R.id.PNGCheckBox);
				gif = (CheckBox) inflated.findViewById(R.id.GIFCheckBox);
				webm = (CheckBox) inflated.findViewById(R.id.WebMCheckBox);
				noimg.setTextColor(main.text_color);
				jpg.setTextColor(main.text_color);
				png.setTextColor(main.text_color);
				gif.setTextColor(main.text_color);
				webm.setTextColor(main.text_color);
                searchtext = (EditText) inflated.findViewById(R.id.SearchTextBox);
                searchtext.setTextColor(main.text_color);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The adapter is detached while Search changes which posts are shown, then
						// reattached so the list rebuilds from the filtered data.
						getListView().setAdapter(null);
						plist.Search(noimg.isChecked(), jpg.isChecked(), png.isChecked(), gif.isChecked(), webm.isChecked(), searchtext.getText().toString());
						getListView().setAdapter(plist);
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getListView().setAdapter(null);
						// Cancel makes every post visible again, clears the filtered flag, resets
						// the inputs and hides the panel.
						for(int i=0;i<plist.getCount();i++){
							plist.getItem(i).show=true;
						}
						plist.filtered=false;
						getListView().setAdapter(plist);
						searchtext.setText("");
						noimg.setChecked(true);
						jpg.setChecked(true);
						png.setChecked(true);
						gif.setChecked(true);
						visibility_filter=View.GONE;
						filterPanel.setVisibility(visibility_filter);
					}
				});
			}
		});
        filterPanel.setVisibility(visibility_filter);
        
        AutoUpdater = (TextView) view.findViewById(R.id.AutoUpdaterTextView);
        AutoUpdater.setVisibility(visibility_autoupdater);
        AutoUpdater.setText(String.valueOf(autoupdater_remaining_time));
        AutoUpdater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AutoUpdaterDialog dialog = new AutoUpdaterDialog(getActivity());
				dialog.show();
			}
		});
        
        ThreadStat = (TextView) view.findViewById(R.id.ThreadStatTextView);
        ThreadStat.setVisibility(visibility_stat);
		
		stub = (ViewStub) view.findViewById(R.id.ViewStub);
		// The reply window is pinned at the saved replyWindow x/y offsets. Its right margin is
		// minus its width, for example -300 for a width of 300.
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) stub.getLayoutParams();
		p.width = main.reply_window_width;
		p.rightMargin = p.width*-1;
		p.leftMargin = replyWindow.x;
		p.topMargin = replyWindow.y;
		stub.setLayoutParams(p);
		stub.setOnInflateListener(replyWindow);
		// Reapplying the saved visibility re-inflates an open reply window after the view is
		// rebuilt.
		stub.setVisibility(replyWindow.reply_visibility);
       
        return view;
	}

	/**
	 * The adapter is attached and the top spinner shown only for the very first load.
	 */
	void StartLoading(){
		if (launchcount==0){
			setListAdapter(plist);
			visibility_top=View.VISIBLE;
			visibility_bottom=View.GONE;
			visibility_stat = View.GONE;
			visibility_autoupdater = View.GONE;
			visibility_error = View.GONE;
			lp = new LoadPosts();
			lp.execute();
			launchcount++;
		}
	}
	
	public void onStart() {
		super.onStart();
		StartLoading();
	}
	
	public void onResume() {
		super.onResume();
		active=true;
		// The adapter is reattached because onStop removes it. The saved scroll position is
		// restored and the stats are recounted.
		plist.notifyDataSetChanged();
		getListView().setAdapter(plist);
		getListView().setSelectionFromTop(pos, top);
		getListView().setOnScrollListener(this);
		UpdateThreadStat(true);
	}

	public void onStop() {
		super.onStop();
		active=false;
		// Detaching the adapter stops the list drawing while background loads keep changing the
		// PList.
		getListView().setAdapter(null);
	}
	
	public void onPause() {
		super.onPause();
	}

	
	class AutoUpdaterDialog extends Dialog{
		public AutoUpdaterDialog(Context context) {
			super(context);
		}
		
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// requestFeature must come before setContentView, or Android throws.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.autoupdater_dialog_layout);
			LinearLayout dialogbg = (LinearLayout) findViewById(R.id.DialogBg);
			TextView title = (TextView) findViewById(R.id.DialogTitle);
			final CheckBox checkbox = (CheckBox) findViewById(R.id.EnableUpdater);
			final EditText edittext = (EditText) findViewById(R.id.AutoupdaterInterval);
			Button ok = (Button) findViewById(R.id.OKButton);
			Button cancel = (Button) findViewById(R.id.CancelButton);
			
			if (main.bg==0){
        		dialogbg.setBackgroundColor(main.bg_color);
        	}else{
        		dialogbg.setBackgroundResource(main.bg);
        	}
			title.setTextColor(main.text_color);
			title.getBackground().setColorFilter(main.cf);
			checkbox.setTextColor(main.text_color);
			edittext.setTextColor(main.text_color);
			ok.setTextColor(main.text_color);
			ok.getBackground().setColorFilter(main.cf);
			cancel.setTextColor(main.text_color);
			cancel.getBackground().setColorFilter(main.cf);
			
			checkbox.setChecked(AutoUpdaterEnabled);
			edittext.setText(String.valueOf(autoupdater_time_interval));
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The interval is clamped to at least 10, and input that is not a number keeps
					// the old value. For example, "5" becomes 10. The remaining time resets only
					// when the interval actually changes.
					AutoUpdaterEnabled = checkbox.isChecked();
					int ainterval = autoupdater_time_interval;
					try{
						ainterval = Integer.parseInt(edittext.getText().toString());
						if(ainterval<10) ainterval = 10;
					}catch(Exception e){}
					if (autoupdater_time_interval!=ainterval){
						autoupdater_time_interval=ainterval;
						autoupdater_remaining_time=autoupdater_time_interval;
					}
					AutoUpdater.setText(String.valueOf(autoupdater_remaining_time));
					dismiss();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	
	/**
	 * With checklastpost, s is the count of posts the user has not reached. The first call only
	 * records the post count. If the list grew, s is the growth. Otherwise s is the rows below the
	 * last visible one, for example 50 posts with row 44 last visible gives 5. newpostcount is
	 * only ever lowered to s here.
	 */
	void UpdateThreadStat(boolean checklastpost){
		if (active && plist!=null){
			if (checklastpost){
				int s=0;
				if (postcount==0){
					postcount=plist.getCount();
				}else if (postcount<plist.getCount()){
					s=plist.getCount()-postcount;
					postcount=plist.getCount();
				}else{
					s=plist.getCount()-getListView().getLastVisiblePosition()-1;
				}
				if (s<newpostcount){
					newpostcount=s;
				}
			}
	
			// The text is posts/images with any unread count in front, for example "(5)50/12".
			stat = String.valueOf(plist.getCount()) + "/" + String.valueOf(plist.getImgCount());
			if (newpostcount>0){
				stat = "(" + newpostcount + ")" + stat;
			}
			// When the last post is on screen, the stats fade to translucent text over a
			// transparent background. Otherwise they stand out on the translucent background
			// colour.
			if (plist.getCount()<=getListView().getLastVisiblePosition()+1){
				ThreadStat.setTextColor(main.text_color_trans);
				ThreadStat.setBackgroundColor(Color.TRANSPARENT);
			}else{
				ThreadStat.setTextColor(main.text_color);
				ThreadStat.setBackgroundColor(main.bg_color_trans);
			}
			ThreadStat.setText(stat);
		}
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (active){
        	// The first visible row and its top offset (0 when there are no children) are saved
        	// for onResume to restore.
        	pos = getListView().getFirstVisiblePosition();
        	View v = getListView().getChildAt(0);
	        top = (v == null) ? 0 : v.getTop();
	        UpdateThreadStat(true);
        }
    }

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The FilePicker result (request code 1, started in onClick) is passed on to the reply
		// window.
		replyWindow.onActivityResult(requestCode, resultCode, data);
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.BrowseRemove:
				// With no file attached, the button opens FilePicker. With a file attached, it
				// removes the file, resets the label and icon, and updates the spoiler option.
				if (replyWindow.reply.file==null){
					startActivityForResult(new Intent(getActivity(), FilePicker.class), 1);
				}else{
					replyWindow.reply.file=null;
					replyWindow.holder.FileName.setText("File: none");
					replyWindow.holder.BrowseRemove.setImageResource(main.browse_button);
					replyWindow.holder.SpoilerVisibility(replyWindow.reply);
				}
				break;
			default:
				break;
		}
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    // This writes a fixed key/value pair so the bundle is never empty when the superclass
	    // saves state.
	    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
	    super.onSaveInstanceState(outState);
	}
}
