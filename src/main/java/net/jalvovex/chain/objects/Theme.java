/*
 * Groups thread and post display colors into two inner records.
 */
package net.jalvovex.chain.objects;

import android.graphics.Color;

import net.jalvovex.chain.main;

public class Theme
{
	/**
	 * Thread and Post are inner classes that shadow java.lang.Thread and objects.Post within
	 * Theme.
	 */
	public Thread thread=new Thread();
	public Post post=new Post();
	public class Thread
	{
		/**
		 * The initializers copy main's current colors when the object is built, so later changes
		 * to main aren't seen; Color.parseColor throws IllegalArgumentException on a string it
		 * can't parse. The alpha, color and shape fields start at zero.
		 */
		public int text_color=main.thread_text_color;
		public int green_text_color=Color.parseColor(main.thread_greentext_color);
		public int links_color=main.thread_text_link_color;
		public float bg_alpha;
		public int   bg_color;
		public int   bg_shape;
		
		public float info_alpha;
		public int   info_color;
		public int   info_shape;
		
		public float menu_alpha;
		public int   menu_color;
		public int   menu_shape;	
	}
	public class Post
	{
		public int text_color=main.thread_text_color;
		public int green_text_color=Color.parseColor(main.thread_greentext_color);
		public int links_color=main.thread_text_link_color;
		public int post_no_color=main.sec_color;
		public float bg_alpha;
		public int   bg_color;
		public int   bg_shape;
		
		public float info_alpha;
		public int   info_color;
		public int   info_shape;
		
		public float menu_alpha;
		public int   menu_color;
		public int   menu_shape;
	}
}
