/*
 * Holds a colour as an HSV triple plus a separate alpha byte, and edits it by touch. place() lays
 * out the square, hue bar and alpha bar from the current size before each draw and each touch, so
 * the drawing and the touch areas agree. onDraw paints gradients and markers from hsv and alpha;
 * onTouchEvent turns a position into new hsv or alpha, redraws and notifies the listener.
 */
package net.jalvovex.chain.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The picker of ColorPickerDialog: a saturation/value square of the current hue, the hue bar
 * beside it and, when shown, an alpha bar under them. Touching an area moves its marker and hands
 * the new colour to the listener. While the alpha bar is hidden the colour stays opaque.
 */
public class ColorPickerView extends View {

	float[] hsv = new float[3];
	int alpha = 0xFF;
	boolean alphaVisible = false;
	ColorPickerDialog.OnColorChangedListener listener;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG), marker = new Paint(Paint.ANTI_ALIAS_FLAG);
	RectF sv = new RectF(), hue = new RectF(), alphaBar = new RectF();
	/** The area the touch began in: 0 none, 1 square, 2 hue bar, 3 alpha bar. */
	int tracking = 0;
	float bar, gap;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = getResources().getDisplayMetrics().density;
		bar = 30 * d;
		gap = 10 * d;
		marker.setStyle(Paint.Style.STROKE);
		marker.setStrokeWidth(2 * d);
	}

	public int getColor() {
		return Color.HSVToColor(alpha, hsv);
	}

	public void setColor(int color) {
		// The colour's alpha is kept only while the alpha bar shows; otherwise it turns opaque, so
		// 0x80FF0000 reads back as 0xFFFF0000 from getColor.
		alpha = alphaVisible ? Color.alpha(color) : 0xFF;
		Color.colorToHSV(color, hsv);
		invalidate();
	}

	public void setAlphaSliderVisible(boolean visible) {
		alphaVisible = visible;
		if (!visible)
			alpha = 0xFF;
		// The measured height depends on alphaVisible, so a relayout is needed, not only a redraw.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width limit the view asks for ten bar widths. The height is the square's side, w
		// - bar - gap, plus one more gap and bar when alpha shows: at density 1 and width 300 that
		// is 260, or 300.
		int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? (int) (10 * bar)
				: MeasureSpec.getSize(widthMeasureSpec);
		int h = (int) (w - bar - gap + (alphaVisible ? gap + bar : 0));
		setMeasuredDimension(w, resolveSize(h, heightMeasureSpec));
	}

	void place() {
		// The side is the smaller room beside the hue bar or above the alpha bar, never negative;
		// the alpha bar spans under both.
		float side = Math.max(0, Math.min(getWidth() - bar - gap, getHeight() - (alphaVisible ? bar + gap : 0)));
		sv.set(0, 0, side, side);
		hue.set(side + gap, 0, side + gap + bar, side);
		alphaBar.set(0, side + gap, side + gap + bar, side + gap + bar);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		place();
		// Two layers: white to the pure hue from left to right, then transparent to black from top
		// to bottom, so x reads as saturation and y as one minus value.
		paint.setShader(new LinearGradient(sv.left, 0, sv.right, 0, Color.WHITE,
				Color.HSVToColor(new float[] { hsv[0], 1, 1 }), Shader.TileMode.CLAMP));
		canvas.drawRect(sv, paint);
		paint.setShader(new LinearGradient(0, sv.top, 0, sv.bottom, 0, Color.BLACK, Shader.TileMode.CLAMP));
		canvas.drawRect(sv, paint);
		// Seven stops at 0, 60 ... 360 degrees run from red back to red, matching the
		// top-to-bottom hue mapping in onTouchEvent.
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++)
			hues[i] = Color.HSVToColor(new float[] { i * 60, 1, 1 });
		paint.setShader(new LinearGradient(0, hue.top, 0, hue.bottom, hues, null, Shader.TileMode.CLAMP));
		canvas.drawRect(hue, paint);
		if (alphaVisible) {
			int c = Color.HSVToColor(hsv);
			paint.setShader(new LinearGradient(alphaBar.left, 0, alphaBar.right, 0, c & 0xFFFFFF, c | 0xFF000000,
					Shader.TileMode.CLAMP));
			canvas.drawRect(alphaBar, paint);
		}
		// Black ring on bright colours and white on dark ones, so it stays visible.
		marker.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(sv.left + hsv[1] * sv.width(), sv.top + (1 - hsv[2]) * sv.height(), gap / 2, marker);
		marker.setColor(Color.BLACK);
		float y = hue.top + hsv[0] / 360 * hue.height();
		canvas.drawRect(hue.left, y - gap / 4, hue.right, y + gap / 4, marker);
		if (alphaVisible) {
			float x = alphaBar.left + alpha / 255f * alphaBar.width();
			canvas.drawRect(x - gap / 4, alphaBar.top, x + gap / 4, alphaBar.bottom, marker);
		}
	}

	float clamp(float f) {
		return Math.max(0, Math.min(1, f));
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		place();
		float x = e.getX(), y = e.getY();
		// The area is fixed at ACTION_DOWN, so a drag that leaves it keeps editing it, clamped to
		// its edge.
		if (e.getAction() == MotionEvent.ACTION_DOWN)
			tracking = sv.contains(x, y) ? 1 : hue.contains(x, y) ? 2 : alphaVisible && alphaBar.contains(x, y) ? 3 : 0;
		if (tracking == 0)
			return false;
		// The alpha position is truncated to an int, so only the far right end gives 255.
		if (tracking == 1) {
			hsv[1] = clamp((x - sv.left) / sv.width());
			hsv[2] = 1 - clamp((y - sv.top) / sv.height());
		} else if (tracking == 2)
			hsv[0] = clamp((y - hue.top) / hue.height()) * 360;
		else
			alpha = (int) (clamp((x - alphaBar.left) / alphaBar.width()) * 255);
		if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL)
			tracking = 0;
		invalidate();
		if (listener != null)
			listener.onColorChanged(getColor());
		return true;
	}
}
