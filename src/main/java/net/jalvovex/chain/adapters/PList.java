/*
 * Shows the posts of one thread in a list view. LoadThread fetches the thread JSON and stores each
 * post in the Posts table; LoadThreadFromDB then reads back the rows newer than the last post held
 * and appends them on the UI thread. JSON_To_Post fills each Post. FormatComment turns a post's
 * comment into a clickable spannable and returns the indexes of the posts it quotes. Tapping a
 * quote or a post number opens a shared dialog whose DialogAdapter reuses InitListItem, and
 * qouteStack records the dialog pages so the back key can step back through them. Search sets each
 * post's show flag, which getView follows once filtered is set.
 */
package net.jalvovex.chain.adapters;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.hipmob.gifanimationdrawable.GifAnimationDrawable;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jalvovex.chain.ActionItem;
import net.jalvovex.chain.EditComment;
import net.jalvovex.chain.ImageSearchDialog;
import net.jalvovex.chain.QuickAction;
import net.jalvovex.chain.R;
import net.jalvovex.chain.SpoilerSpan;
import net.jalvovex.chain.Tools;
import net.jalvovex.chain.dialogs.PostInfoDialog;
import net.jalvovex.chain.fragments.ThreadFragment;
import net.jalvovex.chain.holders.PostHolder;
import net.jalvovex.chain.main;
import net.jalvovex.chain.misc.PostMenu;
import net.jalvovex.chain.misc.SaveImage;
import net.jalvovex.chain.objects.Post;

import org.json.JSONArray;
import org.json.JSONObject;

public class PList extends BaseAdapter implements ThreadFragment.iThreadFragmentAddReply {
	/**
	 * Posts in thread order. Index 0 is taken as the opening post by CommentFormating420chan,
	 * getThreadTitle, PutInHistory and the watch methods.
	 */
	List<Post> list = new ArrayList<Post>();
	LayoutInflater mInflater = null;
	/**
	 * One dialog, built in the constructor and reused by every quote popup. Its list gets a new
	 * DialogAdapter each time a page is opened.
	 */
	Dialog dialog = null;
	/**
	 * Post indexes shown by the dialog. DialogAdapter maps its rows to list positions through this
	 * list.
	 */
	List<Integer> qlist = new ArrayList<Integer>();
	DialogAdapter dialogAdapter = null;
	/**
	 * Board type constant that selects the comment formatter, how media fields are read and which
	 * menu entries appear.
	 */
	int chan = 1;
	String path = "";
	/**
	 * Number of this thread's opening post, used for (OP) markers, the database keys and post
	 * URLs.
	 */
	String no = "";
	public boolean closed = false;
	public boolean is404 = false;
	public boolean filtered = false;
	public boolean expanded_images = false;
	/**
	 * Dialog history, one entry per page opened. It is cleared when the dialog is dismissed.
	 */
	Stack<Qoutes> qouteStack = new Stack<Qoutes>();
	/**
	 * Poster id chosen by tapping an id. Posts with this id get the filled background; null means
	 * none is chosen.
	 */
	String currID = null;

