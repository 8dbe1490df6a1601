/*
 * Shows a board's threads in a list, loading the board's JSON on a background task and either
 * appending pages as the user scrolls or replacing the list with one page at a time. StartLoading
 * starts a LoadThreads task only while launchcount is 0; RestartBoard and ChangePage reset it. The
 * task fetches the catalog when paged or on page 0 and caches the page array in pagearr. It then
 * builds posts for PageNr, hands them to the UI thread, and sets the progress bars and error text.
 * The visibility_* and error_text fields keep that state so onCreateView can restore it on a new
 * view.
 */
package net.jalvovex.chain.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.jalvovex.chain.FilePicker;
import net.jalvovex.chain.R;
import net.jalvovex.chain.Tools;
import net.jalvovex.chain.adapters.ReplyWindow;
import net.jalvovex.chain.adapters.TList;
import net.jalvovex.chain.main;
import net.jalvovex.chain.objects.Reply;
import net.jalvovex.chain.objects.TPost;

import org.json.JSONArray;

public class BoardFragment extends ListFragment implements AbsListView.OnScrollListener, View.OnClickListener {

	TList tlist;
	ProgressBar ProgressBarTop;
	LinearLayout ProgressBarBottom;
	TextView ErrorMessage;
	private int PageNr = 0;
	JSONArray pagearr = null;
	/**
	 * Starts true so onScroll cannot request another page before the first task has finished.
	 */
	boolean isLoading = true;

	/**
	 * Cached visibilities for the top bar, bottom bar and error text; the task and onCreateView
	 * apply them.
	 */
	int visibility_top = View.VISIBLE;
	int visibility_bottom = View.GONE;
	int visibility_error = View.GONE;
	String error_text = "";

	ReplyWindow replyWindow = new ReplyWindow();
	ViewStub stub;

	boolean active = false;
	boolean paged = main.paged;
	
	iBoardFragment mListener;
	LoadThreads lt;

	/**
	 * First visible row and its pixel offset, restored in onResume.
	 */
	int pos = 0;
	int top = 0;
	int launchcount = 0;

	private String path;
	private int chan;

	public interface iBoardFragment {
		public void RestartBoard();

		public void Reply();

		public boolean StopAllTasks();

		public void SaveListViewPosition();

		public void ChangePage(int PageNr);

		public void ChangePaged();

		public boolean isPaged();

		public void Search();

	}

	/**
	 * Cancels any running task, empties the list and reloads from page 0; resetting launchcount
	 * lets StartLoading run again.
	 */
	public void RestartBoard() {
		if (lt != null)
			lt.cancel(true);
		visibility_top = View.VISIBLE;
		visibility_bottom = View.GONE;
		visibility_error = View.GONE;
		launchcount = 0;
		if (tlist != null) {
			tlist.Clear();
			tlist.notifyDataSetChanged();
		}
		PageNr = 0;
		StartLoading();
	}

	/**
	 * Returns false when the call only closed an open reply window, and true after cancelling the
	 * loading task instead.
	 */
	public boolean StopAllTasks() {
		boolean end = true;
		if (replyWindow.reply_visibility == View.VISIBLE) {
			replyWindow.reply_visibility = View.GONE;
			stub.setVisibility(replyWindow.reply_visibility);
			end = false;
		} else {
			if (lt != null)
				lt.cancel(true);

		}
		return end;
	}

	public void Reply() {
		if (replyWindow.reply_visibility == View.VISIBLE) {
			replyWindow.reply_visibility = View.GONE;
		} else {
			replyWindow.reply_visibility = View.VISIBLE;
		}
		// The Reply object is created lazily, before the stub is shown.
		if (replyWindow.reply == null) {
			replyWindow.reply = new Reply();
		}
		stub.setVisibility(replyWindow.reply_visibility);
	}

	public void SaveListViewPosition() {
		// getListView needs a created view, so the position is read only between onStart and
		// onStop.
		if (active) {
			pos = getListView().getFirstVisiblePosition();
			View v = getListView().getChildAt(0);
			// An empty list has no child, so the offset falls back to 0.
			top = (v == null) ? 0 : v.getTop();
		}
	}

	/**
	 * Flips between paged and scrolling mode and reloads from page 0.
	 */
	public void ChangedPaged() {
		paged = !paged;
		RestartBoard();
	}

