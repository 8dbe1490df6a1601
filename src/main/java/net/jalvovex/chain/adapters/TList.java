/*
 * Adapts a list of TPost thread records to an Android list view for board pages, the watch list
 * and history. Threads come in two ways. LoadBoard parses board JSON through JSON_To_Thread and
 * keeps the threads that pass the user's filters. LoadWH reads the WH database table and also
 * builds comment spans with CommentFormatingSpannable. getView inflates one of three row layouts
 * per item, and the row buttons and menus write to the HidedThreads and WH tables or call the main
 * activity to open threads, boards and images. The Type given at construction decides the stat
 * text, the menu entries and whether last replies are parsed.
 */
package net.jalvovex.chain.adapters;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jalvovex.chain.ActionItem;
import net.jalvovex.chain.EditComment;
import net.jalvovex.chain.ImageDownloader;
import net.jalvovex.chain.ImageSearchDialog;
import net.jalvovex.chain.QuickAction;
import net.jalvovex.chain.R;
import net.jalvovex.chain.SpoilerSpan;
import net.jalvovex.chain.Tools;
import net.jalvovex.chain.dialogs.PostInfoDialog;
import net.jalvovex.chain.holders.HidedThreadHolder;
import net.jalvovex.chain.holders.PagedNavigationHolder;
import net.jalvovex.chain.holders.ThreadHolder;
import net.jalvovex.chain.main;
import net.jalvovex.chain.misc.Filter;
import net.jalvovex.chain.misc.PostMenu;
import net.jalvovex.chain.misc.SaveImage;
import net.jalvovex.chain.objects.LastReply;
import net.jalvovex.chain.objects.TPost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backs a ListView whose getCount and getItem read the list field directly. Callers that change
 * the list through getList, addList, RestoreList or Clear must call notifyDataSetChanged
 * themselves.
 */
public class TList extends BaseAdapter
{
	// list of threads
	private List<TPost> list = null;
	// имеет методы для создания нового вида относящегося к данной активити.
	private LayoutInflater mInflater = null;

	// int type=1 (b and so on) int type=2 (cat) int type=3 (w) int type=4 (h)
	int Type = 1;

	/**
	 * Number of pages in the navigation row; one page button is inflated for each, labelled from
	 * 1.
	 */
	public int paged_pages_count = 1;
	/**
	 * Zero-based index of the current page; with 3 pages, 0 hides the back button and 2 hides the
	 * next button.
	 */
	public int paged_curr_page = 0;

	/**
	 * A null context falls back to main.context, so the inflater is always built from some
	 * context. The type is stored for all later decisions.
	 */
	public TList(int type, Context context)
	{
		Type = type;

		if (context == null)
			context = main.context;

		if (list == null)
			list = new ArrayList<TPost>();

		if (mInflater == null)
			mInflater = LayoutInflater.from(context);
	}

	/**
	 * Returns the live list, not a copy, so edits through it change what the adapter shows.
	 */
	public List<TPost> getList()
	{
		return list;
	}

	/**
	 * Appends without notifying the view; the caller triggers the refresh.
	 */
	public void addList(List<TPost> templist)
	{
		list.addAll(templist);
	}

	// замена списка list новым tmplist
	public void RestoreList(List<TPost> tmplist)
	{
		// The old list is emptied before it is replaced, so any other holder of that object, such
		// as a list obtained earlier from getList, sees it empty afterwards.
		list.clear();
		list = tmplist;
	}

	/**
	 * Parses the whole response as one JSON array; malformed text throws JSONException to the
	 * caller.
	 */
	public JSONArray LoadCatalog(String rez) throws JSONException
	{
		return new JSONArray(rez);
	}

	// adds the board's threads that pass the filters to temppost
	public int LoadBoard(JSONObject json, int chan, String path, List<TPost> temppost)
	{
		// Any exception stops the loop and yields main.ERROR, but threads already added to
		// temppost before the failure stay there.
		try
		{
			JSONArray threads = json.getJSONArray("threads");

			List<String> Filter_NAME;
			List<String> Filter_SUBJECT;
			List<String> Filter_COMMENT;
			List<String> Filter_FILENAME;

			// The filter lists are read once per call, not once per thread.
			Filter_NAME = Filter.getFilters(Filter.FILTER_NAME);
			Filter_SUBJECT = Filter.getFilters(Filter.FILTER_SUBJECT);
			Filter_COMMENT = Filter.getFilters(Filter.FILTER_COMMENT);
			Filter_FILENAME = Filter.getFilters(Filter.FILTER_FILENAME);

			for (int i = 0; i < threads.length(); i++)
			{
				TPost tp = new TPost();
				// JSON_To_Thread catches its own errors, so a thread with malformed fields may
				// still arrive here partly filled.
				tp = JSON_To_Thread(tp, chan, path, threads.getJSONObject(i), false);
				// A thread is kept only when Filter.NotMatch returns true for all four fields.
				// Name and comment are compared as plain text with HTML removed, and the name is
				// also trimmed. Subject and filename were already converted to plain text during
				// parsing.
				if (
				Filter.NotMatch(Filter_NAME, Html.fromHtml(tp.name).toString().trim()) &&
				Filter.NotMatch(Filter_SUBJECT, tp.sub) &&
						Filter.NotMatch(Filter_COMMENT, Html.fromHtml(tp.com).toString()) && Filter.NotMatch(Filter_FILENAME, tp.filename)
				)
					temppost.add(tp);
			}

			return main.SUCCESS;
		}
		catch (Exception err)
		{
			// The log call and the return are each wrapped so that nothing escapes this method;
			// every failure path returns main.ERROR.
			try
			{
				Log.e("Load Board error", err.toString());
			}
			catch (Exception er)
			{

			}

			try
			{
				return main.ERROR;
			}
			catch (Exception e)
			{
				return main.ERROR;
			}

		}
	}

