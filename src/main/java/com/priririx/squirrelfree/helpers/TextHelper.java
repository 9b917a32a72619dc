package com.priririx.squirrelfree.helpers;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class TextHelper {

	/**
	 * Read by constructors when they run, so set the font before creating text objects.
	 */
	public static Typeface font_typeface = Typeface.DEFAULT_BOLD; // default

	/**
	 * One shared scratch paint and rect. The methods are synchronized so concurrent measurements
	 * don't overwrite each other.
	 */
	private static Rect texthelper_rect = new Rect();
	private static Paint texthelper_paint = new Paint();
	private static boolean texthelper_bool = false;

	public static synchronized void setFont(Typeface typeface) {
		font_typeface = typeface;
		texthelper_paint.setTextSize(1);
		texthelper_paint.setTypeface(font_typeface);
	    texthelper_paint.setShadowLayer(0.1f, 0.0f, GameSettings.render_borderwidth, Color.BLACK);
		
	}

	/**
	 * Grows the size one step at a time until the text bounds reach either limit, then backs off
	 * one, giving the largest size strictly under both. Empty or blank text, which has no bounds,
	 * returns 1, and a zero limit returns 0.
	 */
	public static synchronized int getFontMaxSize(String test_text, int max_width, int max_height) {
		int texthelper_typesize = 0;

		if (!test_text.trim().isEmpty()) {
			texthelper_bool = false;

			while (!texthelper_bool) {
				texthelper_typesize++;
				texthelper_paint.setTextSize(texthelper_typesize);
				texthelper_paint.getTextBounds(test_text, 0, test_text
						.length(), texthelper_rect);

				if (texthelper_rect.width() >= max_width || texthelper_rect.height() >= max_height)
					texthelper_bool = true;
			}

			texthelper_typesize--;
		}
		else
			texthelper_typesize = 1;

		return texthelper_typesize;
	}

	public static synchronized int getFontHeight(String test_text, int font_size) {
		int ret = 0;
		
		// Empty text measures as 1, not 0.
		if(test_text.isEmpty())
			ret = 1;
		else {
			texthelper_paint.setTextSize(font_size);
			texthelper_paint.getTextBounds(test_text, 0, test_text.length(), texthelper_rect);
			ret = texthelper_rect.height();
		}
		return ret;
	}
	
	public static synchronized int getFontWidth(String test_text, int font_size) {
		int ret = 0;
		
		if(test_text.isEmpty())
			ret = 1;
		else {
			texthelper_paint.setTextSize(font_size);
			texthelper_paint.getTextBounds(test_text, 0, test_text.length(), texthelper_rect);
			ret = texthelper_rect.width();
		}
		return ret;
	}
}
