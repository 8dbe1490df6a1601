/*
 * Lets the user browse external storage for an image and returns the chosen file to the calling
 * activity. onCreate restores the last folder and view mode from preferences, reads theme colors
 * and icons, configures the shared image loader, then binds one adapter to either the list or the
 * grid and fills it through ChangePath. The adapter and the activity share the list field, whose
 * first entry is always a "..." placeholder for going up. Tapping a file sets RESULT_OK with the
 * file's Uri, saves the folder and mode, and finishes.
 */
package net.jalvovex.chain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.jalvovex.chain.holders.FileHolder;
import net.jalvovex.chain.misc.FileManagerLoader;

public class FilePicker extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener
{
	ListView listview;
	GridView gridview;
	TextView path;
	FilePickerAdapter adapter;
	ImageButton ListGridButton;
	/**
	 * Picks list or grid mode; restoreState overwrites it, the toggle button flips it, and getView
	 * and getImageThumb both read it.
	 */
	boolean isList=true;
	boolean phone=true;
	/**
	 * Backing data for the adapter; index 0 holds the "..." entry that ChangePath adds, so real
	 * entries start at 1.
	 */
	List<File> list=new ArrayList<File>();
	/**
	 * Starting folder only until restoreState replaces pathfile with the saved path, which falls
	 * back to the same external storage root.
	 */
	String phonepath=Environment.getExternalStorageDirectory().getAbsolutePath();
	File pathfile=new File(phonepath);
	int sec_color=Color.WHITE;
	int bg=Color.BLACK;
	int text_color=Color.WHITE;
	/**
	 * Drawable ids that SetIds sets; the light set is the default until preferences are read.
	 */
	int selector=R.drawable.selector;
	int bottom_line=R.drawable.line_bottom;
	int folder_icon=R.drawable.folder_light;
	int list_icon=R.drawable.list_light;
	int grid_icon=R.drawable.grid_light;
	int img_icon=R.drawable.img_light;
	/**
	 * Shared by every instance; onCreate calls init on it with a fresh configuration each time the
	 * activity is created.
	 */
	static FileManagerLoader loader=FileManagerLoader.getInstance_2();
	/**
	 * Built in onCreate with img_icon as its placeholder, so it follows the light or dark icon
	 * choice.
	 */
	static DisplayImageOptions options;
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start and stop are paired through onStart and onStop, and both are skipped
		// while main.ga_enabled is false.
		if(main.ga_enabled)
			EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		if(main.ga_enabled)
			EasyTracker.getInstance(this).activityStop(this);
	}
	/**
	 * Reads theme colors and the icon set from default preferences; colors never set fall back to
	 * fixed ARGB values.
	 */
	void SetIds()
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
		bg=prefs.getInt("maincolor_picker", getResources().getColor(R.color.Black));
		sec_color=prefs.getInt("seccolor_picker", 0xffcc0000);
		text_color=prefs.getInt("textcolor_picker", 0xffffffff);
		if(prefs.getBoolean("icons_light", true))
			SetButtonsLight();
		else
			SetButtonsDark();
		selector=R.drawable.selector;
		bottom_line=R.drawable.line_bottom;
	}
	void SetButtonsLight()
	{
		folder_icon=R.drawable.folder_light;
		list_icon=R.drawable.list_light;
		grid_icon=R.drawable.grid_light;
		img_icon=R.drawable.img_light;
	}
	void SetButtonsDark()
	{
		folder_icon=R.drawable.folder_dark;
		list_icon=R.drawable.list_dark;
		grid_icon=R.drawable.grid_dark;
		img_icon=R.drawable.img_dark;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_picker);
		// restoreState must run before ChangeListGrid and ChangePath below, which use the restored
		// isList and pathfile; SetIds must run before the options are built, because they use
		// img_icon.
		restoreState();
		SetIds();
		findViewById(R.id.Bg).setBackgroundColor(bg);
		// The same image stands in while loading, for an empty URI and on failure, and results are
		// cached in memory and on disk.
		options=new DisplayImageOptions.Builder()
		.showImageOnLoading(img_icon)
		.showImageForEmptyUri(img_icon)
		.showImageOnFail(img_icon)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.build();
		// Three worker threads below normal priority, a 2 MB memory cache that keeps one size per
		// image, and a 128 MB disc cache.
		ImageLoaderConfiguration configuration=new ImageLoaderConfiguration.Builder(getApplicationContext())
		.threadPoolSize(3)
		.threadPriority(Thread.NORM_PRIORITY-1)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCacheSize(2*1024*1024)
		.discCacheSize(128*1024*1024)
		.imageDownloader(new BaseImageDownloader(getApplicationContext()))
		.defaultDisplayImageOptions(options)
		.build();
		loader.init(configuration);
		TextView title=(TextView)findViewById(R.id.title);
		path=(TextView)findViewById(R.id.title0);

		title.setTextColor(text_color);
		ListGridButton=(ImageButton)findViewById(R.id.ChangeType);
		ListGridButton.setBackgroundResource(selector);
		ListGridButton.getBackground().setColorFilter(main.cf);
		ListGridButton.setOnClickListener(this);

		path.setText(pathfile.getPath());
		path.setTextColor(text_color);
		path.getBackground().setColorFilter(main.cf);
		listview=(ListView)findViewById(R.id.List);
		listview.setOnItemClickListener(this);
		listview.setSelector(selector);

		gridview=(GridView)findViewById(R.id.Grid);
		gridview.setOnItemClickListener(this);
		gridview.setSelector(selector);

		adapter=new FilePickerAdapter(this);
		// ChangeListGrid attaches the adapter to one view, and ChangePath then fills the list that
		// adapter reads.
		ChangeListGrid();
		ChangePath(pathfile);
	}
	/**
	 * Attaches the adapter to the visible view and detaches it from the hidden one, so only one
	 * view asks for rows; the button shows the icon of the mode it would switch to.
	 */
	void ChangeListGrid()
	{
		if(isList)
		{
			listview.setAdapter(adapter);
			gridview.setAdapter(null);
			listview.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.GONE);
			ListGridButton.setImageResource(grid_icon);
		}
		else
		{
			gridview.setAdapter(adapter);
			listview.setAdapter(null);
			listview.setVisibility(View.GONE);
			gridview.setVisibility(View.VISIBLE);
			ListGridButton.setImageResource(list_icon);
		}
	}
	@Override
	public void onClick(View v)
	{
		// Only the mode toggle is handled; other ids fall through the switch with no effect.
		switch (v.getId())
		{
		case R.id.ChangeType:
			isList=!isList;
			ChangeListGrid();
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> adapterview, View v, int index, long id)
	{
		// Row 0 is the "..." entry; at the file system root getParentFile returns null, and
		// ChangePath then leaves the folder unchanged.
		if(index==0)
		{
			ChangePath(pathfile.getParentFile());
		}
		else
		{
			// A file is returned as the result, while a folder is opened in place.
			if(adapter.getItem(index).isFile())
			{
				Intent i=new Intent();
				i.setData(Uri.fromFile(adapter.getItem(index)));
				setResult(RESULT_OK, i);
				Log.i("data",i.getData().toString());
				// The folder and mode are saved only when a file is chosen, so the next picker
				// opens where the last successful pick happened.
				saveState();
				finish();
				adapter.notifyDataSetChanged();
			}
			else
			{
				ChangePath(adapter.getItem(index));
			}
		}
	}
	/**
	 * Each value is written with its own edit and commit; restoreState reads both keys back on the
	 * next onCreate.
	 */
	void saveState()
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putString("FilePickerPath", pathfile.getAbsolutePath()).commit();
		prefs.edit().putBoolean("FilePickerIsList", isList).commit();
	}
	void restoreState()
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
		// A saved folder that no longer exists still becomes pathfile; listFiles then returns null
		// and only the "..." entry shows.
		pathfile=new File(prefs.getString("FilePickerPath", Environment.getExternalStorageDirectory().getAbsolutePath()));
		isList=prefs.getBoolean("FilePickerIsList", true);
	}
	void ChangePath(File newpath)
	{
		// A null target is ignored, which keeps the current folder when going up from the root.
		if(newpath!=null && pathfile!=null)
		{
			// Built from the absolute path, so getParentFile later walks up real folders, for
			// example from "/sdcard/Pictures" to "/sdcard".
			pathfile=new File(newpath.getAbsolutePath());
			list.clear();
			// The adapter is told the list is empty before it is refilled below.
			adapter.notifyDataSetChanged();
			// Placeholder kept at index 0; onItemClick treats that index as going up, whatever its
			// name.
			list.add(new File("..."));
			// listFiles() returns null for missing or unreadable directories
			File[] files=pathfile.listFiles();
			if(files!=null)
				for(File item:files)
					if(!item.isHidden())
						if(!item.isDirectory())
						{
							// This filter ignores case, like the adapter, so "IMG.JPG" is listed too.
							// Folders are always listed unless they are hidden.
							if(item.getName().matches("(?i).*\\.(jpg|jpeg|gif|png|webm)"))
								list.add(item);
						}
						else
							list.add(item);
			adapter.notifyDataSetChanged();
			path.setText(pathfile.getPath());
		}
	}
	/**
	 * Decodes a downscaled bitmap: the first pass reads only the size, then inSampleSize is the
	 * longer side divided by 25 in list mode or 50 in grid mode. For a 1000x600 image in list mode
	 * s is 40, which BitmapFactory rounds down to 32, giving about 31 by 19 pixels; sides under 25
	 * give 0, which it treats as 1.
	 */
	Bitmap getImageThumb(String file)
	{
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(file, options);
		int iw=options.outWidth;
		int ih=options.outHeight;
		int s=1;
		if(isList)
			if(iw > ih)
				s=iw/25;
			else
				s=ih/25;
		else
			if(iw > ih)
				s=iw/50;
			else
				s=ih/50;
		BitmapFactory.Options opt=new BitmapFactory.Options();
		opt.inSampleSize=s;
		return BitmapFactory.decodeFile(file, opt);
	}
	/**
	 * Rows come straight from the activity's list, so every change to that list must be followed
	 * by notifyDataSetChanged.
	 */
	class FilePickerAdapter extends BaseAdapter
	{
		LayoutInflater inflater;
		public FilePickerAdapter(Context context)
		{
			inflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount()
		{
			return list.size();
		}
		@Override
		public File getItem(int position)
		{
			return list.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		@Override
		public View getView(final int position, View v, ViewGroup vg)
		{
			// A new row is inflated on every call instead of reusing convertView, so the layout
			// always matches the current isList mode.
			FileHolder holder=new FileHolder();
			if(isList)
				v=inflater.inflate(R.layout.file_picker_item, null);
			else
				v=inflater.inflate(R.layout.file_picker_grid_item, null);

			holder.bg=(RelativeLayout)v.findViewById(R.id.Bg);
			holder.img=(ImageView)v.findViewById(R.id.Img);
			holder.title=(TextView)v.findViewById(R.id.title);

			holder.bg.getBackground().setColorFilter(main.cf);

			holder.title.setText(getItem(position).getName());
			holder.title.setTextColor(text_color);
			holder.title.setMaxLines(1);
			
			// Folders get the themed icon; files get a thumbnail only for jpg, jpeg, png and gif,
			// so a listed webm row shows just its name.
			if(getItem(position).isDirectory())
			{
				holder.img.setImageResource(folder_icon);
				holder.img.setVisibility(View.VISIBLE);
			}
			else
			{
				String file=getItem(position).getAbsolutePath();
				// The extension is taken after the last dot of the full path, so "/sdcard/IMG.PNG"
				// gives "PNG", which matches ignoring case; with no dot, lastIndexOf gives -1 and
				// the whole path is compared.
				int dotposition=file.lastIndexOf(".");
				String ext=file.substring(dotposition+1, file.length());
				if(ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("jpeg"))
				{
					holder.img.setVisibility(View.VISIBLE);
					// The loader decodes asynchronously with the options from onCreate, showing
					// img_icon until the file is ready.
					loader.displayImage("file://"+file, holder.img);
				}
				else
				{
					holder.img.setVisibility(View.GONE);
				}
			}
			return v;
		}
	}
}
