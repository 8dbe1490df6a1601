/*
 * Mutable record for one image entry; selected starts false and thumbFile stays null until
 * assigned.
 */
package net.jalvovex.chain.objects;

import java.io.File;

public class Img
{
	public int chan=0;
	public String path="";
	public String tim="";
	public String ext="";
	public boolean spoiler=false;
	public String fname="";
	public File thumbFile=null;
	public boolean selected=false;
	public String size="";
	public int width=0;
	public int height=0;
}
