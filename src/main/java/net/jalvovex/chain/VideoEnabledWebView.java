package net.jalvovex.chain;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView of WebmFragment's player; its VideoEnabledWebChromeClient takes the page's video full
 * screen.
 */
public class VideoEnabledWebView extends WebView {

	/**
	 * The two-argument constructor lets the view be inflated from a layout.
	 */
	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
