/*
 * Drives a movable reply form that is inflated from a ViewStub. It binds the views into a
 * ReplyHolder, copies the form fields into a Reply, and runs posting and CAPTCHA loading as
 * AsyncTasks that update the form when they finish. SetUp must run before the stub inflates,
 * because onInflate hands the stored click listener to the attach button and styles the form from
 * the Reply. A file picked through an activity result is resolved to a local path: first from the
 * URI's own path, then through MediaStore. Every listener and task here shares one Reply and one
 * ReplyHolder, so a successful post clears and redraws both.
 */
package net.jalvovex.chain.adapters;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.File;

import net.jalvovex.chain.R;
import net.jalvovex.chain.Tools;
import net.jalvovex.chain.dialogs.PassLoginDialog;
import net.jalvovex.chain.holders.ReplyHolder;
import net.jalvovex.chain.main;
import net.jalvovex.chain.objects.Reply;

public class ReplyWindow implements ViewStub.OnInflateListener, PreferenceManager.OnActivityResultListener{
	public ReplyHolder holder = new ReplyHolder();
	public Reply reply = new Reply();
	
	View.OnClickListener clickListener;
	ViewStub vStub;
	
	/**
	 * Set to GONE and applied to the stub after a successful post.
	 */
	public int reply_visibility = View.GONE;
	/**
	 * During a drag, x and y hold the finger's offset from the stub's margins; after release they
	 * hold the margins themselves.
	 */
	public int x = 0;
	public int y = 0;
	
	public void SetUp(int type, int chan, String path, String no, View.OnClickListener clickListener){
		reply.SetUp(type, chan, path, no);
		this.clickListener = clickListener;
	}
	
