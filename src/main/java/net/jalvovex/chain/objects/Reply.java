/*
 * Holds one outgoing post, its captcha state and the server's verdict, and sends it. Callers set
 * the target with SetUp, fill the text with SaveReply and the file fields, and fetch a challenge
 * with getCaptcha unless pass sign-in is on. They then call Post, which fills response_code and
 * response_text. On success the new post number is stored in the You table and, for a new thread,
 * the thread is opened; Clean and NewReply reset the draft to the saved name and password.
 */
package net.jalvovex.chain.objects;

import android.content.ContentValues;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jalvovex.chain.Tools;
import net.jalvovex.chain.main;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class Reply
{
	public int type=1;//1-thread,2-reply
	public int chan=1;
	public String path="";
	public String no="";
	
	public String Name="";
	public String Subject="";
	public String Password="";
	public String Comment="";
	public File file=null;
	public boolean Spoiler=false;
	
	public String challenge="";
	public String CaptchaAnswer="";
	
	public int response_code=0;
	public String response_text="";

	/**
	 * Codes written to response_code; they are instance constants, so they are read through a
	 * Reply object.
	 */
	public final int REPLY_SUCCESS=1;
	public final int REPLY_ERROR=0;
	public final int REPLY_CAPTCHA_ERROR=-1;
	public final int REPLY_NO_FILE_ERROR=-2;
	public final int REPLY_NO_TEXT_ERROR=-3;
	public final int REPLY_FILE_TOO_LARGE_ERROR=-4;
	public final int REPLY_WAIT_ERROR=-5;
	public final int REPLY_DUPLICATE_FILE_EXISTS=-6;

	public Reply()
	{
		Clean();
	}
	
	public void SetUp(int type, int chan, String path, String no)
	{	
		this.type=type;
		this.chan=chan;
		this.path=path;
		this.no=no;	
	}
	
	/**
	 * Clean and NewReply set the same fields; response_text and the target set by SetUp keep their
	 * values.
	 */
	public void Clean()
	{
		Name=main.reply_name;
		Password=main.reply_password;
		Subject="";
		Comment="";
		file=null;
		Spoiler=false;
		challenge="";
		CaptchaAnswer="";
		response_code = 0;
	}

	
	public void NewReply()
	{
		Name=main.reply_name;
		Password=main.reply_password;
		Subject="";
		Comment="";
		file=null;
		Spoiler=false;
		challenge="";
		CaptchaAnswer="";
		response_code=0;
	}

	public void SaveReply(String name,String subject,String comment,String captcha,boolean spoiler)
	{
		Name=name;
		Subject=subject;
		Comment=comment;
		CaptchaAnswer=captcha;
		Spoiler=spoiler;
	}
	
	/**
	 * Fetches a challenge page, reads it whole and takes the first challenge : '...' match,
	 * stripping the label and quotes, so challenge : 'abc' gives abc. Returns true only when a
	 * challenge was found; otherwise, including on any exception, challenge is emptied and false
	 * is returned.
	 */
	public boolean getCaptcha()
	{
		try
		{ 
			HttpClient httpclient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpGet httpGet = new HttpGet("https://www.google.com/recaptcha/api/challenge?k=RECAPTCHA_SITE_KEY");
			HttpResponse responses = httpclient.execute(httpGet, localContext); 
			HttpEntity resEntity = responses.getEntity();
			BufferedReader reader = new BufferedReader(new InputStreamReader(resEntity.getContent()));
			String result = "";
			while(true){String read_line = reader.readLine();if (read_line == null)break;result += read_line + "\n";}
			Matcher m=Pattern.compile("challenge : '.+'").matcher(result);
			if(m.find())
			{
				challenge=result.substring(m.start(), m.end()).replace("challenge : ", "").replace("'", "");
				return true;
			}
			challenge="";
		}
		catch (Exception e)
		{
			challenge="";
			e.printStackTrace();
		}
		return false;
	}
	
	public void SaveCaptchaImage(String chal,int chan,String path,String no)
	{
		if(no==null)no="";
		Tools.SaveCaptcha(main.context,chan,chal,path,no);
	}
	
	/**
	 * Only main.CHAN_4CHAN has a sender; for any other chan, response_code keeps its earlier
	 * value. The thread is watched only after a successful post with main.watch_on_reply set, and
	 * this needs main.context to be the main activity.
	 */
	public void Post()
	{
		switch (chan)
		{
			case main.CHAN_4CHAN:Post4chan();break;
		}
		if(response_code==REPLY_SUCCESS && main.watch_on_reply) 
		{((main)main.context).WatchThread();}
	}

	void Post4chan()
	{
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("https://sys.4chan.org/"+path+"/post");
		try
		{
			MultipartEntityBuilder builder=MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			builder.addPart("name", new StringBody(Name, ContentType.APPLICATION_JSON));
			builder.addPart("sub", new StringBody(Subject, ContentType.APPLICATION_JSON));
			builder.addPart("com", new StringBody(Comment, ContentType.APPLICATION_JSON));
			// Captcha fields are sent only without pass_auth. With it, the stored token and PIN sign
			// in on this client first, so the pass cookie the sign-in sets goes with the post.
			if(!main.pass_auth)
			{
				builder.addPart("recaptcha_challenge_field", new StringBody(challenge, ContentType.TEXT_PLAIN));
				builder.addPart("recaptcha_response_field", new StringBody(CaptchaAnswer, ContentType.TEXT_PLAIN));
			}
			else
			{
				HttpPost auth=new HttpPost("https://sys.4chan.org/auth");
				auth.setEntity(MultipartEntityBuilder.create().addTextBody("id", main.pass_token).addTextBody("pin", main.pass_pin).addTextBody("act", "do_login").build());
				EntityUtils.consume(httpclient.execute(auth).getEntity());
			}
			builder.addPart("MAX_FILE_SIZE", new StringBody("3145728", ContentType.TEXT_PLAIN));
			builder.addPart("mode", new StringBody("regist", ContentType.TEXT_PLAIN));
			// pwd is always sent, and is empty when Password is empty.
			if(Password.length()>0)builder.addPart("pwd", new StringBody(Password, ContentType.TEXT_PLAIN));
			else builder.addPart("pwd", new StringBody("", ContentType.TEXT_PLAIN));
			// resto is sent only for main.TYPE_THREAD, with no as the thread number; otherwise the
			// result is handled below as a new thread.
			if(type==main.TYPE_THREAD) builder.addPart("resto", new StringBody(no, ContentType.TEXT_PLAIN));
			if(file!=null)
			{
				builder.addPart("upfile", new FileBody(file));
				// spoiler is sent only along with a file.
				if(Spoiler) builder.addPart("spoiler", new StringBody("on", ContentType.TEXT_PLAIN));
			}

			httppost.setEntity(builder.build());
			HttpResponse response = httpclient.execute(httppost);
			String reply=EntityUtils.toString(response.getEntity());
			
			Log.i("response"+System.currentTimeMillis(), reply);
			
			// The branches test the response body for fixed texts in this order, so the first
			// match decides the code.
			if(reply.contains("Post successful!"))
			{
				response_code=REPLY_SUCCESS;
				response_text="Post successful!";
				// The post number comes from a marker comment: <!-- thread:100,no:105 --> splits
				// on ,no: to 105 -->, and dropping the closing tag leaves 105. Without the marker
				// the post still counts as successful, but nothing is stored or opened.
				Matcher m=Pattern.compile("<!-- thread:[0-9]+,no:[0-9]+ -->").matcher(reply);
				if(m.find())
				{
					String new_post_no=m.group().split(",no:")[1].replace(" -->","");
				
					// A reply is stored with the current thread no; a new thread uses its own
					// number as both thread and post.
					if(type==main.TYPE_THREAD)SaveYouPost(chan, path, no, new_post_no);
					else
					{
						SaveYouPost(chan, path, new_post_no, new_post_no);
						// The tab title is the subject, else the whole comment, else the post
						// number.
						String title="";
						if(Subject.length()>0)title+=Subject;
						else if(Comment.length()>0)title+=Comment;
						else title+=new_post_no;
						((main) main.context).OpenThreadHandler(chan, path, new_post_no,title,true);
					}
				}
			}
			else if(reply.contains("Error: You forgot to solve the CAPTCHA. Please try again.") || reply.contains("Error: You seem to have mistyped the CAPTCHA. Please try again."))
			{
				response_code=REPLY_CAPTCHA_ERROR;
				response_text="Error: You seem to have mistyped the CAPTCHA. Please try again.";
			}
			else if(reply.contains("Error: File too large."))
			{
				response_code=REPLY_FILE_TOO_LARGE_ERROR;
				response_text="Error: File too large.";
			}
			else if(reply.contains("Error: No text entered."))
			{
				response_code=REPLY_NO_TEXT_ERROR;
				response_text="Error: No text entered.";
			}
			else if(reply.contains("Error: No file selected."))
			{
				response_code=REPLY_NO_FILE_ERROR;
				response_text="Error: No file selected.";
			}
			else if(reply.contains("Error: You must wait"))
			{
				response_code=REPLY_WAIT_ERROR;
				response_text="Error: You must wait before posting again.";
				// Logs the body from abovePostForm onward, or all of it when that marker is
				// absent.
				int start=reply.indexOf("abovePostForm");
				Log.e("Response error",start>=0?reply.substring(start):reply);
			}
			else if(reply.contains("Error: Duplicate file exists."))
			{
				response_code=REPLY_DUPLICATE_FILE_EXISTS;
				response_text="Error: Duplicate file exists.";
				int start=reply.indexOf("abovePostForm");
				Log.e("Response error",start>=0?reply.substring(start):reply);
			}
			else
			{
				response_code=REPLY_ERROR;
				response_text="Error";
				int start=reply.indexOf("abovePostForm");
				Log.e("Response error",start>=0?reply.substring(start):reply);
			}
		}
		catch (Exception e)
		{
			response_code=REPLY_ERROR;
			response_text="Error: ?";
			// getMessage can be null, which Log.e does not take, so the exception's text is logged.
			Log.e("Reply.Post", e.toString());
		}
	}

	/**
	 * Inserts one row into the You table with columns chan, path, tno and no.
	 */
	void SaveYouPost(int chan,String path,String tno,String no)
	{
		ContentValues v=new ContentValues();
		v.put("chan",chan);
		v.put("path",path);
		v.put("tno",tno);
		v.put("no",no);
		main.getDB().insert("You",null,v);
	}
}
