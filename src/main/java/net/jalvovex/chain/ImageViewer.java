/*
 * Shows a thread's images full screen in a swipeable pager, with a strip of thumbnails below it,
 * and saves the page on screen. onCreate reads parallel arrays (tim, fname, ext, thumbnail URLs,
 * spoiler flags) from the intent extras and builds full-size URLs from them. When the viewer was
 * not opened from a thread, LoadFromDB re-reads the thread's posts from the local Posts table. In
 * that case a download button can start LoadFromWeb, which fetches the thread JSON, stores each
 * post and rebuilds the arrays. Both adapters index these arrays by position and take their count
 * from listsize, so the arrays must stay equally long and listsize must never exceed them.
 */
package net.jalvovex.chain;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.jalvovex.chain.fragments.GifFragment;
import net.jalvovex.chain.fragments.ImgFragment;
import net.jalvovex.chain.fragments.WebmFragment;
import net.jalvovex.chain.holders.ImgHolder;
import net.jalvovex.chain.misc.ImgViewerLoader;
import net.jalvovex.chain.misc.NameGen;
import net.jalvovex.chain.misc.SaveImage;
import net.jalvovex.chain.misc.SavePathChoserMenu;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageViewer extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener{

	private int chan;
	private String path;
	private String no;
	/**
	 * Full-size image URLs, one per entry of tim; all six arrays are parallel and indexed by page
	 * position.
	 */
	private String url[];
	private String tim[];
	private String fname[];
	private String ext[];
	private String turl[];
	private boolean spoiler[];
	/**
	 * Page and thumbnail count for both adapters; set to url.length once the arrays are filled.
	 */
	int listsize = 1;
	private ImageButton back,save,grid;
	private boolean fromThread;

	private Button start_btn;
	private Gallery imglist;
	/**
	 * Static, so it is shared by every ImageViewer instance and outlives a single opening; the
	 * strip uses it to mark the current thumbnail.
	 */
	private static int index =0;
	private ProgressBar progress_bar;
	private TextView name;

	private ViewPager mPager;
	private ImgTabsAdapter tabsAdapter;

	/**
	 * Each task is created once with the activity, and an AsyncTask can be executed only once; the
	 * start button that runs loadFromWeb is hidden as soon as that task begins.
	 */
	private LoadFromDB loadFromDB = new LoadFromDB();
	private LoadFromWeb loadFromWeb = new LoadFromWeb();

	String cashe_path = null;
	/**
	 * One loader shared by all instances; initImageLoader configures it on each onCreate.
	 */
	public static ImgViewerLoader imageloader = ImgViewerLoader.getInstance_2();
	static DisplayImageOptions displayImageOptions;

	public static final String KEY_FROMTHREAD = "from_thread";
	public static final String KEY_CHAN = "chan";
	public static final String KEY_INDEX = "index";
	public static final String KEY_PATH="path";
	public static final String KEY_TIM="tim";
	public static final String KEY_CASHE_PATH="cashe_path";
	public static final String KEY_TNO="tno";
	public static final String KEY_THUMB_URL="thumb_url";
	public static final String KEY_FNAME="fname";
	public static final String KEY_EXT="ext";
	public static final String KEY_SPOILER = "spoiler";
	public static final String KEY_DIMENSIONS = "dimensions";
	public static final String KEY_SIZE = "size";
	
	boolean active = false;
	/**
	 * Thumbnail edge in pixels for the strip, replaced in onCreate from the configured item size.
	 */
	int thumb_size=100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (main.screen_awake) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imageviewer_layout);

		initImageLoader();

		start_btn = (Button)findViewById(R.id.StartDownload);
		progress_bar = (ProgressBar)findViewById(R.id.ProgressBar);
		imglist = (Gallery)findViewById(R.id.ImgListContainer);
		mPager = (ViewPager)findViewById(R.id.ImgViewPager); 
		back = (ImageButton)findViewById(R.id.BackButton); 
		save = (ImageButton)findViewById(R.id.SaveButton);
		grid = (ImageButton)findViewById(R.id.GridButton);
		name = (TextView)findViewById(R.id.ImgNameTextView);
		
		findViewById(R.id.Bg).setBackgroundColor(main.bg_color);
		findViewById(R.id.Bg2).setBackgroundColor(main.bg_color_trans);
		findViewById(R.id.TopMenu).getBackground().setColorFilter(main.cf);
		findViewById(R.id.Container).setBackgroundColor(main.bg_color_trans);
		name.setTextColor(main.text_color);
		back.setImageResource(main.back_button);
		back.getBackground().setColorFilter(main.cf);
		save.setImageResource(main.save_button);
		save.getBackground().setColorFilter(main.cf);
		grid.setImageResource(main.grid_button);
		grid.getBackground().setColorFilter(main.cf);
		start_btn.setTextColor(main.text_color);
		start_btn.getBackground().setColorFilter(main.cf);
		
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		grid.setOnClickListener(this);
		start_btn.setOnClickListener(this);

		tabsAdapter = new ImgTabsAdapter(getSupportFragmentManager());
		listAdapter = new ImgListAdapter(this);

		imglist.setOnItemClickListener(this);
		mPager.setOnPageChangeListener(this);

		save.setOnLongClickListener(new SavePathChoserMenu(this,true));

		// getExtras() is used without a null check, so the starting intent must carry these
		// extras, with tim, fname and ext as arrays of equal length.
		chan = getIntent().getExtras().getInt(KEY_CHAN);
		path = getIntent().getExtras().getString(KEY_PATH);
		no = getIntent().getExtras().getString(KEY_TNO);
		cashe_path = this.getCacheDir().getPath();
		tim = getIntent().getExtras().getStringArray(KEY_TIM);
		fname = getIntent().getExtras().getStringArray(KEY_FNAME);
		ext = getIntent().getExtras().getStringArray(KEY_EXT);
		spoiler = getIntent().getExtras().getBooleanArray(KEY_SPOILER);
		fromThread = getIntent().getExtras().getBoolean(KEY_FROMTHREAD);
		index = getIntent().getExtras().getInt(KEY_INDEX);
		turl = getIntent().getExtras().getStringArray(KEY_THUMB_URL);
		url = new String[tim.length];
		// Each full-size URL is built from the post's tim and extension for this board and path.
		for (int i=0;i<tim.length;i++) url[i]=Tools.getImgUrl(chan, path, tim[i], ext[i]);
		listsize = url.length;
		// Clamps a bad start position: with three images, an index of 5 or -1 becomes 0.
		if ((index<0)||(index>=listsize)) index = 0;
		
		thumb_size = Tools.getThumbSize(50, main.img_list_item_size);
		
		// Clearing the adapter first makes the pager drop any pages it held before the new adapter
		// is attached.
		mPager.setAdapter(null);
		mPager.setAdapter(tabsAdapter);
		
		name.setText(fname[index]+ext[index]);
		
		// Opened from a thread, the intent arrays are used as they are and no task runs; otherwise
		// the posts are reloaded from the database in the background.
		if (fromThread){
			// With a single image, the strip, grid button, progress bar and download button are
			// all hidden.
			if (listsize<=1){ //single image
				imglist.setAdapter(null);

				progress_bar.setVisibility(ProgressBar.GONE);
				start_btn.setVisibility(Button.GONE);

				imglist.setVisibility(Gallery.GONE);
				grid.setVisibility(ImageButton.GONE);
			} else { 
				//multiple images
				imglist.setAdapter(listAdapter);

				progress_bar.setVisibility(ProgressBar.GONE);
				start_btn.setVisibility(Button.GONE);

				imglist.setVisibility(Gallery.VISIBLE);
				grid.setVisibility(ImageButton.VISIBLE);
				mPager.setCurrentItem(index);
			}
		} else {
			loadFromDB.execute();
		}
	}

	/**
	 * Sets up the shared loader with a 2 MB memory cache that keeps one size per image and a 128
	 * MB disc cache size. Files go in an img folder under the app cache, named by NameGen. It uses
	 * three download threads just below normal priority, and placeholder and error drawables by
	 * default.
	 */
	private void initImageLoader(){
		displayImageOptions = new DisplayImageOptions
				.Builder()
				.showImageOnLoading(R.drawable.transparent)
				.showImageForEmptyUri(R.drawable.error_light)
				.showImageOnFail(R.drawable.error_light)
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.build();

		ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.memoryCacheExtraOptions(5000, 5000)
		.threadPoolSize(3)
		.threadPriority(Thread.NORM_PRIORITY - 1)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCacheSize(2 * 1024 * 1024)
		.discCacheSize(128 * 1024 * 1024)
		.discCache(new UnlimitedDiscCache(new File(getCacheDir(), "img"), new NameGen()))
		.imageDownloader(new BaseImageDownloader(getApplicationContext()))
		.defaultDisplayImageOptions(displayImageOptions)
		.writeDebugLogs()
		.build();

		imageloader.init(imageLoaderConfiguration);
	}

	/**
	 * Toggles the translucent backdrop and the controls container together, keyed on the
	 * backdrop's current visibility.
	 */
	public void HideShow(){
		if (findViewById(R.id.Bg2).getVisibility()==View.VISIBLE){
			findViewById(R.id.Bg2).setVisibility(View.GONE);
			findViewById(R.id.Container).setVisibility(View.GONE);
		} else {
			findViewById(R.id.Bg2).setVisibility(View.VISIBLE);
			findViewById(R.id.Container).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// active gates the tasks' UI updates so they skip view changes while the activity is
		// stopped.
		active = true;
		// If the shared loader is not configured, the layout is inflated again.
		if (!imageloader.isInited()) {
			setContentView(R.layout.imageviewer_layout);
		}
		if (main.ga_enabled) EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		active = false;
		if (main.ga_enabled) EasyTracker.getInstance(this).activityStop(this);
	}
	
	ImageViewer getThis(){
		return this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Rebuilds the parallel arrays from the cached posts of one thread and runs on LoadFromDB's
	 * background thread. Each row's fifth column is parsed as post JSON, the same JSON LoadFromWeb
	 * stores, and only posts with tim or filename add an entry. Errors are printed, the arrays
	 * stay as they were, and the cursor is closed in every case.
	 */
	public void getImgsFromDB(int chan, String path, String tno){
		Cursor c = null;
		try{
			c = main.getDB().rawQuery("SELECT * FROM Posts WHERE chan=? AND path=? AND tno=?",
					new String[]{String.valueOf(chan), String.valueOf(path), String.valueOf(tno)});
			if (c!=null){
				if ((c.moveToFirst())&&(c.getCount()>0)){
					List<String> tim_t = new ArrayList<String>();
					List<String> fname_t = new ArrayList<String>();
					List<String> ext_t = new ArrayList<String>();
					List<Boolean> spoiler_t = new ArrayList<Boolean>();
					List<String> turl_t = new ArrayList<String>();
					JSONObject json;
					do{
						json = new JSONObject(c.getString(4));
						if ((json.has("tim"))||(json.has("filename"))){
							if ((json.has("tim"))||(json.has("filename"))){
								fname_t.add(json.getString("filename"));
								String tmp;
								// On 4chan the stored name is the numeric tim; other boards use
								// the posted filename in its place.
								if (chan==main.CHAN_4CHAN) tmp=json.getString("tim");
									else tmp=json.getString("filename");
								tim_t.add(tmp);
								ext_t.add(json.getString("ext"));
								if (json.has("spoiler")) spoiler_t.add(true);
								else spoiler_t.add(false);
								// A 420chan image no larger than 256x200 serves as its own
								// thumbnail, so a 200x150 post gets the full-size URL while a
								// 300x150 one gets the board's thumbnail URL.
								if ((chan==main.CHAN_420CHAN)&&(json.getInt("w")<=256)&&(json.getInt("h")<=200)){
									turl_t.add(Tools.getImgUrl(chan, path, tmp, json.getString("ext")));
								} else turl_t.add(Tools.getThumbUrl(chan, path, tmp));
							}
						}
					}
					while (c.moveToNext());
					// The arrays are swapped on the UI thread, where the adapters read them, and
					// before onProgressUpdate takes listsize from url.length.
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							tim = tim_t.toArray(tim);
							fname = fname_t.toArray(fname);
							ext = ext_t.toArray(ext);
							turl = turl_t.toArray(turl);
							// spoiler_t has one entry per image, like the other four lists, so url
							// and spoiler are built to that same length.
							boolean[] spoiler_tt = new boolean[spoiler_t.size()];
							String[] url_t = new String[spoiler_t.size()];
							for (int i=0;i<spoiler_t.size();i++) {
								spoiler_tt[i]=spoiler_t.get(i);
								url_t[i]=Tools.getImgUrl(chan, path, tim[i], ext[i]);
							}
							spoiler = spoiler_tt;
							url = url_t;
						}
					});
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			if (c!=null) c.close();
		}
	}

	private ImgListAdapter listAdapter;

	/**
	 * Makes the pager rebuild every page, since getItemPosition reports each old page as gone.
	 */
	public void refresh(){
		tabsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Keeps the pager and the static index on the tapped thumbnail.
		mPager.setCurrentItem(position);
		index = position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.SaveButton:
			StartDownload(SaveImage.getChainFolderPath().toString());
			break;
		case R.id.BackButton:
			finish();
			break;
		case R.id.GridButton:
			// Opens ImageDownloader for the whole thread, passing only board, path and thread
			// number.
			Intent i = new Intent(getApplicationContext(), ImageDownloader.class);
			i.putExtra(KEY_CHAN, chan);
			i.putExtra(KEY_PATH, path);
			i.putExtra(KEY_TNO, no);
			startActivity(i);
			break;
		case R.id.StartDownload:
			loadFromWeb.execute();
			break;
		}
	}

	class ImgTabsAdapter extends FragmentStatePagerAdapter{

		public ImgTabsAdapter(FragmentManager fm) {
			super(fm);
		}


		@Override
		public Fragment getItem(int position) {
				// Picks the fragment by extension, ignoring case: .webm gets the video fragment,
				// .gif the animated one, and anything else the still-image fragment.
				return (ext[position].equalsIgnoreCase(".webm")) ? 
						WebmFragment.getInstance(url[position], tim[position], ext[position]) : 
						(ext[position].equalsIgnoreCase(".gif")) ?
							GifFragment.getInstance(url[position], tim[position], ext[position]) :
								ImgFragment.getInstance(url[position], tim[position], ext[position]);
		}

		@Override
		public int getCount() {
			// Must not exceed the arrays' length, since getItem indexes them directly.
			return listsize;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return fname[position]+ext[position];
		}

		@Override
		public int getItemPosition(Object object) {
			// pages are always recreated when the data set changes
			return POSITION_NONE;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Refreshing the strip lets getView redraw the highlight for the newly selected position.
		imglist.setSelection(position);
		listAdapter.notifyDataSetChanged();
		name.setText(fname[position]+ext[position]);
		index=position;
	}

	class ImgListAdapter extends BaseAdapter{
		LayoutInflater mInflater;

		public ImgListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return listsize;
		}

		@Override
		public Object getItem(int position) {
			return "";
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImgHolder holder;
			// Rows are recycled; the holder caches the two child views so their lookup runs once
			// per inflated row.
			if (convertView==null){
				convertView = mInflater.inflate(R.layout.imglistitem, null);
				holder = new ImgHolder();
				holder.imgbtnbg = (RelativeLayout) convertView.findViewById(R.id.ImgListItemBg);
				holder.imgbtn = (ImageView) convertView.findViewById(R.id.ImgListItem);
				convertView.setTag(holder);
			} else {
				holder = (ImgHolder) convertView.getTag();
			}
			// The current image's background is opaque (alpha 255); every other thumbnail is
			// dimmed to alpha 100.
			if (position==index) {
				holder.imgbtnbg.setBackgroundResource(main.popup_bg);
				holder.imgbtnbg.getBackground().setAlpha(255);
			} else {
				holder.imgbtnbg.setBackgroundResource(main.popup_bg);
				holder.imgbtnbg.getBackground().setAlpha(100);
			}
			holder.imgbtnbg.getBackground().setColorFilter(main.cf);
			holder.imgbtn.getLayoutParams().width=thumb_size;
			holder.imgbtn.getLayoutParams().height=thumb_size;
			// Spoilered images show a board-specific placeholder instead of loading the thumbnail.
			if (spoiler[position]){
				holder.imgbtn.setImageResource(Tools.getSpoilerImage(path));
			} else {
				imageloader.displayImage(turl[position], holder.imgbtn);
			}
			return convertView;
		}

	}

	/**
	 * Saves only the current page into savepath; the file is named by the posted filename or by
	 * tim, based on the setting.
	 */
	public void StartDownload(String savepath){
		// SaveImage takes arrays of names and URLs; here each holds a single entry.
		String filename[] = new String[1]; 
		String imgs[] = new String[1];
		// The pager's current page, not the static index, decides which image is saved.
		int i =mPager.getCurrentItem();

		if (main.OriginalFileName) filename[0]=fname[i]+ext[i];
		else filename[0]=tim[i]+ext[i];
		imgs[0] = url[i];

		new SaveImage(getThis(), savepath, filename, imgs, false).execute();
	}

	class LoadFromDB extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			getImgsFromDB(ImageViewer.this.chan, ImageViewer.this.path, ImageViewer.this.no);
			publishProgress();
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			// listsize is updated here on the UI thread, not in doInBackground, so the adapters
			// never see a count larger than the arrays they index; the arrays themselves were
			// swapped just before, on the UI thread too.
			super.onProgressUpdate(values);
			listsize = url.length;
			if (active) tabsAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try{
				if (active){
					// Setting the adapter again makes the pager rebuild its pages from the
					// reloaded arrays.
					mPager.setAdapter(tabsAdapter);
					if (listsize<=1){ //single image
						imglist.setAdapter(null);

						progress_bar.setVisibility(ProgressBar.GONE);
						// The download button can appear only in this branch, which lets the user
						// fetch the thread from the web when the cache held at most one image.
						if (fromThread) start_btn.setVisibility(Button.GONE);
						else start_btn.setVisibility(Button.VISIBLE);

						imglist.setVisibility(Gallery.GONE);
						grid.setVisibility(ImageButton.GONE);
					} else { 
						//multiple images
						imglist.setAdapter(listAdapter);

						progress_bar.setVisibility(ProgressBar.GONE);
						start_btn.setVisibility(Button.GONE);

						imglist.setVisibility(Gallery.VISIBLE);
						grid.setVisibility(ImageButton.VISIBLE);
						mPager.setCurrentItem(index);
					}
				}
			} catch (Exception e){
			}
		}
	}

	class LoadFromWeb extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (active){
				imglist.setVisibility(View.GONE);
				grid.setVisibility(ImageButton.GONE);
				progress_bar.setVisibility(ProgressBar.VISIBLE);
				start_btn.setVisibility(Button.GONE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				String tim_tmp;
				String threadUrl = Tools.getThreadUrl(chan, path, no);
				// The thread's JSON comes from its thread URL with .json appended, and the
				// response must hold a posts array.
				JSONObject thread = new JSONObject(Tools.getJSONFromUrl(threadUrl+".json"));

				JSONArray json_posts = thread.getJSONArray("posts");
				JSONObject p;

				List<String> tim_t = new ArrayList<String>();
				List<String> fname_t = new ArrayList<String>();
				List<String> ext_t = new ArrayList<String>();
				List<Boolean> spoiler_t = new ArrayList<Boolean>();
				List<String> turl_t = new ArrayList<String>();
				ContentValues values;

				for (int i=0;i<json_posts.length();i++){
					p = json_posts.getJSONObject(i);

					// Every post, with or without an image, is inserted into Posts under board,
					// path, thread and post number; getImgsFromDB later reads these rows back.
					values = new ContentValues();
					values.put("chan", chan);
					values.put("path", path);
					values.put("tno", no);
					values.put("no", p.getString("no"));
					values.put("json", p.toString());
					main.getDB().insert("Posts", null, values);

					if ((p.has("tim"))||(p.has("filename"))){
						fname_t.add(p.getString("filename"));
						if (chan==main.CHAN_4CHAN) tim_tmp=p.getString("tim");
							else tim_tmp=p.getString("filename");
						tim_t.add(tim_tmp);
						ext_t.add(p.getString("ext"));
						if (p.has("spoiler")) spoiler_t.add(true);
						else spoiler_t.add(false);
						if ((chan==main.CHAN_420CHAN)&&(p.getInt("w")<=256)&&(p.getInt("h")<=200)){
							turl_t.add(Tools.getImgUrl(chan, path, tim_tmp, p.getString("ext")));
						} else turl_t.add(Tools.getThumbUrl(chan, path, tim_tmp));
					}
				}

				// Swapped on the UI thread, like the database load's arrays, before onPostExecute.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						tim = tim_t.toArray(tim);
						fname = fname_t.toArray(fname);
						ext = ext_t.toArray(ext);
						turl = turl_t.toArray(turl);
						boolean[] spoiler_tt = new boolean[spoiler_t.size()];
						String[] url_t = new String[spoiler_t.size()];
						for (int i=0;i<spoiler_t.size();i++) {
							spoiler_tt[i]=spoiler_t.get(i);
							url_t[i]=Tools.getImgUrl(chan, path, tim[i], ext[i]);
						}
						spoiler = spoiler_tt;
						url = url_t;
					}
				});
			}
			catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try{
				if (active){
					// Runs after the swap posted from doInBackground, since both go through the
					// main thread's queue in that order, so url already holds the fetched entries.
					listsize = url.length;
					mPager.setAdapter(tabsAdapter);
					// Two or more images show the strip and grid button; one image or none hides
					// both.
					if (listsize>1){
						imglist.setAdapter(listAdapter);
						imglist.setVisibility(View.VISIBLE);
						grid.setVisibility(View.VISIBLE);
					} else if 
					(listsize==1)
					{
						imglist.setAdapter(null);
						imglist.setVisibility(View.GONE);
						grid.setVisibility(View.GONE);
					}
						else
					{
						imglist.setAdapter(null);
						imglist.setVisibility(Gallery.GONE);
						grid.setVisibility(ImageButton.GONE);
					}
					// The progress bar and download button are hidden whatever the outcome, so the
					// fetch cannot be started a second time.
					progress_bar.setVisibility(View.GONE);
					start_btn.setVisibility(View.GONE);
				}
			} catch (Exception e){
			}
		}
	}

}
