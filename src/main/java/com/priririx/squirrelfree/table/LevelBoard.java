/*
 * Keeps one LevelTile per tile type in a strip at the bottom of the screen, drawn over a gradient
 * with two border bands, and decides when the player levels up. Resize lays out the tiles and
 * scales one shared palette bitmap that it hands to LevelTile's static palette. Update passes
 * per-type scores to the tiles and sets levelup, Level raises the target and may activate another
 * type, and Reset restores the starting state. Tiles at indexes below tile_active_count get the
 * current score limit, and the rest get 0. When game_score_maxlimit is 0 the tiles are neither
 * updated nor drawn.
 */
package com.priririx.squirrelfree.table;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.priririx.squirrelfree.helpers.GameSettings;

public class LevelBoard
{
	//--- shared variables ------------------------------------------------//

	// tiles
	private LevelTile[] tiles;

	// positions
	public Rect		rect 				= new Rect ();
	/**
	 * Recomputed by each Update and cleared by Level; read by the caller.
	 */
	public boolean	levelup 			= false;
	/**
	 * Distance from the board top to the bottom of border1.
	 */
	public int 		background_offset	= 0;

	// bitmaps
	private Bitmap 	palette;

	// interals
	private boolean ready				= false;
	private boolean alive				= true;
	private int tile_active_count		= 0;
	private int tile_dimentions_spacing	= 0;
	private int tile_dimentions_width	= 0;
	private int tile_dimentions_height	= 0;
	private int game_scorelimit			= 0;


	public Rect		border1					= new Rect ();
	public Rect		border2					= new Rect ();
	private Paint	border1_paint			= new Paint ();
	private Paint	border2_paint			= new Paint ();
	GradientDrawable gradient;

	//--- temp variables --------------------------------------------------//

	private int 	t_int 					= 0;
	private int 	t_x 					= 0;
	private int 	t_y 					= 0;
	private Bitmap 	t_bitmap 				= null;

	//--- pointers --------------------------------------------------------//

	private GameSettings settings;
	private Resources resources;

	//--- constructors, destructors, and resize ---------------------------//

	public LevelBoard(GameSettings set_settings,
					  Resources set_resources)
	{
		settings = set_settings;
		resources = set_resources;

		// Must come before any LevelTile is built, because its constructor reads the static
		// settings.
		LevelTile.setSettings (settings);

		tile_active_count = settings.tile_type_active;
		// ensure to honor the static mode
		game_scorelimit = settings.game_score_startlimit;
		// The starting limit is clamped to the maximum, so equal values give a fixed target every
		// level.
		if (game_scorelimit > settings.game_score_maxlimit)
		{
			game_scorelimit = settings.game_score_maxlimit;
		}

		tiles = new LevelTile[settings.tile_type_count];

		for (t_int = 0; t_int < settings.tile_type_count; t_int++)
		{
			if (t_int < tile_active_count)
			{
				tiles[t_int] = new LevelTile (game_scorelimit);
			}
			else
			{
				// Inactive types get limit 0. On their first Update they reach the limit at once
				// and die without setting leveled.
				tiles[t_int] = new LevelTile (0);
			}
		}

		border1_paint.setColor (settings.color_shadow);

		border2_paint.setColor (settings.color_border_light);

		int[] t_colors = {settings.color_topbottom_light,
						  settings.color_topbottom_dark};
		gradient = new GradientDrawable (GradientDrawable.Orientation.TOP_BOTTOM,
									     t_colors);
		// Dithering is turned off for the gradient.
		gradient.setDither (false);
	}

	//--- public methods --------------------------------------------------//

