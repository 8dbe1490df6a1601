/*
 * Caches the views of one catalog thread cell, looked up once when the holder is built, so binding
 * a reused cell skips the tree search.
 */
package net.jalvovex.chain.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.jalvovex.chain.R;

public class CatalogThreadHolder {
	public LinearLayout bg;
	public ImageView img;
	public ImageView sticky;
	public ImageView closed;
	public TextView stat;
	public TextView com;
	
	/**
	 * Each cast throws ClassCastException if the layout's view with that id has another type.
	 */
	public CatalogThreadHolder(View convertView){
		bg         = (LinearLayout) convertView.findViewById(R.id.Bg);
		img        = (ImageView)    convertView.findViewById(R.id.Img);
		sticky     = (ImageView)    convertView.findViewById(R.id.Sticky);
		closed     = (ImageView)    convertView.findViewById(R.id.Closed);
		stat       = (TextView)     convertView.findViewById(R.id.Stat);
		com        = (TextView)     convertView.findViewById(R.id.Com);
	}
}
