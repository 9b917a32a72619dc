/*
 * Runs a match-three tile board. Tiles sit in a grid stored row by row (index = x + y *
 * tile_width). Touch takes swipes and presses, and each Update call advances one frame: tiles
 * fall, runs are cleared, replacements spawn, and a set of boolean flags moves the board between
 * initial drop, normal play, reset, level change and dying. Resize must run first, because ready
 * stays false until it has sized the tiles and built the palettes. Every method shares the t_
 * scratch fields and tile_checker, so a method looping over t_int must not call another that also
 * loops over t_int. The caller reads score, cleared counts, hints and bonus time through getters,
 * and some of those getters consume the value they return.
 */
package com.priririx.squirrelfree.table;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.priririx.squirrelfree.helpers.GameSettings;
import com.priririx.squirrelfree.helpers.TextParticle;
import com.priririx.squirrelfree.helpers.TouchEvent;

public class Board {
    private GameSettings settings;
	private Resources resources;

	/**
	 * Board area in screen pixels, set by Resize; ShowText centres its text on it.
	 */
	public Rect rect = new Rect();
	/**
	 * Grid area centred inside rect; every tile positions itself relative to it.
	 */
	private Rect tileholder_rect = new Rect();
	private SquirrelPopper squirrelpopper;
	private SquirrelRunner squirrelrunner;
	/**
	 * Row-major grid. Moves swap array entries, so an index always names the same cell and
	 * tiles[i] is the tile assigned to cell i.
	 */
	private Tile[] tiles;

	private Bitmap palette;

	private boolean ready = false;
	/**
	 * Touch ignores input while this is true. It stays true until an initial drop settles, and
	 * Die, ResetTiles, Reset and every Level overload set it again.
	 */
	private boolean busy = true;
	private boolean alive = true;
	/**
	 * While true, SpawnTiles refills with the no-argument Tile.Reset instead of choosing a type;
	 * it is cleared once a spawn pass leaves no dead tiles.
	 */
	private boolean alive_firstspawn = false;
	private boolean dying = false;
	private boolean dying_wait = false;
	private boolean dying_hint = false;
	private boolean resetting = false;
	private boolean resetting_wait = false;
	private boolean leveling = false;
	private boolean leveling_wait = false;
	/**
	 * Set when a phase starts; Update's normal branch waits for falling to end, then switches to
	 * normal speed and clears busy.
	 */
	private boolean initialdrop = true;
	/**
	 * Set when a run reaches game_special_bomb_chain. The next column SpawnTiles refills consumes
	 * it, even when the bomb limit stops a bomb from being placed.
	 */
	private boolean spawnbomb = false;
	private boolean spawnrunner = false;

	private boolean bonushint = false;
	private int bonustime = 0;

	/**
	 * True while tiles still move or a runner is active; Update finishes a chain only after this
	 * drops to false.
	 */
	public boolean holdscore = false;
	private long score = 0;
	private int maxchain = 0;
	private int level = 0;
	private int tile_score_value = 1;
	private int tile_active_count = 0;
	
	private int tile_dimentions_width = 0;
	private int tile_dimentions_height = 0;
	/**
	 * Neighbour types of the tile under test: 0 up-left, 1 up, 2 up-right, 3 left, 4 right, 5
	 * down-left, 6 down, 7 down-right, 8 two left, 9 two right, 10 two up, 11 two down. A cell off
	 * the board holds -1.
	 */
	private int[] tile_checker = new int[12];
	
	private int render_normal_speed = 0;
	private int render_fast_speed = 0;
	private int render_font_size = 1;

	/**
	 * Per-type count of cleared tiles, incremented on each clear; LevelScores zeroes it.
	 */
	public int[] tile_score;

	/**
	 * TilesCleared reports stat_cleared minus stat_cleared_history, then brings the history up to
	 * date.
	 */
	private int stat_cleared = 0;
	private int stat_cleared_history = 0;
	/**
	 * Counts the runs, bomb blasts (two each) and wild clears in the current chain; every score
	 * added while the chain lasts is multiplied by it.
	 */
	private int stat_chained = 0;
	private int stat_chained_history = 0;
	/**
	 * Score the board must pass to grant the next bonus hint.
	 */
	private long stat_hintat = 0;
	private long stat_hintsgotten = 1;
	private int stat_goal = 0;
	private boolean stat_runner_history = false;
	private boolean stat_bomb_history = false;
	private boolean stat_wild_history = false;

	/**
	 * Scratch values shared by all methods; none keeps its meaning across method calls.
	 */
	private int t_int = 0;
	private int t_int2 = 0;
	private float t_float = 0;
	private int t_count = 0;
	private int t_count2 = 0;
	private int t_score = 0;
	private int t_killer = 0;
	private int t_x = 0;
	private int t_y = 0;
    private Rect t_tile_rect = new Rect();
    private Tile t_tile = null;
    
    private Bitmap t_bitmap = null;

    private TextParticle textparticle;
	
	/**
	 * Stores the shared objects and fills the grid. ready stays false until Resize runs, so
	 * Update, Render and Touch do nothing before then.
	 */
	public Board(GameSettings set_settings, Resources set_resources, SquirrelPopper set_squirrelpopper, SquirrelRunner set_squirrelrunner) {
		settings = set_settings;
		resources = set_resources;
        squirrelpopper = set_squirrelpopper;
        squirrelrunner = set_squirrelrunner;
		ready = false;

		Tile.setSettings(settings);
		TextParticle.setSettings(settings);

		tile_active_count = settings.tile_type_active;

		tile_score_value = settings.game_score_basevalue;

		tiles = new Tile[settings.tile_count];

		// Initialize tiles
		if (settings.game_preset.length() > 0) {
			for (t_y = 0; t_y < settings.tile_height; t_y++) {
				for (t_x = 0; t_x < settings.tile_width; t_x++) {
					t_int = t_x + (t_y * settings.tile_width);
					t_int2 = settings.game_preset.charAt(t_int) - 48;
					tiles[t_int] = new Tile(t_int2, t_x, t_y);
				}
			}
		}
		else {

			// Default
			for (t_y = 0; t_y < settings.tile_height; t_y++) {
				for (t_x = 0; t_x < settings.tile_width; t_x++) {
					t_int = t_x + (t_y * settings.tile_width);
					// Random type in the range 0 to tile_active_count - 1.
					tiles[t_int] = new Tile(settings.random.nextInt(tile_active_count), t_x, t_y);
				}
			}

			// Rerolls tiles until no run of game_tile_clear_minimum exists at the start.
			if (settings.game_time_swapstart) {
				TidyBoard();
			}
		}

		alive_firstspawn = true;

		// Sized so that counters indexed by any type up to the wild type stay in bounds.
		tile_score = new int[settings.tile_type_special_wild + 1];

		for (t_int = 0; t_int < settings.tile_type_count; t_int++) {
			tile_score[t_int] = 0;
		}

		textparticle = new TextParticle("",0,-1);
		textparticle.setColor(settings.color_text_light);

		stat_hintat = settings.game_bonus_hint_at;
		stat_hintsgotten = 1;
	}

