// Stand-in for the GIF view library, which no registry here serves: an ImageView that plays the
// GIF given to setBytes, decoded by the platform's own android.graphics.Movie.
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
	private Movie movie;
	private boolean animating;
	private long start;

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBytes(byte[] bytes) {
		movie = Movie.decodeByteArray(bytes, 0, bytes.length);
		requestLayout();
		invalidate();
	}

	public void startAnimation() {
		animating = true;
		start = SystemClock.uptimeMillis();
		invalidate();
	}

	public void stopAnimation() {
		animating = false;
	}

	public boolean isAnimating() {
		return animating;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			super.onDraw(canvas);
			return;
		}
		int duration = movie.duration();
		if (animating && duration > 0)
			movie.setTime((int) ((SystemClock.uptimeMillis() - start) % duration));
		float scale = Math.min((float) getWidth() / Math.max(1, movie.width()), (float) getHeight() / Math.max(1, movie.height()));
		canvas.save();
		canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (animating)
			postInvalidateOnAnimation();
	}
}