	/**
	 * Falls back to the shared main.context when no context is given. The null checks on mInflater
	 * and dialog always pass here, because both fields start as null.
	 */
	public PList(Context c, int chan, String path, String no) {
		this.chan = chan;
		this.path = path;
		this.no = no;
		if (c == null) {
			c = main.context;
		}
		if (mInflater == null) {
			mInflater = LayoutInflater.from(c);
		}
		if (dialog == null) {
			dialog = new Dialog(c);
			// requestFeature has to run before setContentView, or the window throws.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.listview);
			// Clearing FLAG_DIM_BEHIND leaves the thread undimmed behind the popup.
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					qouteStack.clear();
				}
			});
			dialog.setOnKeyListener(new OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Acting only on ACTION_UP handles each back press once. The top entry is the
					// page on screen, so it is popped and the entry below is reopened; OpenQoute
					// and OpenBackQoutes don't push it again because it is already on top. When
					// popping empties the stack, false lets the dialog handle the key itself.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
						if (!qouteStack.empty()) {
							qouteStack.pop();
							if (!qouteStack.empty()) {
								Qoutes q = qouteStack.peek();
								if (q.isBackQoute) {
									OpenBackQoutes(q.index);
								} else {
									OpenQoute(q.index);
								}
								return true;
							}
						}

					}
					return false;
				}
			});

		}
	}

	/**
	 * Returns main.SUCCESS, main.NO_CONNECTION, main.ERROR_404 or main.ERROR. A null body means no
	 * connection, and an empty body is treated as a 404. In both cases LoadThreadFromDB still
	 * runs, so posts stored earlier are shown. Any exception, including one from the database
	 * load, gives main.ERROR.
	 */
	public int LoadThread(int chan, String path, String tno) {
		try {
			String rez = Tools.getJSONFromUrl(Tools.getThreadJSONUrl(chan, path, tno));
			int status = main.SUCCESS;
			if (rez == null) {
				status = main.NO_CONNECTION;
				is404 = false;
			} else {
				if (rez.length() > 0) {
					JSONArray posts = new JSONObject(rez).getJSONArray("posts");
					// Every post of this fetch gets the same timestamp in seconds.
					// LoadThreadFromDB flags a post as deleted when its stamp differs from the
					// first row's stamp.
					int updated = (int) (System.currentTimeMillis() / 1000);
					// The closed key is checked only on the first post.
					if (posts.getJSONObject(0).has("closed")) {
						closed = true;
					}
					for (int i = 0; i < posts.length(); i++) {
						JSONObject p = posts.getJSONObject(i);
						// Writes or overwrites each post's row, keyed by board, path, thread and
						// post number.
						PutPostToTable(chan, path, no, p.getString("no"), p.toString(), updated);
					}
					is404 = false;
				} else {
					status = main.ERROR_404;
					is404 = true;
				}
				// Records the 404 state in this thread's WH row. Nothing changes if no such row
				// exists.
				ThreadIs404(chan, path, tno, is404);
			}
			LoadThreadFromDB(chan, path, tno);
			return status;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return main.ERROR;
	}

	/**
	 * Fills post from one post JSON object and returns the same instance. A missing required key
	 * or a parse error is swallowed, so the post keeps whatever fields were set before the
	 * failure.
	 */
	public Post JSON_To_Post(Post post, int chan, String path, String tno, JSONObject p, boolean deleted) {
		try {
			// Widest a full-size image may be drawn: main.width less the value Tools.getThumbSize
			// returns for 15f.
			int full_width = main.width - Tools.getThumbSize(1, 15f);

			post.json = p.toString();
			post.no = p.getString("no");
			post.deleted = deleted;
			post.timeString = Tools.getDateFromInteger(p.getInt("time"));
			if (p.has("id")) {
				post.id = p.getString("id");
			}
			if (p.has("country")) {
				post.flagurl = Tools.getFlagURL(chan, path, p.getString("country"));
			}
			// name_sub becomes the header line: the name with its trip, unless the name is exactly
			// Anonymous, followed by the subject. For example, Anonymous with sub Hi gives Hi, and
			// Foo with trip !x and sub Hi gives Foo !x Hi. If both parts are empty, name_sub stays
			// null and the header is hidden.
			String name_sub = "";
			if (p.has("name")) {
				post.name = Html.fromHtml(p.getString("name")).toString();
				if (p.has("trip")) {
					post.name += " " + Html.fromHtml(p.getString("trip")).toString();
				}
				if (!post.name.equalsIgnoreCase("Anonymous")) {
					name_sub = post.name;
				}
			}
			if (p.has("sub")) {
				post.sub = Html.fromHtml(p.getString("sub")).toString();
				if (name_sub.length() > 0) {
					name_sub += (" " + post.sub);
				} else {
					name_sub += post.sub;
				}
			}
			if (name_sub.length() > 0) {
				post.name_sub = name_sub;
			}
			if (p.has("com")) {
				post.com = p.getString("com");
			}
			// For CHAN_4CHAN, tim and filename come from separate keys. Other boards use filename
			// for both.
			if (p.has("tim") || p.has("filename")) {
				if (chan == main.CHAN_4CHAN) {
					post.tim = p.getString("tim");
					post.filename = Html.fromHtml(p.getString("filename")).toString();
				} else {
					post.tim = p.getString("filename");
					post.filename = post.tim;
				}
				post.ext = p.getString("ext");
				post.width = p.getInt("w");
				post.height = p.getInt("h");
				post.size = Tools.FileSizeFormating(p.getInt("fsize"));
				post.imginfo = Tools.FileInfoFormating(post.width, post.height, post.size, post.filename, post.ext);
				// webm files never start expanded; other files follow expanded_images.
				if (!post.ext.equalsIgnoreCase(".webm")) {
					post.img_full = expanded_images;
				}
				// On CHAN_420CHAN, images no larger than 256x200 use the full image as their
				// thumbnail.
				if (chan == main.CHAN_420CHAN && post.width <= 256 && post.height <= 200) {
					post.thumbURL = Tools.getImgUrl(chan, path, post.tim, post.ext);
					post.thumbName = (post.tim + post.ext);
				} else {
					post.thumbURL = Tools.getThumbUrl(chan, path, post.tim);
					post.thumbName = (post.tim + "s.jpg");
				}
				// Spoilered posts get a square thumbnail sized from whatever twidth the Post
				// already held.
				if (p.has("spoiler")) {
					post.spoiler = true;
					post.twidth = Tools.getThumbSize(post.twidth, main.post_img_size);
					post.theight = post.twidth;
				} else {
					// Scales the thumbnail so its longer side is at most 125, keeping the aspect
					// ratio, then applies the user's thumbnail size. For example, tn_w 250 and
					// tn_h 150 give theight round(150/250*125)=75 and twidth 125.
					post.twidth = p.getInt("tn_w");
					post.theight = p.getInt("tn_h");
					if (post.twidth >= post.theight) {
						if (post.twidth > 125) {
							post.theight = Math.round(post.theight / (float) post.twidth * 125f);
							post.twidth = 125;
						}
					} else {
						if (post.theight > 125) {
							post.twidth = Math.round(post.twidth / (float) post.theight * 125f);
							post.theight = 125;
						}
					}
					post.twidth = Tools.getThumbSize(post.twidth, main.post_img_size);
					post.theight = Tools.getThumbSize(post.theight, main.post_img_size);
				}
				// Full size is capped at full_width and the height follows the aspect ratio. For
				// example, a 2000x1000 image with full_width 1000 gives 1000x500.
				if (post.width > full_width) {
					post.full_w = full_width;
				} else {
					post.full_w = post.width;
				}
				post.full_h = Math.round(post.height / (float) post.width * post.full_w);
			}
		} catch (Exception e) {
		}
		return post;
	}

	/**
	 * Picks the formatter by chan. For any other board it returns an empty list and leaves comssb
	 * unchanged.
	 */
	public List<Integer> FormatComment(int index) {
		List<Integer> qlist = new ArrayList<Integer>();
		switch (chan) {
		case main.CHAN_4CHAN:
			qlist = CommentFormating4chan_1(getItem(index).com, index);
			break;
		case main.CHAN_420CHAN:
			qlist = CommentFormating420chan(getItem(index).com, index);
			break;
		}
		return qlist;
	}

	/**
	 * Builds a spannable from the comment HTML and returns the indexes of posts before index that
	 * it quotes. The result is stored in the post on the UI thread, so this method can run off it.
	 */
	public List<Integer> CommentFormating4chan_1(String com, final int index) {
		List<Integer> bqlist = new ArrayList<Integer>();
		if (com.length() > 0) {
			String comnew = com;
			// Anchors and spans are turned into font tags, so Html.fromHtml keeps their text
			// without adding its own links. The quote class becomes a greentext colour attribute.
			comnew = comnew.replaceAll("<a href=", "<font href=");
			comnew = comnew.replaceAll("</a>", "</font>");
			comnew = comnew.replaceAll("<span ", "<font ");
			comnew = comnew.replaceAll("</span>", "</font>");
			comnew = comnew.replaceAll("class=\"quote\"", "color=\"" + main.thread_greentext_color + "\"");
			// The cast relies on Html.fromHtml returning a SpannableStringBuilder.
			SpannableStringBuilder ssb = (SpannableStringBuilder) Html.fromHtml(comnew);

			// Each spoiler region is found in the HTML and reduced to plain text. Every literal
			// occurrence of that text in the rendered comment then gets its own SpoilerSpan, so
			// identical text elsewhere in the comment is covered as well.
			Matcher mspoilers = main.pattern_spoiler.matcher(comnew);
			SpoilerSpan spoilerspan = new SpoilerSpan(main.thread_text_color);
			while (mspoilers.find()) {
				String spoilertext = Html.fromHtml(comnew.substring(mspoilers.start(), mspoilers.end())).toString();
				Pattern p = Pattern.compile(spoilertext, Pattern.LITERAL);
				Matcher matcher = p.matcher(ssb.toString());
				while (matcher.find()) {
					spoilerspan = new SpoilerSpan(main.thread_text_color);
					ssb.setSpan(spoilerspan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			String com_formated = ssb.toString();

			// Maps each distinct quote, such as >>123, to its bare number 123, so each quoted post
			// is handled once.
			Map<String, String> qlist = new HashMap<String, String>();
			Matcher qm = main.pattern_qoute.matcher(com_formated);
			while (qm.find()) {
				try {
					String tmp = com_formated.subSequence(qm.start(), qm.end()).toString();
					if (!qlist.containsKey(tmp)) {
						qlist.put(tmp, tmp.replace(">>", ""));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Qoutes
			iteration: for (String item : qlist.values()) {
				boolean found = false;
				try {
					int i = 0;
					for (i = 0; i < index; i++) {
						if (getItem(i).no.equalsIgnoreCase(item)) {
							bqlist.add(i);
							setQouteSpan(ssb, i, item, "");
							found = true;
							continue iteration;
						}
					}
					// Cross-Thread qoute
					if (!found) {
						// May be Cross-Thread qoute?
						qm = Pattern.compile("([0-9]+)#p" + item).matcher(com);
						if (qm.find()) {
							// For item 789 and raw text containing 456#p789, the split gives ctno
							// 456.
							final String ctno = com.substring(qm.start(), qm.end()).split("#p")[0];
							qm = Pattern.compile(">>" + item).matcher(ssb);
							int add_index = 0;
							ClickableSpan cs = new ClickableSpan() {
								@Override
								public void onClick(View widget) {
									((main) main.context).OpenThread(chan, path, ctno, ctno, true);
								}
							};
							String add_string = " (Cross-thread)";
							while (qm.find()) {
								ssb.insert((qm.end() + add_index), add_string);
								ssb.setSpan(cs, (qm.start() + add_index), (qm.end() + add_index + add_string.length()),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								add_index += add_string.length();
							}
							found = true;
						}
					}

					// If the quote is neither in this thread nor cross-thread, every >>number gets
					// the (Dead) suffix and no link.
					if (!found) {
						qm = Pattern.compile(">>" + item).matcher(ssb);
						int add_index = 0;
						String add_string = " (Dead)";
						while (qm.find()) {
							ssb.insert((qm.end() + add_index), add_string);
							add_index += add_string.length();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Links
			com_formated = ssb.toString();
			Map<String, String> links = new HashMap<String, String>();
			Matcher lm = main.pattern_linktoboard_url.matcher(com_formated);
			while (lm.find()) {
				final String link = com_formated.substring(lm.start(), lm.end());
				if (!links.containsKey(link)) {
					Log.i("LINK", link);
					links.put(link, link.replace(">>>", "").replace("/", ""));
					qm = Pattern.compile(link).matcher(ssb);
					final String path = links.get(link);
					while (qm.find()) {
						ClickableSpan cs = new ClickableSpan() {
							@Override
							public void onClick(View widget) {
								((main) main.context).OpenBoard(chan, path, Tools.getBoardTitle(chan, path), true);
							}
						};
						ssb.setSpan(cs, qm.start(), qm.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}

			// Urls
			Matcher murl = main.pattern_url.matcher(ssb);
			while (murl.find()) {
				final String url = ssb.toString().substring(murl.start(), murl.end());
				ClickableSpan cs = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						Tools.OpenInBrowser(url);
					}
				};
				ssb.setSpan(cs, murl.start(), murl.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// comssb is set and the adapter notified on the UI thread, where the views read it.
			final SpannableStringBuilder ssb_f = ssb;

			((main) main.context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					list.get(index).comssb = ssb_f;
					notifyDataSetChanged();
				}
			});

		}
		return bqlist;
	}

	/**
	 * Appends markers after each >>no in ssb and makes the quote and its markers one clickable
	 * span that opens post index in the dialog. Markers are added in the order (OP), (You),
	 * (Dead), so a deleted opening post shows as >>123 (OP) (Dead).
	 */
	void setQouteSpan(final SpannableStringBuilder ssb, final int index, String no, String add) {
		int add_index = 0;
		if (no.equalsIgnoreCase(this.no)) {
			add += " (OP)";
		}
		if (Tools.isYou(chan, path, this.no, no)) {
			add += " (You)";
		}
		if (getItem(index).deleted) {
			add += " (Dead)";
		}
		Matcher m = Pattern.compile(">>" + no).matcher(ssb);
		while (m.find()) {
			ClickableSpan cspan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					OpenQoute(index);
				}
			};
			ssb.insert((m.end() + add_index), add);
			ssb.setSpan(cspan, (m.start() + add_index), (m.end() + add_index + add.length()),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			add_index += add.length();
		}
	}

	/**
	 * Works on plain-text lines rather than HTML. Lines starting with >> are matched to posts by
	 * number, and other lines starting with > become greentext. The lines are joined with <br/>,
	 * and [%] and [/%] become strikethrough before rendering. Unlike the other formatter, this
	 * sets comssb directly on the calling thread.
	 */
	public List<Integer> CommentFormating420chan(String com, final int index) {
		List<Integer> bqlist = new ArrayList<Integer>();
		if (com.length() > 0) {
			String comnew = com;
			bqlist = new ArrayList<Integer>();
			String[] lines = comnew.split("\r\n|\n");
			final Map<String, Integer> qlist = new HashMap<String, Integer>();
			for (int i = 0; i < lines.length; i++) {
				// A quote of the first post maps to index 0, and " (OP)" is appended to the line.
				// Other numbers are searched in every later post, not only earlier ones, and the
				// first match is kept.
				if (lines[i].startsWith(">>")) {
					if (lines[i].replace(">>", "").equalsIgnoreCase(list.get(0).no)) {
						if (!qlist.containsKey(lines[i])) {
							qlist.put(lines[i], 0);
						}
						lines[i] += " (OP)";
					} else {
						for (int j = 1; j < getCount(); j++) {
							if (lines[i].replace(">>", "").equalsIgnoreCase(getItem(j).no)) {
								if (!qlist.containsKey(lines[i])) {
									qlist.put(lines[i], j);
								}
							}
						}
					}
				} else if (lines[i].startsWith(">")) {
					lines[i] = "<font color='" + main.thread_greentext_color + "'>" + lines[i] + "</font>";
				}
			}
			comnew = lines[0];
			for (int i = 1; i < lines.length; i++) {
				comnew += "<br/>" + lines[i];
			}
			comnew = comnew.replaceAll("\\[%\\]", "<s>");
			comnew = comnew.replaceAll("\\[/%\\]", "</s>");
			SpannableStringBuilder ssb = (SpannableStringBuilder) Html.fromHtml(comnew);
			for (String item : qlist.keySet()) {
				// Each quote line is used as a regex over the rendered text. For the first post,
				// the span is widened by 5 characters to cover " (OP)", and the index is added
				// once per occurrence.
				Pattern p = Pattern.compile(item);
				Matcher m = p.matcher(ssb.toString());
				final int indexfinal = qlist.get(item);
				while (m.find()) {
					ClickableSpan cspan = new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							OpenQoute(indexfinal);
						}
					};
					int op = 0;
					if (indexfinal == 0) {
						op = 5;
					}
					ssb.setSpan(cspan, m.start(), m.end() + op, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					bqlist.add(indexfinal);
				}
			}
			Matcher mspoilers = main.pattern_spoiler.matcher(comnew);
			SpoilerSpan spoilerspan = new SpoilerSpan(main.thread_text_color);
			while (mspoilers.find()) {
				String spoilertext = Html.fromHtml(comnew.substring(mspoilers.start(), mspoilers.end())).toString();
				Pattern p = Pattern.compile(spoilertext, Pattern.LITERAL);
				Matcher matcher = p.matcher(ssb.toString());
				while (matcher.find()) {
					spoilerspan = new SpoilerSpan(main.thread_text_color);
					ssb.setSpan(spoilerspan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			// Urls
			Matcher murl = main.pattern_url.matcher(ssb);
			while (murl.find()) {
				final String url = ssb.toString().substring(murl.start(), murl.end());
				ClickableSpan cs = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						Tools.OpenInBrowser(url);
					}
				};
				ssb.setSpan(cs, murl.start(), murl.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			list.get(index).comssb = ssb;
		}
		return bqlist;
	}

	/**
	 * Shows a single post in the dialog. qlist is filled before the new DialogAdapter is set,
	 * because the adapter's rows read it. The page is pushed unless an entry with the same index
	 * is already on top, which lets the back key handler reopen a page without a duplicate.
	 * Showing is skipped while the activity is finishing, and exceptions from show are ignored.
	 */
	public void OpenQoute(int index) {
		qlist.clear();
		qlist.add(index);
		ListView lv = (ListView) dialog.findViewById(android.R.id.list);
		dialogAdapter = new DialogAdapter(main.context);
		// A main.bg of 0 means a plain colour background; otherwise it is a drawable resource.
		if (main.bg == 0) {
			lv.setBackgroundColor(main.bg_color);
		} else {
			lv.setBackgroundResource(main.bg);
		}
		lv.setAdapter(dialogAdapter);
		if (qouteStack.empty()) {
			qouteStack.push(new Qoutes(index, false));
		} else if (qouteStack.peek().index != index) {
			qouteStack.push(new Qoutes(index, false));
		}
		if (!main.IsActivityFinishing()) {
			try {
				dialog.show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Shows the posts in post index's bq list. The copy means later changes to bq don't alter the
	 * open dialog.
	 */
	public void OpenBackQoutes(int index) {
		qlist = new ArrayList<Integer>(list.get(index).bq);
		ListView lv = (ListView) dialog.findViewById(android.R.id.list);
		dialogAdapter = new DialogAdapter(main.context);
		if (main.bg == 0) {
			lv.setBackgroundColor(main.bg_color);
		} else {
			lv.setBackgroundResource(main.bg);
		}
		lv.setAdapter(dialogAdapter);
		if (qouteStack.empty()) {
			qouteStack.push(new Qoutes(index, true));
		} else if (qouteStack.peek().index != index) {
			qouteStack.push(new Qoutes(index, true));
		}
		if (!main.IsActivityFinishing()) {
			try {
				dialog.show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the text from the last >>> up to the first <\/a>. It throws if either is absent or
	 * the end comes before the start.
	 */
	public String GetQouteNo(String str) {
		int start = str.lastIndexOf(">>>");
		int end = str.indexOf("<\\/a>");
		return str.substring(start, end);
	}

	/**
	 * Returns the text between the last href=" and the next double quote.
	 */
	public String GetOldLink(String str) {
		int start = str.lastIndexOf("href=\"") + "href=\"".length();
		int end = str.indexOf("\"", start);
		return str.substring(start, end);
	}

	public String getTim(int index) {
		return list.get(index).tim;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Post getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * When filtered, hidden posts get a placeholder view, and shown posts always get a newly
	 * inflated view, because the recycled view may be a placeholder without a PostHolder tag. When
	 * not filtered, views are recycled through their PostHolder tag.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PostHolder holder;

		if (filtered) {
			if (getItem(position).show == false) {
				// Empty view
				return mInflater.inflate(R.layout.null_item, null);
			} else {
				convertView = mInflater.inflate(main.post_layout, null);
				holder = new PostHolder(convertView);
				convertView.setTag(holder);
			}
		} else {
			if (convertView == null) {
				convertView = mInflater.inflate(main.post_layout, null);
				holder = new PostHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (PostHolder) convertView.getTag();
			}
		}
		InitListItem(position, holder, getItem(position));

		return convertView;
	}

	/**
	 * Binds post to holder for both the thread list and the dialog. Because views are recycled,
	 * most checks set both states, such as visibility and listeners.
	 */
	void InitListItem(final int position, final PostHolder holder, final Post post) {
		// Posts by the poster in currID get the filled background. A null post.id never matches.
		if (currID != null && currID.equalsIgnoreCase(post.id)) {
			holder.bg.setBackgroundResource(R.drawable.filled);
		} else {
			holder.bg.setBackgroundResource(R.drawable.transparent);
		}
		holder.bg.getBackground().setColorFilter(main.cf);
		holder.bg2.setBackgroundResource(main.post_info_bg);
		holder.bg2.getBackground().setColorFilter(main.tcf_info_bg);
		holder.bg2.getBackground().setAlpha(main.post_info_bg_alpha);
		holder.bg3.setBackgroundResource(main.post_bg);
		holder.bg3.getBackground().setColorFilter(main.tcf_bg);
		holder.bg3.getBackground().setAlpha(main.post_bg_alpha);
		holder.time.setText(post.timeString);
		holder.time.setTextColor(main.thread_text_color);
		String deleted = "";
		if (post.deleted) {
			deleted = "[Del]";
		}
		// A post with replies shows its number underlined with the reply count, such as 123(2),
		// and tapping it opens the replies.
		if (getItem(position).bq.size() > 0) {
			holder.no.setText(Html.fromHtml(deleted + "<u>" + post.no + "(" + String.valueOf(post.bq.size()) + ")</u>"));
			holder.no.setTextColor(main.post_no_color);
			holder.no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					OpenBackQoutes(position);
				}
			});
		} else {
			holder.no.setText(deleted + post.no);
			holder.no.setTextColor(main.thread_text_color);
			holder.no.setOnClickListener(null);
		}
		if (post.name_sub != null) {
			holder.name.setVisibility(View.VISIBLE);
			holder.name.setText(post.name_sub);
			holder.name.setTextColor(main.thread_text_color);
		} else {
			holder.name.setVisibility(View.GONE);
		}
		if (post.id == null) {
			holder.id.setVisibility(View.GONE);
		} else {
			holder.id.setVisibility(View.VISIBLE);
			holder.id.setText(" (" + post.id + ") ");
			holder.id.setTextColor(main.sec_color);
			// Tapping an id toggles it as currID. Both the list and any open dialog then redraw to
			// update the highlights.
			holder.id.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currID != null && currID.equalsIgnoreCase(post.id)) {
						currID = null;
					} else {
						currID = post.id;
					}
					notifyDataSetChanged();
					if (dialogAdapter != null) {
						dialogAdapter.notifyDataSetChanged();
					}
				}
			});
		}
		holder.com.setText(post.comssb);
		holder.com.setLinkTextColor(main.thread_text_link_color);
		holder.com.setTextColor(main.thread_text_color);
		// LinkMovementMethod lets the ClickableSpans in comssb receive taps.
		holder.com.setMovementMethod(LinkMovementMethod.getInstance());
		if (post.tim != null) {
			// Expanded images take full_w by full_h. In post_layout_1, the comment moves below the
			// image instead of beside it.
			if (post.img_full) {
				holder.img.getLayoutParams().width = post.full_w;
				holder.img.getLayoutParams().height = post.full_h;
				if (main.post_layout == R.layout.post_layout_1) {
					RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					p.addRule(RelativeLayout.BELOW, R.id.Img);
					p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					holder.com.setLayoutParams(p);
				}
				// GIFs are animated from the disk cache file. A missing cache entry becomes new
				// File(""), so the exists check fails. If the file is not cached, it is loaded
				// with no target view, and the adapter redraws on completion so the next bind
				// finds the file.
				if (post.ext.equalsIgnoreCase(".gif")) {
					String url = Tools.getImgUrl(chan, path, post.tim, post.ext);
					File file = DiscCacheUtil.findInCache(url, main.imageLoader.getDiscCache());
					if (file == null) {
						file = new File("");
					}
					if (file.exists() && file.isFile()) {
						try {
							GifAnimationDrawable gifd = new GifAnimationDrawable(file);
							holder.img.setImageDrawable(gifd);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						main.imageLoader.loadImage(Tools.getImgUrl(chan, path, post.tim, post.ext), new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								notifyDataSetChanged();
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
					}
				} else {
					main.imageLoader.displayImage(Tools.getImgUrl(chan, path, post.tim, post.ext), holder.img);
				}
			} else {
				holder.img.getLayoutParams().width = post.twidth;
				holder.img.getLayoutParams().height = post.theight;
				if (main.post_layout == R.layout.post_layout_1) {
					RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					p.addRule(RelativeLayout.BELOW, R.id.HorizontalScrollView2);
					p.addRule(RelativeLayout.RIGHT_OF, R.id.Img);
					holder.com.setLayoutParams(p);
				}
				// With main.showSpoilers set, spoilered posts show the board's spoiler image
				// instead of their thumbnail.
				if (post.spoiler && main.showSpoilers) {
					holder.img.setImageResource(Tools.getSpoilerImage(path));
				} else {
					main.imageLoader.displayImage(post.thumbURL, holder.img);
				}
			}
			holder.img.setVisibility(View.VISIBLE);
			holder.img_info.setText(post.imginfo);
			holder.img_info.setTextColor(main.thread_text_color);
			holder.img_info.setVisibility(View.VISIBLE);
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OpenImg(position, false);
				}
			});
			// A long press opens a webm on its own. Other files switch between thumbnail and full
			// size in place, in both the list and the dialog.
			holder.img.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (getItem(position).ext.equalsIgnoreCase(".webm")) {
						OpenImg(position, true);
					} else {
						getItem(position).img_full = !getItem(position).img_full;
						notifyDataSetChanged();
						if (dialogAdapter != null) {
							dialogAdapter.notifyDataSetChanged();
						}
					}
					return true;
				}
			});
		} else {
			holder.img_info.setVisibility(View.GONE);
			holder.img.setVisibility(View.GONE);
		}
		holder.menu.setImageResource(main.post_menu_button);
		holder.menu.setBackgroundResource(main.post_menu_button_bg);
		holder.menu.getBackground().setAlpha(main.post_menu_button_bg_alpha);
		holder.menu.getBackground().setColorFilter(main.tcf_menu_btn_bg);
		holder.menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowMenu(position, post, v);
			}
		});
		// With no flag URL, the flag is hidden and its bitmap cleared. Tapping a flag shows a
		// toast with country_name from the raw JSON, and failures are ignored.
		if (post.flagurl == null) {
			holder.flag.setVisibility(View.GONE);
			holder.flag.setImageBitmap(null);
		} else {
			holder.flag.setVisibility(View.VISIBLE);
			main.flagLoader.displayImage(post.flagurl, holder.flag);
			holder.flag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Tools.ShowToast(new JSONObject(post.json).getString("country_name"));
					} catch (Exception e) {
						;
					}
				}
			});
		}
	}

	/**
	 * Lists the posts whose indexes are in qlist. getView maps a row to a list position through
	 * qlist, and getItem takes that list position, not the row index.
	 */
	class DialogAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public DialogAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return qlist.size();
		}

		@Override
		public Post getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			int position = qlist.get(index);
			PostHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(main.post_layout, null);
				holder = new PostHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (PostHolder) convertView.getTag();
			}
			InitListItem(position, holder, getItem(position));
			return convertView;
		}

	}

	/**
	 * Gallery mode passes parallel arrays for every shown post with a file, plus the position of
	 * post i's tim in them. The position is 0 when it is not found, for example when post i is
	 * hidden. With mono set, only post i's file is opened.
	 */
	void OpenImg(int i, boolean mono) {
		if (!mono) {
			List<String> tim = new ArrayList<String>();
			List<String> ext = new ArrayList<String>();
			List<String> filename = new ArrayList<String>();
			List<Boolean> spoiler = new ArrayList<Boolean>();
			List<String> turl = new ArrayList<String>();
			for (int j = 0; j < list.size(); j++) {
				if (getItem(j).show && getItem(j).tim != null) {
					tim.add(getItem(j).tim);
					ext.add(getItem(j).ext);
					filename.add(getItem(j).filename);
					spoiler.add(getItem(j).spoiler);
					turl.add(getItem(j).thumbURL);
				}
			}
			String[] timarr = tim.toArray(new String[tim.size()]);
			String[] extarr = ext.toArray(new String[ext.size()]);
			String[] filenamearr = filename.toArray(new String[filename.size()]);
			String[] turlarr = turl.toArray(new String[turl.size()]);
			// Unboxes the spoiler flags because the activity takes a boolean[].
			boolean[] spoilerarr = new boolean[spoiler.size()];
			for (int j = 0; j < spoilerarr.length; j++) {
				spoilerarr[j] = spoiler.get(j).booleanValue();
			}
			int index=0;
			for(int k=0;k<timarr.length;k++){
				if(getItem(i).tim.equalsIgnoreCase(timarr[k])){
					index=k;
					break;
				}
			}
			((main) main.context).OpenImgActivity(chan, path, no, index, timarr, filenamearr, extarr, turlarr, spoilerarr, true);
			Log.i("index>>", ""+index);
		} else {
			((main) main.context).OpenImgActivityMono(chan, path, getItem(i).tim, getItem(i).filename, getItem(i).ext, getItem(i).thumbURL);
		}
	}

	/**
	 * One dialog page: a post index, and whether the page shows that post's bq list (true) or the
	 * post itself (false).
	 */
	class Qoutes {
		int index;
		boolean isBackQoute;

		public Qoutes(int i, boolean b) {
			index = i;
			isBackQoute = b;
		}
	}

	/**
	 * Passes the reply text on only when the current page's Type argument is main.TYPE_THREAD. The
	 * menu's Reply and Quote actions call this.
	 */
	@Override
	public void AddReply(String reply) {
		if (((main) main.context).getCurrentPage().getArguments().getInt("Type") == main.TYPE_THREAD) {
			ThreadFragment frag = (ThreadFragment) ((main) main.context).getCurrentPage();
			if (frag != null) {
				frag.AddReply(reply);
			}
		}
	}

	public void UpdateAapter() {
		notifyDataSetChanged();
	}

	/**
	 * Both orientations build the same entries, with the horizontal menu in reverse order. Reply
	 * and Quote are left out on CHAN_420CHAN, and the image actions appear only when the post has
	 * a file.
	 */
	public void ShowMenu(final int position, final Post post, View v) {
		QuickAction menu = new QuickAction(main.context, main.post_menu_vertical, main.cf, main.text_color);
		if (main.post_menu_vertical) {
			if (chan != main.CHAN_420CHAN) {
				menu.addActionItem(new ActionItem(PostMenu.REPLY, "Reply"));
				menu.addActionItem(new ActionItem(PostMenu.QUOTE, "Quote post"));
			}
			menu.addActionItem(new ActionItem(PostMenu.INFO, "Info"));
			menu.addActionItem(new ActionItem(PostMenu.COM_EDITOR, "Copy post text"));
			menu.addActionItem(new ActionItem(PostMenu.OPEN_POST_IN_BROWSER, "Open post in browser"));
			menu.addActionItem(new ActionItem(PostMenu.COPY_POST_URL, "Copy post url"));
			if (post.tim != null) {
				menu.addActionItem(new ActionItem(PostMenu.DOWNLOAD_IMAGE, "Download image"));
				menu.addActionItem(new ActionItem(PostMenu.REVERSE_SEARCH, "Reverse image search"));
			}
		} else {
			if (post.tim != null) {
				menu.addActionItem(new ActionItem(PostMenu.DOWNLOAD_IMAGE, "Download image"));
				menu.addActionItem(new ActionItem(PostMenu.REVERSE_SEARCH, "Reverse image search"));
			}
			menu.addActionItem(new ActionItem(PostMenu.OPEN_POST_IN_BROWSER, "Open post in browser"));
			menu.addActionItem(new ActionItem(PostMenu.COM_EDITOR, "Copy post text"));
			menu.addActionItem(new ActionItem(PostMenu.INFO, "Info"));
			if (chan != main.CHAN_420CHAN) {
				menu.addActionItem(new ActionItem(PostMenu.QUOTE, "Quote post"));
				menu.addActionItem(new ActionItem(PostMenu.REPLY, "Reply"));
			}
		}
		menu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (actionId) {
				case PostMenu.REPLY:
					AddReply(">>" + post.no);
					break;
				case PostMenu.QUOTE:
					// Builds the quote text by prefixing each non-empty line of the plain comment
					// with > and ending it with the line separator, so a, blank, b becomes >a and
					// >b on two lines.
					String qoute = "";
					if (Html.fromHtml(post.com).toString().length() > 0) {
						String ss[] = Html.fromHtml(post.com).toString().split(System.getProperty("line.separator"));
						for (String line : ss) {
							if (line.length() > 0) {
								qoute += ">" + line + System.getProperty("line.separator");
							}
						}
					}
					AddReply(qoute);
					break;
				case PostMenu.OPEN_POST_IN_BROWSER:
					// The post URL is the thread URL followed by #p and the post number.
					Tools.OpenInBrowser(Tools.getThreadUrl(chan, path, no) + "#p" + post.no);
					break;
				case PostMenu.COPY_POST_URL:
					Tools.CopyUrl(Tools.getThreadUrl(chan, path, no) + "#p" + post.no);
					break;
				case PostMenu.INFO:
					(new PostInfoDialog(main.context, post)).show();
					break;
				case PostMenu.COM_EDITOR:
					(new EditComment(main.context, Html.fromHtml(post.com).toString())).show();
					break;
				case PostMenu.DOWNLOAD_IMAGE:
					String[] fn = new String[1];
					// main.OriginalFileName chooses between the uploaded name and tim for the
					// saved file.
					if (main.OriginalFileName) {
						fn[0] = (post.filename + post.ext);
					} else {
						fn[0] = (post.tim + post.ext);
					}
					String[] url = new String[] { Tools.getImgUrl(chan, path, post.tim, post.ext) };
					(new SaveImage(main.context, SaveImage.getChainFolderPath().getAbsolutePath(), fn, url, false)).execute();
					break;
				case PostMenu.REVERSE_SEARCH:
					(new ImageSearchDialog(main.context, Tools.getImgUrl(chan, path, post.tim, post.ext))).show();
					break;
				}
			}
		});
		menu.show(v);
	}

	/**
	 * Recomputes show for every post. The text must appear case-insensitively in comssb, and posts
	 * without comssb are hidden while the text is non-empty. Posts without a file need noimg, and
	 * each of the four extensions needs its flag. filtered is never cleared in this class, so
	 * getView keeps following show afterwards.
	 */
	public void Search(boolean noimg, boolean jpg, boolean png, boolean gif, boolean webm, String text) {
		for (Post item : list) {
			item.show = true;
			if (text.length() > 0) {
				if (item.comssb == null) {
					item.show = false;
				} else {
					if (item.comssb.toString().toLowerCase(Locale.ENGLISH).indexOf(text.toLowerCase(Locale.ENGLISH)) < 0) {
						item.show = false;
					}
				}
			}
			if (!noimg && item.tim == null) {
				item.show = false;
			}
			if (!jpg && item.ext != null && item.ext.equalsIgnoreCase(".jpg")) {
				item.show = false;
			}
			if (!png && item.ext != null && item.ext.equalsIgnoreCase(".png")) {
				item.show = false;
			}
			if (!gif && item.ext != null && item.ext.equalsIgnoreCase(".gif")) {
				item.show = false;
			}
			if (!webm && item.ext != null && item.ext.equalsIgnoreCase(".webm")) {
				item.show = false;
			}
		}
		filtered = true;
	}

	public List<Post> getList() {
		return list;
	}

	/**
	 * Copies newlist so later changes to the caller's list don't reach the adapter. No
	 * notification is sent.
	 */
	public void setList(List<Post> newlist) {
		list = new ArrayList<Post>(newlist);
	}

	/**
	 * Uses the first post's JSON. Failures, including an empty list, are ignored.
	 */
	public void PutInHistory() {
		try {
			Tools.PutInHistory(main.getDB(), chan, path, no, getItem(0).json, true);
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Unlike PutInHistory, this throws if the list is empty.
	 */
	public void WatchThread() {
		Tools.WatchThread(main.getDB(), chan, path, no, getItem(0).json, true);
	}

	public void UnWatchThread() {
		Tools.WatchThread(main.getDB(), chan, path, no, getItem(0).json, false);
	}

	/**
	 * The column name is quoted as '404' because an unquoted identifier can't start with a digit.
	 * Only an existing WH row for this thread is updated.
	 */
	public void ThreadIs404(int chan, String path, String no, boolean is404) {
		ContentValues v = new ContentValues();
		if (is404) {
			v.put("'404'", 1);
		} else {
			v.put("'404'", 0);
		}
		main.getDB().update("WH", v, "chan=? AND path=? AND no=?",
				new String[] { String.valueOf(chan), String.valueOf(path), String.valueOf(no) });
	}

	/**
	 * Appends only rows not yet held: when the list is non-empty, the query keeps rows whose no is
	 * greater than the last post's. Columns are read by position: 0 chan, 1 path, 2 tno, 4 json
	 * and 5 updated.
	 */
	public void LoadThreadFromDB(int chan, String path, String no) throws Exception {
		String where = "";
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(chan));
		args.add(String.valueOf(path));
		args.add(String.valueOf(no));
		if (list.size() > 0) {
			where = " AND no>?";
			args.add(String.valueOf(list.get(list.size() - 1).no));
		}
		Cursor c = main.getDB().rawQuery("SELECT * FROM Posts WHERE chan=? AND path=? AND tno=?" + where, args.toArray(new String[args.size()]));
		if (c != null) {
			if (c.moveToFirst()) {
				if (c.getCount() > 0) {
					// The first row's updated value is the reference. A row with any other value
					// is flagged as deleted.
					int updated = c.getInt(5);
					List<Post> templist = new ArrayList<Post>();
					do {
						Post post = new Post();
						try {
							JSONObject json = new JSONObject(c.getString(4));
							templist.add(JSON_To_Post(post, c.getInt(0), c.getString(1), c.getString(2), json, (c.getInt(5) != updated)));
						} catch (Exception e) {
							;
						}
					} while (c.moveToNext());
					// The posts go into the list on the UI thread, with the notification the list
					// view needs, and this waits for them there.
					FutureTask<Void> add = new FutureTask<Void>(new Runnable() {
						@Override
						public void run() {
							list.addAll(templist);
							notifyDataSetChanged();
						}
					}, null);
					((main) main.context).runOnUiThread(add);
					// get waits until the UI thread has appended the posts and rethrows any
					// failure from that step. runOnUiThread runs the task at once when already on
					// the UI thread.
					add.get();
				}
			}
			c.close();
		}
	}

	/**
	 * Updates the row matching chan, path, tno and no, and inserts a new row only when no row was
	 * updated.
	 */
	public static void PutPostToTable(final int chan, final String path, final String tno, String no, String json, final int updated) {
		ContentValues values = new ContentValues();
		values.put("chan", chan);
		values.put("path", path);
		values.put("tno", tno);
		values.put("no", no);
		values.put("json", json);
		values.put("updated", updated);
		int rows = main.getDB().update("Posts", values, "chan=? AND path=? AND tno=? AND no=?",
				new String[] { String.valueOf(chan), String.valueOf(path), String.valueOf(tno), String.valueOf(no) });
		if (rows <= 0) {
			main.getDB().insert("Posts", null, values);
		}
	}

	/**
	 * Counts every post with a file, hidden ones included.
	 */
	public int getImgCount() {
		int img = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).tim != null) {
				img++;
			}
		}
		return img;
	}

	/**
	 * Prefers the first post's subject, then its rendered comment, then its number. Any candidate
	 * of one character or less falls through, finally to the no argument. When the list is
	 * non-empty, the first post's sub and comssb must be non-null.
	 */
	public String getThreadTitle(String no) {
		String name = "";
		if (list.size() > 0) {
			if (list.get(0).sub.length() > 1) {
				name = list.get(0).sub;
			} else {
				if (list.get(0).comssb.toString().length() > 1) {
					name = list.get(0).comssb.toString();
				} else {
					name = getThreadNo(0);
				}
			}
		}
		if (name.length() <= 1) {
			name = no;
		}
		return name;
	}

	public String getThreadNo(int position) {
		return list.get(position).no;
	}

	/**
	 * Empties the list without notifying. A later LoadThreadFromDB then reads every stored post,
	 * since no last number limits the query.
	 */
	public void Clear() {
		list.clear();
	}

	public int getListSize() {
		return list.size();
	}
}
