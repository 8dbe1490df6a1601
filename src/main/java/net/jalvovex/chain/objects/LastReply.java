/*
 * Record for one reply preview; comment and info start as a single space and the thumbnail size as
 * 50 by 50.
 */
package net.jalvovex.chain.objects;

import android.text.SpannableStringBuilder;

public class LastReply
{
	public SpannableStringBuilder comssb=new SpannableStringBuilder(" ");
	
	public String thumbURL="";
	public String info=" ";
	public boolean spoiler=false;
	public int tw=50;
	public int th=50;
	public String tim=null;
	public String fname=null;
	public String ext=null;
}
