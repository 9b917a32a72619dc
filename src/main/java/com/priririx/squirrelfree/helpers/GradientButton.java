/*
 * A tappable button drawn as a shared pre-rendered bitmap (a rounded, shadowed outline under a
 * vertical two-colour gradient) with centred text sized by the inherited helpers. Resize or
 * ResizeHalf fix its screen rectangle, build the bitmap if absent and fit the text. Touch turns a
 * touch-down inside into a highlight and a later release inside into a one-shot press that
 * isPressed reports. Update picks the text colour and steps the slide that SlideIn or SlideOut
 * started, moving and fading bitmap and text together, and Render draws at the animated position.
 * setSettings must run before Resize or Update, which read the shadow colour from it.
 */
package com.priririx.squirrelfree.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

import com.priririx.squirrelfree.RenderThread;

public class GradientButton extends TextHelper {
	
    /**
     * Built only when null or recycled, so every full-width button shows the image drawn by the
     * first one resized after clearCache, with that button's size, border and colours.
     */
    private static Bitmap palette_cache = null;
	/**
	 * Same rule for buttons laid out with ResizeHalf.
	 */
	private static Bitmap palette_cache_half = null;
	
	/**
	 * Set on a release inside a highlighted button and cleared by isPressed, so each press is
	 * reported once.
	 */
	public boolean pressed = false;
	public boolean highlighted = false;
	public Rect rect = new Rect();
	private boolean disabled = false;
	/**
	 * Chooses which shared bitmap Render draws; ResizeHalf sets it and nothing clears it.
	 */
	private boolean half = false;
	/**
	 * Also serves as the corner radius and as the inset of the gradient inside the bitmap.
	 */
	private int border_size = 0;
	
	/**
	 * Holds the gradient bounds in bitmap coordinates while the cache is drawn, then the button's
	 * home rectangle on screen, which a finished slide snaps back to.
	 */
	private RectF render_menu = new RectF();
	
	private float radius = 5;
	
	
	private Paint paint_outline_normal = new Paint();
	
	private GradientDrawable gradient;
	    
    private boolean animate = false;
    /**
     * Current drawn position; Render uses only its left and top.
     */
    private Rect animate_menu = new Rect();	
    private int animate_speed = 0;
    private int animate_delay = 1;
	private int animate_alpha = 255;
	private int animate_alpha_speed = 1;
    /**
     * X position the moving left edge must reach for a slide to end.
     */
    private int animate_limit = 0;
		
	private boolean togglebutton = false;
	private boolean toggle_value = false;
	private String toggle_basetext = "";
	private String toggle_ontext = "On";
	private String toggle_offtext = "Off";
	
	private String original_text = "";
	private String text = "";
	/**
	 * After Resize only its left and top are used, as the centre x and baseline y of the text.
	 */
	private Rect text_rect = new Rect();
	private Rect text_animate_rect = new Rect();
	private Paint text_paint = new Paint();
	private int text_color_normal = Color.WHITE;
	private int text_color_disabled = Color.BLACK;
	private int text_color_highlighted = 0xff999999;
	
	private Paint render_paint = new Paint();
	/**
	 * Scratch values shared by several methods; nothing is carried between calls.
	 */
	private boolean t_bool = false;
	private int t_int = 0;
	
	public GradientButton(
					String set_string,
					int color1,
					int color2,
					int set_color_normaltext,
					int set_color_disabledtext,
					int set_color_highlighttedtext,
					int set_border_size,
					int set_border_color)
	{
		original_text = set_string;
		text = set_string;
		this.border_size = set_border_size;
		this.text_color_normal = set_color_normaltext;
		this.text_color_disabled = set_color_disabledtext;
		this.text_color_highlighted = set_color_highlighttedtext;
		
		text_paint.setAntiAlias(true);
		text_paint.setColor(set_color_normaltext);
		// Size 1 is a placeholder until Resize fits the text.
		text_paint.setTextSize(1);
		text_paint.setTypeface(font_typeface);
		text_paint.setTextAlign(Paint.Align.CENTER);
		
		paint_outline_normal.setColor(set_border_color);
		
		int[] t_colors = {color1, color2};
		
		gradient
			= new GradientDrawable
					(GradientDrawable.Orientation.TOP_BOTTOM, t_colors);
		
		paint_outline_normal.setAntiAlias(true);
		paint_outline_normal.setStyle(Paint.Style.STROKE);
		// The stroke is centred on the round rect's edge, so half its width falls outside the
		// gradient bounds.
		paint_outline_normal.setStrokeWidth(border_size);
		
		render_paint.setColor(Color.RED);
	}

