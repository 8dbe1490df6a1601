/*
 * Mutable record for one post, filled field by field by callers.
 */
package net.jalvovex.chain.objects;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

public class Post 
{
	public String json="";
	public String no="";
	public String id=null;
	public String timeString="";
	public String flagurl=null;
	
	public String name="";
	public String sub="";
	public String name_sub=null;
	
	public String com ="";
	public SpannableStringBuilder comssb;
	
	public String tim=null;
	public String filename=null;
	public String ext=null;
	public String imginfo="";
	public boolean img_full=false;
	public int full_w=0;
	public int full_h=0;
	
	public String thumbURL="";
	public String thumbName="";
	public int width=0;
	public int height=0;
	public String size="";
	public int twidth=100;
	public int theight=100;

	public boolean spoiler=false;
	public List<Integer> bq;
		
	public boolean show=true;
	public boolean deleted=false;

	/**
	 * Gives comssb an empty text and bq an empty list, so neither is null on a new Post; other
	 * reference fields such as tim and id start null.
	 */
	public Post()
	{
		comssb=SpannableStringBuilder.valueOf("");
		bq = new ArrayList<Integer>();
	}
}
