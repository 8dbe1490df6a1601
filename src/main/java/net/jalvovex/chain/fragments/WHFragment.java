/*
 * Shows either the watch list or the history, chosen by the "Type" argument, through a TList
 * adapter filled by the LoadWH background task. onResume starts a load unless a finished one is
 * still valid, and onPause detaches the adapter and clears loaded, so each return to the screen
 * reloads the data. visibility_loading remembers the progress bar state so a re-created view shows
 * it correctly. chan is never changed here, so every load passes 0.
 */
package net.jalvovex.chain.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import net.jalvovex.chain.R;
import net.jalvovex.chain.Tools;
import net.jalvovex.chain.adapters.TList;
import net.jalvovex.chain.main;

public class WHFragment extends ListFragment {

	private TList list = null;
	int chan = 0;
	int type = main.TYPE_WATCHLIST;
	boolean loaded = false;
	boolean active = false;
	LoadWH lwh = new LoadWH();
	int visibility_loading = View.VISIBLE;
	iWHFragment mListener;
	ProgressBar progressBar;

	/**
	 * Clears the stored watch list and the adapter's data, then redraws; list must already exist
	 * from onCreate.
	 */
	public void ClearWatchList() {
		Tools.ClearWatchList();
		list.Clear();
		list.notifyDataSetChanged();
	}

	public void ClearHistory() {
		Tools.ClearHistory();
		list.Clear();
		list.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws if the fragment was created without arguments; the value also decides what LoadWH
		// fetches.
		type = getArguments().getInt("Type");
		// Keeps an existing list if onCreate runs again on the same instance.
		if (list == null)
			list = new TList(type, main.context);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (iWHFragment) activity;
		} catch (Exception e) {

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.listview_with_loading, null);
		progressBar = (ProgressBar) v.findViewById(R.id.ProgressBar);
		progressBar.setVisibility(visibility_loading);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		active = false;
		// Detaching on pause and clearing loaded make onResume start a fresh load.
		getListView().setAdapter(null);
		loaded = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		active = true;
		if (loaded) {
			getListView().setAdapter(list);
			return;
		}
		// Avoids a second load while one runs; an AsyncTask runs only once, so each load needs a
		// new instance.
		if (lwh.getStatus() != AsyncTask.Status.RUNNING) {
			lwh = new LoadWH();
			lwh.execute();
		}
	}

	public interface iWHFragment {
		public void ClearWatchList();

		public void ClearHistory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
				"WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	class LoadWH extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			visibility_loading = View.VISIBLE;
			progressBar.setVisibility(visibility_loading);
			// Runs on the UI thread; the list stays empty until the load ends.
			getListView().setAdapter(null);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			list.LoadWH(chan, type);
			// Has onProgressUpdate tell the adapter on the UI thread that its data, filled here in
			// the background, changed.
			publishProgress();
			loaded = true;
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			list.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			visibility_loading = View.GONE;
			progressBar.setVisibility(visibility_loading);
			// Only attaches while resumed; after a pause, onResume does the attaching.
			if (active)
				getListView().setAdapter(list);
		}
	}
}
