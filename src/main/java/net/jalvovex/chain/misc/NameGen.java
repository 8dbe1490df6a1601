/*
 * Uses the text after the URI's last '/' as the cache file name, so "a/b/1.jpg" gives "1.jpg".
 */
package net.jalvovex.chain.misc;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public class NameGen implements FileNameGenerator {

	@Override
	public String generate(String imageUri) {
		int i = imageUri.lastIndexOf("/");
		return imageUri.substring(i+1);
	}

}
