/*
 * Draws a square hint button whose picture comes from one vertically stacked palette bitmap, and
 * queues a hint when it is pressed. Frame index equals the remaining hint count, and the last
 * frame is kept for a fade-and-slide animation. HintPress or Touch sets a pending flag, and the
 * caller later collects it through Hint(), which also starts the animation that Update advances
 * and Render draws. Resize must run first, because until then ready is false and every other
 * method except the pause and kill setters does nothing. Pause stops presses and Update, but
 * Render still draws.
 */
package com.priririx.squirrelfree.table;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.priririx.squirrelfree.helpers.GameSettings;
import com.priririx.squirrelfree.helpers.TouchEvent;

public class HintBox
{
	//--- shared variables ------------------------------------------------//

	// positions
	public Rect	rect		 = new Rect ();

	// bitmaps
	private Bitmap 	palette;

	// internals
	private boolean ready 				= false;
	private boolean alive 				= true;
	/**
	 * One-shot flag set by HintPress and cleared by Hint, so each queued press is handed out once.
	 */
	private boolean hashint 			= false;
	private boolean pause 				= false;
	private boolean animating 			= false;
	/**
	 * Doubles as the palette frame index, so it stays within 0..hintlimit.
	 */
	private int hints 					= 0;
	/**
	 * hint_frame_count - 2 keeps the count below the last frame. For example, 7 frames give counts
	 * 0..5, and frame 6 is the animation.
	 */
	private int hintlimit 				= 0;
	/**
	 * Set when game_hint_start is negative; hints then stays at hintlimit and is not decremented.
	 */
	private boolean infinatemode		= false;

	private Rect	render_rect  		= new Rect ();
	private Rect	palette_rect 		= new Rect ();
	private Rect	animate_rect 		= new Rect ();
	private	int 	animate_speed 		= 0;
	private int 	animate_alpha 		= 0;
	private int 	animate_alpha_speed = 0;
	private Rect	animate_palette_rect = new Rect();

	// paint
	private final Paint	render_paint 	= new Paint ();
	private final Paint	animate_paint 	= new Paint ();

	//--- temp variables --------------------------------------------------//

	private int 	t_int 		= 0;
	private Bitmap 	t_bitmap 	= null;

	//--- pointers --------------------------------------------------------//

	private GameSettings settings;
	private Resources resources;

	//--- constructors, destructors, and resize ---------------------------//

	public HintBox(GameSettings set_settings,
				   Resources set_resources)
	{
		settings = set_settings;
		resources = set_resources;

		hintlimit = settings.hint_frame_count - 2;
		hints = settings.game_hint_start;
		if (hints > hintlimit)
		{
			hints = hintlimit;
		}
		// The high clamp runs first, so a negative start is seen here and turned into unlimited
		// mode, showing the full-stock frame.
		if (hints < 0)
		{
			hints = hintlimit;
			infinatemode = true;
		}
		else
		{
			infinatemode = false;
		}

		render_paint.setColor (Color.WHITE);
		
		animate_paint.setColor (Color.WHITE);
	}

	//--- public methods --------------------------------------------------//

	public void Resize (int left,
						int top,
						int right,
						int bottom)
	{
		// set the hint box dimensions, squared to the right edge
		rect.set (left,
				  top,
				  right,
				  bottom);

		// Squares the box against the right edge: a 300x60 area at 0,0 becomes left 240.
		rect.left = rect.right - rect.height ();
		
		// create the render rect from the base one
		render_rect.set (rect);
		// Only the drawn copy is shifted down by the border width; touches still test the
		// unshifted rect.
		render_rect.offset (0, GameSettings.render_borderwidth);
		
		// create the bitmap and scale it
		if (palette == null || palette.isRecycled () || palette.getHeight () != render_rect.height () * settings.hint_frame_count)
		{
			t_int = resources.getIdentifier (settings.palette_resource_hint,
											 "drawable",
											 "com.priririx.squirrelfree");
			t_bitmap = BitmapFactory.decodeResource (resources,
													 t_int);
			// Height is frame_count frames, each render_rect.height tall; the width matches, so
			// each frame is square.
			palette = Bitmap.createScaledBitmap (t_bitmap,
												 render_rect.width (),
												 render_rect.height () * settings.hint_frame_count,
												 true);
			t_bitmap.recycle ();
			t_bitmap = null;
		}
		
		// set up the animation positions
		animate_rect.set (render_rect);
		
		animate_palette_rect.set (0,
								  0,
								  render_rect.height (),
								  render_rect.height ());
		// Picks the last frame for the animation sprite.
		t_int = (settings.hint_frame_count - 1) * render_rect.height ();
		animate_palette_rect.offset (0, t_int);
		
		// set up the move and alpha vars
		animate_speed = 1;
		// Integer division: a 60px box gives (255/60)*4 = 16, so alpha drops 255, 239, ... and
		// goes negative after 16 Updates. Boxes taller than 255 give 0, hence the clamp to 1.
		animate_alpha_speed = (255 / render_rect.height ()) * 4;
		if (animate_alpha_speed < 1) animate_alpha_speed = 1;
		
		// mark it as ready
		ready = true;
		
		// update
		Update ();
	}

