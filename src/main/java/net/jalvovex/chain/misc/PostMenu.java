/*
 * Defines the integer codes of the post menu actions and maps each to its icon drawable, picking
 * light or dark variants from the global main.icons_light flag.
 */
package net.jalvovex.chain.misc;

import net.jalvovex.chain.R;
import net.jalvovex.chain.main;

public class PostMenu {
	/**
	 * Codes start at 1 with COPY_POST_TEXT rather than in declaration order; here they serve only
	 * as switch keys, so each must stay distinct.
	 */
	public static final int COM_EDITOR            = 2;
	public static final int COPY_POST_TEXT        = 1;
	public static final int REPLY                 = 3;
	public static final int QUOTE                 = 4;
	public static final int OPEN_POST_IN_BROWSER  = 5;
	public static final int COPY_POST_URL         = 6;
	public static final int DOWNLOAD_IMAGE        = 7;
	public static final int REVERSE_SEARCH        = 8;
	public static final int REMOVE_FROM_WH        = 9;
	public static final int ADD_TO_WL             = 10;
	public static final int DOWNLOAD_IMAGES       = 11;
	public static final int HIDE_THREAD           = 12;
	public static final int DELETE_FROM_HISTORY   = 13;
	public static final int FILTER                = 14;	
	public static final int INFO                  = 15;
	
	/**
	 * An unlisted action code matches no case in either switch and returns the transparent
	 * drawable.
	 */
	public static int getImg(int action){
		int result = R.drawable.transparent;
		// main.icons_light is read on each call, so the icons follow a theme change made before
		// the menu is built.
		if(main.icons_light){		
			switch(action){
				case COM_EDITOR            : result = R.drawable.edit_light    ; break;
				// Copying text and copying the URL share the copy icon, and both download actions
				// share the save icon.
				case COPY_POST_TEXT        : result = R.drawable.copy_light    ; break;
				case REPLY                 : result = R.drawable.reply_light   ; break;
				case QUOTE                 : result = R.drawable.chat_light    ; break;
				case OPEN_POST_IN_BROWSER  : result = R.drawable.browser_light ; break;
				case COPY_POST_URL         : result = R.drawable.copy_light    ; break;
				case DOWNLOAD_IMAGE        : result = R.drawable.save_light    ; break;
				case REVERSE_SEARCH        : result = R.drawable.search_light  ; break;
				// REMOVE_FROM_WH gets the filled star and ADD_TO_WL the empty one.
				case REMOVE_FROM_WH        : result = R.drawable.star_light    ; break;
				case ADD_TO_WL             : result = R.drawable.star_empty_light    ; break;
				case DOWNLOAD_IMAGES       : result = R.drawable.save_light    ; break;
				case HIDE_THREAD           : result = R.drawable.minus_light   ; break;
				case DELETE_FROM_HISTORY   : result = R.drawable.delete_light  ; break;
				case FILTER                : result = R.drawable.filter_light  ; break;
				case INFO                  : result = R.drawable.info_light   ; break;
			}
		} 
		else {
			// Same mapping as the light branch, using the dark drawables.
			switch(action){
				case COM_EDITOR            : result = R.drawable.edit_dark    ; break;
				case COPY_POST_TEXT        : result = R.drawable.copy_dark    ; break;
				case REPLY                 : result = R.drawable.reply_dark   ; break;
				case QUOTE                 : result = R.drawable.chat_dark    ; break;
				case OPEN_POST_IN_BROWSER  : result = R.drawable.browser_dark ; break;
				case COPY_POST_URL         : result = R.drawable.copy_dark    ; break;
				case DOWNLOAD_IMAGE        : result = R.drawable.save_dark    ; break;
				case REVERSE_SEARCH        : result = R.drawable.search_dark  ; break;
				case REMOVE_FROM_WH        : result = R.drawable.star_dark    ; break;
				case ADD_TO_WL             : result = R.drawable.star_empty_dark    ; break;
				case DOWNLOAD_IMAGES       : result = R.drawable.save_dark    ; break;
				case HIDE_THREAD           : result = R.drawable.minus_dark   ; break;
				case DELETE_FROM_HISTORY   : result = R.drawable.delete_dark  ; break;
				case FILTER                : result = R.drawable.filter_dark  ; break;
				case INFO                  : result = R.drawable.info_dark   ; break;
			}
		}
		return result;
	}
}
