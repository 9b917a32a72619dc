/*
 * Checks the Beginner hint box's count: a press spends one hint, earned hints are capped, and a
 * paused or killed box ignores presses. Tile gets the settings statically and the box is resized
 * before each test.
 */
package com.priririx.squirrelfree;

import static com.priririx.squirrelfree.Player.Peek;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.priririx.squirrelfree.helpers.GameSettings;
import com.priririx.squirrelfree.table.HintBox;
import com.priririx.squirrelfree.table.Tile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Beginner's hint box: three hints to start, five at most.
 */
@RunWith(RobolectricTestRunner.class)
public class HintBoxTest
{
	private final Resources resources = RuntimeEnvironment.getApplication().getResources();
	private final GameSettings settings = new GameSettings("beginner", resources, 160);
	private final HintBox hintbox = new HintBox(settings, resources);

	@Before
	public void Start()
	{
		Tile.setSettings(settings);
		hintbox.Resize(0, 0, 480, 128);
	}

	private int Hints()
	{
		return Peek(hintbox, "hints");
	}

	@Test
	public void APressUsesOneHintOnce()
	{
		hintbox.HintPress();
		assertEquals(2, Hints());
		assertTrue(hintbox.Hint());
		// Hint() hands out the pending hint once; the next call reads false.
		assertFalse(hintbox.Hint());
	}

	@Test
	public void HintsEarnedStopAtTheLimit()
	{
		// Ten hints added to three would reach 13, but the count stops at 5.
		for (int hint = 0; hint < 10; hint++)
			hintbox.AddHint();
		assertEquals(5, Hints());
	}

	@Test
	public void APausedOrEndedBoxTakesNoPress()
	{
		hintbox.Pause();
		hintbox.HintPress();
		hintbox.Resume();
		hintbox.Kill();
		hintbox.HintPress();
		// Neither press counted, so the starting three remain.
		assertEquals(3, Hints());
		assertFalse(hintbox.Hint());
	}
}
