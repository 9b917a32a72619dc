/*
 * Turns three string-array resources into typed fields for the game. global_settings gives the
 * border width, board size, tile type count and the palette's name. That palette's array gives
 * resource names, frame counts, special tile types and colours, and the mode's array gives titles,
 * scoring, timing and bonus rules. The arrays are read in that order because the palette name
 * comes from the global array, and one local array variable is reused for all three. Every
 * instance field other than random is final and set in the constructor, while render_borderwidth
 * is static, so each new GameSettings overwrites it for every reader, Menu among them.
 */
package com.priririx.squirrelfree.helpers;

import android.content.res.Resources;
import android.graphics.Color;

import java.util.Random;

/**
 * Reads global_settings, then the palette it names (palette_settings_NAME) and the mode's
 * game_settings_MODE, once, at construction. Numbers are decimal integers, flags "true" or
 * "false", colours strings that Color.parseColor accepts, and times milliseconds.
 */
public class GameSettings extends TitleSettings {
	// Indexes into the global_settings array resource
	private static final int GLOBAL_PALETTE = 0;
	/**
	 * Entry 0, the palette name, is read as a string, and entries 1 to 4 must parse as decimal
	 * integers, so global_settings needs at least five entries.
	 */
	private static final int GLOBAL_BORDER_WIDTH = 1;
	private static final int GLOBAL_TILE_WIDTH = 2;
	private static final int GLOBAL_TILE_HEIGHT = 3;
	private static final int GLOBAL_TILE_TYPE_COUNT = 4;

	// Indexes into the palette_settings_NAME array resource
	private static final int PALETTE_RESOURCE_TILE = 0;
	private static final int PALETTE_RESOURCE_HINT = 1;
	private static final int PALETTE_RESOURCE_CLOCK = 2;
	private static final int PALETTE_RESOURCE_LEVELBOARD = 3;
	private static final int PALETTE_RESOURCE_RUNNER = 4;
	private static final int PALETTE_RESOURCE_SQUIRREL = 5;
	/**
	 * Palette entries 0 to 5 are kept as strings, 6 to 13 parse as integers and 14 to 26 as
	 * colours, so a palette array needs at least 27 entries.
	 */
	private static final int PALETTE_TILE_TYPE_REAL_COUNT = 6;
	/**
	 * The special tile types are plain numbers, and BoardTest passes tile_type_special_bomb and
	 * tile_type_special_wild straight to Tile.ChangeType like any other type.
	 */
	private static final int PALETTE_TILE_TYPE_SPECIAL_BOMB = 7;
	private static final int PALETTE_TILE_TYPE_SPECIAL_WILD = 8;
	private static final int PALETTE_TILE_TYPE_SPECIAL_DYING = 9;
	private static final int PALETTE_TILE_FRAME_COUNT = 10;
	private static final int PALETTE_HINT_FRAME_COUNT = 11;
	private static final int PALETTE_CLOCK_FRAME_COUNT = 12;
	private static final int PALETTE_RUNNER_FRAME_COUNT = 13;
	/**
	 * Each entry from here on goes through Color.parseColor, which throws IllegalArgumentException
	 * for a string it does not accept, so one bad colour stops construction.
	 */
	private static final int PALETTE_COLOR_BACKGROUND_LIGHT = 14;
	private static final int PALETTE_COLOR_BACKGROUND_DARK = 15;
	private static final int PALETTE_COLOR_BACKGROUND_MENU_LIGHT = 16;
	private static final int PALETTE_COLOR_BACKGROUND_MENU_DARK = 17;
	private static final int PALETTE_COLOR_BORDER_LIGHT = 18;
	private static final int PALETTE_COLOR_SHADOW = 19;
	private static final int PALETTE_COLOR_TEXT_LIGHT = 20;
	private static final int PALETTE_COLOR_TEXT_SPECIAL = 21;
	private static final int PALETTE_COLOR_TEXT_MENU_NORMAL = 22;
	private static final int PALETTE_COLOR_TEXT_MENU_DISABLED = 23;
	private static final int PALETTE_COLOR_TEXT_MENU_HIGHLIGHT = 24;
	private static final int PALETTE_COLOR_TOPBOTTOM_LIGHT = 25;
	private static final int PALETTE_COLOR_TOPBOTTOM_DARK = 26;

