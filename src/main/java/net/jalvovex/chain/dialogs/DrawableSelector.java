/*
 * Shows a two-stage dialog for picking a background drawable and saves the choice as an int in the
 * default shared preferences, under the key given to the constructor. It opens on sixteen type
 * icons. Tapping one makes TypeSwitch replace the shared list field with that type's family of
 * drawable ids, and tapping an item then looks up the item's position in the flat list from
 * getList, stores that position and closes the dialog. Back, or a tap on the title, returns from
 * the item stage to the type stage, or closes the dialog from the type stage. The inner adapter
 * reads the outer list field on every call, so a stage change only reassigns list and calls
 * notifyDataSetChanged.
 */
package net.jalvovex.chain.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.jalvovex.chain.R;
import net.jalvovex.chain.main;

/**
 * Acts as its own item click listener, so one onItemClick handles both stages and branches on the
 * types flag.
 */
public class DrawableSelector extends Dialog implements OnItemClickListener {
	/**
	 * Set in onCreate, so it is null until the dialog has been created.
	 */
	ListView listview;
	/**
	 * Built in the constructor before onCreate runs. It holds no data of its own and reads the
	 * outer list field each time.
	 */
	DrawableSelectorAdapter adapter;

	boolean all = false;
	/**
	 * True while the type icons are shown and false while a family of items is shown.
	 * onBackPressed, onItemClick and setTitle all branch on it, so it must change together with
	 * list.
	 */
	boolean types = true;

	/**
	 * Resource ids currently shown in the list view. Stage changes replace it with a fresh list
	 * from a static getter rather than editing it in place, and must then call
	 * adapter.notifyDataSetChanged.
	 */
	List<Integer> list;
	/**
	 * Kept so onItemClick can update the heading. onBackPressed looks the same view up again by
	 * id.
	 */
	TextView title;

	/**
	 * Preference key that onItemClick writes the chosen getList position to.
	 */
	String key;

	/**
	 * Prepares the data only. Views are looked up later in onCreate. Because list is set here, the
	 * adapter already has rows when onCreate attaches it.
	 */
	public DrawableSelector(Context context,String key) {
		super(context);
		this.key=key;
		adapter = new DrawableSelectorAdapter(context);

		// Starts on the type stage, matching the initial value of types.
		list = getTypeList();

	}

	/**
	 * Steps back one stage instead of always closing. From the item stage it restores the type
	 * icons and stays open. From the type stage it dismisses.
	 */
	@Override
	public void onBackPressed() {
		if (types)
			dismiss();
		else {
			// A fresh type list is loaded before the adapter is notified, so the redraw reads the
			// new rows.
			list = getTypeList();

			adapter.notifyDataSetChanged();
			types = true;
		}
		// Runs in both branches, after dismiss too. It looks the title view up by id and sets its
		// text from types, which the else branch has just reset to true.
		setTitle((TextView) findViewById(R.id.title));
	}

	/**
	 * Builds the views and tints them. The title background, the divider, the list selector and
	 * each row background are all given the same main.cf colour filter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts window features before content is set, so this has to come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		setContentView(R.layout.sort_by_dialog);
		// A zero main.bg means no background resource is set, so the plain colour main.bg_color is
		// used instead. Any other value is treated as a drawable resource id.
		if (main.bg == 0)
			findViewById(R.id.Bg).setBackgroundColor(main.bg_color);
		else
			findViewById(R.id.Bg).setBackgroundResource(main.bg);

		title = (TextView) findViewById(R.id.title);
		title.setBackgroundResource(R.drawable.selector_line_bottom);

		// Sets the first heading, which reads as the type stage because types starts true.
		setTitle(title);
		// A tap on the heading behaves exactly like the back key, so it also steps from items back
		// to types.
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		title.setTextColor(main.text_color);
		title.getBackground().setColorFilter(main.cf);

		listview = (ListView) findViewById(R.id.List);
		// A one-pixel divider height is set explicitly. The divider drawable is then replaced and
		// tinted with the same filter as the rest.
		listview.setDividerHeight(1);

		listview.setDivider(getContext().getResources().getDrawable(R.drawable.divider));
		listview.getDivider().setColorFilter(main.cf);

		// Rows come from the adapter, which reads list, so the type icons set in the constructor
		// appear first.
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(this);

		// The selector resource is installed before getSelector is tinted, so the filter applies
		// to this drawable.
		listview.setSelector(R.drawable.selector);
		listview.getSelector().setColorFilter(main.cf);
	}

	/**
	 * Overloads rather than overrides Dialog.setTitle, because it takes a TextView. It writes one
	 * of two fixed prompts depending on types.
	 */
	void setTitle(TextView title) {
		if (types)
			title.setText("Select type...");
		else
			title.setText("Select item...");

	}

