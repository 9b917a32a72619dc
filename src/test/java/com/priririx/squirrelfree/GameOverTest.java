/*
 * Tests the game-over screen apart from a game: the Beginner score table it reads from and writes
 * to shared preferences, where a score places, the initials it waits for, and the requests it
 * raises for online scores and retries. Store writes a ten-row table together with a version
 * string; the Requesting methods report each request once, and the Done methods hand the answers
 * back.
 */
package com.priririx.squirrelfree;

import static com.priririx.squirrelfree.Player.Peek;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.priririx.squirrelfree.helpers.GameSettings;
import com.priririx.squirrelfree.helpers.GradientButton;
import com.priririx.squirrelfree.table.GameOver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The local score table of a mode and the online and retry requests of the game-over screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GameOverTest
{
	private static final String EMPTY = "???~0~0~0^";
	private static final String TABLE = "AAA~500~4~3^BBB~300~2~2^CCC~300~2~2^" + EMPTY.repeat(7);

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final SharedPreferences scores = activity.getSharedPreferences("squirrel_scores", 0);
	private GameOver gameover;

	@Before
	public void Build()
	{
		GameSettings settings = new GameSettings("beginner", activity.getResources(), 160);
		gameover = new GameOver(activity, settings, "Quit", "Replay", "One moment ...", "Local Scores", "Worldwide Scores");
		gameover.Resize(0, 0, 480, 800, 5);
	}

	private void Store(String table, String version)
	{
		scores.edit().putString("beginner", table).putString("squirrel_scores_version", version).commit();
	}

	@Test
	public void AScorePlacesBelowEqualScores()
	{
		Store(TABLE, "1.0");
		gameover.ReadLocalScores("beginner");
		// Ties place below: 500 lands under AAA's 500 at index 1, 300 under both 300s at index 3,
		// and 0 does not place at all, giving -1.
		assertEquals(0, gameover.HighScorePlacement(501));
		assertEquals(1, gameover.HighScorePlacement(500));
		assertEquals(3, gameover.HighScorePlacement(300));
		assertEquals(-1, gameover.HighScorePlacement(0));
	}

	@Test
	public void SavedInitialsShiftTheTableDownAndReadBack()
	{
		Store(TABLE, "1.0");
		gameover.Open("beginner", 400, 5, 2);
		assertTrue(gameover.WaitingInitials());
		gameover.DoneInitials("XYZ", false);
		assertFalse(gameover.WaitingInitials());
		// XYZ takes index 1 and the rows below move down one, so the last empty row falls off and
		// ten rows remain; the new row keeps 400, then 5, then 2 in Open's order.
		assertEquals("AAA~500~4~3^XYZ~400~5~2^BBB~300~2~2^CCC~300~2~2^" + EMPTY.repeat(6), scores.getString("beginner", null));
		assertEquals(1, (int) Peek(gameover, "scoredata_highscoreindex"));
		gameover.ReadLocalScores("beginner");
		assertEquals("XYZ", ((String[]) Peek(gameover, "score_initials"))[1]);
		assertFalse(gameover.RequestingSaveScoreOnline());
	}

	@Test
	public void ATableOfAnotherVersionIsDropped()
	{
		Store(TABLE, "0.9");
		gameover.ReadLocalScores("beginner");
		// The table saved under 0.9 is not read, so a score of 1 places first instead of below the
		// three real rows.
		assertEquals(0, gameover.HighScorePlacement(1));
	}

	@Test
	public void InitialsOfAnotherLengthSaveNothing()
	{
		gameover.Open("beginner", 400, 5, 2);
		// Eight characters instead of three: nothing is saved and no online request follows, even
		// though sending was asked for.
		gameover.DoneInitials("canceled", true);
		assertNull(scores.getString("beginner", null));
		assertFalse(gameover.WaitingInitials());
		assertEquals(-1, (int) Peek(gameover, "scoredata_highscoreindex"));
		assertFalse(gameover.RequestingSaveScoreOnline());
	}

	@Test
	public void InitialsSentOnlineAreAskedForOnceWithTheScore()
	{
		gameover.Open("beginner", 400, 5, 2);
		gameover.DoneInitials("XYZ", true);
		assertTrue(gameover.RequestingSaveScoreOnline());
		// The second call is false because the request is handed out once.
		assertFalse(gameover.RequestingSaveScoreOnline());
		// The online data lists mode, initials and score, then Open's fourth argument before its
		// third.
		assertArrayEquals(new String[] {"beginner", "XYZ", "400", "2", "5"}, gameover.RequestingSaveScoreOnlineData());
		assertTrue(gameover.WaitingSaveScoreOnline());
		gameover.DoneSaveScoreOnline("XYZ~400~5~2^" + EMPTY.repeat(9));
		assertFalse(gameover.WaitingSaveScoreOnline() || gameover.WaitingRetry());
	}

	@Test
	public void AFailedDownloadAsksOnceForARetry()
	{
		gameover.Open("beginner", 0, 0, 1);
		gameover.SaveScoreOnline();
		assertTrue(gameover.RequestingSaveScoreOnline());
		// With no initials taken, every field after the mode is empty.
		assertArrayEquals(new String[] {"beginner", "", "", "", ""}, gameover.RequestingSaveScoreOnlineData());
		gameover.DoneSaveScoreOnline("");
		assertTrue(gameover.WaitingRetry());
		assertTrue(gameover.RequestingRetry());
		assertFalse(gameover.RequestingRetry());

		gameover.DoneRetry(true);
		assertFalse(gameover.WaitingRetry());
		// After DoneRetry(true) the upload is asked for again on the next Update.
		gameover.Update();
		assertTrue(gameover.RequestingSaveScoreOnline());

		gameover.DoneSaveScoreOnline("");
		gameover.DoneRetry(false);
		// Declining the retry leaves Update with no new request.
		gameover.Update();
		assertFalse(gameover.RequestingSaveScoreOnline());
	}

	@Test
	public void ANewRoundEnablesTheToggleThatAPendingDownloadDisabled()
	{
		gameover.Open("beginner", 0, 0, 1);
		gameover.SaveScoreOnline();
		gameover.Update();
		GradientButton toggle = Peek(gameover, "button_boardtoggle");
		assertTrue((boolean) Peek(toggle, "disabled"));
		gameover.Reset();
		assertFalse((boolean) Peek(toggle, "disabled"));
	}
}
