/*
 * Lazily builds a second ImageLoader singleton, distinct from the library's default one and from
 * the other loader subclasses.
 */
package net.jalvovex.chain.misc;

import com.nostra13.universalimageloader.core.ImageLoader;

public class FlagLoader extends ImageLoader {

	private static volatile FlagLoader instance = null;

    public static ImageLoader getInstance() {
        return getInstance_2();
    }
    
    /**
     * Locks on ImageLoader.class, the same lock the other loaders use; volatile lets the first,
     * unlocked check see a fully built instance.
     */
    public static FlagLoader getInstance_2() {
        if (instance == null) {
	        synchronized (ImageLoader.class) {
		    	if (instance == null) {
		        	instance = new FlagLoader();
		    	}
        	}
        }
        return instance;
    }	
}