	/**
	 * Must run before Render, which draws the cache this builds.
	 */
	public void Resize(Rect set_rect) {
		rect.set(set_rect); // updating the Rect's dimensions
		
		radius = border_size;
		// Bounds are in bitmap coordinates, inset on every side so the outline stroke stays inside
		// the bitmap; a 200x80 button with border 4 gets a gradient from (4,4) to (196,76).
		gradient.setBounds(
				border_size,
				border_size,
				rect.width() - border_size,
				rect.height() - border_size);
		
		render_menu.set(gradient.getBounds());
		gradient.setCornerRadius(radius);
		gradient.setDither(true);		
		
		// Set before the cache is drawn, since the bitmap is drawn once and the shadow must be
		// baked into it.
		paint_outline_normal.setShadowLayer(0.1f, 0.0f, GameSettings.render_borderwidth,
                settings.color_shadow);
		
		if(palette_cache == null || palette_cache.isRecycled())
		{
			palette_cache = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
					
			Canvas t_canvas = new Canvas();
			t_canvas.setBitmap(palette_cache);			
			// Outline first, then the gradient over it, so the gradient covers the stroke's inner
			// half.
			t_canvas.drawRoundRect(render_menu, radius, radius, paint_outline_normal);					
			gradient.draw(t_canvas);
		}
		
		// From here render_menu is the home rectangle in screen coordinates; animate_menu starts
		// there, so the button shows in place until a slide moves it.
		render_menu.set(rect);
		animate_menu.set(rect);
		
		// Figure out text max size
		text_rect.set(rect);
		text_rect.inset(0, rect.height() / 4); // top and bottom
		// Fitted to a fixed 20-digit sample, not the label, so same-sized buttons get the same
		// font size whatever their text; the -1 steps one size below the fit.
		t_int = getFontMaxSize("12345678901234567890", text_rect.width(), text_rect.height()) - 1;
		text_paint.setTextSize(t_int);
		// Turns top into a baseline: with text_rect top 25 and height 50, text height 20 and
		// border width 4, top becomes 25 + 25 + 10 - 2 = 58.
		text_rect.top += (text_rect.height() / 2)
				+ (getFontHeight(text, t_int) / 2)
				- (GameSettings.render_borderwidth / 2);
		// Centre x, matching the paint's centred alignment.
		text_rect.left += (text_rect.width() / 2);
		
		// The moving copy; slides offset it and reset it from text_rect.
		text_animate_rect.set(text_rect);
	}
	
/**
 * Like Resize, but keeps the left half of set_rect when leftright is true and the right half
 * otherwise: left 0, right 400 gives 0..200 or 200..400.
 */
public void ResizeHalf(Rect set_rect, boolean leftright) {
		half = true;
		
		rect.set(set_rect); // updating the Rect's dimensions
		
		if(leftright)
			rect.right = rect.right - (rect.width() / 2);
		else
			rect.left = rect.left + (rect.width() / 2);
		
		radius = border_size;
		gradient.setBounds(
				border_size,
				border_size,
				rect.width() - border_size,
				rect.height() - border_size);
		
		render_menu.set(gradient.getBounds());
		gradient.setCornerRadius(radius);
		gradient.setDither(true);		
		
		paint_outline_normal.setShadowLayer(0.1f, 0.0f, GameSettings.render_borderwidth,
                settings.color_shadow);
		
		if(palette_cache_half == null || palette_cache_half.isRecycled())
		{
			palette_cache_half = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
					
			Canvas t_canvas = new Canvas();
			t_canvas.setBitmap(palette_cache_half);			
			t_canvas.drawRoundRect(render_menu, radius, radius, paint_outline_normal);					
			gradient.draw(t_canvas);
		}
		
		render_menu.set(rect);
		animate_menu.set(rect);
		
		// Figure out text max size
		text_rect.set(rect);
		text_rect.inset(0, rect.height() / 4); // top and bottom
		// An 11-character sample suits the narrower half width.
		t_int = getFontMaxSize("12345123451", text_rect.width(), text_rect.height()) - 1;
		text_paint.setTextSize(t_int);
		text_rect.top += (text_rect.height() / 2)
				+ (getFontHeight(text, t_int) / 2)
				- (GameSettings.render_borderwidth / 2);
		text_rect.left += (text_rect.width() / 2);
		
		text_animate_rect.set(text_rect);
	}
	
	
	/**
	 * Works over successive events: a touch inside highlights; while highlighted, a release inside
	 * sets pressed and flips a toggle's value and label, and a touch that misses drops the
	 * highlight, so a press needs a touch-down inside first.
	 */
	public void Touch(TouchEvent event) {
		
		// animate_speed stays non-zero from SlideIn or SlideOut until the slide ends, including
		// its delay, so touches are ignored for that whole time.
		if(!disabled && animate_speed == 0) { // Skip if disabled or busy animating
		
			if (event.isTouched(rect)) {
				
				event.clearEvent(); // this button ate the touch event
				highlighted = true;
				
			} else {
				if (highlighted) {
					
					if (event.isReleased(rect)) {
						event.clearEvent(); // this button ate the touch event
						pressed = true;
						
						// If toggle button, toggle the value
						if(togglebutton) {
							toggle_value = !toggle_value;
							
							if(toggle_value)
								text = toggle_basetext + toggle_ontext;
							else
								text = toggle_basetext + toggle_offtext;
						}
					} else {
						
						if (event.isTouchMissed(rect)) {
							highlighted = false;
						}
					}
				}
			}
		
		} else if (animate_speed != 0) {
			
			event.clearEvent(); // Eat it anyway while sliding; a disabled button leaves it to the others
		}
	}
	
