/*
 * Runs the level countdown and draws the clock header: a gradient strip, a time bar whose filled
 * width follows time_left / time_max, two border lines and an animated clock sprite cut from a
 * bitmap of vertically stacked frames. Resize must be called before Touch, Update and Render do
 * anything, because it sets the ready flag and builds the geometry. Update subtracts the uptime
 * elapsed since the previous tick and reads Tile's static counters to wait for the first swap and
 * to hold time during tile activity. Reset, PauseTime and ResumeTime bracket play, and ResumeTime
 * restamps time_begin so that time spent paused is never charged. A tap on the sprite is latched
 * until isPressed reads it.
 */
package com.priririx.squirrelfree.table;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;

import com.priririx.squirrelfree.helpers.GameSettings;
import com.priririx.squirrelfree.helpers.TouchEvent;

// Clock class

public class Clock {
	public Rect rect = new Rect(); // Class stored drawing Rect

	private boolean ready = false;  // Render switch
	private boolean pause_pressed = false;
	private boolean pause_time = false;
	private boolean timeout = false;
	private boolean warning = false;
	private boolean swapstart = false;

	private long time_begin = 0;
	private long time_current = 0;
	private long time_diff = 0;

	private int time_max = 0;
	/**
	 * Both values are in milliseconds, because Update subtracts uptimeMillis differences from
	 * time_left.
	 */
	private int time_left = 0;  // Time values come in from GameSettings
	private int animation_frame = 1; // First frame to show after 0
	private int animation_frame_delay = 0; // Will compare to frame period to determine frame delay
	private int animation_frame_period = 0; // Set in the constructor to determine the speed clock goes

	private Rect render_rect = new Rect();
	private Rect palette_rect = new Rect();
	private final Paint render_paint = new Paint();

	private Rect rect_timebar_original = new Rect();
	private Rect rect_timebar1 = new Rect();
	private Rect rect_timebar2 = new Rect();

	public Rect border1 = new Rect(); // Shadow border below the light border
	public Rect border2 = new Rect(); // Light border below the gradient
	private Paint border1_paint = new Paint(); // Bord colors set in constructor
	private Paint border2_paint = new Paint(); // Bord colors set in constructor

	private Bitmap palette;

	private GameSettings settings;
	private Resources resources;
	private GradientDrawable gradient_background;
	private GradientDrawable gradient_timebar1;
	private GradientDrawable gradient_timebar2;

	private int t_int = 0;
	private float t_float = 0;
	private boolean t_bool = false;
	private Bitmap t_bitmap = null;

	// Constructor
	//////////////////////////////////////////////////////////////////////////////
	public Clock(GameSettings set_settings, Resources set_resources) {
		settings = set_settings;
		resources = set_resources;

		time_max = settings.game_time_limit;
		time_left = settings.game_time_start;
		swapstart = settings.game_time_swapstart;

		// Set solid color for clock
		render_paint.setColor(Color.WHITE);

		// Color the borders
		border1_paint.setColor(settings.color_shadow);
		border2_paint.setColor(settings.color_border_light);

		// Setup paint and themes
		int[] t_colors = { settings.color_topbottom_light, settings.color_topbottom_dark };
		gradient_background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, t_colors);
		gradient_background.setDither(false);
		
