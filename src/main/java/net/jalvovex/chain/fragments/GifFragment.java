/*
 * Shows a single animated GIF with a progress bar while it loads. The factory stores url, tim and
 * ext in the arguments, and onCreate reads them back. Each onResume calls LoadImg, which reads the
 * cached file's bytes into the GifImageView, or starts a download and calls LoadImg again once it
 * completes. Animation runs only while the fragment is visible: it starts after loading or in
 * onStart and stops in onStop.
 */
package net.jalvovex.chain.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.felipecsl.gifimageview.library.GifImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.jalvovex.chain.ImageViewer;
import net.jalvovex.chain.R;
import net.jalvovex.chain.main;

public class GifFragment extends Fragment {
	
	GifImageView gifView;
	ProgressBar progbar;
	
	/**
	 * Kept in a field so a re-created view in onCreateView shows the last progress state.
	 */
	int visibility_progress = View.VISIBLE;
	
	String url = "", tim = "", ext = "";
		
	/**
	 * Values go through the arguments Bundle so the platform can restore them when it re-creates
	 * the fragment.
	 */
	public static GifFragment getInstance(String url, String tim, String ext){
		
		GifFragment f = new GifFragment();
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
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.gif_fragment, null);
		gifView = (GifImageView)v.findViewById(R.id.Img);
		progbar = (ProgressBar)v.findViewById(R.id.ProgressBar);
		progbar.setVisibility(visibility_progress);
		return v;		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i("onResume", url);
		LoadImg();
	}
	
	void LoadImg(){
		
		// The file is looked up in the disc cache by url; whether it exists decides between
		// showing it and downloading it.
		File imageFile = main.imageLoader.getDiscCache().get(url);
    	if(imageFile.exists()){
    		visibility_progress = View.GONE;
    		progbar.setVisibility(visibility_progress);
    		gifView.setBytes(getBytes(imageFile));

    		// The bytes are always set, but animation starts only when the fragment is visible;
    		// onStart covers the other case.
    		if(isVisible())gifView.startAnimation();
    	}
    	else{
    		// Downloads into the disc cache, then reloads from the cached file
    		ImageViewer.imageloader.loadImage(url, new ImageLoadingListener() {					
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					visibility_progress = View.VISIBLE;
					progbar.setVisibility(visibility_progress);
				}				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					visibility_progress = View.GONE;
					progbar.setVisibility(visibility_progress);
					gifView.setImageResource(main.error_icon);
				}				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Loading again makes LoadImg take the cached-file branch.
					LoadImg();
				}				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					visibility_progress = View.GONE;
					progbar.setVisibility(visibility_progress);
					gifView.setImageResource(main.error_icon);
				}
			});
    	}
	}
	
	byte[] getBytes(File file){
    	// The buffer is sized from the file length cast to int and filled with a single read. If
    	// opening or reading throws, the trace is printed and the buffer is returned as it stands.
    	int size = (int)file.length();
		byte bytes[] = new byte[size];
	    try {
			BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
	        buf.read(bytes, 0, bytes.length);
	        buf.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    
	    return bytes;
    }
	
	@Override
	public void onStart() {
		super.onStart();
		if(isVisible())gifView.startAnimation();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stopping here pairs with the start in onStart, so the animation stops once the fragment
		// is no longer started.
		gifView.stopAnimation();
	}	
}
