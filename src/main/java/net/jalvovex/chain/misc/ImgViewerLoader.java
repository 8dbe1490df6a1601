/*
 * Holds one more lazily built ImageLoader singleton, kept apart from the library's default
 * instance.
 */
package net.jalvovex.chain.misc;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImgViewerLoader extends ImageLoader {

	private static volatile ImgViewerLoader instance = null;

    public static ImageLoader getInstance() {
        return getInstance_2();
    }
    
    /**
     * Double-checked locking on ImageLoader.class, which the other loaders share; the volatile
     * field lets the outer unlocked check see a finished instance.
     */
    public static ImgViewerLoader getInstance_2() {
        if (instance == null) {
	        synchronized (ImageLoader.class) {
		    	if (instance == null) {
		        	instance = new ImgViewerLoader();
		    	}
        	}
        }
        return instance;
    }	
}
