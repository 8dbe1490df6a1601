/*
 * Holds the views of one editable board row, with path, name, edit and delete icons; callers
 * assign each field.
 */
package net.jalvovex.chain.holders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BoardManagerHolder {
	public RelativeLayout bg;
	public TextView path;
	public ImageView edit;
	public ImageView delete;
	public TextView name;
	public TextView space;
}
