/*
 * Shows two styled buttons that each open ThemeCreatorActivity: the board button sets tpost to
 * true and the thread button sets it to false, which picks the sample and keys edited there.
 */
package net.jalvovex.chain.quicksettings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

public class ThemeCreatorFragment extends Fragment implements OnClickListener {

	/**
	 * Sets the "title" argument in the constructor, so every instance carries it, including one
	 * the framework re-creates.
	 */
	public ThemeCreatorFragment()
	{
		Bundle args = new Bundle();
		args.putString("title", "Create or Customize Theme");
		setArguments(args);
	}
	
	public static ThemeCreatorFragment getInstance()
	{
		return new ThemeCreatorFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(net.jalvovex.chain.R.layout.theme_creator_fragment, null);
		Button board = (Button)v.findViewById(net.jalvovex.chain.R.id.ThemeCreatorBoard);
		Button thread = (Button)v.findViewById(net.jalvovex.chain.R.id.ThemeCreatorThread);
		
		// Both buttons are styled through QuickSettingsActivity.setUpView before their listeners
		// are attached.
		QuickSettingsActivity.setUpView(board);
		QuickSettingsActivity.setUpView(thread);
		
		board.setOnClickListener(this);
		thread.setOnClickListener(this);
		
		return v;
	}
	
	@Override
	public void onClick(View v)
	{
		Intent intent;
		
		switch(v.getId())
		{
		case net.jalvovex.chain.R.id.ThemeCreatorBoard:
			intent = new Intent(getActivity(), ThemeCreatorActivity.class).putExtra("tpost", true);
			startActivity(intent);
			break;
			
		case net.jalvovex.chain.R.id.ThemeCreatorThread:
			intent = new Intent(getActivity(), ThemeCreatorActivity.class).putExtra("tpost", false);
			startActivity(intent);
			break;		
		}
	}	
}
