/*
 * Plain record of a board's chan, path and title; the three-argument constructor leaves fav at 0.
 */
package net.jalvovex.chain.objects;

public class Board
{
	public int chan=0;
	public String path=null;
	public String title=null;
	public int fav=0;
	public Board()
	{
		chan=0;
		path=null;
		title=null;
		fav=0;
	}
	
	public Board(int ch,String p,String t)
	{
		chan=ch;
		path=p;
		title=t;
	}
}
