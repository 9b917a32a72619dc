package com.priririx.squirrelfree.table;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.priririx.squirrelfree.helpers.GameSettings;
import com.priririx.squirrelfree.helpers.TextHelper;

/**
 * One counter tile with its value shown below it. settings and palette are static and shared, so
 * setSettings must run before the first constructor, which reads colours from it.
 */
public class LevelTile extends TextHelper
{
	//--- shared variables ------------------------------------------------//

	public boolean 	active 			= false;
	public boolean	alive			= true;
	public boolean	leveled			= false;
	public int 		score 			= 0;

	private static GameSettings settings;

	//--- internal variables ----------------------------------------------//

	private int score_limit 					= 0;

	// positional variables
	private Rect 	tile_rect 					= new Rect();
	private Rect 	palette_rect 				= new Rect();
	private Rect 	palette_rect_original 		= new Rect();

	//--- pointers --------------------------------------------------------//

	// paints
	private Paint 	render_paint 		= new Paint();

	// bitmaps
	private static Bitmap 	palette;

	private String text = "";
	private Rect text_rect = new Rect ();
	private Paint text_paint = new Paint ();
	private Paint stroke_paint = new Paint ();
	private int text_size = 0;
	private int text_vert_offset = 0;

	//--- constructors, destructors, and resize ---------------------------//

	public LevelTile (int set_score_limit)
	{
		alive = true;
		score = 0;
		score_limit = set_score_limit;

		render_paint.setColor (Color.RED);

		stroke_paint.setAntiAlias (true);
		stroke_paint.setColor (settings.color_border_light);
		stroke_paint.setStyle (Paint.Style.STROKE);
		stroke_paint.setStrokeWidth (5);
		// Placeholder size; Resize sets the real one.
		stroke_paint.setTextSize (1);
		stroke_paint.setTypeface (font_typeface);
		stroke_paint.setTextAlign (Paint.Align.CENTER);

		text_paint.setAntiAlias (true);
		text_paint.setColor (settings.color_text_light);
		text_paint.setTextSize (1);
		text_paint.setTypeface (font_typeface);
		text_paint.setTextAlign (Paint.Align.CENTER);
		text_paint.setShadowLayer (0.1f, 0.0f, GameSettings.render_borderwidth, settings.color_shadow);
	}

	public void Reset (int set_score_limit)
	{
		alive = true;
		score_limit = set_score_limit;
		leveled = false;
	}

	//--- public methods --------------------------------------------------//

	public void Resize (Rect set_tile,
						Rect set_palette)
	{
		tile_rect.set (set_tile);
		palette_rect.set (set_palette);
		palette_rect_original.set (palette_rect);

		// calulate the text size, then add one for safety sake
		text_size = getFontMaxSize ("999", tile_rect.width (), tile_rect.height ()) + 1;

		text_vert_offset = getFontHeight ("999", text_size);
		// Baseline sits below the tile by the text height plus a third, for example 30 gives 40.
		text_vert_offset = text_vert_offset + (text_vert_offset / 3);

		text_paint.setTextSize (text_size);

		stroke_paint.setTextSize (text_size);

		// place the text centred below the tile
		text_rect.set (tile_rect.left + tile_rect.width ()/2,
					   set_tile.bottom + text_vert_offset,
					   1,
					   1);

		// mark it as activated
		active = true;
	}

	public void Update (int set_score)
	{
		// update only if active
		if (active)
		{
			// save the current score
			score = set_score;

			// if the score limit is zero or over, we've got a limit
			if (score_limit >= 0)
			{
				// if we've got a score above  the limit, cap it
				if (score > score_limit)
				{
					score = score_limit;
				}

				// if it's alive counting toward a target
				if (alive)
				{
					// if it's under the target
					if (score < score_limit)
					{
						// set it normal
						palette_rect.set (palette_rect_original);
						text_paint.setAlpha (255);
						stroke_paint.setAlpha (255);
					}
					else
					{
						// go to the offically at limit tile state
						palette_rect.set (palette_rect_original);
						// The second palette row holds the at-limit frame.
						palette_rect.offset (0, palette_rect.height ());
						text_paint.setAlpha (125);
						stroke_paint.setAlpha (125);
						// Latches until Reset. Later updates still cap and print the score but
						// leave the frame and alpha as they are.
						alive = false;
						if (score_limit > 0)
						{
							leveled = true;
						}
					}
				}
			}
			else // a negative score limit means no limit
			{
				// if it's alive
				if (alive)
				{
					// reset everything up
					palette_rect.set (palette_rect_original);
					text_paint.setAlpha (255);
					stroke_paint.setAlpha (255);
				}
				// it's dead
				else
				{
					// grey everything out
					palette_rect.set (palette_rect_original);
					palette_rect.offset (0, palette_rect.height ());
					text_paint.setAlpha (125);
					stroke_paint.setAlpha (125);
				}
			}

			// update for render
			text = Integer.toString (score);
			// Pads to two digits, for example 7 becomes "07".
			if (score < 10)
			{
				text = "0" + text;
			}
		}
	}

	public void Render (Canvas canvas)
	{
		if (active)
		{
			canvas.drawBitmap (palette,
							   palette_rect,
							   tile_rect,
							   render_paint);
			if (text != "")
			{
				canvas.drawText (text,
								 text_rect.left,
								 text_rect.top,
								 text_paint);
			}
		}
	}

	//--- getters and setters ---------------------------------------------//

	static public void setSettings (GameSettings set_settings)
	{
		settings = set_settings;
	}

	static public void setPalette (Bitmap set_palette)
	{
		palette = set_palette;
	}
}
