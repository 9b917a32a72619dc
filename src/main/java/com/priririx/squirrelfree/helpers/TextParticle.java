/*
 * A floating text label with an optional smaller second line. Start or StartSpecial reset it;
 * Update first grows it to full size, then moves it, counts down its life and fades text and
 * shadow over the second half; Render draws it while active. setSettings must run before the
 * one-string constructor and before either start method, which read the shadow colour.
 */
package com.priririx.squirrelfree.helpers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.priririx.squirrelfree.RenderThread;

public class TextParticle extends TextHelper {
	
	public boolean active = false;
	
	/**
	 * Set by StartSpecial with "nomove" and cleared only when life runs out, so Start alone does
	 * not reset it.
	 */
	private boolean nomove = false;
	
	private String text = "";
	private String text2 = "";
	
	private int text_size;
	private int text_size_animate;
	private int text_size_animate_speed;
	
	private int x;
	private int y;
	private int y2;
	private int speed_x;
	private int speed_y;
	
	private Paint text_paint = new Paint();
	private Paint text2_paint = new Paint();
	private Paint shadow_paint = new Paint();
	private int fadespeed = 1;
	private int shadow_fadespeed = 1;
	/**
	 * Remaining-life count at which fading begins.
	 */
	private int fadeat = 1;
	private int alpha = 255;
	private int shadow_alpha = 255;
	/**
	 * Counted in updates, and only after the pop-in has finished.
	 */
	private int lifeleft = 0;
	
		
	public TextParticle(String set_text, int set_speed_x, int set_speed_y) {
		
		text = set_text;
		speed_x = set_speed_x;
		speed_y = set_speed_y;
		
		text_paint.setAntiAlias(true);
		text_paint.setColor(Color.WHITE);
		text_paint.setTextSize(1);
		text_paint.setTypeface(font_typeface);
		text_paint.setTextAlign(Paint.Align.CENTER);
	    text_paint.setShadowLayer(0.1f, 0.0f, GameSettings.render_borderwidth, settings.color_shadow);
	}
	
	public TextParticle(String set_text, String set_text2, int set_speed_x, int set_speed_y) {
		
		text = set_text;
		text2 = set_text2;
		speed_x = set_speed_x;
		speed_y = set_speed_y;
		
		text_paint.setAntiAlias(true);
		text_paint.setColor(Color.WHITE);
		text_paint.setTextSize(1);
		text_paint.setTypeface(font_typeface);
		text_paint.setTextAlign(Paint.Align.CENTER);
	    
	}
	
	public void SetString(String set_string) {
		text = set_string;
	}
	
	public void SetString2(String set_string2) {
		text2 = set_string2;
	}
	
	public void Start(int fontsize, float set_lifetime, int set_x, int set_y) {
		active = true;
		alpha = 255;
		text_size = fontsize;
		text_size_animate = 0;
		// Pop-in length: size 36 grows 3 per update, reaching full size in 12 updates.
		text_size_animate_speed = fontsize /10;
		if(text_size_animate_speed < 1)
			text_size_animate_speed = 1;
		
		lifeleft = (int) (set_lifetime / RenderThread.FPS_FRAME_PERIOD);
		fadeat = lifeleft / 2;
		// A lifetime of 40 frame periods gives fadeat 20 and fadespeed 255 / 20 + 1 = 13; 20 steps
		// of 13 reach 0 by the end, and the shadow fades at 13 / 2 + 1 = 7.
		fadespeed = alpha / fadeat + 1;
		shadow_fadespeed = (fadespeed / 2) + 1;
		text_paint.setTextSize(fontsize);
		text_paint.setAlpha(alpha);
		text2_paint.setAlpha(alpha);
		shadow_paint.setColor(settings.color_shadow);
		text_paint.setShadowLayer(0.1f, 0.0f, GameSettings.render_borderwidth, shadow_paint.getColor());
		text2_paint.setShadowLayer(0.1f, 0.0f, GameSettings.render_borderwidth, shadow_paint.getColor());
		shadow_alpha = shadow_paint.getAlpha();
		x = set_x;
		// set_y is the text's vertical centre; the baseline sits half a text height below.
		y = set_y + (getFontHeight(text, text_size) / 2);
	}
	
