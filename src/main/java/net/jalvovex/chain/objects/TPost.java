/*
 * Mutable record for one thread as listed on a board page, filled field by field by callers.
 * Counts start at zero and the thumbnail size at 100 by 100.
 */
package net.jalvovex.chain.objects;

import android.text.SpannableStringBuilder;

public class TPost
{
	public String json="";
	public int chan=1;
	public String path="";
	public String no="";
	
	public String timeString="";
	public String name="";
	public String sub="";
	public String name_sub=null;
	public String flagurl=null;
	public int replies=0;
	public int images=0;
	public String stat="";
	public String com="";
	public SpannableStringBuilder comspan=null;
	public String tim=null;
	public String filename=null;
	public String ext=null;
	public String file_info=null;
	public String thumbURL="";
	public String thumbName="";
	public int width=0;
	public int height=0;
	public String size="";
	public int twidth=100;
	public int theight=100;

	public boolean spoiler=false;
	public boolean sticky=false;
	public boolean closed=false;
	
	public boolean menu=false;
	public boolean hided=false;
	public boolean paged_nav=false;
	
	/**
	 * Stays null until a caller assigns the preview array, so readers must handle null.
	 */
	public LastReply last_replies[]=null;
}
