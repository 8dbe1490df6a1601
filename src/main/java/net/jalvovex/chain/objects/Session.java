/*
 * Pairs a title with a boolean state given at construction.
 */
package net.jalvovex.chain.objects;

public class Session
{
	public String title="";
	public boolean state=true;
	public Session(String t,boolean s)
	{
		title=t;
		state=s;
	}
}