	/**
	 * Rect.set takes left, top, right, bottom, so set_width and set_height act as the right and
	 * bottom edges, and the sizes subtract set_left and set_top from them. Example: Resize(0, 0,
	 * 1080, 1500) with tile_width 8 gives a cell width of (1080 - 45) / 8 = 129, and an x offset
	 * of (1080 - 1032) / 2 = 24, which centres the grid.
	 */
	public void Resize(int set_left, int set_top, int set_width, int set_height) {
		tile_dimentions_width = (set_width - set_left - 45) / settings.tile_width;
		tile_dimentions_height = (set_height - set_top - 30) / settings.tile_height;
		t_x = (set_width - set_left - (settings.tile_width * tile_dimentions_width)) / 2;
		t_y = (set_height - set_top - (settings.tile_height * tile_dimentions_height)) / 2;
		rect.set(set_left, set_top, set_width, set_height);
		tileholder_rect.set(rect.left + t_x, rect.top + t_y, rect.left + t_x + (settings.tile_width * tile_dimentions_width), rect.top + t_y + (settings.tile_height * tile_dimentions_height));

		// Each tile recomputes its screen rect from the grid area and the cell size.
		for (t_int = 0; t_int < settings.tile_count; t_int++) {
			tiles[t_int].Resize(tileholder_rect, tile_dimentions_width, tile_dimentions_height);
		}

		// The palette is scaled so each frame is 4 px smaller than a cell: width (cell - 4) × real
		// type count, height (cell - 4) × frame count.
		t_x = (tile_dimentions_width - 4) * settings.tile_type_real_count;
		t_y = (tile_dimentions_height - 4) * settings.tile_frame_count;

		t_int = resources.getIdentifier(settings.palette_resource_tile, "drawable", "com.priririx.squirrelfree");
		t_bitmap = BitmapFactory.decodeResource(resources, t_int);
		palette = Bitmap.createScaledBitmap(t_bitmap, t_x, t_y, true);
        // The decoded source is recycled once the scaled copy exists; only the scaled bitmap goes
        // to Tile.
        t_bitmap.recycle();
        t_bitmap = null;
		Tile.setPalette(palette);

		t_int = resources.getIdentifier("bonus_palette", "drawable", "com.priririx.squirrelfree");
		t_bitmap = BitmapFactory.decodeResource(resources, t_int);
		// Keeps the source aspect ratio at cell width. For example, a 200×400 source with cells
		// 129 wide becomes 129×258.
		t_y = (int)(t_bitmap.getHeight() * ((float)tile_dimentions_width / (float)t_bitmap.getWidth()));
		palette = Bitmap.createScaledBitmap(t_bitmap, tile_dimentions_width, t_y, true);
        t_bitmap.recycle();
        t_bitmap = null;
		Tile.setBonusPalette(palette);

		// Speeds scale with cell width. A 129 px cell gives normal 16 (129 / 7.95) and fast 37
		// (129 / 3.41). Both are clamped to at least 1 so tiles keep moving.
		t_float = (tile_dimentions_width / 7.9545455f);
		render_normal_speed = (int)t_float;
		if (render_normal_speed < 1) { render_normal_speed = 1; }

		t_float = (tile_dimentions_width / 3.4090909f);
		render_fast_speed = (int)t_float;
		if (render_fast_speed < 1) { render_fast_speed = 1; }

		// Fast speed drives the initial drop; Update switches to normal speed when the drop ends.
		Tile.setSpeed(render_fast_speed);

		t_int2 = TextParticle.getFontMaxSize("999", tile_dimentions_width, tile_dimentions_height);

		Tile.setFontSize(t_int2);

		// Largest font that fits the sample text in the board; ShowText uses it.
		render_font_size = TextParticle.getFontMaxSize("~New Goal: 99~", rect.width(), rect.height());

		ready = true;
	}

	/**
	 * Acts only on a touchable tile under the touch point. A swipe swaps the tile with its
	 * neighbour in that direction, if that neighbour is on the board. A plain press detonates a
	 * bomb or triggers a wild.
	 */
	public void Touch(TouchEvent touchevent) {
		if (ready && ! busy && ! resetting && ! dying) {
			for (t_int = 0; t_int < settings.tile_count; t_int++) {
				if (tiles[t_int].Touchable() && touchevent.isTouched(tiles[t_int].rect)) {

					if (touchevent.hasEvent()) {
						// t_x and t_y hold the last column and row, so a swipe off the edge is
						// ignored. SwapTiles overwrites them, which is harmless because each case
						// tests the bound before swapping.
						t_x = settings.tile_width - 1;
						t_y = settings.tile_height - 1;

						switch (touchevent.getEvent()) {
							case TouchEvent.ACTION_SWIPED_UP:
								if (tiles[t_int].y > 0) {
									SwapTiles(t_int, t_int - settings.tile_width, true);
								}
								break;
							case TouchEvent.ACTION_SWIPED_DOWN:
								if (tiles[t_int].y < t_y) {
									SwapTiles(t_int, t_int + settings.tile_width, true);
								}
								break;
							case TouchEvent.ACTION_SWIPED_LEFT:
								if (tiles[t_int].x > 0) {
									SwapTiles(t_int, t_int - 1, true);
								}
								break;
							case TouchEvent.ACTION_SWIPED_RIGHT:
								if (tiles[t_int].x < t_x) {
									SwapTiles(t_int, t_int + 1, true);
								}
								break;
						}

						// Clearing the event means a later tile in the same loop does not apply
						// this swipe again.
						touchevent.clearEvent();
					}
					else {
						// No move events started so let's see if we should do anything on a regular press.

						if (tiles[t_int].type == settings.tile_type_special_bomb) {
							// KillTile scores the bomb and passes its neighbours through
							// ExplodeTiles.
							KillTile(t_int);
						}
						if (tiles[t_int].type == settings.tile_type_special_wild) {
							KillWildTile(t_int);
						}
					}

				}
			}
		}
	}

