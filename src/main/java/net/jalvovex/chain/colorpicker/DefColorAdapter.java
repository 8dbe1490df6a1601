/*
 * Supplies a list of fourteen fixed color swatches. The constructor fills the colors array with
 * color resource ids in a set order, so a position is a stable index into that table. getItem
 * hands back the resource id, and getColor resolves it to a color value through a Context. getView
 * paints each row's background from the same table.
 */
package net.jalvovex.chain.colorpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.jalvovex.chain.main;

public class DefColorAdapter extends BaseAdapter {
	LayoutInflater inflater;
	/**
	 * Holds color resource ids, not color values. getCount reports its length, so adding a swatch
	 * means growing the array and filling the new slot.
	 */
	int[] colors = new int[14];
	public DefColorAdapter(Context c) {
		inflater = LayoutInflater.from(c);
		colors[0] = net.jalvovex.chain.R.color.Red;
		colors[1] = net.jalvovex.chain.R.color.Green;
		colors[2] = net.jalvovex.chain.R.color.Yellow;
		colors[3] = net.jalvovex.chain.R.color.Orange;
		colors[4] = net.jalvovex.chain.R.color.Pink;
		colors[5] = net.jalvovex.chain.R.color.Violet;
		colors[6] = net.jalvovex.chain.R.color.Blue;
		colors[7] = net.jalvovex.chain.R.color.Black;
		colors[8] = net.jalvovex.chain.R.color.Gray;
		colors[9] = net.jalvovex.chain.R.color.White;
		colors[10] = net.jalvovex.chain.R.color.Futaba;
		colors[11] = net.jalvovex.chain.R.color.FutabaBG;
		colors[12] = net.jalvovex.chain.R.color.Burichan;
		colors[13] = net.jalvovex.chain.R.color.BurichanBG;
	}
	@Override
	public int getCount() {
		return colors.length;
	}

	@Override
	public Integer getItem(int position) {
		return colors[position];
	}
	
	/**
	 * Resolves the resource id at this position into an actual color int. Positions outside 0 to
	 * 13 throw ArrayIndexOutOfBoundsException.
	 */
	public int getColor(Context c, int position) {
		return c.getResources().getColor(colors[position]);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Rows are recycled: the view lookups run once per inflated row and are cached in a Holder
		// stored as the view's tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(net.jalvovex.chain.R.layout.seccolor_list_item,null);
			holder.bg = (LinearLayout) convertView.findViewById(net.jalvovex.chain.R.id.Bg);
			holder.bg2 = (RelativeLayout) convertView.findViewById(net.jalvovex.chain.R.id.Bg2);
			holder.title = (TextView) convertView.findViewById(net.jalvovex.chain.R.id.title);
			convertView.setTag(holder);
		}
		else {
			holder = (Holder) convertView.getTag();
		}
		
		holder.bg.setBackgroundResource(colors[position]);
		holder.bg2.getBackground().setColorFilter(main.cf);
		// Only the swatch shows; the row's title is hidden and its second background is tinted
		// with the shared main.cf filter.
		holder.title.setVisibility(View.GONE);
		
		return convertView;
	}
	private class Holder {
		LinearLayout bg;
		RelativeLayout bg2;
		TextView title;
	}

}