	// Indexes into the game_settings_MODE array resource
	private static final int GAME_TITLE = 0;
	/**
	 * Title, subtitle and preset stay strings, and ALLNEEDED, SWAPSTART and COMBOHOLD parse as
	 * booleans. Every other entry up to index 25 parses as an integer.
	 */
	private static final int GAME_SUBTITLE = 1;
	private static final int GAME_PRESET = 2;
	private static final int GAME_TILE_TYPE_ACTIVE = 3;
	private static final int GAME_SCORE_BASEVALUE = 4;
	private static final int GAME_SCORE_STARTLIMIT = 5;
	private static final int GAME_SCORE_MAXLIMIT = 6;
	private static final int GAME_SCORE_ALLNEEDED = 7;
	private static final int GAME_NEWTYPE_AT = 8;
	private static final int GAME_NEWTYPE_MAX = 9;
	private static final int GAME_HINT_START = 10;
	private static final int GAME_TIME_LIMIT = 11;
	private static final int GAME_TIME_START = 12;
	private static final int GAME_TIME_WARN = 13;
	private static final int GAME_TIME_CLEARBONUS = 14;
	private static final int GAME_TIME_LEVELBONUS = 15;
	private static final int GAME_TIME_SWAPSTART = 16;
	private static final int GAME_TIME_COMBOHOLD = 17;
	private static final int GAME_BONUS_HINT_AT = 18;
	private static final int GAME_BONUS_RUNNER_AT = 19;
	private static final int GAME_BONUS_BOMB_AT = 20;
	private static final int GAME_BONUS_WILD_AT = 21;
	private static final int GAME_TILE_CLEAR_MINIMUM = 22;
	private static final int GAME_SPECIAL_BOMB_CHAIN = 23;
	private static final int GAME_SPECIAL_COUNT_LIMIT = 24;
	private static final int GAME_SPECIAL_WILD_CHANCE = 25;

	/**
	 * Static, so the helpers that only read GameSettings.render_borderwidth see the last settings
	 * built. The global width is for 160 dpi: 2 at 240 dpi gives 3.
	 */
	public static int render_borderwidth = 2;
	/**
	 * One unseeded Random per settings object, public so any code holding these settings draws
	 * from the same sequence, which differs from run to run.
	 */
	public Random random = new Random();

	/**
	 * The first six palette entries are stored as given, with no lookup or check here.
	 */
	public final String palette_resource_tile;
	public final String palette_resource_hint;
	public final String palette_resource_clock;
	public final String palette_resource_levelboard;
	public final String palette_resource_runner;
	public final String palette_resource_squirrel;
	public final int tile_frame_count;
	public final int hint_frame_count;
	public final int clock_frame_count;
	public final int runner_frame_count;

	/**
	 * Colours are packed ARGB ints as Color.parseColor returns them, ready for Paint or
	 * Canvas.drawColor, which is how LogoScreen draws color_background_dark.
	 */
	public final int color_background_light;
	public final int color_background_dark;
	public final int color_background_menu_light;
	public final int color_background_menu_dark;
	public final int color_border_light;
	public final int color_shadow;
	public final int color_text_light;
	public final int color_text_special;
	public final int color_text_menu_normal;
	public final int color_text_menu_disabled;
	public final int color_text_menu_highlight;
	public final int color_topbottom_light;
	public final int color_topbottom_dark;

	public final int tile_width;
	public final int tile_height;
	/**
	 * Derived, not read: a width of 8 and a height of 8 give 64 tiles.
	 */
	public final int tile_count;
	/**
	 * Tile type numbers come from three arrays: tile_type_count from global_settings,
	 * tile_type_active from the mode, and the real count and the three special types from the
	 * palette.
	 */
	public final int tile_type_count;
	public final int tile_type_active;
	public final int tile_type_real_count;
	public final int tile_type_special_bomb;
	public final int tile_type_special_wild;
	public final int tile_type_special_dying;