	/**
	 * Runs in a fixed order each frame: fall, hint check, chain bookkeeping, phase logic, then
	 * tile, text and runner updates. The phase is chosen by flags: resetting, then leveling, then
	 * normal play while alive and not dying; otherwise the dying sequence runs.
	 */
	public void Update() {
		if (ready) {
			FallTiles();

			// Each hint raises the next threshold by a growing step. With game_bonus_hint_at 100:
			// passing 100 makes the count 2 and the threshold 300; passing 300 makes the count 3
			// and the threshold 600.
			if (settings.game_bonus_hint_at > 0 && score > stat_hintat) {
				stat_hintsgotten++;
				stat_hintat += settings.game_bonus_hint_at * stat_hintsgotten;
				bonushint = true;
			}

			// The chain is over once holdscore drops. The best chain and the bonus time are
			// recorded, and every chain counter and once-per-chain bonus flag is reset. maxchain
			// reads stat_chained_history, which only changes while the chain is above 1.
			if (stat_chained > 0 && ! holdscore) {
				if (stat_chained_history > maxchain) {
					maxchain = stat_chained_history;
				}

				bonustime = stat_chained;

				stat_chained = 0;
				stat_chained_history = 0;
				stat_cleared = 0;
				stat_cleared_history = 0;
				stat_runner_history = false;
				stat_bomb_history = false;
				stat_wild_history = false;
			}
			else if (stat_chained > 1) {
				if (stat_chained != stat_chained_history) {
					stat_chained_history = stat_chained;
					ShowText("Chain x" + stat_chained,500.0f);
				}

				// Runner bonus
				if (! stat_runner_history && stat_chained >= settings.game_bonus_runner_at) {
					spawnrunner = true;
					stat_runner_history = true;
				}

				// Bomb bonus
				if (! stat_bomb_history && stat_chained >= settings.game_bonus_bomb_at) {
					// Turns a random touchable tile below the top row into a bomb.
					t_int = GetTileForBonus();
					tiles[t_int].Reset(settings.tile_type_special_bomb);
					stat_bomb_history = true;
				}

				// Wild bonus
				if (! stat_wild_history && stat_chained >= settings.game_bonus_wild_at) {
					t_int = GetTileForBonus();
					tiles[t_int].Reset(settings.tile_type_special_wild);
					stat_wild_history = true;
				}
			}

			if (! dying && alive) {
				if (resetting) {
					// A reset has two stages. First, while resetting_wait holds, the board
					// finishes clearing and refilling and the popper and runner finish. Then the
					// bottom row is shaken each frame until no tile is left alive.
					if (! resetting_wait) {
						//Shake the tiles before being killed
						for (t_int = settings.tile_count - settings.tile_width; t_int < settings.tile_count; t_int++) {
							tiles[t_int].DieFalling();
						}

						// Once every tile is gone and the pop and text are done, a level change
						// shows its text and the reset ends. The leveling branch then runs on the
						// next frame.
						if (Tile.countAlive() == 0) {
							if (! squirrelpopper.animating && ! textparticle.active) {
								if (leveling) {
									ShowText("Level " + Integer.toString(level),"New Goal: " + Integer.toString(stat_goal),2000.0f);
								}
								resetting = false;
							}
						}
					}
					else {
						ClearTiles();
						SpawnTiles();

						// The board counts as settled only when nothing is falling, swapping or
						// dead.
						if (Tile.countFalling() == 0 && Tile.countSwapping() == 0 && Tile.countDead() == 0) {
							if (squirrelpopper.release && ! squirrelrunner.isRunning()) {
								resetting_wait = false;
							}
						}
					}
				}
				else if (leveling) {
					// Leveling waits for the popper release, the text and the runner; leveling is
					// cleared one frame after the wait ends.
					if (leveling_wait) {
						if (squirrelpopper.release && ! textparticle.active && ! squirrelrunner.isRunning()) {
							leveling_wait = false;
						}
					} else {
						leveling = false;
					}
				}
				else {
					// Input stays blocked until nothing is falling or dead and the text has
					// finished; then normal speed starts and busy clears.
					if (initialdrop) {
						// Initial drop
						t_int = Tile.countFalling() + Tile.countDead();
						if (t_int == 0 && ! textparticle.active) {
							Tile.setSpeed(render_normal_speed);
							initialdrop = false;
							busy = false;
						}
					}
					else {
						// Regular game loop

						ClearTiles();

						if (spawnrunner) {
							squirrelpopper.StartQuickPop("Squirrel!", 1000.0f, true);
							StartRunner();
						}

						// Counts tiles in any transitional state; zero means the board is still.
						t_int = Tile.countSwapping() + Tile.countFalling() + Tile.countDead() + Tile.countDying() + Tile.countWaiting();

						if (t_int == 0) {
							// holdscore drops only on a still board with no runner, which lets the
							// chain bookkeeping above close the chain on the next frame.
							if (holdscore && ! squirrelrunner.isRunning()) {
								holdscore = false;
							}

							// PossibleClears returns true whenever a bomb or wild exists, so "No
							// Moves!" happens only on a board with no specials.
							if (! PossibleClears()) {
								ResetTiles("No Moves!");
							}
						}
						else {
							holdscore = true;
						}

					}

					// Refills run during both the initial drop and normal play.
					SpawnTiles();
				}
			}
			else {
				if (alive) {
					// The dying sequence waits for the board to settle, hints every possible move
					// once, then waits again (including for hint animations). After that it shakes
					// the bottom row until no tile is alive and sets alive false. One frame later
					// dying clears, so isDead becomes true.
					if (dying_wait) {
						ClearTiles();
						SpawnTiles();

						if (Tile.countFalling() == 0 && Tile.countHinting() == 0 && Tile.countSwapping() == 0 && Tile.countDead() == 0) {
							if (squirrelpopper.release && ! squirrelrunner.isRunning()) {
								dying_wait = false;
							}
						}
					}
					else {
						if (! dying_hint) {
							HintPossibleClears();

							dying_hint = true;
							dying_wait = true;
						}
						else {
							if (Tile.countAlive() == 0) {
								alive = false;
							}
							else {
								//Shake the tiles before being killed
								for (t_int = settings.tile_count - settings.tile_width; t_int < settings.tile_count; t_int++) {
									tiles[t_int].DieFalling();
								}
							}
						}
					}
				}
				else {
					dying = false;
				}
			}

			// Tiles update after the phase logic, so states changed this frame start animating at
			// once.
			for (t_int = 0; t_int < settings.tile_count; t_int++) {
				tiles[t_int].Update();
			}

			textparticle.Update();

			UpdateRunner();
		}
	}

	public void Render(Canvas canvas) {
		if (ready) {
			for (t_int = 0; t_int < settings.tile_count; t_int++) {
				tiles[t_int].Render(canvas);
			}
		}
	}

	/**
	 * Draws in a second pass so that, when called after Render, effects and text sit above every
	 * tile.
	 */
	public void RenderEffects(Canvas canvas) {
		if (ready) {
			for (t_int = 0; t_int < settings.tile_count; t_int++) {
				tiles[t_int].RenderEffects(canvas);
			}
	
			textparticle.Render(canvas);
		}
	}