	public void Update() {
		
		
		// Highlight wins over the disabled colour, which also marks a toggle in its off state.
		if(highlighted)
			text_paint.setColor(text_color_highlighted);
		else if(disabled || (togglebutton && !toggle_value))
			text_paint.setColor(text_color_disabled);
		else // Normal
			text_paint.setColor(text_color_normal);
		
		// While the delay counts down, nothing moves or fades and paint alpha is left unchanged.
		if(animate_delay > 0) {
			
			animate_delay--;
			
		} else {
		
			if(animate) {
				animate_menu.offset(animate_speed, 0);
				text_animate_rect.offset(animate_speed, 0);
							
				// With speed 30 over 300 pixels this is met on the tenth step; any overshoot is
				// absorbed by snapping to the home rectangle, so a slide-out ends back in place.
				if(animate_menu.left >= animate_limit) {
					animate_menu.left = (int) render_menu.left;
					animate_menu.right = (int) render_menu.right;
					text_animate_rect.set(text_rect);
					
					animate_speed = 0;
					animate = false;
					// Rounds the fading alpha to fully shown or fully hidden at the end.
					if(animate_alpha < 128)
						animate_alpha = 0;
					else
						animate_alpha = 255;
				}
				
				// Runs after the snap too, so the last step pushes alpha past its limit; the
				// clamps then fix it and zero the speed.
				animate_alpha += animate_alpha_speed;
				if(animate_alpha > 255) {
					animate_alpha = 255;
					animate_alpha_speed = 0;
				}
				if(animate_alpha < 0) { animate_alpha = 0; animate_alpha_speed = 0; }
			}
			
			render_paint.setAlpha(animate_alpha);
			text_paint.setAlpha(animate_alpha);
			// A hidden button drops its text shadow as well.
			if(animate_alpha > 0)
				text_paint.setShadowLayer(0.1f, 0.0f, GameSettings.render_borderwidth, settings.color_shadow);
			else
				text_paint.setShadowLayer(0, 0, 0, 0);
			
		}
	}
	
	/**
	 * Only render_paint's alpha affects the bitmap.
	 */
	public void Render(Canvas canvas) {

		if(half)
			canvas.drawBitmap(palette_cache_half, animate_menu.left, animate_menu.top, render_paint);
		else
			canvas.drawBitmap(palette_cache, animate_menu.left, animate_menu.top, render_paint);
		
		if(text != "")
			canvas.drawText(text, text_animate_rect.left, text_animate_rect.top, text_paint);
	}
	
