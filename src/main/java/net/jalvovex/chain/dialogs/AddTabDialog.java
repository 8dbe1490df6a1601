/*
 * Shows a small themed dialog for opening a board or a thread by typing its path and, optionally,
 * a number. The chan field starts at 4chan and is toggled by the chooser button, whose label is
 * refreshed from that field. The add button reads chan together with the two text fields, hands
 * them to the main activity, then closes the dialog.
 */
package net.jalvovex.chain.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.jalvovex.chain.Tools;
import net.jalvovex.chain.main;

public class AddTabDialog extends Dialog {
	Button ChanChoser;
	int chan = main.CHAN_4CHAN;
	public AddTabDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or Android throws an
		// AndroidRuntimeException.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(net.jalvovex.chain.R.layout.add_dialog_layout);
		
		LinearLayout bg = (LinearLayout) findViewById(net.jalvovex.chain.R.id.AddDialogBg);
		LinearLayout buttons_bg = (LinearLayout) findViewById(net.jalvovex.chain.R.id.AddDialogButtonsBg);
		RelativeLayout topbar = (RelativeLayout) findViewById(net.jalvovex.chain.R.id.TopBar);
		ChanChoser = (Button) findViewById(net.jalvovex.chain.R.id.ChanChoser);
		TextView title = (TextView) findViewById(net.jalvovex.chain.R.id.title);
		final EditText path = (EditText) findViewById(net.jalvovex.chain.R.id.AddDialogPath);
		path.setTextColor(main.text_color);
		final EditText no = (EditText) findViewById(net.jalvovex.chain.R.id.AddDialogNo);
		no.setTextColor(main.text_color);
		Button add = (Button) findViewById(net.jalvovex.chain.R.id.AddDialogAdd);
		Button cancel = (Button) findViewById(net.jalvovex.chain.R.id.AddDialogCancel);
		
		// A main.bg of 0 means no background drawable is set, so the plain background color is
		// used instead.
		if (main.bg == 0) bg.setBackgroundColor(main.bg_color);
		else bg.setBackgroundResource(main.bg);
		// Minimum width is a quarter of main.width on tablets and half otherwise; with a width of
		// 1280 that gives 320 or 640.
		if (main.isTablet) bg.setMinimumWidth(main.width/4);
		else bg.setMinimumWidth(main.width/2);
		topbar.getBackground().setColorFilter(main.cf);
		ChanChoser.getBackground().setColorFilter(main.cf);
		ChanChoser.setTextColor(main.text_color);
		ChangeChanChoserTitle();
		title.setTextColor(main.text_color);
		buttons_bg.getBackground().setColorFilter(main.cf);
		add.getBackground().setColorFilter(main.cf);
		add.setTextColor(main.text_color);
		cancel.getBackground().setColorFilter(main.cf);
		cancel.setTextColor(main.text_color);
		
		ChanChoser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (chan == main.CHAN_4CHAN) chan = main.CHAN_420CHAN;
				else chan = main.CHAN_4CHAN;
				ChangeChanChoserTitle();
			}
		});
		
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty path does nothing and leaves the dialog open. With a number filled in,
				// a thread is opened and the number text is passed as both of its string
				// arguments. Otherwise the board is opened with a title looked up through
				// Tools.getBoardTitle.
				if (path.getText().length() > 0) {
					if (no.getText().length() > 0) 
						((main)main.context).OpenThread(chan, path.getText().toString(), no.getText().toString(), no.getText().toString(), true);
					else
						((main)main.context).OpenBoard(chan,path.getText().toString(), Tools.getBoardTitle(chan, path.getText().toString()), true);
					dismiss();
				}
				
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
		
	}
	/**
	 * Maps chan to its label; any value other than the two known constants shows All.
	 */
	void ChangeChanChoserTitle() {
		switch (chan) {
		case main.CHAN_4CHAN:
			ChanChoser.setText("4chan");
			break;
		case main.CHAN_420CHAN:
			ChanChoser.setText("420chan");
			break;
		default:
			ChanChoser.setText("All");
			break;
		}
	}

}
