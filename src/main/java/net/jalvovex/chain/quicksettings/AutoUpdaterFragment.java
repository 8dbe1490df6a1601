/*
 * A page editing two auto-updater preferences: the interval text and the enabled flag. The
 * checkbox saves its flag on every toggle, while the interval is saved only when Ok is pressed,
 * which also stores the checkbox state again and advances the pager one page. The fields et and cb
 * hold the views between onCreateView and the click handler.
 */
package net.jalvovex.chain.quicksettings;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import net.jalvovex.chain.R;
import net.jalvovex.chain.main;

public class AutoUpdaterFragment extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	EditText et;
	CheckBox cb;

	public AutoUpdaterFragment() {
		Bundle args = new Bundle();
		args.putString("title", "AutoUpdater");
		setArguments(args);
	}

	public static AutoUpdaterFragment getInstance() {
		return new AutoUpdaterFragment();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.autoupdater_fragment, null);

		Button ok = (Button) v.findViewById(R.id.Ok);
		QuickSettingsActivity.setUpView(ok);
		ok.setOnClickListener(this);

		et = (EditText) v.findViewById(R.id.AutoUpdaterInterval);
		// The interval is kept as a string, defaulting to "30" when unset; whatever text the box
		// holds is stored unchanged on Ok.
		et.setText(getPrefs().getString("autoupdater_interval", "30"));
		et.setTextColor(main.text_color);

		cb = (CheckBox) v.findViewById(R.id.AutoUpdaterEnabled);
		cb.setTextColor(main.text_color);
		// Enabled defaults to true, and the listener is attached after setChecked, so restoring
		// the saved state does not trigger a write.
		cb.setChecked(getPrefs().getBoolean("autoupdater_enabled", true));
		cb.setOnCheckedChangeListener(this);
		QuickSettingsActivity.setUpView((TextView) v.findViewById(R.id.title1));

		return v;
	}

	@Override
	public void onClick(View v) {
		// Reads et and cb, so this relies on onCreateView having run first.
		getPrefs().edit().putString("autoupdater_interval",
				et.getText().toString()).commit();
		getPrefs().edit().putBoolean("autoupdater_enabled", cb.isChecked())
				.commit();

		((QuickSettingsActivity) getActivity()).NextPage();
	}

	public SharedPreferences getPrefs() {
		return ((QuickSettingsActivity) getActivity()).prefs;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The toggle is persisted at once, so leaving the page without pressing Ok still keeps the
		// checkbox state.
		getPrefs().edit().putBoolean("autoupdater_enabled", isChecked).commit();

	}

}