	public boolean isPressed() {
		t_bool = pressed;
		pressed = false;
		return t_bool;
	}
	
	public void Disable() { disabled = true; }
	public void Enable() { disabled = false; }
	
	/**
	 * The base is the label at call time; a base "Music " with "On" and "Off" shows "Music On" or
	 * "Music Off".
	 */
	public void SetToggle(String on_text, String off_text, boolean start_value) {
		
		togglebutton = true;		
		toggle_basetext = original_text;
		toggle_ontext = on_text;
		toggle_offtext = off_text;
		
		SetToggle(start_value);
	}
	
	public void SetToggle(boolean set_value) {
		toggle_value = set_value;
		if(toggle_value)
			text = toggle_basetext + toggle_ontext;
		else
			text = toggle_basetext + toggle_offtext;
	}
	
	/**
	 * On a toggle button the label is rebuilt from the new base and the current value.
	 */
	public void ChangeText(String set_text) {
		original_text = set_text; // changes displayed text on toggle or normal
		text = set_text;
		if(togglebutton) {
			toggle_basetext = set_text;
			SetToggle(toggle_value);
		}
	}
	
	public void SlideIn(Rect rect, int slide_period, int delay_period) {
			
			animate_limit = (int) render_menu.left;
			// Starts the button with its right edge on rect.left: home left 100, right 300 and
			// rect.left 0 move it 300 pixels to -200.
			t_int = (int) render_menu.right - rect.left; // How far we have to move
			animate_menu.offset(-t_int, 0);
			text_animate_rect.set(text_rect);
			text_animate_rect.offset(-t_int, 0);
			
			// Integer division; if slide_period spans 10 frame periods, 300 pixels gives 30 per
			// update, floored at 1.
			animate_speed = t_int / (slide_period / RenderThread.FPS_FRAME_PERIOD); // Assume ~ 45 updates per second
			if(animate_speed < 1)
				animate_speed = 1;
			
			animate_delay = delay_period / RenderThread.FPS_FRAME_PERIOD;
			if(animate_delay < 0)
				animate_delay = 0;
			
			// The same 10 periods give 255 / 10 = 25 alpha per update, rising from 0.
			animate_alpha_speed = 255 / (slide_period / RenderThread.FPS_FRAME_PERIOD); // Assume ~ 45 updates per second
			if(animate_alpha_speed < 1)
				animate_alpha_speed = 1;
			animate_alpha = 0;
			
			
			animate = true;
	}
	
	/**
	 * Moves right from the current position until the left edge reaches rect.right, fading from
	 * 255.
	 */
	public void SlideOut(Rect rect, int slide_period, int delay_period) {
		
		animate_limit = rect.right;
		t_int = animate_limit - (int) render_menu.left; // How far we have to move
		text_animate_rect.set(text_rect);
		
		animate_speed = t_int / (slide_period / RenderThread.FPS_FRAME_PERIOD); // Assume ~ 45 updates per second
		if(animate_speed < 1)
			animate_speed = 1;
		
		animate_delay = delay_period / RenderThread.FPS_FRAME_PERIOD;
		if(animate_delay < 0)
			animate_delay = 0;
		
		animate_alpha_speed = 255 / (slide_period / RenderThread.FPS_FRAME_PERIOD); // Assume ~ 45 updates per second
		if(animate_alpha_speed < 1)
			animate_alpha_speed = 1;
		animate_alpha_speed = -animate_alpha_speed;
		animate_alpha = 255;
		
		animate = true;
	}
	
	/**
	 * True from SlideIn or SlideOut through its delay until the slide finishes.
	 */
	public boolean isSliding() { return animate; }
	
	/**
	 * Clearing the highlight means a later release no longer counts as a press.
	 */
	public boolean isHighlighted() { 
		t_bool = highlighted;
		highlighted = false;
		return t_bool;
	}
	/**
	 * Lets a release inside register as a press without a prior touch-down.
	 */
	public void Highlight() { highlighted = true; }
	
	// Static

	
	public static void setSettings(GameSettings set_settings) {
		settings = set_settings;
	}
	
	/**
	 * The next Resize or ResizeHalf then draws fresh bitmaps.
	 */
	public static void clearCache() {		
		palette_cache = null;
		palette_cache_half = null;
	}
	
	private static GameSettings settings;
}
