/*
 * Drives the Beginner game clock through simulated time and checks its remaining milliseconds, its
 * warning and its timeout. Each test begins from Start, moves time on with Run, which sleeps and
 * then calls Update, and reads time_left through Left; time added by Jog and Level is capped at
 * the 90 s maximum.
 */
package com.priririx.squirrelfree;

import static com.priririx.squirrelfree.Player.Peek;
import static com.priririx.squirrelfree.Player.Poke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.os.SystemClock;

import com.priririx.squirrelfree.helpers.GameSettings;
import com.priririx.squirrelfree.table.Clock;
import com.priririx.squirrelfree.table.Tile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Beginner clock: 90 s at the start and at most, 400 ms a cleared tile, 20 s a level, a
 * warning from 10 s.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockTest
{
	private final Resources resources = RuntimeEnvironment.getApplication().getResources();
	private final GameSettings settings = new GameSettings("beginner", resources, 160);
	private final Clock clock = new Clock(settings, resources);

	@Before
	public void Start()
	{
		// No tile is in play, and the first swap has been made
		Tile.setSettings(settings);
		clock.Resize(0, 0, 480, 128);
		Poke(clock, "swapstart", false);
		clock.Update();
	}

	private void Run(long ms)
	{
		// Under Robolectric, SystemClock.sleep moves the simulated clock forward, so Update sees
		// the elapsed time without a real wait.
		SystemClock.sleep(ms);
		clock.Update();
	}

	private int Left()
	{
		return Peek(clock, "time_left");
	}

	@Test
	public void ClearsAndLevelsAddTimeUpToTheLimit()
	{
		Run(30000);
		assertEquals(60000, Left());
		clock.Jog(5);
		// Five cleared tiles at 400 ms each add 2000, so 60000 becomes 62000.
		assertEquals(62000, Left());
		clock.Level(2);
		assertEquals(82000, Left());
		clock.Level(3);
		// Level 3 would add 20000 to 82000 and give 102000, which the cap cuts to 90000.
		assertEquals(90000, Left());
		clock.Jog(100);
		assertEquals(90000, Left());
	}

	@Test
	public void TheClockWarnsThenTimesOut()
	{
		Run(79000);
		assertFalse(clock.isWarning());
		// At 79 s, 11000 ms remain and there is no warning; two more seconds leave 9000, under the
		// 10 s mark.
		Run(2000);
		assertTrue(clock.isWarning() && !clock.isTimeout());
		Run(9000);
		assertTrue(clock.isTimeout());
		assertFalse(clock.isWarning());
		assertEquals(0, Left());
	}

	@Test
	public void PausedTimeIsNotCharged()
	{
		Run(10000);
		clock.PauseTime(true);
		Run(20000);
		// The 20 s spent paused leave the 80000 reached after the first 10 s unchanged.
		assertEquals(80000, Left());
		clock.ResumeTime();
		Run(5000);
		assertEquals(75000, Left());
	}

	@Test
	public void ANewRoundWaitsForTheFirstSwap()
	{
		clock.Reset();
		clock.ResumeTime();
		Run(10000);
		assertEquals(90000, Left());
	}
}
