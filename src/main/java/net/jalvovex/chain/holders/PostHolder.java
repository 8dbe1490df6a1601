/*
 * Caches the views of one post row so a reused row can be rebound without searching its view tree
 * again; the constructor fills every field from the row it is given.
 */
package net.jalvovex.chain.holders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.jalvovex.chain.R;

public class PostHolder {
	public LinearLayout bg;
	public RelativeLayout bg2;
	public RelativeLayout bg3;
	public ImageButton menu;

	/**
	 * Header views: poster name, flag icon, poster id, time and post number.
	 */
	public TextView name;
	public ImageView flag;
	public TextView id;
	public TextView time;
	public TextView no;

	public TextView img_info;
	public ImageView img;
	public TextView com;

	/**
	 * findViewById gives null for an id the layout lacks, so a row inflated without, for example,
	 * Flag leaves that field null and callers must check it before use.
	 */
	public PostHolder(View convertView) {
        bg       = (LinearLayout)  convertView.findViewById(R.id.Bg);
        bg2      = (RelativeLayout)  convertView.findViewById(R.id.Bg2);
        bg3      = (RelativeLayout)  convertView.findViewById(R.id.Bg3);
        menu     = (ImageButton) convertView.findViewById(R.id.MenuButton);
		
		name     = (TextView)  convertView.findViewById(R.id.Name);
		flag     = (ImageView) convertView.findViewById(R.id.Flag);
		id       = (TextView)  convertView.findViewById(R.id.Id);
		time     = (TextView)  convertView.findViewById(R.id.Time);
		no       = (TextView)  convertView.findViewById(R.id.No);

		img_info = (TextView)  convertView.findViewById(R.id.ImgInfo);
		img      = (ImageView) convertView.findViewById(R.id.Img);
		com      = (TextView)  convertView.findViewById(R.id.Com);
	}
}
