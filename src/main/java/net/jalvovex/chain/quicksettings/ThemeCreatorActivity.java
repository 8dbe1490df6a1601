/*
 * Lets the user edit a theme by tapping parts of a sample post and adjusting each part in an
 * editor panel. The tpost extra picks one of two sample layouts and the set of preference keys
 * that are edited. The sample is inflated into the top frame and wrapped in a PreviewHolder, which
 * paints it from values in net.jalvovex.chain.main and ties each part to a panel builder. Panels
 * go into the bottom frame and write straight to the default SharedPreferences. After a dialog
 * closes, or a layout or thumbnail choice is made, Tools.setPostLayoutValues runs and the preview
 * is repainted.
 */
package net.jalvovex.chain.quicksettings;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import net.jalvovex.chain.ActionItem;
import net.jalvovex.chain.QuickAction;
import net.jalvovex.chain.QuickAction.OnActionItemClickListener;
import net.jalvovex.chain.R;
import net.jalvovex.chain.Tools;
import net.jalvovex.chain.colorpicker.ColorPickerDialog;
import net.jalvovex.chain.colorpicker.ColorPickerDialog.OnColorChangedListener;
import net.jalvovex.chain.dialogs.DrawableSelector;

public class ThemeCreatorActivity extends FragmentActivity implements OnDismissListener, OnClickListener {
	
