/*
 * Holds one tab row's views: the name plus the watchlist, history and close buttons; callers
 * assign each field.
 */
package net.jalvovex.chain.holders;

import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TabHolder {
	public RelativeLayout tab_container;
	public ImageButton watchlist;
	public TextView name;
	public ImageButton close;	
	public ImageButton history;
}