	@Override
	public void onInflate(ViewStub stub, View inflated) {
		vStub = stub;
		
		holder.Bg = (LinearLayout) inflated.findViewById(R.id.Bg);
		holder.Bg2 = (LinearLayout) inflated.findViewById(R.id.Bg2);
		holder.Title = (TextView) inflated.findViewById(R.id.title);
		holder.Name = (EditText) inflated.findViewById(R.id.Name);
		
		holder.Subject = (EditText) inflated.findViewById(R.id.Subject);	
		holder.CaptchaAnswer = (EditText) inflated.findViewById(R.id.CaptchaText);
		
		holder.Comment = (EditText) inflated.findViewById(R.id.CommentBox);
		holder.CaptchaSwitcher = (ViewSwitcher) inflated.findViewById(R.id.CaptchaSwitcher);
		holder.CaptchaImg = (ImageButton) inflated.findViewById(R.id.CaptchaImg);

		holder.progressbar = (ProgressBar) inflated.findViewById(R.id.ProgressBar);
		holder.Post = (Button) inflated.findViewById(R.id.OKButton);
		holder.Save = (Button) inflated.findViewById(R.id.SaveButton);
		holder.Cancel = (Button) inflated.findViewById(R.id.CancelButton);
		holder.PASS = (ImageButton) inflated.findViewById(R.id.PASS);
		holder.ShowHidePerson = (ImageButton) inflated.findViewById(R.id.ShowHidePerson);

		holder.FileName = (TextView) inflated.findViewById(R.id.FileName);
		holder.BrowseRemove = (ImageButton) inflated.findViewById(R.id.BrowseRemove);
		holder.Spoiler = (CheckBox) inflated.findViewById(R.id.SpoilerCheckBox);
		
		holder.setStyles(reply);
		
		// Dragging Bg2 moves the reply window by changing the stub's margins
		holder.Bg2.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				final int X = (int) event.getRawX();
				final int Y = (int) event.getRawY();
				ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) stub.getLayoutParams();
		        switch (event.getAction() & MotionEvent.ACTION_MASK) {
		        case MotionEvent.ACTION_DOWN:
		            // Stores the offset between the finger and the window: a finger at raw x 120
		            // over a left margin of 50 gives x = 70.
		            x = X - p.leftMargin;
		            y = Y - p.topMargin;
		            break;
		        case MotionEvent.ACTION_UP:
		        		x = p.leftMargin;
		        		y = p.topMargin;
		            break;
		        case MotionEvent.ACTION_MOVE:
		        		// Continuing the example, a move to raw x 200 gives a left margin of 130.
		        		// Negative results are clamped to 0, so the window stays within the top
		        		// and left edges.
		        		int newX = X - x;				
		        		int newY = Y - y;
		        		
		        		if(newX >= 0){
		        			p.leftMargin = newX;
		        		}else{
		        			p.leftMargin = 0;
		        		}
		        		
		        		if(newY >= 0){
		        			p.topMargin = newY;
		        		}else{
		        			p.topMargin = 0;
		        		}
		        		stub.setLayoutParams(p);
		            break;
		        }
		        stub.setVisibility(View.GONE);
				stub.setVisibility(View.VISIBLE);
		        // Returning true consumes the touch, which Android needs in order to keep sending
		        // the MOVE and UP events of the same gesture.
		        return true; 
			}
		});
		
		holder.initProgressBar();
		
		holder.PASS.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
				if(main.pass_auth){
					Tools.ShowToast("4chan pass authorised!");
				}else{
					PassLoginDialog dialog = new PassLoginDialog(main.context);
					dialog.show();
				}
			}
		});
		
		holder.ShowHidePerson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// person_visibility keeps the shown or hidden state across clicks, and the button
				// icon is swapped to match it.
				if (holder.person_visibility == View.VISIBLE) {
					holder.person_visibility = View.GONE;
					holder.ShowHidePerson.setImageResource(main.person_button);

				} else {
					holder.person_visibility = View.VISIBLE;
					holder.ShowHidePerson.setImageResource(main.close_tab_button);
				}
				
				if(reply.chan == main.CHAN_4CHAN){
					holder.Name.setVisibility(holder.person_visibility);
				}else{
					holder.Name.setVisibility(holder.person_visibility);
				}
			}
		});
		
		holder.BrowseRemove.setOnClickListener(clickListener);
		
		holder.CaptchaImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the challenge makes LoadCaptchaImage fetch a new one instead of showing
				// the old image again.
				reply.challenge = "";
				LoadCaptchaImage();
			}
		});
		
		holder.Post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies every field into the Reply before posting, but only CHAN_4CHAN replies
				// start PostExecute.
				reply.SaveReply(holder.Name.getText().toString(), holder.Subject.getText().toString(), holder.Comment.getText().toString(), holder.CaptchaAnswer.getText().toString(), holder.Spoiler.isChecked());
				
				if (reply.chan == main.CHAN_4CHAN) {
					new PostExecute().execute();
				}
			}
		});
		
		holder.Save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the fields without posting and then calls main's Reply(); Cancel calls it
				// without saving.
				reply.SaveReply(holder.Name.getText().toString(), holder.Subject.getText().toString(), holder.Comment.getText().toString(), holder.CaptchaAnswer.getText().toString(), holder.Spoiler.isChecked());
				
				((main) main.context).Reply();
			}
		});
		
		holder.Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((main) main.context).Reply();
			}
		});
		
		LoadCaptchaImage();
		holder.setValues(reply);
	}
	
	/**
	 * Does nothing while a pass is authorised. With a stored challenge it shows that challenge's
	 * image. With none it starts ReloadCaptcha, whose success calls back here with the new
	 * challenge.
	 */
	void LoadCaptchaImage(){
		if(!main.pass_auth){
			if(reply.challenge.length() > 0 ){
				main.imageLoader.displayImage(Tools.getCaptchaImgUrl(reply.challenge), holder.CaptchaImg);
			}else{
				new ReloadCaptcha().execute();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
				// Returns true for any result that carries data, whatever the request code.
				if(data != null){
					Log.i("data", data.getDataString());
					// The URI's decoded path is tried as a file path first; it only exists when
					// the picker returned a path to a real file.
					reply.file = new File(Uri.decode(data.getData().getEncodedPath()));
					
					Log.i("file", reply.file.toString());
					
					if(!reply.file.exists()){
						// API levels below KitKat query the URI directly; newer ones look the file
						// up by its document id.
						if(main.API_LVL < Build.VERSION_CODES.KITKAT){
							reply.file = new File(getImgPath(data));
						}else{
							reply.file = new File(getImgPathKitKat(data));
						}
					}
					
					if(reply.file != null){
						if(reply.file.exists()){
							
							holder.FileName.setText("File: "+reply.file.getName());
							holder.BrowseRemove.setImageResource(main.delete_button);
							holder.SpoilerVisibility(reply);
							
						}else{
							// A path that still does not exist leaves no attachment, so
							// PostExecute treats the reply as having no file.
							reply.file = null;
						}
					}
					
					return true;
				}
		return false;
	}
	
	/**
	 * Resolves a picked URI by querying that URI itself for the MediaStore DATA column.
	 */
	public static String getImgPath(Intent data) {
		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		Cursor cursor = main.context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		// Reads only the first row of the query result. No cursor, no row or no data column gives
		// "", as getImgPathKitKat does: a path that is no file.
		if (cursor == null) return "";
		cursor.moveToFirst();

		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String picturePath = columnIndex < 0 || cursor.getCount() == 0 ? "" : cursor.getString(columnIndex);
		cursor.close();

		return picturePath == null ? "" : picturePath;
	}

	@TargetApi(19)
	public static String getImgPathKitKat(Intent data) {
		String filePath = "";
		String wholeID;
		String column[];
		String sel;
		Cursor cursor;
		Uri uri;
		int columnIndex; 
		try {
			wholeID = DocumentsContract.getDocumentId(data.getData());
			
			// Document ids look like "type:id"; keep the part after the last colon
			String id = wholeID;
			String split[] = wholeID.split(":");
			if(split.length > 1){
				id = split[split.length - 1];	
			}
			
			// An id without "image" in it is looked up in the video table.
			if(wholeID.contains("image")){
				column = new String[] { MediaStore.Images.Media.DATA };
				sel = MediaStore.Images.Media._ID + "=?";
				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;	
			}else{
				column = new String[] { MediaStore.Video.Media.DATA };
				sel = MediaStore.Video.Media._ID + "=?";
				uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;	
			}
			
			cursor = main.context.getContentResolver().query(uri,column, sel,new String[] { id }, null);
			  columnIndex = cursor.getColumnIndex(column[0]);

			  // Only the first matching row is used; if no row matches, filePath stays empty.
			  if (cursor.moveToFirst()) {
			    filePath = cursor.getString(columnIndex);
			  }
			  cursor.close();
		}catch (Exception e) {
			Tools.ShowToast(e.toString());
		}
		return filePath;
	}
	
	/**
	 * Posts the Reply off the UI thread. The input checks run in onPreExecute, and the server's
	 * answer is shown in onPostExecute.
	 */
	class PostExecute extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Type 2 needs a file or a comment; other types need a file. Without pass_auth a CAPTCHA
			// answer is needed; with it, chan 2 also needs a subject. A failed check cancels the
			// task, so doInBackground skips Post.
			if(reply.type == main.TYPE_THREAD) {
				if (reply.file != null || reply.Comment.length() > 0) {
					if (!main.pass_auth) {
						if(reply.CaptchaAnswer.length() <= 0 && reply.chan == main.CHAN_4CHAN){
							Toast.makeText(main.context, "No CAPTCHA entered", Toast.LENGTH_LONG).show();
							this.cancel(true);
						}else{
							// This switchProgress is undone by the one at the end of
							// onPostExecute. A cancelled task gets no onPostExecute, so progress
							// is only switched on the paths that go on to post.
							holder.switchProgress();
						}
						
					} else {
						holder.switchProgress();
					}

				} else {
					Toast.makeText(main.context, "No file selected or text entered", Toast.LENGTH_LONG).show();
					this.cancel(true);
				}
				
			}else if(reply.file != null) {
				if (!main.pass_auth) {
					if(reply.CaptchaAnswer.length() <= 0){
						Toast.makeText(main.context, "No CAPTCHA entered", Toast.LENGTH_LONG).show();
						this.cancel(true);
					}else{
						holder.switchProgress();
					}
					
				} else {
					if(reply.Subject.length() > 0 || reply.chan != main.CHAN_420CHAN){
						holder.switchProgress();	
					}else{
						Toast.makeText(main.context, "No Subject entered", Toast.LENGTH_LONG).show();
						this.cancel(true);
					}	
				}
			}else{
				Toast.makeText(main.context, "No file selected", Toast.LENGTH_LONG).show();
				this.cancel(true);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!this.isCancelled()) {
				reply.Post();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// On success the window is hidden, the Reply is cleared and the form is redrawn from
			// the empty Reply. Either way a new CAPTCHA is loaded and the server's text is shown.
			if (reply.response_code == reply.REPLY_SUCCESS) {
				holder.NewReply(reply);
				
				reply_visibility = View.GONE;
				vStub.setVisibility(reply_visibility);

				new ReloadCaptcha().execute();

				Toast.makeText(main.context, reply.response_text, Toast.LENGTH_SHORT).show();
				
				reply.Clean();
				holder.setStyles(reply);
				holder.setValues(reply);
			} else {
				new ReloadCaptcha().execute();
				Toast.makeText(main.context, reply.response_text, Toast.LENGTH_LONG).show();
			}

			holder.switchProgress();
		}
	}

	/**
	 * Fetches a fresh CAPTCHA challenge into the Reply, flipping the switcher before and after the
	 * fetch so that the two showNext calls cancel out.
	 */
	class ReloadCaptcha extends AsyncTask<Void, Void, Void> {
		boolean successful = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// CHAN_420CHAN gets no CAPTCHA. Cancelling here also skips onPostExecute, so the
			// switcher is not flipped.
			if(reply.chan == main.CHAN_420CHAN){
				this.cancel(true);
			}else{
				holder.CaptchaSwitcher.showNext();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			successful = reply.getCaptcha();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			holder.CaptchaSwitcher.showNext();

			// On failure the error icon replaces the CAPTCHA image.
			if(successful){
				LoadCaptchaImage();
			}else{
				holder.CaptchaImg.setImageResource(main.error_icon);
			}
			
			// The answer is cleared after every reload, successful or not, in both the field and
			// the Reply.
			holder.CaptchaAnswer.setText("");
			reply.CaptchaAnswer = "";
		}
	}
}
