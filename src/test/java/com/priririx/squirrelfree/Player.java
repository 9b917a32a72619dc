package com.priririx.squirrelfree;

import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.priririx.squirrelfree.helpers.GameSettings;
import com.priririx.squirrelfree.table.Board;
import com.priririx.squirrelfree.table.Menu;
import com.priririx.squirrelfree.table.Tile;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Reads the game's state for the tests, and finds the moves a player would swipe.
 */
final class Player
{
	@SuppressWarnings("unchecked")
	static <T> T Peek(Object object, String name)
	{
		try
		{
			return (T) Find(object.getClass(), name).get(object);
		}
		catch (IllegalAccessException e)
		{
			throw new AssertionError(e);
		}
	}

	static void Poke(Object object, String name, Object value)
	{
		try
		{
			Find(object.getClass(), name).set(object, value);
		}
		catch (IllegalAccessException e)
		{
			throw new AssertionError(e);
		}
	}

	private static Field Find(Class<?> type, String name)
	{
		for (Class<?> owner = type; owner != null; owner = owner.getSuperclass())
			for (Field field : owner.getDeclaredFields())
				if (field.getName().equals(name))
				{
					field.setAccessible(true);
					return field;
				}
		throw new AssertionError("no field " + name + " in " + type);
	}

	/** Whether the launcher printed a line that starts with start. */
	static boolean Saw(Launcher launcher, String start)
	{
		return launcher.seen.stream().anyMatch(line -> line.startsWith(start));
	}

	/** The y of a menu row's middle on the 800 pixel screen, as Menu.Resize lays them out. */
	static int Row(int row)
	{
		int height = (800 - Menu.render_logo_height) / 5 - GameSettings.render_borderwidth;
		return Menu.render_logo_height + height * row + height / 2;
	}

	static void WaitFor(Launcher launcher, BooleanSupplier done, long ms) throws Exception
	{
		for (long time = 0; !done.getAsBoolean(); time += 100)
		{
			assertTrue("waited " + ms + " ms", time < ms);
			launcher.Wait(100);
		}
	}

	static Board Board(Launcher launcher)
	{
		return Peek(Peek(launcher.activity, "table"), "board");
	}

	static boolean Playing(Object owner)
	{
		MediaPlayer music = Peek(owner, "musicplayer");
		return music != null && music.isPlaying();
	}

	/**
	 * A swap of two neighbours {from, to} that makes a line of three when lines is true, or one
	 * of two different plain tiles that makes none. Among the lines it takes the one whose tile
	 * type has cleared most (counts), so that a level fills soonest.
	 */
	static int[] Move(Board board, boolean lines)
	{
		GameSettings settings = Peek(board, "settings");
		Tile[] tiles = Peek(board, "tiles");
		int width = settings.tile_width;
		int[] types = new int[tiles.length];
		for (int index = 0; index < tiles.length; index++)
			types[index] = tiles[index].type;
		int[] best = null;
		for (int from = 0; from < tiles.length; from++)
			for (int to : new int[] {from + 1, from + width})
			{
				if (to >= tiles.length || (to == from + 1 && to % width == 0) || types[from] == types[to]
						|| types[from] >= settings.tile_type_count || types[to] >= settings.tile_type_count)
					continue;
				int[] swapped = types.clone();
				swapped[from] = types[to];
				swapped[to] = types[from];
				boolean line = Line(swapped, from, width) || Line(swapped, to, width);
				if (line == lines && (best == null || !lines || Count(board, types[to]) > Count(board, types[best[1]])))
					best = new int[] {from, to};
			}
		return best;
	}

	/** Swipes from one tile to its neighbour through the game's own touch path. */
	static void Swipe(Launcher launcher, int[] move) throws Exception
	{
		Tile[] tiles = Peek(Board(launcher), "tiles");
		launcher.Swipe(tiles[move[0]].rect.centerX(), tiles[move[0]].rect.centerY(), tiles[move[1]].rect.centerX(), tiles[move[1]].rect.centerY());
	}

	private static int Count(Board board, int type)
	{
		return board.tile_score[type];
	}

	private static boolean Line(int[] types, int index, int width)
	{
		int x = index % width, y = index / width, run = 1;
		for (int k = x - 1; k >= 0 && types[y * width + k] == types[index]; k--) run++;
		for (int k = x + 1; k < width && types[y * width + k] == types[index]; k++) run++;
		if (run >= 3)
			return true;
		run = 1;
		for (int k = y - 1; k >= 0 && types[k * width + x] == types[index]; k--) run++;
		for (int k = y + 1; k < types.length / width && types[k * width + x] == types[index]; k++) run++;
		return run >= 3;
	}
}
