/*
 * Drives a real Board, SquirrelPopper and SquirrelRunner under Robolectric one update at a time:
 * touch, board touch, popper, board, then audio. Each test overwrites the settled 64-tile board,
 * eight tiles wide, from a digit string, then swipes or presses through the shared TouchEvent. It
 * runs updates until the score moves or the board rests, then checks score gains, dying tiles, pop
 * playbacks, bombs, hints or the runner's sprite.
 */
package com.priririx.squirrelfree;

import static com.priririx.squirrelfree.Player.Peek;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.SoundPool;
import android.view.MotionEvent;

import com.priririx.squirrelfree.helpers.AudioPlayer;
import com.priririx.squirrelfree.helpers.GameSettings;
import com.priririx.squirrelfree.helpers.TouchEvent;
import com.priririx.squirrelfree.table.Board;
import com.priririx.squirrelfree.table.SquirrelPopper;
import com.priririx.squirrelfree.table.SquirrelRunner;
import com.priririx.squirrelfree.table.Tile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The board's rules on laid-out boards of the Beginner mode (tile value 10, bomb length 4).
 */
@RunWith(RobolectricTestRunner.class)
public class BoardTest
{
	/** A swap of the tile at (3,0) left makes a line in row 0 and one in column 2. */
	private static final String CHAIN = "0020401223001234400234011234012334012340012340122340123440123401";
	/** A swap of the tile at (2,1) up makes a line of four in row 0. */
	private static final String FOUR = "0020401223001234401234011234012334012340012340122340123440123401";
	/** No swap makes a line. */
	private static final String NONE = "0123401223401234401234011234012334012340012340122340123440123401";

	private final Resources resources = RuntimeEnvironment.getApplication().getResources();
	/**
	 * Built at 160 dpi, so render_borderwidth holds the global width unscaled.
	 */
	private final GameSettings settings = new GameSettings("beginner", resources, 160);
	private final TouchEvent touch = new TouchEvent();
	private final AudioPlayer audioplayer = new AudioPlayer(RuntimeEnvironment.getApplication());
	private SquirrelPopper popper;
	private SquirrelRunner runner;
	private Board board;
	private Tile[] tiles;

	@Before
	public void Build()
	{
		audioplayer.SetPop(R.raw.pop);
		audioplayer.SetCheer(R.raw.cheer);
		audioplayer.SetSad(R.raw.aww);
		// Tile and SquirrelPopper take the player through static setters, so each test's new
		// player replaces the previous one.
		Tile.setSound(audioplayer);
		SquirrelPopper.setSound(audioplayer);
		popper = new SquirrelPopper(settings, resources);
		runner = new SquirrelRunner(settings, resources);
		board = new Board(settings, resources, popper, runner);
		board.Resize(0, 128, 480, 672);
		popper.Resize(0, 128, 480, 700);
		runner.Resize(0, 128, 480, 192);
		// Settling first leaves no tile moving, dying or waiting when a test lays its grid.
		Settle();
		tiles = Peek(board, "tiles");
	}

	/** Lays the tiles out as grid gives, one digit a tile, and returns the score so far. */
	private long Lay(String grid)
	{
		for (int index = 0; index < tiles.length; index++)
			tiles[index].ChangeType(grid.charAt(index) - '0');
		return board.ScoreEarned();
	}

	private void Update()
	{
		// AudioPlayer.Update runs last, so a pop asked for during this update's board step plays
		// in the same update.
		touch.Update();
		board.Touch(touch);
		popper.Update();
		board.Update();
		audioplayer.Update();
	}

	private void Settle()
	{
		// Capped at 3000 updates, so a board that never rests fails the assert instead of hanging.
		for (int update = 0; update < 3000 && !Still(); update++)
			Update();
		assertTrue(Still());
	}

	private boolean Still()
	{
		return !board.isBusy() && !board.holdscore && (int) Peek(board, "stat_chained") == 0 && popper.release && Tile.countAlive() == 64
				&& Tile.countWaiting() + Tile.countSwapping() + Tile.countFalling() + Tile.countDying() == 0;
	}

	private void Touch(int action, int index)
	{
		touch.Event(MotionEvent.obtain(0, 0, action, tiles[index].rect.centerX(), tiles[index].rect.centerY(), 0));
		Update();
	}

	private void Swipe(int from, int to)
	{
		Touch(MotionEvent.ACTION_DOWN, from);
		Touch(MotionEvent.ACTION_MOVE, to);
		Touch(MotionEvent.ACTION_UP, to);
	}

	private int Dying()
	{
		int dying = 0;
		for (Tile tile : tiles)
			if (tile.Dying())
				dying++;
		return dying;
	}

	@Test
	public void LinesScoreTheirLengthTimesTileValueTimesChainStep()
	{
		long score = Lay(CHAIN);
		int pops = Pops();
		Swipe(3, 2);
		// The loop stops at the first score change, so both lines must score in the same update
		// for the assert to hold: 30 + 60 = 90.
		for (int update = 0; update < 200 && board.ScoreEarned() == score; update++)
			Update();
		// Row 0 at chain step 1, then column 2 at step 2
		assertEquals(score + 3 * 10 * 1 + 3 * 10 * 2, board.ScoreEarned());
		// The two lines of three share tile 2, giving 3 + 3 - 1 = 5 dying tiles, and all those
		// clears give one pop.
		assertEquals(5, Dying());
		assertEquals(pops + 1, Pops());
	}

