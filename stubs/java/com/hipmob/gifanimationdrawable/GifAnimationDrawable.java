// Stand-in for the GIF drawable library, which no registry here serves: a Drawable that plays a
// GIF file, decoded by the platform's own android.graphics.Movie.
package com.hipmob.gifanimationdrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifAnimationDrawable extends Drawable implements Animatable {
	private final Movie movie;
	private boolean running = true;
	private final long start = SystemClock.uptimeMillis();

	public GifAnimationDrawable(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] bytes = new byte[(int) file.length()];
			int read = 0;
			while (read < bytes.length) {
				int n = in.read(bytes, read, bytes.length - read);
				if (n < 0) break;
				read += n;
			}
			movie = Movie.decodeByteArray(bytes, 0, read);
		} finally {
			in.close();
		}
		if (movie == null)
			throw new IOException("not a GIF: " + file);
		setBounds(0, 0, movie.width(), movie.height());
	}

	@Override
	public int getIntrinsicWidth() {
		return movie.width();
	}

	@Override
	public int getIntrinsicHeight() {
		return movie.height();
	}

	@Override
	public void draw(Canvas canvas) {
		int duration = movie.duration();
		if (running && duration > 0)
			movie.setTime((int) ((SystemClock.uptimeMillis() - start) % duration));
		canvas.save();
		canvas.translate(getBounds().left, getBounds().top);
		canvas.scale((float) getBounds().width() / Math.max(1, movie.width()), (float) getBounds().height() / Math.max(1, movie.height()));
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (running)
			invalidateSelf();
	}

	@Override
	public void start() {
		running = true;
		invalidateSelf();
	}

	@Override
	public void stop() {
		running = false;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
