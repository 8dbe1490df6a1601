/*
 * A WebView that shows one local image file centred in a generated HTML page, sized so that one
 * side fills the view. Both constructors apply the same setup: a background colour from
 * main.bg_color, overview-mode loading, a wide viewport and built-in zoom. They show the on-screen
 * zoom buttons only on Honeycomb or later. onDraw switches the view to a software layer before
 * each draw. setImageFromFile reads only the image's bounds, picks a width or height attribute
 * from them, and loads the page through loadDataWithBaseURL.
 */
package net.jalvovex.chain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class ImgWebView extends WebView
{
	@SuppressLint("NewApi")
	public ImgWebView(Context context) 
	{
		super(context);
		// In the layout editor preview, return before touching main's static fields or the WebView
		// settings.
		if(isInEditMode())
			return;
		
		setBackgroundColor(main.bg_color);
		
		WebSettings ws = getSettings();
		ws.setLoadWithOverviewMode(true);
        ws.setBuiltInZoomControls(true);
        ws.setUseWideViewPort(true);
        // setDisplayZoomControls exists only from API 11, so older devices skip it.
        if(main.API_LVL >= Build.VERSION_CODES.HONEYCOMB)
        	ws.setDisplayZoomControls(main.show_zoom_controls);
	}

	@SuppressLint("NewApi")
	public ImgWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if(isInEditMode())
			return;
		
		setBackgroundColor(main.bg_color);
		
		WebSettings ws = getSettings();
		ws.setLoadWithOverviewMode(true);
        ws.setBuiltInZoomControls(true);
        ws.setUseWideViewPort(true);
        if(main.API_LVL >= Build.VERSION_CODES.HONEYCOMB)
        	ws.setDisplayZoomControls(main.show_zoom_controls);
	}
	
	@Override
	@SuppressLint("NewApi")
	public void loadUrl(String url)
	{
		super.loadUrl(url);
	}
	
	@Override
    @SuppressLint("NewApi")
	protected void onDraw(Canvas canvas)
	{
		// setLayerType is missing before API 11; the NoSuchMethodError is swallowed and the
		// finally block still draws. This call runs on every draw, not once.
		try
		{
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		catch (NoSuchMethodError nme){}
		finally
		{
			super.onDraw(canvas);
		}
	}

	public void setImageFromFile(String file)
	{
		String wh="width=\"100%\"";
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds, decodeFile allocates no pixels and only fills outWidth and
		// outHeight, which are read below.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);
		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;
		// Screen size as a percentage of image size per axis. For a 720x1280 screen and a
		// 1440x1600 image, px_w = 50 and px_h = 80, so width gets the 100% attribute. A zero image
		// dimension gives float infinity, which the int cast turns into Integer.MAX_VALUE.
		int px_w = (int) (100*((float)main.width/imageWidth));
		int px_h = (int) (100*((float)main.height/imageHeight));
		// When either image side equals the screen side, none of the four branches match and the
		// width="100%" default stays.
		if(main.width < imageWidth && main.height < imageHeight)
			if(px_w < px_h) wh="width=\"100%\"";
			else wh="height=\"100%\"";
		if(main.width < imageWidth && main.height > imageHeight)
			wh="width=\"100%\"";
		if(main.width > imageWidth && main.height < imageHeight)
			wh="height=\"100%\"";
		if(main.width > imageWidth && main.height > imageHeight)
			if(px_w < px_h) wh="width=\"100%\"";
			else wh="height=\"100%\"";
		String imageUrl = "file://" + file;
		String html = "<html><head>";
				html+="<meta name=\"viewport\" content=\"width=device-width, height=device-height\", target-densitydpi=device-dpi initial-scale=1.0 />"; 
				html += "</head><body>"+"<div>"
						+"<table width=\"100%\" height=\"100%\" align=\"center\" valign=\"center\">"
						+"<tr><td>"
						+"<img align='middle' "+wh+" src=\"" + imageUrl + "\" />"
						+"</td></tr></table>"
						+"</div></body></html>";
			Log.i("html", html);
			// Every call logs the whole generated page at info level before loading it with no
			// base URL.
			loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}
}