	/**
	 * In the type stage, position picks a family through TypeSwitch. In the item stage, position
	 * indexes the current family, and the result is converted to a position in getList, saved
	 * under key, and the dialog is closed. For example, tapping type position 2 loads getList0111;
	 * tapping its first row then saves 47, because 0111's block in getList starts after
	 * transparent and the 46 ids of 1111.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!types) {
			// Starts as a drawable resource id, taken from the family list shown.
			int index = list.get(position);

			// store the position of the chosen drawable within the full list
			List<Integer> alllist = getList();
			// Replaces the resource id with its position in the full getList, so the stored value
			// is a list position and not a resource id. For example, choosing solid from the misc
			// family gives 454, the last entry of getList.
			for (int i = 0; i < alllist.size(); i++) {
				if (alllist.get(i) == index)
					index = i;
			}
			Log.i("index", index + "");

			// commit writes synchronously, so the value is stored before the dialog closes. Its
			// boolean result is not checked.
			PreferenceManager.getDefaultSharedPreferences(main.context).edit().putInt(key, index).commit();
			dismiss();
		} else {
			// The list has to be swapped before notifyDataSetChanged so the redraw shows the new
			// family. The types flag and heading then follow.
			TypeSwitch(position);
			adapter.notifyDataSetChanged();
			types = false;

			setTitle(title);
		}
	}

	/**
	 * Returns 16 ids, one icon per type. Its order must match the case numbers in TypeSwitch:
	 * position 0 (gradient1) opens getListMisc, position 1 opens getList1111, and so on to
	 * position 15 opening getList0010. Each family icon is also the first entry of its own family
	 * list.
	 */
	public static List<Integer> getTypeList() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.gradient1);
		list.add(R.drawable.l1111c0000r0);
		list.add(R.drawable.l0111c0000r0);
		list.add(R.drawable.l1101c0000r0);
		list.add(R.drawable.l1110c0000r0);
		list.add(R.drawable.l1011c0000r0);
		list.add(R.drawable.l0101c0000r0);
		list.add(R.drawable.l1010c0000r0);
		list.add(R.drawable.l1100c0000r0);
		list.add(R.drawable.l1001c0000r0);
		list.add(R.drawable.l0011c0000r0);
		list.add(R.drawable.l0110c0000r0);
		list.add(R.drawable.l0100c0000r0);
		list.add(R.drawable.l0001c0000r0);
		list.add(R.drawable.l1000c0000r0);
		list.add(R.drawable.l0010c0000r0);
		return list;
	}

	/**
	 * Returns a new 455-entry list: transparent at 0; the seven 46-entry families at 1 to 322; the
	 * 1100, 1001, 0011 and 0110 families (22 each) at 323 to 410; the 0100, 0001, 1000 and 0010
	 * families (10 each) at 411 to 450; then gradient1, gradient1_top, gradient1_bottom and solid
	 * at 451 to 454. Positions saved by onItemClick index into this order, so inserting or
	 * reordering entries shifts every stored value after that point.
	 */
	public static List<Integer> getList() {
		List<Integer> list = new ArrayList<Integer>();
		// Index 0. getListMisc also lists it first, but the other misc entries sit at the end, so
		// the misc family is not one contiguous block here.
		list.add(R.drawable.transparent);
		list.addAll(getList1111());
		list.addAll(getList0111());
		list.addAll(getList1101());
		list.addAll(getList1110());
		list.addAll(getList1011());
		list.addAll(getList0101());
		list.addAll(getList1010());
		list.addAll(getList1100());
		list.addAll(getList1001());
		list.addAll(getList0011());
		list.addAll(getList0110());
		list.addAll(getList0100());
		list.addAll(getList0001());
		list.addAll(getList1000());
		list.addAll(getList0010());

		// These four entries take positions 451 to 454 and are reachable only through the misc
		// family.
		list.add(R.drawable.gradient1);
		list.add(R.drawable.gradient1_top);
		list.add(R.drawable.gradient1_bottom);
		list.add(R.drawable.solid);

		return list;
	}

	/**
	 * Built in the same order as getList, with blocks of equal length: selector for transparent,
	 * each family's selector list in the same sequence, then the four selector_ counterparts. The
	 * same 455 positions therefore line up, and a position saved from getList picks the
	 * corresponding entry here.
	 */
	public static List<Integer> getSelectorList() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.selector);
		list.addAll(getSelectorList1111());
		list.addAll(getSelectorList0111());
		list.addAll(getSelectorList1101());
		list.addAll(getSelectorList1110());
		list.addAll(getSelectorList1011());
		list.addAll(getSelectorList0101());
		list.addAll(getSelectorList1010());
		list.addAll(getSelectorList1100());
		list.addAll(getSelectorList1001());
		list.addAll(getSelectorList0011());
		list.addAll(getSelectorList0110());
		list.addAll(getSelectorList0100());
		list.addAll(getSelectorList0001());
		list.addAll(getSelectorList1000());
		list.addAll(getSelectorList0010());

		// Mirrors the final four getList entries, so positions 451 to 454 line up.
		list.add(R.drawable.selector_gradient1);
		list.add(R.drawable.selector_gradient1_top);
		list.add(R.drawable.selector_gradient1_bottom);
		list.add(R.drawable.selector_solid);

		return list;
	}

	/**
	 * Maps a position in getTypeList to its family list. Any other position leaves list unchanged,
	 * so the adapter keeps showing the current rows.
	 */
	void TypeSwitch(int position) {
		switch (position) {
		// Position 0 is the gradient1 icon in getTypeList, and it opens the misc group instead of
		// a numbered family.
		case 0:
			list = getListMisc();
			break;

		case 1:
			list = getList1111();
			break;

		case 2:
			list = getList0111();
			break;

		case 3:
			list = getList1101();
			break;

		case 4:
			list = getList1110();
			break;

		case 5:
			list = getList1011();
			break;

		case 6:
			list = getList0101();
			break;

		case 7:
			list = getList1010();
			break;

		case 8:
			list = getList1100();
			break;

		case 9:
			list = getList1001();
			break;

		case 10:
			list = getList0011();
			break;

		case 11:
			list = getList0110();
			break;

		case 12:
			list = getList0100();
			break;

		case 13:
			list = getList0001();
			break;

		case 14:
			list = getList1000();
			break;

		case 15:
			list = getList0010();
			break;

		}
	}

	/**
	 * Five ids, offered when the first type icon is picked. Their positions in getList are 0, 451,
	 * 452, 453 and 454, which is why onItemClick searches getList instead of adding an offset.
	 */
	public static List<Integer> getListMisc() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.transparent);
		list.add(R.drawable.gradient1);
		list.add(R.drawable.gradient1_top);
		list.add(R.drawable.gradient1_bottom);
		list.add(R.drawable.solid);
		return list;
	}

	/**
	 * 46 ids: the c0000r0 entry that also serves as this family's type icon, then fifteen runs of
	 * three whose names differ only in the r5, r15 and r25 suffix. In getList this block occupies
	 * positions 1 to 46.
	 */
	public static List<Integer> getList1111() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.l1111c0000r0);
		list.add(R.drawable.l1111c1111r5);
		list.add(R.drawable.l1111c1111r15);
		list.add(R.drawable.l1111c1111r25);
		list.add(R.drawable.l1111c0111r5);
		list.add(R.drawable.l1111c0111r15);
		list.add(R.drawable.l1111c0111r25);
		list.add(R.drawable.l1111c1101r5);
		list.add(R.drawable.l1111c1101r15);
		list.add(R.drawable.l1111c1101r25);
		list.add(R.drawable.l1111c1110r5);
		list.add(R.drawable.l1111c1110r15);
		list.add(R.drawable.l1111c1110r25);
		list.add(R.drawable.l1111c1011r5);
		list.add(R.drawable.l1111c1011r15);
		list.add(R.drawable.l1111c1011r25);
		list.add(R.drawable.l1111c0101r5);
		list.add(R.drawable.l1111c0101r15);
		list.add(R.drawable.l1111c0101r25);
		list.add(R.drawable.l1111c1010r5);
		list.add(R.drawable.l1111c1010r15);
		list.add(R.drawable.l1111c1010r25);
		list.add(R.drawable.l1111c1100r5);
		list.add(R.drawable.l1111c1100r15);
		list.add(R.drawable.l1111c1100r25);
		list.add(R.drawable.l1111c1001r5);
		list.add(R.drawable.l1111c1001r15);
		list.add(R.drawable.l1111c1001r25);

		list.add(R.drawable.l1111c0011r5);
		list.add(R.drawable.l1111c0011r15);
		list.add(R.drawable.l1111c0011r25);
		list.add(R.drawable.l1111c0110r5);
		list.add(R.drawable.l1111c0110r15);
		list.add(R.drawable.l1111c0110r25);
		list.add(R.drawable.l1111c0100r5);
		list.add(R.drawable.l1111c0100r15);
		list.add(R.drawable.l1111c0100r25);
		list.add(R.drawable.l1111c0001r5);
		list.add(R.drawable.l1111c0001r15);
		list.add(R.drawable.l1111c0001r25);
		list.add(R.drawable.l1111c1000r5);
		list.add(R.drawable.l1111c1000r15);
		list.add(R.drawable.l1111c1000r25);
		list.add(R.drawable.l1111c0010r5);
		list.add(R.drawable.l1111c0010r15);
		list.add(R.drawable.l1111c0010r25);
		return list;
	}

	/**
	 * Same length and order as getList1111, so entry i here pairs with entry i there. Both occupy
	 * positions 1 to 46 of the flat lists.
	 */
	public static List<Integer> getSelectorList1111() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.selector_l1111c0000r0);
		list.add(R.drawable.selector_l1111c1111r5);
		list.add(R.drawable.selector_l1111c1111r15);
		list.add(R.drawable.selector_l1111c1111r25);
		list.add(R.drawable.selector_l1111c0111r5);
		list.add(R.drawable.selector_l1111c0111r15);
		list.add(R.drawable.selector_l1111c0111r25);
		list.add(R.drawable.selector_l1111c1101r5);
		list.add(R.drawable.selector_l1111c1101r15);
		list.add(R.drawable.selector_l1111c1101r25);
		list.add(R.drawable.selector_l1111c1110r5);
		list.add(R.drawable.selector_l1111c1110r15);
		list.add(R.drawable.selector_l1111c1110r25);
		list.add(R.drawable.selector_l1111c1011r5);
		list.add(R.drawable.selector_l1111c1011r15);
		list.add(R.drawable.selector_l1111c1011r25);
		list.add(R.drawable.selector_l1111c0101r5);
		list.add(R.drawable.selector_l1111c0101r15);
		list.add(R.drawable.selector_l1111c0101r25);
		list.add(R.drawable.selector_l1111c1010r5);
		list.add(R.drawable.selector_l1111c1010r15);
		list.add(R.drawable.selector_l1111c1010r25);
		list.add(R.drawable.selector_l1111c1100r5);
		list.add(R.drawable.selector_l1111c1100r15);
		list.add(R.drawable.selector_l1111c1100r25);
		list.add(R.drawable.selector_l1111c1001r5);
		list.add(R.drawable.selector_l1111c1001r15);
		list.add(R.drawable.selector_l1111c1001r25);

		list.add(R.drawable.selector_l1111c0011r5);
		list.add(R.drawable.selector_l1111c0011r15);
		list.add(R.drawable.selector_l1111c0011r25);
		list.add(R.drawable.selector_l1111c0110r5);
		list.add(R.drawable.selector_l1111c0110r15);
		list.add(R.drawable.selector_l1111c0110r25);
		list.add(R.drawable.selector_l1111c0100r5);
		list.add(R.drawable.selector_l1111c0100r15);
		list.add(R.drawable.selector_l1111c0100r25);
		list.add(R.drawable.selector_l1111c0001r5);
		list.add(R.drawable.selector_l1111c0001r15);
		list.add(R.drawable.selector_l1111c0001r25);
		list.add(R.drawable.selector_l1111c1000r5);
		list.add(R.drawable.selector_l1111c1000r15);
		list.add(R.drawable.selector_l1111c1000r25);
		list.add(R.drawable.selector_l1111c0010r5);
		list.add(R.drawable.selector_l1111c0010r15);
		list.add(R.drawable.selector_l1111c0010r25);
		return list;
	}

	/**
	 * 46 ids in the same pattern as getList1111. This block occupies positions 47 to 92 of
	 * getList.
	 */
	public static List<Integer> getList0111() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.l0111c0000r0);
		list.add(R.drawable.l0111c1111r5);
		list.add(R.drawable.l0111c1111r15);
		list.add(R.drawable.l0111c1111r25);
		list.add(R.drawable.l0111c0111r5);
		list.add(R.drawable.l0111c0111r15);
		list.add(R.drawable.l0111c0111r25);
		list.add(R.drawable.l0111c1101r5);
		list.add(R.drawable.l0111c1101r15);
		list.add(R.drawable.l0111c1101r25);
		list.add(R.drawable.l0111c1110r5);
		list.add(R.drawable.l0111c1110r15);
		list.add(R.drawable.l0111c1110r25);
		list.add(R.drawable.l0111c1011r5);
		list.add(R.drawable.l0111c1011r15);
		list.add(R.drawable.l0111c1011r25);
		list.add(R.drawable.l0111c0101r5);
		list.add(R.drawable.l0111c0101r15);
		list.add(R.drawable.l0111c0101r25);
		list.add(R.drawable.l0111c1010r5);
		list.add(R.drawable.l0111c1010r15);
		list.add(R.drawable.l0111c1010r25);
		list.add(R.drawable.l0111c1100r5);
		list.add(R.drawable.l0111c1100r15);
		list.add(R.drawable.l0111c1100r25);
		list.add(R.drawable.l0111c1001r5);
		list.add(R.drawable.l0111c1001r15);
		list.add(R.drawable.l0111c1001r25);

		list.add(R.drawable.l0111c0011r5);
		list.add(R.drawable.l0111c0011r15);
		list.add(R.drawable.l0111c0011r25);
		list.add(R.drawable.l0111c0110r5);
		list.add(R.drawable.l0111c0110r15);
		list.add(R.drawable.l0111c0110r25);
		list.add(R.drawable.l0111c0100r5);
		list.add(R.drawable.l0111c0100r15);
		list.add(R.drawable.l0111c0100r25);
		list.add(R.drawable.l0111c0001r5);
		list.add(R.drawable.l0111c0001r15);
		list.add(R.drawable.l0111c0001r25);
		list.add(R.drawable.l0111c1000r5);
		list.add(R.drawable.l0111c1000r15);
		list.add(R.drawable.l0111c1000r25);
		list.add(R.drawable.l0111c0010r5);
		list.add(R.drawable.l0111c0010r15);
		list.add(R.drawable.l0111c0010r25);
		return list;
	}

	/**
	 * Pairs entry by entry with getList0111. Both fill positions 47 to 92 of their flat lists.
	 */
	public static List<Integer> getSelectorList0111() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.selector_l0111c0000r0);
		list.add(R.drawable.selector_l0111c1111r5);
		list.add(R.drawable.selector_l0111c1111r15);
		list.add(R.drawable.selector_l0111c1111r25);
		list.add(R.drawable.selector_l0111c0111r5);
		list.add(R.drawable.selector_l0111c0111r15);
		list.add(R.drawable.selector_l0111c0111r25);
		list.add(R.drawable.selector_l0111c1101r5);
		list.add(R.drawable.selector_l0111c1101r15);
		list.add(R.drawable.selector_l0111c1101r25);
		list.add(R.drawable.selector_l0111c1110r5);
		list.add(R.drawable.selector_l0111c1110r15);
		list.add(R.drawable.selector_l0111c1110r25);
		list.add(R.drawable.selector_l0111c1011r5);
		list.add(R.drawable.selector_l0111c1011r15);
		list.add(R.drawable.selector_l0111c1011r25);
		list.add(R.drawable.selector_l0111c0101r5);
		list.add(R.drawable.selector_l0111c0101r15);
		list.add(R.drawable.selector_l0111c0101r25);
		list.add(R.drawable.selector_l0111c1010r5);
		list.add(R.drawable.selector_l0111c1010r15);
		list.add(R.drawable.selector_l0111c1010r25);
		list.add(R.drawable.selector_l0111c1100r5);
		list.add(R.drawable.selector_l0111c1100r15);
		list.add(R.drawable.selector_l0111c1100r25);
		list.add(R.drawable.selector_l0111c1001r5);
		list.add(R.drawable.selector_l0111c1001r15);
		list.add(R.drawable.selector_l0111c1001r25);

		list.add(R.drawable.selector_l0111c0011r5);
		list.add(R.drawable.selector_l0111c0011r15);
		list.add(R.drawable.selector_l0111c0011r25);
		list.add(R.drawable.selector_l0111c0110r5);
		list.add(R.drawable.selector_l0111c0110r15);
		list.add(R.drawable.selector_l0111c0110r25);
		list.add(R.drawable.selector_l0111c0100r5);
		list.add(R.drawable.selector_l0111c0100r15);
		list.add(R.drawable.selector_l0111c0100r25);
		list.add(R.drawable.selector_l0111c0001r5);
		list.add(R.drawable.selector_l0111c0001r15);
		list.add(R.drawable.selector_l0111c0001r25);
		list.add(R.drawable.selector_l0111c1000r5);
		list.add(R.drawable.selector_l0111c1000r15);
		list.add(R.drawable.selector_l0111c1000r25);
		list.add(R.drawable.selector_l0111c0010r5);
		list.add(R.drawable.selector_l0111c0010r15);
		list.add(R.drawable.selector_l0111c0010r25);
		return list;
	}

	/**
	 * 46 ids in the same pattern, at positions 93 to 138 of getList.
	 */
	public static List<Integer> getList1101() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.l1101c0000r0);
		list.add(R.drawable.l1101c1111r5);
		list.add(R.drawable.l1101c1111r15);
		list.add(R.drawable.l1101c1111r25);
		list.add(R.drawable.l1101c0111r5);
		list.add(R.drawable.l1101c0111r15);
		list.add(R.drawable.l1101c0111r25);
		list.add(R.drawable.l1101c1101r5);
		list.add(R.drawable.l1101c1101r15);
		list.add(R.drawable.l1101c1101r25);
		list.add(R.drawable.l1101c1110r5);
		list.add(R.drawable.l1101c1110r15);
		list.add(R.drawable.l1101c1110r25);
		list.add(R.drawable.l1101c1011r5);
		list.add(R.drawable.l1101c1011r15);
		list.add(R.drawable.l1101c1011r25);
		list.add(R.drawable.l1101c0101r5);
		list.add(R.drawable.l1101c0101r15);
		list.add(R.drawable.l1101c0101r25);
		list.add(R.drawable.l1101c1010r5);
		list.add(R.drawable.l1101c1010r15);
		list.add(R.drawable.l1101c1010r25);
		list.add(R.drawable.l1101c1100r5);
		list.add(R.drawable.l1101c1100r15);
		list.add(R.drawable.l1101c1100r25);
		list.add(R.drawable.l1101c1001r5);
		list.add(R.drawable.l1101c1001r15);
		list.add(R.drawable.l1101c1001r25);

		list.add(R.drawable.l1101c0011r5);
		list.add(R.drawable.l1101c0011r15);
		list.add(R.drawable.l1101c0011r25);
		list.add(R.drawable.l1101c0110r5);
		list.add(R.drawable.l1101c0110r15);
		list.add(R.drawable.l1101c0110r25);
		list.add(R.drawable.l1101c0100r5);
		list.add(R.drawable.l1101c0100r15);
		list.add(R.drawable.l1101c0100r25);
		list.add(R.drawable.l1101c0001r5);
		list.add(R.drawable.l1101c0001r15);
		list.add(R.drawable.l1101c0001r25);
		list.add(R.drawable.l1101c1000r5);
		list.add(R.drawable.l1101c1000r15);
		list.add(R.drawable.l1101c1000r25);
		list.add(R.drawable.l1101c0010r5);
		list.add(R.drawable.l1101c0010r15);
		list.add(R.drawable.l1101c0010r25);
		return list;
	}

	/**
	 * Parallel to getList1101, so positions 93 to 138 match across the two flat lists.
	 */
	public static List<Integer> getSelectorList1101() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.selector_l1101c0000r0);
		list.add(R.drawable.selector_l1101c1111r5);
		list.add(R.drawable.selector_l1101c1111r15);
		list.add(R.drawable.selector_l1101c1111r25);
		list.add(R.drawable.selector_l1101c0111r5);
		list.add(R.drawable.selector_l1101c0111r15);
		list.add(R.drawable.selector_l1101c0111r25);
		list.add(R.drawable.selector_l1101c1101r5);
		list.add(R.drawable.selector_l1101c1101r15);
		list.add(R.drawable.selector_l1101c1101r25);
		list.add(R.drawable.selector_l1101c1110r5);
		list.add(R.drawable.selector_l1101c1110r15);
		list.add(R.drawable.selector_l1101c1110r25);
		list.add(R.drawable.selector_l1101c1011r5);
		list.add(R.drawable.selector_l1101c1011r15);
		list.add(R.drawable.selector_l1101c1011r25);
		list.add(R.drawable.selector_l1101c0101r5);
		list.add(R.drawable.selector_l1101c0101r15);
		list.add(R.drawable.selector_l1101c0101r25);
		list.add(R.drawable.selector_l1101c1010r5);
		list.add(R.drawable.selector_l1101c1010r15);
		list.add(R.drawable.selector_l1101c1010r25);
		list.add(R.drawable.selector_l1101c1100r5);
		list.add(R.drawable.selector_l1101c1100r15);
		list.add(R.drawable.selector_l1101c1100r25);
		list.add(R.drawable.selector_l1101c1001r5);
		list.add(R.drawable.selector_l1101c1001r15);
		list.add(R.drawable.selector_l1101c1001r25);

		list.add(R.drawable.selector_l1101c0011r5);
		list.add(R.drawable.selector_l1101c0011r15);
		list.add(R.drawable.selector_l1101c0011r25);
		list.add(R.drawable.selector_l1101c0110r5);
		list.add(R.drawable.selector_l1101c0110r15);
		list.add(R.drawable.selector_l1101c0110r25);
		list.add(R.drawable.selector_l1101c0100r5);
		list.add(R.drawable.selector_l1101c0100r15);
		list.add(R.drawable.selector_l1101c0100r25);
		list.add(R.drawable.selector_l1101c0001r5);
		list.add(R.drawable.selector_l1101c0001r15);
		list.add(R.drawable.selector_l1101c0001r25);
		list.add(R.drawable.selector_l1101c1000r5);
		list.add(R.drawable.selector_l1101c1000r15);
		list.add(R.drawable.selector_l1101c1000r25);
		list.add(R.drawable.selector_l1101c0010r5);
		list.add(R.drawable.selector_l1101c0010r15);
		list.add(R.drawable.selector_l1101c0010r25);
		return list;
	}

	/**
	 * 46 ids in the same pattern, at positions 139 to 184 of getList.
	 */
	public static List<Integer> getList1110() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.l1110c0000r0);
		list.add(R.drawable.l1110c1111r5);
		list.add(R.drawable.l1110c1111r15);
		list.add(R.drawable.l1110c1111r25);
		list.add(R.drawable.l1110c0111r5);
		list.add(R.drawable.l1110c0111r15);
		list.add(R.drawable.l1110c0111r25);
		list.add(R.drawable.l1110c1101r5);
		list.add(R.drawable.l1110c1101r15);
		list.add(R.drawable.l1110c1101r25);
		list.add(R.drawable.l1110c1110r5);
		list.add(R.drawable.l1110c1110r15);
		list.add(R.drawable.l1110c1110r25);
		list.add(R.drawable.l1110c1011r5);
		list.add(R.drawable.l1110c1011r15);
		list.add(R.drawable.l1110c1011r25);
		list.add(R.drawable.l1110c0101r5);
		list.add(R.drawable.l1110c0101r15);
		list.add(R.drawable.l1110c0101r25);
		list.add(R.drawable.l1110c1010r5);
		list.add(R.drawable.l1110c1010r15);
		list.add(R.drawable.l1110c1010r25);
		list.add(R.drawable.l1110c1100r5);
		list.add(R.drawable.l1110c1100r15);
		list.add(R.drawable.l1110c1100r25);
		list.add(R.drawable.l1110c1001r5);
		list.add(R.drawable.l1110c1001r15);
		list.add(R.drawable.l1110c1001r25);

		list.add(R.drawable.l1110c0011r5);
		list.add(R.drawable.l1110c0011r15);
		list.add(R.drawable.l1110c0011r25);
		list.add(R.drawable.l1110c0110r5);
		list.add(R.drawable.l1110c0110r15);
		list.add(R.drawable.l1110c0110r25);
		list.add(R.drawable.l1110c0100r5);
		list.add(R.drawable.l1110c0100r15);
		list.add(R.drawable.l1110c0100r25);
		list.add(R.drawable.l1110c0001r5);
		list.add(R.drawable.l1110c0001r15);
		list.add(R.drawable.l1110c0001r25);
		list.add(R.drawable.l1110c1000r5);
		list.add(R.drawable.l1110c1000r15);
		list.add(R.drawable.l1110c1000r25);
		list.add(R.drawable.l1110c0010r5);
		list.add(R.drawable.l1110c0010r15);
		list.add(R.drawable.l1110c0010r25);
		return list;
	}

	/**
	 * Parallel to getList1110 for positions 139 to 184.
	 */
	public static List<Integer> getSelectorList1110() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.selector_l1110c0000r0);
		list.add(R.drawable.selector_l1110c1111r5);
		list.add(R.drawable.selector_l1110c1111r15);
		list.add(R.drawable.selector_l1110c1111r25);
		list.add(R.drawable.selector_l1110c0111r5);
		list.add(R.drawable.selector_l1110c0111r15);
		list.add(R.drawable.selector_l1110c0111r25);
		list.add(R.drawable.selector_l1110c1101r5);
		list.add(R.drawable.selector_l1110c1101r15);
		list.add(R.drawable.selector_l1110c1101r25);
		list.add(R.drawable.selector_l1110c1110r5);
		list.add(R.drawable.selector_l1110c1110r15);
		list.add(R.drawable.selector_l1110c1110r25);
		list.add(R.drawable.selector_l1110c1011r5);
		list.add(R.drawable.selector_l1110c1011r15);
		list.add(R.drawable.selector_l1110c1011r25);
		list.add(R.drawable.selector_l1110c0101r5);
		list.add(R.drawable.selector_l1110c0101r15);
		list.add(R.drawable.selector_l1110c0101r25);
		list.add(R.drawable.selector_l1110c1010r5);
		list.add(R.drawable.selector_l1110c1010r15);
		list.add(R.drawable.selector_l1110c1010r25);
		list.add(R.drawable.selector_l1110c1100r5);
		list.add(R.drawable.selector_l1110c1100r15);
		list.add(R.drawable.selector_l1110c1100r25);
		list.add(R.drawable.selector_l1110c1001r5);
		list.add(R.drawable.selector_l1110c1001r15);
		list.add(R.drawable.selector_l1110c1001r25);

		list.add(R.drawable.selector_l1110c0011r5);
		list.add(R.drawable.selector_l1110c0011r15);
		list.add(R.drawable.selector_l1110c0011r25);
		list.add(R.drawable.selector_l1110c0110r5);
		list.add(R.drawable.selector_l1110c0110r15);
		list.add(R.drawable.selector_l1110c0110r25);
		list.add(R.drawable.selector_l1110c0100r5);
		list.add(R.drawable.selector_l1110c0100r15);
		list.add(R.drawable.selector_l1110c0100r25);
		list.add(R.drawable.selector_l1110c0001r5);
		list.add(R.drawable.selector_l1110c0001r15);
		list.add(R.drawable.selector_l1110c0001r25);
		list.add(R.drawable.selector_l1110c1000r5);
		list.add(R.drawable.selector_l1110c1000r15);
		list.add(R.drawable.selector_l1110c1000r25);
		list.add(R.drawable.selector_l1110c0010r5);
		list.add(R.drawable.selector_l1110c0010r15);
		list.add(R.drawable.selector_l1110c0010r25);
		return list;
	}

	/**
	 * 46 ids in the same pattern, at positions 185 to 230 of getList.
	 */
	public static List<Integer> getList1011() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.l1011c0000r0);
		list.add(R.drawable.l1011c1111r5);
		list.add(R.drawable.l1011c1111r15);
		list.add(R.drawable.l1011c1111r25);
		list.add(R.drawable.l1011c0111r5);
		list.add(R.drawable.l1011c0111r15);
		list.add(R.drawable.l1011c0111r25);
		list.add(R.drawable.l1011c1101r5);
		list.add(R.drawable.l1011c1101r15);
		list.add(R.drawable.l1011c1101r25);
		list.add(R.drawable.l1011c1110r5);
		list.add(R.drawable.l1011c1110r15);
		list.add(R.drawable.l1011c1110r25);
		list.add(R.drawable.l1011c1011r5);
		list.add(R.drawable.l1011c1011r15);
		list.add(R.drawable.l1011c1011r25);
		list.add(R.drawable.l1011c0101r5);
		list.add(R.drawable.l1011c0101r15);
		list.add(R.drawable.l1011c0101r25);
		list.add(R.drawable.l1011c1010r5);
		list.add(R.drawable.l1011c1010r15);
		list.add(R.drawable.l1011c1010r25);
		list.add(R.drawable.l1011c1100r5);
		list.add(R.drawable.l1011c1100r15);
		list.add(R.drawable.l1011c1100r25);
		list.add(R.drawable.l1011c1001r5);
		list.add(R.drawable.l1011c1001r15);
		list.add(R.drawable.l1011c1001r25);

		list.add(R.drawable.l1011c0011r5);
		list.add(R.drawable.l1011c0011r15);
		list.add(R.drawable.l1011c0011r25);
		list.add(R.drawable.l1011c0110r5);
		list.add(R.drawable.l1011c0110r15);
		list.add(R.drawable.l1011c0110r25);
		list.add(R.drawable.l1011c0100r5);
		list.add(R.drawable.l1011c0100r15);
		list.add(R.drawable.l1011c0100r25);
		list.add(R.drawable.l1011c0001r5);
		list.add(R.drawable.l1011c0001r15);
		list.add(R.drawable.l1011c0001r25);
		list.add(R.drawable.l1011c1000r5);
		list.add(R.drawable.l1011c1000r15);
		list.add(R.drawable.l1011c1000r25);
		list.add(R.drawable.l1011c0010r5);
		list.add(R.drawable.l1011c0010r15);
		list.add(R.drawable.l1011c0010r25);
		return list;
	}

	/**
	 * Parallel to getList1011 for positions 185 to 230.
	 */
	public static List<Integer> getSelectorList1011() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.selector_l1011c0000r0);
		list.add(R.drawable.selector_l1011c1111r5);
		list.add(R.drawable.selector_l1011c1111r15);
		list.add(R.drawable.selector_l1011c1111r25);
		list.add(R.drawable.selector_l1011c0111r5);
		list.add(R.drawable.selector_l1011c0111r15);
		list.add(R.drawable.selector_l1011c0111r25);
		list.add(R.drawable.selector_l1011c1101r5);
		list.add(R.drawable.selector_l1011c1101r15);
		list.add(R.drawable.selector_l1011c1101r25);
		list.add(R.drawable.selector_l1011c1110r5);
		list.add(R.drawable.selector_l1011c1110r15);
		list.add(R.drawable.selector_l1011c1110r25);
		list.add(R.drawable.selector_l1011c1011r5);
		list.add(R.drawable.selector_l1011c1011r15);
		list.add(R.drawable.selector_l1011c1011r25);
		list.add(R.drawable.selector_l1011c0101r5);
		list.add(R.drawable.selector_l1011c0101r15);
		list.add(R.drawable.selector_l1011c0101r25);
		list.add(R.drawable.selector_l1011c1010r5);
		list.add(R.drawable.selector_l1011c1010r15);
		list.add(R.drawable.selector_l1011c1010r25);
		list.add(R.drawable.selector_l1011c1100r5);
		list.add(R.drawable.selector_l1011c1100r15);
		list.add(R.drawable.selector_l1011c1100r25);
		list.add(R.drawable.selector_l1011c1001r5);
		list.add(R.drawable.selector_l1011c1001r15);
		list.add(R.drawable.selector_l1011c1001r25);

		list.add(R.drawable.selector_l1011c0011r5);
		list.add(R.drawable.selector_l1011c0011r15);
		list.add(R.drawable.selector_l1011c0011r25);
		list.add(R.drawable.selector_l1011c0110r5);
		list.add(R.drawable.selector_l1011c0110r15);
		list.add(R.drawable.selector_l1011c0110r25);
		list.add(R.drawable.selector_l1011c0100r5);
		list.add(R.drawable.selector_l1011c0100r15);
		list.add(R.drawable.selector_l1011c0100r25);
		list.add(R.drawable.selector_l1011c0001r5);
		list.add(R.drawable.selector_l1011c0001r15);
		list.add(R.drawable.selector_l1011c0001r25);
		list.add(R.drawable.selector_l1011c1000r5);
		list.add(R.drawable.selector_l1011c1000r15);
		list.add(R.drawable.selector_l1011c1000r25);
		list.add(R.drawable.selector_l1011c0010r5);
		list.add(R.drawable.selector_l1011c0010r15);
		list.add(R.drawable.selector_l1011c0010r25);
		return list;
	}

	/**
	 * 46 ids in the same pattern, at positions 231 to 276 of getList.
	 */
	public static List<Integer> getList0101() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.l0101c0000r0);
		list.add(R.drawable.l0101c1111r5);
		list.add(R.drawable.l0101c1111r15);
		list.add(R.drawable.l0101c1111r25);
		list.add(R.drawable.l0101c0111r5);
		list.add(R.drawable.l0101c0111r15);
		list.add(R.drawable.l0101c0111r25);
		list.add(R.drawable.l0101c1101r5);
		list.add(R.drawable.l0101c1101r15);
		list.add(R.drawable.l0101c1101r25);
		list.add(R.drawable.l0101c1110r5);
		list.add(R.drawable.l0101c1110r15);
		list.add(R.drawable.l0101c1110r25);
		list.add(R.drawable.l0101c1011r5);
		list.add(R.drawable.l0101c1011r15);
		list.add(R.drawable.l0101c1011r25);
		list.add(R.drawable.l0101c0101r5);
		list.add(R.drawable.l0101c0101r15);
		list.add(R.drawable.l0101c0101r25);
		list.add(R.drawable.l0101c1010r5);
		list.add(R.drawable.l0101c1010r15);
		list.add(R.drawable.l0101c1010r25);
		list.add(R.drawable.l0101c1100r5);
		list.add(R.drawable.l0101c1100r15);
		list.add(R.drawable.l0101c1100r25);
		list.add(R.drawable.l0101c1001r5);
		list.add(R.drawable.l0101c1001r15);
		list.add(R.drawable.l0101c1001r25);

		list.add(R.drawable.l0101c0011r5);
		list.add(R.drawable.l0101c0011r15);
		list.add(R.drawable.l0101c0011r25);
		list.add(R.drawable.l0101c0110r5);
		list.add(R.drawable.l0101c0110r15);
		list.add(R.drawable.l0101c0110r25);
		list.add(R.drawable.l0101c0100r5);
		list.add(R.drawable.l0101c0100r15);
		list.add(R.drawable.l0101c0100r25);
		list.add(R.drawable.l0101c0001r5);
		list.add(R.drawable.l0101c0001r15);
		list.add(R.drawable.l0101c0001r25);
		list.add(R.drawable.l0101c1000r5);
		list.add(R.drawable.l0101c1000r15);
		list.add(R.drawable.l0101c1000r25);
		list.add(R.drawable.l0101c0010r5);
		list.add(R.drawable.l0101c0010r15);
		list.add(R.drawable.l0101c0010r25);
		return list;
	}

	/**
	 * Parallel to getList0101 for positions 231 to 276.
	 */
	public static List<Integer> getSelectorList0101() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.selector_l0101c0000r0);
		list.add(R.drawable.selector_l0101c1111r5);
		list.add(R.drawable.selector_l0101c1111r15);
		list.add(R.drawable.selector_l0101c1111r25);
		list.add(R.drawable.selector_l0101c0111r5);
		list.add(R.drawable.selector_l0101c0111r15);
		list.add(R.drawable.selector_l0101c0111r25);
		list.add(R.drawable.selector_l0101c1101r5);
		list.add(R.drawable.selector_l0101c1101r15);
		list.add(R.drawable.selector_l0101c1101r25);
		list.add(R.drawable.selector_l0101c1110r5);
		list.add(R.drawable.selector_l0101c1110r15);
		list.add(R.drawable.selector_l0101c1110r25);
		list.add(R.drawable.selector_l0101c1011r5);
		list.add(R.drawable.selector_l0101c1011r15);
		list.add(R.drawable.selector_l0101c1011r25);
		list.add(R.drawable.selector_l0101c0101r5);
		list.add(R.drawable.selector_l0101c0101r15);
		list.add(R.drawable.selector_l0101c0101r25);
		list.add(R.drawable.selector_l0101c1010r5);
		list.add(R.drawable.selector_l0101c1010r15);
		list.add(R.drawable.selector_l0101c1010r25);
		list.add(R.drawable.selector_l0101c1100r5);
		list.add(R.drawable.selector_l0101c1100r15);
		list.add(R.drawable.selector_l0101c1100r25);
		list.add(R.drawable.selector_l0101c1001r5);
		list.add(R.drawable.selector_l0101c1001r15);
		list.add(R.drawable.selector_l0101c1001r25);

		list.add(R.drawable.selector_l0101c0011r5);
		list.add(R.drawable.selector_l0101c0011r15);
		list.add(R.drawable.selector_l0101c0011r25);
		list.add(R.drawable.selector_l0101c0110r5);
		list.add(R.drawable.selector_l0101c0110r15);
		list.add(R.drawable.selector_l0101c0110r25);
		list.add(R.drawable.selector_l0101c0100r5);
		list.add(R.drawable.selector_l0101c0100r15);
		list.add(R.drawable.selector_l0101c0100r25);
		list.add(R.drawable.selector_l0101c0001r5);
		list.add(R.drawable.selector_l0101c0001r15);
		list.add(R.drawable.selector_l0101c0001r25);
		list.add(R.drawable.selector_l0101c1000r5);
		list.add(R.drawable.selector_l0101c1000r15);
		list.add(R.drawable.selector_l0101c1000r25);
		list.add(R.drawable.selector_l0101c0010r5);
		list.add(R.drawable.selector_l0101c0010r15);
		list.add(R.drawable.selector_l0101c0010r25);
		return list;
	}

	/**
	 * 46 ids in the same pattern, the last 46-entry family, at positions 277 to 322 of getList.
	 */
	public static List<Integer> getList1010() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.l1010c0000r0);
		list.add(R.drawable.l1010c1111r5);
		list.add(R.drawable.l1010c1111r15);
		list.add(R.drawable.l1010c1111r25);
		list.add(R.drawable.l1010c0111r5);
		list.add(R.drawable.l1010c0111r15);
		list.add(R.drawable.l1010c0111r25);
		list.add(R.drawable.l1010c1101r5);
		list.add(R.drawable.l1010c1101r15);
		list.add(R.drawable.l1010c1101r25);
		list.add(R.drawable.l1010c1110r5);
		list.add(R.drawable.l1010c1110r15);
		list.add(R.drawable.l1010c1110r25);
		list.add(R.drawable.l1010c1011r5);
		list.add(R.drawable.l1010c1011r15);
		list.add(R.drawable.l1010c1011r25);
		list.add(R.drawable.l1010c0101r5);
		list.add(R.drawable.l1010c0101r15);
		list.add(R.drawable.l1010c0101r25);
		list.add(R.drawable.l1010c1010r5);
		list.add(R.drawable.l1010c1010r15);
		list.add(R.drawable.l1010c1010r25);
		list.add(R.drawable.l1010c1100r5);
		list.add(R.drawable.l1010c1100r15);
		list.add(R.drawable.l1010c1100r25);
		list.add(R.drawable.l1010c1001r5);
		list.add(R.drawable.l1010c1001r15);
		list.add(R.drawable.l1010c1001r25);

		list.add(R.drawable.l1010c0011r5);
		list.add(R.drawable.l1010c0011r15);
		list.add(R.drawable.l1010c0011r25);
		list.add(R.drawable.l1010c0110r5);
		list.add(R.drawable.l1010c0110r15);
		list.add(R.drawable.l1010c0110r25);
		list.add(R.drawable.l1010c0100r5);
		list.add(R.drawable.l1010c0100r15);
		list.add(R.drawable.l1010c0100r25);
		list.add(R.drawable.l1010c0001r5);
		list.add(R.drawable.l1010c0001r15);
		list.add(R.drawable.l1010c0001r25);
		list.add(R.drawable.l1010c1000r5);
		list.add(R.drawable.l1010c1000r15);
		list.add(R.drawable.l1010c1000r25);
		list.add(R.drawable.l1010c0010r5);
		list.add(R.drawable.l1010c0010r15);
		list.add(R.drawable.l1010c0010r25);
		return list;
	}

	/**
	 * Parallel to getList1010 for positions 277 to 322.
	 */
	public static List<Integer> getSelectorList1010() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.selector_l1010c0000r0);
		list.add(R.drawable.selector_l1010c1111r5);
		list.add(R.drawable.selector_l1010c1111r15);
		list.add(R.drawable.selector_l1010c1111r25);
		list.add(R.drawable.selector_l1010c0111r5);
		list.add(R.drawable.selector_l1010c0111r15);
		list.add(R.drawable.selector_l1010c0111r25);
		list.add(R.drawable.selector_l1010c1101r5);
		list.add(R.drawable.selector_l1010c1101r15);
		list.add(R.drawable.selector_l1010c1101r25);
		list.add(R.drawable.selector_l1010c1110r5);
		list.add(R.drawable.selector_l1010c1110r15);
		list.add(R.drawable.selector_l1010c1110r25);
		list.add(R.drawable.selector_l1010c1011r5);
		list.add(R.drawable.selector_l1010c1011r15);
		list.add(R.drawable.selector_l1010c1011r25);
		list.add(R.drawable.selector_l1010c0101r5);
		list.add(R.drawable.selector_l1010c0101r15);
		list.add(R.drawable.selector_l1010c0101r25);
		list.add(R.drawable.selector_l1010c1010r5);
		list.add(R.drawable.selector_l1010c1010r15);
		list.add(R.drawable.selector_l1010c1010r25);
		list.add(R.drawable.selector_l1010c1100r5);
		list.add(R.drawable.selector_l1010c1100r15);
		list.add(R.drawable.selector_l1010c1100r25);
		list.add(R.drawable.selector_l1010c1001r5);
		list.add(R.drawable.selector_l1010c1001r15);
		list.add(R.drawable.selector_l1010c1001r25);

		list.add(R.drawable.selector_l1010c0011r5);
		list.add(R.drawable.selector_l1010c0011r15);
		list.add(R.drawable.selector_l1010c0011r25);
		list.add(R.drawable.selector_l1010c0110r5);
		list.add(R.drawable.selector_l1010c0110r15);
		list.add(R.drawable.selector_l1010c0110r25);
		list.add(R.drawable.selector_l1010c0100r5);
		list.add(R.drawable.selector_l1010c0100r15);
		list.add(R.drawable.selector_l1010c0100r25);
		list.add(R.drawable.selector_l1010c0001r5);
		list.add(R.drawable.selector_l1010c0001r15);
		list.add(R.drawable.selector_l1010c0001r25);
		list.add(R.drawable.selector_l1010c1000r5);
		list.add(R.drawable.selector_l1010c1000r15);
		list.add(R.drawable.selector_l1010c1000r25);
		list.add(R.drawable.selector_l1010c0010r5);
		list.add(R.drawable.selector_l1010c0010r15);
		list.add(R.drawable.selector_l1010c0010r25);
		return list;
	}

	/**
	 * 22 ids: the c0000r0 entry followed by seven runs of three, so this block is shorter than the
	 * families above. It fills positions 323 to 344 of getList.
	 */
	public static List<Integer> getList1100() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.l1100c0000r0);
		list.add(R.drawable.l1100c1110r5);
		list.add(R.drawable.l1100c1110r15);
		list.add(R.drawable.l1100c1110r25);
		list.add(R.drawable.l1100c1010r5);
		list.add(R.drawable.l1100c1010r15);
		list.add(R.drawable.l1100c1010r25);
		list.add(R.drawable.l1100c1100r5);
		list.add(R.drawable.l1100c1100r15);
		list.add(R.drawable.l1100c1100r25);
		list.add(R.drawable.l1100c0110r5);
		list.add(R.drawable.l1100c0110r15);
		list.add(R.drawable.l1100c0110r25);
		list.add(R.drawable.l1100c0100r5);
		list.add(R.drawable.l1100c0100r15);
		list.add(R.drawable.l1100c0100r25);
		list.add(R.drawable.l1100c1000r5);
		list.add(R.drawable.l1100c1000r15);
		list.add(R.drawable.l1100c1000r25);
		list.add(R.drawable.l1100c0010r5);
		list.add(R.drawable.l1100c0010r15);
		list.add(R.drawable.l1100c0010r25);

		
		return list;
	}

	/**
	 * Parallel to getList1100, also 22 entries, for positions 323 to 344.
	 */
	public static List<Integer> getSelectorList1100() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.selector_l1100c0000r0);
		list.add(R.drawable.selector_l1100c1110r5);
		list.add(R.drawable.selector_l1100c1110r15);
		list.add(R.drawable.selector_l1100c1110r25);
		list.add(R.drawable.selector_l1100c1010r5);
		list.add(R.drawable.selector_l1100c1010r15);
		list.add(R.drawable.selector_l1100c1010r25);
		list.add(R.drawable.selector_l1100c1100r5);
		list.add(R.drawable.selector_l1100c1100r15);
		list.add(R.drawable.selector_l1100c1100r25);
		list.add(R.drawable.selector_l1100c0110r5);
		list.add(R.drawable.selector_l1100c0110r15);
		list.add(R.drawable.selector_l1100c0110r25);
		list.add(R.drawable.selector_l1100c0100r5);
		list.add(R.drawable.selector_l1100c0100r15);
		list.add(R.drawable.selector_l1100c0100r25);
		list.add(R.drawable.selector_l1100c1000r5);
		list.add(R.drawable.selector_l1100c1000r15);
		list.add(R.drawable.selector_l1100c1000r25);
		list.add(R.drawable.selector_l1100c0010r5);
		list.add(R.drawable.selector_l1100c0010r15);
		list.add(R.drawable.selector_l1100c0010r25);

	
		return list;
	}

	/**
	 * 22 ids, one plus seven runs of three, at positions 345 to 366 of getList.
	 */
	public static List<Integer> getList1001() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.l1001c0000r0);
		list.add(R.drawable.l1001c1011r5);
		list.add(R.drawable.l1001c1011r15);
		list.add(R.drawable.l1001c1011r25);
		list.add(R.drawable.l1001c1010r5);
		list.add(R.drawable.l1001c1010r15);
		list.add(R.drawable.l1001c1010r25);
		list.add(R.drawable.l1001c1001r5);
		list.add(R.drawable.l1001c1001r15);
		list.add(R.drawable.l1001c1001r25);

		list.add(R.drawable.l1001c0011r5);
		list.add(R.drawable.l1001c0011r15);
		list.add(R.drawable.l1001c0011r25);
		list.add(R.drawable.l1001c0001r5);
		list.add(R.drawable.l1001c0001r15);
		list.add(R.drawable.l1001c0001r25);
		list.add(R.drawable.l1001c1000r5);
		list.add(R.drawable.l1001c1000r15);
		list.add(R.drawable.l1001c1000r25);
		list.add(R.drawable.l1001c0010r5);
		list.add(R.drawable.l1001c0010r15);
		list.add(R.drawable.l1001c0010r25);
		return list;
	}

	/**
	 * Parallel to getList1001 for positions 345 to 366.
	 */
	public static List<Integer> getSelectorList1001() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.selector_l1001c0000r0);
		list.add(R.drawable.selector_l1001c1011r5);
		list.add(R.drawable.selector_l1001c1011r15);
		list.add(R.drawable.selector_l1001c1011r25);
		list.add(R.drawable.selector_l1001c1010r5);
		list.add(R.drawable.selector_l1001c1010r15);
		list.add(R.drawable.selector_l1001c1010r25);
		list.add(R.drawable.selector_l1001c1001r5);
		list.add(R.drawable.selector_l1001c1001r15);
		list.add(R.drawable.selector_l1001c1001r25);

		list.add(R.drawable.selector_l1001c0011r5);
		list.add(R.drawable.selector_l1001c0011r15);
		list.add(R.drawable.selector_l1001c0011r25);
		list.add(R.drawable.selector_l1001c0001r5);
		list.add(R.drawable.selector_l1001c0001r15);
		list.add(R.drawable.selector_l1001c0001r25);
		list.add(R.drawable.selector_l1001c1000r5);
		list.add(R.drawable.selector_l1001c1000r15);
		list.add(R.drawable.selector_l1001c1000r25);
		list.add(R.drawable.selector_l1001c0010r5);
		list.add(R.drawable.selector_l1001c0010r15);
		list.add(R.drawable.selector_l1001c0010r25);
		return list;
	}

	/**
	 * 22 ids, one plus seven runs of three, at positions 367 to 388 of getList.
	 */
	public static List<Integer> getList0011() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.l0011c0000r0);
		list.add(R.drawable.l0011c0111r5);
		list.add(R.drawable.l0011c0111r15);
		list.add(R.drawable.l0011c0111r25);
		list.add(R.drawable.l0011c0101r5);
		list.add(R.drawable.l0011c0101r15);
		list.add(R.drawable.l0011c0101r25);
		list.add(R.drawable.l0011c0011r5);
		list.add(R.drawable.l0011c0011r15);
		list.add(R.drawable.l0011c0011r25);
		list.add(R.drawable.l0011c0110r5);
		list.add(R.drawable.l0011c0110r15);
		list.add(R.drawable.l0011c0110r25);
		list.add(R.drawable.l0011c0100r5);
		list.add(R.drawable.l0011c0100r15);
		list.add(R.drawable.l0011c0100r25);

		list.add(R.drawable.l0011c0001r5);
		list.add(R.drawable.l0011c0001r15);
		list.add(R.drawable.l0011c0001r25);
		list.add(R.drawable.l0011c0010r5);
		list.add(R.drawable.l0011c0010r15);
		list.add(R.drawable.l0011c0010r25);
		return list;
	}

	/**
	 * Parallel to getList0011 for positions 367 to 388.
	 */
	public static List<Integer> getSelectorList0011() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.selector_l0011c0000r0);
		list.add(R.drawable.selector_l0011c0111r5);
		list.add(R.drawable.selector_l0011c0111r15);
		list.add(R.drawable.selector_l0011c0111r25);
		list.add(R.drawable.selector_l0011c0101r5);
		list.add(R.drawable.selector_l0011c0101r15);
		list.add(R.drawable.selector_l0011c0101r25);
		list.add(R.drawable.selector_l0011c0011r5);
		list.add(R.drawable.selector_l0011c0011r15);
		list.add(R.drawable.selector_l0011c0011r25);
		list.add(R.drawable.selector_l0011c0110r5);
		list.add(R.drawable.selector_l0011c0110r15);
		list.add(R.drawable.selector_l0011c0110r25);
		list.add(R.drawable.selector_l0011c0100r5);
		list.add(R.drawable.selector_l0011c0100r15);
		list.add(R.drawable.selector_l0011c0100r25);

		list.add(R.drawable.selector_l0011c0001r5);
		list.add(R.drawable.selector_l0011c0001r15);
		list.add(R.drawable.selector_l0011c0001r25);
		list.add(R.drawable.selector_l0011c0010r5);
		list.add(R.drawable.selector_l0011c0010r15);
		list.add(R.drawable.selector_l0011c0010r25);
		return list;
	}

	/**
	 * 22 ids, one plus seven runs of three, at positions 389 to 410 of getList.
	 */
	public static List<Integer> getList0110() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.l0110c0000r0);
		list.add(R.drawable.l0110c1101r5);
		list.add(R.drawable.l0110c1101r15);
		list.add(R.drawable.l0110c1101r25);
		list.add(R.drawable.l0110c0101r5);
		list.add(R.drawable.l0110c0101r15);
		list.add(R.drawable.l0110c0101r25);
		list.add(R.drawable.l0110c1100r5);
		list.add(R.drawable.l0110c1100r15);
		list.add(R.drawable.l0110c1100r25);
		list.add(R.drawable.l0110c1001r5);
		list.add(R.drawable.l0110c1001r15);
		list.add(R.drawable.l0110c1001r25);
		list.add(R.drawable.l0110c0100r5);
		list.add(R.drawable.l0110c0100r15);
		list.add(R.drawable.l0110c0100r25);

		list.add(R.drawable.l0110c0001r5);
		list.add(R.drawable.l0110c0001r15);
		list.add(R.drawable.l0110c0001r25);
		list.add(R.drawable.l0110c1000r5);
		list.add(R.drawable.l0110c1000r15);
		list.add(R.drawable.l0110c1000r25);
		return list;
	}

	/**
	 * Parallel to getList0110 for positions 389 to 410.
	 */
	public static List<Integer> getSelectorList0110() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.selector_l0110c0000r0);
		list.add(R.drawable.selector_l0110c1101r5);
		list.add(R.drawable.selector_l0110c1101r15);
		list.add(R.drawable.selector_l0110c1101r25);
		list.add(R.drawable.selector_l0110c0101r5);
		list.add(R.drawable.selector_l0110c0101r15);
		list.add(R.drawable.selector_l0110c0101r25);
		list.add(R.drawable.selector_l0110c1100r5);
		list.add(R.drawable.selector_l0110c1100r15);
		list.add(R.drawable.selector_l0110c1100r25);
		list.add(R.drawable.selector_l0110c1001r5);
		list.add(R.drawable.selector_l0110c1001r15);
		list.add(R.drawable.selector_l0110c1001r25);
		list.add(R.drawable.selector_l0110c0100r5);
		list.add(R.drawable.selector_l0110c0100r15);
		list.add(R.drawable.selector_l0110c0100r25);

		list.add(R.drawable.selector_l0110c0001r5);
		list.add(R.drawable.selector_l0110c0001r15);
		list.add(R.drawable.selector_l0110c0001r25);
		list.add(R.drawable.selector_l0110c1000r5);
		list.add(R.drawable.selector_l0110c1000r15);
		list.add(R.drawable.selector_l0110c1000r25);
		return list;
	}

	/**
	 * 10 ids: the c0000r0 entry plus three runs of three, at positions 411 to 420 of getList.
	 */
	public static List<Integer> getList0100() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.l0100c0000r0);
		
		list.add(R.drawable.l0100c1100r5);
		list.add(R.drawable.l0100c1100r15);
		list.add(R.drawable.l0100c1100r25);
		list.add(R.drawable.l0100c0100r5);
		list.add(R.drawable.l0100c0100r15);
		list.add(R.drawable.l0100c0100r25);

		list.add(R.drawable.l0100c1000r5);
		list.add(R.drawable.l0100c1000r15);
		list.add(R.drawable.l0100c1000r25);
		return list;
	}

	/**
	 * Parallel to getList0100 for positions 411 to 420.
	 */
	public static List<Integer> getSelectorList0100() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.selector_l0100c0000r0);
		list.add(R.drawable.selector_l0100c1100r5);
		list.add(R.drawable.selector_l0100c1100r15);
		list.add(R.drawable.selector_l0100c1100r25);
		list.add(R.drawable.selector_l0100c0100r5);
		list.add(R.drawable.selector_l0100c0100r15);
		list.add(R.drawable.selector_l0100c0100r25);

		list.add(R.drawable.selector_l0100c1000r5);
		list.add(R.drawable.selector_l0100c1000r15);
		list.add(R.drawable.selector_l0100c1000r25);
		return list;
	}

	/**
	 * 10 ids, one plus three runs of three, at positions 421 to 430 of getList.
	 */
	public static List<Integer> getList0001() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.l0001c0000r0);
		list.add(R.drawable.l0001c0011r5);
		list.add(R.drawable.l0001c0011r15);
		list.add(R.drawable.l0001c0011r25);
		list.add(R.drawable.l0001c0001r5);
		list.add(R.drawable.l0001c0001r15);
		list.add(R.drawable.l0001c0001r25);
		list.add(R.drawable.l0001c0010r5);
		list.add(R.drawable.l0001c0010r15);
		list.add(R.drawable.l0001c0010r25);
		return list;
	}

	/**
	 * Parallel to getList0001 for positions 421 to 430.
	 */
	public static List<Integer> getSelectorList0001() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.selector_l0001c0000r0);
		list.add(R.drawable.selector_l0001c0011r5);
		list.add(R.drawable.selector_l0001c0011r15);
		list.add(R.drawable.selector_l0001c0011r25);
		list.add(R.drawable.selector_l0001c0001r5);
		list.add(R.drawable.selector_l0001c0001r15);
		list.add(R.drawable.selector_l0001c0001r25);
		list.add(R.drawable.selector_l0001c0010r5);
		list.add(R.drawable.selector_l0001c0010r15);
		list.add(R.drawable.selector_l0001c0010r25);
		return list;
	}

	/**
	 * 10 ids, one plus three runs of three, at positions 431 to 440 of getList.
	 */
	public static List<Integer> getList1000() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.l1000c0000r0);
		list.add(R.drawable.l1000c1010r5);
		list.add(R.drawable.l1000c1010r15);
		list.add(R.drawable.l1000c1010r25);
		list.add(R.drawable.l1000c1000r5);
		list.add(R.drawable.l1000c1000r15);
		list.add(R.drawable.l1000c1000r25);
		list.add(R.drawable.l1000c0010r5);
		list.add(R.drawable.l1000c0010r15);
		list.add(R.drawable.l1000c0010r25);
		return list;
	}

	/**
	 * Parallel to getList1000 for positions 431 to 440.
	 */
	public static List<Integer> getSelectorList1000() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.selector_l1000c0000r0);
		list.add(R.drawable.selector_l1000c1010r5);
		list.add(R.drawable.selector_l1000c1010r15);
		list.add(R.drawable.selector_l1000c1010r25);
		list.add(R.drawable.selector_l1000c1000r5);
		list.add(R.drawable.selector_l1000c1000r15);
		list.add(R.drawable.selector_l1000c1000r25);
		list.add(R.drawable.selector_l1000c0010r5);
		list.add(R.drawable.selector_l1000c0010r15);
		list.add(R.drawable.selector_l1000c0010r25);
		return list;
	}

	/**
	 * 10 ids, one plus three runs of three, and the last family block: positions 441 to 450 of
	 * getList, just before the four misc entries.
	 */
	public static List<Integer> getList0010() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.l0010c0000r0);
		list.add(R.drawable.l0010c0101r5);
		list.add(R.drawable.l0010c0101r15);
		list.add(R.drawable.l0010c0101r25);
		list.add(R.drawable.l0010c0100r5);
		list.add(R.drawable.l0010c0100r15);
		list.add(R.drawable.l0010c0100r25);

		list.add(R.drawable.l0010c0001r5);
		list.add(R.drawable.l0010c0001r15);
		list.add(R.drawable.l0010c0001r25);
		return list;
	}

	/**
	 * Parallel to getList0010 for positions 441 to 450, just before the four selector_ misc
	 * entries.
	 */
	public static List<Integer> getSelectorList0010() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.selector_l0010c0000r0);
		list.add(R.drawable.selector_l0010c0101r5);
		list.add(R.drawable.selector_l0010c0101r15);
		list.add(R.drawable.selector_l0010c0101r25);
		list.add(R.drawable.selector_l0010c0100r5);
		list.add(R.drawable.selector_l0010c0100r15);
		list.add(R.drawable.selector_l0010c0100r25);

		list.add(R.drawable.selector_l0010c0001r5);
		list.add(R.drawable.selector_l0010c0001r15);
		list.add(R.drawable.selector_l0010c0001r25);
		return list;
	}

	/**
	 * An inner, non-static class, so it reads the enclosing dialog's current list field directly.
	 * Swapping that field and calling notifyDataSetChanged is all a stage change needs.
	 */
	class DrawableSelectorAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public DrawableSelectorAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Always reflects whichever list was assigned last: 16 rows on the type stage, or the
			// chosen family's length on the item stage.
			return list.size();
		}

		@Override
		public Integer getItem(int position) {
			// Each row's item is a drawable resource id, which getView uses as the row background.
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0. onItemClick works from position, not from this id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				// Inflated without a parent, so the row is not attached here. The list view adds
				// it after getView returns.
				convertView = inflater.inflate(R.layout.drawable_selector_item, null);

				holder.bg = convertView.findViewById(R.id.Bg);

				// The Holder is stored on the row so later reuse skips the findViewById lookup.
				convertView.setTag(holder);
			} else
				holder = (Holder) convertView.getTag();

			// Called for new and recycled rows alike, so a reused row shows its new drawable and
			// not the one it held before.
			holder.bg.setBackgroundResource(getItem(position));
			// Reapplied on every bind, because setBackgroundResource has just installed a new
			// background drawable.
			holder.bg.getBackground().setColorFilter(main.cf);
			return convertView;
		}

		/**
		 * Caches the row's Bg view, the only view a row binds.
		 */
		class Holder {
			View bg;
		}
	}
}
