/*
 * Mutable record for one catalog entry, filled field by field by callers; show starts true,
 * thumbnail size defaults to 100 by 100 and counts start at zero.
 */
package net.jalvovex.chain.objects;

import android.text.SpannableStringBuilder;

public class CatalogItem
{
	public boolean show=true;
	public String no="";
	public String sub="";
	public String com="";
	public SpannableStringBuilder comssb=null;
	public String tim=null;
	public String filename=null;
	public String ext=null;
	public String thumbURL="";
	public String thumbName="";
	public int width=0;
	public int height=0;
	public boolean spoiler=false;
	public int twidth=100;
	public int theight=100;
	public int replies=0;
	public int images=0;
	public boolean sticky=false;
	public boolean closed=false;
}