	/**
	 * top holds the live preview and bottom holds at most one editor panel, because every caller
	 * clears bottom before adding a panel.
	 */
	FrameLayout top, bottom;
	SharedPreferences prefs;
	LayoutInflater inflater;	
	/**
	 * Defaults to true and stays true when the intent has no extras. True shows the thread sample
	 * and its keys; false shows the post sample, which has an extra post number field.
	 */
	boolean tpost = true;
	/**
	 * Layout resource of the sample. After each layout choice it is read back from main instead of
	 * being kept from onCreate.
	 */
	int previewID = net.jalvovex.chain.main.tpost_layout;
	/**
	 * Points at the views of the preview most recently made by CreatePreview, which is the one
	 * shown in top.
	 */
	PreviewHolder previewHolder;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.theme_creator_activity);
		
		inflater = LayoutInflater.from(this);
		// With extras present but no tpost key, Bundle.getBoolean returns false, so the post
		// sample is shown.
		if(getIntent().getExtras() != null)
			tpost = getIntent().getExtras().getBoolean("tpost");
		if(tpost)
			previewID = net.jalvovex.chain.main.tpost_layout;
		else
			previewID = net.jalvovex.chain.main.post_layout;
		
		// When main.bg is 0 the screen is filled with main.bg_color; otherwise bg is used as a
		// drawable resource id.
		if(net.jalvovex.chain.main.bg == 0)
			findViewById(R.id.Bg).setBackgroundColor(net.jalvovex.chain.main.bg_color);
		else
			findViewById(R.id.Bg).setBackgroundResource(net.jalvovex.chain.main.bg);
		
		prefs =  PreferenceManager.getDefaultSharedPreferences(this);
		top = (FrameLayout)findViewById(R.id.FrameTop);
		bottom = (FrameLayout)findViewById(R.id.FrameBottom);
		
		// CreatePreview must run first, because it creates the previewHolder that UpdateViews then
		// uses to paint the sample and attach its click listeners.
		top.addView(CreatePreview(previewID));				
		previewHolder.UpdateViews();		
		
		Button layoutType = (Button)findViewById(R.id.LayoutType);
		Button otherSettings = (Button)findViewById(R.id.OtherSettings);		
		layoutType.setOnClickListener(this);
		otherSettings.setOnClickListener(this);		
		setUpButton(layoutType);
		setUpButton(otherSettings);		 
		
		TextView title = (TextView)findViewById(R.id.title0);
		title.setTextColor(net.jalvovex.chain.main.text_color);
		title.getBackground().setColorFilter(net.jalvovex.chain.main.cf);
	}
	
	/**
	 * Gives a button the app text color and tints its background drawable with main.cf; the panel
	 * buttons are styled the same way.
	 */
	void setUpButton(Button button)
	{
		button.setTextColor(net.jalvovex.chain.main.text_color);
		button.getBackground().setColorFilter(net.jalvovex.chain.main.cf);		
	}
	
	@Override
	public void onClick(View v)
	{		
		switch(v.getId())
		{	
			case R.id.LayoutType:
				{
					// The popup lists the labels of R.array.post_layout, and each item's action id
					// is its index i, which is later used to look up the stored value.
					QuickAction quickAction = new QuickAction(getActivity(), true, net.jalvovex.chain.main.cf, net.jalvovex.chain.main.text_color);
					
					String[] arr = getResources().getStringArray(R.array.post_layout);
					for(int i=0; i<arr.length; i++)
						quickAction.addActionItem(new ActionItem(i, arr[i]));
					
					quickAction.setOnActionItemClickListener(new OnActionItemClickListener(){
						@Override
						public void onItemClick(QuickAction source, int pos, int actionId) {
			
							// actionId indexes post_layout_values, so that array needs an entry
							// for every label in post_layout, in the same order. For example,
							// picking the third label (id 2) stores arr_val[2].
							String[] arr_val = getResources().getStringArray(R.array.post_layout_values);
							
							// The thread sample stores into thread_layout and the post sample into
							// post_layout. After the write, Tools.setPostLayoutValues runs and
							// previewID is read from main before the preview is rebuilt.
							if(tpost)
							{			
								prefs.edit().putString("thread_layout", arr_val[actionId]).commit();	
								Tools.setPostLayoutValues(prefs);
								previewID = net.jalvovex.chain.main.tpost_layout;
							}
							else
							{
								prefs.edit().putString("post_layout", arr_val[actionId]).commit();
								Tools.setPostLayoutValues(prefs);
								previewID = net.jalvovex.chain.main.post_layout;
							}	
							
							// The old sample is removed before the new one is inflated, so top
							// holds a single preview and previewHolder follows the new views.
							top.removeAllViews(); 
							top.addView(CreatePreview(previewID));
							previewHolder.UpdateViews();
						}
					});
					
					quickAction.show(v);					
				}
				break;
			
			case R.id.OtherSettings:
				// The tpost sample pairs with board_autoupdate_colors and thread_menu_vertical;
				// the post sample pairs with thread_autoupdate_colors and post_menu_vertical.
				bottom.removeAllViews();
				if(tpost)
					bottom.addView(InitPanel_OTHER_SETTINGS("board_autoupdate_colors", "thread_menu_vertical"));
				else
					bottom.addView(InitPanel_OTHER_SETTINGS("thread_autoupdate_colors", "post_menu_vertical"));
				break;
		}		
	}
	
	/**
	 * Lets anonymous listeners pass the activity as context and as dismiss listener, where a plain
	 * this would mean the listener object itself.
	 */
	ThemeCreatorActivity getActivity()
	{
		return this;
	}
	
	/**
	 * Inflated without a parent, so the root layout attributes of the resource are not applied. It
	 * also replaces previewHolder as a side effect.
	 */
	View CreatePreview(int id)
	{
		View v = inflater.inflate(id, null);
		previewHolder = new PreviewHolder(v);
		return v;
	}
	
	/**
	 * Builds the panel for a background part. caller is the tapped preview view, whose background
	 * alpha changes live, and the three keys name the stored color, drawable choice and alpha
	 * fraction.
	 */
	View InitPanel_COLOR_SHAPE_TRANSPARENCY(final View caller, final String key_color, final String key_shape, final String key_transparent)
	{	
		View  v = inflater.inflate(R.layout.theme_creator_panel_1, null);
				
		final SeekBar transparency = (SeekBar)v.findViewById(R.id.Transparency);
		transparency.setMax(255);
		// The stored alpha is a fraction from 0 to 1, defaulting to 1, scaled to the 0..255 bar.
		// For example, 0.5 gives 127.5, which the int cast turns into progress 127.
		transparency.setProgress((int)(255.f * prefs.getFloat(key_transparent, 1.f)));
		transparency.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The value is saved only when the drag ends; progress 128 saves 128/255 ≈ 0.502.
				// While dragging, onProgressChanged changes only the caller's background alpha.
				float f = seekBar.getProgress()/255.f;
				prefs.edit().putFloat(key_transparent, f).commit();
			}			
			public void onStartTrackingTouch(SeekBar seekBar) {}			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				caller.getBackground().setAlpha(progress);			
			}		
		});
				
		Button color = (Button)v.findViewById(R.id.Color);
		setUpButton(color); 
		color.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Starts from the saved color, or red when none is stored. Each change is
				// committed at once, and the activity's onDismiss repaints the preview when the
				// dialog closes.
				ColorPickerDialog cPickerDialog = new ColorPickerDialog(getActivity(), prefs.getInt(key_color, Color.RED));
				cPickerDialog.setHexValueEnabled(true);
				cPickerDialog.setAlphaSliderVisible(false);
				cPickerDialog.setOnColorChangedListener(new OnColorChangedListener(){
					@Override
					public void onColorChanged(int color) {
						prefs.edit().putInt(key_color, color).commit();
					}				
				});
				cPickerDialog.setOnDismissListener(getActivity());
				cPickerDialog.show();
			}			
		});
		
		Button shape = (Button)v.findViewById(R.id.Shape);
		setUpButton(shape);
		shape.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The selector gets the shape key and the activity as its dismiss listener, so the
				// preview is repainted once it closes.
				DrawableSelector dialog = new DrawableSelector(getActivity(), key_shape);
				dialog.setOnDismissListener(getActivity());
				dialog.show();
			}			
		});
		
		return v;
	}
	
	View InitPanel_THUMB_SIZE(final String key_thumb_size)
	{
		View v = inflater.inflate(R.layout.theme_creator_panel_2, null);
		
		Button thumbsize = (Button)v.findViewById(R.id.ThumbnailSize);
		setUpButton(thumbsize); 

		thumbsize.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				String[] arr = getResources().getStringArray(R.array.thumb_sizes);
				
				QuickAction quickAction = new QuickAction(getActivity(), true, net.jalvovex.chain.main.cf, net.jalvovex.chain.main.text_color);
				// Item ids are indexes into thumb_sizes, matching the order of thumb_sizes_values.
				for(int i=0; i<arr.length; i++)
					quickAction.addActionItem(new ActionItem(i, arr[i]));
				
				quickAction.setOnActionItemClickListener(new OnActionItemClickListener(){

					@Override
					public void onItemClick(QuickAction source, int pos, int actionId) {
		
						// Unlike the color dialogs, this popup has no dismiss listener set here,
						// so the preview is rebuilt right after the value is committed.
						String[] arr_val = getResources().getStringArray(R.array.thumb_sizes_values);
						prefs.edit().putString(key_thumb_size, arr_val[actionId]).commit();
						Tools.setPostLayoutValues(prefs); 
						
						top.removeAllViews();
						top.addView(CreatePreview(previewID));
						previewHolder.UpdateViews();
					}					
				});
				quickAction.show(v);
			}			
		});
		
		return v;
	}
	
	/**
	 * Each button opens a color dialog for its own key. An empty key_postnrcolor hides the post
	 * number button; the thread sample passes "" because it has no number field.
	 */
	View InitPanel_TEXT_COLORS(final String key_textcolor, final String key_greentext_color, final String key_linkscolor, final String key_postnrcolor)
	{
		View  v = inflater.inflate(R.layout.theme_creator_panel_3, null);
		
		Button textcolor = (Button)v.findViewById(R.id.TextColor);
		setUpButton(textcolor); 
		textcolor.setOnClickListener(CreateColorDialog(key_textcolor));
		
		Button greentextcolor = (Button)v.findViewById(R.id.GreenTextColor);
		setUpButton(greentextcolor); 
		greentextcolor.setOnClickListener(CreateColorDialog(key_greentext_color));
		
		Button linkscolor = (Button)v.findViewById(R.id.LinksColor);
		setUpButton(linkscolor); 
		linkscolor.setOnClickListener(CreateColorDialog(key_linkscolor));
		
		Button postnocolor = (Button)v.findViewById(R.id.PostNumberColor);
		setUpButton(postnocolor); 
		if(key_postnrcolor.length() > 0)
		{
			postnocolor.setVisibility(View.VISIBLE);
			postnocolor.setOnClickListener(CreateColorDialog(key_postnrcolor));
		}
		else
			postnocolor.setVisibility(View.GONE);
		
		return v;
	}
	
	/**
	 * Two checkboxes bound to boolean preferences, both true when unset. Each toggle is committed
	 * at once and does not repaint the preview.
	 */
	View InitPanel_OTHER_SETTINGS(final String key_autoupdate_colors, final String key_menu_type)
	{
		View  v = inflater.inflate(R.layout.theme_creator_panel_4, null);
		
		CheckBox menu = (CheckBox)v.findViewById(R.id.VerticalMenu);		
		CheckBox autoUpdateColors = (CheckBox)v.findViewById(R.id.AutoUpdateColors);
		
		menu.setChecked(prefs.getBoolean(key_menu_type, true));
		menu.setTextColor(net.jalvovex.chain.main.text_color);
		
		autoUpdateColors.setChecked(prefs.getBoolean(key_autoupdate_colors, true));
		autoUpdateColors.setTextColor(net.jalvovex.chain.main.text_color);
		
		menu.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.edit().putBoolean(key_menu_type, isChecked).commit();
			}			
		});
		
		autoUpdateColors.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.edit().putBoolean(key_autoupdate_colors, isChecked).commit();
			}			
		});
		
		return v;
	}

	/**
	 * Shared factory for the text color buttons. It follows the same flow as the background color
	 * button but defaults to white when the key has no value.
	 */
	OnClickListener CreateColorDialog(final String key)
	{
		return new OnClickListener(){
			@Override
			public void onClick(View v) {
				ColorPickerDialog cPickerDialog = new ColorPickerDialog(getActivity(), prefs.getInt(key, Color.WHITE));
				cPickerDialog.setHexValueEnabled(true);
				cPickerDialog.setAlphaSliderVisible(false);
				cPickerDialog.setOnColorChangedListener(new OnColorChangedListener(){
					@Override
					public void onColorChanged(int color) {
						prefs.edit().putInt(key, color).commit();
					}					
				});
				cPickerDialog.setOnDismissListener(getActivity());
				cPickerDialog.show();
			}			
		};
	}

	
	/**
	 * Single dismiss handler for every color and drawable dialog. It recomputes values from prefs
	 * and repaints the existing preview in place without inflating it again.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {	
		Tools.setPostLayoutValues(prefs); 
		previewHolder.UpdateViews();
	}
	
	@Override
	protected void onStop() {
		// Runs Tools.setPostLayoutValues once more when the activity stops, after the last edits
		// were committed.
		super.onStop();
		Tools.setPostLayoutValues(prefs); 
	}

	
	/**
	 * Holds the parts of one inflated sample. no is looked up only for the post sample, the only
	 * branch of UpdateViews that uses it.
	 */
	class PreviewHolder
	{
		View bg2, bg3;
		ImageButton menuButton;
		TextView name, time, com, img_info, no;
		ImageView img;
		
		public PreviewHolder(View v)
		{
			bg2 = v.findViewById(R.id.Bg2);
			bg3 = v.findViewById(R.id.Bg3);
			menuButton = (ImageButton)v.findViewById(R.id.MenuButton);
			name = (TextView)v.findViewById(R.id.Name);
			time = (TextView)v.findViewById(R.id.Time);
			com = (TextView)v.findViewById(R.id.Com);
			img = (ImageView)v.findViewById(R.id.Img);
			img_info = (TextView)v.findViewById(R.id.ImgInfo);
			
			if(!tpost)
				no = (TextView)v.findViewById(R.id.No);
		}
		
		/**
		 * Each call resets drawables, filters, alpha, sample text and sizes, and installs new
		 * click listeners that replace earlier ones. Every listener clears bottom and shows the
		 * panel for the tapped part with that part's keys.
		 */
		public void UpdateViews()
		{
			if(tpost)
			{
				// The resource is set before the filter and alpha, because setBackgroundResource
				// replaces the drawable that getBackground returns.
				bg2.setBackgroundResource(net.jalvovex.chain.main.tpost_info_bg);
				bg2.getBackground().setColorFilter(net.jalvovex.chain.main.bcf_info_bg);
				bg2.getBackground().setAlpha(net.jalvovex.chain.main.tpost_info_bg_alpha);
				
				bg3.setBackgroundResource(net.jalvovex.chain.main.tpost_bg);
				bg3.getBackground().setColorFilter(net.jalvovex.chain.main.bcf_bg);
				bg3.getBackground().setAlpha(net.jalvovex.chain.main.tpost_bg_alpha);
				
				menuButton.setImageResource(net.jalvovex.chain.main.menu_button);
				menuButton.setBackgroundResource(net.jalvovex.chain.main.tpost_menu_button_bg);
				menuButton.getBackground().setColorFilter(net.jalvovex.chain.main.bcf_menu_btn_bg);
				menuButton.getBackground().setAlpha(net.jalvovex.chain.main.tpost_menu_button_bg_alpha);
				
				img.setVisibility(View.VISIBLE);
				img.setImageResource(net.jalvovex.chain.R.drawable.spoiler_a1);
				// Tools.getThumbSize derives the side from a base of 100 and the stored size
				// value, and it is used for both width and height so the sample stays square.
				img.getLayoutParams().width = Tools.getThumbSize(100, net.jalvovex.chain.main.thread_img_size);
				img.getLayoutParams().height = Tools.getThumbSize(100, net.jalvovex.chain.main.thread_img_size);
				
				img_info.setText("(234KB, 500x500) img.png");
				img_info.setTextColor(net.jalvovex.chain.main.board_text_color);
				img_info.setVisibility(View.VISIBLE);
				
				name.setText("Anonymous");
				name.setTextColor(net.jalvovex.chain.main.board_text_color);
				
				// Current time in whole seconds since the epoch, cast to int for
				// getDateFromInteger.
				time.setText(Tools.getDateFromInteger((int)(System.currentTimeMillis()/1000)));
				time.setTextColor(net.jalvovex.chain.main.board_text_color);				
				
				com.setLinkTextColor(net.jalvovex.chain.main.board_text_link_color);
				com.setTextColor(net.jalvovex.chain.main.board_text_color);
				// The sample comment holds a quote link, a green-text line whose font color comes
				// from main, and a hint line. Tapping it opens the text color panel.
				com.setText(Html.fromHtml("<a href=\"http://url.url/\">>>1234567890</a><br/><font color=\"" + net.jalvovex.chain.main.board_greentext_color + "\" >>comment</font><br/>Click to change text colors."));			
				
				bg2.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						bottom.removeAllViews();
						// The tapped view is passed as caller so the transparency bar can change
						// its background alpha live.
						bottom.addView(InitPanel_COLOR_SHAPE_TRANSPARENCY(v, "thread_info_bg_color", "thread_info_bg", "thread_info_bg_alpha"));
					}					
				});
				
				bg3.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						bottom.removeAllViews();
						bottom.addView(InitPanel_COLOR_SHAPE_TRANSPARENCY(v, "thread_bg_color", "thread_bg", "thread_bg_alpha"));
					}					
				});
				
				menuButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						bottom.removeAllViews();
						bottom.addView(InitPanel_COLOR_SHAPE_TRANSPARENCY(v, "thread_menu_button_bg_color", "thread_menu_button_bg", "thread_menu_button_bg_alpha"));
					}					
				});
				
				img.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						bottom.removeAllViews();
						bottom.addView(InitPanel_THUMB_SIZE("thread_thumb_size_f"));
					}					
				});
				
				com.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						bottom.removeAllViews();
						bottom.addView(InitPanel_TEXT_COLORS("thread_text_color", "thread_greentext_color", "thread_links_color", ""));
					}					
				});	
			}
			else
			{
				bg2.setBackgroundResource(net.jalvovex.chain.main.post_info_bg);
				bg2.getBackground().setColorFilter(net.jalvovex.chain.main.tcf_info_bg);
				bg2.getBackground().setAlpha(net.jalvovex.chain.main.post_info_bg_alpha);
				
				bg3.setBackgroundResource(net.jalvovex.chain.main.post_bg);
				bg3.getBackground().setColorFilter(net.jalvovex.chain.main.tcf_bg);
				bg3.getBackground().setAlpha(net.jalvovex.chain.main.post_bg_alpha);
				
				time.setText(Tools.getDateFromInteger((int)(System.currentTimeMillis()/1000)));
				time.setTextColor(net.jalvovex.chain.main.thread_text_color);
				
				// Underlined sample post number, colored with main.post_no_color.
				no.setText(Html.fromHtml("<u>1234567891(2)</u>"));
				no.setTextColor(net.jalvovex.chain.main.post_no_color);
				
				name.setText("Anonymous");
				name.setTextColor(net.jalvovex.chain.main.thread_text_color);
				
				com.setText(Html.fromHtml("<a href=\"http://url.url/\">>>1234567890</a><br/><font color=\"" + net.jalvovex.chain.main.thread_greentext_color + "\" >>comment</font><br/>Click to change text colors."));
				com.setLinkTextColor(net.jalvovex.chain.main.thread_text_link_color);
				com.setTextColor(net.jalvovex.chain.main.thread_text_color);
				
				img_info.setText("(234KB, 500x500) img.png");
				img_info.setTextColor(net.jalvovex.chain.main.thread_text_color);
				img_info.setVisibility(View.VISIBLE);
				
				img.getLayoutParams().width = Tools.getThumbSize(100, net.jalvovex.chain.main.post_img_size);
				img.getLayoutParams().height = Tools.getThumbSize(100, net.jalvovex.chain.main.post_img_size);
				img.setImageResource(net.jalvovex.chain.R.drawable.spoiler_a1);
				
				menuButton.setImageResource(net.jalvovex.chain.main.post_menu_button);
				menuButton.setBackgroundResource(net.jalvovex.chain.main.post_menu_button_bg);
				// Here alpha is set before the color filter, the reverse of the thread branch;
				// both calls act on the same drawable.
				menuButton.getBackground().setAlpha(net.jalvovex.chain.main.post_menu_button_bg_alpha);
				menuButton.getBackground().setColorFilter(net.jalvovex.chain.main.tcf_menu_btn_bg);
				
				bg2.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						bottom.removeAllViews();
						bottom.addView(InitPanel_COLOR_SHAPE_TRANSPARENCY(v, "post_info_bg_color", "post_info_bg", "post_info_bg_alpha"));
					}					
				});
				
				bg3.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						bottom.removeAllViews();
						bottom.addView(InitPanel_COLOR_SHAPE_TRANSPARENCY(v, "post_bg_color", "post_bg", "post_bg_alpha"));
					}					
				});
				
				menuButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						bottom.removeAllViews();
						bottom.addView(InitPanel_COLOR_SHAPE_TRANSPARENCY(v, "post_menu_button_bg_color", "post_menu_button_bg", "post_menu_button_bg_alpha"));
					}					
				});
				
				img.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						bottom.removeAllViews();
						bottom.addView(InitPanel_THUMB_SIZE("post_thumb_size_f"));
					}					
				});
				
				com.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						bottom.removeAllViews();
						// post_no_color_picker is non-empty, so the post number color button is
						// shown for this sample.
						bottom.addView(InitPanel_TEXT_COLORS("post_text_color", "post_greentext_color", "post_links_color", "post_no_color_picker"));
					}					
				});
			}
		}
	};
}