	@Test
	public void NoPopPlaysWithSoundOff()
	{
		settings.LoadPrefs(Robolectric.buildActivity(Activity.class).get());
		settings.Sound(false);
		long score = Lay(CHAIN);
		int pops = Pops();
		Swipe(3, 2);
		for (int update = 0; update < 200 && board.ScoreEarned() == score; update++)
			Update();
		// One more Update after the score changes lets any pop that was asked for reach
		// AudioPlayer.Update, so an unchanged count means none was asked for.
		Update();
		assertTrue(board.ScoreEarned() > score);
		assertEquals(pops, Pops());
	}

	private int Pops()
	{
		return shadowOf((SoundPool) Peek(audioplayer, "soundpool")).getResourcePlaybacks(R.raw.pop).size();
	}

	@Test
	public void ASwapThatMakesNoLineSwapsBack()
	{
		long score = Lay(FOUR);
		// Tiles 45 and 46 are (5,5) and (6,5). Their swap makes no line in FOUR, so both end with
		// their laid types.
		Swipe(45, 46);
		Settle();
		assertEquals(FOUR.charAt(45) - '0', tiles[45].type);
		assertEquals(FOUR.charAt(46) - '0', tiles[46].type);
		assertEquals(score, board.ScoreEarned());
	}

	@Test
	public void ALineOfTheBombLengthLeavesABomb()
	{
		Lay(FOUR);
		Swipe(10, 2);
		Settle();
		assertEquals(1, Tile.countBombs());
	}

	@Test
	public void APressedBombClearsItsEightNeighbours()
	{
		long score = Lay(FOUR);
		tiles[36].ChangeType(settings.tile_type_special_bomb);
		// A single ACTION_DOWN sets the bomb off. Tile 36, at (4,4), lies inside the board, so all
		// eight neighbours die with it, scoring 8 × 10 × 2 = 160.
		Touch(MotionEvent.ACTION_DOWN, 36);
		assertEquals(9, Dying());
		// The neighbours score at chain step 2
		assertEquals(score + 8 * 10 * 2, board.ScoreEarned());
	}

	@Test
	public void APressedWildClearsEveryTileOfOneType()
	{
		long score = Lay(FOUR);
		tiles[36].ChangeType(settings.tile_type_special_wild);
		Touch(MotionEvent.ACTION_DOWN, 36);
		// The wild's type is read after the press, and the loop checks that every tile of that
		// type dies and no other tile does.
		int type = tiles[36].type;
		for (Tile tile : tiles)
			assertEquals(tile.type == type, tile.Dying());
		assertEquals(score + Dying() * 10, board.ScoreEarned());
	}

	@Test
	public void AWildScoresNoTileThatIsAlreadyDying()
	{
		long score = Lay(FOUR);
		// One tile of each of the five types dies first
		for (int index : new int[] {0, 6, 2, 9, 4})
			tiles[index].Die();
		tiles[36].ChangeType(settings.tile_type_special_wild);
		Touch(MotionEvent.ACTION_DOWN, 36);
		// Dying() also counts the five tiles killed beforehand, so only the tiles the wild newly
		// kills score, at 10 each.
		assertEquals(score + (Dying() - 5) * 10, board.ScoreEarned());
	}

	@Test
	public void TheRunnerStartsEachRunFromTheLeftEdge()
	{
		for (int run = 0; run < 2; run++)
		{
			// Each run ends, within 1000 updates, before the next Start, so the second Start
			// follows a finished run.
			for (int update = 0; update < 1000 && runner.isRunning(); update++)
				runner.Update();
			runner.Start(0, 200);
		}
		Rect sprite = Peek(runner, "render_rect");
		assertEquals(0, sprite.right);
		assertEquals(200, sprite.top);
	}

	@Test
	public void HintsMarkATilesMove()
	{
		Lay(FOUR);
		board.HintPossibleClears();
		// Moving tile 10 up to 2 lines it up with tiles 0, 1 and 3 in row 0. The moving tile and
		// its partners are hinted, and corner tile 63 is not.
		assertTrue(tiles[10].Hinting() && tiles[1].Hinting() && tiles[3].Hinting());
		assertFalse(tiles[63].Hinting());
	}

	@Test
	public void ABoardWithNoMoveIsRebuilt()
	{
		Lay(NONE);
		Update();
		// One Update is enough for a board with no move to show the popper's text and turn busy
		// while it rebuilds.
		assertEquals("No Moves!", Peek(popper, "text"));
		assertTrue(board.isBusy());
		Settle();
		assertTrue(board.isAlive());
	}

	@Test
	public void DeathEndsInIsDead()
	{
		board.Die("Time Up!");
		// Straight after Die the board is neither alive nor dead. Dying takes up to 5000 updates
		// and ends with no tile alive.
		assertFalse(board.isAlive() || board.isDead());
		for (int update = 0; update < 5000 && !board.isDead(); update++)
			Update();
		assertTrue(board.isDead());
		assertEquals(0, Tile.countAlive());
	}
}