	/**
	 * Fills tp from one thread object and returns the same instance. Every step runs inside one
	 * try block, so a missing required key such as no, time, ext, w or h stops filling at that
	 * point. The partly filled tp is then returned after the stack trace is printed.
	 */
	public TPost JSON_To_Thread(TPost tp, int chan, String path, JSONObject t, boolean is404)
	{
		try
		{
			tp.chan = chan;
			tp.path = path;

			tp.no = t.getString("no");
			// The raw object is kept as text so the flag click in getView and the watch calls can
			// use it later.
			tp.json = t.toString();

			// Only the presence of the key matters and its value is never read, so a sticky or
			// closed value of 0 still sets the flag.
			if (t.has("sticky"))
				tp.sticky = true;
			if (t.has("closed"))
				tp.closed = true;

			// time is read as an integer and formatted by Tools.getDateFromInteger.
			tp.timeString = Tools.getDateFromInteger(t.getInt("time"));

			// Without a country key, flagurl keeps its TPost value; getView hides the flag when it
			// is null.
			if (t.has("country"))
				tp.flagurl = Tools.getFlagURL(chan, path, t.getString("country"));
			String name_sub = "";

			if (t.has("name"))
			{
				// Name and tripcode are converted from HTML to plain text and joined with a space;
				// for example, name Bob and trip !abc give Bob !abc.
				tp.name = Html.fromHtml(t.getString("name")).toString();
				if (t.has("trip"))
				{
					tp.name += " " + Html.fromHtml(t.getString("trip")).toString();
				}
				// Name
				// The name goes into name_sub only when it is not "Anonymous", compared ignoring
				// case. The subject is appended after it, separated by a space.
				if (!tp.name.equalsIgnoreCase("Anonymous"))
					name_sub += tp.name;
			}
			if (t.has("sub"))
			{
				// Example: name Bob with subject Hello gives name_sub Bob Hello, while an
				// Anonymous name with the same subject gives just Hello.
				tp.sub = Html.fromHtml(t.getString("sub")).toString();
				// Subject
				if (name_sub.length() > 0)
					name_sub += " " + tp.sub;
				else
					name_sub += tp.sub;
			}

			// When there is neither a non-anonymous name nor a subject, name_sub is not assigned,
			// and getView leaves the name view as the layout defines it.
			if (name_sub.length() > 0)
				tp.name_sub = name_sub;

			if (t.has("com"))
			{
				// Comment
				tp.com = t.getString("com");
				// Until CommentFormatingSpannable runs, comspan holds the raw HTML source as
				// unstyled text; in this class only LoadWH calls that formatting.
				tp.comspan = SpannableStringBuilder.valueOf(t.getString("com"));
			}

			// Replies and Images for threads from Board
			if (t.has("replies"))
			{
				// images is read only inside this branch, so it is taken only from threads that
				// also carry replies.
				tp.replies = t.getInt("replies");
				if (t.has("images"))
				{
					tp.images = t.getInt("images");
				}
			}
			// Update stat
			if (Type == main.TYPE_BOARD)
			{
				// On board lists the stat line is set only when there are replies; for example, 5
				// replies and 2 images give P: 5 I: 2. Other lists always prefix the counts with
				// the site title and board path.
				if (tp.replies > 0)
					tp.stat = "P: " + tp.replies + " I: " + tp.images;
			}
			else
			{
				tp.stat = Tools.getChanTitle(tp.chan) + "/" + tp.path + "/ " + "P: " + tp.replies + " I: " + tp.images;
			}

			// Looking up the hidden flag also refreshes the stored time of a hidden thread; see
			// IsThreadHided.
			tp.hided = IsThreadHided(tp.chan, tp.path, tp.no);
			// Image
			if (t.has("tim") || t.has("filename"))
			{

				// On 4chan the image key is tim and the uploaded filename is separate. Other sites
				// give only filename, which serves as both.
				if (chan == main.CHAN_4CHAN)
				{
					tp.tim = t.getString("tim");
					tp.filename = Html.fromHtml(t.getString("filename")).toString();
				}
				else
				{
					tp.tim = t.getString("filename");
					tp.filename = tp.tim;
				}

				tp.ext = t.getString("ext");
				tp.width = t.getInt("w");
				tp.height = t.getInt("h");
				// File size
				tp.size = Tools.FileSizeFormating(t.getInt("fsize"));
				// File info
				tp.file_info = Tools.FileInfoFormating(tp.width, tp.height, tp.size, tp.filename, tp.ext);
				// Image URLs

				if (chan == main.CHAN_420CHAN && tp.width <= 256 && tp.height <= 200)
				{
					// On 420chan, an image no larger than 256 by 200 is itself used as the
					// thumbnail, named tim plus its own extension. Otherwise the thumbnail URL is
					// used, named tim plus s.jpg.
					tp.thumbURL = Tools.getImgUrl(chan, path, tp.tim, tp.ext);
					tp.thumbName = tp.tim + tp.ext;
				}
				else
				{
					tp.thumbURL = Tools.getThumbUrl(chan, path, tp.tim);
					tp.thumbName = tp.tim + "s.jpg";
				}

				// Size for Imageview
				if (t.has("spoiler"))
				{
					// Spoilered images get a square box derived from 100 by Tools.getThumbSize,
					// and their reported thumbnail size is not read.
					tp.spoiler = true;
					tp.twidth = Tools.getThumbSize(100, main.thread_img_size);
					tp.theight = tp.twidth;
				}
				else
				{
					// Otherwise the longer side is capped at 125 and the other side is scaled to
					// keep the ratio: tn_w 250 and tn_h 200 become 125 by 100, while 120 by 90
					// stays as it is. Both sides then pass through Tools.getThumbSize with the
					// user's size setting.
					tp.twidth = t.getInt("tn_w");
					tp.theight = t.getInt("tn_h");
					if (tp.twidth >= tp.theight)
					{
						if (tp.twidth > 125)
						{
							tp.theight = Math.round((float)tp.theight / tp.twidth * 125f);
							tp.twidth = 125;
						}
					}
					else
					{
						if (tp.theight > 125)
						{
							tp.twidth = Math.round((float)tp.twidth / tp.theight * 125f);
							tp.theight = 125;
						}
					}
					tp.twidth = Tools.getThumbSize(tp.twidth, main.thread_img_size);
					tp.theight = Tools.getThumbSize(tp.theight, main.thread_img_size);
				}
			}

			// Last replies are parsed only for board lists and only when main.show_last_replies is
			// set. An empty array leaves last_replies unset, so getView adds nothing.
			if (main.show_last_replies && Type==main.TYPE_BOARD)
			{
				if (t.has("last_replies"))
				{
					Log.i("show_last_replies", "----");
					JSONArray last_replies = t.getJSONArray("last_replies");
					if (last_replies.length() > 0)
					{
						tp.last_replies = new LastReply[last_replies.length()];
						for (int i = 0; i < last_replies.length(); i++)
						{
							JSONObject r = last_replies.getJSONObject(i);
							tp.last_replies[i] = new LastReply();
							if (r.has("com"))
							{
								// Reply comments are formatted here with FormatComment, unlike the
								// thread comment, which is formatted later.
								tp.last_replies[i].comssb = FormatComment(chan, r.getString("com"));
							}
							// time is in seconds and is multiplied by 1000L as a long before use.
							// The current time is passed first, so the span is phrased as a future
							// one; replacing in with ~ and appending ago are applied to that text.
							// The result is HTML that InitLastReply renders with the name in bold.
							int time = r.getInt("time");
							CharSequence relative = DateUtils.getRelativeTimeSpanString(System.currentTimeMillis(), time * 1000L,
									DateUtils.MINUTE_IN_MILLIS);
							tp.last_replies[i].info = "<b>" + r.getString("name") + "</b> <i>"
									+ relative.toString().replace("in ", "~ ") + " ago</i>";

							if (r.has("filename"))
							{
								int w = r.getInt("w");
								int h = r.getInt("h");
								tp.last_replies[i].fname = r.getString("filename");
								// Without tim, the reply's filename serves as its image key.
								if (r.has("tim"))
									tp.last_replies[i].tim = r.getString("tim");
								else
									tp.last_replies[i].tim = tp.last_replies[i].fname;
								tp.last_replies[i].ext = r.getString("ext");
								// Same rule as for the thread image: a small 420chan image is used
								// directly as its own thumbnail.
								if (chan == main.CHAN_420CHAN && w <= 256 && h <= 200)
									tp.last_replies[i].thumbURL = Tools.getImgUrl(chan, path, tp.last_replies[i].tim, tp.last_replies[i].ext);
								else
									tp.last_replies[i].thumbURL = Tools.getThumbUrl(chan, path, tp.last_replies[i].tim);

								// Spoilered reply images use a fixed 100 by 100 before the halving
								// below.
								if (r.has("spoiler"))
								{
									tp.last_replies[i].spoiler = true;
									tp.last_replies[i].tw = 100;
									tp.last_replies[i].th = 100;
								}
								else
								{
									tp.last_replies[i].tw = r.getInt("tn_w");
									tp.last_replies[i].th = r.getInt("tn_h");

									if (tp.last_replies[i].tw >= tp.last_replies[i].th)
									{
										if (tp.last_replies[i].tw > 125)
										{
											tp.last_replies[i].th = Math.round((float)tp.last_replies[i].th
													/ tp.last_replies[i].tw * 125f);
											tp.last_replies[i].tw = 125;
										}
									}
									else
									{
										if (tp.last_replies[i].th > 125)
										{
											tp.last_replies[i].tw = Math.round((float)tp.last_replies[i].tw
													/ tp.last_replies[i].th * 125f);
											tp.last_replies[i].th = 125;
										}
									}
								}
								// Reply thumbnails are half of what Tools.getThumbSize returns;
								// integer division drops the remainder, so 125 halves to 62.
								tp.last_replies[i].tw = Tools.getThumbSize(tp.last_replies[i].tw, main.thread_img_size) / 2;
								tp.last_replies[i].th = Tools.getThumbSize(tp.last_replies[i].th, main.thread_img_size) / 2;
							}
						}
					}
				}
			}
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
		return tp;
	}

	/**
	 * Turns t.com into styled, clickable text in t.comspan. It normalises the markup by site,
	 * renders it with Html.fromHtml, then lays spoiler, quote-link, board-link and plain-URL spans
	 * over the rendered text. An empty comment leaves comspan as it was, and com must not be null.
	 */
	public void CommentFormatingSpannable(TPost t)
	{
		if (t.com.length() > 0)
		{
			String comnew = t.com;
			// Non-4chan comments arrive as plain text with [%] spoiler tags, so newlines become br
			// tags and spoilers become s tags before rendering.
			if (t.chan != main.CHAN_4CHAN)
			{
				// new lines
				comnew = comnew.replaceAll("\r\n|\n", "<br>");
				// spoiler
				comnew = comnew.replaceAll("\\[%\\]", "<s>");
				comnew = comnew.replaceAll("\\[/%\\]", "</s>");
				// greentext
				String lines[] = comnew.split("<br>");

				// A line starting with a single > is wrapped in the greentext colour, while >>
				// quote lines are left alone; for lines hi, >lol and >>123, only the middle one is
				// coloured.
				for (int i = 0; i < lines.length; i++)
				{
					if (!lines[i].startsWith(">>"))
					{
						if (lines[i].startsWith(">"))
						{
							lines[i] = "<font color='" + main.board_greentext_color + "'>" + lines[i] + "</font>";
						}
					}
				}

				// Lines are rejoined with br/. Java's split drops trailing empty pieces, so
				// newlines at the very end of the comment do not survive.
				comnew = lines[0];
				for (int i = 1; i < lines.length; i++)
				{
					comnew += "<br/>" + lines[i];
				}				
			}
			else
			{
				// 4chan comments are already HTML. Anchors and spans are renamed to font tags so
				// Html.fromHtml keeps their text without building a link of its own, and the quote
				// class becomes a colour attribute for greentext.
				comnew = comnew.replaceAll("<a href=", "<font href=");
				comnew = comnew.replaceAll("</a>", "</font>");
				comnew = comnew.replaceAll("<span ", "<font ");
				comnew = comnew.replaceAll("</span>", "</font>");
				comnew = comnew.replaceAll("class=\"quote\"", "color=\"" + main.board_greentext_color + "\"");
			}

			SpannableStringBuilder ssb;
			// The cast relies on Html.fromHtml returning a SpannableStringBuilder, which lets
			// spans be added in place.
			ssb = (SpannableStringBuilder)Html.fromHtml(comnew);

			//spoilers
			Matcher mspoilers = main.pattern_spoiler.matcher(comnew);
			
			// Spoilers are found in the HTML source, converted to plain text and searched
			// literally in the rendered text. Every identical passage in the comment is therefore
			// covered, not only the spoilered one.
			while (mspoilers.find())
			{
				String spoilertext = Html.fromHtml(comnew.substring(mspoilers.start(), mspoilers.end())).toString();
				Pattern p = Pattern.compile(spoilertext, Pattern.LITERAL);
				Matcher matcher = p.matcher(ssb.toString());
				while (matcher.find())
				{
					ssb.setSpan(new SpoilerSpan(main.board_text_color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			// link
			Matcher m = main.pattern_qoutelink_url.matcher(comnew);
			ClickableSpan cspanother = null;
			// Quote links are found in the HTML source. The part before #p is passed as the thread
			// to open, and the part after it is searched as >> plus that number in the rendered
			// text; for example, 123#p456 links each >>456. A match without #p makes arr[1] throw,
			// which is caught and logged so the other matches still run.
			while (m.find())
			{
				try
				{
					String qouteurl = comnew.substring(m.start(), m.end());// #p26318663
					final String[] arr = qouteurl.split("#p");
					cspanother = new ClickableSpan()
					{
						@Override
						public void onClick(View widget)
						{
							((main)main.context).OpenThread(t.chan, t.path, arr[0], arr[0], true);
						}
					};
					// arr[1] is compiled as a regular expression, not as literal text.
					Pattern p = Pattern.compile(">>" + arr[1]);
					Matcher mm = p.matcher(ssb);
					while (mm.find())
					{
						ssb.setSpan(cspanother, mm.start(), mm.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				catch (Exception err)
				{
					Log.e("exept>>>>", err.toString());
				}
			}
			// link to board
			Matcher mtoboard = main.pattern_linktoboard_url.matcher(ssb);
			ClickableSpan cspantoboard = null;
			// Board links are matched on the rendered text, and group 1 is the board path. Every
			// >>>/path/ occurrence gets a span that opens that board on the thread's own site.
			while (mtoboard.find())
			{
				// The board path is the pattern's group, found in the rendered text.
				final String path = mtoboard.group(1);
				cspantoboard = new ClickableSpan()
				{
					@Override
					public void onClick(View widget)
					{
						((main)main.context).OpenBoard(t.chan, path, "/" + path + "/", true);
					}
				};
				Pattern p = Pattern.compile(">>>/" + path +"/");
				Matcher mtemp = p.matcher(ssb);
				while (mtemp.find())
				{
					Log.i(">>>path", "find true");
					ssb.setSpan(cspantoboard, mtemp.start(), mtemp.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			// plain urls
			Matcher murl = main.pattern_url.matcher(ssb);
			// URLs are matched on the rendered text. setSpan changes no characters, so the
			// matcher's positions stay valid while spans are added.
			while (murl.find())
			{
				String url = ssb.toString().substring(murl.start(), murl.end());
				ClickableSpan cs = new ClickableSpan()
				{
					@Override
					public void onClick(View widget)
					{
						Tools.OpenInBrowser(url);
					}
				};
				ssb.setSpan(cs, murl.start(), murl.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			t.comspan = ssb;
		}
	}
	/**
	 * Runs the same steps as CommentFormatingSpannable on a given string and returns the result;
	 * it is used for last replies. When clicked, its quote and board links read chan and path from
	 * the first item of list, not from the chan argument, so the list must hold an item by then.
	 * The chan argument only selects the markup handling.
	 */
	SpannableStringBuilder FormatComment(int chan, String comnew)
	{
		if (chan != main.CHAN_4CHAN)
		{
			// new lines
			comnew = comnew.replaceAll("\r\n|\n", "<br>");
			// spoiler
			comnew = comnew.replaceAll("\\[%\\]", "<s>");
			comnew = comnew.replaceAll("\\[/%\\]", "</s>");
			// greentext
			String lines[] = comnew.split("<br>");

			for (int i = 0; i < lines.length; i++)
			{
				if (!lines[i].startsWith(">>"))
				{
					if (lines[i].startsWith(">"))
					{
						lines[i] = "<font color='" + main.board_greentext_color + "'>" + lines[i] + "</font>";
					}
				}
			}

			comnew = lines[0];
			for (int i = 1; i < lines.length; i++)
			{
				comnew += "<br/>" + lines[i];
			}
		}
		else
		{
			comnew = comnew.replaceAll("<a href=", "<font href=");
			comnew = comnew.replaceAll("</a>", "</font>");
			comnew = comnew.replaceAll("<span ", "<font ");
			comnew = comnew.replaceAll("</span>", "</font>");
			comnew = comnew.replaceAll("class=\"quote\"", "color=\"" + main.board_greentext_color + "\"");
		}
		SpannableStringBuilder ssb;
		ssb = (SpannableStringBuilder)Html.fromHtml(comnew);

		// spoilers
		Matcher mspoilers = main.pattern_spoiler.matcher(comnew);

		while (mspoilers.find())
		{
			String spoilertext = Html.fromHtml(comnew.substring(mspoilers.start(), mspoilers.end())).toString();
			Pattern p = Pattern.compile(spoilertext, Pattern.LITERAL);
			Matcher matcher = p.matcher(ssb.toString());
			while (matcher.find())
			{
				ssb.setSpan(new SpoilerSpan(main.board_text_color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// link
		Matcher m = main.pattern_qoutelink_url.matcher(comnew);
		ClickableSpan cspanother = null;
		while (m.find())
		{
			try
			{
				String qouteurl = comnew.substring(m.start(), m.end());// #p26318663
				final String[] arr = qouteurl.split("#p");
				cspanother = new ClickableSpan()
				{
					@Override
					public void onClick(View widget)
					{
						((main)main.context).OpenThread(list.get(0).chan, list.get(0).path, arr[0], arr[0], true);
					}
				};
				Pattern p = Pattern.compile(">>" + arr[1]);
				Matcher mm = p.matcher(ssb);
				while (mm.find())
				{
					ssb.setSpan(cspanother, mm.start(), mm.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			catch (Exception err)
			{
				Log.e("exept>>>>", err.toString());
			}
		}
		// link to board
		Matcher mtoboard = main.pattern_linktoboard_url.matcher(ssb);
		ClickableSpan cspantoboard = null;
		while (mtoboard.find())
		{
			final String path = mtoboard.group(1);
			cspantoboard = new ClickableSpan()
			{
				@Override
				public void onClick(View widget)
				{
					((main)main.context).OpenBoard(list.get(0).chan, path, "/" + path + "/", true);
				}
			};
			Pattern p = Pattern.compile(">>>/" + path + "/");
			Matcher mtemp = p.matcher(ssb);
			while (mtemp.find())
			{
				Log.i(">>>path", "find true");
				ssb.setSpan(cspantoboard, mtemp.start(), mtemp.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		// plain urls
		Matcher murl = main.pattern_url.matcher(ssb);
		while (murl.find())
		{
			String url = ssb.toString().substring(murl.start(), murl.end());
			ClickableSpan cs = new ClickableSpan()
			{
				@Override
				public void onClick(View widget)
				{
					Tools.OpenInBrowser(url);
				}
			};
			ssb.setSpan(cs, murl.start(), murl.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public TPost getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	public LayoutInflater getLayoutInflater()
	{
		return mInflater;
	}

	/**
	 * Inflates a fresh row on every call instead of reusing convertView, so the page buttons added
	 * below never pile up. An item with paged_nav set becomes the navigation row, a hidden thread
	 * becomes a one-line placeholder, and any other item becomes the full thread row.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// position is the position of the thread in the list
		final TPost t = getItem(position);
		if (t.paged_nav)
		{
			convertView = mInflater.inflate(R.layout.paged_navigation, null);
			PagedNavigationHolder holder = new PagedNavigationHolder(convertView);
			holder.back.getBackground().setColorFilter(main.cf);
			holder.next.getBackground().setColorFilter(main.cf);
			holder.back.setImageResource(main.back_button);
			holder.next.setImageResource(main.next_button);

			// Back appears only after the first page and next only before the last; with 3 pages
			// and current page 0, only next shows.
			if (paged_curr_page > 0)
			{
				holder.back.setVisibility(View.VISIBLE);
				holder.back.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						main.getMainActivity().ChangePage(paged_curr_page - 1);
					}
				});
			}
			else
			{
				holder.back.setVisibility(View.INVISIBLE);
			}

			if (paged_curr_page < paged_pages_count - 1)
			{
				holder.next.setVisibility(View.VISIBLE);
				holder.next.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						main.getMainActivity().ChangePage(paged_curr_page + 1);
					}
				});
			}
			else
			{
				holder.next.setVisibility(View.INVISIBLE);
			}

			// One button per page, labelled from 1 as [ 1 ], [ 2 ] and so on; the current page's
			// button is disabled and drawn filled.
			for (int i = 0; i < paged_pages_count; i++)
			{
				TextView tv = (TextView)mInflater.inflate(R.layout.paged_navigation_item, null);
				tv.setText("[ " + (i + 1) + " ]");
				tv.getBackground().setColorFilter(main.cf);
				if (i == paged_curr_page)
				{
					tv.setEnabled(false);
					// Replacing the background drops the earlier colour filter, so it is applied
					// again to the new drawable.
					tv.setBackgroundResource(R.drawable.filled);
					tv.getBackground().setColorFilter(main.cf);
					tv.setTextColor(main.text_color_trans);
				}
				else
				{
					tv.setTextColor(main.text_color);
					// The index is copied to a final local so each listener captures its own page
					// number.
					final int i_f = i;
					tv.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							main.getMainActivity().ChangePage(i_f);
						}
					});
				}
				holder.container.addView(tv);
			}
		}
		else
		{
			if (t.hided)
			{
				convertView = mInflater.inflate(R.layout.hided_thread_layout, null);

				HidedThreadHolder holder = new HidedThreadHolder(convertView);
				holder.plus.setImageResource(main.add_tab_button);
				holder.plus.getBackground().setColorFilter(main.bcf_bg);
				// Showing the thread again clears the flag, refreshes the list and deletes its
				// HidedThreads row.
				holder.plus.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						getItem(position).hided = false;
						notifyDataSetChanged();
						ShowHideThread(position, false);
					}
				});
				holder.name.setText(Html.fromHtml(t.name));
				holder.name.setTextColor(main.board_text_color);
				// Exactly one reply gives (1 reply); any other count, including 0, uses replies.
				if (t.replies == 1)
					holder.stat.setText("(" + String.valueOf(t.replies) + " reply)");
				else
					holder.stat.setText("(" + String.valueOf(t.replies) + " replies)");
				holder.stat.setTextColor(main.board_text_color);
			}
			else
			{

				convertView = mInflater.inflate(main.tpost_layout, null);

				final ThreadHolder holder = new ThreadHolder(convertView);

				holder.bg.getBackground().setColorFilter(main.cf);
				// The listeners look the thread up by position when clicked rather than using t.
				holder.bg.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((main)main.context).OpenThread(list.get(position).chan, list.get(position).path, getThreadNo(position),
								getThreadTitle(position), true);
					}
				});
				// With main.board_open_in_bg set, a long press opens the thread with false as the
				// last argument and consumes the event. Otherwise it returns false so the long
				// press is not consumed.
				holder.bg.setOnLongClickListener(new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{

						if (main.board_open_in_bg)
						{
							((main)main.context).OpenThread(list.get(position).chan, list.get(position).path, getThreadNo(position),
									getThreadTitle(position), false);
							v.cancelLongPress();
							return true;
						}
						else
							return false;
					}
				});
				holder.bg2.setBackgroundResource(main.tpost_info_bg);
				holder.bg2.getBackground().setColorFilter(main.bcf_info_bg);
				holder.bg2.getBackground().setAlpha(main.tpost_info_bg_alpha);

				holder.bg3.setBackgroundResource(main.tpost_bg);
				holder.bg3.getBackground().setColorFilter(main.bcf_bg);
				holder.bg3.getBackground().setAlpha(main.tpost_bg_alpha);

				holder.menu.setImageResource(main.post_menu_button);
				holder.menu.setBackgroundResource(main.tpost_menu_button_bg);
				holder.menu.getBackground().setColorFilter(main.bcf_menu_btn_bg);
				holder.menu.getBackground().setAlpha(main.tpost_menu_button_bg_alpha);
				holder.menu.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ShowMenu(position, getItem(position), v);
					}
				});

				if (t.name_sub != null)
				{
					holder.name.setText(t.name_sub);
					holder.name.setTextColor(main.board_text_color);
					holder.name.setVisibility(View.VISIBLE);
				}

				holder.time.setText(t.timeString);
				holder.time.setTextColor(main.board_text_color);

				// A thread without a comment gets empty text rather than keeping whatever the
				// layout holds.
				if (t.comspan == null)
				{
					holder.com.setText("");
				}
				else
				{
					holder.com.setText(t.comspan);
				}
				holder.com.setLinkTextColor(main.board_text_link_color);
				holder.com.setTextColor(main.board_text_color);

				holder.stat.setText(t.stat);
				holder.stat.setTextColor(main.board_text_color);

				if (list.get(position).sticky)
				{
					holder.sticky.setVisibility(View.VISIBLE);
					holder.sticky.setImageResource(main.sticky_icon);
				}
				else
				{
					holder.sticky.setVisibility(View.GONE);
				}
				if (list.get(position).closed)
				{
					holder.closed.setVisibility(View.VISIBLE);
					holder.closed.setImageResource(main.closed_icon);
				}
				else
				{
					holder.closed.setVisibility(View.GONE);
				}

				// Without an image key, both the image and its info line are removed from the
				// layout.
				if (t.tim == null)
				{
					holder.img.setImageBitmap(null);
					holder.img_info.setVisibility(View.GONE);
					holder.img.setVisibility(View.GONE);
				}
				else
				{
					// The size comes from twidth and theight, computed in JSON_To_Thread.
					holder.img.getLayoutParams().width = t.twidth;
					holder.img.getLayoutParams().height = t.theight;

					// The board's spoiler placeholder is shown only when the thread is spoilered
					// and main.showSpoilers is set; otherwise the thumbnail is loaded.
					if (t.spoiler && main.showSpoilers)
					{
						holder.img.setImageResource(Tools.getSpoilerImage(list.get(position).path));
					}
					else
					{
						main.imageLoader.displayImage(t.thumbURL, holder.img);
					}
					// A tap opens the image viewer for this thread; a long press goes through
					// OpenImg's mono path.
					holder.img.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							OpenImg(position, false);
						}
					});
					holder.img.setOnLongClickListener(new View.OnLongClickListener()
					{
						@Override
						public boolean onLongClick(View v)
						{
							OpenImg(position, true);
							return true;
						}
					});

					holder.img_info.setText(t.file_info);
					holder.img_info.setTextColor(main.board_text_color);
					holder.img_info.setVisibility(View.VISIBLE);
				}

				if (t.flagurl == null)
				{
					holder.flag.setVisibility(View.GONE);
					holder.flag.setImageBitmap(null);
				}
				else
				{
					holder.flag.setVisibility(View.VISIBLE);
					main.flagLoader.displayImage(t.flagurl, holder.flag);
					holder.flag.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The stored JSON is parsed again to read country_name; any failure,
							// such as a missing key, shows nothing.
							try
							{
								JSONObject json = new JSONObject(getItem(position).json);
								Tools.ShowToast(json.getString("country_name"));
							}
							catch (Exception err)
							{

							}
						}
					});
				}

				// Each last reply becomes a view appended to the row's bg container; a reply that
				// fails to build is skipped.
				if (t.last_replies != null)
				{
					for (LastReply lr : t.last_replies)
					{
						try
						{
							holder.bg.addView(InitLastReply(lr, t.chan, t.path));
						}
						catch (Exception err)
						{

						}
					}
				}
			}
		}

		return convertView;
	}
	/**
	 * Inflates one reply row: the info text rendered as HTML, a thumbnail only when the reply has
	 * an image key, and the formatted comment. Tapping the image opens it alone through
	 * OpenImgActivityMono.
	 */
	@SuppressLint("InflateParams")
	View InitLastReply(final LastReply lr, final int chan, final String path)
	{
		View v = mInflater.inflate(R.layout.last_reply, null);
		TextView info = (TextView)v.findViewById(R.id.Info);
		ImageView img = (ImageView)v.findViewById(R.id.Img);
		TextView com = (TextView)v.findViewById(R.id.Com);
		if (lr.info != null)
			info.setText(Html.fromHtml(lr.info));
		info.setTextColor(main.board_text_color);
		if (lr.tim != null)
		{
			if (lr.spoiler)
			{
				img.setImageResource(Tools.getSpoilerImage(path));
			}
			else
			{
				main.imageLoader.displayImage(lr.thumbURL, img);
			}
			img.getLayoutParams().width = lr.tw;
			img.getLayoutParams().height = lr.th;
			img.setVisibility(View.VISIBLE);

			img.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((main)main.context).OpenImgActivityMono(chan, path, lr.tim, lr.fname, lr.ext, lr.thumbURL);
				}
			});
		}
		else
		{
			img.setVisibility(View.GONE);
		}

		com.setText(lr.comssb);
		com.setTextColor(main.board_text_color);
		com.setLinkTextColor(main.board_text_link_color);
		return v;
	}
	/**
	 * The mono path passes a single image directly. Otherwise single-element arrays with start
	 * index 0 build a gallery holding just this thread's image.
	 */
	void OpenImg(int i, boolean mono)
	{
		if (mono)
		{
			((main)main.context).OpenImgActivityMono(getItem(i).chan, getItem(i).path, getItem(i).tim, getItem(i).filename,
					getItem(i).ext, getItem(i).thumbURL);
		}
		else
		{

			String[] tim =
			{ getItem(i).tim };
			String[] ext =
			{ getItem(i).ext };
			String[] filename =
			{ getItem(i).filename };
			boolean spoiler[] =
			{ getItem(i).spoiler };
			String turl[] =
			{ getItem(i).thumbURL };

			((main)main.context).OpenImgActivity(getItem(i).chan, getItem(i).path, getItem(i).no, 0, tim, filename, ext, turl, spoiler,
					false);
		}
	}

	/**
	 * Offers actions for one thread in one of two orders, chosen by main.tpost_menu_vertical. Copy
	 * thread url and Download all images appear only in the vertical menu, and the latter only
	 * outside board lists. On board lists the watch entry toggles on the current watch state;
	 * history lists offer removal from history, and any other type offers removal from the watch
	 * list.
	 */
	void ShowMenu(final int position, final TPost t, View v)
	{
		QuickAction menu = new QuickAction(main.context, main.tpost_menu_vertical, main.cf, main.text_color);

		if (main.tpost_menu_vertical)
		{
			if (Type == main.TYPE_BOARD)
			{
				if (Tools.isInWatchList(t.chan, t.path, t.no))
					menu.addActionItem(new ActionItem(PostMenu.REMOVE_FROM_WH, "Remove from WatchList"));
				else
					menu.addActionItem(new ActionItem(PostMenu.ADD_TO_WL, "Add to WatchList"));

				menu.addActionItem(new ActionItem(PostMenu.HIDE_THREAD, "Hide thread"));
			}
			else if (Type == main.TYPE_HISTORY)
			{
				menu.addActionItem(new ActionItem(PostMenu.DELETE_FROM_HISTORY, "Remove from History"));
			}
			else
			{
				menu.addActionItem(new ActionItem(PostMenu.REMOVE_FROM_WH, "Remove from WatchList"));
			}

			menu.addActionItem(new ActionItem(PostMenu.INFO, "Info"));

			menu.addActionItem(new ActionItem(PostMenu.COM_EDITOR, "Copy post text"));
			menu.addActionItem(new ActionItem(PostMenu.OPEN_POST_IN_BROWSER, "Open in browser"));
			menu.addActionItem(new ActionItem(PostMenu.COPY_POST_URL, "Copy thread url"));

			menu.addActionItem(new ActionItem(PostMenu.FILTER, "Filter"));

			if (t.tim != null)
			{
				menu.addActionItem(new ActionItem(PostMenu.DOWNLOAD_IMAGE, "Download image"));
				menu.addActionItem(new ActionItem(PostMenu.REVERSE_SEARCH, "Reverse image search"));

				if (Type != main.TYPE_BOARD)
					menu.addActionItem(new ActionItem(PostMenu.DOWNLOAD_IMAGES, "Download all images"));
			}
		}
		else
		{
			if (Type == main.TYPE_BOARD)
			{
				menu.addActionItem(new ActionItem(PostMenu.HIDE_THREAD, "Hide thread"));
			}
			if (t.tim != null)
			{
				menu.addActionItem(new ActionItem(PostMenu.DOWNLOAD_IMAGE, "Download image"));
				menu.addActionItem(new ActionItem(PostMenu.REVERSE_SEARCH, "Reverse image search"));
			}

			menu.addActionItem(new ActionItem(PostMenu.FILTER, "Filter"));

			menu.addActionItem(new ActionItem(PostMenu.OPEN_POST_IN_BROWSER, "Open in browser"));
			menu.addActionItem(new ActionItem(PostMenu.COM_EDITOR, "Copy post text"));

			menu.addActionItem(new ActionItem(PostMenu.INFO, "Info"));

			if (Type == main.TYPE_BOARD)
			{
				if (Tools.isInWatchList(t.chan, t.path, t.no))
					menu.addActionItem(new ActionItem(PostMenu.REMOVE_FROM_WH, "Remove from WatchList"));
				else
					menu.addActionItem(new ActionItem(PostMenu.ADD_TO_WL, "Add to WatchList"));
			}
			else if (Type == main.TYPE_HISTORY)
			{
				menu.addActionItem(new ActionItem(PostMenu.DELETE_FROM_HISTORY, "Remove from History"));
			}
			else
			{
				menu.addActionItem(new ActionItem(PostMenu.REMOVE_FROM_WH, "Remove from WatchList"));
			}
		}

		menu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
		{
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId)
			{
				// position is captured when the menu opens, so removals act on that index.
				switch (actionId)
				{
					case PostMenu.COM_EDITOR :
						new EditComment(main.context, t.comspan == null ? "" : Html.fromHtml(t.comspan.toString()).toString()).show();
						break;
					case PostMenu.OPEN_POST_IN_BROWSER :
						Tools.OpenInBrowser(Tools.getThreadUrl(t.chan, t.path, t.no));
						break;
					case PostMenu.COPY_POST_URL :
						Tools.CopyUrl(Tools.getThreadUrl(t.chan, t.path, t.no));
						break;
					case PostMenu.DOWNLOAD_IMAGE :
						// The saved name is either the uploaded filename or the tim key, each
						// followed by the extension, depending on main.OriginalFileName.
						String[] fn = new String[1];

						if (main.OriginalFileName)
							fn[0] = t.filename + t.ext;
						else
							fn[0] = t.tim + t.ext;

						String[] url =
						{ Tools.getImgUrl(t.chan, t.path, t.tim, t.ext) };
						new SaveImage(main.context, SaveImage.getChainFolderPath().getAbsolutePath(), 
								fn, url, false).execute();
						break;
					case PostMenu.REVERSE_SEARCH :
						new ImageSearchDialog(main.context, Tools.getImgUrl(t.chan, t.path, t.tim, t.ext)).show();
						break;
					case PostMenu.REMOVE_FROM_WH :
						UnWatchThread(position);
						// Only the watch list drops the row at once; other lists keep showing the
						// thread after it is unwatched.
						if (Type == main.TYPE_WATCHLIST)
						{
							list.remove(position);
							notifyDataSetChanged();
						}
						break;
					case PostMenu.ADD_TO_WL :
						WatchThread(position);
						break;
					case PostMenu.DOWNLOAD_IMAGES :
						Intent i = new Intent(main.context, ImageDownloader.class);
						i.putExtra("chan", t.chan);
						i.putExtra("path", t.path);
						i.putExtra("tno", t.no);
						main.context.startActivity(i);
						break;
					case PostMenu.HIDE_THREAD :
						// Hiding writes a HidedThreads row, and then the flag makes getView draw
						// the placeholder.
						ShowHideThread(position, true);
						getItem(position).hided = true;
						notifyDataSetChanged();
						break;
					case PostMenu.DELETE_FROM_HISTORY :
						// Clearing the history flag and removing the row keep the WH table and the
						// shown list in step.
						RemoveFromHistory(position);
						list.remove(position);
						notifyDataSetChanged();
						break;
					case PostMenu.FILTER :
						ShowFilterMenu(position, t, v);
						break;
					case PostMenu.INFO :
						new PostInfoDialog(main.context, t).show();
						break;
				}
			}
		});
		menu.show(v);
	}

	/**
	 * Name is always offered; Subject only when sub is non-empty, Comment when the rendered
	 * comment has text, and Filename when the thread has an image. sub must not be null here.
	 */
	void ShowFilterMenu(final int position, final TPost t, View v)
	{
		QuickAction menu = new QuickAction(main.context, true, main.cf, main.text_color);

		menu.addActionItem(new ActionItem(Filter.FILTER_NAME, "Name"));

		if (t.sub.length() > 0)
			menu.addActionItem(new ActionItem(Filter.FILTER_SUBJECT, "Subject"));

		if (t.comspan != null)
		{
			if (t.comspan.toString().length() > 0)
				menu.addActionItem(new ActionItem(Filter.FILTER_COMMENT, "Comment"));
		}
		if (t.tim != null)
			menu.addActionItem(new ActionItem(Filter.FILTER_FILENAME, "Filename"));

		menu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
		{
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId)
			{
				switch (actionId)
				{
					case Filter.FILTER_NAME :
						Filter.addNameFilter(t.name);
						break;
					case Filter.FILTER_SUBJECT :
						if (t.sub != null && t.sub.length() > 0)
							Filter.addSubjectFilter(t.sub);
						break;
					case Filter.FILTER_COMMENT :
						if (t.comspan != null)
						{
							// The comment filter is the plain text with whitespace runs collapsed;
							// for example, a, a newline, two spaces and b become a b.
							if (t.com.trim().length() > 0)
								Filter.addCommentFilter(Html.fromHtml(t.com).toString().replaceAll("\\s+", " ").trim());
						}
						break;
					case Filter.FILTER_FILENAME :
						if (t.tim != null)
							Filter.addFilenameFilter(t.filename);
						break;
				}
			}
		});
		menu.show(v);
	}

	/**
	 * When hide is true, inserts a HidedThreads row keyed by chan, path and no, with the current
	 * time in seconds. When it is false, deletes every row matching those three values.
	 * ContentValues(3) only sets an initial capacity, and four values are stored.
	 */
	public void ShowHideThread(int index, boolean hide)
	{
		if (hide)
		{
			ContentValues values = new ContentValues(3);

			values.put("chan", getItem(index).chan);
			values.put("path", getItem(index).path);
			values.put("no", getItem(index).no);
			values.put("time", (int)(Calendar.getInstance().getTimeInMillis() / 1000L));

			main.getDB().insert("HidedThreads", null, values);
		}
		else
		{
			main.getDB().delete("HidedThreads",
					"chan=? AND path=? AND no=?",
					new String[] { String.valueOf(getItem(index).chan), String.valueOf(getItem(index).path), String.valueOf(getItem(index).no) });
		}
	}

	/**
	 * Checks and refreshes in one step: it stamps the current time on matching HidedThreads rows
	 * and reports the thread hidden when at least one row was updated.
	 */
	public boolean IsThreadHided(int chan, String path, String no)
	{
		ContentValues v = new ContentValues(1);
		v.put("time", (int)(Calendar.getInstance().getTimeInMillis() / 1000L));

		if (main.getDB()
				.update("HidedThreads", v, "chan=? AND path=? AND no=?",
						new String[] { String.valueOf(chan), String.valueOf(path), String.valueOf(no) }) > 0)
			return true;
		else
			return false;
	}

	/**
	 * Both watch calls pass the stored thread JSON; the last argument is true to watch and false
	 * to unwatch.
	 */
	public void WatchThread(int index)
	{
		Tools.WatchThread(main.getDB(), getItem(index).chan, getItem(index).path, getItem(index).no, getItem(index).json, true);
	}

	public void UnWatchThread(int index)
	{
		Tools.WatchThread(main.getDB(), getItem(index).chan, getItem(index).path, getItem(index).no, getItem(index).json, false);
	}

	/**
	 * Sets h to 0, so LoadWH, which selects rows with h equal to 1, no longer lists the thread.
	 */
	public void RemoveFromHistory(int index)
	{
		ContentValues values = new ContentValues();
		values.put("h", 0);
		main.getDB().update("WH", values,
				"chan=? AND path=? AND no=?",
				new String[] { String.valueOf(getItem(index).chan), String.valueOf(getItem(index).path), String.valueOf(getItem(index).no) });
	}

	// List = watched threads (type 3) or history
	public void LoadWH(int chan, int type)
	{
		// A chan above 0 limits rows to that site; 0 or less lists all sites.
		String where = "";
		if (chan > 0)
			where = " AND chan='" + chan + "'";

		// Watch-list rows are those with w set to 1 and history rows those with h set to 1; rows
		// come newest first by time.
		String wh = "h";
		if (type == main.TYPE_WATCHLIST)
			wh = "w";

		Cursor c = main.getDB().rawQuery("SELECT * FROM WH WHERE " + wh + "='1'" + where + " ORDER BY time DESC", null);
		if (c != null)
		{
			if (c.moveToFirst() && c.getCount() > 0)
			{
				List<TPost> templist = new ArrayList<TPost>();
				do
				{
					TPost tp = new TPost();

					JSONObject json;
					try
					{
						// Columns are read by index: 0 is chan, 1 is path, 4 is the stored thread
						// JSON, and column 7 is compared with 1 to give the is404 argument.
						json = new JSONObject(c.getString(4));
						tp = JSON_To_Thread(tp, c.getInt(0), c.getString(1), json, c.getInt(7) == 1);
						templist.add(tp);
					}
					catch (Exception err)
					{
						err.printStackTrace();
					}

					// After each row, the adapter list is rebuilt from everything collected so
					// far, so it ends up holding all parsed rows; a row whose JSON fails is
					// skipped.
					list.clear();
					list.addAll(templist);
				}
				while (c.moveToNext());
			}
			c.close();
		}

		// Each thread's comment is then formatted, and a refresh is posted to the UI thread
		// through the main activity once per thread; a failure for one thread is ignored.
		for (int i = 0; i < getCount(); i++)
		{
			try
			{
				CommentFormatingSpannable(getItem(i));
				main.getMainActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						notifyDataSetChanged();
					}
				});
			}
			catch (Exception err)
			{

			}
		}
	}

	public String getThreadNo(int position)
	{
		return list.get(position).no;
	}

	/**
	 * Prefers a subject longer than one character, then the comment text, then the thread number.
	 * Titles over 50 characters are cut to 45 plus ..., 48 in all; sub must not be null.
	 */
	public String getThreadTitle(int position)
	{
		String name;
		// If thread title
		if (list.get(position).sub.length() > 1)
		{
			name = list.get(position).sub;
		}
		// Else check comment
		else
		{
			if (getItem(position).comspan == null)
			{
				// If no Comment, use thread no
				name = getThreadNo(position);
			}
			else
			{
				name = getItem(position).comspan.toString();
			}
		}
		// вырезаем символы более 50
		if (name.length() > 50)
		{
			name = name.substring(0, 45) + "...";
		}

		return name;
	}

	/**
	 * Empties the list without notifying the view.
	 */
	public void Clear()
	{
		list.clear();
	}

	public int getListSize()
	{
		return list.size();
	}	
}
