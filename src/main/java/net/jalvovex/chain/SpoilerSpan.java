/*
 * Hides spoiler text by painting its background in the text colour. Each tap toggles between
 * hidden and shown and redraws the widget.
 */
package net.jalvovex.chain;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class SpoilerSpan extends ClickableSpan {
	boolean hidden = true;
	int text_color =  main.text_color;
    public SpoilerSpan(int textcolor) {
        super();
        hidden = true;
        text_color = textcolor;
    }

    @Override
    public void onClick(View widget) {
    	hidden=!hidden;
    	((TextView) widget).setHighlightColor(0);
    	widget.invalidate();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(text_color); 
        if(hidden)
        	ds.bgColor = text_color;
        else
        	ds.bgColor = 0;
        ds.setUnderlineText(false);
    }
}
