package net.jalvovex.chain.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import net.jalvovex.chain.R;
import net.jalvovex.chain.main;

/**
 * Colour picker dialog. The picker view, the hex field (#RRGGBB, or #AARRGGBB with the alpha
 * slider) and the presets of DefColorAdapter all set the colour, and each change goes to the
 * listener at once, as an ARGB int that is opaque while the alpha slider is hidden. The old colour
 * panel hands the start colour back and closes the dialog; the new colour panel closes it.
 */
public class ColorPickerDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	ColorPickerView picker;
	View oldPanel, newPanel, hexWrapper;
	EditText hex;
	DefColorAdapter presets;
	OnColorChangedListener listener;
	int oldColor;
	/** Set while the code itself writes the hex field, so the watcher leaves it alone. */
	boolean settingHex = false;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_color_picker);
		findViewById(R.id.ColorPickerBg).setBackgroundColor(main.bg_color);
		picker = (ColorPickerView) findViewById(R.id.color_picker_view);
		oldPanel = findViewById(R.id.old_color_panel);
		newPanel = findViewById(R.id.new_color_panel);
		hexWrapper = findViewById(R.id.text_hex_wrapper);
		hex = (EditText) findViewById(R.id.hex_val);
		GridView grid = (GridView) findViewById(R.id.presets);
		presets = new DefColorAdapter(context);
		grid.setAdapter(presets);
		grid.setOnItemClickListener(this);
		hex.setTextColor(main.text_color);
		hex.addTextChangedListener(this);
		oldPanel.setOnClickListener(this);
		newPanel.setOnClickListener(this);
		// Drags on the picker rewrite the hex field and notify at once.
		picker.listener = new OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				showColor(color, true, true);
			}
		};
		oldColor = initialColor;
		oldPanel.setBackgroundColor(initialColor);
		// No listener hears the start colour.
		setColor(initialColor, false);
	}

	public void setHexValueEnabled(boolean enabled) {
		hexWrapper.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setAlphaSliderVisible(boolean visible) {
		picker.setAlphaSliderVisible(visible);
		// Rewrites the hex field in the new width without notifying; hiding the slider already
		// made the colour opaque.
		showColor(picker.getColor(), false, true);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	void setColor(int color, boolean notify) {
		picker.setColor(color);
		// Shows the picker's colour, not the argument, so a hidden alpha slider drops the alpha
		// first.
		showColor(picker.getColor(), notify, true);
	}

	/** Shows the picker's colour in the new colour panel and, if asked, the hex field. */
	void showColor(int color, boolean notify, boolean writeHex) {
		newPanel.setBackgroundColor(color);
		if (writeHex) {
			// setText runs afterTextChanged before it returns; the flag keeps that from parsing
			// the text back.
			settingHex = true;
			// 0x80FF0000 shows as #80FF0000 with the slider and #FF0000 without.
			hex.setText(picker.alphaVisible ? String.format("#%08X", color) : String.format("#%06X", color & 0xFFFFFF));
			settingHex = false;
		}
		if (notify && listener != null)
			listener.onColorChanged(color);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		setColor(presets.getColor(getContext(), position), true);
	}

	@Override
	public void onClick(View v) {
		if (v == oldPanel)
			setColor(oldColor, true);
		// Either panel closes the dialog; only the old one restores the start colour first.
		dismiss();
	}

	@Override
	public void afterTextChanged(Editable s) {
		String t = s.toString().replace("#", "");
		// Only a whole colour is taken: six digits, or eight with the alpha in front
		if (settingHex || (t.length() != 6 && t.length() != 8))
			return;
		// Six or eight characters that are not all hex digits leave the colour as it was.
		try {
			// Parsed as a long since eight digits above 7FFFFFFF overflow an int; the cast keeps
			// the low 32 bits, so FF336699 becomes 0xFF336699.
			int c = (int) Long.parseLong(t, 16);
			// Six digits get full alpha; while the slider is hidden setColor forces it anyway.
			picker.setColor(t.length() == 6 ? c | 0xFF000000 : c);
			// The field being typed in is not rewritten under the cursor.
			showColor(picker.getColor(), true, false);
		} catch (NumberFormatException e) {
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int before) {
	}
}
