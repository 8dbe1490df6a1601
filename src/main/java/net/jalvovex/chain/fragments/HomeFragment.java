/*
 * Shows a list of boards in two tabs, all boards and favourites, each backed by its own
 * HomeAdapter, plus a button that toggles the board source between 4chan and 420chan. The chosen
 * source is saved under "chan_homefragment" and read back in the constructor. onStart wires the
 * listeners and simulates a click on the current tab, which refills that tab's adapter for the
 * current source and attaches it to the list. The source button reuses that same click path after
 * switching source, and a long press on a tab also stores it as the default tab.
 */
package net.jalvovex.chain.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import net.jalvovex.chain.R;
import net.jalvovex.chain.adapters.HomeAdapter;
import net.jalvovex.chain.main;

public class HomeFragment extends ListFragment implements View.OnClickListener, View.OnLongClickListener {

	private HomeAdapter adapter;
	private HomeAdapter favadapter;
	private Button tabs[] = new Button[2];
	/**
	 * Index into tabs of the selected tab; onClick only ever sets 0 or 1, and onStart uses it
	 * directly as an array index.
	 */
	private int pressedtab = main.deftab;
	private LinearLayout tabbuttonscontainer;
	int chan = main.CHAN_4CHAN;
	Button chanChoser;

	public HomeFragment() {
		Bundle b = new Bundle();
		b.putString("Title", "Home");
		setArguments(b);

		// Reading preferences here needs main.context to be set before the fragment is
		// constructed; CHAN_4CHAN is used when nothing has been saved yet.
		chan = PreferenceManager.getDefaultSharedPreferences(main.context)
				.getInt("chan_homefragment", main.CHAN_4CHAN);
	}

	public void UpdateBoards() {
		// Refreshes only the visible tab's adapter; before onAttach the adapters are null and this
		// does nothing.
		if (adapter != null) {
			if (pressedtab == 0)
				adapter.UpdateList(chan);
			else
				favadapter.UpdateList(chan);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If this cast throws, the catch also skips creating both adapters below.
			mListener = (iHomeFragment) activity;
			adapter = new HomeAdapter(false, getActivity());
			favadapter = new HomeAdapter(true, getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mRootView = inflater.inflate(R.layout.main_page_layout, null);

		tabs[0] = (Button) mRootView.findViewById(R.id.AllBoardsTab);
		tabs[1] = (Button) mRootView.findViewById(R.id.FavBoardsTab);
		tabbuttonscontainer = (LinearLayout) mRootView
				.findViewById(R.id.MainPageButtonsLayout);

		tabbuttonscontainer.setBackgroundResource(main.bottom_line);
		tabbuttonscontainer.getBackground().setColorFilter(main.cf);

		tabs[0].setTextColor(main.text_color);
		tabs[1].setTextColor(main.text_color);

		chanChoser = (Button) mRootView.findViewById(R.id.ChanChoser);
		chanChoser.setTextColor(main.text_color);
		ChangeChanChoserTitle();

		return mRootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		tabs[0].setOnClickListener(this);
		tabs[1].setOnClickListener(this);
		tabs[0].setOnLongClickListener(this);
		tabs[1].setOnLongClickListener(this);
		// Runs the tab branch of onClick, which reloads and attaches the adapter; it must follow
		// setOnClickListener, or performClick would find no listener.
		tabs[pressedtab].performClick();
		chanChoser.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ChanChoser:
			// Toggles between the two sources; any other stored value moves to CHAN_4CHAN.
			if (chan == main.CHAN_4CHAN)
				chan = main.CHAN_420CHAN;
			else
				chan = main.CHAN_4CHAN;
			ChangeChanChoserTitle();
			// Clicking the current tab again reloads its list for the new source.
			tabs[pressedtab].performClick();
			PreferenceManager
					.getDefaultSharedPreferences(main.context)
					.edit()
					.putInt("chan_homefragment", chan).commit();
			break;

		case R.id.AllBoardsTab:
			adapter.UpdateList(chan);
			tabs[0].setBackgroundResource(main.button_pressed);
			tabs[1].setBackgroundResource(main.button_normal);
			pressedtab = 0;
			getListView().setAdapter(adapter);
			break;

		case R.id.FavBoardsTab:
			favadapter.UpdateList(chan);
			tabs[0].setBackgroundResource(main.button_normal);
			tabs[1].setBackgroundResource(main.button_pressed);
			pressedtab = 1;
			getListView().setAdapter(favadapter);
			break;

		default:
			break;
		}
		// A new background resource replaces the drawable, so the colour filter has to be applied
		// again after every click.
		tabs[0].getBackground().setColorFilter(main.cf);
		tabs[1].getBackground().setColorFilter(main.cf);
		chanChoser.getBackground().setColorFilter(main.cf);
	}

	private void ChangeChanChoserTitle() {
		switch (chan) {
		case main.CHAN_4CHAN:
			chanChoser.setText("  4chan  ");
			break;

		case main.CHAN_420CHAN:
			chanChoser.setText(" 420chan ");
			break;

		// Any value other than the two known sources is shown as All.
		default:
			chanChoser.setText("All");
			break;
		}
	}

	iHomeFragment mListener;

	public interface iHomeFragment {
		public void UpdateBoards();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Adds a fixed entry before the superclass saves its state, so the bundle is never empty.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
				"WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.AllBoardsTab:
			// Stored as a string, unlike the int source preference; performClick below then
			// selects the tab right away.
			PreferenceManager.getDefaultSharedPreferences(main.context).edit()
					.putString("deftab", "0").commit();
			break;

		case R.id.FavBoardsTab:
			PreferenceManager.getDefaultSharedPreferences(main.context).edit()
					.putString("deftab", "1").commit();
			break;

		default:
			break;
		}
		v.performClick();
		// Returning true consumes the long press, so no separate click follows it.
		return true;
	}
}
