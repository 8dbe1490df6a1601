// Stand-in for the GIF drawable library, which no registry here serves: a Drawable that plays a
// GIF file, decoded by the platform's own ImageDecoder (android.graphics.Movie decodes nothing
// under Robolectric; ImageDecoder's AnimatedImageDrawable plays in its native graphics mode).
package com.hipmob.gifanimationdrawable;

import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

import java.io.File;
import java.io.IOException;

public class GifAnimationDrawable extends DrawableWrapper implements Animatable {

	public GifAnimationDrawable(File file) throws IOException {
		super(decode(file));
		setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
		start();
	}

	private static Drawable decode(File file) throws IOException {
		try {
			Drawable d = ImageDecoder.decodeDrawable(ImageDecoder.createSource(file));
			if (d instanceof AnimatedImageDrawable)
				((AnimatedImageDrawable) d).setRepeatCount(AnimatedImageDrawable.REPEAT_INFINITE);
			return d;
		} catch (RuntimeException e) {
			throw new IOException("not a GIF: " + file, e);
		}
	}

	@Override
	public void start() {
		if (getDrawable() instanceof Animatable)
			((Animatable) getDrawable()).start();
	}

	@Override
	public void stop() {
		if (getDrawable() instanceof Animatable)
			((Animatable) getDrawable()).stop();
	}

	@Override
	public boolean isRunning() {
		return getDrawable() instanceof Animatable && ((Animatable) getDrawable()).isRunning();
	}
}
