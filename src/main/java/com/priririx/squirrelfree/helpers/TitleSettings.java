/*
 * Loads the title screen's layout and colour values from the string-array resource named
 * title_settings when constructed. The first six entries are parsed as integers and the next four
 * as colour strings, each read by its fixed index, and all are kept in public final fields. The
 * four background image file names are fixed constants that do not come from the resource. The
 * resource must therefore hold at least ten entries in this order, or construction throws.
 */
package com.priririx.squirrelfree.helpers;

import android.content.res.Resources;
import android.graphics.Color;

public class TitleSettings extends SystemPrefs {
	// Indexes into the title_settings array resource
	private static final int TITLE_PALETTE_BASE_HEIGHT = 0;
	private static final int TITLE_PALETTE_GRASS1_HEIGHT = 1;
	private static final int TITLE_PALETTE_GRASS2_HEIGHT = 2;
	private static final int TITLE_PALETTE_GRASS3_HEIGHT = 3;
	private static final int TITLE_PALETTE_GRASS_BOTTOM_OFFSET = 4;
	private static final int TITLE_PALETTE_TREE_BOTTOM_OFFSET = 5;
	private static final int TITLE_PALETTE_COLOR_SKY_LIGHT = 6;
	private static final int TITLE_PALETTE_COLOR_SKY_DARK = 7;
	private static final int TITLE_PALETTE_COLOR_GRASS_LIGHT = 8;
	private static final int TITLE_PALETTE_COLOR_GRASS_DARK = 9;

	public final String palette_resource_title_cloud = "rotatingbackground_palette_clouds.png";
	public final String palette_resource_title_grass = "rotatingbackground_palette_grass.png";
	public final String palette_resource_title_tree1 = "rotatingbackground_palette_tree1.png";
	public final String palette_resource_title_tree2 = "rotatingbackground_palette_tree2.png";

	public final int palette_title_base_height;
	public final int palette_title_grass1_height;
	public final int palette_title_grass2_height;
	public final int palette_title_grass3_height;
	public final int palette_title_grass_bottom_offset;
	public final int palette_title_tree_bottom_offset;
	public final int palette_color_title_sky_light;
	public final int palette_color_title_sky_dark;
	public final int palette_color_title_grass_light;
	public final int palette_color_title_grass_dark;

	public TitleSettings(Resources resources) {
		// The lookup is by name at runtime and returns 0 when no such array exists, in which case
		// getStringArray throws Resources.NotFoundException.
		int t_int = resources.getIdentifier("title_settings", "array", "com.priririx.squirrelfree");
		String[] t_string_array = resources.getStringArray(t_int);

		// Integer.parseInt throws NumberFormatException for any entry that is not a plain integer,
		// such as "12px" or "1.5".
		palette_title_base_height = Integer.parseInt(t_string_array[TITLE_PALETTE_BASE_HEIGHT]);
		palette_title_grass1_height = Integer.parseInt(t_string_array[TITLE_PALETTE_GRASS1_HEIGHT]);
		palette_title_grass2_height = Integer.parseInt(t_string_array[TITLE_PALETTE_GRASS2_HEIGHT]);
		palette_title_grass3_height = Integer.parseInt(t_string_array[TITLE_PALETTE_GRASS3_HEIGHT]);
		palette_title_grass_bottom_offset = Integer.parseInt(t_string_array[TITLE_PALETTE_GRASS_BOTTOM_OFFSET]);
		palette_title_tree_bottom_offset = Integer.parseInt(t_string_array[TITLE_PALETTE_TREE_BOTTOM_OFFSET]);
		// Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException for anything it cannot parse.
		palette_color_title_sky_light = Color.parseColor(t_string_array[TITLE_PALETTE_COLOR_SKY_LIGHT]);
		palette_color_title_sky_dark = Color.parseColor(t_string_array[TITLE_PALETTE_COLOR_SKY_DARK]);
		palette_color_title_grass_light = Color.parseColor(t_string_array[TITLE_PALETTE_COLOR_GRASS_LIGHT]);
		palette_color_title_grass_dark = Color.parseColor(t_string_array[TITLE_PALETTE_COLOR_GRASS_DARK]);
	}
}
