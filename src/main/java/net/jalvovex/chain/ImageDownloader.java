/*
 * Lets the user pick images from one stored thread and save the chosen ones to disk. onCreate
 * reads the chan, board path and thread number from the launching intent, and LoadImages turns
 * each post row with a file into an Img in the shared list that GridAdapter draws. Taps flip each
 * Img's selected flag. The save button passes the chosen entries to StartDownload, which builds
 * name and URL arrays, creates the target folders and starts SaveImage. The title count and the
 * check marks are recomputed from that same list after every change.
 */
package net.jalvovex.chain;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.jalvovex.chain.holders.GridItemHolder;
import net.jalvovex.chain.misc.SaveImage;
import net.jalvovex.chain.misc.SavePathChoserMenu;
import net.jalvovex.chain.objects.Img;

import org.json.JSONObject;

public class ImageDownloader extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Backing data for the grid: an Img's index here is its grid position, which onItemClick and
	 * StartDownload rely on.
	 */
	private List<Img> list=new ArrayList<Img>();
	
	int chan;
	private String no,path;
	/**
	 * Which info lines each tile shows, read from the default preferences in onCreate with each
	 * defaulting to true.
	 */
	boolean showext=true,showsize=true,showdim=true;
	
	private GridAdapter adapter;
	private RelativeLayout Bg,TopMenu;
	private TextView title;
	private ImageView save,selectall,selectreverse;
	private GridView grid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imagedownloader_layout);
		
		showext=PreferenceManager.getDefaultSharedPreferences(main.context).getBoolean("show_ext", true);
		showsize=PreferenceManager.getDefaultSharedPreferences(main.context).getBoolean("show_size", true);
		showdim=PreferenceManager.getDefaultSharedPreferences(main.context).getBoolean("show_dim", true);
		
		// getExtras() is dereferenced directly, so the launching intent must carry chan, path and
		// tno; these three pick the thread's rows in LoadImages.
		chan=getIntent().getExtras().getInt("chan");
		path=getIntent().getExtras().getString("path");
		no=getIntent().getExtras().getString("tno");
		
		Bg=(RelativeLayout)findViewById(R.id.Bg);
		TopMenu=(RelativeLayout)findViewById(R.id.TopBar);
		title=(TextView)findViewById(R.id.title);
		save=(ImageView)findViewById(R.id.SaveButton);
		selectall=(ImageView)findViewById(R.id.SellectAllButton);
		selectreverse=(ImageView)findViewById(R.id.SellectReverseButton);
		grid=(GridView)findViewById(R.id.Grid);
		
		// A bg of zero means no drawable resource is set, so the plain background color is used
		// instead.
		if(main.bg==0)
			Bg.setBackgroundColor(main.bg_color);
		else
			Bg.setBackgroundResource(main.bg);
		
		TopMenu.getBackground().setColorFilter(main.cf);
		
		title.setTextColor(main.text_color);
		
		save.setImageResource(main.save_button);
		save.getBackground().setColorFilter(main.cf);
		selectall.setImageResource(main.selectall_button);
		selectall.getBackground().setColorFilter(main.cf);
		selectreverse.setImageResource(main.select_reverse_button);
		selectreverse.getBackground().setColorFilter(main.cf);
		
		grid.getSelector().setColorFilter(main.cf);
		// Loads only into an empty list, so the same rows are not appended a second time.
		if(list.size()<=0)
			LoadImages();
		
		// The adapter is built after LoadImages, so its first getCount already sees every loaded
		// image.
		adapter=new GridAdapter(getApplicationContext());
		grid.setAdapter(adapter);
		
		UpdateTitle();
		
		save.setOnClickListener(this);
		save.setOnLongClickListener(new SavePathChoserMenu(this, false));
		selectall.setOnClickListener(this);
		selectreverse.setOnClickListener(this);
		grid.setOnItemClickListener(this);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		if(main.ga_enabled) EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop(){
		super.onStop();
		if (main.ga_enabled) EasyTracker.getInstance(this).activityStop(this);
	}
	
	void UpdateTitle(){
		title.setText(""+getSelectedCount()+" of "+list.size()+" seleced");
	}
	
	/**
	 * Walks the whole list on each call, which is fine because it only runs after a user action
	 * changes the selection.
	 */
	int getSelectedCount(){
		int c=0;
		for(Img img:list)
			if(img.selected) 
				c++;
		return c;
	}
	
	/**
	 * Reads every Posts row for this chan, path and thread, where column 4 holds the post JSON,
	 * and skips rows whose JSON has neither "tim" nor "filename". Any exception, such as a missing
	 * "ext", "w", "h" or "fsize", is printed and ends the loop, but images already added stay in
	 * the list. The cursor is closed in finally on every path.
	 */
	void LoadImages(){
		Cursor c=null;
		try {
			c=main.getDB().rawQuery("SELECT * FROM Posts WHERE chan=? AND path=? AND tno=?",
					new String[]{String.valueOf(chan),String.valueOf(path),String.valueOf(no)});
			if(c==null)
				return;
			
			// moveToFirst is false on an empty result, so a thread with no rows leaves the list
			// empty.
			if(c.moveToFirst()&&c.getCount()>0){
				
				do{
					JSONObject json=new JSONObject(c.getString(4)); 
					if(json.has("tim")||json.has("filename")){						
						Img img=new Img();
						img.chan=chan;
						img.path=path;
						img.fname=json.getString("filename");
						// Only main.CHAN_4CHAN keys files by "tim". For the others "filename"
						// serves as both display name and server name, so tim equals fname.
						if(chan==main.CHAN_4CHAN)
							img.tim=json.getString("tim");
						else 
							img.tim=json.getString("filename");
						img.ext=json.getString("ext");
						// Without a "spoiler" key the Img keeps its default spoiler value.
						if(json.has("spoiler")){
							if(json.getInt("spoiler")==1)
								img.spoiler=true;
							else
								img.spoiler=false;
						}
						img.width=json.getInt("w");
						img.height=json.getInt("h");
						// The raw fsize byte count is formatted once here instead of on every
						// getView.
						img.size=Tools.FileSizeFormating(json.getInt("fsize"));
						// The thumbnail path must match the rule in getView. For main.CHAN_420CHAN
						// images no larger than 256x200 it is tim+ext, otherwise tim+"s.jpg"; with
						// tim "123" and ext ".png" that gives "123.png" or "123s.jpg".
						if(chan==main.CHAN_420CHAN&&img.width<=256&&img.height<=200)
							img.thumbFile=new File(main.imgdir,img.tim+img.ext);
						else
							img.thumbFile=new File(main.imgdir,img.tim+"s.jpg");
						list.add(img);
					}
				}while(c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c!=null)
				c.close();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes list directly because the adapter maps positions one to one.
		list.get(position).selected=!list.get(position).selected;
		adapter.notifyDataSetChanged();
		UpdateTitle();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.SaveButton:
			// A short click always saves under SaveImage.getChainFolderPath(). Long clicks go to
			// the SavePathChoserMenu listener set in onCreate.
			StartDownload(SaveImage.getChainFolderPath().toString());
			break;
		case R.id.SellectReverseButton:
			// Inverts every flag, so the selected and unselected sets swap.
			for(Img i:list){
				i.selected=!i.selected;
				adapter.notifyDataSetChanged();
			}
			UpdateTitle();
			break;
		case R.id.SellectAllButton:
			for(Img i:list){
				i.selected=true;
				adapter.notifyDataSetChanged();
			}
			UpdateTitle();
			break;
		}
	}
	
	/**
	 * Collects the selected positions, builds name/URL pairs in the same order, creates
	 * savepath/chanTitle/path/tno, hands the pairs to SaveImage and closes the screen. If
	 * nothing is selected it returns without closing.
	 */
	public void StartDownload(String savepath){
		// Positions are collected first so both arrays can be sized exactly to the selection.
		List<Integer> sel=new ArrayList<Integer>();
		for(int i=0;i<list.size();i++)
			if(list.get(i).selected)
				sel.add(i);
		
		if(sel.size()<1)
			return;
		
		String[] filename=new String[sel.size()],url=new String[sel.size()];
		File mainfolder;
		File channame;
		File tfolder;
		File path;
		
		int j=0;
		for(Integer i:sel){
			// main.OriginalFileName picks the saved name: fname+ext such as "cat.jpg", or tim+ext
			// such as "123.jpg". The URL always uses tim.
			if(main.OriginalFileName)
				filename[j]=list.get(i).fname+list.get(i).ext;
			else
				filename[j]=list.get(i).tim+list.get(i).ext;
			
			// this.path is the board path field, since the local File named path shadows it in
			// this method.
			url[j]=Tools.getImgUrl(chan,this.path,list.get(i).tim,list.get(i).ext);
			
			j++;
		
		}
		
		mainfolder=new File(savepath);
		// mkdir creates one level and returns false when a folder exists, so the levels are made
		// in turn and reruns reuse existing folders.
		if(!mainfolder.exists())
			mainfolder.mkdir();
		
		channame = new File(mainfolder, Tools.getChanTitle(chan));
		channame.mkdir();
		
		path=new File(channame, this.path);
		path.mkdir();
		
		tfolder=new File(path, no);
		tfolder.mkdir();
		
		// filename[j] is saved from url[j] into tfolder. finish then closes the screen while the
		// task continues.
		new SaveImage(this,tfolder.toString(), filename, url, true).execute(new Void[0]);
		finish();
	}
	
	/**
	 * Binds list entries to grid tiles, caching each tile's subviews in a GridItemHolder stored in
	 * the view tag.
	 */
	private class GridAdapter extends BaseAdapter {

		LayoutInflater mInflater;
		
		public GridAdapter(Context context) {
			mInflater=LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Img getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItemHolder holder;
			// Recycled tiles still show the previous item, so every view below is set again for
			// each position.
			if(convertView==null){
				convertView=mInflater.inflate(R.layout.griditem, null);
				holder=new GridItemHolder();
				holder.bg=(RelativeLayout)convertView.findViewById(R.id.GridItemBg);
				holder.img=(ImageView)convertView.findViewById(R.id.Img);
				holder.imginfo=(TextView)convertView.findViewById(R.id.ImgInfo);
				holder.check=(ImageView)convertView.findViewById(R.id.Check);
				convertView.setTag(holder);
			}else
				holder=(GridItemHolder)convertView.getTag();
			
			// Spoilered images show a fixed placeholder chosen by board path instead of any
			// thumbnail.
			if(list.get(position).spoiler)
				holder.img.setImageResource(Tools.getSpoilerImage(path));
			else{
				// A cached thumbnail is decoded on the UI thread. Without one, the loader fetches
				// the full image for small chan 2 images, which have no thumb, and the thumb for all
				// others.
				if(list.get(position).thumbFile.exists()){
					holder.img.setImageBitmap(BitmapFactory.decodeFile(list.get(position).thumbFile.getAbsolutePath()));
				}else{
					if(chan==main.CHAN_420CHAN&&list.get(position).width<=256&&list.get(position).height<=200)
						main.imageLoader.displayImage(Tools.getImgUrl(chan, path, list.get(position).tim,list.get(position).ext), holder.img);
					else
						main.imageLoader.displayImage(Tools.getThumbUrl(chan, path, list.get(position).tim), holder.img);
				}
					
			}
			
			// A newline goes only between parts that are present. With all three on, the text is
			// ext, then size, then "(800x600)" on separate lines; with all off, the view is
			// hidden.
			if(showdim||showext||showsize){
				holder.imginfo.setVisibility(View.VISIBLE);
				holder.imginfo.setText("");
				if(showext)
					holder.imginfo.append(getItem(position).ext);
				if(showsize){
					if(holder.imginfo.getText().length()>0)
						holder.imginfo.append("\n");
					holder.imginfo.append(getItem(position).size);
				}
				if(showdim){
					if(holder.imginfo.getText().length()>0)
						holder.imginfo.append("\n");
					holder.imginfo.append("("+getItem(position).width+"x"+list.get(position).height+")");
				}
			}else
				holder.imginfo.setVisibility(View.GONE);
			
			holder.bg.getBackground().setColorFilter(main.cf);
			
			// The check mark is set both ways because a recycled tile may come from a selected
			// item.
			if(list.get(position).selected)
				holder.check.setVisibility(View.VISIBLE);
			else
				holder.check.setVisibility(View.GONE);
			
			return convertView;
		}
		
	}

}
