/*
 * Lists the available themes in a dialog and applies the one the user taps. The adapter is built
 * in the constructor, so it exists before onCreate binds it. A tap passes the tapped item to
 * ThemeChoser.getJSONfromFile and the result to ThemeChoser.ApplyTheme, then closes the dialog.
 */
package net.jalvovex.chain.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import net.jalvovex.chain.ThemeChoser;
import net.jalvovex.chain.adapters.ThemeChoserAdapter;
import net.jalvovex.chain.main;

public class ChoserDialog extends Dialog implements AdapterView.OnItemClickListener{
	ListView listview;
	ThemeChoserAdapter adapter;
	public ChoserDialog(Context c) {
		super(c);
		adapter = new ThemeChoserAdapter(c);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both window calls come before setContentView, which the no-title request requires.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Reuses the sort dialog's layout, giving it its own title text and the theme colors.
		setContentView(net.jalvovex.chain.R.layout.sort_by_dialog);
		findViewById(net.jalvovex.chain.R.id.Bg).setBackgroundColor(main.bg_color);
		
		TextView title = (TextView) findViewById(net.jalvovex.chain.R.id.title);
		title.setText("Chose theme...");
		title.setTextColor(main.text_color);
		title.getBackground().setColorFilter(main.cf);
		
		listview = (ListView) findViewById(net.jalvovex.chain.R.id.List);
		listview.setDividerHeight(0);
		listview.setAdapter(adapter);
		listview.getSelector().setColorFilter(main.cf);
		// The outer background always uses bg_color, while the list shows the background drawable
		// when main.bg is nonzero.
		if (main.bg == 0) listview.setBackgroundColor(main.bg_color);
		else listview.setBackgroundResource(main.bg);
		
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		ThemeChoser.ApplyTheme(getContext(), ThemeChoser.getJSONfromFile(adapter.getItem(position)));
		
		dismiss();
	}
}
