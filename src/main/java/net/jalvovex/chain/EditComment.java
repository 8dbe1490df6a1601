/*
 * Shows a comment in an editable box. The copy button passes the box's current text, edits
 * included, to Tools.CopyUrl, the original button restores the text given to the constructor, and
 * cancel closes the dialog. The edited text is not stored or returned anywhere in this class.
 */
package net.jalvovex.chain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class EditComment extends Dialog {
	/**
	 * Kept unchanged so the original button can always restore it after edits.
	 */
	String com = "";
	
	public EditComment(Context context, String com) {
		super(context);
		this.com=com;
	}
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_comment_layout);
		LinearLayout bg = (LinearLayout)findViewById(R.id.EditDialogBg);
		LinearLayout buttons_bg = (LinearLayout)findViewById(R.id.EditDialogButtonsBg);
		// The button bar and each button are tinted with the shared colour filter from main.
		buttons_bg.getBackground().setColorFilter(main.cf);
		bg.setBackgroundColor(main.bg_color);
		final EditText combox = (EditText)findViewById(R.id.CommentBox);
		combox.setTextColor(main.text_color);
		combox.setText(com);
		Button copybutton = (Button)findViewById(R.id.CopyCommentButton);
		copybutton.getBackground().setColorFilter(main.cf);
		copybutton.setTextColor(main.text_color);
		copybutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the box at click time, so any edits are what gets copied.
				Tools.CopyUrl(combox.getText().toString());
			}
		});
		Button originalbutton = (Button)findViewById(R.id.OriginalTextButton);
		originalbutton.getBackground().setColorFilter(main.cf);
		originalbutton.setTextColor(main.text_color);
		originalbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				combox.setText(com);
			}
		});
		Button cancelbutton = (Button)findViewById(R.id.CancelButton);
		cancelbutton.getBackground().setColorFilter(main.cf);
		cancelbutton.setTextColor(main.text_color);
		cancelbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				EditComment.this.dismiss(); 
			}
		});
   	}
}
