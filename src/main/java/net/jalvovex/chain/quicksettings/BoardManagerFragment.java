/*
 * A page with a single button that opens the BoardsManager dialog. The dialog is made
 * non-cancelable and ignores outside touches, so neither back nor a tap beside it closes it. No
 * preferences are touched here, and the title in the arguments labels the pager page.
 */
package net.jalvovex.chain.quicksettings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.jalvovex.chain.R;
import net.jalvovex.chain.dialogs.BoardsManager;

public class BoardManagerFragment extends Fragment implements View.OnClickListener {
	
	public BoardManagerFragment() {
		Bundle args = new Bundle();
		args.putString("title", "Manage Boards");
		setArguments(args);
	}
	
	public static BoardManagerFragment getInstance() {
		return new BoardManagerFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.board_manager_fragment, null);
		
		// The title takes main's text color, and the button also gets main's color filter.
		QuickSettingsActivity.setUpView((TextView)v.findViewById(R.id.title));
		Button boardsManager = (Button)v.findViewById(R.id.BoardsManager);
		QuickSettingsActivity.setUpView(boardsManager);
		boardsManager.setOnClickListener(this);
		
		return v;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();		
		switch (id) {
		case R.id.BoardsManager:
			BoardsManager bm = new BoardsManager(getActivity());
			bm.setCancelable(false);
			bm.setCanceledOnTouchOutside(false);
			bm.show();
			break;

		default:
			break;
		}
		
	}

}
