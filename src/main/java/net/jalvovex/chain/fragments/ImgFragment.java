package net.jalvovex.chain.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;

import net.jalvovex.chain.ImageViewer;
import net.jalvovex.chain.ImgWebView;
import net.jalvovex.chain.R;

/**
 * The still-image page of ImageViewer's pager. The image is loaded through ImageViewer's loader
 * into the disc cache under a progress bar, and the cached file is shown in an ImgWebView. A tap
 * shows or hides the viewer's bars.
 */
public class ImgFragment extends Fragment {

	ImgWebView webView;
	ProgressBar progbar;

	String url = "";

	public static ImgFragment getInstance(String url, String tim, String ext){

		ImgFragment f = new ImgFragment();
		Bundle b = new Bundle();
		// Kept in the arguments so a fragment the system recreates gets its url back.
		b.putString("url", url);
		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getArguments().getString("url");
	}

	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.img_fragment, null);
		webView = (ImgWebView)v.findViewById(R.id.ImgWebView);
		progbar = (ProgressBar)v.findViewById(R.id.ImgProgressBarTop);
		// A confirmed single tap waits out a double tap, so double-tap zoom doesn't toggle the
		// bars.
		final GestureDetector tap = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				((ImageViewer)getActivity()).HideShow();
				return true;
			}
		});
		webView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tap.onTouchEvent(event);
				// The WebView still gets every touch, for zoom and scroll
				return false;
			}
		});
		LoadImg();
		return v;
	}

	void LoadImg(){
		// The file the loader writes for this url; it may not exist yet.
		final File imageFile = ImageViewer.imageloader.getDiscCache().get(url);
		// Already cached: shown without loading.
		if(imageFile.exists())
			ShowImg(imageFile);
		else
			ImageViewer.imageloader.loadImage(url, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Shows the cached file, not the decoded bitmap.
					ShowImg(imageFile);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// A file too big to decode is still in the cache, and the WebView can show it
					ShowImg(imageFile);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					// The progress bar hides whatever the outcome.
					ShowImg(imageFile);
				}
			});
	}

	/** Hides the progress bar and shows the file, if the download left one. */
	void ShowImg(File imageFile){
		progbar.setVisibility(View.GONE);
		// A failed download leaves no file; then only the progress bar goes.
		if(imageFile.exists())
			webView.setImageFromFile(imageFile.getAbsolutePath());
	}
}
