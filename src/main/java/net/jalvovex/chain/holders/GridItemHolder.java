/*
 * Holds a grid cell's image, info text and check mark views; callers assign them.
 */
package net.jalvovex.chain.holders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GridItemHolder {
	public RelativeLayout bg;
	public ImageView img;
	public TextView imginfo;
	public ImageView check;
}
