/*
 * Binds a Reply to the reply form's widgets: setStyles themes and labels the form and sets
 * per-board options, setValues and NewReply copy the reply's text into the fields, and
 * initProgressBar and switchProgress swap the Post button for a progress bar. person_visibility,
 * haveSpoilers and posting carry state between these calls.
 */
package net.jalvovex.chain.holders;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import net.jalvovex.chain.Tools;
import net.jalvovex.chain.main;
import net.jalvovex.chain.objects.Reply;

public class ReplyHolder {
	public LinearLayout Bg;
	public LinearLayout Bg2;
	public TextView Title;
	public TextView FileName;
	public EditText Name;
	public ImageButton PASS;
	public EditText CaptchaAnswer;
	public ImageButton CaptchaImg;
	public EditText Subject;
	public EditText Comment;
	public ViewSwitcher CaptchaSwitcher;
	public Button Post;
	public Button Save;
	public Button Cancel;
	public ImageButton ShowHidePerson;
	public ImageButton BrowseRemove;
	public CheckBox Spoiler;
	public ProgressBar progressbar;
	
	/**
	 * Starts GONE, so the name field stays hidden until a caller sets VISIBLE before setStyles
	 * runs.
	 */
	public int person_visibility = View.GONE;
	private int spoiler_visibility;	

	/**
	 * Stays false until setStyles has run, so a SpoilerVisibility call made earlier always hides
	 * the checkbox.
	 */
	private boolean haveSpoilers;	
	private boolean posting = false;
	
	/** at first invocation NEED REPLY TYPE AND BOARD PATH assigned in it!*/ 
	public void setStyles(Reply rpl) {
		// A zero main.bg means no background resource, so the plain color is used instead.
		if(main.bg == 0){
			Bg.setBackgroundColor(main.bg_color);
		}
		else{
			Bg.setBackgroundResource(main.bg);
		}
		Bg2.getBackground().setColorFilter(main.cf);
		Title.getBackground().setColorFilter(main.cf);
		Title.setTextColor(main.text_color);
		// Only TYPE_THREAD gives the "Reply to /path/no" title; every other type shows "Thread in
		// /path/".
		if(rpl.type != main.TYPE_THREAD){
			Title.setText(" Thread in /"+rpl.path+"/");
		}
		else{
			Title.setText(" Reply to /"+rpl.path+"/"+rpl.no);			
		}
		
		Name.setTextColor(main.text_color);
		Subject.setTextColor(main.text_color);
		CaptchaAnswer.setTextColor(main.text_color);
		Comment.setTextColor(main.text_color);
		Name.setVisibility(person_visibility);
		CaptchaImg.getBackground().setColorFilter(main.cf);
		Post.getBackground().setColorFilter(main.cf);
		Save.getBackground().setColorFilter(main.cf);
		Cancel.getBackground().setColorFilter(main.cf);
		Post.setTextColor(main.text_color);
		Save.setTextColor(main.text_color);
		Cancel.setTextColor(main.text_color);
		
		PASS.setImageResource(main.key_icon);
		ShowHidePerson.getBackground().setColorFilter(main.cf);
		PASS.getBackground().setColorFilter(main.cf);
		BrowseRemove.getBackground().setColorFilter(main.cf);	
		if(person_visibility == View.VISIBLE){
			ShowHidePerson.setImageResource(main.close_tab_button);
		}
		else {
			ShowHidePerson.setImageResource(main.person_button);
		}
		if(rpl.file == null){
			BrowseRemove.setImageResource(main.browse_button);
			FileName.setText("File: none");
		}
		else {
			BrowseRemove.setImageResource(main.delete_button);	
			FileName.setText("File: "+rpl.file.getName());
		}
			
		FileName.setTextColor(main.text_color);
		// Must be set before SpoilerVisibility reads it just below.
		haveSpoilers = Tools.BoardHaveSpoilers(rpl.path);
		Spoiler.setTextColor(main.text_color);
		SpoilerVisibility(rpl);
		// Comes after SpoilerVisibility, so for CHAN_420CHAN the spoiler box stays hidden even
		// when a file is attached; the captcha is also hidden and the subject field forced
		// visible.
		if(rpl.chan == main.CHAN_420CHAN){	
			Spoiler.setVisibility(View.GONE);
			CaptchaSwitcher.setVisibility(View.GONE);
			CaptchaAnswer.setVisibility(View.GONE);
			Subject.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Both conditions are required: a spoiler board with no file attached still hides the
	 * checkbox.
	 */
	public void SpoilerVisibility(Reply rpl){
		if(haveSpoilers && rpl.file != null){
			spoiler_visibility = View.VISIBLE;
		}
		else {
			spoiler_visibility = View.GONE;			
		}
		Spoiler.setVisibility(spoiler_visibility);		
	}

	public void setValues(Reply rpl){
		Name.setText(rpl.Name);
		Subject.setText(rpl.Subject);
		Comment.setText(rpl.Comment);
		CaptchaAnswer.setText(rpl.CaptchaAnswer);
		Spoiler.setChecked(rpl.Spoiler);
	}

	public void NewReply(Reply rpl){
		rpl.NewReply();
		setValues(rpl);
	}

	public void initProgressBar(){
		if(posting){
			progressbar.setVisibility(View.VISIBLE);
			Post.setVisibility(View.GONE);
		}
		else {
			progressbar.setVisibility(View.GONE);
			Post.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Each call flips the state, so a start call and a matching finish call restore the Post
	 * button; an unpaired call leaves the progress bar showing.
	 */
	public void switchProgress(){
		posting = !posting;
		initProgressBar();
	}

}