	/**
	 * Returns true straight away if any special tile exists or any tile is not at rest. Otherwise
	 * it looks, for each tile, for two same-type cells that one swap would line up with it into a
	 * run of three.
	 */
	private boolean PossibleClears() {
		t_int = Tile.countBombs() + Tile.countWilds() + Tile.countFalling() + Tile.countSwapping() + Tile.countDying() + Tile.countWaiting() + Tile.countDead();

		if (t_int <= 0) {
			for (t_int = 0; t_int < settings.tile_count; t_int++) {

				if (tiles[t_int].x - 1 >= 0 && tiles[t_int].y - 1 >= 0) {
					t_int2 = t_int - 1 - settings.tile_width;

					tile_checker[0] = tiles[t_int2].type;
				} else {
					tile_checker[0] = -1;
				}

				if (tiles[t_int].x + 1 < settings.tile_width && tiles[t_int].y - 1 >= 0) {
					t_int2 = t_int + 1 - settings.tile_width;

					tile_checker[2] = tiles[t_int2].type;
				} else {
					tile_checker[2] = -1;
				}

				if (tiles[t_int].x - 1 >= 0 && tiles[t_int].y + 1 < settings.tile_height) {
					t_int2 = t_int - 1 + settings.tile_width;

					tile_checker[5] = tiles[t_int2].type;
				} else {
					tile_checker[5] = -1;
				}

				if (tiles[t_int].x + 1 < settings.tile_width && tiles[t_int].y + 1 < settings.tile_height) {
					t_int2 = t_int + 1 + settings.tile_width;

					tile_checker[7] = tiles[t_int2].type;
				} else {
					tile_checker[7] = -1;
				}

				// Diagonal patterns. For example, [0] and [5] matching means that moving the tile
				// one column left makes a vertical three; [0] and [2] matching means that moving
				// it up makes a horizontal three.
				if (tiles[t_int].type == tile_checker[0] && tiles[t_int].type == tile_checker[5]) {
					return true;
				}
				if (tiles[t_int].type == tile_checker[2] && tiles[t_int].type == tile_checker[7]) {
					return true;
				}
				if (tiles[t_int].type == tile_checker[0] && tiles[t_int].type == tile_checker[2]) {
					return true;
				}
				if (tiles[t_int].type == tile_checker[5] && tiles[t_int].type == tile_checker[7]) {
					return true;
				}

				if (tiles[t_int].y - 1 >= 0) {
					t_int2 = t_int - settings.tile_width;

					tile_checker[1] = tiles[t_int2].type;
				} else {
					tile_checker[1] = -1;
				}

				if (tiles[t_int].x - 1 >= 0) {
					t_int2 = t_int - 1;

					tile_checker[3] = tiles[t_int2].type;
				} else {
					tile_checker[3] = -1;
				}

				if (tiles[t_int].x + 1 < settings.tile_width) {
					t_int2 = t_int + 1;

					tile_checker[4] = tiles[t_int2].type;
				} else {
					tile_checker[4] = -1;
				}

				if (tiles[t_int].y + 1 < settings.tile_height) {
					t_int2 = t_int + settings.tile_width;

					tile_checker[6] = tiles[t_int2].type;
				} else {
					tile_checker[6] = -1;
				}

				if (tiles[t_int].x - 2 >= 0) {
					t_int2 = t_int - 2;

					tile_checker[8] = tiles[t_int2].type;
				} else {
					tile_checker[8] = -1;
				}

				if (tiles[t_int].x + 2 < settings.tile_width) {
					t_int2 = t_int + 2;

					tile_checker[9] = tiles[t_int2].type;
				} else {
					tile_checker[9] = -1;
				}

				if (tiles[t_int].y - 2 >= 0) {
					t_int2 = t_int - (settings.tile_width * 2);

					tile_checker[10] = tiles[t_int2].type;
				} else {
					tile_checker[10] = -1;
				}

				if (tiles[t_int].y + 2 < settings.tile_height) {
					t_int2 = t_int + (settings.tile_width * 2);

					tile_checker[11] = tiles[t_int2].type;
				} else {
					tile_checker[11] = -1;
				}

				// Gap patterns. For example, a row A A B A with the test tile second matches [3]
				// and [9], and swapping B with the last A makes A A A B. [1] with [11] and [6]
				// with [10] are the vertical forms.
				if (tiles[t_int].type == tile_checker[3] && tiles[t_int].type == tile_checker[9]) {
					return true;
				}
				if (tiles[t_int].type == tile_checker[4] && tiles[t_int].type == tile_checker[8]) {
					return true;
				}
				if (tiles[t_int].type == tile_checker[1] && tiles[t_int].type == tile_checker[11]) {
					return true;
				}
				if (tiles[t_int].type == tile_checker[6] && tiles[t_int].type == tile_checker[10]) {
					return true;
				}
				// L patterns. For example, [3] and [2] match when the left neighbour and the
				// up-right tile share the type; moving the up-right tile down completes a row of
				// three.
				if (tiles[t_int].type == tile_checker[3] && tiles[t_int].type == tile_checker[2]) {
					return true;
				}
				if (tiles[t_int].type == tile_checker[4] && tiles[t_int].type == tile_checker[0]) {
					return true;
				}
				if (tiles[t_int].type == tile_checker[3] && tiles[t_int].type == tile_checker[7]) {
					return true;
				}
				if (tiles[t_int].type == tile_checker[4] && tiles[t_int].type == tile_checker[5]) {
					return true;
				}
				if (tiles[t_int].type == tile_checker[1] && tiles[t_int].type == tile_checker[5]) {
					return true;
				}
				if (tiles[t_int].type == tile_checker[1] && tiles[t_int].type == tile_checker[7]) {
					return true;
				}
				if (tiles[t_int].type == tile_checker[6] && tiles[t_int].type == tile_checker[0]) {
					return true;
				}
				if (tiles[t_int].type == tile_checker[6] && tiles[t_int].type == tile_checker[2]) {
					return true;
				}
			}

			return false;
		}

		return true;
	}

