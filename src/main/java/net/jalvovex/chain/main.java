/*
 * Runs the app's single tabbed screen: a ViewPager whose pages are home, board, catalog, thread,
 * watch-list and history fragments, all held in one MainFragmentStatePagerAdapter, mirrored by a
 * drawer list of tabs and driven by a bar of buttons. onCreate opens the SQLite database, sets up
 * two image loaders and calls init to build the views; onStart restores the saved tab session and
 * starts a timer that pokes every thread tab's auto-updater each second. Each open, close and
 * convert operation edits the adapter, refreshes the drawer list and title strip, then rewrites
 * the Session table through UpdateSession, so the tab set survives restarts. Most fragment
 * callbacks are forwarded to the fragment on the current page after its "Type" argument is
 * checked. Theme, layout and behaviour settings live in public static fields, and the static
 * context gives static code a handle on the running activity.
 */
package net.jalvovex.chain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import net.jalvovex.chain.adapters.MainFragmentStatePagerAdapter;
import net.jalvovex.chain.dialogs.AddTabDialog;
import net.jalvovex.chain.dialogs.BoardsManager;
import net.jalvovex.chain.dialogs.PassLoginDialog;
import net.jalvovex.chain.dialogs.SaveCurrentThemeDialog;
import net.jalvovex.chain.fragments.BoardFragment;
import net.jalvovex.chain.fragments.CatalogFragment;
import net.jalvovex.chain.fragments.HomeFragment;
import net.jalvovex.chain.fragments.ThreadFragment;
import net.jalvovex.chain.fragments.WHFragment;
import net.jalvovex.chain.holders.TabHolder;
import net.jalvovex.chain.misc.FlagLoader;
import net.jalvovex.chain.misc.NameGen;
import net.jalvovex.chain.quicksettings.QuickSettingsActivity;

/**
 * The activity is also the click, long-click and page-change listener and implements the callback
 * interface of every fragment type, routing each callback to the fragment on the current page.
 */
