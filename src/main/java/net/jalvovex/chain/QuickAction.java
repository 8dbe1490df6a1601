package net.jalvovex.chain;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup action menu. Its items stand in a column (vertical) or a row beside the anchor: below it,
 * or above it when there is more room there, with the right edges lined up and the arrow pointing
 * at the anchor. The popup's frame is tinted with the filter and the titles take the text colour. A row
 * starts scrolled to its end, so the items added last stay nearest the anchor. A tap on an item
 * calls the listener with the item's position and action id, then closes the popup.
 */
public class QuickAction implements View.OnClickListener {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	Context context;
	boolean vertical;
	int textColor;
	LayoutInflater inflater;
	LinearLayout root;
	ViewGroup tracks;
	View scroller;
	ImageView arrow;
	PopupWindow window;
	OnActionItemClickListener listener;

	public QuickAction(Context context, boolean vertical, ColorFilter cf, int textColor) {
		this.context = context;
		this.vertical = vertical;
		this.textColor = textColor;
		inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the popup window is its only container.
		root = (LinearLayout) inflater.inflate(vertical ? R.layout.popup_vertical : R.layout.popup_horizontal, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		scroller = root.findViewById(R.id.scroller);
		arrow = (ImageView) root.findViewById(R.id.arrow);
		// The items stand on the app's background, framed by the tinted scroller, as in its dialogs
		scroller.getBackground().setColorFilter(cf);
		// With no background resource the plain colour is used.
		if (main.bg == 0)
			tracks.setBackgroundColor(main.bg_color);
		else
			tracks.setBackgroundResource(main.bg);
		arrow.setColorFilter(cf);
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup close it
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		// Inflated against tracks only for its layout params; the addView below attaches it.
		View v = inflater.inflate(vertical ? R.layout.action_item_vertical : R.layout.action_item_horizontal, tracks, false);
		TextView title = (TextView) v.findViewById(R.id.tv_title);
		title.setText(item.title);
		title.setTextColor(textColor);
		// onClick reads the item back from this tag to get its action id.
		v.setTag(item);
		v.setOnClickListener(this);
		tracks.addView(v);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (listener != null)
			listener.onItemClick(this, tracks.indexOfChild(v), ((ActionItem) v.getTag()).actionId);
		window.dismiss();
	}

	public void show(View anchor) {
		int[] loc = new int[2];
		anchor.getLocationOnScreen(loc);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// AT_MOST with the screen size lets the popup take its natural size, capped at the screen,
		// before it is placed.
		root.measure(MeasureSpec.makeMeasureSpec(dm.widthPixels, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(dm.heightPixels, MeasureSpec.AT_MOST));
		int w = root.getMeasuredWidth(), h = root.getMeasuredHeight();
		int top = loc[1], bottom = loc[1] + anchor.getHeight();
		// Below when the items fit there, or when there is at least as much room below as above.
		// Screen 1000, anchor 300 to 400, popup 700: 600 below against 300 above, so below, cut to
		// 600.
		boolean below = dm.heightPixels - bottom >= h || dm.heightPixels - bottom >= top;
		// A column longer than the room left scrolls
		h = Math.min(h, below ? dm.heightPixels - bottom : top);
		// Right edge on the anchor's right edge, kept on screen: anchor right 500 and w 200 give x
		// 300; w 600 gives 0.
		int x = Math.max(0, Math.min(loc[0] + anchor.getWidth(), dm.widthPixels) - w);
		if (!below) {
			// The arrow goes under the items and points down
			root.removeView(arrow);
			root.addView(arrow);
			arrow.setRotation(180);
		}
		// Uses the size from root.measure above, so it must stay after that call.
		int aw = arrow.getMeasuredWidth();
		((LinearLayout.LayoutParams) arrow.getLayoutParams()).leftMargin =
				Math.max(0, Math.min(loc[0] + anchor.getWidth() / 2 - x - aw / 2, w - aw));
		window.setHeight(h);
		// Above, the popup's bottom meets the anchor's top.
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, below ? bottom : top - h);
		if (!vertical)
			scroller.post(new Runnable() {
				@Override
				public void run() {
					((HorizontalScrollView) scroller).fullScroll(View.FOCUS_RIGHT);
				}
			});
	}
}