	public final String game_title;
	public final String game_subtitle;
	public final String game_preset;
	public final int game_score_basevalue;
	public final int game_score_startlimit;
	public final int game_score_maxlimit;
	/**
	 * Boolean.parseBoolean gives true only for "true" in any case. Any other text, a misspelling
	 * included, gives false instead of throwing as the integer entries do.
	 */
	public final boolean game_score_allneeded;
	public final int game_newtype_at;
	public final int game_newtype_max;
	public final int game_hint_start;
	public final int game_time_limit;
	public final int game_time_start;
	public final int game_time_warn;
	public final int game_time_clearbonus;
	public final int game_time_levelbonus;
	public final boolean game_time_swapstart;
	public final boolean game_time_combohold;
	public final int game_bonus_hint_at;
	public final int game_bonus_runner_at;
	public final int game_bonus_bomb_at;
	public final int game_bonus_wild_at;
	public final int game_tile_clear_minimum;
	public final int game_special_bomb_chain;
	public final int game_special_count_limit;
	public final int game_special_wild_chance;

	/**
	 * A mode without its game_settings_MODE array throws Resources.NotFoundException, as
	 * TitleSettings does for title_settings.
	 */
	public GameSettings(String mode, Resources resources, int densityDpi) {
		// The superclass reads title_settings before any array here is touched.
		super(resources);

		// getIdentifier returns 0 for a name with no array, and getStringArray(0) throws
		// Resources.NotFoundException. So a missing global array, or a palette name with no
		// matching palette_settings_ array, fails here the same way a missing mode does.
		int t_int = resources.getIdentifier("global_settings", "array", "com.priririx.squirrelfree");
		String[] t_string_array = resources.getStringArray(t_int);

		// Multiplying before dividing keeps integer precision, and the result is truncated: a
		// width of 2 at 213 dpi gives 426/160 = 2. Because this is assigned first, the static
		// already holds the new value even if a later parse throws.
		render_borderwidth = Integer.parseInt(t_string_array[GLOBAL_BORDER_WIDTH]) * densityDpi / 160;
		tile_width = Integer.parseInt(t_string_array[GLOBAL_TILE_WIDTH]);
		tile_height = Integer.parseInt(t_string_array[GLOBAL_TILE_HEIGHT]);
		tile_count = tile_width * tile_height;
		tile_type_count = Integer.parseInt(t_string_array[GLOBAL_TILE_TYPE_COUNT]);

		// The palette name must be taken from the global array before t_string_array is replaced
		// on the next line. From here on the GLOBAL_ indexes no longer apply.
		t_int = resources.getIdentifier("palette_settings_" + t_string_array[GLOBAL_PALETTE], "array", "com.priririx.squirrelfree");
		t_string_array = resources.getStringArray(t_int);

		palette_resource_tile = t_string_array[PALETTE_RESOURCE_TILE];
		palette_resource_hint = t_string_array[PALETTE_RESOURCE_HINT];
		palette_resource_clock = t_string_array[PALETTE_RESOURCE_CLOCK];
		palette_resource_levelboard = t_string_array[PALETTE_RESOURCE_LEVELBOARD];
		palette_resource_runner = t_string_array[PALETTE_RESOURCE_RUNNER];
		palette_resource_squirrel = t_string_array[PALETTE_RESOURCE_SQUIRREL];
		tile_type_real_count = Integer.parseInt(t_string_array[PALETTE_TILE_TYPE_REAL_COUNT]);
		tile_type_special_bomb = Integer.parseInt(t_string_array[PALETTE_TILE_TYPE_SPECIAL_BOMB]);
		tile_type_special_wild = Integer.parseInt(t_string_array[PALETTE_TILE_TYPE_SPECIAL_WILD]);
		tile_type_special_dying = Integer.parseInt(t_string_array[PALETTE_TILE_TYPE_SPECIAL_DYING]);
		tile_frame_count = Integer.parseInt(t_string_array[PALETTE_TILE_FRAME_COUNT]);
		hint_frame_count = Integer.parseInt(t_string_array[PALETTE_HINT_FRAME_COUNT]);
		clock_frame_count = Integer.parseInt(t_string_array[PALETTE_CLOCK_FRAME_COUNT]);
		runner_frame_count = Integer.parseInt(t_string_array[PALETTE_RUNNER_FRAME_COUNT]);
		color_background_light = Color.parseColor(t_string_array[PALETTE_COLOR_BACKGROUND_LIGHT]);
		color_background_dark = Color.parseColor(t_string_array[PALETTE_COLOR_BACKGROUND_DARK]);
		color_background_menu_light = Color.parseColor(t_string_array[PALETTE_COLOR_BACKGROUND_MENU_LIGHT]);
		color_background_menu_dark = Color.parseColor(t_string_array[PALETTE_COLOR_BACKGROUND_MENU_DARK]);
		color_border_light = Color.parseColor(t_string_array[PALETTE_COLOR_BORDER_LIGHT]);
		color_shadow = Color.parseColor(t_string_array[PALETTE_COLOR_SHADOW]);
		color_text_light = Color.parseColor(t_string_array[PALETTE_COLOR_TEXT_LIGHT]);
		color_text_special = Color.parseColor(t_string_array[PALETTE_COLOR_TEXT_SPECIAL]);
		color_text_menu_normal = Color.parseColor(t_string_array[PALETTE_COLOR_TEXT_MENU_NORMAL]);
		color_text_menu_disabled = Color.parseColor(t_string_array[PALETTE_COLOR_TEXT_MENU_DISABLED]);
		color_text_menu_highlight = Color.parseColor(t_string_array[PALETTE_COLOR_TEXT_MENU_HIGHLIGHT]);
		color_topbottom_light = Color.parseColor(t_string_array[PALETTE_COLOR_TOPBOTTOM_LIGHT]);
		color_topbottom_dark = Color.parseColor(t_string_array[PALETTE_COLOR_TOPBOTTOM_DARK]);

		// The mode is appended as given: "beginner" looks up game_settings_beginner, and any
		// difference in case or spelling finds no array.
		t_int = resources.getIdentifier("game_settings_" + mode, "array", "com.priririx.squirrelfree");
		t_string_array = resources.getStringArray(t_int);

		game_title = t_string_array[GAME_TITLE];
		game_subtitle = t_string_array[GAME_SUBTITLE];
		game_preset = t_string_array[GAME_PRESET];
		tile_type_active = Integer.parseInt(t_string_array[GAME_TILE_TYPE_ACTIVE]);
		game_score_basevalue = Integer.parseInt(t_string_array[GAME_SCORE_BASEVALUE]);
		game_score_startlimit = Integer.parseInt(t_string_array[GAME_SCORE_STARTLIMIT]);
		game_score_maxlimit = Integer.parseInt(t_string_array[GAME_SCORE_MAXLIMIT]);
		game_score_allneeded = Boolean.parseBoolean(t_string_array[GAME_SCORE_ALLNEEDED]);
		game_newtype_at = Integer.parseInt(t_string_array[GAME_NEWTYPE_AT]);
		game_newtype_max = Integer.parseInt(t_string_array[GAME_NEWTYPE_MAX]);
		game_hint_start = Integer.parseInt(t_string_array[GAME_HINT_START]);
		game_time_limit = Integer.parseInt(t_string_array[GAME_TIME_LIMIT]);
		game_time_start = Integer.parseInt(t_string_array[GAME_TIME_START]);
		game_time_warn = Integer.parseInt(t_string_array[GAME_TIME_WARN]);
		game_time_clearbonus = Integer.parseInt(t_string_array[GAME_TIME_CLEARBONUS]);
		game_time_levelbonus = Integer.parseInt(t_string_array[GAME_TIME_LEVELBONUS]);
		game_time_swapstart = Boolean.parseBoolean(t_string_array[GAME_TIME_SWAPSTART]);
		game_time_combohold = Boolean.parseBoolean(t_string_array[GAME_TIME_COMBOHOLD]);
		game_bonus_hint_at = Integer.parseInt(t_string_array[GAME_BONUS_HINT_AT]);
		game_bonus_runner_at = Integer.parseInt(t_string_array[GAME_BONUS_RUNNER_AT]);
		game_bonus_bomb_at = Integer.parseInt(t_string_array[GAME_BONUS_BOMB_AT]);
		game_bonus_wild_at = Integer.parseInt(t_string_array[GAME_BONUS_WILD_AT]);
		game_tile_clear_minimum = Integer.parseInt(t_string_array[GAME_TILE_CLEAR_MINIMUM]);
		game_special_bomb_chain = Integer.parseInt(t_string_array[GAME_SPECIAL_BOMB_CHAIN]);
		game_special_count_limit = Integer.parseInt(t_string_array[GAME_SPECIAL_COUNT_LIMIT]);
		// This is the highest index read, so a mode array shorter than 26 entries throws
		// ArrayIndexOutOfBoundsException at or before this line, and any extra entries are
		// ignored.
		game_special_wild_chance = Integer.parseInt(t_string_array[GAME_SPECIAL_WILD_CHANCE]);
	}
}