	/**
	 * Uses the same three-tile patterns as PossibleClears, but instead of returning at the first
	 * match it calls Hint on all three tiles of every match, and on every bomb. It does not check
	 * whether tiles are at rest.
	 */
	public void HintPossibleClears() {
		for (t_int = 0; t_int < settings.tile_count; t_int++) {
			if (tiles[t_int].type == settings.tile_type_special_bomb) {
				tiles[t_int].Hint();
			} else {
				if (tiles[t_int].x - 1 >= 0 && tiles[t_int].y - 1 >= 0) {
					t_int2 = t_int - 1 - settings.tile_width;

					tile_checker[0] = tiles[t_int2].type;
				} else {
					tile_checker[0] = -1;
				}

				if (tiles[t_int].x + 1 < settings.tile_width && tiles[t_int].y - 1 >= 0) {
					t_int2 = t_int + 1 - settings.tile_width;

					tile_checker[2] = tiles[t_int2].type;
				} else {
					tile_checker[2] = -1;
				}

				if (tiles[t_int].x - 1 >= 0 && tiles[t_int].y + 1 < settings.tile_height) {
					t_int2 = t_int - 1 + settings.tile_width;

					tile_checker[5] = tiles[t_int2].type;
				} else {
					tile_checker[5] = -1;
				}

				if (tiles[t_int].x + 1 < settings.tile_width && tiles[t_int].y + 1 < settings.tile_height) {
					t_int2 = t_int + 1 + settings.tile_width;

					tile_checker[7] = tiles[t_int2].type;
				} else {
					tile_checker[7] = -1;
				}

				// The hinted indices are the ones whose types were just read, so each is on the
				// board.
				if (tiles[t_int].type == tile_checker[0] && tiles[t_int].type == tile_checker[5]) {
						tiles[t_int].Hint();
						t_int2 = t_int - 1 - settings.tile_width;
							tiles[t_int2].Hint();
						t_int2 = t_int - 1 + settings.tile_width;
							tiles[t_int2].Hint();
				}

				if (tiles[t_int].type == tile_checker[2] && tiles[t_int].type == tile_checker[7]) {
						tiles[t_int].Hint();
						t_int2 = t_int + 1 - settings.tile_width;
							tiles[t_int2].Hint();
						t_int2 = t_int + 1 + settings.tile_width;
							tiles[t_int2].Hint();
				}

				if (tiles[t_int].type == tile_checker[0] && tiles[t_int].type == tile_checker[2]) {
						tiles[t_int].Hint();
						t_int2 = t_int - 1 - settings.tile_width;
							tiles[t_int2].Hint();
						t_int2 = t_int + 1 - settings.tile_width;
							tiles[t_int2].Hint();
				}

				if (tiles[t_int].type == tile_checker[5] && tiles[t_int].type == tile_checker[7]) {
						tiles[t_int].Hint();
						t_int2 = t_int - 1 + settings.tile_width;
							tiles[t_int2].Hint();
						t_int2 = t_int + 1 + settings.tile_width;
							tiles[t_int2].Hint();
				}


				if (tiles[t_int].y - 1 >= 0) {
					t_int2 = t_int - settings.tile_width;

					tile_checker[1] = tiles[t_int2].type;
				} else {
					tile_checker[1] = -1;
				}

				if (tiles[t_int].x - 1 >= 0) {
					t_int2 = t_int - 1;

					tile_checker[3] = tiles[t_int2].type;
				} else {
					tile_checker[3] = -1;
				}

				if (tiles[t_int].x + 1 < settings.tile_width) {
					t_int2 = t_int + 1;

					tile_checker[4] = tiles[t_int2].type;
				} else {
					tile_checker[4] = -1;
				}

				if (tiles[t_int].y + 1 < settings.tile_height) {
					t_int2 = t_int + settings.tile_width;

					tile_checker[6] = tiles[t_int2].type;
				} else {
					tile_checker[6] = -1;
				}

				if (tiles[t_int].x - 2 >= 0) {
					t_int2 = t_int - 2;

					tile_checker[8] = tiles[t_int2].type;
				} else {
					tile_checker[8] = -1;
				}

				if (tiles[t_int].x + 2 < settings.tile_width) {
					t_int2 = t_int + 2;

					tile_checker[9] = tiles[t_int2].type;
				} else {
					tile_checker[9] = -1;
				}

				if (tiles[t_int].y - 2 >= 0) {
					t_int2 = t_int - (settings.tile_width * 2);

					tile_checker[10] = tiles[t_int2].type;
				} else {
					tile_checker[10] = -1;
				}

				if (tiles[t_int].y + 2 < settings.tile_height) {
					t_int2 = t_int + (settings.tile_width * 2);

					tile_checker[11] = tiles[t_int2].type;
				} else {
					tile_checker[11] = -1;
				}


				if (tiles[t_int].type == tile_checker[3] && tiles[t_int].type == tile_checker[9]) {
						tiles[t_int].Hint();
						t_int2 = t_int - 1;
							tiles[t_int2].Hint();
						t_int2 = t_int + 2;
							tiles[t_int2].Hint();
				} 

				if (tiles[t_int].type == tile_checker[4] && tiles[t_int].type == tile_checker[8]) {
						tiles[t_int].Hint();
						t_int2 = t_int + 1;
							tiles[t_int2].Hint();
						t_int2 = t_int - 2;
							tiles[t_int2].Hint();
				}

				if (tiles[t_int].type == tile_checker[1] && tiles[t_int].type == tile_checker[11]) {
						tiles[t_int].Hint();
						t_int2 = t_int - settings.tile_width;
							tiles[t_int2].Hint();
						t_int2 = t_int + (settings.tile_width * 2);
							tiles[t_int2].Hint();
				}

				if (tiles[t_int].type == tile_checker[6] && tiles[t_int].type == tile_checker[10]) {
						tiles[t_int].Hint();
						t_int2 = t_int + settings.tile_width;
							tiles[t_int2].Hint();
						t_int2 = t_int - (settings.tile_width * 2);
							tiles[t_int2].Hint();
				}


				if (tiles[t_int].type == tile_checker[3] && tiles[t_int].type == tile_checker[2]) {
						tiles[t_int].Hint();
						t_int2 = t_int - 1;
							tiles[t_int2].Hint();
						t_int2 = t_int + 1 - settings.tile_width;
							tiles[t_int2].Hint();
				} 

				if (tiles[t_int].type == tile_checker[4] && tiles[t_int].type == tile_checker[0]) {
						tiles[t_int].Hint();
						t_int2 = t_int + 1;
							tiles[t_int2].Hint();
						t_int2 = t_int - 1 - settings.tile_width;
							tiles[t_int2].Hint();
				}

				if (tiles[t_int].type == tile_checker[3] && tiles[t_int].type == tile_checker[7]) {
						tiles[t_int].Hint();
						t_int2 = t_int - 1;
							tiles[t_int2].Hint();
						t_int2 = t_int + 1 + settings.tile_width;
							tiles[t_int2].Hint();
				} 

				if (tiles[t_int].type == tile_checker[4] && tiles[t_int].type == tile_checker[5]) {
						tiles[t_int].Hint();
						t_int2 = t_int + 1;
							tiles[t_int2].Hint();
						t_int2 = t_int - 1 + settings.tile_width;
							tiles[t_int2].Hint();
				}

				if (tiles[t_int].type == tile_checker[1] && tiles[t_int].type == tile_checker[5]) {
						tiles[t_int].Hint();
						t_int2 = t_int - settings.tile_width;
							tiles[t_int2].Hint();
						t_int2 = t_int - 1 + settings.tile_width;
							tiles[t_int2].Hint();
				}

				if (tiles[t_int].type == tile_checker[1] && tiles[t_int].type == tile_checker[7]) {
						tiles[t_int].Hint();
						t_int2 = t_int - settings.tile_width;
							tiles[t_int2].Hint();
						t_int2 = t_int + 1 + settings.tile_width;
							tiles[t_int2].Hint();
				}


				if (tiles[t_int].type == tile_checker[6] && tiles[t_int].type == tile_checker[0]) {
						tiles[t_int].Hint();
						t_int2 = t_int + settings.tile_width;
							tiles[t_int2].Hint();
						t_int2 = t_int - 1 - settings.tile_width;
							tiles[t_int2].Hint();
				}

				if (tiles[t_int].type == tile_checker[6] && tiles[t_int].type == tile_checker[2]) {
						tiles[t_int].Hint();
						t_int2 = t_int + settings.tile_width;
							tiles[t_int2].Hint();
						t_int2 = t_int + 1 - settings.tile_width;
							tiles[t_int2].Hint();
				}
			}
		}
	}

