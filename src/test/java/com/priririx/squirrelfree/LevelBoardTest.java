/*
 * Builds a LevelBoard from a real mode's GameSettings and checks it through Update, Resize and
 * Level, reading private fields with Player.Peek. Each test starts from a fresh board that the
 * Board helper has already laid out, so a test that calls Resize again checks a second layout over
 * the first.
 */
package com.priririx.squirrelfree;

import static com.priririx.squirrelfree.Player.Peek;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.priririx.squirrelfree.helpers.GameSettings;
import com.priririx.squirrelfree.table.LevelBoard;
import com.priririx.squirrelfree.table.LevelTile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Level goals: Beginner levels up when one kind reaches 10, Master when all six active kinds
 * reach 8.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelBoardTest
{
	private final Resources resources = RuntimeEnvironment.getApplication().getResources();

	private LevelBoard Board(GameSettings settings)
	{
		LevelBoard levelboard = new LevelBoard(settings, resources);
		levelboard.Resize(0, 672, 480, 800);
		return levelboard;
	}

	@Test
	public void OneKindAtTheGoalLevelsUpWhenNotAllAreNeeded()
	{
		GameSettings settings = new GameSettings("beginner", resources, 160);
		LevelBoard levelboard = Board(settings);
		// One slot for every tile type index up to and including the wild type, so the array fits
		// whatever index Update reads.
		int[] scores = new int[settings.tile_type_special_wild + 1];
		// 9 is one short of Beginner's goal of 10, so no level up yet; raising the same kind to 10
		// then crosses it.
		scores[2] = 9;
		levelboard.Update(scores);
		assertFalse(levelboard.levelup);
		scores[2] = 10;
		levelboard.Update(scores);
		assertTrue(levelboard.levelup);
	}

	@Test
	public void EveryActiveKindMustReachTheGoalWhenAllAreNeeded()
	{
		GameSettings settings = new GameSettings("master", resources, 160);
		LevelBoard levelboard = Board(settings);
		int[] scores = new int[settings.tile_type_special_wild + 1];
		// Kinds 0 to 4 at the goal are only five of the six, so Update must still refuse the level
		// up until kind 5 also reaches 8.
		for (int type = 0; type < 5; type++)
			scores[type] = 8;
		levelboard.Update(scores);
		assertFalse(levelboard.levelup);
		scores[5] = 8;
		levelboard.Update(scores);
		assertTrue(levelboard.levelup);
	}

	@Test
	public void EachTileCutsItsOwnFrameWhereverAndHoweverLargeTheBoardIs()
	{
		LevelBoard levelboard = Board(new GameSettings("beginner", resources, 160));
		LevelTile[] tiles = Peek(levelboard, "tiles");
		// A second layout at a different origin and size, to show that the tile's frame does not
		// depend on where or how large the board is.
		levelboard.Resize(40, 700, 520, 760);
		Rect frame = Peek(tiles[1], "palette_rect_original");
		// Tile 1 cuts the second frame of its strip, so its left edge lies exactly one frame width
		// in.
		assertEquals(frame.width(), frame.left);
		// The palette bitmap is two frames tall, measured after the second Resize.
		assertEquals(2 * frame.height(), ((Bitmap) Peek(tiles[1], "palette")).getHeight());
	}

	@Test
	public void LevelsRaiseTheGoalAndAddAKindEveryFewLevels()
	{
		LevelBoard levelboard = Board(new GameSettings("beginner", resources, 160));
		LevelTile[] tiles = Peek(levelboard, "tiles");
		// Level 2 raises the goal from 10 to 11, and tile 5 still has a limit of 0, meaning that
		// kind is not yet in play.
		levelboard.Level(2);
		assertEquals(11, levelboard.getScorelimit());
		assertEquals(0, (int) Peek(tiles[5], "score_limit"));
		// At level 3 the goal is 12 and tile 5 takes it while tile 6 stays at 0, so exactly one
		// kind joins at this level.
		levelboard.Level(3);
		assertEquals(12, levelboard.getScorelimit());
		assertEquals(12, (int) Peek(tiles[5], "score_limit"));
		assertEquals(0, (int) Peek(tiles[6], "score_limit"));
	}
}