	public void Touch (TouchEvent touch)
	{
		// alive is not checked here, so a killed box still consumes touches inside it.
		if (ready && ! pause && touch.isTouched (rect))
		{
			touch.clearEvent ();
			HintPress ();
		}
	}

	public void HintPress ()
	{
		if (ready && ! pause && alive)
		{
			if (hints > 0)
			{
				// A hint is queued only while no tile is hinting; the count drops only outside
				// unlimited mode.
				if (Tile.countHinting () < 1)
				{
					if (! infinatemode) hints--;
					hashint = true;
				}
			}
		}
	}

	public void Update ()
	{
		if (ready && ! pause)
		{
			palette_rect.set (0,
							  0,
							  render_rect.height (),
							  render_rect.height ());
			t_int = (hints) * render_rect.height ();
			palette_rect.offset (0, t_int);

			if (animating)
			{
				animate_rect.offset (0, animate_speed);
				animate_alpha = animate_alpha - animate_alpha_speed;
				// The animation ends as soon as alpha goes negative, so setAlpha is given only
				// values from 0 to 255.
				if (animate_alpha < 0)
				{
					animating = false;
				}
				else
				{
					animate_paint.setAlpha (animate_alpha);
				}
			}
		}
	}

	public void Render (Canvas canvas)
	{
		if (ready)
		{
			canvas.drawBitmap (palette,
							   palette_rect,
							   render_rect,
							   render_paint);

			if (animating)
			{
				canvas.drawBitmap (palette,
							  	   animate_palette_rect,
							  	   animate_rect,
							  	   animate_paint);
			}
		}
	}

	public void Reset ()
	{
		// Same clamping as the constructor. hashint is left as it was, so a pending hint survives
		// a Reset.
		hints = settings.game_hint_start;
		if (hints > hintlimit)
		{
			hints = hintlimit;
		}
		if (hints < 0)
		{
			hints = hintlimit;
			infinatemode = true;
		}
		else
		{
			infinatemode = false;
		}
		alive = true;
		animating = false;
	}

	public void Kill ()
	{
		alive = false;
	}

	/**
	 * Polled by the caller: returns true once per queued press and starts the sprite a third of
	 * the box height below the button, from where Update slides it down.
	 */
	public boolean Hint ()
	{
		boolean hint_given = false;

		if (ready)
		{
			if (hashint && ! pause)
			{
				hashint = false;

				hint_given = true;
				
				// start the animation
				animating = true;
				animate_rect.set (render_rect);
				animate_alpha = 255;
				
				animate_rect.offset (0, render_rect.height () / 3);
			}
		}

		return hint_given;
	}

	public void AddHint ()
	{
		if (ready)
		{
			// Capped at hintlimit, so in unlimited mode this has no effect; alive and pause are
			// not checked.
			hints++;
			if (hints > hintlimit)
			{
				hints = hintlimit;
			}
		}
	}

	public void Pause ()
	{
		pause = true;
	}

	public void Resume ()
	{
		pause = false;
	}

	public boolean isPaused ()
	{
		return pause;
	}

	public void Destroy ()
	{
		// Clearing ready stops all drawing, and because palette is null the next Resize reloads
		// it.
		ready = false;
		palette = null;
		t_bitmap = null;
	}
}
