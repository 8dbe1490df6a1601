/*
 * Holds an image button and its background layout; callers assign both fields.
 */
package net.jalvovex.chain.holders;

import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ImgHolder {
	public RelativeLayout imgbtnbg;	
	public ImageView imgbtn;
}
