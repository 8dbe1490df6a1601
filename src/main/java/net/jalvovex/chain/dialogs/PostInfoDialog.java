/*
 * Shows a popup with details of one post: name, email, subject and date, plus file name, size and
 * dimensions when the post has an attachment. Each constructor builds the HTML text up front from
 * either a Post or a TPost; the two constructors do the same thing. onCreate renders that text
 * with Html.fromHtml and hides the file section when it is empty.
 */
package net.jalvovex.chain.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.jalvovex.chain.R;
import net.jalvovex.chain.main;
import net.jalvovex.chain.objects.Post;
import net.jalvovex.chain.objects.TPost;

import org.json.JSONObject;

public class PostInfoDialog extends Dialog{
	/**
	 * HTML for the post section; it ends with the date and has no trailing break.
	 */
	String post_info = "";
	/**
	 * Stays empty when the post has no file, which onCreate uses to hide the file block.
	 */
	String img_info = "";
	
    public PostInfoDialog(Context context,Post post) {
        super(context);
        post_info += "<b>Name:</b> "+post.name+"<br/>";
        try{
        	// The email comes only from the raw JSON of the post; if that JSON fails to parse or
        	// has no email key, the line is left out.
        	JSONObject json = new JSONObject(post.json);
			if(json.has("email")){
				// Escaped before it goes into both the link target and the link text, so markup
				// characters in the address appear literally.
				String email = TextUtils.htmlEncode(json.getString("email"));
				post_info += "<b>Email:</b> <a href=\'mailto:"+email+"\'>"+email+"</a><br/>";
			}
        }catch(Exception e){}
		// An empty subject adds no Subject line at all.
		if(post.sub.length()>0)
			post_info += "<b>Subject:</b> "+post.sub+"<br/>";
		post_info += "<b>Date:</b> "+post.timeString;
		
		// A non-null tim is taken to mean the post carries a file, so only then are the file name,
		// size and dimensions added.
		if(post.tim!=null){			
			// The extension is appended directly to the file name, for example "photo" and ".jpg"
			// give "photo.jpg".
			img_info += "<b>File Name:</b> "+post.filename+post.ext+"<br/>";
			img_info += "<b>Size:</b> "+post.size+"<br/>";
			img_info += "<b>Dimensions:</b> "+post.width+"x"+post.height+"<br/>";
		}
		

    }

    /**
     * Same output as the Post constructor, built from the fields of a TPost.
     */
    public PostInfoDialog(Context context, TPost post){
        super(context);
        post_info += "<b>Name:</b> "+post.name+"<br/>";
        try{
            JSONObject json = new JSONObject(post.json);
            if(json.has("email")){
                String email = TextUtils.htmlEncode(json.getString("email"));
                post_info += "<b>Email:</b> <a href=\'mailto:"+email+"\'>"+email+"</a><br/>";
            }
        }catch(Exception e){}
        if(post.sub.length()>0)
            post_info += "<b>Subject:</b> "+post.sub+"<br/>";
        post_info += "<b>Date:</b> "+post.timeString;

        if(post.tim!=null){
            img_info += "<b>File Name:</b> "+post.filename+post.ext+"<br/>";
            img_info += "<b>Size:</b> "+post.size+"<br/>";
            img_info += "<b>Dimensions:</b> "+post.width+"x"+post.height+"<br/>";
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.post_info_dialog_layout);
        
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Widens the dialog to the full width of the parent window.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        View bg = findViewById(R.id.Bg);
        if(main.bg==0)
            bg.setBackgroundColor(main.bg_color);
        else
            bg.setBackgroundResource(main.bg);
        
        TextView pi = (TextView) findViewById(R.id.title0);
        pi.setText(Html.fromHtml(post_info));
        pi.setTextColor(main.text_color);
        // Needed so that the mailto anchor built in the constructor responds to taps.
        pi.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView iit = (TextView) findViewById(R.id.title1);
        TextView ii = (TextView) findViewById(R.id.title2);
        
        // The file header and body are tinted only when there is file info; otherwise both views
        // are removed from the layout.
        if(img_info.length()>0){
	        iit.setTextColor(main.text_color);
	        iit.getBackground().setColorFilter(main.cf);
	      
	        ii.setText(Html.fromHtml(img_info));
	        ii.setTextColor(main.text_color);	        
        }else{
        	iit.setVisibility(View.GONE);
        	ii.setVisibility(View.GONE);
        }
        
    }


}