	/**
	 * Does work only while some tile is waiting. For each clearable, non-special tile it measures
	 * the horizontal and vertical runs of matching clearable or dying tiles through it. It kills
	 * the other members of each long-enough run, then settles the tile itself; a tile in no run is
	 * released or swapped back.
	 */
	private void ClearTiles() {

		if (Tile.countWaiting() != 0) {
			for (t_int = 0; t_int < settings.tile_count; t_int++) {

				if (tiles[t_int].Clearable()) {
					t_count = 0;
					t_count2 = 0;

					if (! tiles[t_int].Special()) {
						// Check horizontial bars
						t_int2 = t_int;

						// The y test stops the leftward scan at a row change, because indices wrap
						// from one row to the next. The t_int2 >= 0 test comes first so index -1
						// is never read.
						while (t_int2 >= 0 && (tiles[t_int2].Clearable() || tiles[t_int2].Dying()) && tiles[t_int2].y == tiles[t_int].y && tiles[t_int2].type == tiles[t_int].type) {
							t_int2--;
						}

						t_int2++;

						while (t_int2 < settings.tile_count && (tiles[t_int2].Clearable() || tiles[t_int2].Dying()) && tiles[t_int2].y == tiles[t_int].y && tiles[t_int2].type == tiles[t_int].type) {
							t_count++;
							t_int2++;
						}

						t_x = -1;
						// Example: a run of 4 with minimum 3 and value 1 sets t_x = 2 and t_score
						// = 4. The walk back counts t_count 3, 2, 1, 0, and the tile met at
						// t_count 2 shows the popup and adds 4 × chain to the score.
						if (t_count >= settings.game_tile_clear_minimum) {
							t_x = t_count / 2;
							t_score = t_count * tile_score_value;
							stat_chained++;
							if (t_count >= settings.game_special_bomb_chain) {
								spawnbomb = true;
							}

							while (t_count > 0) {
								t_count--;
								t_int2--;

								// The test tile is skipped here and settled after both scans, so
								// it can belong to both runs without dying twice.
								if (t_int2 != t_int) {
									tile_score[tiles[t_int2].type]++;
									t_count2++;
									tiles[t_int2].FinishWaiting();

									if (t_x == t_count) {
										tiles[t_int2].Die(t_score, stat_chained, true);
										t_x = -1;
										score += t_score * stat_chained;
									}
									else {
										tiles[t_int2].Die();
									}
								}
							}
						}

						// Check vertical bars
						t_count = 0;
						t_int2 = t_int;

						// Stepping by tile_width stays in one column, so only the index bounds are
						// checked.
						while (t_int2 >= 0 && (tiles[t_int2].Clearable() || tiles[t_int2].Dying()) && tiles[t_int2].type == tiles[t_int].type) {
							t_int2 -= settings.tile_width;
						}

						t_int2 += settings.tile_width;

						while (t_int2 < settings.tile_count && (tiles[t_int2].Clearable() || tiles[t_int2].Dying()) && tiles[t_int2].type == tiles[t_int].type) {
							t_count++;
							t_int2 += settings.tile_width;
						}

						t_y = -1;
						if (t_count >= settings.game_tile_clear_minimum) {
							t_y = t_count / 2;
							t_score = t_count * tile_score_value;
							stat_chained++;
							if (t_count >= settings.game_special_bomb_chain) {
								spawnbomb = true;
							}

							while (t_count > 0) {
								t_count--;
								t_int2 -= settings.tile_width;

								if (t_int2 != t_int) {
									tile_score[tiles[t_int2].type]++;
									t_count2++;
									tiles[t_int2].FinishWaiting();

									if (t_y == t_count) {
										tiles[t_int2].Die(t_score, stat_chained, true);
										t_y = -1;
										score += t_score * stat_chained;
									}
									else {
										tiles[t_int2].Die();
									}
								}
							}
						}
					}

					// t_count2 counts the other tiles killed, and the increment adds the test
					// tile. For example, crossing runs of 3 and 3 count 2 + 2 + 1 = 5.
					if (t_count2 > 0) {
						t_count2++;
						holdscore = true;
						tile_score[tiles[t_int].type]++;
						tiles[t_int].FinishWaiting();

						// t_x or t_y is still non-negative only when the test tile was the middle
						// of a run. It then shows the popup and scores t_score, the value of the
						// last run measured, times the chain.
						if (t_x < 0 && t_y < 0) {
							tiles[t_int].Die();
						}
						else {
							tiles[t_int].Die(t_score, stat_chained, true);
							score += t_score * stat_chained;
						}

						stat_cleared += t_count2;
					}
					else {
						// A recent player swap that made no run is undone. Only the tile with the
						// higher index triggers the undo, so the pair is swapped back once, and
						// flag_recent false keeps the undo from counting as a new swap.
						if (tiles[t_int].Swapping() && tiles[t_int].Waiting() && tiles[t_int].RecentSwap()) {
							if (t_int > tiles[t_int].lastIndex()) {
								tiles[t_int].FinishWaiting();
								SwapTiles(t_int, tiles[t_int].lastIndex(), false);
							}
							else {
								tiles[t_int].FinishWaiting();
							}
						}
						else {
							tiles[t_int].FinishWaiting();
						}
					}

				}

			}
		}

	}

	/**
	 * Adds two to the chain, marks the chain as running, and passes each neighbour on the board
	 * (up to eight, three at a corner) to KillTile, so neighbouring bombs explode in turn. Each
	 * branch sets t_int2 just before its call because nested calls overwrite it.
	 */
	private void ExplodeTiles(int bomb_tile) {
		stat_chained += 2;
		holdscore = true;

		if (tiles[bomb_tile].x - 1 >= 0 && tiles[bomb_tile].y - 1 >= 0) {
			t_int2 = bomb_tile - 1 - settings.tile_width;
			KillTile(t_int2);
		}

		if (tiles[bomb_tile].x + 1 < settings.tile_width && tiles[bomb_tile].y - 1 >= 0) {
			t_int2 = bomb_tile + 1 - settings.tile_width;
			KillTile(t_int2);
		}

		if (tiles[bomb_tile].x - 1 >= 0 && tiles[bomb_tile].y + 1 < settings.tile_height) {
			t_int2 = bomb_tile - 1 + settings.tile_width;
			KillTile(t_int2);
		}

		if (tiles[bomb_tile].x + 1 < settings.tile_width && tiles[bomb_tile].y + 1 < settings.tile_height) {
			t_int2 = bomb_tile + 1 + settings.tile_width;
			KillTile(t_int2);
		}

		if (tiles[bomb_tile].y - 1 >= 0) {
			t_int2 = bomb_tile - settings.tile_width;
			KillTile(t_int2);
		}

		if (tiles[bomb_tile].x - 1 >= 0) {
			t_int2 = bomb_tile - 1;
			KillTile(t_int2);
		}

		if (tiles[bomb_tile].x + 1 < settings.tile_width) {
			t_int2 = bomb_tile + 1;
			KillTile(t_int2);
		}

		if (tiles[bomb_tile].y + 1 < settings.tile_height) {
			t_int2 = bomb_tile + settings.tile_width;
			KillTile(t_int2);
		}
	}

	/**
	 * Kills the wild, rerolls its type, and then scores every tile of that type. The wild itself
	 * counts because its own index passes the test whether or not it is clearable. Each kill adds
	 * tile_score_value × chain; with value 2 and chain 3 that is 6 per tile.
	 */
	private void KillWildTile(int wild_tile) {
		stat_chained++;
		holdscore = true;
		tiles[wild_tile].Die();
		// The wild tile takes a random active type, then every clearable tile of that type dies,
		// and the wild is scored with them.
		tiles[wild_tile].type = settings.random.nextInt(tile_active_count);

		t_int2 = settings.random.nextInt(tile_active_count);

		for (t_killer = 0; t_killer < settings.tile_count; t_killer++) {
			if (tiles[t_killer].type == tiles[wild_tile].type && (t_killer == wild_tile || tiles[t_killer].Clearable())) {
				tile_score[tiles[t_killer].type]++;
				tiles[t_killer].Die(tile_score_value, stat_chained, true);
				score += tile_score_value * stat_chained;
			}
		}
	}

	/**
	 * Acts only on clearable tiles and sends wilds to KillWildTile. A bomb is scored and explodes
	 * but is not added to tile_score; any other tile is counted under its type.
	 */
	private void KillTile(int tile_to_kill) {
		if (tiles[tile_to_kill].Clearable()) {
			if (tiles[tile_to_kill].type == settings.tile_type_special_wild) {
				KillWildTile(tile_to_kill);
			}
			else {
				tiles[tile_to_kill].Die(tile_score_value, stat_chained, true);
				score += tile_score_value * stat_chained;

				if (tiles[tile_to_kill].type == settings.tile_type_special_bomb) {
					ExplodeTiles(tile_to_kill);
				}
				else {
					tile_score[tiles[tile_to_kill].type]++;
				}
			}
		}
	}

