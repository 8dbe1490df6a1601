/*
 * Caches the views of one thread row in a board list, including sticky and closed markers and a
 * stat line, each found once by id when the holder is built.
 */
package net.jalvovex.chain.holders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.jalvovex.chain.R;

public class ThreadHolder {
	public LinearLayout bg;
	public RelativeLayout bg2;
	public RelativeLayout bg3;
	public ImageButton menu;
	public ImageView sticky;
	public ImageView closed;

	/**
	 * Unlike PostHolder, there are no poster id or post number views here.
	 */
	public TextView name;
	public ImageView flag;
	public TextView time;
	
	public TextView img_info;
	public ImageView img;
	public TextView com;
	public TextView stat;

	/**
	 * Runs findViewById once per field; a field is null if the row lacks that id, and a
	 * ClassCastException follows if the id names a view of another type.
	 */
	public ThreadHolder(View convertView) {
        bg        = (LinearLayout)  convertView.findViewById(R.id.Bg);
        bg2       = (RelativeLayout)  convertView.findViewById(R.id.Bg2);
        bg3       = (RelativeLayout)  convertView.findViewById(R.id.Bg3);
        menu      = (ImageButton) convertView.findViewById(R.id.MenuButton);
        sticky    = (ImageView)   convertView.findViewById(R.id.Sticky);
        closed    = (ImageView)   convertView.findViewById(R.id.Closed);
		
		name      = (TextView)    convertView.findViewById(R.id.Name);
		flag      = (ImageView)   convertView.findViewById(R.id.Flag);
		time      = (TextView)    convertView.findViewById(R.id.Time);

		img_info  = (TextView)    convertView.findViewById(R.id.ImgInfo);
		img       = (ImageView)   convertView.findViewById(R.id.Img);
		com       = (TextView)    convertView.findViewById(R.id.Com);
		stat      = (TextView)    convertView.findViewById(R.id.Stat);
	}
}
