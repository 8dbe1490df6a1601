/*
 * Backs a grid of catalog threads. LoadCatalog turns a JSON "threads" array into CatalogItem rows
 * through JSON_To_CatalogItem, drops duplicates and filtered threads, and appends the rest to the
 * list that getCount, getItem and getView read. MarkSpoilers builds the styled comment text that
 * each item keeps; getView shows it, SearchInCatalog searches it and getThreadTitle falls back to
 * it. SearchInCatalog narrows the list in place, so the full set only returns after Clear and a
 * fresh LoadCatalog. Image taps go through OpenImg to the activity held in main.context, which
 * must be a main.
 */
package net.jalvovex.chain.adapters;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jalvovex.chain.R;
import net.jalvovex.chain.SpoilerSpan;
import net.jalvovex.chain.Tools;
import net.jalvovex.chain.holders.CatalogThreadHolder;
import net.jalvovex.chain.main;
import net.jalvovex.chain.misc.Filter;
import net.jalvovex.chain.objects.CatalogItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogAdapter extends BaseAdapter
{
	File thumb;
	/**
	 * Site id, compared with main.CHAN_4CHAN and main.CHAN_420CHAN; it decides which JSON keys
	 * name the image file and which thumbnail URL is built.
	 */
	int chan = 1;
	String path =""; 
	public boolean search_enabled = false;
	
	public CatalogAdapter(int chan, String path){
		this.chan = chan;
		this.path = path;
	}
	
	/**
	 * Turns comment HTML into plain text, drops every span Html added, then marks spoiler text
	 * with SpoilerSpan. For each spoiler match in the raw HTML, the matched HTML is rendered to
	 * plain text and searched for literally in the result. Each occurrence found is spanned, so
	 * the same words anywhere else in the comment are marked too.
	 */
	public SpannableStringBuilder MarkSpoilers(String com){
		SpannableStringBuilder ssb = (SpannableStringBuilder) Html.fromHtml(com);
		ssb.clearSpans();
		Matcher mspoilers = main.pattern_spoiler.matcher(com);
		ClickableSpan spoilerspan = new SpoilerSpan(main.text_color);
		while(mspoilers.find()){
			// LITERAL keeps characters such as '.' or '(' in the spoiler text from acting as regex
			// syntax.
			Pattern p = Pattern.compile(Html.fromHtml(com.substring(mspoilers.start(), mspoilers.end())).toString(),Pattern.LITERAL);
			Matcher m = p.matcher(ssb.toString());	
			while(m.find()){
			spoilerspan = new SpoilerSpan(main.text_color);
			ssb.setSpan(spoilerspan, m.start(),m.end(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		return ssb;
	}
	
	/**
	 * Keeps only the items whose text contains the query, ignoring case under English rules, so
	 * "CAT" matches "concatenate". The comment text is searched when there is one, and the subject
	 * only when there is none. Items that don't match are removed from the list, not hidden.
	 */
	public void SearchInCatalog(String text){

		search_enabled = true;
		List<CatalogItem> templist = new ArrayList<CatalogItem>();
		for(CatalogItem item : list){
			item.show = false;
			
			if(item.comssb != null){
				if(item.comssb.toString().toLowerCase(Locale.ENGLISH).indexOf(text.toLowerCase(Locale.ENGLISH)) >=0){
					templist.add(item);
				}
			}
			else if(item.sub != null){
				if(item.sub.toLowerCase(Locale.ENGLISH).indexOf(text.toLowerCase(Locale.ENGLISH)) >=0){
					templist.add(item);
				}
			}
		}
		
		
		list.clear();
		list = new ArrayList<CatalogItem>(templist);

	}
	//List
	List<CatalogItem> list = new ArrayList<CatalogItem>();
	LayoutInflater inflater = LayoutInflater.from(main.context);
	
	/**
	 * Binds a new or recycled row to the item at this position. Each view's visibility, text and
	 * listeners are set on every call, because a recycled row still carries the last item's state.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CatalogThreadHolder holder;
		CatalogItem ci = getItem(position);
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.catalog_post_layout_1, null);
			holder = new CatalogThreadHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (CatalogThreadHolder) convertView.getTag();
		}
		
		//Sticky
		if (getItem(position).sticky){
			holder.sticky.setVisibility(View.VISIBLE);
			holder.sticky.setImageResource(main.sticky_icon);
		}
		else
			holder.sticky.setVisibility(View.GONE);
		
		//Closed
		if (getItem(position).closed){
			holder.closed.setVisibility(View.VISIBLE);
			holder.closed.setImageResource(main.closed_icon);
		}
		else
			holder.closed.setVisibility(View.GONE);
		
		//Image background
		holder.bg.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, main.height/main.catalog_column_height));
		holder.bg.getBackground().setColorFilter(main.cf);


		//Stats
		if (getItem(position).replies == 0)
			holder.stat.setVisibility(View.GONE);
		else{
			holder.stat.setVisibility(View.VISIBLE);
			holder.stat.setText("R: " + getItem(position).replies + " / I: " + getItem(position).images);
			holder.stat.setTextColor(main.text_color);
		}
		
		//Text
		holder.com.setTextColor(main.text_color);
		holder.com.setText("");
		
		// The subject is uppercased and followed by ": " only when it is not empty, so an item
		// with only a comment shows no leading colon.
		if(main.catalog_show_sub){
			holder.com.setText(getItem(position).sub.toUpperCase(Locale.ENGLISH));
			
			if(holder.com.getText().toString().length() > 0)holder.com.append(": ");
			else holder.com.setText("");
		}
		
		if(main.catalog_show_com){
			if (getItem(position).comssb == null) holder.com.append("");
			else holder.com.append(getItem(position).comssb);
		}
				
		//Image
		if (getItem(position).tim != null){
			holder.img.getLayoutParams().width = Tools.getThumbSize(ci.twidth, main.catalog_img_size);
			holder.img.getLayoutParams().height = Tools.getThumbSize(ci.theight, main.catalog_img_size);
			if (getItem(position).spoiler)
				holder.img.setImageResource(Tools.getSpoilerImage(path));
			else
				main.imageLoader.displayImage(ci.thumbURL,holder.img);
			
			if (main.catalog_clickable_img)
			{
				holder.img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OpenImg(position,false);
					}
				});
				
				holder.img.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						OpenImg(position,true);
						return true;
					}
				});
				
				holder.img.setClickable(true);
			 }
			else
			{
				holder.img.setOnClickListener(null);
				holder.img.setOnLongClickListener(null);
				holder.img.setClickable(false);
			 }
		}
		else
		{
			// A recycled row's image keeps the handlers of the row it showed before; without an
			// image it takes no taps, as a new row's does.
			holder.img.setImageBitmap(null);
			holder.img.setClickable(false);
			holder.img.setLongClickable(false);
		}
		
		return convertView;

}
	/**
	 * With mono set, only this image is opened. Otherwise the one image goes in as one-element
	 * arrays at index 0, the array form OpenImgActivity takes.
	 */
	void OpenImg(int i, boolean mono){
		if(mono)((main)main.context).OpenImgActivityMono(chan, path,getItem(i).tim,getItem(i).filename,getItem(i).ext, getItem(i).thumbURL);
		else
			{
				String[] tim = {getItem(i).tim};
				String[] ext = {getItem(i).ext};
				String[] filename = {getItem(i).filename};
				boolean[] spoiler = {getItem(i).spoiler}; 
				String[] turl = {getItem(i).thumbURL};
				((main)main.context).OpenImgActivity(chan, path, getItem(i).no, 0, tim, filename, ext, turl, spoiler, false);
			}
	}

public int getCount() {
	return list.size();
}

public CatalogItem getItem(int position)
{
	return list.get(position);
}

public long getItemId(int position) { return 0; }

public void Clear(){
	list.clear();
}

/**
 * Appends threads to the list without clearing it first; call Clear to replace the list. A thread
 * is skipped when its number is already listed or when any subject, comment or filename filter
 * matches it. All items are collected before list.addAll, so any exception leaves the list
 * unchanged and returns main.ERROR.
 */
public int LoadCatalog(JSONObject jsonObject, int chan, String path) {

	search_enabled = false;

	JSONArray threads;
	try {
		List<CatalogItem> templist = new ArrayList<CatalogItem>();
		threads = jsonObject.getJSONArray("threads");
		List<String>Filter_SUBJECT = Filter.getFilters(Filter.FILTER_SUBJECT);
		List<String>Filter_COMMENT = Filter.getFilters(Filter.FILTER_COMMENT);
		List<String>Filter_FILENAME = Filter.getFilters(Filter.FILTER_FILENAME);
		
		for(int i1 = 0; i1<threads.length();i1++)
		{
			CatalogItem catalogItem = new CatalogItem();
			catalogItem = JSON_To_CatalogItem(catalogItem, threads.getJSONObject(i1));

			if(NewThread(catalogItem.no) && 
					Filter.NotMatch(Filter_SUBJECT, catalogItem.sub) &&
					Filter.NotMatch(Filter_COMMENT, Html.fromHtml(catalogItem.com).toString()) &&
					Filter.NotMatch(Filter_FILENAME, catalogItem.filename) 
					) templist.add(catalogItem);
		}
		list.addAll(templist);
		return main.SUCCESS;
	}
	catch (Exception e) {}

	return main.ERROR;
}

boolean NewThread(String no){
	for(CatalogItem item : list){
		if (item.no.equals(no)) return false;
	}
	
	return true;
}

//JSON to CATALOG
public CatalogItem JSON_To_CatalogItem(CatalogItem catalogItem, JSONObject json){
	// Fills the given item from one thread object, field by field in order. Any exception ends the
	// fill quietly, and the item comes back with only the fields set before the failure.
	try {
		catalogItem.no = json.getString("no");

		if(json.has("sub"))
			catalogItem.sub = json.getString("sub");
			
		if(json.has("com")){
			catalogItem.com = json.getString("com");
			catalogItem.comssb = MarkSpoilers(json.getString("com"));
		}
			
		if(json.has("replies")){
			catalogItem.replies = json.getInt("replies");
			if(json.has("images"))catalogItem.images = json.getInt("images");
		}

		if(json.has("tim") || json.has("filename")){
			
			// On 4chan the stored name and the original filename are separate keys; on other sites
			// the filename serves as both.
			if (chan == main.CHAN_4CHAN){
			catalogItem.tim = json.getString("tim");
			catalogItem.filename = json.getString("filename");
			}
			else{
				catalogItem.tim = json.getString("filename");
				catalogItem.filename = catalogItem.tim;
			}
			
			catalogItem.ext = json.getString("ext");
			catalogItem.width = json.getInt("w");
			catalogItem.height = json.getInt("h");
			
			// On 420chan an image of at most 256 by 200 is used as its own thumbnail.
			if (chan == main.CHAN_420CHAN && catalogItem.width <=256 && catalogItem.height <=200){
				catalogItem.thumbURL = Tools.getImgUrl(chan, path, catalogItem.tim, catalogItem.ext);
				catalogItem.thumbName = catalogItem.tim + catalogItem.ext;
			}
			else{
				catalogItem.thumbURL = Tools.getThumbUrl(chan, path, catalogItem.tim);
				catalogItem.thumbName = catalogItem.tim +  "s.jpg";
			}
			
			// The spoiler key only needs to exist. The flag then copies main.showSpoilers, and the
			// thumbnail size is not read.
			if (json.has("spoiler"))catalogItem.spoiler = main.showSpoilers;
			
			else{
				catalogItem.twidth = json.getInt("tn_w");
				catalogItem.theight = json.getInt("tn_h");
				
				// Scales the thumbnail so its longer side is at most 125 and the ratio is kept:
				// 250x100 becomes 125x50 and 100x250 becomes 50x125. Smaller thumbnails stay as
				// they are.
				if(catalogItem.twidth>=catalogItem.theight){
					if(catalogItem.twidth > 125){
						catalogItem.theight = Math.round(((float)catalogItem.theight/(float)catalogItem.twidth)*125f);
						catalogItem.twidth = 125;
					}
				}
				else{
					if(catalogItem.theight > 125){
						catalogItem.twidth = Math.round((float)catalogItem.twidth/catalogItem.theight*125f);
						catalogItem.theight = 125;
					}
				}
				
				
			}
		}
		
		if (json.has("sticky")) {
			catalogItem.sticky = true;
		}
		if (json.has("closed")) {
			catalogItem.closed = true;
		}
		
	} catch (Exception e) {}
	return catalogItem;
}
/**
 * Picks the subject if it is longer than one character, then the comment text, then the thread
 * number. A name of 50 characters or more is cut to 45 characters plus "...", so a 60-character
 * subject becomes 48 characters.
 */
public String getThreadTitle(int position) {
	String name;

	if (list.get(position).sub.length() > 1)
		name = list.get(position).sub;
	else if (list.get(position).comssb != null)
		name = Html.fromHtml(list.get(position).comssb.toString()).toString();
	else
		name = getItem(position).no;
	
	if (name.length() >= 50)
		name = name.substring(0, 45) + "...";
	
	return name;
}
}
