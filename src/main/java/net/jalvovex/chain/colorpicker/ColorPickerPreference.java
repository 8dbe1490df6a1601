package net.jalvovex.chain.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Preference for an int colour key. A click opens ColorPickerDialog on the stored colour; each
 * colour picked goes to the change listener as an Integer and, when it agrees, is stored.
 */
public class ColorPickerPreference extends Preference implements ColorPickerDialog.OnColorChangedListener {

	int value = Color.BLACK;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Black when the attribute is missing.
		return a.getColor(index, Color.BLACK);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (restorePersistedValue)
			value = getPersistedInt(value);
		else {
			// Stored at once so later getPersistedInt calls find it.
			value = (Integer) defaultValue;
			persistInt(value);
		}
	}

	@Override
	protected void onClick() {
		ColorPickerDialog dialog = new ColorPickerDialog(getContext(), getPersistedInt(value));
		dialog.setHexValueEnabled(true);
		dialog.setOnColorChangedListener(this);
		dialog.show();
	}

	@Override
	public void onColorChanged(int color) {
		// A false answer from the change listener keeps the old colour both here and in storage.
		if (callChangeListener(color)) {
			value = color;
			persistInt(color);
		}
	}

	/** "#RRGGBB" of the colour, alpha left out, as HTML font colours take it. */
	public static String convertToRGB(int color) {
		return String.format("#%06X", color & 0xFFFFFF);
	}
}
