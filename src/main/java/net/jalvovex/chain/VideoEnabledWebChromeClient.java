package net.jalvovex.chain;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Chrome client of WebmFragment's player. When the page's video goes full screen, its view moves
 * into videoLayout, nonVideoLayout hides and the callback hears true; leaving full screen puts
 * them back and the callback hears false. loadingView shows while the video loads.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	public interface ToggledFullscreenCallback {
		void toggledFullscreen(boolean fullscreen);
	}

	View nonVideoLayout, loadingView, videoView;
	ViewGroup videoLayout;
	CustomViewCallback videoViewCallback;
	ToggledFullscreenCallback toggledFullscreenCallback;

	public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView) {
		this.nonVideoLayout = nonVideoLayout;
		this.videoLayout = videoLayout;
		this.loadingView = loadingView;
	}

	public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
		toggledFullscreenCallback = callback;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		videoView = view;
		videoViewCallback = callback;
		// INVISIBLE rather than GONE keeps the page's size while the video covers it.
		nonVideoLayout.setVisibility(View.INVISIBLE);
		videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		videoLayout.setVisibility(View.VISIBLE);
		if (toggledFullscreenCallback != null)
			toggledFullscreenCallback.toggledFullscreen(true);
	}

	@Override
	public void onHideCustomView() {
		// A hide without a shown video undoes nothing and the callback hears nothing.
		if (videoView == null)
			return;
		videoLayout.setVisibility(View.INVISIBLE);
		videoLayout.removeView(videoView);
		nonVideoLayout.setVisibility(View.VISIBLE);
		// Tells the WebView the custom view is gone so it leaves full screen.
		videoViewCallback.onCustomViewHidden();
		// Cleared so a second hide call returns early.
		videoView = null;
		if (toggledFullscreenCallback != null)
			toggledFullscreenCallback.toggledFullscreen(false);
	}

	@Override
	public View getVideoLoadingProgressView() {
		return loadingView;
	}
}
