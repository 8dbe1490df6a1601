/*
 * Lists the theme files in the theme folder as rows of title text, each tinted with the app's
 * current colour filter and text colour. The file list is read once, in the constructor, so files
 * added later only appear in a new adapter.
 */
package net.jalvovex.chain.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.jalvovex.chain.R;
import net.jalvovex.chain.dialogs.SaveCurrentThemeDialog;
import net.jalvovex.chain.main;

public class ThemeChoserAdapter extends BaseAdapter{

	List<File> list = new ArrayList<File>();
	LayoutInflater inflater;
	Context context;
	
	public ThemeChoserAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
		
		// Any regular file whose name contains ".chaintheme" anywhere is listed, in the order that
		// listFiles returns.
		for(File f: SaveCurrentThemeDialog.getThemeFolder().listFiles()){
			if(f.isFile() && f.getName().contains(".chaintheme")){
				list.add(f);
			}
		}
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public File getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	class Holder{
		LinearLayout bg;
		TextView title;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int i, View v, ViewGroup vg) {
		Holder holder;
		
		if(v == null){
			v = inflater.inflate(R.layout.sort_by_dialog_item, null);
			
			holder = new Holder();
			holder.bg = (LinearLayout) v.findViewById(R.id.Bg);
			holder.title = (TextView) v.findViewById(R.id.title);
			v.setTag(holder);
		}else{
			holder = (Holder) v.getTag();
		}
		
		// Colours are set on every bind, not only when a row is built, so reused rows also get the
		// current values.
		holder.bg.getBackground().setColorFilter(main.cf);
		holder.title.setTextColor(main.text_color);
		
		holder.title.setText(getItem(i).getName());
		
		return v;
	}
	
}