	/**
	 * Scans from the last index upward, so lower tiles land first and the gaps they leave are seen
	 * later in the same pass. A fallable tile drops past cells that are not alive, or are both
	 * falling and dying, to the lowest such cell.
	 */
	private void FallTiles() {
		for (t_int = settings.tile_count - 1; t_int >= 0; t_int--) {

			if (tiles[t_int].Fallable()) {

				t_int2 = t_int;

				do {
					t_int2 += settings.tile_width;
				} while (t_int2 < settings.tile_count && (! (tiles[t_int2].Alive()) || (tiles[t_int2].Falling() && tiles[t_int2].Dying())));

				t_int2 -= settings.tile_width;

				if (t_int2 != t_int) {
					t_tile_rect.set(tiles[t_int].rect);
					t_x = tiles[t_int].x;
					t_y = tiles[t_int].y;

					// The faller animates to its landing cell while the tile found there jumps to
					// the faller's old cell, so dead tiles move up toward the top row where
					// SpawnTiles refills them.
					tiles[t_int].FallTo(tiles[t_int2].rect, tiles[t_int2].x, tiles[t_int2].y);
					tiles[t_int2].MoveTo(t_tile_rect, t_x, t_y);

					t_tile = tiles[t_int];
					tiles[t_int] = tiles[t_int2];
					tiles[t_int2] = t_tile;
				}
				else {
					// Reset falltimers
					if (tiles[t_int].Falling() && tiles[t_int].Waiting()) {
						tiles[t_int].FinishFalling();
					}
				}
			}

		}
	}

	/**
	 * Exchanges screen rects and grid coordinates and swaps the array entries, so each index keeps
	 * its cell. Only the target is checked for Swapable; Touch has already checked that the first
	 * tile is touchable.
	 */
	private void SwapTiles(int tile1, int tile2, boolean flag_recent) {
		if (tiles[tile2].Swapable()) {
			t_tile_rect.set(tiles[tile1].rect);
			t_x = tiles[tile1].x;
			t_y = tiles[tile1].y;

			tiles[tile1].SwapTo(tiles[tile2].rect, tiles[tile2].x, tiles[tile2].y, flag_recent);
			tiles[tile2].SwapTo(t_tile_rect, t_x, t_y, flag_recent);

			t_tile = tiles[tile1];
			tiles[tile1] = tiles[tile2];
			tiles[tile2] = t_tile;
		}

	}

	/**
	 * For each column, walks down from the top past dead cells. The top cell is refilled only when
	 * the whole column is dead, or when dead cells sit above a tile that is not resetting. One
	 * tile per column is spawned per call; FallTiles drops it on later frames.
	 */
	private void SpawnTiles() {

		if (Tile.countDead() != 0) {
			for (t_int = 0; t_int < settings.tile_width; t_int++) {
				t_int2 = t_int;

				while (t_int2 < settings.tile_count && tiles[t_int2].Dead()) {
					t_int2 += settings.tile_width;
				}

				if (t_int2 >= settings.tile_count || (t_int2 != t_int && ! tiles[t_int2].Resetting())) {
					if (alive_firstspawn) {
						tiles[t_int].Reset();
					}
					else if (spawnbomb) {
						if (Tile.countBombs() < settings.game_special_count_limit) {
							tiles[t_int].Reset(settings.tile_type_special_bomb);
						}
						spawnbomb = false;
					}
					else {
						// nextInt(game_special_wild_chance) equals 10 with probability 1 in
						// game_special_wild_chance, and never when that setting is 10 or less.
						if (Tile.countWilds() < settings.game_special_count_limit && settings.random.nextInt(settings.game_special_wild_chance) == 10) {
							tiles[t_int].Reset(settings.tile_type_special_wild);
						}
						else {
							tiles[t_int].Reset(settings.random.nextInt(tile_active_count));
						}
					}
				}
				
			}

			// First-spawn mode lasts until one pass leaves no dead tiles.
			if (alive_firstspawn && Tile.countDead() == 0) {
				alive_firstspawn = false;
			}
		}

	}

	/**
	 * Draws random indices until one is above tile_width and touchable; starting at 0 forces at
	 * least one draw.
	 */
	private int GetTileForBonus() {
		t_int = 0;

		// Ignore the top row and get a random tile
		while (t_int <= settings.tile_width || ! tiles[t_int].Touchable()) {
			t_int = settings.random.nextInt(settings.tile_count);
		}

		return t_int;
	}

	/**
	 * Scans plain types, ignoring tile states, and rerolls the tile under test whenever its row or
	 * column run reaches game_tile_clear_minimum. A reroll can create new runs, so the method
	 * repeats until a pass changes nothing.
	 */
	private void TidyBoard() {
		t_count2 = 0;

		for (t_int = 0; t_int < settings.tile_count; t_int ++) {
			t_count = 0;

			// Check horizontial bars
			t_int2 = t_int;

			while (t_int2 >= 0 && tiles[t_int2].y == tiles[t_int].y && tiles[t_int2].type == tiles[t_int].type) {
				t_int2--;
			}

			t_int2++;

			while (t_int2 < settings.tile_count && tiles[t_int2].y == tiles[t_int].y && tiles[t_int2].type == tiles[t_int].type) {
				t_count++;
				t_int2++;
			}

			if (t_count >= settings.game_tile_clear_minimum) {
				tiles[t_int].ChangeType(settings.random.nextInt(tile_active_count));
				t_count2++;
			}

			// Check vertical bars
			t_count = 0;
			t_int2 = t_int;

			while (t_int2 >= 0 && tiles[t_int2].type == tiles[t_int].type) {
				t_int2 -= settings.tile_width;
			}

			t_int2 += settings.tile_width;

			while (t_int2 < settings.tile_count && tiles[t_int2].type == tiles[t_int].type) {
				t_count++;
				t_int2 += settings.tile_width;
			}

			if (t_count >= settings.game_tile_clear_minimum) {
				tiles[t_int].ChangeType(settings.random.nextInt(tile_active_count));
				t_count2++;
			}
		}

		if (t_count2 > 0) {
			TidyBoard();
		}
	}

	/**
	 * Starts the dying sequence in Update. dying_wait comes first, so clears already under way
	 * finish before hints and the collapse.
	 */
	public void Die(String set_text) {
		busy = true;
		initialdrop = true;
		dying = true;
		dying_wait = true;
		dying_hint = false;

		Tile.setSpeed(render_fast_speed);

		squirrelpopper.StartQuickPop(set_text,1000.0f,false);
	}

	/**
	 * Starts a reset in Update. Zeroing the chain keeps clears made during the reset from granting
	 * chain bonuses.
	 */
	private void ResetTiles(String set_text) {
		busy = true;
		initialdrop = true;

		stat_chained = 0;
		stat_cleared = 0;
		leveling = false;
		resetting = true;
		resetting_wait = true;

		Tile.setSpeed(render_fast_speed);

		squirrelpopper.StartQuickPop(set_text,1000.0f,false);
	}