	public boolean isPaged() {
		return paged;
	}

	/**
	 * Same reset as RestartBoard but keeps the requested page instead of page 0.
	 */
	public void ChangePage(int PageNr) {
		this.PageNr = PageNr;
		if (lt != null)
			lt.cancel(true);
		visibility_top = View.VISIBLE;
		visibility_bottom = View.GONE;
		visibility_error = View.GONE;
		launchcount = 0;
		tlist.Clear();
		tlist.notifyDataSetChanged();
		StartLoading();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An existing adapter is kept so its posts survive fragment recreation; chan defaults to 1
		// when absent.
		if (tlist == null)
			tlist = new TList(this.getArguments().getInt("Type"),
					main.context);
		path = this.getArguments().getString("path");
		chan = this.getArguments().getInt("chan", 1);
		replyWindow.SetUp(main.TYPE_BOARD, chan, path, null, this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setListAdapter(tlist);
		// If the activity does not implement iBoardFragment, the exception is swallowed and
		// mListener stays null.
		try {
			mListener = (iBoardFragment) activity;
		} catch (Exception e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater
				.inflate(R.layout.listview_with_progressbar, null);

		ProgressBarTop = (ProgressBar) v.findViewById(R.id.progresbarTop);
		ProgressBarTop.setVisibility(visibility_top);

		ProgressBarBottom = (LinearLayout) v
				.findViewById(R.id.progresbarBottom);
		ProgressBarBottom.setVisibility(visibility_bottom);

		TextView loading = (TextView) v.findViewById(R.id.Loading);
		loading.setTextColor(main.text_color);

		ErrorMessage = (TextView) v.findViewById(R.id.ErrorMessage);
		ErrorMessage.setVisibility(visibility_error);
		ErrorMessage.setText(error_text);
		stub = (ViewStub) v.findViewById(R.id.ViewStub);

		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) stub.getLayoutParams();
		p.width = main.reply_window_width;
		// The right margin is the negative of the width, e.g. 300 gives -300; the left and top
		// margins come from the reply window's stored x and y.
		p.rightMargin = p.width * -1;
		p.leftMargin = replyWindow.x;
		p.topMargin = replyWindow.y;
		stub.setLayoutParams(p);
		stub.setOnInflateListener(replyWindow);
		stub.setVisibility(replyWindow.reply_visibility);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Has no effect after the first start because launchcount is already 1, so coming back
		// from onStop does not reload.
		StartLoading();
		active = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		active = false;
		// Detaching the adapter here is undone in onResume, which also restores the saved scroll
		// position.
		getListView().setAdapter(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		getListView().setAdapter(tlist);
		getListView().setSelectionFromTop(pos, top);
		getListView().setOnScrollListener(this);
	}

	void StartLoading() {
		if (launchcount == 0) {
			setListAdapter(tlist);
			getListView().setOnScrollListener(this);
			// Paged mode and the first page show the top spinner; a later page in scrolling mode
			// shows the bottom one, since rows are appended below.
			if (paged) {
				visibility_top = View.VISIBLE;
				visibility_bottom = View.GONE;
			} else {
				if (PageNr == 0) {
					visibility_top = View.VISIBLE;
					visibility_bottom = View.GONE;
				} else {
					visibility_top = View.GONE;
					visibility_bottom = View.VISIBLE;
				}
			}
			visibility_error = View.GONE;
			lt = new LoadThreads();
			lt.execute();
			launchcount++;
		}
	}

	private class LoadThreads extends AsyncTask<Void, Void, Void> {

		/**
		 * Starts as SUCCESS; doInBackground overwrites it on any failure.
		 */
		int load_rezult = main.SUCCESS;
		List<TPost> templist = new ArrayList<TPost>();

		protected void onPreExecute() {
			super.onPreExecute();
			ProgressBarTop.setVisibility(visibility_top);
			ProgressBarBottom.setVisibility(visibility_bottom);
			ErrorMessage.setVisibility(visibility_error);
			// In paged mode each page replaces the list, so the old rows are cleared first.
			if (paged) {
				tlist.Clear();
				tlist.notifyDataSetChanged();
			}
		}

		protected Void doInBackground(Void... unused) {
			try {

				// Later pages in scrolling mode reuse the cached pagearr instead of fetching the
				// catalog again.
				if (paged || PageNr == 0) {
					String rez = Tools.getJSONFromUrl(Tools.getCatalogJSONUrl(
							chan, path));
					// A null response is reported as no connection and an empty one as 404.
					if (rez == null) {
						load_rezult = main.NO_CONNECTION;
						return null;
					}
					if (rez.length() <= 0) {
						load_rezult = main.ERROR_404;
						return null;
					}

					try {
						pagearr = tlist.LoadCatalog(rez);
					} catch (Exception e) {
						e.printStackTrace();
						load_rezult = main.ERROR;
						return null;
					}
				}
				tlist.paged_pages_count = pagearr.length();
				tlist.paged_curr_page = PageNr;
				// Pages are zero-based: with 10 pages and PageNr 3, pagearr.getJSONObject(3) is
				// loaded and paged_pages_count is 10.
				load_rezult = tlist.LoadBoard(pagearr.getJSONObject(PageNr),
						chan, path, templist);
				// Comment formatting runs here so the UI thread only has to add the finished
				// posts.
				for (int i = 0; i < templist.size(); i++) {
					tlist.CommentFormatingSpannable(templist.get(i));
				}
				publishProgress();
			} catch (Exception e) {
				load_rezult = main.ERROR;
			}
			return null;
		}

		protected void onProgressUpdate(Void... unused) {
			super.onProgressUpdate(unused);
			tlist.addList(templist);
			tlist.notifyDataSetChanged();
		}

		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			try {
				tlist.notifyDataSetChanged();
			} catch (Exception e) {

			}
			// The same navigation entry is inserted at both the top and the bottom of the page.
			if (paged) {
				TPost tp = new TPost();
				tp.paged_nav = true;
				// Last replies' link handlers take the board from the list's first item, this entry.
				tp.chan = chan; tp.path = path;

				tlist.getList().add(0, tp);
				tlist.notifyDataSetChanged();

				tlist.getList().add(tp);
				tlist.notifyDataSetChanged();

			}

			// Clearing isLoading lets onScroll request the next page.
			isLoading = false;
			ProgressBarTop.setVisibility(View.GONE);
			ProgressBarBottom.setVisibility(View.GONE);

			visibility_top = View.GONE;
			visibility_bottom = View.GONE;

			switch (load_rezult) {
			case main.ERROR_404:
				error_text = "404 Not Found";
				visibility_error = View.VISIBLE;
				break;

			case main.NO_CONNECTION:
				error_text = "No Internet Connection";
				visibility_error = View.VISIBLE;
				break;
			case main.ERROR:
				error_text = "Error Loading Board";
				visibility_error = View.VISIBLE;
				break;
			// SUCCESS falls through to LOAD_FROM_DB's break; LOAD_FROM_DB leaves the previous
			// error text as it was.
			case main.SUCCESS:
				error_text = "";
				visibility_error = View.GONE;
			case main.LOAD_FROM_DB:
				break;
			}
			ErrorMessage.setText(error_text);
			ErrorMessage.setVisibility(visibility_error);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (!paged && pagearr != null && !isLoading) {
			// only load the next page if there is one
			if (PageNr + 1 < pagearr.length()
					&& totalItemCount == firstVisibleItem + 1 + visibleItemCount) {
				isLoading = true;
				PageNr++;

				visibility_top = View.GONE;
				visibility_bottom = View.VISIBLE;
				visibility_error = View.GONE;

				lt = new LoadThreads();
				lt.execute();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Saves the position on every change of scroll state, so onResume can restore it.
		SaveListViewPosition();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the reply window receives the FilePicker result started with request code
		// 1.
		replyWindow.onActivityResult(requestCode, resultCode, data);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BrowseRemove:
			// The button toggles: with no file attached it opens the picker, otherwise it removes
			// the file and resets the labels and the spoiler option.
			if (replyWindow.reply.file == null) {
				startActivityForResult(new Intent(getActivity(),FilePicker.class),1);
			} else {
				replyWindow.reply.file = null;
				replyWindow.holder.FileName.setText("File: none");
				replyWindow.holder.BrowseRemove.setImageResource(main.browse_button);
				replyWindow.holder.SpoilerVisibility(replyWindow.reply);
			}
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {		
		final String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
		final String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";		
		// Adds a fixed entry before the superclass saves, so the saved bundle is never empty.
		savedInstanceState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE);
		super.onSaveInstanceState(savedInstanceState);
	}
}