public class main extends FragmentActivity implements View.OnClickListener, View.OnLongClickListener,
		ViewPager.OnPageChangeListener, BoardFragment.iBoardFragment,
        CatalogFragment.iCatalogFragment, ThreadFragment.iThreadFragment,
        WHFragment.iWHFragment, HomeFragment.iHomeFragment {
	/**
	 * Platform SDK level, captured once when the class loads.
	 */
	public static final int API_LVL = Build.VERSION.SDK_INT;
	/**
	 * Site ids stored in each tab's "chan" argument and in the chan column of Boards;
	 * setMenuButtonsVisibility hides the reply button on any tab whose chan is not CHAN_4CHAN.
	 */
	public static final int CHAN_ALL = 0, CHAN_4CHAN = 1, CHAN_420CHAN = 2;
	/**
	 * Set in the constructor, onCreate and onResume to this activity; getMainActivity and
	 * IsActivityFinishing cast it back, so it has to hold an instance of this class when they are
	 * called.
	 */
	public static Context context;
	/**
	 * Created under the app cache directory in onCreate and used as the disc cache folder of the
	 * main image loader.
	 */
	public static File imgdir;
	public static RelativeLayout.LayoutParams post_lp_full, post_lp_norm;
	/**
	 * Configured by init(...) in onCreate before any image is displayed.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
	/**
	 * Initialised in onCreate with its own configuration and flagdir disc cache.
	 */
	public static FlagLoader flagLoader = FlagLoader.getInstance_2(); // Get Instance of new FlagLoader
	/**
	 * Built in onCreate as the default for imageLoader: a transparent drawable while loading and
	 * the error drawable for an empty URI or a failed load.
	 */
	static DisplayImageOptions displayImageOptions;
	/**
	 * Default for flagLoader; it shows a transparent drawable in all three cases, so a missing
	 * flag leaves no visible mark.
	 */
	static DisplayImageOptions flagOptions;
	/**
	 * Offset from the current page at which the next new tab is inserted. It starts at 1, grows by
	 * one for each tab opened in the background and is reset to 1 by onPageSelected; with the
	 * pager on page 2, two background opens land at indexes 3 and 4, in the order they were
	 * opened.
	 */
	static int new_pages = 1;
	/**
	 * Arms the double-press exit in onBackPressed; it is true only during the 2000 ms after a
	 * first back press on the home tab.
	 */
	private static boolean finish = false;
	/**
	 * Integer codes grouped by use. Values repeat across groups (LOAD_FROM_DB, MASCOT_DEFAULT,
	 * TYPE_HOME and SETTINGS are all 0), so each code is only compared with codes of its own
	 * group. The menu actions, SETTINGS (0), 1 to 16 and EXIT (99), have to stay distinct from one
	 * another because a single switch in onClick dispatches them all.
	 */
	public static final int LOAD_FROM_DB = 0,
    //result codes
    //
            ERROR = -1,
			SUCCESS = 1,
            NO_CONNECTION = -2,
            ERROR_404 = -3,

			MASCOT_DEFAULT = 0, MASCOT_FROM_FILE = 1,
			MASCOT_FROM_OTHER_APP = 2, MASCOT_FROM_RESOURCE = 3,

			//types of the tabs in 'mAdapter'
			//
			TYPE_HOME = 0, TYPE_BOARD = 1, TYPE_THREAD = 2, TYPE_WATCHLIST = 3,
			TYPE_HISTORY = 4, TYPE_CATALOG = 5,

			//menu actions
			WATCH_THREAD = 1, UNWATCH_THREAD = 2, OPEN_IN_BROWSER = 3,
			COPY_URL = 4,

			CLEAR_WATCHLIST = 5, CLEAR_HISTORY = 6, MANAGE_BOARDS = 7,
			OPEN_CATALOG = 8, CLOSE_CATALOG = 9, SEARCH = 10, SORT = 11,
			STICKYFRAGMENT = 12, FILTER_MANAGER = 13, PAGED = 14, DOWNLOAD_IMAGES = 15,
			EXPAND_ALL_IMAGES = 16,

			// other
			SETTINGS = 0, EXIT = 99;

	/**
	 * cf is applied to the backgrounds of the bar buttons, title strip, tab list and each drawer
	 * row; a null filter leaves those backgrounds unfiltered.
	 */
	public static ColorFilter cf = null, bcf_bg = null, bcf_info_bg = null,
			bcf_menu_btn_bg = null, tcf_bg = null, tcf_info_bg = null,
			tcf_menu_btn_bg = null;

	public static boolean gif_player = true;

	/**
	 * Inflated by init on every rebuild; it has to provide every view id that init looks up. The
	 * drawer is the exception: drawerLayout is null-checked at each use.
	 */
	public static int layout_main = R.layout.main;

	public static int tabslist_bg = R.drawable.line_bottom;

	public static boolean isTablet = false;

	public static boolean showSpoilers = true;

    //height & width
    //
	public static int width = 0, height = 0;
	public static String ChainFolder = "Chain";
	public static boolean OriginalFileName = false;
	public static boolean save_to_sdcard = false, paged = false;

	/**
	 * Names of the tables that OpenOrCreateDB creates inside the database named DB_Name.
	 */
	public static final String SessionTableName = "Session",
			HidedThreadsTableName = "HidedThreads", WH_Table_Name = "WH",
			BoardsTableName = "Boards", YouTableName = "You",
			FilterTableName = "Filter", PostsTableName = "Posts",
			DB_Name = "DBv1";

	/**
	 * View references fetched again by init after each setContentView; drawerLayout is null when
	 * the inflated layout has no drawer.
	 */
	private DrawerLayout drawerLayout;
	private RelativeLayout MainBarBg, MainBg, tabsListBg;
	/**
	 * Holds the open tabs. It is created once in onCreate and reattached by init to each new
	 * ViewPager, so tabs survive layout rebuilds; RestoreSession puts a home tab at index 0.
	 */
	private MainFragmentStatePagerAdapter mAdapter;
	private PagerTitleStrip indicator;
	private ViewPager mPager;
	/**
	 * Drawer list adapter that reads mAdapter directly, so it has to be notified after every
	 * change to mAdapter.
	 */
	private TabsAdapter tabsAdapter;
	private ListView tabslist;
	private ImageButton RefreshButton, ReplyButton, CloseButton, MenuButton, AppIcon, drawerButton;
	/**
	 * Shared database handle, opened lazily by getDB and closed in onDestroy.
	 */
	private static SQLiteDatabase db = null;
	/**
	 * pattern_qoute takes "12345" from ">>12345"; pattern_qoutelink_url splits "123#p456" into
	 * "123" and "456"; pattern_linktoboard_url takes "g" from ">>>/g/". The captcha pattern
	 * captures the quoted value after "challenge : '", which must start with a digit and a word
	 * character and be followed by "',". pattern_url needs an http, https or ftp scheme and a host
	 * with at least one dotted label.
	 */
	public static final Pattern pattern_qoute = Pattern.compile(">>([0-9]+)"),
			pattern_qoutelink_url = Pattern.compile("([0-9]+)#p([0-9]+)"),
			pattern_linktoboard_url = Pattern.compile(">>>/([a-z0-9]+)/"),
			pattern_captcha_challenge = Pattern
					.compile("challenge : \'(\\d\\w\\S+)\',"),
			pattern_url = Pattern
					.compile("(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?"),
			pattern_spoiler = Pattern.compile("<s>.+</s>");

	/**
	 * Colours are hex strings; the sorting defaults order board lists by _id ascending.
	 */
	public static String board_greentext_color = "#008000",
			thread_greentext_color = "#008000",
			boards_sorting_column = "_id", boards_sorting_order = "ASC",
			fav_boards_sorting_column = "_id", fav_boards_sorting_order = "ASC";

	public static boolean show_zoom_controls = false, icons_light = true;
	/**
	 * Drawable and layout resource ids and alpha values (0 to 255, fully opaque by default) used
	 * to build views; these are defaults that hold until the fields are reassigned.
	 */
	public static int
    //button backgrounds
    //
            button_normal = R.drawable.selector,
            button_pressed = R.drawable.selector_line_bottom_bold,

            //lines
            //
            bottom_line = R.drawable.line_bottom,
            bottom_line_bold = R.drawable.line_bottom_bold,

            main_bar_bg = R.drawable.line_bottom,
            tpost_layout = R.layout.tpost_layout_1,
            post_layout = R.layout.post_layout_1,
            tpost_bg = R.drawable.selector, post_bg = R.drawable.selector,
            post_bg_filled = R.drawable.filled,

            //infos backgrounds
            //
            post_info_bg = R.drawable.quadrate, tpost_info_bg = R.drawable.quadrate,

            //menu button backgrounds
            //
            post_menu_button_bg = R.drawable.l1000c1010r5, tpost_menu_button_bg = R.drawable.l1000c1010r5,

            //alpha channels
            //
			tpost_bg_alpha = 255, post_bg_alpha = 255, post_info_bg_alpha = 255,
			tpost_info_bg_alpha = 255, post_menu_button_bg_alpha = 255,
			tpost_menu_button_bg_alpha = 255;

	public static boolean post_menu_vertical = true, tpost_menu_vertical = true;

    //icons
    //
	public static int sticky_icon = R.drawable.sticky_light,
            closed_icon = R.drawable.locked_light,

            bg_color = R.color.Black, bg_color_trans = R.color.BlackTrans,
            bg = R.color.Black, sec_color = 0xFFCC0000, img_icon = R.drawable.img_light,
            error_icon = R.drawable.error_light, post_no_color = Color.RED;
	/**
	 * When true, the title strip is painted solid in sec_color with bg_color text; otherwise it
	 * uses sec_color text over the bottom_line drawable.
	 */
	public static boolean tab_title_filled = false;
	/**
	 * init passes theme to setTheme before setContentView, so the new layout is inflated with it.
	 */
	public static int theme = R.style.ThemeSizeSmall, time_format = 1, popup_bg = R.drawable.quadrate,

            //text colors
            //
			text_color = Color.WHITE, board_text_color = Color.WHITE,
            thread_text_color = Color.WHITE, text_color_trans = Color.WHITE,

			board_text_link_color = Color.rgb(5, 197, 207),
            thread_text_link_color = Color.rgb(5, 197, 207);

    //sizes of images
    //
	public static float thread_img_size = 1, post_img_size = 1, catalog_img_size = 1,
			img_list_item_size = 1;
	public static int catalog_column_height = 3,


            //icons buttons
            //
            fav_yes = R.drawable.star_light, fav_no = R.drawable.star_empty_light,
            app_icon = R.drawable.app_icon_light, refresh_button = R.drawable.refresh_light,
            new_thread_button = R.drawable.chat_light,
            reply_button = R.drawable.reply_light, menu_button = R.drawable.menu_light,
            download_button = R.drawable.download_light,

            drawer_menu_button = R.drawable.drawer_menu_light,
            drawer_menu_button_opened = R.drawable.drawer_menu_light_opened,

			deftab = 0, tabs_button_bg = R.drawable.selector_l1001c0010r25,
			tabs_button_down = R.drawable.down_light, tabs_button_up = R.drawable.up_light,
			close_tab_button = R.drawable.cancel_light, add_tab_button = R.drawable.add_light,
			history_button = android.R.drawable.ic_menu_recent_history,
			watachlist_button = android.R.drawable.ic_menu_view,
			add_to_watachlist_button = R.drawable.star_empty_light,
			remove_from_watachlist_button = R.drawable.star_light,

            delete_button = R.drawable.delete_light, google_search_button = R.drawable.search_light,
            edit_button = R.drawable.edit_light, open_in_browser_button = R.drawable.browser_light,
            copy_button = R.drawable.copy_light, next_button = R.drawable.right_light,
            post_menu_button = R.drawable.menu_h_light;

	public static boolean closeTabs = false;
	public static int back_button = R.drawable.left_light,
            save_button = R.drawable.save_light, grid_button = R.drawable.grid_light,
            checked_button = R.drawable.checked_light,

			autoupdater_refresh_interval = 30;
	public static boolean autoupdater_enabled = false;
	public static int catalog_sort_by = 0,
            selectall_button = R.drawable.select_all_light,
            select_reverse_button = R.drawable.select_reverse_light,

			minus_button = R.drawable.minus_light;
	public static boolean board_open_in_bg = true,
			catalog_open_in_bg = true, catalog_show_sub = true,
            catalog_show_com = true, board_links = true, catalog_clickable_img = true;
	public static int person_button = R.drawable.person_light, browse_button = R.drawable.attachment_light,

            //sizes of windows
            //
			reply_window_width = 300;
	public static boolean watch_on_reply = false;
	public static String reply_name = "",
			reply_password = "", mascot_path = "";
	/**
	 * Chooses the mascot source in setUpMascot. With MASCOT_FROM_FILE, mascot_path is a file path;
	 * with MASCOT_FROM_OTHER_APP, it is a package name and a drawable name joined by '>'.
	 */
	public static int mascot_type = MASCOT_DEFAULT,
            mascot_pos = 9;
	public static boolean mascot_show = true,
            https = true,
            close_button_visible = false;

	/**
	 * Disc cache folder of flagLoader, created under the cache directory in onCreate.
	 */
	public static File flagdir = null;

	public static float scale = 1;

	public static boolean
    //is ga on if yes
    //
            ga_enabled = true, show_last_replies = true,
			back_btn_close_tabs = true;
	public static int session_type = 1; // 0 - off, 1 - ask, otherwise restore automatically
	public static boolean screen_awake = false, pass_auth = false;
	public static String pass_token = "", pass_pin = "";
	public static int key_icon = R.drawable.key_light;
	/**
	 * Backing list handed to the pager adapter in onCreate.
	 */
	public List<Fragment> list = new ArrayList<Fragment>();

	/**
	 * Stores the instance in the static context as soon as it exists, before onCreate runs.
	 */
	public main() {
		context = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before any content view is set, and init sets one later in this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		@SuppressWarnings("deprecation")
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics fills dm with the raw pixel size of the default display; width and height are
		// later used to crop screenshots.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

		// Creates any missing tables; on a first run this also seeds the Boards table and launches
		// quick settings through LoadBoardsToDB.
		OpenOrCreateDB();

		imgdir = new File(context.getCacheDir(), "img");
		// mkdir creates only the last level and simply returns false when the folder already
		// exists.
		imgdir.mkdir();

		flagdir = new File(context.getCacheDir(), "flags");
		flagdir.mkdir();

		// Create default options which will be used for every
		// displayImage(...) call if no options will be passed to this method
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.transparent)
				.showImageForEmptyUri(R.drawable.error_light)
				.showImageOnFail(R.drawable.error_light).cacheOnDisc(true)
				.cacheInMemory(true).build();

		// Main loader: three download threads, a 2 MiB memory cache (2 * 1024 * 1024 bytes) and a
		// 128 MiB disc cache in imgdir with file names from NameGen;
		// denyCacheImageMultipleSizesInMemory keeps a single size of each image in memory.
		ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPoolSize(3).threadPriority(4)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(128 * 1024 * 1024)
				.discCache(new UnlimitedDiscCache(imgdir, new NameGen()))
				.imageDownloader(new BaseImageDownloader(getApplicationContext()))
				.defaultDisplayImageOptions(displayImageOptions).build();

		ImageLoader.getInstance().init(imageLoaderConfiguration);

		// Create flag default options which will be used for every
		// displayImage(...) call if no options will be passed to this method
		flagOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.transparent)
				.showImageForEmptyUri(R.drawable.transparent)
				.showImageOnFail(R.drawable.transparent).cacheOnDisc(true)
				.cacheInMemory(true).build();

		// Separate loader for flag images, with one low-priority thread and its disc cache in
		// flagdir.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPoolSize(1)
				.threadPriority(Thread.MIN_PRIORITY + 2)
				.memoryCacheExtraOptions(16, 11)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(128 * 1024 * 1024)
				.discCache(new UnlimitedDiscCache(flagdir, new FileNameGenerator() {

					// The cache file name is the decimal hashCode of the URI, so the same URI
					// always maps to the same file; the name can be negative, such as "-123456".
					@Override
					public String generate(String imageUri) {
						return String.valueOf(imageUri.hashCode());
					}
				}))
				.imageDownloader(new BaseImageDownloader(getApplicationContext()))
				.defaultDisplayImageOptions(flagOptions).build();

		flagLoader.init(config);

		// The pager adapter is created only here; init reattaches this same instance instead of
		// building a new one.
		mAdapter = new MainFragmentStatePagerAdapter(
				getSupportFragmentManager(), list);
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		RestoreSession(true);
		// The guard stops a repeated onStart from adding a second timer.
		if (timer == null) {
			// A daemon timer whose task runs on the timer thread, not the UI thread; the first run
			// comes after 5000 ms, then one run every 1000 ms at a fixed rate.
			timer = new Timer(true);
			timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					// Starts at 1 because RestoreSession keeps the home tab at index 0; each
					// thread tab gets an UpdateAutoupdater call on every run.
					for (int i = 1; i < mAdapter.size(); i++) {
						try {
							if (mAdapter.get(i).getArguments().getInt("Type") == TYPE_THREAD) {
								UpdateAutoupdater(i);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}, 5000, 1000);
		}
		// Tracking starts only when ga_enabled is set; onStop checks the same flag before the
		// matching activityStop.
		if (ga_enabled)
			EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		context = this;
		// The guard avoids reading a tab from an empty adapter before any session has been
		// restored.
		if (mAdapter.size() > 0)
			setMenuButtonsVisibility(getCurrentPageNr());
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (ga_enabled)
			EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("result code", String.valueOf(resultCode));
		// Settings, quick settings and the mascot dialog are all started for a result; any
		// RESULT_OK rebuilds the whole UI so that changed static values take effect.
		if (resultCode == Activity.RESULT_OK) {
			init();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The extras can be null, so both checks come before the theme name is read; the UI is
		// rebuilt in either case.
		if (intent.getExtras() != null && intent.hasExtra("theme_name"))
			Tools.ShowToast("Theme '" + intent.getExtras().getString("theme_name")
					+ "' added!");
		init();
	}

	/**
	 * The cast throws if context holds anything other than an instance of this activity.
	 */
	public static main getMainActivity() {
		return (main) context;
	}

	/**
	 * Rebuilds the whole view tree from the static settings and keeps the tab set and the selected
	 * page. The current item has to be read from the old pager before setContentView replaces it;
	 * on the first call mPager is null and page 0 is used.
	 */
	void init() {
		int curpage = 0;
		if (mPager != null)
			curpage = mPager.getCurrentItem();
		// Runs before setTheme and setContentView, so any value it assigns to theme, layout_main
		// or the other statics applies to this rebuild.
		Tools.setValues();
		setTheme(theme);
		setContentView(layout_main);
		if (screen_awake) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		MainBg = (RelativeLayout) findViewById(R.id.MainBg);
		tabsListBg = (RelativeLayout) findViewById(R.id.Bg2);
		MainBarBg = (RelativeLayout) findViewById(R.id.main_tabs_buttons_bg);
		mPager = (ViewPager) findViewById(R.id.viewPager);
		indicator = (PagerTitleStrip) findViewById(R.id.viewPagerIndicator);
		tabslist = (ListView) findViewById(R.id.TabsList);
		RefreshButton = (ImageButton) findViewById(R.id.RefreshButton);
		ReplyButton = (ImageButton) findViewById(R.id.ReplyButton);
		CloseButton = (ImageButton) findViewById(R.id.CloseTabButton);
		MenuButton = (ImageButton) findViewById(R.id.MenuButton);
		AppIcon = (ImageButton) findViewById(R.id.AppIconImageView);
		drawerButton = (ImageButton) findViewById(R.id.drawer_button);

		// The same adapter instance goes to each new pager, so the fragments and their order carry
		// over.
		mPager.setAdapter(mAdapter);
		// onPageSelected resets new_pages and refreshes the bar buttons and the drawer highlight.
		mPager.setOnPageChangeListener(this);

		mPager.setCurrentItem(curpage);

		// A new TabsAdapter is bound to the new ListView; it reads mAdapter, so no tab data is
		// copied.
		tabsAdapter = new TabsAdapter(getApplication());
		tabslist.setAdapter(tabsAdapter);
		SetUpValues();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Exceptions thrown while saving state are logged and dropped instead of propagating.
		try {
			super.onSaveInstanceState(outState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			// Exceptions thrown while restoring state are likewise logged and dropped.
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		init();
	}

	/**
	 * Applies the current static settings to the freshly inflated views and attaches the
	 * listeners. It has to run after init has looked up every view, because it uses them without
	 * null checks; drawerLayout is the only exception.
	 */
	private void SetUpValues() {
		// A bg of 0 means there is no background drawable, so bg_color is applied as a colour;
		// otherwise bg is used as a resource id.
		if (bg == 0) {
			MainBg.setBackgroundColor(bg_color);
			tabsListBg.setBackgroundColor(bg_color);
		} else {
			MainBg.setBackgroundResource(bg);
			tabsListBg.setBackgroundResource(bg);
		}
		AppIcon.setImageResource(app_icon);
		if (tab_title_filled) {
			indicator.setTextColor(bg_color);
			indicator.setBackgroundColor(sec_color);
		} else {
			indicator.setTextColor(sec_color);
			indicator.setBackgroundResource(bottom_line);
		}
		indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		MainBarBg.setBackgroundResource(main_bar_bg);

		if (mAdapter.size() > 0)
			setMenuButtonsVisibility(getCurrentPageNr());

		CloseButton.setImageResource(close_tab_button);
		MenuButton.setImageResource(menu_button);
		drawerButton.setImageResource(drawer_menu_button);

		// Both adapters are notified so the pager and the drawer list redraw with the new
		// settings.
		mAdapter.notifyDataSetChanged();
		tabsAdapter.notifyDataSetChanged();

		setUpMascot();

		// The filter is applied after the backgrounds are set above, so it lands on the drawables
		// now in place.
		AppIcon.getBackground().setColorFilter(cf);
		indicator.getBackground().setColorFilter(cf);
		MainBarBg.getBackground().setColorFilter(cf);
		tabslist.getBackground().setColorFilter(cf);
		RefreshButton.getBackground().setColorFilter(cf);
		ReplyButton.getBackground().setColorFilter(cf);
		CloseButton.getBackground().setColorFilter(cf);
		MenuButton.getBackground().setColorFilter(cf);
		drawerButton.getBackground().setColorFilter(cf);

		// The activity handles these clicks and long clicks itself; onClick and onLongClick switch
		// on the view id.
		AppIcon.setOnLongClickListener(this);
		AppIcon.setOnClickListener(this);
		RefreshButton.setOnClickListener(this);
		ReplyButton.setOnClickListener(this);
		ReplyButton.setOnLongClickListener(this);
		CloseButton.setOnClickListener(this);
		MenuButton.setOnClickListener(this);
		MenuButton.setOnLongClickListener(this);
		drawerButton.setOnClickListener(this);

		// The drawer listener only swaps the drawer button between its open and closed icons.
		if (drawerLayout != null)
			drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
				@Override
				public void onDrawerStateChanged(int newState) {
				}

				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					drawerButton.setImageResource(drawer_menu_button_opened);
				}

				@Override
				public void onDrawerClosed(View drawerView) {
					drawerButton.setImageResource(drawer_menu_button);
				}
			});
	}

	/**
	 * Shows or hides the mascot and loads its image according to mascot_type; tapping the mascot
	 * opens MascotDialog with request code 2, and a RESULT_OK from it rebuilds the UI in
	 * onActivityResult.
	 */
	void setUpMascot() {
		final ImageView mascot = (ImageView) findViewById(R.id.Mascot);
		if (mascot_show) {
			mascot.setVisibility(View.VISIBLE);
			// The layout params are worked out from mascot_pos on every call, so a changed
			// position applies at the next init.
			ViewGroup.LayoutParams lp = Tools.SetMascotPosition(mascot_pos);
			mascot.setLayoutParams(lp);
			switch (mascot_type) {
			case MASCOT_DEFAULT:
				mascot.setImageResource(R.drawable.mascot);
				break;

			case MASCOT_FROM_FILE:
				// decodeFile returns null for a path it cannot decode, which leaves the view with
				// no image.
				mascot.setImageBitmap(BitmapFactory.decodeFile(mascot_path));
				break;

			case MASCOT_FROM_OTHER_APP:
				try {
					Log.i("setupmascot", mascot_path);
					// For a mascot_path of "some.pkg>pic", the package is "some.pkg" and the
					// drawable name is "pic", looked up in that app's resources. A path without
					// '>' throws here, and the catch leaves the view as inflated.
					String pack = mascot_path.split(">")[0];
					String id = mascot_path.split(">")[1];
					Resources res = getApplicationContext().getPackageManager()
							.getResourcesForApplication(pack);
					mascot.setImageDrawable(res.getDrawable(res.getIdentifier(id,
							"drawable", pack)));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			}

			mascot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(context,
							MascotDialog.class), 2);
				}
			});
		} else
			mascot.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the tab list from the Session table, but only while no tabs are open, so later
	 * onStart calls leave existing tabs alone. It returns true when it filled an empty adapter,
	 * and false when tabs were already open or when it deferred to the dialog.
	 */
	private boolean RestoreSession(boolean restore_dialog) {
		if (mAdapter.size() <= 0) {
			// SELECT * returns the columns in table order (0 type, 1 chan, 2 path, 3 no, 4 title),
			// which the reads below rely on.
			Cursor c = getDB().rawQuery("SELECT * FROM " + SessionTableName, null); // Query
			if (c != null) {
				// Fewer than two rows counts as nothing to restore, and a session_type of 0 also
				// skips restoring.
				if (c.getCount() > 1 && session_type != 0) {
					// In ask mode, the first pass only shows RestoreSessionDialog; its cancel
					// listener calls back with restore_dialog false, and because the adapter is
					// still empty, that call loads the rows.
					if (restore_dialog && session_type == 1) {
						final RestoreSessionDialog dialog = new RestoreSessionDialog(
								context);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								RestoreSession(false);
							}
						});
						dialog.show();
						c.close();
						return false;
					} else {
						// Each row reopens its tab with open false. The tab is appended without
						// switching pages, and new_pages grows: with page 0 current, rows land at
						// indexes 1, 2 and 3 in saved order. Rows that duplicate an open tab
						// collapse into it.
						if (c.moveToFirst()) {
							do {
								// iterate
								switch (c.getInt(0)) {
								case TYPE_HOME:
									mAdapter.add(new HomeFragment());
									break;

								case TYPE_BOARD:
									// Saved titles carry a "/path/ - " prefix, which is stripped
									// so OpenBoard can add it back: "/g/ - Technology" with path
									// "g" becomes "Technology", then "/g/ - Technology" again.
									OpenBoard(
											c.getInt(1),
											c.getString(2),
											c.getString(4).replace(
													"/" + c.getString(2) + "/ - ", ""),
											false);
									break;

								// Column 3 holds the thread number, which UpdateSession fills only
								// for thread tabs.
								case TYPE_THREAD:
									OpenThread(
											c.getInt(1),
											c.getString(2),
											c.getString(3),
											c.getString(4).replace(
													"/" + c.getString(2) + "/ - ", ""),
											false);
									break;

								case TYPE_WATCHLIST:
									OpenWatchList();
									break;

								case TYPE_HISTORY:
									OpenHistory();
									break;

								// "/g/ - Technology - Catalog" becomes "Technology - Catalog";
								// OpenCatalog finds " - Catalog" in it and does not add a second
								// suffix.
								case TYPE_CATALOG:
									OpenCatalog(
											c.getInt(1),
											c.getString(2),
											c.getString(4).replace(
													"/" + c.getString(2) + "/ - ", ""),
											false);
									break;
								}

							} while (c.moveToNext());
						}
					}
				} else {
					// With nothing to restore, a fresh home tab is opened and the Session table is
					// rewritten to hold just that tab.
					mAdapter.add(new HomeFragment());
					UpdateSession();
				}
				c.close();
			}
			// Keeps a home tab at index 0: one is added when nothing was restored, and one is
			// inserted in front when the first saved row was another type.
			if (mAdapter.size() < 1) {
				mAdapter.add(new HomeFragment());
				UpdateSession();
			}
			else if (mAdapter.get(0).getArguments().getInt("Type") != TYPE_HOME) {
				mAdapter.add(0, new HomeFragment());
			}
			mAdapter.notifyDataSetChanged();
			tabsAdapter.notifyDataSetChanged();
			indicator.requestLayout();
			if (mAdapter.size() > 0)
				setMenuButtonsVisibility(getCurrentPageNr());

			return true;
		}
		return false;
	}

	public void SetViewPagerAdapter() {
		mPager.setAdapter(mAdapter);
	}

	public int getCurrentPageNr() {
		return mPager.getCurrentItem();
	}

	/**
	 * Fragment at the pager's current index; callers cast it only after checking its "Type"
	 * argument.
	 */
	public Fragment getCurrentPage() {
		return mAdapter.get(mPager.getCurrentItem());
	}

	public void UpdateListAndIndicator() {
		tabsAdapter.notifyDataSetChanged();
		indicator.requestLayout();
	}

	// OPEN CATALOG
	//
	public void OpenCatalog(int chan, String path, String name, boolean open) {
		// Saves the list position of the current board tab before the focus can move to another
		// tab.
		SaveListViewPosition();
		// Looks for an open catalog with the same chan and path; if there is one, it is selected
		// instead of being added twice.
		int position = -1;
		for (int i = 0; i < mAdapter.size(); i++) {
			if (mAdapter.get(i).getArguments().getInt("Type") == TYPE_CATALOG
					&& mAdapter.get(i).getArguments().getInt("chan") == chan
					&& mAdapter.get(i).getArguments().getString("path").equals(path)) {
				position = i;
				break;
			}
		}
		if (position == -1) {
			Bundle b = new Bundle();
			// The suffix is added only once, so a name that already ends its title with " -
			// Catalog", such as one restored from a session, keeps a single copy.
			if (name.contains(" - Catalog"))
				b.putString("Title", "/" + path + "/ - " + name);
			else
				b.putString("Title", "/" + path + "/ - " + name + " - Catalog");
			b.putInt("chan", chan);
			b.putInt("Type", TYPE_CATALOG);
			b.putString("path", path);
			CatalogFragment displayCatalog = new CatalogFragment();
			displayCatalog.setArguments(b);
			// New tabs go new_pages places after the current page, or at the end when that index
			// is past the last tab; on page 2 of five tabs with new_pages 1, the catalog lands at
			// index 3.
			int i = getCurrentPageNr() + main.new_pages;
			if (i < mAdapter.size())
				mAdapter.add(i, displayCatalog);
			else
				mAdapter.add(displayCatalog);
			// Opening in front notifies the adapter before setCurrentItem so the pager knows the
			// new page exists; a background open bumps new_pages instead, so the next background
			// tab lands after this one.
			if (open) {
				mAdapter.notifyDataSetChanged();
				mPager.setCurrentItem(i);
			} else {
				main.new_pages++;
				Tools.ShowToast("Opened!");
			}
			// Refreshes the drawer and title strip, then persists the new tab set.
			tabsAdapter.notifyDataSetChanged();
			indicator.requestLayout();
			UpdateSession();
		} else
			mPager.setCurrentItem(position);
	}

	/**
	 * Replaces the current board tab with a catalog in the same place. The board's own arguments
	 * Bundle is edited in place and handed to the new fragment, so Type becomes TYPE_CATALOG and
	 * "/g/ - Technology" becomes "/g/ - Technology - Catalog".
	 */
	private void BoardToCatalog() {
		Bundle b = getCurrentPage().getArguments();
		b.putInt("Type", TYPE_CATALOG);
		String title = b.getString("Title") + " - Catalog";
		b.putString("Title", title);
		CatalogFragment catalog = new CatalogFragment();
		catalog.setArguments(b);
		int i = getCurrentPageNr();
		// Inserting at i pushes the old tab to i + 1, where it is removed, so the pager stays on
		// the same index and now shows the new fragment.
		mAdapter.add(i, catalog);
		mAdapter.remove(i + 1);
		tabsAdapter.notifyDataSetChanged();
		indicator.requestLayout();
		UpdateSession();
	}

	/**
	 * The reverse of BoardToCatalog; replace removes every " - Catalog" in the title, then the tab
	 * is swapped by the same insert-and-remove step.
	 */
	private void CatalogToBoard() {
		Bundle b = getCurrentPage().getArguments();
		b.putInt("Type", TYPE_BOARD);
		String title = b.getString("Title").replace(" - Catalog", "");
		b.putString("Title", title);
		BoardFragment displayBoard = new BoardFragment();
		displayBoard.setArguments(b);
		int i = getCurrentPageNr();
		mAdapter.add(i, displayBoard);
		mAdapter.remove(i + 1);
		tabsAdapter.notifyDataSetChanged();
		indicator.requestLayout();
		UpdateSession();
	}

	/**
	 * Follows the same flow as OpenCatalog for board tabs: an open board with the same chan and
	 * path is selected; otherwise a BoardFragment titled "/path/ - name" is inserted new_pages
	 * after the current page and the session is rewritten.
	 */
	public void OpenBoard(int chan, String path, String name, boolean open) {
		SaveListViewPosition();
		int position = -1;
		for (int i = 0; i < mAdapter.size(); i++)
			if (mAdapter.get(i).getArguments().getInt("Type") == TYPE_BOARD
					&& mAdapter.get(i).getArguments().getInt("chan") == chan
					&& mAdapter.get(i).getArguments().getString("path").equals(path)) {
				position = i;
				break;
			}
		if (position == -1) {
			Bundle b = new Bundle();
			b.putInt("chan", chan);
			b.putString("Title", "/" + path + "/ - " + name);
			b.putInt("Type", TYPE_BOARD);
			b.putString("path", path);
			BoardFragment displayBoard = new BoardFragment();
			displayBoard.setArguments(b);
			// position is reused as the insertion index, so the setCurrentItem below selects the
			// new tab.
			position = getCurrentPageNr() + main.new_pages;
			if (position < mAdapter.size())
				mAdapter.add(position, displayBoard);
			else
				mAdapter.add(displayBoard);
			if (open) {
				mAdapter.notifyDataSetChanged();
				mPager.setCurrentItem(position);
			} else {
				main.new_pages++;
				Tools.ShowToast("Opened!");
			}
			tabsAdapter.notifyDataSetChanged();
			indicator.requestLayout();
			UpdateSession();
		} else
			mPager.setCurrentItem(position);
	}

	/**
	 * Wraps OpenThread in runOnUiThread so that code on a background thread can open a tab; the
	 * pager, the adapters and the views are changed on the UI thread.
	 */
	public void OpenThreadHandler(final int chan, final String path,
			final String no, final String title, final boolean open) {
		runOnUiThread(new Runnable() {

            @Override
            public void run() {
                OpenThread(chan, path, no, title, open);
            }
        });
	}

	/**
	 * Thread tabs are matched on chan, path and thread number; every open thread tab has to hold
	 * non-null path and no arguments for the equals calls to work.
	 */
	public void OpenThread(int chan, String path, String no, String title, boolean open) {
		SaveListViewPosition();
		int position = -1;
		for (int i = 0; i < mAdapter.size(); i++)
			if (mAdapter.get(i).getArguments().getInt("Type") == TYPE_THREAD
					&& mAdapter.get(i).getArguments().getInt("chan") == chan
					&& mAdapter.get(i).getArguments().getString("path").equals(path)
					&& mAdapter.get(i).getArguments().getString("no").equals(no)) {
				position = i;
				break;
			}
		if (position == -1) {
			Bundle b = new Bundle();
			b.putInt("chan", chan);
			b.putString("Title", "/" + path + "/ - " + title);
			b.putInt("Type", TYPE_THREAD);
			b.putString("path", path);
			b.putString("no", no);
			ThreadFragment displayThread = new ThreadFragment();
			displayThread.setArguments(b);
			int i = getCurrentPageNr() + main.new_pages;
			if (i < mAdapter.size())
				mAdapter.add(i, displayThread);
			else
				mAdapter.add(displayThread);
			if (open) {
				mAdapter.notifyDataSetChanged();
				mPager.setCurrentItem(i);
			} else {
				main.new_pages++;
				Tools.ShowToast("Opened!");
			}
			tabsAdapter.notifyDataSetChanged();
			indicator.requestLayout();
			UpdateSession();
		} else
			mPager.setCurrentItem(position);
	}

	/**
	 * Starts ImageViewer with parallel arrays, one entry per image: tim, fname, ext, turl and
	 * spoiler have to line up by position, and index selects the image shown first.
	 */
	public void OpenImgActivity(int chan, String path, String no, int index,
			String[] tim, String[] fname, String[] ext, String[] turl,
			boolean[] spoiler, boolean fromThread) {
		SaveListViewPosition();
		Intent i = new Intent(context, ImageViewer.class);
		i.putExtra("chan", chan);
		i.putExtra("path", path);
		i.putExtra("tno", no);
		i.putExtra("index", index);
		i.putExtra("tim", tim);
		i.putExtra("fname", fname);
		i.putExtra("ext", ext);
		i.putExtra("spoiler", spoiler);
		i.putExtra("from_thread", fromThread);
		i.putExtra("thumb_url", turl);
		context.startActivity(i);
	}

	/**
	 * Single-image variant: each value is wrapped in a one-element array, index 0 is shown with an
	 * empty thread number, and the spoiler flag is a one-element array whose entry is false.
	 */
	public void OpenImgActivityMono(int chan, String path, String tim,
			String fname, String ext, String turl) {
		SaveListViewPosition();
		Intent i = new Intent(context, ImageViewer.class);
		i.putExtra("chan", chan);
		i.putExtra("path", path);
		i.putExtra("tno", "");
		i.putExtra("index", 0);
		i.putExtra("tim", new String[] { tim });
		i.putExtra("fname", new String[] { fname });
		i.putExtra("ext", new String[] { ext });
		i.putExtra("spoiler", new boolean[1]);
		i.putExtra("from_thread", true);
		i.putExtra("thumb_url", new String[] { turl });
		context.startActivity(i);
	}

	/**
	 * Keeps a single watch-list tab; unlike board and thread tabs, a new one is brought to the
	 * front at once and does not change new_pages.
	 */
	public void OpenWatchList() {
		int position = -1;
		for (int i = 0; i < mAdapter.size(); i++)
			if (mAdapter.get(i).getArguments().getInt("Type") == TYPE_WATCHLIST) {
				position = i;
				break;
			}
		if (position == -1) {
			WHFragment fr = new WHFragment();
			Bundle b = new Bundle();
			b.putString("Title", "WatchList");
			b.putInt("Type", TYPE_WATCHLIST);
			fr.setArguments(b);
			int i = getCurrentPageNr() + main.new_pages;
			if (i < mAdapter.size())
				mAdapter.add(i, fr);
			else
				mAdapter.add(fr);
			mAdapter.notifyDataSetChanged();
			mPager.setCurrentItem(i);
			tabsAdapter.notifyDataSetChanged();
			indicator.requestLayout();
			UpdateSession();
		} else
			mPager.setCurrentItem(position);
	}

	/**
	 * Keeps a single history tab, opened and placed the same way as the watch list.
	 */
	public void OpenHistory() {
		int position = -1;
		for (int i = 0; i < mAdapter.size(); i++)
			if (mAdapter.get(i).getArguments().getInt("Type") == TYPE_HISTORY) {
				position = i;
				break;
			}
		if (position == -1) {
			WHFragment fr = new WHFragment();
			Bundle b = new Bundle();
			b.putString("Title", "History");
			b.putInt("Type", TYPE_HISTORY);
			fr.setArguments(b);
			int i = getCurrentPageNr() + main.new_pages;
			if (i < mAdapter.size())
				mAdapter.add(i, fr);
			else
				mAdapter.add(fr);
			mAdapter.notifyDataSetChanged();
			mPager.setCurrentItem(i);
			tabsAdapter.notifyDataSetChanged();
			indicator.requestLayout();
			UpdateSession();
		} else
			mPager.setCurrentItem(position);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && MenuButton != null) {
			MenuButton.performClick();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		try {
			int position = mPager.getCurrentItem();
			if (position > 0) {
				if (StopAllTasks()) {
					if (back_btn_close_tabs) {
						// Moves to the previous page before removing the current one, so the index
						// being removed is no longer selected.
						mPager.setCurrentItem(position - 1, true);
						mAdapter.remove(position);
						tabsAdapter.notifyDataSetChanged();
						indicator.requestLayout();
						UpdateSession();
					} else {
						mPager.setCurrentItem(position - 1, true);
					}
				}
			} else {
				// On the home tab, a first press arms finish and shows a toast; a second press
				// within 2000 ms ends the activity, and otherwise the posted Runnable disarms the
				// flag.
				if (finish)
					finish();
				else {
					finish = true;
					Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT)
							.show();
					new Handler().postDelayed(new Runnable() {
						public void run() {
							finish = false;
						}
					}, 2000);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Auto-update timer, started in onStart and cancelled in onDestroy.
	 */
	public Timer timer = null;

	@Override
	protected void onDestroy() {
		// Stops the timer, runs a CleaningTask with true and closes the shared database; a later
		// getDB call would open it again.
		timer.cancel();
		timer.purge();
		timer = null;
		new CleaningTask(context, true).execute();
		db.close();
		super.onDestroy();
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {

		case R.id.AppIconImageView:
			final String fname = Tools.getDateForFileName();
			String ext = ".jpg";
			// screenshot_format is stored as a string; "1", the default, gives a .png name and any
			// other value gives .jpg.
			int type = Integer.parseInt(PreferenceManager
					.getDefaultSharedPreferences(context).getString(
							"screenshot_format", "1"));
			if (type == 1)
				ext = ".png";
			// screenshot_location is a path relative to external storage; mkdirs creates any
			// missing folder levels.
			String path = PreferenceManager.getDefaultSharedPreferences(context)
					.getString("screenshot_location", "Chain/Screenshots");
			File dir = new File(Environment.getExternalStorageDirectory(), path);
			dir.mkdirs();
			savePic(takeScreenShot(this),
					dir.getAbsolutePath() + "/" + fname + ext, type);
			Toast.makeText(context, "Saved as " + fname + ext, Toast.LENGTH_SHORT)
					.show();
			AppIcon.cancelLongPress();
			break;
		case R.id.ReplyButton:
			PassLoginDialog dialog = new PassLoginDialog(this);
			dialog.show();
			break;

		case R.id.MenuButton:
			Intent i = new Intent(this, QuickSettingsActivity.class);
			startActivityForResult(i, 1);
			break;
		}
		// Returning true consumes the long press, so no click is reported after it.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawer_button:
			if (drawerLayout != null)
				if (drawerLayout.isDrawerOpen(Gravity.LEFT))
					drawerLayout.closeDrawer(Gravity.LEFT);
				else
					drawerLayout.openDrawer(Gravity.LEFT);
			break;

		case R.id.AppIconImageView:
			// On the home tab, the icon toggles the drawer; on other tabs it closes an open drawer
			// or else jumps to the home tab. Without a drawer in the layout, it does nothing.
			if (mPager.getCurrentItem() == 0) {
				if (drawerLayout != null)
					if (drawerLayout.isDrawerOpen(Gravity.LEFT))
						drawerLayout.closeDrawer(Gravity.LEFT);
					else
						drawerLayout.openDrawer(Gravity.LEFT);
			} else {
				if (drawerLayout != null)
					if (drawerLayout.isDrawerOpen(Gravity.LEFT))
						drawerLayout.closeDrawer(Gravity.LEFT);
					else
						mPager.setCurrentItem(0);
			}
			break;

		case R.id.ReplyButton:
			// On the home tab, this button shows the watch-list icon and opens the watch list; on
			// board, thread and catalog tabs it starts a reply.
			switch (getCurrentPage().getArguments().getInt("Type")) {
			case TYPE_HOME:
				OpenWatchList();
				break;
			case TYPE_BOARD:
				Reply();
				break;
			case TYPE_THREAD:
				Reply();
				break;
			case TYPE_CATALOG:
				Reply();
				break;
			}
			break;

		case R.id.RefreshButton:
			// The home tab uses this button for history; catalogs reload through RestartBoard,
			// which checks the tab type itself.
			switch (getCurrentPage().getArguments().getInt("Type")) {
			case TYPE_HOME:
				OpenHistory();
				break;
			case TYPE_BOARD:
				RestartBoard();
				break;
			case TYPE_THREAD:
				RestartThread(true);
				break;
			case TYPE_CATALOG:
				RestartBoard();
				break;
			}
			break;

		case R.id.CloseTabButton:
			if (StopAllTasks())
				StopAllTasks();
			// Removes the current tab, then refreshes the drawer and title strip and rewrites the
			// session.
			mAdapter.remove(getCurrentPageNr());
			tabsAdapter.notifyDataSetChanged();
			indicator.requestLayout();
			UpdateSession();
			break;

		case R.id.MenuButton:
			// index, chan, type, path and no are captured when the menu opens; no is null for tabs
			// other than threads and is used only for them.
			final int index = mPager.getCurrentItem();
			final int chan = mAdapter.get(index).getArguments().getInt("chan"), type = mAdapter
					.get(mPager.getCurrentItem()).getArguments().getInt("Type", 0);
			final String path = mAdapter.get(index).getArguments().getString("path"), no = mAdapter
					.get(index).getArguments().getString("no");
			QuickAction quickAction = new QuickAction(context, true, cf,
					main.text_color);

			List<ActionItem> ActionItemsList = new ArrayList<ActionItem>();

			switch (type) {
			case TYPE_HOME:
				ActionItemsList.add(new ActionItem(MANAGE_BOARDS, "Manage Boards"));
				break;
			case TYPE_BOARD:
				ActionItemsList.add(new ActionItem(OPEN_CATALOG, "Catalog"));
				// The label follows the board's paged state; isPaged casts the current tab to
				// BoardFragment, which works only inside this TYPE_BOARD branch.
				if (isPaged())
					ActionItemsList.add(new ActionItem(PAGED, "Disable Pages"));
				else
					ActionItemsList.add(new ActionItem(PAGED, "Enable Pages"));
				ActionItemsList
						.add(new ActionItem(FILTER_MANAGER, "Filter Manager"));
				ActionItemsList
						.add(new ActionItem(OPEN_IN_BROWSER, "Open in browser"));
				ActionItemsList.add(new ActionItem(COPY_URL, "Copy board url"));
				break;
			case TYPE_THREAD:
				// The label depends on whether the thread is already in the watch list, so a
				// single menu slot toggles between watching and unwatching.
				if (Tools.isInWatchList(chan, path, no))
					ActionItemsList.add(new ActionItem(UNWATCH_THREAD,
							"UnWatch thread"));
				else
					ActionItemsList.add(new ActionItem(WATCH_THREAD,
							"Watch thread"));
				ActionItemsList.add(new ActionItem(SEARCH, "Search"));
				// ExpandOrContractAllImages is used as a query here: false offers "Expand All
				// Images" and true offers "Contract All Images", both under the EXPAND_ALL_IMAGES
				// action.
				if (!ExpandOrContractAllImages())
					ActionItemsList.add(new ActionItem(EXPAND_ALL_IMAGES,
							"Expand All Images"));
				else
					ActionItemsList.add(new ActionItem(EXPAND_ALL_IMAGES,
							"Contract All Images"));
				ActionItemsList
						.add(new ActionItem(DOWNLOAD_IMAGES, "Download images"));
				ActionItemsList
						.add(new ActionItem(OPEN_IN_BROWSER, "Open in browser"));
				ActionItemsList.add(new ActionItem(COPY_URL, "Copy thread url"));
				break;
			case TYPE_CATALOG:
				ActionItemsList.add(new ActionItem(CLOSE_CATALOG, "Catalog off"));
				ActionItemsList
						.add(new ActionItem(FILTER_MANAGER, "Filter Manager"));
				ActionItemsList.add(new ActionItem(SEARCH, "Search"));
				ActionItemsList.add(new ActionItem(SORT, "Sort By"));
				ActionItemsList
						.add(new ActionItem(OPEN_IN_BROWSER, "Open in browser"));
				ActionItemsList.add(new ActionItem(COPY_URL, "Copy board url"));
				break;
			case TYPE_WATCHLIST:
				ActionItemsList
						.add(new ActionItem(CLEAR_WATCHLIST, "Clear WatchList"));
				break;
			case TYPE_HISTORY:
				ActionItemsList.add(new ActionItem(CLEAR_HISTORY, "Clear History"));
				break;
			}

			// Settings and Exit are appended for every tab type, after the type-specific items.
			ActionItemsList.add(new ActionItem(SETTINGS, "Settings"));
			ActionItemsList.add(new ActionItem(EXIT, "Exit"));

			for (int i = 0; i < ActionItemsList.size(); i++)
				quickAction.addActionItem(ActionItemsList.get(i));

			quickAction
					.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    Intent i;
                    switch (actionId) {
                        case WATCH_THREAD:
                            WatchThread();
                            Tools.ShowToast("Added!");
                            break;
                        case UNWATCH_THREAD:
                            UnWatchThread();
                            Tools.ShowToast("Removed!");
                            break;
                        case CLEAR_WATCHLIST:
                            ClearWatchList();
                            break;
                        case CLEAR_HISTORY:
                            ClearHistory();
                            break;
                        // The boards manager cannot be dismissed by back or by an outside touch;
                        // when it is cancelled, UpdateBoards reloads the home tab's board list.
                        case MANAGE_BOARDS:
                            BoardsManager bm = new BoardsManager(context);
                            bm.setCancelable(false);
                            bm.setCanceledOnTouchOutside(false);
                            bm.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    UpdateBoards();
                                }
                            });
                            bm.show();
                            break;
                        case SETTINGS:
                            // Request code 1; a RESULT_OK rebuilds the UI in onActivityResult.
                            i = new Intent(context, SettingsMain.class);
                            startActivityForResult(i, 1);
                            break;
                        case OPEN_CATALOG:
                            BoardToCatalog();
                            break;
                        case CLOSE_CATALOG:
                            CatalogToBoard();
                            break;
                        case FILTER_MANAGER:
                            Intent intent_filtermanager = new Intent(context, FilterManager.class);
                            startActivity(intent_filtermanager);
                            break;
                        case SEARCH:
                            Search();
                            break;
                        case SORT:
                            Sort();
                            break;
                        case PAGED:
                            ChangePaged();
                            break;
                        case DOWNLOAD_IMAGES:
                            DownloadImages();
                            break;
                        case EXPAND_ALL_IMAGES:
                            ExpandAllImages();
                            break;
                        case OPEN_IN_BROWSER:
                            // Checks the type of the tab at index, the one the menu was opened on,
                            // to choose between the thread URL and the board URL.
                            if (mAdapter.get(index).getArguments().getInt("Type") == TYPE_THREAD) {
                                Tools.OpenInBrowser(Tools.getThreadUrl(chan, path, no));
                            } else {
                                Tools.OpenInBrowser(Tools.getBoardUrl(chan, path));
                            }
                            break;
                        case COPY_URL:
                            if (mAdapter.get(index).getArguments().getInt("Type") == TYPE_THREAD) {
                                Tools.CopyUrl(Tools.getThreadUrl(chan, path, no));
                            } else {
                                Tools.CopyUrl(Tools.getBoardUrl(chan, path));
                            }
                            break;
                        case EXIT:
                            ExitDialog exitdialog = new ExitDialog(context);
                            // Cancelling the exit dialog runs CleaningTask with false and then
                            // closes the activity.
                            exitdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    new CleaningTask(context, false).execute();
                                    finish();
                                }
                            });
                            exitdialog.show();
                            break;
                    }
                }
            });

			// The popup is anchored to the main bar.
			quickAction.show(MainBarBg);
			break;
		}
	}

	/**
	 * Copies the decor view's drawing cache and crops off the status bar: with a height of 1280
	 * and a visible frame starting at 50, the result is width by 1230 pixels, taken from row 50.
	 */
	private Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();

		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height
				- statusBarHeight);
		view.destroyDrawingCache();
		return b;
	}

	/**
	 * A type of 0 writes JPEG at quality 100, and any other value writes PNG; I/O errors are
	 * logged, not thrown.
	 */
	private void savePic(Bitmap b, String strFileName, int type) {
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(strFileName);
			if (null != fos) {
				// 0 - jpg, otherwise png
				if (type == 0)
					b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				else
					b.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void RestartBoard() {
		int type = mAdapter.get(getCurrentPageNr()).getArguments().getInt("Type");
		if (type == TYPE_BOARD) {
			final BoardFragment board = (BoardFragment) mAdapter
					.get(mPager.getCurrentItem());
			if (board != null)
				board.RestartBoard();
		} else if (type == TYPE_CATALOG) {
			final CatalogFragment fragment = (CatalogFragment) mAdapter
					.get(mPager.getCurrentItem());
			if (fragment != null)
				fragment.RestartBoard();
		}
	}

	@Override
	public void RestartThread(boolean showprogress) {
		final ThreadFragment fragment = (ThreadFragment) mAdapter.get(mPager
				.getCurrentItem());
		if (fragment != null)
			fragment.RestartThread(true);
	}

	@Override
	public void WatchThread() {
		if (getCurrentPage().getArguments().getInt("Type") == TYPE_THREAD) {
			final ThreadFragment fragment = (ThreadFragment) mAdapter.get(mPager
					.getCurrentItem());
			if (fragment != null)
				fragment.WatchThread();
		}
	}

	@Override
	public void UnWatchThread() {
		final ThreadFragment fragment = (ThreadFragment) mAdapter.get(mPager
				.getCurrentItem());
		if (fragment != null)
			fragment.UnWatchThread();
	}

	@Override
	public void ClearWatchList() {
		final WHFragment fragment = (WHFragment) mAdapter.get(mPager.getCurrentItem());
		if (fragment != null)
			fragment.ClearWatchList();
	}

	@Override
	public void ClearHistory() {
		final WHFragment fragment = (WHFragment) mAdapter.get(mPager.getCurrentItem());
		if (fragment != null)
			fragment.ClearHistory();
	}

	@Override
	public boolean StopAllTasks() {
		switch (mAdapter.get(mPager.getCurrentItem()).getArguments().getInt("Type",
				0)) {
		case TYPE_BOARD:
			BoardFragment board = (BoardFragment) mAdapter.get(getCurrentPageNr());
			if (board != null)
				return board.StopAllTasks();
			break;
		case TYPE_THREAD:
			final ThreadFragment thread = (ThreadFragment) mAdapter
					.get(getCurrentPageNr());
			if (thread != null)
				return thread.StopAllTasks();
			break;
		case TYPE_CATALOG:
			final CatalogFragment catalog = (CatalogFragment) mAdapter
					.get(getCurrentPageNr());
			if (catalog != null)
				return catalog.StopAllTasks();
			break;
		}
		return true;
	}

	@Override
	public void UpdateBoards() {
		final HomeFragment fragment = (HomeFragment) mAdapter.get(0);
		if (fragment != null)
			fragment.UpdateBoards();
	}

	@Override
	public void Reply() {
		switch (mAdapter.get(mPager.getCurrentItem()).getArguments().getInt("Type",
				0)) {
		case TYPE_BOARD:
			final BoardFragment board = (BoardFragment) mAdapter.get(mPager
					.getCurrentItem());
			if (board != null)
				board.Reply();
			break;
		case TYPE_THREAD:
			final ThreadFragment thread = (ThreadFragment) mAdapter.get(mPager
					.getCurrentItem());
			if (thread != null)
				thread.Reply();
			break;
		case TYPE_CATALOG:
			final CatalogFragment catalog = (CatalogFragment) mAdapter
					.get(getCurrentPageNr());
			if (catalog != null)
				catalog.Reply();

			break;
		}
	}

	@Override
	public void UpdateAutoupdater(int i) {
		try {
			final ThreadFragment thread = (ThreadFragment) mAdapter.get(i);
			if (thread != null)
				thread.UpdateAutoupdater(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void Search() {
		switch (mAdapter.get(mPager.getCurrentItem()).getArguments().getInt("Type",
				0)) {
		case TYPE_THREAD:
			final ThreadFragment thread = (ThreadFragment) mAdapter
					.get(getCurrentPageNr());
			if (thread != null)
				thread.Search();
			break;
		case TYPE_CATALOG:
			final CatalogFragment catalog = (CatalogFragment) mAdapter
					.get(getCurrentPageNr());
			if (catalog != null)
				catalog.Search();
			break;
		}
	}

	@Override
	public void DownloadImages() {
		final ThreadFragment thread = (ThreadFragment) mAdapter
				.get(getCurrentPageNr());
		if (thread != null)
			thread.DownloadImages();
	}

	@Override
	public void ExpandAllImages() {
		final ThreadFragment thread = (ThreadFragment) mAdapter
				.get(getCurrentPageNr());
		if (thread != null)
			thread.ExpandAllImages();
	}

	@Override
	public boolean ExpandOrContractAllImages() {
		final ThreadFragment thread = (ThreadFragment) mAdapter
				.get(getCurrentPageNr());
		if (thread != null)
			return thread.ExpandOrContractAllImages();
		return true;
	}

	@Override
	public void Sort() {
		if (getCurrentPage().getArguments().getInt("Type") == TYPE_CATALOG) {
			final CatalogFragment catalog = (CatalogFragment) mAdapter
					.get(getCurrentPageNr());
			if (catalog != null)
				catalog.Sort();
		}
	}

	@Override
	public void SaveListViewPosition() {
		switch (mAdapter.get(mPager.getCurrentItem()).getArguments().getInt("Type",
				0)) {
		case TYPE_BOARD:
			final BoardFragment board = (BoardFragment) mAdapter.get(mPager
					.getCurrentItem());
			if (board != null)
				board.SaveListViewPosition();
			break;
		}
	}

	@Override
	public void ChangePaged() {
		final BoardFragment board = (BoardFragment) mAdapter.get(mPager.getCurrentItem());
		if (board != null)
			board.ChangedPaged();
	}

	@Override
	public boolean isPaged() {
		final BoardFragment board = (BoardFragment) mAdapter.get(mPager.getCurrentItem());
		if (board != null)
			return board.isPaged();
		return false;
	}

	@Override
	public void ChangePage(int i) {
		final BoardFragment board = (BoardFragment) mAdapter.get(mPager.getCurrentItem());
		if (board != null)
			board.ChangePage(i);
	}

	/**
	 * Static check of isFinishing on the activity held in context.
	 */
	public static boolean IsActivityFinishing() {
		return ((Activity) context).isFinishing();

	}

	/**
	 * Returns the shared handle while it is open; otherwise, on first use or after onDestroy
	 * closed it, it opens or creates DB_Name in private mode (0) and stores it.
	 */
	public static SQLiteDatabase getDB() {
		if (db != null && db.isOpen())
			return db;
		db = context.openOrCreateDatabase(DB_Name, 0, null);
		return db;
	}

	/**
	 * Creates each table only when doesTblExist reports it missing, so existing data is kept
	 * across starts. A missing Boards table marks a first run, and LoadBoardsToDB seeds it right
	 * after it is created. Any exception is logged and the remaining tables are skipped.
	 */
	public void OpenOrCreateDB() {
		try {
			if (db == null || !db.isOpen()) {
				// CREATE TABLE
				//
				if (!Tools.doesTblExist(getDB(), WH_Table_Name)) {
					db.execSQL("CREATE TABLE IF NOT EXISTS " + WH_Table_Name
							+ " ('chan'  INTEGER,'path'  TEXT,'no'  TEXT,'time'  INTEGER,"
							+ "'json'  TEXT,'w'  INTEGER,'h'  INTEGER,'404' INTEGER);");
				}
				if (!Tools.doesTblExist(getDB(), BoardsTableName)) {
					db.execSQL("CREATE TABLE IF NOT EXISTS " + BoardsTableName
							+ " ('chan'  INTEGER,'path'  TEXT,'title'  TEXT,'fav'  INTEGER);");
					LoadBoardsToDB();
				}
				if (!Tools.doesTblExist(getDB(), PostsTableName)) {
					db.execSQL("CREATE TABLE IF NOT EXISTS "
							+ PostsTableName
							+ " ('chan'  INTEGER,'path'  TEXT,'tno'  INTEGER,'no'  INTEGER,'json'  TEXT,'updated' INTEGER);");
				}
				if (!Tools.doesTblExist(getDB(), SessionTableName))
					db.execSQL("CREATE TABLE IF NOT EXISTS "
							+ SessionTableName
							+ " ('type'  INTEGER,'chan'  INTEGER,'path'  TEXT,'no'  TEXT,"
							+ "'title'  TEXT,'sticky'  INTEGER);");
				if (!Tools.doesTblExist(getDB(), HidedThreadsTableName))
					db.execSQL("CREATE TABLE IF NOT EXISTS "
							+ HidedThreadsTableName
							+ " ('chan'  INTEGER,'path'  TEXT,'no'  TEXT,'time'  INTEGER);");
				if (!Tools.doesTblExist(getDB(), YouTableName))
					db.execSQL("CREATE TABLE IF NOT EXISTS " + YouTableName
							+ " (\"chan\"  INTEGER,\"path\"  TEXT,"
							+ "\"tno\"  TEXT,\"no\"  TEXT);");
				if (!Tools.doesTblExist(getDB(), FilterTableName))
					db.execSQL("CREATE TABLE IF NOT EXISTS " + FilterTableName
							+ " (\"type\"  INTEGER,\"filter\"  TEXT);");
			}
		} catch (Exception e) {
			Log.w("DB exept", e.toString());
			return;
		}
	}

	/**
	 * First-run setup: writes the Dark and Light theme files, applies preset theme 2, launches
	 * QuickSettingsActivity with "first" set and request code 1, deletes a database named "DB",
	 * then inserts one non-favourite Boards row per board name.
	 */
	void LoadBoardsToDB() {
		try {
			SaveCurrentThemeDialog.SaveTheme(new File(
					SaveCurrentThemeDialog.getThemeFolder(), "Dark.chaintheme"),
					context.getResources().getString(R.string.DarkTheme));
			SaveCurrentThemeDialog.SaveTheme(new File(
					SaveCurrentThemeDialog.getThemeFolder(), "Light.chaintheme"),
					context.getResources().getString(R.string.LightTheme));
		} catch (Exception e) {

		}
		SettingsMain.setPresetTheme(2, this);
		// startActivityForResult only queues the launch, so the inserts below still run before the
		// new screen appears.
		startActivityForResult(
				new Intent(this, QuickSettingsActivity.class).putExtra("first",
						true), 1);
		context.deleteDatabase("DB");
		// The name and path arrays are read by the same index, so each path array has to be at
		// least as long as its name array and in the same order.
		String[] name = context.getResources().getStringArray(R.array.Names_4chan), path = context
				.getResources().getStringArray(R.array.Paths_4chan);
		for (int i = 0; i < name.length; i++) {
			// create new row in table
			//
			ContentValues values = new ContentValues();
			//
			// Put each element in Content Values table
			//
			// chan = 1 for 4ch
			// chan = 2 for 420ch
			values.put("chan", CHAN_4CHAN);
			values.put("path", path[i]);
			values.put("title", name[i]);
			values.put("fav", 0);
			// insert row in DB
			// (put table in database)
			//
			db.insert(BoardsTableName, null, values);
		}

        //boards from 420chan
        //
		name = context.getResources().getStringArray(R.array.Names_420chan);
		path = context.getResources().getStringArray(R.array.Paths_420chan);
		for (int i = 0; i < name.length; i++) {
			// create new row in table
			//
			ContentValues values = new ContentValues();
			//
			// Put each element in Content Values table
			//
			// chan = 2 for 420ch
			values.put("chan", CHAN_420CHAN);
			values.put("path", path[i]);
			values.put("title", name[i]);
			values.put("fav", 0);
			// insert row in DB
			// (put table in database)
			//
			db.insert(BoardsTableName, null, values);
		}
	}

	/**
	 * Persists the open tabs by deleting every Session row and inserting one row per tab in
	 * adapter order, which RestoreSession reads back. The no column is filled only for thread
	 * tabs, and any exception is dropped.
	 */
	public void UpdateSession() {
		try {
			// Both adapters are notified first, so callers that have just changed mAdapter get a
			// redraw even if the write fails.
			mAdapter.notifyDataSetChanged();
			tabsAdapter.notifyDataSetChanged();
			db.delete(SessionTableName, null, null);
			for (int i = 0; i < mAdapter.size(); i++) {
				// create new row in table
				//
				ContentValues values = new ContentValues();
				//
				// Put each element in Content Values table
				//
				int type = mAdapter.get(i).getArguments().getInt("Type");
				values.put("type", type);
				values.put("chan", mAdapter.get(i).getArguments().getInt("chan"));
				values.put("path", mAdapter.get(i).getArguments().getString("path"));
				if (type == main.TYPE_THREAD) {
					values.put("no", mAdapter.get(i).getArguments().getString("no"));
				}
				values.put("title", mAdapter.get(i).getArguments().getString("Title"));
				// insert row in DB
				// (put table in database)
				//
				db.insert(SessionTableName, null, values);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Drawer list that mirrors mAdapter row for row: each row shows the tab title, selects the tab
	 * on tap and closes it with its button. Row 0, the home tab, gets an add icon that opens
	 * AddTabDialog in place of the close icon, plus watch-list and history buttons.
	 */
	private class TabsAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		public TabsAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mAdapter.size();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The rows have no stable ids; every row returns 0.
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TabHolder holder;
			// A new row is inflated only when there is no view to recycle; the TabHolder stored in
			// the tag saves the findViewById lookups on reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.tab_layout, null);
				holder = new TabHolder();
				holder.name = (TextView) convertView.findViewById(R.id.TabName);
				holder.tab_container = (RelativeLayout) convertView
						.findViewById(R.id.TabContainer);
				holder.close = (ImageButton) convertView
						.findViewById(R.id.CloseTabButton);
				holder.watchlist = (ImageButton) convertView
						.findViewById(R.id.WatchListButton);
				holder.history = (ImageButton) convertView
						.findViewById(R.id.HistoryButton);
				convertView.setTag(holder);
			} else {
				holder = (TabHolder) convertView.getTag();
			}
			holder.name.setTextColor(main.text_color);
			holder.name.setText(mAdapter.get(position).getArguments()
					.getString("Title"));
			// Listeners are rebound on every getView, because a recycled row may now stand for a
			// different position.
			holder.tab_container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
					if (drawerLayout != null)
						drawerLayout.closeDrawers();

				}
			});
			if (position == 0)
				holder.close.setImageResource(add_tab_button);
			else
				holder.close.setImageResource(close_tab_button);
			holder.close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The bounds check rejects a position captured by an older bind that no longer
					// exists after tabs were removed.
					if (position >= 0 && position < getCount()) {
						if (position == 0) {
							AddTabDialog dialog = new AddTabDialog(context);
							dialog.show();
						} else {
							if (!StopAllTasks())
								StopAllTasks();
							// Selects the previous tab before removing this one, as onBackPressed
							// does.
							mPager.setCurrentItem(position - 1, true);
							mAdapter.remove(position);
							UpdateSession();
							if (drawerLayout != null)
								drawerLayout.closeDrawers();
						}
					}
				}
			});
			// Visibility is reset in both branches because a row first bound at position 0 can be
			// reused for another position.
			if (position == 0) {
				holder.watchlist.setVisibility(View.VISIBLE);
				holder.history.setVisibility(View.VISIBLE);
				holder.watchlist.setImageResource(watachlist_button);
				holder.history.setImageResource(history_button);
				holder.watchlist.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						OpenWatchList();
						if (drawerLayout != null)
							drawerLayout.closeDrawers();
					}
				});
				holder.history.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						OpenHistory();
						if (drawerLayout != null)
							drawerLayout.closeDrawers();
					}
				});
			} else {
				holder.watchlist.setVisibility(View.GONE);
				holder.history.setVisibility(View.GONE);
			}
			// The current page's row gets the right-edge selector; all other rows get the plain
			// selector.
			if (position == getCurrentPageNr())
				holder.tab_container
						.setBackgroundResource(R.drawable.selector_line_right);
			else
				holder.tab_container.setBackgroundResource(R.drawable.selector);
			// The filter is applied after the backgrounds are set, so it lands on the drawables
			// now in place.
			holder.tab_container.getBackground().setColorFilter(main.cf);
			holder.close.getBackground().setColorFilter(main.cf);
			holder.watchlist.getBackground().setColorFilter(main.cf);
			holder.history.getBackground().setColorFilter(main.cf);
			return convertView;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		main.new_pages = 1;
		setMenuButtonsVisibility(position);
		tabsAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets the bar buttons for the tab type at position. The home tab shows the history and
	 * watch-list icons on the refresh and reply buttons and has no close button; the watch list
	 * and history hide refresh and reply; board, thread and catalog tabs show both. Outside home,
	 * the close button follows close_button_visible.
	 */
	public void setMenuButtonsVisibility(int position) {
		switch (mAdapter.get(position).getArguments().getInt("Type")) {
		case TYPE_HOME:
			RefreshButton.setImageResource(history_button);
			ReplyButton.setImageResource(watachlist_button);
			SetVisibility(true, true, false);
			break;
		case TYPE_BOARD:
			RefreshButton.setImageResource(refresh_button);
			ReplyButton.setImageResource(new_thread_button);
			SetVisibility(true, true, main.close_button_visible);
			// Runs after SetVisibility has just shown the reply button, so it overrides that for
			// tabs whose chan is not CHAN_4CHAN.
			if (mAdapter.get(position).getArguments().getInt("chan") != CHAN_4CHAN)
				ReplyButton.setVisibility(View.GONE);
			else
				ReplyButton.setVisibility(View.VISIBLE);
			break;
		case TYPE_THREAD:
			RefreshButton.setImageResource(refresh_button);
			ReplyButton.setImageResource(reply_button);
			SetVisibility(true, true, main.close_button_visible);
			if (mAdapter.get(position).getArguments().getInt("chan") != CHAN_4CHAN)
				ReplyButton.setVisibility(View.GONE);
			else
				ReplyButton.setVisibility(View.VISIBLE);
			break;
		case TYPE_WATCHLIST:
			SetVisibility(false, true, main.close_button_visible);
			break;
		case TYPE_HISTORY:
			SetVisibility(false, true, main.close_button_visible);
			break;
		case TYPE_CATALOG:
			RefreshButton.setImageResource(refresh_button);
			ReplyButton.setImageResource(new_thread_button);
			SetVisibility(true, true, main.close_button_visible);
			if (mAdapter.get(position).getArguments().getInt("chan") != CHAN_4CHAN)
				ReplyButton.setVisibility(View.GONE);
			else
				ReplyButton.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Refresh shows or hides the refresh and reply buttons together, while Menu and close each
	 * control one button.
	 */
	void SetVisibility(boolean Refresh, boolean Menu, boolean close) {
		if (Refresh) {
			RefreshButton.setVisibility(View.VISIBLE);
			ReplyButton.setVisibility(View.VISIBLE);
		} else {
			RefreshButton.setVisibility(View.GONE);
			ReplyButton.setVisibility(View.GONE);
		}

		if (Menu)
			MenuButton.setVisibility(View.VISIBLE);
		else
			MenuButton.setVisibility(View.GONE);

		if (close)
			CloseButton.setVisibility(View.VISIBLE);
		else
			CloseButton.setVisibility(View.GONE);
	}

}
