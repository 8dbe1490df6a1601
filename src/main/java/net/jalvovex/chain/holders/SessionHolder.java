/*
 * Holds a session row's container, title and checkbox image; callers assign each field.
 */
package net.jalvovex.chain.holders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SessionHolder {
	public RelativeLayout container;
	public TextView title;
	public ImageView checkbox;
}
