/*
 * Caches a last-reply row's thumbnail and comment views, each found once by id in the constructor.
 */
package net.jalvovex.chain.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.jalvovex.chain.R;

public class LastReplyHolder {
	public ImageView thumb;
	public TextView com;
	
	public LastReplyHolder(View convertView) {
        thumb   = (ImageView) convertView.findViewById(R.id.Img);
        com     = (TextView)  convertView.findViewById(R.id.Com);		
	}
}
