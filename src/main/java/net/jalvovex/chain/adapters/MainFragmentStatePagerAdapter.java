/*
 * Holds a mutable list of fragments that a FragmentStatePagerAdapter turns into pages, with each
 * page's title read from its fragment's "Title" argument. add and remove only edit the list.
 * Returning POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged.
 */
package net.jalvovex.chain.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
	private List<Fragment> list = new ArrayList<>();

	public MainFragmentStatePagerAdapter(FragmentManager fm, List<Fragment> flist) {
		super(fm);
		// The caller's list is kept by reference, so later changes to it show in the pager.
		list = flist;
	}

	@Override
	public Fragment getItem(int i) {
		// Out-of-range indexes are clamped to the last page: 7 with 3 pages reads index 2. Only an
		// empty list gives null.
		if (i >= getCount() || i < 0){
			if(getCount() == 0){
				return null;
			}
			i = getCount()-1;
		}
		return list.get(i);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return list.get(position).getArguments().getString("Title");
	}
	
	public Fragment get(int i) {
		if (i >= list.size() ){
			if(list.size() == 0){
				return null;
			}
			i = 0;
		}
		return list.get(i);
	}
	
	public Fragment remove(int i) {
		return list.remove(i);
	}

	public void add(Fragment f) {
		list.add(f);
	}
	
	public void add(int i, Fragment f) {
		list.add(i,f);
	}
	
	public int size(){
		return list.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
	    return POSITION_NONE;
	}
}
