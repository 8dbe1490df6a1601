/*
 * Holds one board row's views; with no constructor, the code inflating the row assigns each field.
 */
package net.jalvovex.chain.holders;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BoardHolder {
	public RelativeLayout bg;
	public TextView path;
	public ImageView catalog;
	public ImageButton fav;
}