	public void Resize (int left,
						int top,
						int right,
						int bottom)
	{
		// set the position based of the provided data and settings
		rect.set (left,
				  top,
				  right,
				  bottom);

		// Spacing is twice the border width. With a width of 500, 5 types and a border of 2:
		// spacing 4, tile width (500 - 20 - 4) / 5 = 95.
		tile_dimentions_spacing = GameSettings.render_borderwidth * 2;
		tile_dimentions_width = ((rect.width()
								  - (tile_dimentions_spacing * settings.tile_type_count))
								  - tile_dimentions_spacing) / settings.tile_type_count;
		tile_dimentions_height = tile_dimentions_width;

		// When square tiles would be taller than the area, size them from the height instead:
		// height 80 gives 80 - 8 = 72, and spacing becomes (500 - 360) / 5 = 28.
		if (tile_dimentions_width > rect.height ())
		{
			tile_dimentions_height = rect.height() - (tile_dimentions_spacing * 2);
			tile_dimentions_width = tile_dimentions_height;
			tile_dimentions_spacing = (rect.width () - (tile_dimentions_width * settings.tile_type_count)) / settings.tile_type_count;
		}

		// pin the board to the bottom, two tiles high
		rect.top = rect.bottom - (tile_dimentions_height * 2);

		// set the positions for the individual tiles
		t_x = ((tile_dimentions_width + tile_dimentions_spacing)
			   * settings.tile_type_count) - tile_dimentions_spacing;
		t_x = rect.width() - t_x;
		t_x = (int)(t_x / 2f);
		// Vertical inset of the tiles in the two-tile-high board, capped at the spacing.
		t_y = (rect.height () - tile_dimentions_height) / 2;
		if (t_y > tile_dimentions_spacing)
		{
			t_y = tile_dimentions_spacing;
		}

		Rect t_rect = new Rect ();
		Rect t_rect2 = new Rect ();

		for (t_int = 0; t_int < settings.tile_type_count; t_int++)
		{
		 	// Tile i starts at left + i*(w+s) + s; with w = 95 and s = 4, tile 2 starts 202px in.
		 	t_rect.set (rect.left + (tile_dimentions_width * t_int) + (tile_dimentions_spacing * t_int) + tile_dimentions_spacing,
						rect.top + t_y,
						rect.left + (tile_dimentions_width * t_int) + (tile_dimentions_spacing * t_int) + tile_dimentions_width + tile_dimentions_spacing,
						rect.top + t_y + tile_dimentions_height);

			// Source is column i, top row, of the palette; LevelTile moves one row down for its
			// at-limit look.
			t_rect2.set (tile_dimentions_width * t_int,
						 0,
						 (tile_dimentions_width * t_int) + tile_dimentions_width,
						 tile_dimentions_height);

			tiles[t_int].Resize (t_rect, t_rect2);
		}

		// get the bitmap, resize it to the grid count and hand it to the LevelTiles
		if (palette == null || palette.isRecycled () || palette.getHeight () != tile_dimentions_height * 2)
		{
			// Palette is one column per type and two tile-heights tall, matching the source rects
			// above.
			t_x = tile_dimentions_width * settings.tile_type_count;
			t_y = tile_dimentions_height * 2;

			t_int = resources.getIdentifier (settings.palette_resource_levelboard,
											 "drawable",
											 "com.priririx.squirrelfree");
			t_bitmap = BitmapFactory.decodeResource (resources,
													 t_int);
			palette = Bitmap.createScaledBitmap (t_bitmap,
												 t_x,
												 t_y,
												 true);
			t_bitmap.recycle ();
		}
		// Handed over even when reused, so every tile draws from the current bitmap.
		LevelTile.setPalette (palette);

		// create the background match
		border1.set (rect.left,
					 rect.top + tile_dimentions_height - (tile_dimentions_height / 2),
					 rect.right,
					 rect.top + tile_dimentions_height - (tile_dimentions_height / 2) + GameSettings.render_borderwidth);

		// border2 sits right below border1, and the gradient fills from border2 down to the
		// bottom.
		border2.set (rect.left,
					 border1.bottom,
					 rect.right,
					 border1.bottom + GameSettings.render_borderwidth);

		gradient.setBounds (rect.left,
						    border2.bottom,
							rect.right,
							rect.bottom);

		// set the background offset
		background_offset = border1.top - rect.top + GameSettings.render_borderwidth;

		// update the sprites accordingly
		for (t_int = 0; t_int < settings.tile_type_count; t_int++)
		{
			// Score 0 sets each tile's frame and text before real scores arrive.
			tiles[t_int].Update (0);
		}

		// mark it as ready
		ready = true;
	}