		t_colors = new int[] { settings.color_background_dark, settings.color_background_light }; // Inverted - looks better
		gradient_timebar1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,t_colors);
		gradient_timebar1.setDither(false);
		
		t_colors = new int[] { 0xFFFFFFFF, 0xFF999999 };
		gradient_timebar2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, t_colors);
		gradient_timebar2.setDither(false);

		// The frame period is this constant divided by the frame count and then truncated. For
		// example, 5 frames give 9.09, so the frame changes every 9 Update calls. Counts above 45
		// give a period of 0, so the frame advances on every call.
		t_float = 45.454544f / settings.clock_frame_count; // Spread the animation speed over the number of frames
		animation_frame_period = (int) t_float;
	}

	// Resize
	//////////////////////////////////////////////////////////////////////////
	public void Resize(int x, int y, int x2, int y2) {
		rect.set(x, y, x2, y2);

		// Clock sprite is square
		render_rect.set(rect);
		// The right edge is set from the height so that the sprite is square and sits at the left
		// end of rect.
		render_rect.right = rect.left + ( render_rect.bottom - render_rect.top );

		render_rect.offset(0, GameSettings.render_borderwidth);

		// The palette is scaled while no live palette of this size exists, and the source bitmap
		// is recycled after scaling.
		if (palette == null || palette.isRecycled() || palette.getHeight() != render_rect.height() * settings.clock_frame_count) {
			t_int = resources.getIdentifier(settings.palette_resource_clock,"drawable", "com.priririx.squirrelfree");
			t_bitmap = BitmapFactory.decodeResource(resources, t_int);
			palette = Bitmap.createScaledBitmap(	// Animation
							t_bitmap, 
							render_rect.width(),
							render_rect.height() * settings.clock_frame_count, // Frames stacked vertically
							true);
	        t_bitmap.recycle();
	        t_bitmap = null;
		}
		
		//Timebar
		t_int = rect.top + (rect.height() / 2);
		// The bar is inset from the sprite and from the right edge by a quarter of t_int, and the
		// same sprite width is held back on the right.
		rect_timebar_original.set(
				render_rect.right + (t_int / 4),
				rect.top + (t_int / 4),
				rect.right - (t_int / 4) - render_rect.width(),
				t_int - (t_int / 4));
	
		rect_timebar1.set( rect_timebar_original ); // All the same to simplify
		rect_timebar2.set( rect_timebar_original );
		// Growing bar1 by 2 px on every side makes it a frame visible around the filled bar2.
		rect_timebar1.inset(-2, -2);

		gradient_timebar1.setBounds(rect_timebar1); 
		gradient_timebar2.setBounds(rect_timebar2);  // Color on the timebar 
		gradient_background.setBounds(rect.left, rect.top, rect.right, t_int ); // modifies location of background

		border2.set(rect.left, t_int, rect.right, t_int + GameSettings.render_borderwidth); // Light border shows under background
		border1.set(rect.left, border2.bottom, rect.right, border2.bottom + GameSettings.render_borderwidth); // Shadow border shows under light border

		// For example, a 200 px bar with 30000 of 60000 ms left gets a filled width of 100 px.
		t_int = (int) (rect_timebar_original.width() * ( (float) time_left / (float) time_max) );
		rect_timebar2.right = rect_timebar2.left + t_int;
		gradient_timebar2.setBounds(rect_timebar2);
		
		// The frames are stacked vertically with one sprite height per frame, so frame 3 at a
		// height of 40 px uses source rows 120 to 160.
		t_int  = (animation_frame * render_rect.height() );
		palette_rect.set(0, 0, render_rect.height(), render_rect.height());
		palette_rect.offset(0, t_int);

		ready = true;
	}

	// Touch
	//////////////////////////////////////////////////////////////////////////////
	public void Touch( TouchEvent touch ){
		if(ready){
			if(touch.isTouched(render_rect)){
				pause_pressed = true;
				// Clearing the event consumes the swipe and lifts the press, so other handlers
				// checking the same TouchEvent in this frame do not also act on it.
				touch.clearEvent();
			}
		}
	}

	
	// Update
	//////////////////////////////////////////////////////////////////////////////
	public void Update() {
		if (ready && !pause_time) {
			// While swapstart is set, no time passes until Tile reports a swap. time_begin is
			// stamped at that moment so the wait is not charged.
			if(swapstart){
				if(Tile.countSwapping() > 0){
					swapstart = false;
					time_begin = SystemClock.uptimeMillis();
				}else{
					return;
				}
			}

			if(!timeout && time_max > 0){ // Timer disabled when max is not positive
				time_current = SystemClock.uptimeMillis();

				// A time_begin of 0 means no tick has happened since Reset or Kill, so the first
				// tick measures zero elapsed time.
				if ( time_begin == 0) {
					time_begin = time_current;
				}

				time_diff = time_current - time_begin;

				if(time_left > 0){
					t_int = Tile.countFalling() + Tile.countWaiting() + Tile.countDying() + Tile.countDead();
					// With combohold on, time stops while any tile is falling, waiting, dying or
					// dead. time_begin still advances below, so the held interval is dropped
					// rather than charged later. For example, with time_begin at 1000 and the
					// current time at 1050, 50 ms is subtracted only when no tiles are busy.
					if( t_int == 0 || !settings.game_time_combohold){
						time_left = (int) ( time_left - time_diff );
					}
					time_begin = time_current;
					warning = false;
				}
				
				// The timeout latches until Reset or Kill, and after that this block does not run
				// again.
				if ( time_left <= 0) {
					time_left = 0;
					timeout = true;
					warning = false;
				}else if ( time_left <= settings.game_time_warn) {
					warning = true;
				}

				t_int = (int) (rect_timebar_original.width() * ( (float) time_left / (float) time_max) );
				rect_timebar2.right = rect_timebar2.left + t_int;
				gradient_timebar2.setBounds(rect_timebar2);

				animation_frame_delay++;
				if( animation_frame_delay >= animation_frame_period ) {
					// Reset delay counter
					animation_frame_delay = 0;
					animation_frame++;
					// Frame 0 is left out of the cycle. With 8 frames the animation runs 1 to 7
					// and then back to 1.
					if(animation_frame >= settings.clock_frame_count){ // Wrap around after the last frame
						animation_frame = 1; // Skip 0 (solid clock)
					}
				}				
			}

			// Update frame
			t_int  = (animation_frame * render_rect.height() );
			palette_rect.set(0, 0, render_rect.height(), render_rect.height());
			palette_rect.offset(0, t_int);
		}
	}

	// Render
	//////////////////////////////////////////////////////////////////////////////
	public void Render(Canvas canvas) {
		if (ready) {
			gradient_background.draw(canvas);
			if(time_max > 0){
				gradient_timebar1.draw(canvas);
				gradient_timebar2.draw(canvas);
			}
			
			canvas.drawRect(border1, border1_paint);
			canvas.drawRect(border2, border2_paint);
			
			// The palette is drawn from the current source slice in palette_rect into the square
			// render_rect.
			canvas.drawBitmap( palette, palette_rect, render_rect, render_paint);
		}
	}

	// Reset
	//////////////////////////////////////////////////////////////////////////////
	public void Reset() {
		pause_pressed = false;
		// A reset leaves the clock paused, so no time runs until ResumeTime is called.
		pause_time = true;
		
		timeout = false; // Reset for new level
		
		time_begin = 0;
		time_current = 0;
		time_left =  settings.game_time_start;
		animation_frame_delay = 0;
		// The bar is redrawn here because Update does not run while the clock is paused.
		swapstart = settings.game_time_swapstart;

		// Update graphics
		t_int = (int) (rect_timebar_original.width() * ( (float) time_left / (float) time_max) );
		rect_timebar2.right = rect_timebar2.left + t_int;
		gradient_timebar2.setBounds(rect_timebar2);
	}

	// Kill (complete kill - all routines artificially set to false)
	//////////////////////////////////////////////////////////////////////////////
	public void Kill() {
		pause_pressed = false;
		pause_time = true;
		
		timeout = false;
		
		time_begin = 0;
		time_current = 0;
		// Unlike Reset, this empties the time and leaves the bar at its old width.
		time_left =  0;
		animation_frame_delay = 0;
		swapstart = settings.game_time_swapstart;
	}

	// Jog (for tile chains)
	//////////////////////////////////////////////////////////////////////////////
	public void Jog(int jogby) {
		// Values below 1 add nothing. The bonus is jogby times the clear bonus, so 3 with a bonus
		// of 500 adds 1500 ms, capped at time_max. The bar catches up on the next Update.
		if(jogby >= 1){		
			int bonus = (jogby * settings.game_time_clearbonus); 
			time_left += bonus;
			if(time_left > time_max){
				time_left = time_max;
			}
		}
	}

	// Level (for clearing a level)
	//////////////////////////////////////////////////////////////////////////////
	public void Level(int level) {
		// The bonus is capped at time_max, and a timeout that is already set stays set.
		time_left += settings.game_time_levelbonus; 
		if(time_left > time_max){
			time_left = time_max;
		}
	}


	// Timeout
	//////////////////////////////////////////////////////////////////////////////
	public boolean isTimeout() {
		return (timeout);
	}

	// isPauseTime
	//////////////////////////////////////////////////////////////////////////////
	public boolean isPauseTime() {
		return (pause_time);
	}
	
	// Pause Time
	//////////////////////////////////////////////////////////////////////////////
	public void PauseTime(){
		pause_time = true;
	}
	
	public void PauseTime(boolean show_pause){
		// This shows frame 0, the solid clock. It stays in place because Update does nothing while
		// the clock is paused.
		if(show_pause){
			palette_rect.set(0, 0, render_rect.height(), render_rect.height());
		}
		PauseTime();
	}
	
	
	// Resume Times
	//////////////////////////////////////////////////////////////////////////////
	public void ResumeTime(){
		pause_time = false;
		// Restamping the start time means the next Update measures only from the resume, not
		// across the pause.
		time_begin = SystemClock.uptimeMillis();
	}

	// Listen to pause press
	/////////////////////////////////////////////////////////////////////////////
	public boolean isPressed() {
		// Reading clears the latch, so each tap is reported once.
		t_bool = pause_pressed;
		pause_pressed = false;
		return (t_bool);
	}

	// isWarning
	//////////////////////////////////////////////////////////////////////////////
	public boolean isWarning() {
		return (warning);
	}

	//Destroy
	////////////////////////////////////////////////////////////////////////////
		public void Destroy(){
			ready = false;
			// Dropping the palette and clearing ready stops Render from drawing. A later Resize
			// decodes the palette again.
			palette = null;
			t_bitmap = null;
		}
}
