/*
 * Static helpers that fetch JSON text and image files over HTTP, decode cached bitmaps, format
 * dates and sizes, build per-site URLs, open browser searches and copy to the clipboard. They also
 * load preferences into main's static fields and query and upsert rows in the Boards, You and WH
 * tables. Most helpers read or write state held in main's static fields, such as the image and
 * flag directories, context, https, time_format and colors. setValues has to run before the URL
 * builders, getDateFromInteger and the layout code, because they read the main.https,
 * main.time_format and color fields it sets. Files are written and read in pairs through
 * main.imgdir: SaveThumb with getThumbBitmap, and SaveCaptcha with getCaptchaImage.
 */
package net.jalvovex.chain;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.jalvovex.chain.colorpicker.ColorPickerPreference;
import net.jalvovex.chain.dialogs.DrawableSelector;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Tools {

	
	/**
	 * Performs a blocking HTTP GET with the Apache client, decodes the body as UTF-8 and joins its
	 * lines with the line breaks removed. Any exception, such as a bad URI or a network failure,
	 * is swallowed and leaves the result null, so callers must treat null as failure.
	 */
	public static String getJSONFromUrl(String url) {
		String result = null;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet req = new HttpGet();
			req.setURI(new URI(url));
			HttpResponse response = httpclient.execute(req);

			final InputStream ips = response.getEntity().getContent();
			BufferedReader buf = new BufferedReader(new InputStreamReader(ips,"UTF-8"));
			StringBuilder sb = new StringBuilder();
			String s;
			while (true) {
				s = buf.readLine();
				// Reading ends at end of stream or at the first empty line, so text after a blank
				// line is never appended; a body whose first line is empty yields an empty string,
				// not null.
				if (s == null || s.length() == 0)
					break;
				sb.append(s);
			}
			buf.close();
			ips.close();
			result = sb.toString();
		} catch (Exception e) {


		}
		return result;
	}

	/**
	 * The download is skipped if the file already exists. Returns true only when a new file was
	 * written, and false for an existing file or any failure. The file is created only once the
	 * whole thumbnail has been read, so a failed read leaves none behind to be skipped.
	 */
	public static boolean SaveThumb(String url, String filename) {
		try {
			// Thumbnails go under main.imgdir, the same directory getThumbBitmap decodes from, so
			// the same filename must be passed to both.
			File output_file = new File(main.imgdir, filename);
			if (!output_file.exists()) {
				URL u = new URL(url);
				URLConnection urlConnection = u.openConnection();
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				// The whole download is held in memory by readBytes before the FileOutputStream is
				// opened; that ordering is what the note above relies on.
				byte[] bytes = readBytes(in);
				FileOutputStream stream = new FileOutputStream(output_file);
				stream.write(bytes);
				stream.close();
				in.close();
				return true;
			}
		} catch (Exception e) {
			Log.e("saving exept", e.toString());
		}
		return false;
	}
	
	/**
	 * Only the challenge is appended to a fixed captcha image address; it is not URL-encoded here.
	 */
	public static String getCaptchaImgUrl(String challenge){
		return "https://www.google.com/recaptcha/api/image?c="+challenge;
	}

	/**
	 * Writes the captcha image for challenge into main.imgdir as path+no+".jpg", the name
	 * getCaptchaImage later decodes; failures are only logged.
	 */
	public static void SaveCaptcha(Context context, int chan, String challenge, String path, String no){
		try{
			URL u = new URL(getCaptchaImgUrl(challenge));
			URLConnection urlConnection = u.openConnection();
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			// For example path "g" and no "123" give the file "g123.jpg".
			File output_file = new File(main.imgdir, path+no+".jpg");
			FileOutputStream stream = new FileOutputStream(output_file);
			stream.write(readBytes(in));
			stream.close();
			in.close();
			Log.i("SaveCaptcha", path+no+".jpg");
		}catch(Exception e){Log.e("saving exept", e.toString());}		
	}
	
	public static Bitmap getCaptchaImage(int chan, String path, String no){
			// A null no is treated as empty, so with path "g" the file read is "g.jpg".
			if (no == null) {
				no = "";
			}
			File file = new File(main.imgdir, path+no+".jpg");
			Log.i("getCaptchaImage", file.getAbsolutePath());
			// decodeFile returns null when the file is missing or cannot be decoded, and that null
			// reaches the caller unchanged.
			return BitmapFactory.decodeFile(file.getPath());
	}
	
	/**
	 * Saves into the ChainFolder directory at the root of external storage; ChainFolder comes from
	 * the "image_download_location" preference loaded by setValues.
	 */
	public static void SaveImg(String url, String FileName){
		try{
			URL u = new URL(url);
			URLConnection urlConnection = u.openConnection();
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			File folder = new File(Environment.getExternalStorageDirectory(), main.ChainFolder);
			// mkdir creates only the last directory level and its result is ignored; if the folder
			// already exists the write goes into it.
			folder.mkdir();
			File output_file = new File(folder, FileName);
			FileOutputStream stream = new FileOutputStream(output_file);
			stream.write(readBytes(in));
			stream.close();
			in.close();
		}catch(Exception e){Log.e("SavingImgExept", e.toString());}		
	}
	
	/**
	 * Here path is used as given and no directory is created, so it must already exist or the
	 * FileOutputStream fails and the error is only logged.
	 */
	public static void SaveImg(String path, String url, String FileName){
		try{
			URL u = new URL(url);
			URLConnection urlConnection = u.openConnection();
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			File output_file = new File(path, FileName);
			FileOutputStream stream = new FileOutputStream(output_file);
			stream.write(readBytes(in));
			stream.close();
			in.close();
		}catch(Exception e){Log.e("SavingImgExept", e.toString());}		
	}
	
	/**
	 * Same as the String path overload but takes the directory as a File; failures are logged, not
	 * reported to the caller.
	 */
	public static void SaveImg(String url, File dir, String FileName){
		try{
			URL u = new URL(url);
			URLConnection urlConnection = u.openConnection();
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			File output_file = new File(dir, FileName);
			FileOutputStream stream = new FileOutputStream(output_file);
			stream.write(readBytes(in));
			stream.close();
			in.close();
		}catch(Exception e){Log.e("SavingImgExept", e.toString());}		
	}

	
	/**
	 * Decodes a thumbnail written by SaveThumb from main.imgdir; a missing or corrupt file yields
	 * null.
	 */
	public static Bitmap getThumbBitmap(String thumbname) {

		File file = new File(main.imgdir, thumbname);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inPurgeable with inInputShareable lets older Android versions drop the decoded pixels
		// under memory pressure and decode them again later; newer versions ignore both flags.
		opts.inDither = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
		} catch (Exception ignored) {
		}

		return bitmap;
		
	}
	
	/**
	 * Decodes the same way as getThumbBitmap, but from main.flagdir.
	 */
	public static Bitmap getFlagBitmap(String flag) {

		File file = new File(main.flagdir, flag);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
		} catch (Exception ignored) {
		}

		return bitmap;
		
	}

	
	/**
	 * Turns a Unix time in seconds into text in the device's default time zone, with field order
	 * chosen by main.time_format.
	 */
	public static String getDateFromInteger(int num) {

		Calendar calendar = Calendar.getInstance();
		// The int is widened to long before multiplying; 1,400,000,000 seconds times 1000 would
		// overflow an int and give a wrong negative time.
		calendar.setTimeInMillis((long) num * 1000);

		// Single-digit fields get a leading zero: day 5 becomes "05", and the MONTH field, which
		// counts from 0, turns 2 into 3 and then "03".
		String D = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)<10 ? "0"+calendar.get(Calendar.DAY_OF_MONTH) : calendar.get(Calendar.DAY_OF_MONTH));
		String M = String.valueOf((calendar.get(Calendar.MONTH) + 1)<10 ? "0"+(calendar.get(Calendar.MONTH) + 1) : (calendar.get(Calendar.MONTH) + 1));
		String Y = String.valueOf(calendar.get(Calendar.YEAR));

		String h = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)<10 ? "0"+calendar.get(Calendar.HOUR_OF_DAY) : calendar.get(Calendar.HOUR_OF_DAY));
		String m = String.valueOf(calendar.get(Calendar.MINUTE)<10 ? "0"+calendar.get(Calendar.MINUTE) : calendar.get(Calendar.MINUTE));
		String time = "";
		
		// With day 5, month "03", hour 9 and minute 7, format 0 gives "05/03/" plus the four-digit
		// year and " 09:07", format 1 keeps only the year's last two digits, and format 4 puts the
		// month first as "03/05/". A time_format outside 0 to 5 matches no case and returns an
		// empty string.
		switch(main.time_format){
		case 0: 
			time = D + "/" + M + "/" + Y + " " + h + ":" + m;break; //dd/mm/yyyy
		case 1: 
			// Only a four-digit year is shortened, keeping its last two characters.
			if(Y.length()==4) Y=Y.substring(2);
			time = D + "/" + M + "/" + Y + " " + h + ":" + m;break; //dd/mm/yy
		case 2:
			time = Y + "/" + M + "/" + D + " " + h + ":" + m;break; //yyyy/mm/dd
		case 3:
			time = Y.substring(2) + "/" + M + "/" + D + " " + h + ":" + m;break; //yy/mm/dd
		case 4: 
			time = M + "/" + D + "/" + Y + " " + h + ":" + m;break; //mm/dd/yyyy
		case 5: 
			time = M + "/" + D + "/";
			if(Y.length()==4) Y=Y.substring(2);
			time = time + Y + " " + h + ":" + m;break; //mm/dd/yy
		}

		return time;
	}
	
	/**
	 * Builds the current local time as "YYYY.MM.DD-hh.mm.ss", with every field after the year
	 * padded to two digits, so names made within one year sort in time order as plain strings. Two
	 * calls in the same second give the same text.
	 */
	public static String getDateForFileName() {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		String D = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)<10 ? "0"+calendar.get(Calendar.DAY_OF_MONTH) : calendar.get(Calendar.DAY_OF_MONTH));
		String M = String.valueOf((calendar.get(Calendar.MONTH) + 1)<10 ? "0"+(calendar.get(Calendar.MONTH) + 1) : (calendar.get(Calendar.MONTH) + 1));
		String Y = String.valueOf(calendar.get(Calendar.YEAR));
		String h = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)<10 ? "0"+calendar.get(Calendar.HOUR_OF_DAY) : calendar.get(Calendar.HOUR_OF_DAY));
		String m = String.valueOf(calendar.get(Calendar.MINUTE)<10 ? "0"+calendar.get(Calendar.MINUTE) : calendar.get(Calendar.MINUTE));
		String s = String.valueOf(calendar.get(Calendar.SECOND)<10 ? "0"+calendar.get(Calendar.SECOND) : calendar.get(Calendar.SECOND));
		String date = Y + "." + M + "." + D + "-" + h + "." + m + "." + s;
		return date;
	}
	
	/**
	 * Copies the stream to its end in 1024-byte chunks and returns every byte read; an empty
	 * stream gives a zero-length array. The input stream is left open for the caller to close.
	 */
	public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            // Only len bytes are copied because read may fill the buffer partly, as it usually
            // does on the last chunk.
            byteBuffer.write(buffer, 0, len);
        }
        byte[] bytes = byteBuffer.toByteArray();
        byteBuffer.close();
        return bytes;
    }
	
	/**
	 * The array is sized to the list, so toArray fills it in place and the returned array holds
	 * the elements in list order.
	 */
	public static String[] ListToArray(List<String> list){
		String[] array = new String[list.size()];
		list.toArray(array);
		return array;
		
	}
	/**
	 * Null text is ignored; otherwise a short toast is shown through main.context.
	 */
	public static void ShowToast(String text){
		if(text!=null)
		Toast.makeText(main.context, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Produces for example "(120KB, 800x600) name.jpg" from size "120KB", w 800, h 600, fname
	 * "name" and ext ".jpg"; ext is appended directly, so it carries its own dot.
	 */
	public static String FileInfoFormating(int w, int h, String size, String fname, String ext){	
            String imginfo = "("+size+", "+String.valueOf(w)+"x"+String.valueOf(h)+")"+" "+fname+ext;
            return imginfo;	
	}
	
	/**
	 * Sizes of 1048576 bytes (1024 times 1024) or more are shown in whole MB, smaller ones in
	 * whole KB, both by truncating integer division: 1,572,864 gives "1MB" and 1023 gives "0KB".
	 */
	public static String FileSizeFormating(int size){	
        String fsize = "";
        if(size >= 1048576){
    		fsize = fsize+String.valueOf(size/1048576);
    		fsize = fsize+"MB";
    	}else{
    		fsize = fsize+String.valueOf(size/1024);
    		fsize = fsize+"KB";
    	}
        return fsize;	
	}
	
	/**
	 * Any chan value other than CHAN_ALL, CHAN_4CHAN and CHAN_420CHAN is shown as "?chan".
	 */
	public static String getChanTitle(int chan){
		String title;
		switch(chan){
		case main.CHAN_ALL: title = "All";break;
		case main.CHAN_4CHAN: title = "4chan";break;
		case main.CHAN_420CHAN: title = "420chan";break;
		default: title = "?chan";break;
		}
		return title;
	}
	/**
	 * The URL builders start from "http" and add "s" only for CHAN_4CHAN when main.https is set;
	 * CHAN_420CHAN always stays on plain http. Any other chan matches no case and gets the bare
	 * string "http".
	 */
	public static String getBoardsURL(int chan){
		String url = "http";
		switch(chan){
		case main.CHAN_4CHAN: if(main.https) url = url+"s";
				url = url+"://a.4cdn.org/boards.json";break;
		case main.CHAN_420CHAN: url = url+"://api.420chan.org/boards.json";break;
		}
		return url;
	}
	
	public static String getBoardUrl(int chan, String path){
		String url = "http";
		switch(chan){
		case main.CHAN_4CHAN: if(main.https) url = url+"s";
				url = url+"://boards.4chan.org/"+path+"/";break;
		case main.CHAN_420CHAN: url = url+"://boards.420chan.org/"+path+"/";break;
		}
		return url;
	}
	
	public static String getThreadUrl(int chan, String path, String no){
		String url = "http";
		switch(chan){
		case main.CHAN_4CHAN: if(main.https) url = url+"s";
				// For CHAN_4CHAN the thread number is appended as is, while CHAN_420CHAN adds a
				// ".php" suffix.
				url = url+"://boards.4chan.org/"+path+"/res/"+no;break;
		case main.CHAN_420CHAN: url = url+"://boards.420chan.org/"+path+"/res/"+no+".php";break;
		}
		return url;
	}
	
	public static String getCatalogJSONUrl(int chan, String path){
		String url = "http";
		switch(chan){
		case main.CHAN_4CHAN: if(main.https) url = url+"s";
				url = url+"://a.4cdn.org/"+path+"/catalog.json";break;
		case main.CHAN_420CHAN: url = url+"://api.420chan.org/"+path+"/catalog.json";break;
		}
		return url;
	}
	
	/**
	 * The two sites use different paths for thread JSON, "/thread/" for CHAN_4CHAN and "/res/" for
	 * CHAN_420CHAN, both ending in no plus ".json".
	 */
	public static String getThreadJSONUrl(int chan, String path, String no){
		String url = "http";
		switch(chan){
		case main.CHAN_4CHAN: if(main.https) url = url+"s";
				url = url+"://a.4cdn.org/"+path+"/thread/"+no+".json";break;
		case main.CHAN_420CHAN: url = url+"://api.420chan.org/"+path+"/res/"+no+".json";break;
		}
		return url;
	}
	
	/**
	 * ext includes its dot, so the image URL is host, board path, then tim and ext joined with
	 * nothing between.
	 */
	public static String getImgUrl(int chan, String path, String tim, String ext){
		String url = "http";
		switch(chan){
		case main.CHAN_4CHAN: if(main.https) url = url+"s";
				url = url+"://i.4cdn.org/"+path+"/"+tim+ext;;break;
		case main.CHAN_420CHAN: url = url+"://boards.420chan.org/"+path+"/src/"+tim+ext;break;
		}
		return url;
	}
	
	/**
	 * Thumbnails are always addressed as tim followed by "s.jpg", whatever the full image's
	 * extension.
	 */
	public static String getThumbUrl(int chan, String path, String tim){
		String url = "http";
		switch(chan){
		case main.CHAN_4CHAN: if(main.https) url = url+"s";
				url = url+"://t.4cdn.org/"+path+"/"+tim+"s.jpg";;break;
		case main.CHAN_420CHAN: url = url+"://boards.420chan.org/"+path+"/thumb/"+tim+"s.jpg";break;
		}
		return url;
	}
	
	/**
	 * Only a flag code of exactly two characters gives a URL; other lengths, and any chan but
	 * CHAN_4CHAN, return null. flagcode, and path for CHAN_4CHAN, must be non-null.
	 */
	public static String getFlagURL(int chan, String path, String flagcode){
		String code = null;
		if(flagcode.length()==2){
			// Lowercasing with Locale.ENGLISH keeps the result independent of the device language;
			// a Turkish locale, for instance, would turn "I" into a dotless i.
			code = flagcode.toLowerCase(Locale.ENGLISH);
			String url = null;
			switch(chan){
			case main.CHAN_4CHAN: url = "http";
					if(main.https) url = url+"s";
					// The "pol" board, matched case-insensitively, takes its flags from a separate
					// "troll" directory.
					if(path.equalsIgnoreCase("pol")) url = url+"://s.4cdn.org/image/country/troll/"+code+".gif";
					else url = url+"://s.4cdn.org/image/country/"+code+".gif";break;
			}
			return url;
		}
		return null;
	}
	
	/**
	 * Sends an ACTION_VIEW intent for the parsed URL through main.context, so the system picks the
	 * app that handles it.
	 */
	public static void OpenInBrowser(String url){
		Uri uriUrl = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, uriUrl);
		main.context.startActivity(i);
	}
	
	/**
	 * Each search helper appends imgurl unchanged to a fixed query address and opens it with
	 * OpenInBrowser.
	 */
	public static void SearchIn_Google(String imgurl){
		OpenInBrowser("http://www.google.com/searchbyimage?image_url="+imgurl);
	}
	
	public static void SearchIn_iqdb(String imgurl){
		OpenInBrowser("http://iqdb.org/?url="+imgurl);
	}
	
	public static void SearchIn_iqdb3D(String imgurl){
		OpenInBrowser("http://3d.iqdb.org/?url="+imgurl);
	}
	
	public static void SearchIn_tineye(String imgurl){
		OpenInBrowser("http://tineye.com/search?url="+imgurl);
	}
	
	public static void SearchIn_regex(String imgurl){
		OpenInBrowser("http://regex.info/exif.cgi?imgurl="+imgurl);
	}
	
	public static void SearchIn_saucenao(String imgurl){
		OpenInBrowser("http://saucenao.com/search.php?db=999&url="+imgurl);
	}
	
	/**
	 * The lint suppression covers the android.content clipboard classes, which only run behind the
	 * HONEYCOMB check below.
	 */
	@SuppressLint("NewApi")
	public static void CopyUrl(String url){
        // Below HONEYCOMB only the older text clipboard is available; from HONEYCOMB on, the text
        // is wrapped in a plain-text ClipData labelled "url".
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
			android.text.ClipboardManager clipboard =(android.text.ClipboardManager) main.context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(url);
		}else{
			android.content.ClipboardManager clipboard =(android.content.ClipboardManager) main.context.getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData.newPlainText("url", url);
			clipboard.setPrimaryClip(clip);
		}
		ShowToast("Copied: "+url);
	}
	
	/**
	 * Any path not listed, the empty string included, falls back to spoiler_a1, and v, vg and vr
	 * share one image; path must be non-null.
	 */
	public static int getSpoilerImage(String path){
		int spoilerImage;
		spoilerImage = R.drawable.spoiler_a1; //Default spoiler image
		if(path.equals("a")) spoilerImage = R.drawable.spoiler_a1;
		else if(path.equals("m")) spoilerImage = R.drawable.spoiler_m1;
		else if(path.equals("jp")) spoilerImage = R.drawable.spoiler_jp1;
		else if(path.equals("vp")) spoilerImage = R.drawable.spoiler_vp1;
		else if(path.equals("v")) spoilerImage = R.drawable.spoiler_v1;
		else if(path.equals("vg")) spoilerImage = R.drawable.spoiler_v1;
		else if(path.equals("vr")) spoilerImage = R.drawable.spoiler_v1;
		else if(path.equals("co")) spoilerImage = R.drawable.spoiler_co1;
		else if(path.equals("tv")) spoilerImage = R.drawable.spoiler_tv1;
		else if(path.equals("tg")) spoilerImage = R.drawable.spoiler_tg1;
		else if(path.equals("lit")) spoilerImage = R.drawable.spoiler_lit1;
		else if(path.equals("mlp")) spoilerImage = R.drawable.spoiler_mlp1;
		return spoilerImage;	
	}
	
	public static boolean BoardHaveSpoilers(String path){
		boolean spoilers = false;
		// Wrapping both the list and the probe in commas makes the match exact: "vg" finds ",vg,",
		// while "g" looks for ",g," and is not found even though "vg" contains it.
		String boards = ",a,m,jp,vp,v,vg,vr,co,tv,tg,u,lit,mlp,r9k,"; //4chan spoiler boards
		if(boards.contains(","+path+",")){
			spoilers = true;
		}
		return spoilers;	
	}
	
	/**
	 * Positions 1 to 9 map row by row onto a 3 by 3 grid, with 1 top left, 5 centered and 9 bottom
	 * right; any other value adds no rule. setValues defaults main.mascot_pos to 9.
	 */
	public static RelativeLayout.LayoutParams SetMascotPosition(int pos){
		RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		switch(pos){
		case 1: par.addRule(RelativeLayout.ALIGN_PARENT_TOP); par.addRule(RelativeLayout.ALIGN_PARENT_LEFT);break;
		case 2: par.addRule(RelativeLayout.ALIGN_PARENT_TOP); par.addRule(RelativeLayout.CENTER_HORIZONTAL);break;
		case 3: par.addRule(RelativeLayout.ALIGN_PARENT_TOP); par.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);break;
		case 4: par.addRule(RelativeLayout.CENTER_VERTICAL); par.addRule(RelativeLayout.ALIGN_PARENT_LEFT);break;
		case 5: par.addRule(RelativeLayout.CENTER_VERTICAL); par.addRule(RelativeLayout.CENTER_HORIZONTAL);break;
		case 6: par.addRule(RelativeLayout.CENTER_VERTICAL); par.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);break;
		case 7: par.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); par.addRule(RelativeLayout.ALIGN_PARENT_LEFT);break;
		case 8: par.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); par.addRule(RelativeLayout.CENTER_HORIZONTAL);break;
		case 9: par.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); par.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);break;
		}	
		return par;
	}
	
	/**
	 * Scales a base size by the user factor and by the display density: rsize 100, setsize 1.5 and
	 * main.scale 2.0 give 300, with any fraction truncated.
	 */
	public static int getThumbSize(int rsize, float setsize){
		return (int)((rsize*setsize)*main.scale);
	}
	
	/**
	 * Loads the preferences into main's static fields and derives the values that depend on them.
	 * It reads main.context and main.width as they stand, so both must be set first, and code
	 * reading these fields sees old values until this runs again.
	 */
	public static void setValues(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main.context);
		main.paged = prefs.getBoolean("paged", false);
		main.back_btn_close_tabs = prefs.getBoolean("back_btn_close_tabs", true);
		main.show_last_replies = prefs.getBoolean("show_last_replies", true);
		main.ga_enabled = prefs.getBoolean("ga_data", true);
		// getThumbSize multiplies by this density.
		main.scale = main.context.getResources().getDisplayMetrics().density;
		
		main.mascot_type = prefs.getInt("mascot_type", 0);
		main.mascot_path = prefs.getString("mascot_path", "");
		main.mascot_show = prefs.getBoolean("mascot_show", true);
		main.mascot_pos = prefs.getInt("mascot_pos", 9);
		
		// The "TabletMode" preference replaces this isTablet value further down, before anything
		// here reads it.
		main.isTablet = prefs.getBoolean("isTablet",  main.context.getResources().getBoolean(R.bool.isTablet));
		main.showSpoilers = !prefs.getBoolean("hide_spoilers",  false);
		main.ChainFolder = prefs.getString("image_download_location",  "Chain");
		main.save_to_sdcard = prefs.getBoolean("save_to_sdcard",  false);
		main.OriginalFileName = prefs.getBoolean("image_download_original_name",  false);
		// List preferences store numbers as strings, hence parseInt; apart from the refresh
		// interval below, a stored string that is not a number throws NumberFormatException out of
		// this method.
		main.session_type = Integer.parseInt(prefs.getString("session_type", "1"));
		main.screen_awake = prefs.getBoolean("screen_awake",  false);
		
		main.bg_color = prefs.getInt("maincolor_picker",  main.context.getResources().getColor(R.color.Black));
		// Alpha 180 of 255 gives a roughly 70 percent opaque copy of the background color with the
		// same red, green and blue.
		main.bg_color_trans = Color.argb(180, Color.red(main.bg_color), Color.green(main.bg_color), Color.blue(main.bg_color));
		main.sec_color = prefs.getInt("seccolor_picker",  0xFFCC0000);
		// MULTIPLY tints a drawable by the secondary color, channel by channel.
		main.cf =  new PorterDuffColorFilter(main.sec_color, PorterDuff.Mode.MULTIPLY);
		main.deftab = Integer.parseInt(prefs.getString("deftab", "0"));
		main.tab_title_filled = prefs.getBoolean("tab_title_filled", false);
		main.https = prefs.getBoolean("https", true);
		main.close_button_visible = prefs.getBoolean("close_button_visible", false);
		
		// A stored interval below 10 is raised to 10; one that does not parse is reset to 30 both
		// in memory and in the preferences, so the bad value is not read again.
		try{
			main.autoupdater_refresh_interval = Integer.parseInt(prefs.getString("autoupdater_interval", "30"));
			if(main.autoupdater_refresh_interval < 10) main.autoupdater_refresh_interval = 10;
		}catch(Exception e){
			main.autoupdater_refresh_interval = 30;
			prefs.edit().putString("autoupdater_interval", "30").commit();
		}
		
		main.autoupdater_enabled = prefs.getBoolean("autoupdater_enabled", true);
		main.img_list_item_size = Float.valueOf(prefs.getString("imglist_thumb_size_f", "1"));
		
		main.catalog_column_height = Integer.parseInt(prefs.getString("catalog_column_height", "3"));
		
		main.board_open_in_bg = prefs.getBoolean("board_open_in_bg", true);
		main.catalog_open_in_bg = prefs.getBoolean("catalog_open_in_bg", true);
		main.catalog_sort_by = Integer.parseInt(prefs.getString("catalog_sort_by", "0"));
		main.catalog_show_sub = prefs.getBoolean("catalog_show_sub", true);
		main.catalog_show_com = prefs.getBoolean("catalog_show_com", true);
		main.board_links = prefs.getBoolean("board_links", false);
		main.show_zoom_controls = prefs.getBoolean("zoom_controls", false);
		main.time_format = Integer.parseInt(prefs.getString("time_format", "1"));
		main.catalog_clickable_img = prefs.getBoolean("catalog_clickable_img", true);
		
		// A text_size outside 0 to 3 matches no case and leaves main.theme as it was.
		switch(Integer.parseInt(prefs.getString("text_size", "2"))){ 
		case 0: main.theme = R.style.ThemeSizeMicro; break;
		case 1: main.theme = R.style.ThemeSizeSmall; break;
		case 2: main.theme = R.style.ThemeSizeMedium; break;
		case 3: main.theme = R.style.ThemeSizeLarge; break;
		}
		
		main.text_color = prefs.getInt("textcolor_picker",  main.context.getResources().getColor(R.color.White));
		main.text_color_trans = Color.argb(180, Color.red(main.text_color), Color.green(main.text_color), Color.blue(main.text_color));
		
		main.icons_light = prefs.getBoolean("icons_light", true);	
		
		if(main.icons_light){
			setButtonsDrawablesLight();
		}else{
			setButtonsDrawablesDark();
		}
		
		main.button_normal = R.drawable.selector;
		
		// Options 0 and 1 give the same ascending path order; an unknown option leaves the
		// previous column and order in place.
		switch(Integer.parseInt(prefs.getString("board_order", "1"))){
		case 0: main.boards_sorting_column = "path";main.boards_sorting_order = "ASC";break;
		case 1: main.boards_sorting_column = "path";main.boards_sorting_order = "ASC";break;
		case 2: main.boards_sorting_column = "title";main.boards_sorting_order = "ASC";break;
		case 3: main.boards_sorting_column = "rowid";main.boards_sorting_order = "DESC";break;
		case 4: main.boards_sorting_column = "path";main.boards_sorting_order = "DESC";break;
		case 5: main.boards_sorting_column = "title";main.boards_sorting_order = "DESC";break;
		}
		
		switch(Integer.parseInt(prefs.getString("fav_board_order", "1"))){
		case 0: main.fav_boards_sorting_column = "path"; main.fav_boards_sorting_order = "ASC";break;
		case 1: main.fav_boards_sorting_column = "path"; main.fav_boards_sorting_order = "ASC";break;
		case 2: main.fav_boards_sorting_column = "title"; main.fav_boards_sorting_order = "ASC";break;
		// Favorites sort by _id, where the full board list above uses rowid for the same
		// newest-first option.
		case 3: main.fav_boards_sorting_column = "_id"; main.fav_boards_sorting_order = "DESC";break;
		case 4: main.fav_boards_sorting_column = "path"; main.fav_boards_sorting_order = "DESC";break;
		case 5: main.fav_boards_sorting_column = "title"; main.fav_boards_sorting_order = "DESC";break;
		}
		
		// The width is counted in quarters of main.width, and the division happens first: width
		// 1080 with "3" gives 270 times 3, which is 810, and width 1001 gives 250 times 3, which
		// is 750.
		main.reply_window_width = (main.width/4)*Integer.parseInt(prefs.getString("reply_window_width", "3"));
		main.watch_on_reply = prefs.getBoolean("watch_on_reply", false);
		
		main.reply_name = prefs.getString("PostingName", "");
		main.reply_password = prefs.getString("PostingPass", "");
		
		main.pass_auth = prefs.getBoolean("PASS_auth", false);
		main.pass_token = prefs.getString("PASS_token", "");
		main.pass_pin = prefs.getString("PASS_pin", "");
		
		// Pattern 11 is the default; getPattern returns 0 for any index outside 1 to 18.
		main.bg = Tools.getPattern(Integer.parseInt(prefs.getString("bg_pattern", "11")));

		// This call must follow the reads of sec_color and text_color above, because
		// setPostLayoutValues uses them as defaults for its colors.
		setPostLayoutValues(prefs);
		
		main.isTablet = prefs.getBoolean("TabletMode",  main.context.getResources().getBoolean(R.bool.isTablet));
		
		if(main.isTablet){
			// On a tablet in landscape the tab list background is transparent; in tablet portrait
			// and on phones it uses main.bottom_line.
			if(main.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				main.layout_main = R.layout.main_tablet;
				main.tabslist_bg = R.color.Transparent;
			}else{
				main.layout_main = R.layout.main_tablet_portret;
				main.tabslist_bg = main.bottom_line;
			}
		}else{
			main.layout_main = R.layout.main;
			main.tabslist_bg = main.bottom_line;
		}

	}
	
	public static int getPattern(int index){
		int pattern = 0;
		switch(index){
		case 1: pattern = R.drawable.pattern_dark_exa_xml;break;
		case 2: pattern = R.drawable.pattern_escheresque_dark_xml;break;
		case 3: pattern = R.drawable.pattern_escheresque_light_xml;break;
		case 4: pattern = R.drawable.pattern_maze_black_xml;break;
		case 5: pattern = R.drawable.pattern_maze_white_xml;break;
		case 6: pattern = R.drawable.pattern_brick_wall_light_xml;break;
		case 7: pattern = R.drawable.pattern_dark_dotted_xml;break;
		case 8: pattern = R.drawable.pattern_dark_geometric_xml;break;
		case 9: pattern = R.drawable.pattern_black_scales_xml;break;
		case 10: pattern = R.drawable.pattern_silver_scales_xml;break;
		case 11: pattern = R.drawable.pattern_argyle_xml;break;
		case 12: pattern = R.drawable.pattern_agsquare_xml;break;
		case 13: pattern = R.drawable.pattern_hexabump_dark_xml;break;
		case 14: pattern = R.drawable.pattern_death_flowers_xml;break;
		case 15: pattern = R.drawable.pattern_simple_dashed_xml;break;
		case 16: pattern = R.drawable.pattern_moulin_xml;break;
		case 17: pattern = R.drawable.pattern_3px_tile_xml;break;
		case 18: pattern = R.drawable.pattern_kindajean_xml;break;
		}
		return pattern;
	}
	
	/**
	 * Reads the thumbnail scales, post and thread layouts, background drawables, their alphas and
	 * tint filters, and text colors from prefs. It can be called on its own, but it needs
	 * main.sec_color and main.text_color set first.
	 */
	public static void setPostLayoutValues(SharedPreferences prefs){
		main.thread_img_size = Float.valueOf(prefs.getString("thread_thumb_size_f", "1"));
		main.post_img_size = Float.valueOf(prefs.getString("post_thumb_size_f", "1"));
		
		main.catalog_img_size = Float.valueOf(prefs.getString("catalog_thumb_size_f", "1"));
		
		// A layout index other than 0 or 1 leaves the layout field unchanged.
		switch(Integer.parseInt(prefs.getString("post_layout", "0"))){
		case 0: main.post_layout = R.layout.post_layout_1;break;
		case 1: main.post_layout = R.layout.post_layout_2;break;
		}
		
		switch(Integer.parseInt(prefs.getString("thread_layout", "0"))){
		case 0: main.tpost_layout = R.layout.tpost_layout_1;break;
		case 1: main.tpost_layout = R.layout.tpost_layout_2;break;
		}
		
		main.post_menu_vertical = prefs.getBoolean("post_menu_vertical", true);
		main.tpost_menu_vertical = prefs.getBoolean("thread_menu_vertical", true);
		
		List<Integer> list_s = DrawableSelector.getSelectorList();
		// Each stored index goes through checkIndex, so an index past the end of the list falls
		// back to entry 0 instead of throwing; the default 431 holds only when the list has more
		// than 431 entries.
		main.post_menu_button_bg = list_s.get(checkIndex(prefs.getInt("post_menu_button_bg", 431),list_s));
		main.tpost_menu_button_bg = list_s.get(checkIndex(prefs.getInt("thread_menu_button_bg", 431),list_s));
		
		List<Integer> list = DrawableSelector.getList();		
		main.post_bg = list.get(checkIndex(prefs.getInt("post_bg", 0),list));
		main.tpost_bg = list.get(checkIndex(prefs.getInt("thread_bg", 0),list));
		main.post_info_bg = list.get(checkIndex(prefs.getInt("post_info_bg", 2),list));
		main.tpost_info_bg = list.get(checkIndex(prefs.getInt("thread_info_bg", 2),list));
		
		// Stored alphas are fractions from 0 to 1, scaled to 0 to 255 and truncated, so 0.5 gives
		// 127.
		main.tpost_bg_alpha = (int)(255*prefs.getFloat("thread_bg_alpha", 1));
		main.tpost_info_bg_alpha = (int)(255*prefs.getFloat("thread_info_bg_alpha", 1));
		main.tpost_menu_button_bg_alpha = (int)(255*prefs.getFloat("thread_menu_button_bg_alpha", 1));
		
		main.post_bg_alpha = (int)(255*prefs.getFloat("post_bg_alpha", 1));
		main.post_info_bg_alpha = (int)(255*prefs.getFloat("post_info_bg_alpha", 1));
		main.post_menu_button_bg_alpha = (int)(255*prefs.getFloat("post_menu_button_bg_alpha", 1));
		
		// The bcf filters read the "thread_" color keys and the tcf filters the "post_" keys, each
		// defaulting to the secondary color.
		main.bcf_bg =  new PorterDuffColorFilter(prefs.getInt("thread_bg_color",  main.sec_color), PorterDuff.Mode.MULTIPLY);
		main.bcf_info_bg =  new PorterDuffColorFilter(prefs.getInt("thread_info_bg_color",  main.sec_color), PorterDuff.Mode.MULTIPLY);
		main.bcf_menu_btn_bg =  new PorterDuffColorFilter(prefs.getInt("thread_menu_button_bg_color",  main.sec_color), PorterDuff.Mode.MULTIPLY);
		
		main.tcf_bg =  new PorterDuffColorFilter(prefs.getInt("post_bg_color",  main.sec_color), PorterDuff.Mode.MULTIPLY);
		main.tcf_info_bg =  new PorterDuffColorFilter(prefs.getInt("post_info_bg_color",  main.sec_color), PorterDuff.Mode.MULTIPLY);
		main.tcf_menu_btn_bg =  new PorterDuffColorFilter(prefs.getInt("post_menu_button_bg_color",  main.sec_color), PorterDuff.Mode.MULTIPLY);
		
		// board_ colors come from the "thread_" keys and thread_ colors from the "post_" keys.
		main.board_text_color = prefs.getInt("thread_text_color", main.text_color);
		main.thread_text_color = prefs.getInt("post_text_color", main.text_color);
		
		main.board_text_link_color = prefs.getInt("thread_links_color", main.sec_color);
		main.thread_text_link_color = prefs.getInt("post_links_color", main.sec_color);
		
		main.post_no_color = prefs.getInt("post_no_color_picker", main.sec_color);
		
		// Greentext defaults to opaque 0xFF008000 and is passed through
		// ColorPickerPreference.convertToRGB before it is stored.
		main.board_greentext_color = ColorPickerPreference.convertToRGB(prefs.getInt("thread_greentext_color", 0xFF008000));
		main.thread_greentext_color = ColorPickerPreference.convertToRGB(prefs.getInt("post_greentext_color", 0xFF008000));
	}
	
	/**
	 * An index below 0, or at or beyond the list size, becomes 0, so the caller's get stays in
	 * bounds for a non-empty list; an empty list still throws.
	 */
	private static int checkIndex(int index, List<Integer> list){
		if(index>=list.size() || index<0) index = 0;
		return index;
	}

	/**
	 * Sets the dark variant of each icon field; setButtonsDrawablesLight assigns the same fields,
	 * so a new icon has to be added to both.
	 */
	static void setButtonsDrawablesDark() {
		main.tabs_button_down = R.drawable.down_dark;
		main.tabs_button_up = R.drawable.up_dark;
		main.close_tab_button = R.drawable.cancel_dark;
		main.add_tab_button = R.drawable.add_dark;
		main.history_button = R.drawable.history_dark;
		main.watachlist_button = R.drawable.star_dark;
		// The add and remove watch list icons are the empty and the filled star, the same as
		// fav_no and fav_yes.
		main.add_to_watachlist_button = R.drawable.star_empty_dark;
		main.remove_from_watachlist_button = R.drawable.star_dark;
		main.delete_button = R.drawable.delete_dark;
		main.google_search_button = R.drawable.search_dark;
		main.edit_button = R.drawable.edit_dark;
		main.open_in_browser_button = R.drawable.browser_dark;
		main.copy_button = R.drawable.copy_dark;
		main.back_button = R.drawable.left_dark;
		main.save_button = R.drawable.save_dark;
		main.grid_button = R.drawable.grid_dark;
		main.fav_yes = R.drawable.star_dark;
		main.fav_no = R.drawable.star_empty_dark;
		main.app_icon = R.drawable.app_icon_dark;
		main.refresh_button = R.drawable.refresh_dark;
		main.new_thread_button = R.drawable.chat_dark;
		main.reply_button = R.drawable.reply_dark;;
		main.menu_button = R.drawable.menu_dark;
		main.checked_button = R.drawable.checked_dark;
		main.selectall_button = R.drawable.select_all_dark;
		main.select_reverse_button = R.drawable.select_reverse_dark;
		main.person_button = R.drawable.person_dark;
		main.browse_button  = R.drawable.attachment_dark;
		main.minus_button = R.drawable.minus_dark;
		main.download_button = R.drawable.download_dark;
		main.drawer_menu_button = R.drawable.drawer_menu_dark;
		main.drawer_menu_button_opened = R.drawable.drawer_menu_dark_opened;
		main.img_icon = R.drawable.img_dark;
		main.error_icon = R.drawable.error_dark;
		main.sticky_icon = R.drawable.sticky_dark;
		main.closed_icon = R.drawable.locked_dark;
		main.next_button = R.drawable.right_dark;
		main.post_menu_button = R.drawable.menu_h_dark;
		main.key_icon = R.drawable.key_dark;
	}

	static void setButtonsDrawablesLight() {
		main.tabs_button_down = R.drawable.down_light;
		main.tabs_button_up = R.drawable.up_light;
		main.close_tab_button = R.drawable.cancel_light;
		main.add_tab_button = R.drawable.add_light;
		main.history_button = R.drawable.history_light;
		main.watachlist_button = R.drawable.star_light;
		main.add_to_watachlist_button = R.drawable.star_empty_light;
		main.remove_from_watachlist_button = R.drawable.star_light;
		main.delete_button = R.drawable.delete_light;
		main.google_search_button = R.drawable.search_light;
		main.edit_button = R.drawable.edit_light;
		main.open_in_browser_button = R.drawable.browser_light;
		main.copy_button = R.drawable.copy_light;
		main.back_button = R.drawable.left_light;
		main.save_button = R.drawable.save_light;
		main.grid_button = R.drawable.grid_light;
		main.fav_yes = R.drawable.star_light;
		main.fav_no = R.drawable.star_empty_light;
		main.app_icon = R.drawable.app_icon_light;
		main.refresh_button = R.drawable.refresh_light;
		main.new_thread_button = R.drawable.chat_light;
		main.reply_button = R.drawable.reply_light;;
		main.menu_button = R.drawable.menu_light;
		main.checked_button = R.drawable.checked_light;
		main.selectall_button = R.drawable.select_all_light;
		main.select_reverse_button = R.drawable.select_reverse_light;
		main.person_button = R.drawable.person_light;
		main.browse_button  = R.drawable.attachment_light;
		main.minus_button = R.drawable.minus_light;
		main.download_button = R.drawable.download_light;
		main.drawer_menu_button = R.drawable.drawer_menu_light;
		main.drawer_menu_button_opened = R.drawable.drawer_menu_light_opened;
		main.img_icon = R.drawable.img_light;
		main.error_icon = R.drawable.error_light;
		main.sticky_icon = R.drawable.sticky_light;
		main.closed_icon = R.drawable.locked_light;
		main.next_button = R.drawable.right_light;
		main.post_menu_button = R.drawable.menu_h_light;
		main.key_icon = R.drawable.key_light;
	}

	/**
	 * Returns the title of the board row for chan and path, or "" when no row matches or the query
	 * fails; the cursor is closed on both outcomes.
	 */
	public static String getBoardTitle(int chan, String path) {
		try{
			Cursor c = main.getDB().rawQuery("SELECT title FROM Boards WHERE chan = ? AND path = ?",
					new String[]{String.valueOf(chan), String.valueOf(path)});
			if (c != null && c.getCount()>0){
				c.moveToFirst();
				String string = c.getString(0);
				c.close();
				return string;
			}
			if (c != null) c.close();
		}catch(Exception e) {e.printStackTrace();}
		return "";
	}

	/**
	 * Checks whether a matching row exists in You by setting chan to the value the WHERE clause
	 * already matched and testing the affected count, so stored values stay the same. Unlike
	 * isInWatchList, database errors reach the caller.
	 */
	public static boolean isYou(int chan, String path, String tno, String no) {
		ContentValues v = new ContentValues();
		v.put("chan", chan);
		return (main.getDB().update("You", v, "chan=? AND path=? AND tno=? AND no=?",
				new String[]{String.valueOf(chan), String.valueOf(path), String.valueOf(tno), String.valueOf(no)})>0);
	}

	/**
	 * Queries the whole table and treats any exception as the table being absent; tblName goes
	 * into the SQL text as is, so it must be a plain table name.
	 */
	public static boolean doesTblExist(SQLiteDatabase db, String tblName)
    {
        Cursor rs = null;
        try
        {
            rs = db.rawQuery("SELECT * FROM " + tblName, null);
        }
        catch(Exception ex)
        {
            return false;
        }
        finally
        {
            if(rs != null)
                rs.close();
        }
        return true;
    }
	
	/**
	 * Runs the same value-preserving update as isYou, limited to rows whose w flag is '1', to tell
	 * whether the thread is watched; any database error gives false.
	 */
	public static boolean isInWatchList(int chan, String path, String no) {
		try{
			ContentValues v = new ContentValues(1);
			v.put("chan", chan);
			int rez = main.getDB().update("WH", v, 
					"chan = ? AND path = ? AND no = ? AND w = '1'",
					new String[]{String.valueOf(chan), String.valueOf(path), String.valueOf(no)});
			if(rez>0){
				return true;
			}else return false;
		
		}catch(Exception e){
			return false;
		}
	}




	/**
	 * Clears the watch flag on each row but keeps the rows, so history entries that share them
	 * stay intact.
	 */
	public static void ClearWatchList() {
		ContentValues values = new ContentValues();
		values.put("w", 0);
		main.getDB().update("WH", values, "w=1", null);
	}
	
	/**
	 * Clears only the h flag and leaves w untouched, because one WH row serves both lists.
	 */
	public static void ClearHistory() {
		ContentValues values = new ContentValues();
		values.put("h", 0);
		main.getDB().update("WH", values, "h=1", null);
	}
	
	/**
	 * Updates the WH row for chan, path and no, or inserts one when none matched, storing time in
	 * seconds and the json. Only the w flag is written, so an existing row keeps its history flag.
	 */
	public static void WatchThread(SQLiteDatabase db, int chan, String path, String no, String json, boolean watch) {
		ContentValues values = new ContentValues();
		values.put("chan", chan );
		values.put("path", path );
		values.put("no", no );
		values.put("time", System.currentTimeMillis()/1000 );
		values.put("json", json );
		if(watch) values.put("w", 1);
		else values.put("w", 0);
		int rez = db.update("WH", values,
				"chan=? AND path=? AND no=?",
				new String[]{String.valueOf(chan), String.valueOf(path), String.valueOf(no)});
		// update returns the number of rows changed; zero means no row exists yet for this thread.
		if(rez<=0){
			db.insert("WH", null, values);
		}
		Log.i("WatchThread", "added");
	}
	
	/**
	 * Does the same update-or-insert as WatchThread but writes the h flag instead of w, so an
	 * existing row keeps its watch flag.
	 */
	public static void PutInHistory(SQLiteDatabase db, int chan, String path, String no, String json, boolean history) {
		ContentValues values = new ContentValues();
		values.put("chan", chan);
		values.put("path", path);
		values.put("no", no);
		values.put("time", System.currentTimeMillis()/1000);
		values.put("json", json);
		if(history) values.put("h", 1);
		else values.put("h", 0);
		int rez = db.update("WH", values,
				"chan = ? AND path = ? AND no = ?",
				new String[]{String.valueOf(chan), String.valueOf(path), String.valueOf(no)});
		if(rez<=0){
			db.insert("WH", null, values);
		}
		Log.i("PutInHistory", "added");
	}
	


}
