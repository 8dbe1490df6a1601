/*
 * Shows a two-field login form for a pass token and PIN, posts them on a background AsyncTask and
 * reads the HTML reply to decide whether the pass was authorized. onClick validates the input,
 * starts an AuthorizePassTask and saves the entered values to SharedPreferences. The task calls
 * Login off the UI thread, and Login hands the response body to processResponse. The shared error
 * field carries the message from either of those back to onPostExecute, which shows it as a toast.
 * On success onPostExecute records PASS_auth and closes this dialog; on failure it clears passTask
 * so that the next click can start a new attempt.
 */
package net.jalvovex.chain.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jalvovex.chain.R;
import net.jalvovex.chain.Tools;
import net.jalvovex.chain.main;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PassLoginDialog extends Dialog implements View.OnClickListener{

	/**
	 * Captures the three text runs around the span in a ban heading; processResponse joins them
	 * with single spaces.
	 */
	private static final Pattern BAN_REG = Pattern.compile("<h2>([^<]*)<span class=\"banType\">([^<]*)</span>([^<]*)</h2>");
	/**
	 * Group 2 is the text right after the opening tag of the element with id errmsg, up to the
	 * next '<'.
	 */
	private static final Pattern ERROR_REG = Pattern.compile("(id=\"errmsg\"[^>]*>)([^<]*)");
	/**
	 * Fallback pattern: text of the first div whose first child is a span, optionally wrapped in a
	 * strong tag.
	 */
	private static final Pattern GENERIC_ERROR_REG = Pattern.compile("<div[^>]*><span[^>]*>(<strong[^>]*>)?([^<]*)");
	/**
	 * Matches a run of tag-free text containing "Authorization Successful" (any whitespace between
	 * the words) or "- Authenticated", optionally just after a title tag.
	 */
	private static final Pattern SUCCESS_REG = Pattern.compile("(<title[^>]*>)?([^<]*Authorization\\s+Successful[^<]*|[^<]*-\\s+Authenticated[^<]*)");
	
	
	SharedPreferences prefs;
	
	/**
	 * Holds the latest attempt; onClick uses it to refuse a second request while one is still
	 * pending.
	 */
	AuthorizePassTask passTask = null; 
	
    EditText pin;
    EditText token;
    CheckBox rememberThisDevice;
    Button login;

    /**
     * Written by processResponse or Login on the background thread and read in onPostExecute.
     */
    String error;

    public PassLoginDialog(Context context) {
        super(context);
        // Preferences are loaded here and not in onCreate because onClick and the task's
        // onPostExecute both write to them.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pass_login_dialog);

        // A main.bg of 0 means there is no background drawable, so the plain colour is used
        // instead.
        if(main.bg==0)
            findViewById(R.id.Bg).setBackgroundColor(main.bg_color);
        else
            findViewById(R.id.Bg).setBackgroundResource(main.bg);


        token = (EditText) findViewById(R.id.Token);
        pin = (EditText) findViewById(R.id.Pin);
        rememberThisDevice = (CheckBox) findViewById(R.id.CheckBox);
        login = (Button) findViewById(R.id.Login);

        findViewById(R.id.TopBar).getBackground().setColorFilter(main.cf);

        ((TextView)findViewById(R.id.title)).setTextColor(main.text_color);
        ((TextView)findViewById(R.id.title0)).setTextColor(main.text_color);
        ((TextView)findViewById(R.id.title1)).setTextColor(main.text_color);
        token.setTextColor(main.text_color);
        pin.setTextColor(main.text_color);
        rememberThisDevice.setTextColor(main.text_color);
        login.setTextColor(main.text_color);

        login.getBackground().setColorFilter(main.cf);


        login.setOnClickListener(this);

        // The checkbox defaults to checked when PASS_rem has never been saved.
        rememberThisDevice.setChecked(prefs.getBoolean("PASS_rem", true));

        // Fields are pre-filled from the values held in main, not from the PASS_ preferences
        // written below.
        token.setText(main.pass_token);
        pin.setText(main.pass_pin);

    }

    /**
     * Lets the inner task reach the outer dialog so that it can dismiss it after a successful
     * login.
     */
    PassLoginDialog getThis(){
        return this;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.Login){
            // Only the length is checked: a 9- or 11-character token is rejected, and any 10
            // characters are accepted.
            if(token.getText().toString().length()!=10)
                Tools.ShowToast("Token must be 10 characters long!");
            else if(pin.getText().toString().length() == 0)
                Tools.ShowToast("PIN is empty!");
            else{
                // A new task starts only when none exists or the previous one has FINISHED; a
                // click during a running attempt starts nothing.
                if(passTask==null){
                    passTask = new AuthorizePassTask(getContext(), pin.getText().toString(),token.getText().toString());
                    passTask.execute();
                }else{
                    if(passTask.getStatus() == AsyncTask.Status.FINISHED){
                        passTask = new AuthorizePassTask(getContext(), pin.getText().toString(),token.getText().toString());
                        passTask.execute();
                    }
                }
                // These writes happen on every valid click, even when no new task was started.
                prefs.edit().putString("PASS_token", token.getText().toString()).commit();
                prefs.edit().putString("PASS_pin", pin.getText().toString()).commit();
                prefs.edit().putBoolean("PASS_rem", rememberThisDevice.isChecked()).commit();
            }
        }
    }
	
    /**
     * Runs one login attempt: shows a LoadingDialog, calls Login in the background, then reports
     * through the outer error field.
     */
    class AuthorizePassTask extends AsyncTask<Void, Void, Boolean>{

		LoadingDialog dialog;
		String pin;
		String token;
		
	    /**
	     * The pin and token are captured at click time, so later edits to the fields do not change
	     * this attempt.
	     */
	    public AuthorizePassTask(Context context, String pin, String token){
	    	this.pin = pin;
	    	this.token = token;
	        dialog = new LoadingDialog(context);
	    }

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        dialog.show();
	    }
	    
	    @Override
	    protected Boolean doInBackground(Void... params) {
	    	// The remember flag is read from the checkbox when the background work starts, not
	    	// when the task was built.
	    	boolean result = Login(token, pin, rememberThisDevice.isChecked());
	    	return result;
	    }

	    @Override
	    protected void onPostExecute(Boolean result) {
	        super.onPostExecute(result);
	        // On success PASS_auth is set and the values this task was built with are stored again,
	        // then Tools.setValues runs before the dialog closes.
	        if(result){
	        	error = "4chan pass successfully authorized";
	        	prefs.edit().putBoolean("PASS_auth", result).commit();
                prefs.edit().putString("PASS_token", token).commit();
                prefs.edit().putString("PASS_pin", pin).commit();
                prefs.edit().putBoolean("PASS_rem", rememberThisDevice.isChecked()).commit();
                Tools.setValues();
	        	getThis().dismiss();
	        }else{
	        	// Clearing the reference makes the next valid click build a fresh task at once.
	        	passTask = null;
	        }
	        // Runs in both branches: on failure error holds whatever processResponse or Login
	        // left, which can be an empty string.
	        Tools.ShowToast(error);
	        dialog.dismiss();
	    }
	}    

	/**
	 * Checks are made in priority order: success, then ban notice, then errmsg element, then
	 * generic div/span text. An empty or unmatched response gives false with an empty error. A
	 * "Error: " prefix is removed once.
	 */
	public boolean processResponse(String response){
        boolean isAuthorized = false;
        try{
                // Each matcher searches the whole response independently; only the first branch
                // that finds a match sets the outcome.
                Matcher success = SUCCESS_REG.matcher(response);
                Matcher ban = BAN_REG.matcher(response);
                Matcher err = ERROR_REG.matcher(response);
                Matcher genericError = GENERIC_ERROR_REG.matcher(response);
                if("".equals(response))
                        error = "";
                else if (success.find())
                        isAuthorized = true;
                else if (ban.find())
                        error =  ban.group(1)+" "+ban.group(2)+" "+ban.group(3);
                else if (err.find())
                        error = err.group(2).replaceFirst("Error: ", "");
                else if (genericError.find())
                        error = genericError.group(2).replaceFirst("Error: ", "");
                else
                        error = "";

        } catch (Exception e){
            // If the response is null, creating the matchers throws, so the call ends here with
            // the exception's message.
            error= e.getLocalizedMessage();
            isAuthorized = false;
        }
        return isAuthorized;

	}	
		
    /**
     * Sends a multipart form with id, pin, long_login ("yes"/"no") and act=do_login. Any network
     * or parse exception is printed and yields false, with its message as error.
     */
    boolean Login(String token, String pin, boolean remember){
        
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost("https://sys.4chan.org/auth");

        try {        
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // The multipart field named id carries the token value.
            builder.addPart("id", new StringBody(token, ContentType.TEXT_PLAIN));
            builder.addPart("pin", new StringBody(pin, ContentType.TEXT_PLAIN));
            if(remember)
                builder.addPart("long_login", new StringBody("yes", ContentType.TEXT_PLAIN));
            else
                builder.addPart("long_login", new StringBody("no", ContentType.TEXT_PLAIN));
            builder.addPart("act", new StringBody("do_login", ContentType.TEXT_PLAIN));
            
            httppost.setEntity(builder.build());

            HttpResponse response = httpclient.execute(httppost);
            // The whole response body is read as a string, so all of the pattern checks can run on
            // the full page.
            String responseBody = EntityUtils.toString(response.getEntity());

            return processResponse(responseBody);

        } catch (Exception e) {
            e.printStackTrace();
            error = e.getLocalizedMessage();
        }
        return false;
	}
	
}
