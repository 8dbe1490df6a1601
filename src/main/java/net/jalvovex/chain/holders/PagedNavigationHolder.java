/*
 * Caches the back and next buttons and the container layout of a paged navigation bar, looking
 * each up once by id.
 */
package net.jalvovex.chain.holders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import net.jalvovex.chain.R;

public class PagedNavigationHolder {
	public ImageButton back;
	public ImageButton next;
	public LinearLayout container;
	
	public PagedNavigationHolder(View convertView) {
        back      = (ImageButton)  convertView.findViewById(R.id.Back);
        next      = (ImageButton)  convertView.findViewById(R.id.Next);		
        container = (LinearLayout) convertView.findViewById(R.id.Container);
	}
}
