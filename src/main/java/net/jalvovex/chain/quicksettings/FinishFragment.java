/*
 * The last page: its Close button finishes the host activity with RESULT_OK, the way a first run
 * ends, since back presses do nothing there.
 */
package net.jalvovex.chain.quicksettings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.jalvovex.chain.R;

public class FinishFragment extends Fragment implements View.OnClickListener {

	public FinishFragment() {
		Bundle args = new Bundle();
		args.putString("title", "Done!");
		setArguments(args);
	}

	public static FinishFragment getInstance() {
		return new FinishFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.finish_fragment, null);

		QuickSettingsActivity.setUpView((TextView) v.findViewById(R.id.title));
		Button close = (Button) v.findViewById(R.id.Close);
		QuickSettingsActivity.setUpView(close);

		close.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		// The result is set before finish so the caller receives RESULT_OK.
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();

	}

}
