/*
 * Caches the three views of a collapsed thread row, each found once by id in the row passed to the
 * constructor.
 */
package net.jalvovex.chain.holders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.jalvovex.chain.R;

public class HidedThreadHolder {
	public ImageButton plus;
	public TextView name;
	public TextView stat;
	
	public HidedThreadHolder(View convertView) {
        plus   = (ImageButton) convertView.findViewById(R.id.Plus);        
        name   = (TextView)    convertView.findViewById(R.id.Name);
        stat   = (TextView)    convertView.findViewById(R.id.Stat);
	}
}