	public void StartSpecial(int fontsize, float set_lifetime, int set_x, int set_y, String special) {
		active = true;
		alpha = 255;
		text_size = fontsize;
		
		if(special == "nopop") {
			text_size_animate = text_size;
			text_size_animate_speed = 0;
		}
		else {
			text_size_animate = 0;
			text_size_animate_speed = fontsize /10;
			if(text_size_animate_speed < 1)
				text_size_animate_speed = 1;
		}
		
		if(special == "nomove") {
			nomove = true;
		}
		
		lifeleft = (int) (set_lifetime / RenderThread.FPS_FRAME_PERIOD);
		fadeat = lifeleft / 2;
		fadespeed = alpha / fadeat + 1;
		shadow_fadespeed = (fadespeed / 2) + 1;
		text_paint.setTextSize(fontsize);
		text_paint.setAlpha(alpha);
		text2_paint.setAlpha(alpha);
		shadow_paint.setColor(settings.color_shadow);
		text_paint.setShadowLayer(0.1f, 0.0f, GameSettings.render_borderwidth, shadow_paint.getColor());
		text2_paint.setShadowLayer(0.1f, 0.0f, GameSettings.render_borderwidth, shadow_paint.getColor());
		shadow_alpha = shadow_paint.getAlpha();
		x = set_x;
		y = set_y + (getFontHeight(text, text_size) / 2);
		// Without a pop-in Update never places and styles the second line, so it is done here.
		y2 = y + (getFontHeight(text, text_size) / 2) + (getFontHeight(text, text_size / 2) / 2);
		text2_paint.set(text_paint);
		text2_paint.setTextSize(text_size / 2);
	}
		
	public void Update() {
		if(active) {
			// Movement and life start only once the pop-in reaches full size.
			if(text_size_animate == text_size) {
				if(!nomove) {
					x += speed_x;
					y += speed_y;
					y2 += speed_y;
				}
				
				lifeleft--;
				if(lifeleft <= 0) {
					active = false;
					nomove = false;
					text = "";
					text2 = "";
				}
				if(active && lifeleft <= fadeat) {
					alpha -= fadespeed;
					shadow_alpha -= shadow_fadespeed;
					if(alpha < 0)
						alpha = 0;
					if(shadow_alpha < 0)
						shadow_alpha = 0;
					shadow_paint.setAlpha(shadow_alpha);
					text_paint.setShadowLayer(0.1f, 0.0f, GameSettings.render_borderwidth, shadow_paint.getColor());
					text2_paint.setShadowLayer(0.1f, 0.0f, GameSettings.render_borderwidth, shadow_paint.getColor());
					text_paint.setAlpha(alpha);
					text2_paint.setAlpha(alpha);
				}
			} else {
				text_size_animate += text_size_animate_speed;
				if(text_size_animate > text_size)
					text_size_animate = text_size;
				
				// Places the half-size second line below the first by half of each line's height.
				y2 = y + (getFontHeight(text, text_size_animate) / 2) + (getFontHeight(text, text_size_animate / 2) / 2);
								
				text_paint.setTextSize(text_size_animate);
				// Copies size, alpha and shadow from the main paint, then halves the size.
				text2_paint.set(text_paint);
				text2_paint.setTextSize(text_size_animate / 2);
			}
		}
	}
	
	public void Render(Canvas canvas) {
		
		if(active && text != "") {
			canvas.drawText(text, x, y, text_paint);
			if(text2 != "")
				canvas.drawText(text2, x, y2, text2_paint);
			
		}
	}
	
	public void setColor(int set_color) {
		text_paint.setColor(set_color);		
	}
	
	// Static
	public static void setSettings(GameSettings set_settings) {
		settings = set_settings;
	}
	
	private static GameSettings settings;
}
