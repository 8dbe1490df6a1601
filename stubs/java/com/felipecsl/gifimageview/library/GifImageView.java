// Stand-in for the GIF view library, which no registry here serves: an ImageView that plays the
// GIF given to setBytes, decoded by the platform's own android.graphics.ImageDecoder (an
// AnimatedImageDrawable; android.graphics.Movie decodes nothing under Robolectric).
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.nio.ByteBuffer;

public class GifImageView extends ImageView {
	private boolean animating;

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBytes(byte[] bytes) {
		try {
			setImageDrawable(ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes))));
		} catch (IOException e) {
			setImageDrawable(null);
		}
		if (animating)
			startAnimation();
	}

	public void startAnimation() {
		animating = true;
		if (getDrawable() instanceof Animatable)
			((Animatable) getDrawable()).start();
	}

	public void stopAnimation() {
		animating = false;
		if (getDrawable() instanceof Animatable)
			((Animatable) getDrawable()).stop();
	}
}
