/*
 * Holds one file list row's background, icon and title; callers assign the fields.
 */
package net.jalvovex.chain.holders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FileHolder {
	public RelativeLayout bg;	
	public ImageView img;
	public TextView title;
}
