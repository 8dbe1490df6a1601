/*
 * Welcome page with a styled title and a start button that moves the host QuickSettingsActivity to
 * its next page.
 */
package net.jalvovex.chain.quicksettings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class WelcomeFragment extends Fragment implements OnClickListener {

	/**
	 * The constructor puts the "Welcome!" title into the arguments bundle.
	 */
	public WelcomeFragment()
	{
		Bundle args = new Bundle();
		args.putString("title", "Welcome!");
		setArguments(args);
	}
	
	public static WelcomeFragment getInstance()
	{
		return new WelcomeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(net.jalvovex.chain.R.layout.welcome_fragment, null);
		
		QuickSettingsActivity.setUpView((TextView)v.findViewById(net.jalvovex.chain.R.id.title));
		
		Button start = (Button)v.findViewById(net.jalvovex.chain.R.id.Start);
		QuickSettingsActivity.setUpView(start);
		start.setOnClickListener(this);
		
		return v;
	}
	/**
	 * Casts the host to QuickSettingsActivity, so any other host activity throws
	 * ClassCastException on tap.
	 */
	@Override
	public void onClick(View v) {
		
		((QuickSettingsActivity)getActivity()).NextPage();
	}
}