	/**
	 * Restores every counter and flag to its starting value and rerolls each tile's type.
	 * alive_firstspawn makes the following refill use the no-argument Tile.Reset.
	 */
	public void Reset() {
		for (t_int = 0; t_int < settings.tile_type_count; t_int++) {
			tile_score[t_int] = 0;
		}

		busy = true;
		alive = true;
		alive_firstspawn = true;
		dying = false;
		dying_wait = false;
		dying_hint = false;
		resetting = false;
		resetting_wait = false;
		leveling = false;
		leveling_wait = false;
		initialdrop = true;
		spawnbomb = false;
		spawnrunner = false;
		bonushint = false;
		bonustime = 0;

		holdscore = false;
		score = 0;
		maxchain = 0;
		level = 0;
		tile_active_count = settings.tile_type_active;
		tile_score_value = settings.game_score_basevalue;

		stat_cleared = 0;
		stat_cleared_history = 0;
		stat_chained = 0;
		stat_chained_history = 0;
		stat_hintat = settings.game_bonus_hint_at;
		stat_hintsgotten = 1;
		stat_goal = 0;
		stat_runner_history = false;
		stat_bomb_history = false;
		stat_wild_history = false;

		Tile.setSpeed(render_fast_speed);

		// Give every tile a new random type
		for (t_y = 0; t_y < settings.tile_height; t_y++) {
			for (t_x = 0; t_x < settings.tile_width; t_x++) {
				t_int = t_x + (t_y * settings.tile_width);
				tiles[t_int].ChangeType(settings.random.nextInt(tile_active_count));
			}
		}

		ready = true;
	}

	/**
	 * level counts calls, while game_level drives the numbers. Example: with startlimit 10, base
	 * value 1 and game_newtype_at 3, game_level 3 gives a goal of 12 (capped at maxlimit), a tile
	 * value of 3, and one more active type, capped at game_newtype_max.
	 */
	public void Level(int game_level, boolean with_reset) {
		busy = true;
		initialdrop = true;

		stat_chained = 0;
		stat_cleared = 0;
		stat_runner_history = false;

		level++;

		stat_goal = settings.game_score_startlimit + game_level - 1;
		if (stat_goal > settings.game_score_maxlimit) { stat_goal = settings.game_score_maxlimit; }

		tile_score_value = settings.game_score_basevalue * game_level;

		if (tile_active_count < settings.tile_type_count &&
			settings.game_newtype_at > 0 && game_level % settings.game_newtype_at == 0) {

			tile_active_count++;

			if (tile_active_count > settings.game_newtype_max) {
				tile_active_count = settings.game_newtype_max;
			}
		}

		leveling = true;
		leveling_wait = true;

		// With a reset, Update shows the level text once the reset ends; without one, it appears
		// now.
		if (with_reset) {
			resetting = true;
			resetting_wait = true;
		}
		else {
			ShowText("Level " + Integer.toString(level),"New Goal: " + Integer.toString(stat_goal),2000.0f);
		}

		Tile.setSpeed(render_fast_speed);
	}

	/**
	 * Fixed goal startlimit - 1 and base tile value with caller-supplied text; no new type is
	 * unlocked.
	 */
	public void Level(String level_text1, String level_text2, boolean with_reset) {
		busy = true;
		initialdrop = true;

		stat_chained = 0;
		stat_cleared = 0;
		stat_runner_history = false;

		level++;

		stat_goal = settings.game_score_startlimit - 1;
		if (stat_goal > settings.game_score_maxlimit) { stat_goal = settings.game_score_maxlimit; }
		tile_score_value = settings.game_score_basevalue;

		leveling = true;
		leveling_wait = true;

		if (with_reset) {
			resetting = true;
			resetting_wait = true;
		}
		else {
			ShowText(level_text1, level_text2, 2000.0f);
		}

		Tile.setSpeed(render_fast_speed);
	}

	public void Level(int game_level, String set_text, boolean with_reset) {
		Level(game_level, with_reset);
		squirrelpopper.StartQuickPop(set_text,1000.0f,true);
	}

	/**
	 * With game_score_allneeded every counter restarts; otherwise only the types that reached
	 * score_limit restart.
	 */
	public void LevelScores(int score_limit) {
		if (settings.game_score_allneeded) {
			for (t_int = 0; t_int < settings.tile_type_count; t_int++) {
				tile_score[t_int] = 0;
			}
		}
		else {
			for (t_int = 0; t_int < settings.tile_type_count; t_int++) {
				if (tile_score[t_int] >= score_limit) {
					tile_score[t_int] = 0;
				}
			}
		}
	}

	/**
	 * Both overloads centre text on rect at the size computed in Resize.
	 */
	public void ShowText(String the_text, float delay) {
		textparticle.SetString(the_text);
		textparticle.Start(render_font_size,delay,rect.left + (rect.width() / 2),rect.top + (rect.height() / 2));
	}

	public void ShowText(String the_text, String the_text2, float delay) {
		textparticle.SetString(the_text);
		textparticle.SetString2(the_text2);
		textparticle.StartSpecial(render_font_size,delay,rect.left + (rect.width() / 2),rect.top + (rect.height() / 2),"nomove");
	}

	public boolean isBusy() {
		return busy;
	}

	/**
	 * During the dying sequence both isAlive and isDead return false.
	 */
	public boolean isAlive() {
		return alive && ! dying;
	}

	public boolean isDead() {
		return ! alive && ! dying;
	}

	/**
	 * Returns the tiles cleared since the previous call, or 0 if there are none new.
	 */
	public int TilesCleared() {
		int to_clear = 0;

		if (stat_cleared > stat_cleared_history) {
			to_clear = stat_cleared - stat_cleared_history;
			stat_cleared_history = stat_cleared;
		}

		return to_clear;
	}

	public long ScoreEarned() {
		return score;
	}

	public int LevelEarned() {
		return level;
	}

	public int MaxChains() {
		return maxchain;
	}

	/**
	 * Returns true once per earned hint, then resets.
	 */
	public boolean BonusHint() {
		boolean use_bonushint = false;

		if (bonushint) {
			use_bonushint = true;
			bonushint = false;
		}

		return use_bonushint;
	}

	/**
	 * Returns the length of the last finished chain once; later calls return 0 until another chain
	 * ends.
	 */
	public int BonusTime() {
		int bonustimetemp = bonustime;
		bonustime = 0;
		return bonustimetemp;
	}

	public int TileWidth() {
		return tile_dimentions_width;
	}

	public int TileHeight() {
		return tile_dimentions_height;
	}

	/**
	 * Starts only when a runner is pending and none is running. Its y is tile 0's bottom plus a
	 * random number of row heights; for example, row 2 with bottom 130 and height 100 gives y =
	 * 330.
	 */
	public void StartRunner() {
		if (spawnrunner && ! squirrelrunner.isRunning()) {
			spawnrunner = false;
			t_int = settings.random.nextInt(settings.tile_height);
			t_int = tiles[0].rect.bottom + (tiles[0].rect.height() * t_int);
			squirrelrunner.Start(0,t_int);
		}
	}

	/**
	 * Each frame the runner is active, every clearable tile it touches goes through KillTile and
	 * scores at the current chain.
	 */
	public void UpdateRunner() {
		if (squirrelrunner.isRunning()) {
			squirrelrunner.Update();
			t_score = t_count * tile_score_value;
			for (t_int = 0; t_int < settings.tile_count; t_int++) {
				if (tiles[t_int].Clearable() && squirrelrunner.isTouching(tiles[t_int].rect)) {
					KillTile(t_int);
				}
			}
		}
	}

	/**
	 * Clearing ready stops Update, Render and Touch, and the palette references are dropped.
	 */
	public void Destroy() {
		ready = false;
		palette = null;
		Tile.setPalette(null);
        t_bitmap = null;
	}
}
