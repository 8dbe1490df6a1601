/*
 * Keeps its own lazily built ImageLoader singleton, separate from the library's default instance
 * and from the other subclasses.
 */
package net.jalvovex.chain.misc;

import com.nostra13.universalimageloader.core.ImageLoader;

public class FileManagerLoader extends ImageLoader {

	private static volatile FileManagerLoader instance = null;

    /**
     * Hides ImageLoader.getInstance, so calls made through this class get this instance.
     */
    public static ImageLoader getInstance() {
        return getInstance_2();
    }
    
    public static FileManagerLoader getInstance_2() {
        if (instance == null) {
	        synchronized (ImageLoader.class) {
		    	if (instance == null) {
		        	instance = new FileManagerLoader();
		    	}
        	}
        }
        return instance;
    }	
}
