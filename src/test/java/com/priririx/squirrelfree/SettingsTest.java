/*
 * Loads GameSettings by mode name from the app's resources at a given screen density and checks
 * that the loaded values fall in playable ranges and that they order correctly across the three
 * modes.
 */
package com.priririx.squirrelfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.priririx.squirrelfree.helpers.GameSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	private final Resources resources = RuntimeEnvironment.getApplication().getResources();

	@Test
	public void EachClassicModeReadsPlayableRules()
	{
		String[] titles = {"Beginner", "Normal", "Master"};
		// The starting time of each mode, kept in order to compare difficulty after the loop.
		int[] start = new int[3];
		for (int mode = 0; mode < 3; mode++)
		{
			GameSettings settings = new GameSettings(titles[mode].toLowerCase(), resources, 160);
			assertEquals(titles[mode], settings.game_title);
			assertEquals("", settings.game_preset);
			assertEquals(64, settings.tile_count);
			assertTrue(settings.game_time_limit > 0 && settings.game_newtype_at > 0);
			assertTrue(settings.game_special_wild_chance >= 11);
			assertTrue(settings.game_hint_start <= settings.hint_frame_count - 2);
			assertTrue(settings.tile_type_special_dying < settings.tile_type_real_count);
			start[mode] = settings.game_time_start;
		}
		// Harder from Beginner to Master
		assertTrue(start[0] > start[1] && start[1] > start[2]);
	}

	@Test
	public void PaidModesHaveNoRulesAndBordersScaleWithDensity()
	{
		// No rules resource exists for this mode name, so the constructor throws.
		assertThrows(Resources.NotFoundException.class, () -> new GameSettings("zen", resources, 160));
		// render_borderwidth is static and is set by the constructor, so at density 320 it becomes
		// 4 for every settings object that follows.
		new GameSettings("beginner", resources, 320);
		assertEquals(4, GameSettings.render_borderwidth);
	}
}
