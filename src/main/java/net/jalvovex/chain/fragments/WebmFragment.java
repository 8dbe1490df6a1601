/*
 * Plays a webm video inside a VideoEnabledWebView. The arguments from getInstance are read in
 * onCreate, and each resume or configuration change calls LoadImg. LoadImg uses the image loader's
 * disc cache file for the url, downloading it first when absent. When the file exists, setWebM
 * builds an HTML page with a looping video element, its poster a thumbnail named from tim in
 * main.imgdir. onPause blanks the page and clears the web view's history and cache, and the chrome
 * client callback moves the window in and out of full screen.
 */
package net.jalvovex.chain.fragments;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;

import net.jalvovex.chain.ImageViewer;
import net.jalvovex.chain.R;
import net.jalvovex.chain.VideoEnabledWebChromeClient;
import net.jalvovex.chain.VideoEnabledWebView;
import net.jalvovex.chain.main;

public class WebmFragment extends Fragment {

	private VideoEnabledWebChromeClient webChromeClient;
	String url = "";
	String tim = "";
	String ext = "";
	ProgressBar progbar;
	int visibility_progress = View.VISIBLE;
	private VideoEnabledWebView webView;

	/**
	 * Stores the values as arguments so they survive fragment re-creation.
	 */
	public static WebmFragment getInstance(String url, String tim, String ext) {
		WebmFragment f = new WebmFragment();

		Bundle b = new Bundle();
		b.putString("url", url);
		b.putString("tim", tim);
		b.putString("ext", ext);
		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getArguments().getString("url");
		tim = getArguments().getString("tim");
		ext = getArguments().getString("ext");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.img_fragment_webm, null);

		webView = (VideoEnabledWebView) v.findViewById(R.id.webView);
		webView.setBackgroundColor(main.bg_color);
		View nonVideoLayout = v.findViewById(R.id.nonVideoLayout);
		ViewGroup videoLayout = (ViewGroup) v.findViewById(R.id.videoLayout);
		View loadingView = inflater.inflate(R.layout.loading, null);

		webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout,
				videoLayout, loadingView, webView);
		webChromeClient
				.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
					@SuppressLint({ "InlinedApi", "NewApi" })
					@Override
					public void toggledFullscreen(boolean fullscreen) {
						// Entering full screen sets FLAG_FULLSCREEN and keeps the screen on, and
						// on API 14 and up dims the system bars; leaving clears the same flags by
						// and-ing with their complement.
						if (fullscreen) {
							// getActivity returns null once detached; any exception here is only
							// printed.
							try {
								WindowManager.LayoutParams attrs = getActivity()
										.getWindow().getAttributes();
								attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
								attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
								getActivity().getWindow().setAttributes(attrs);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
									getActivity()
											.getWindow()
											.getDecorView()
											.setSystemUiVisibility(
													View.SYSTEM_UI_FLAG_LOW_PROFILE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {
								WindowManager.LayoutParams attrs = getActivity()
										.getWindow().getAttributes();
								attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
								attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
								getActivity().getWindow().setAttributes(attrs);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
									getActivity()
											.getWindow()
											.getDecorView()
											.setSystemUiVisibility(
													View.SYSTEM_UI_FLAG_VISIBLE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		webView.setWebChromeClient(webChromeClient);

		progbar = (ProgressBar) v.findViewById(R.id.ProgressBar);
		// Restores the last known progress state when the view is rebuilt.
		progbar.setVisibility(visibility_progress);

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		LoadImg();
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.stopLoading();
		// Replacing the page ends playback of the video.
		webView.loadUrl("about:blank");
		webView.clearHistory();
		webView.clearCache(true);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int b, s;
		// b gets the larger side and s the smaller, then they are assigned to match the
		// orientation; e.g. width 800, height 480 turning portrait gives width 480, height 800.
		if (main.width > main.height) {
			b = main.width;
			s = main.height;
		} else {
			b = main.height;
			s = main.width;
		}
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			main.width = s;
			main.height = b;
		} else {
			main.width = b;
			main.height = s;
		}
		LoadImg();
	}

	void LoadImg() {
		// The cache path for the url; the file may not exist yet, hence the check below.
		final File imageFile = ImageViewer.imageloader.getDiscCache().get(url);
		if (imageFile.exists()) {
			setWebM(imageFile);
			visibility_progress = View.GONE;
			progbar.setVisibility(visibility_progress);
		} else {
			// The image loader downloads the file into its disc cache.
			ImageViewer.imageloader.loadImage(url,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							visibility_progress = View.VISIBLE;
							progbar.setVisibility(visibility_progress);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							visibility_progress = View.GONE;
							progbar.setVisibility(visibility_progress);
							// A webm is not a bitmap, so a decoding error is treated as a finished
							// download and the cached file is played; other failures delete any
							// partial file.
							if (failReason.getType() == FailReason.FailType.DECODING_ERROR) {
								setWebM(imageFile);
							} else if (imageFile.exists()) {
								imageFile.delete();
							}
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							setWebM(imageFile);
							visibility_progress = View.GONE;
							progbar.setVisibility(visibility_progress);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							visibility_progress = View.GONE;
							progbar.setVisibility(visibility_progress);
							if (imageFile.exists()) {
								imageFile.delete();
							}
						}
					});
		}
	}

	@SuppressLint("NewApi")
	void setWebM(File file) {
		// Does nothing if the file is missing.
		if (file.exists()) {
			WebSettings ws = webView.getSettings();
			ws.setLoadWithOverviewMode(true);
			ws.setBuiltInZoomControls(true);
			ws.setUseWideViewPort(true);

			// setDisplayZoomControls exists only from API 11.
			if (main.API_LVL >= Build.VERSION_CODES.HONEYCOMB) {
				ws.setDisplayZoomControls(main.show_zoom_controls);
			}

			// The poster is tim plus "s.jpg" in main.imgdir, e.g. tim 123 gives a file named
			// 123s.jpg.
			String poster = "poster=\"file://"
					+ new File(main.imgdir, tim + "s.jpg").getAbsolutePath()
					+ "\"";
			String html = "<!DOCTYPE html>"
					+ "<html xmlns=\"http://www.w3.org/1999/xhtml\">"
					+ "<body style=\"width:100%\" >"
					+ "<video style=\"position:absolute;top:20%;width:100%;max-width:100%\" id=\"video\" "
					+ poster
					+ " controls loop >"
					+ "<source src=\"file://"
					+ file.getAbsolutePath()
					+ "\" type=\"video/webm\">No support for HTML5 video. Sorry!"
					+ "</video></body></html>";
			try {
				webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8",
						null);
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
				"WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}
}