	public void Update (int[] scores)
	{
		if (ready && alive)
		{
			// With a maximum of 0 there is no target, and levelup keeps whatever value it had.
			if (settings.game_score_maxlimit == 0)
			{
				// don't do anything
			}
			else
			{
				// The scores array needs at least tile_type_count entries. In all-needed mode a
				// level is reached only when every tile is dead; inactive tiles die at limit 0, so
				// they don't block it.
				if (settings.game_score_allneeded)
				{
					// assume a level up
					levelup = true;
					// loop through the tiles
					for (t_int = 0; t_int < settings.tile_type_count; t_int++)
					{
						// update the tile
						tiles[t_int].Update (scores[t_int]);
						// if the tile is still alive, then we haven't leveled
						if (tiles[t_int].alive)
						{
							levelup = false;
						}
					}
				}
				else
				{
					// assume no level up
					levelup = false;
					// loop through the tiles
					for (t_int = 0; t_int < settings.tile_type_count; t_int++)
					{
						// update the tile
						tiles[t_int].Update (scores[t_int]);
						// if the tile has leveled, then we got a level up
						if (tiles[t_int].leveled)
						{
							// Only a tile with a positive limit sets leveled, so inactive tiles
							// can't cause a level up.
							levelup = true;
						}
					}
				}
			}
		}
	}

	public void Render (Canvas canvas)
	{
		if (ready)
		{
			// draw the background
			gradient.draw (canvas);
			canvas.drawRect (border1, border1_paint);
			canvas.drawRect (border2, border2_paint);
			if (settings.game_score_maxlimit == 0)
			{
				// don't do anything
			}
			else
			{
				// render all the tiles
				for (t_int = 0; t_int < settings.tile_type_count; t_int++)
				{
					// render the tile
					tiles[t_int].Render (canvas);
				}
			}
		}
	}

	public void Level (int game_level)
	{
		levelup = false;

		// The target rises by one each level, up to the maximum.
		game_scorelimit++;
		if (game_scorelimit > settings.game_score_maxlimit)
		{
			game_scorelimit = settings.game_score_maxlimit;
		}

		// check and see if we can activate a new type
		if (tile_active_count < settings.tile_type_count)
		{
			// game_newtype_at must be nonzero. With 3, levels 3, 6, 9 each add a type, up to
			// game_newtype_max.
			if (game_level % settings.game_newtype_at == 0)
			{
				tile_active_count++;
				if (tile_active_count > settings.game_newtype_max)
				{
					tile_active_count = settings.game_newtype_max;
				}
			}
		}

		// Reset does not redraw, so tiles keep their greyed frame until the next Update.
		for (t_int = 0; t_int < settings.tile_type_count; t_int++)
		{
			if (t_int < tile_active_count)
			{
				tiles[t_int].Reset (game_scorelimit);
			}
			else
			{
				tiles[t_int].Reset (0);
			}
		}
	}

	public void Reset ()
	{
		tile_active_count = settings.tile_type_active;
		// ensure to honor the static mode
		game_scorelimit = settings.game_score_startlimit;
		if (game_scorelimit > settings.game_score_maxlimit)
		{
			game_scorelimit = settings.game_score_maxlimit;
		}

		ready = true;
		alive = true;

		for (t_int = 0; t_int < settings.tile_type_count; t_int++)
		{
			if (t_int < tile_active_count)
			{
				tiles[t_int].Reset (game_scorelimit);
				// Only active tiles are redrawn here; inactive ones show their old frame until the
				// next Update.
				tiles[t_int].Update (0);
			}
			else
			{
				tiles[t_int].Reset (0);
			}
		}
	}

	/**
	 * Stops Update, but Render still draws the board.
	 */
	public void Die ()
	{
		alive = false;
	}

	public int getScorelimit ()
	{
		return game_scorelimit;
	}

	public void Destroy ()
	{
		ready = false;
		palette = null;
		// Clears the static palette too, so no tile keeps drawing the old bitmap; the next Resize
		// reloads it.
		LevelTile.setPalette (null);
		t_bitmap = null;
	}
}
