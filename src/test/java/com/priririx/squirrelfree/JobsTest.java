/*
 * Plays the app end to end under Robolectric through a Launcher that starts activities, taps,
 * presses keys, clicks dialog buttons and records what happened as lines in seen, such as dialog
 * texts, started intents, activity starts and tracker events. Helpers build on it: Title waits
 * past start-up, Game starts a mode and waits in Ready for a still board, Play swipes one move,
 * and TimeUp lets a started clock run out to the game-over screen. Peek reads named fields of the
 * title, table, board and game-over objects to check state that the screen does not show.
 */
package com.priririx.squirrelfree;

import static com.priririx.squirrelfree.Player.Board;
import static com.priririx.squirrelfree.Player.Move;
import static com.priririx.squirrelfree.Player.Peek;
import static com.priririx.squirrelfree.Player.Playing;
import static com.priririx.squirrelfree.Player.Saw;
import static com.priririx.squirrelfree.Player.Row;
import static com.priririx.squirrelfree.Player.Swipe;
import static com.priririx.squirrelfree.Player.WaitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.priririx.squirrelfree.table.Board;
import com.priririx.squirrelfree.table.Clock;
import com.priririx.squirrelfree.table.GameOver;
import com.priririx.squirrelfree.table.HintBox;
import com.priririx.squirrelfree.table.LevelBoard;
import com.priririx.squirrelfree.table.LogoScreen;
import com.priririx.squirrelfree.table.Menu;
import com.priririx.squirrelfree.table.OnlineScoreRequest;
import com.priririx.squirrelfree.table.Tile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * One test for each job of the program, played from the start as a player plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest
{
	/**
	 * One launcher per test; Leave finishes its activity after each test that got as far as
	 * starting one.
	 */
	private final Launcher launcher = new Launcher();

	@After
	public void Leave() throws Exception
	{
		if (launcher.activity != null)
			launcher.Finish();
	}

	private Title Title() throws Exception
	{
		launcher.Start();
		launcher.Wait(4500);
		return Peek(launcher.activity, "title");
	}

	private Table Game(String mode) throws Exception
	{
		// The mode travels as the intent's mode extra; a Game started without one goes straight
		// back to the title, as the last test checks.
		launcher.Start(new Intent(RuntimeEnvironment.getApplication(), Game.class).putExtra("mode", mode));
		return Ready();
	}

	/** Waits until the running game's table is built and its first fill has settled. */
	private Table Ready() throws Exception
	{
		Table table = Peek(launcher.activity, "table");
		WaitFor(launcher, () -> table.ready && Still(Board(launcher)), 30000);
		return table;
	}

	/** Plays a move, which starts the clock, waits for the board to settle, then lets the time run out. */
	private GameOver TimeUp(Table table, boolean lines) throws Exception
	{
		Play(lines);
		// speed is raised to 20 only for the long wait on the clock and set back to 1 before the
		// dialogs that follow are handled.
		launcher.speed = 20;
		GameOver gameover = Peek(table, "gameover");
		WaitFor(launcher, () -> gameover.open, 600000);
		launcher.speed = 1;
		// The update that opens the screen asks for the initials after it: let its message be handled
		launcher.Frames(2);
		return gameover;
	}

	/** Swipes a move that makes a line, or none, and waits until the board is still or levels up. */
	private void Play(boolean lines) throws Exception
	{
		Board board = Board(launcher);
		int level = board.LevelEarned();
		Swipe(launcher, Move(board, lines));
		// The level is read before the swipe so that a move reaching a new level also ends the
		// wait, even if the board is not yet still.
		WaitFor(launcher, () -> board.LevelEarned() > level || Still(board), 60000);
	}

	private static boolean Still(Board board)
	{
		return !board.isBusy() && !board.holdscore && Tile.countWaiting() + Tile.countSwapping() + Tile.countFalling() == 0;
	}

	/** Types ABC into the initials dialog. */
	private void Initials() throws Exception
	{
		launcher.Type("initials_1", "A");
		launcher.Type("initials_2", "B");
		launcher.Type("initials_3", "C");
	}

	/** Cancels the initials a placing score asks for, and the upgrade offer that follows. */
	private void Dismiss() throws Exception
	{
		// Saw checks the recorded lines for this dialog, so a score that did not place skips both
		// clicks.
		if (Saw(launcher, "dialog New High Score!"))
		{
			launcher.Click("initials_cancel_button");
			launcher.Click("negative");
		}
	}

	// 1
	@Test
	public void LaunchShowsTheLogoThenTheMenuWithMusic() throws Exception
	{
		launcher.Start();
		// After one second the logo is still up; it must then be gone within 5 s and the title
		// music playing within 2 s more.
		launcher.Wait(1000);
		Title title = Peek(launcher.activity, "title");
		LogoScreen logo = Peek(title, "logoscreen");
		assertTrue(logo.showing);
		WaitFor(launcher, () -> !logo.showing, 5000);
		WaitFor(launcher, () -> Playing(title), 2000);
		assertTrue(launcher.seen.contains("tracker page /activiy_title"));
	}

	// 2
	@Test
	public void MenusSlideToTheirSubmenusAndBack() throws Exception
	{
		Title title = Title();
		Menu main = Peek(title, "menu_main");
		Menu classic = Peek(title, "menu_standard");
		Menu special = Peek(title, "menu_special");
		launcher.Tap(240, Row(0));
		launcher.Wait(1500);
		assertTrue(classic.open && !main.open && title.submenu_open);
		// Row 3 of the Classic submenu leads back to the main menu, while the BACK key later
		// closes the Special submenu without finishing the activity.
		launcher.Tap(240, Row(3));
		launcher.Wait(1500);
		assertTrue(main.open && !classic.open && !title.submenu_open);
		launcher.Tap(240, Row(1));
		launcher.Wait(1500);
		assertTrue(special.open);
		launcher.Key("BACK");
		launcher.Wait(1500);
		assertTrue(main.open && !special.open);
		assertFalse(launcher.activity.isFinishing());
	}

	// 3
	@Test
	public void OptionsToggleAndAreKeptAcrossStarts() throws Exception
	{
		Title title = Title();
		launcher.Tap(240, Row(3));
		launcher.Wait(1500);
		// In the settings submenu, Row 0 toggles sound and Row 1 toggles music; popups remain on,
		// and the music change is reported to the tracker.
		launcher.Tap(240, Row(0));
		launcher.Tap(240, Row(1));
		launcher.Wait(200);
		assertFalse(Playing(title));
		android.content.SharedPreferences prefs = launcher.activity.getSharedPreferences("squirrel_prefs", Context.MODE_PRIVATE);
		assertFalse(prefs.getBoolean("setting_sound", true));
		assertFalse(prefs.getBoolean("setting_music", true));
		assertTrue(prefs.getBoolean("setting_popup", true));
		assertTrue(launcher.seen.contains("tracker event Menus/Music Off/Title/0"));

		// A game started from Classic reads the saved choices back in its pause menu, and Music turns on again
		launcher.Key("BACK");
		launcher.Wait(1500);
		launcher.Tap(240, Row(0));
		launcher.Wait(1500);
		launcher.Tap(240, Row(0));
		WaitFor(launcher, () -> launcher.activity instanceof Game, 5000);
		Table table = Ready();
		// Music is off as saved, so the game starts silent until the pause menu turns it on again.
		assertFalse(Playing(table));
		launcher.Key("BACK");
		launcher.Tap(240, Row(1));
		launcher.Wait(1000);
		launcher.Tap(240, Row(1));
		launcher.Tap(240, Row(3));
		launcher.Wait(1000);
		launcher.Key("BACK");
		assertTrue(prefs.getBoolean("setting_music", false));
		assertTrue(Playing(table));
	}

	// 4
	@Test
	public void HowToPlayShowsTheHelpPageUntilDone() throws Exception
	{
		Title();
		launcher.Tap(240, Row(4));
		assertTrue(launcher.seen.contains("dialog file:///android_asset/help/play.html | Done | "));
		// The help page is an asset shown in a dialog whose Done button closes it.
		launcher.Click("Button01");
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	// 5
	@Test
	public void PaidModesShowTheUpgradeOfferAndStartNothing() throws Exception
	{
		Title();
		launcher.Tap(240, Row(1));
		launcher.Wait(1500);
		launcher.Tap(240, Row(0));
		assertTrue(Saw(launcher, "dialog Only Classic modes are available in Squirrel! FREE"));
		launcher.Wait(200);
		// Choosing Zen reports a menu event; the positive button then opens the market page.
		assertTrue(launcher.seen.contains("tracker event Menus/Zen//0"));
		launcher.Click("positive");
		assertTrue(launcher.seen.contains("intent android.intent.action.VIEW market://details?id=com.priririx.squirrel"));

		// A timed mode, and No thanks
		launcher.Key("BACK");
		launcher.Wait(1500);
		launcher.Tap(240, Row(2));
		launcher.Wait(1500);
		launcher.Tap(240, Row(0));
		launcher.Wait(200);
		assertTrue(launcher.seen.contains("tracker event Menus/Timed Mode 1//0"));
		launcher.Click("negative");
		// Declining closes the nag box and leaves the title activity running.
		assertFalse(((RunPoint) launcher.activity).nagbox.isShowing());
		assertTrue(launcher.activity instanceof RunPoint);
	}

	// 6
	@Test
	public void FacebookOpensThePage() throws Exception
	{
		Title();
		// The tap at (443, 37) hits the Facebook button near the title's upper right.
		launcher.Tap(443, 37);
		assertTrue(launcher.seen.contains("intent android.intent.action.VIEW http://www.facebook.com/pages/Squirrel/222663737782936"));
	}

	// 7
	@Test
	public void AClassicModeStartsAGame() throws Exception
	{
		Title();
		launcher.Tap(240, Row(0));
		launcher.Wait(1500);
		launcher.Tap(240, Row(2));
		launcher.Wait(1000);
		// Row 2 of Classic is Master; the board counts 64 live tiles once filled.
		assertTrue(launcher.seen.contains("activity Game mode=master"));
		Table table = Peek(launcher.activity, "table");
		WaitFor(launcher, () -> table.ready && Tile.countAlive() == 64, 10000);
		assertEquals("Master", ((com.priririx.squirrelfree.helpers.GameSettings) Peek(table, "settings")).game_title);
		assertTrue(Playing(table));
	}

	// 8
	@Test
	public void TheFirstSwipeMakesALineThatClearsAndScores() throws Exception
	{
		Game("beginner");
		Board board = Board(launcher);
		long score = board.ScoreEarned();
		Play(true);
		// At level 1 a tile is worth 10, as 10 * level in the next test gives, so a line of three
		// tiles adds at least 30.
		assertTrue(board.ScoreEarned() >= score + 30);
	}

	// 9
	@Test
	public void ClearingTheGoalLevelsUp() throws Exception
	{
		Table table = Game("beginner");
		Board board = Board(launcher);
		for (int move = 0; move < 30 && board.LevelEarned() < 2; move++)
			Play(true);
		// Tiles that clear by themselves after a level-up can fill the next goal before the test looks
		int level = board.LevelEarned();
		assertTrue(level >= 2);
		// The level-up event is tracked from a background task after the board has levelled
		WaitFor(launcher, () -> launcher.seen.contains("tracker event Game/Level Up/beginner/2"), 1000);
		// At level 2 a tile is worth 20 and the score limit is 11; both scale with the level
		// actually reached.
		assertEquals(10 * level, (int) Peek(board, "tile_score_value"));
		assertEquals(9 + level, ((LevelBoard) Peek(table, "levelboard")).getScorelimit());
	}

	// 10
	@Test
	public void AHintMakesAMoveWiggle() throws Exception
	{
		Table table = Game("beginner");
		HintBox hintbox = Peek(table, "hintbox");
		// Chains of the board's first fill may have earned bonus hints
		int hints = Peek(hintbox, "hints");
		// (416, 64) is the hint box on screen; a hint makes at least the three tiles of one move
		// wiggle, and the SEARCH key spends the next hint once they stop.
		launcher.Tap(416, 64);
		launcher.Wait(100);
		assertEquals(hints - 1, (int) Peek(hintbox, "hints"));
		assertTrue(Tile.countHinting() >= 3);
		WaitFor(launcher, () -> Tile.countHinting() == 0, 10000);
		launcher.Key("SEARCH");
		launcher.Wait(100);
		assertEquals(hints - 2, (int) Peek(hintbox, "hints"));
	}

	// 11
	@Test
	public void TheClockRunsOutAndTheGameEnds() throws Exception
	{
		Table table = Game("master");
		Board board = Board(launcher);
		Clock clock = Peek(table, "clock");
		Play(false);
		// Time runs down once the board is still (a rebuild after no moves holds it)
		WaitFor(launcher, () -> (int) Peek(clock, "time_left") < 44500, 10000);
		launcher.speed = 20;
		WaitFor(launcher, clock::isWarning, 600000);
		launcher.Frames(2);
		// Two frames after the warning begins, the tiles are marked warned too.
		assertTrue(Tile.isWarned());
		WaitFor(launcher, board::isDead, 600000);
		// The board dies first, with the Time Up popup, and the game-over screen opens within a
		// second after.
		assertEquals("Time Up!", Peek(Peek(table, "squirrelpopper"), "text"));
		WaitFor(launcher, () -> ((GameOver) Peek(table, "gameover")).open, 1000);
	}

	// 12
	@Test
	public void ThePauseMenuResumesAndQuits() throws Exception
	{
		Table table = Game("normal");
		Clock clock = Peek(table, "clock");
		launcher.Key("BACK");
		// BACK in a game pauses the table and the clock together and opens the pause menu, and the
		// music stops.
		assertTrue(table.paused && clock.isPauseTime() && ((Menu) Peek(table, "menu")).open);
		assertFalse(Playing(table));
		launcher.Wait(1000);
		launcher.Tap(240, Row(0));
		launcher.Wait(500);
		assertFalse(table.paused || ((Menu) Peek(table, "menu")).open);
		assertTrue(Playing(table));
		// (64, 64) is an on-screen pause control; Row 3 of the pause menu quits to RunPoint with
		// skipintro, so the logo does not show.
		launcher.Tap(64, 64);
		assertTrue(table.paused);
		launcher.Wait(500);
		launcher.Tap(240, Row(3));
		launcher.Wait(1500);
		assertTrue(launcher.seen.contains("activity RunPoint skipintro=true"));
		assertTrue(launcher.seen.contains("tracker event Game/Menu Quit/normal/0"));
		assertFalse(((LogoScreen) Peek(Peek(launcher.activity, "title"), "logoscreen")).showing);
	}

	// 13
	@Test
	public void APlacingScoreTakesInitialsAndIsSaved() throws Exception
	{
		Table table = Game("master");
		GameOver gameover = TimeUp(table, true);
		// Each test starts with empty preferences, so the score places first at index 0.
		WaitFor(launcher, () -> launcher.seen.contains("dialog New High Score! | Enter your initials (A-Z): | Also send my score online | Save | Cancel | "), 5000);
		Initials();
		launcher.Click("initials_go_button");
		launcher.Wait(500);
		String saved = launcher.activity.getSharedPreferences("squirrel_scores", 0).getString("master", "");
		assertTrue(saved, saved.startsWith("ABC~" + Board(launcher).ScoreEarned() + "~"));
		assertEquals(0, (int) Peek(gameover, "scoredata_highscoreindex"));
		// After saving, the upgrade offer follows, and its positive button opens the market page.
		assertTrue(Saw(launcher, "dialog Support Squirrel! | 6 more exciting game modes for only 99 cents!"));
		launcher.Click("positive");
		assertTrue(launcher.seen.contains("intent android.intent.action.VIEW market://details?id=com.priririx.squirrel"));
	}

	// 14
	@Test
	public void WorldwideScoresComeFromTheScoreServerAfterARetry() throws Exception
	{
		Table table = Game("master");
		// A score of 999999 is posted straight to the server first so that it heads the worldwide
		// table above ABC.
		new OnlineScoreRequest().Request("master", "ZZZ", "999999", "9", "9");
		GameOver gameover = TimeUp(table, true);
		WaitFor(launcher, () -> Saw(launcher, "dialog New High Score!"), 5000);
		Initials();
		launcher.Click("initials_checkbox");
		String url = OnlineScoreRequest.server_url;
		try
		{
			// The first answer is an error
			OnlineScoreRequest.server_url = url.replace("/scores", "/missing");
			launcher.Click("initials_go_button");
			WaitFor(launcher, () -> Saw(launcher, "dialog No Connection | The worldwide scores could not be reached. Retry? | Retry | Cancel | "), 5000);
		}
		finally
		{
			OnlineScoreRequest.server_url = url;
		}
		launcher.Click("initials_go_button");
		WaitFor(launcher, () -> Peek(gameover, "show_online"), 5000);
		String[] initials = Peek(gameover, "score_initials");
		assertEquals("ZZZ", initials[0]);
		assertEquals("ABC", initials[1]);
		launcher.Click("negative");
		launcher.Tap(240, Row(3));
		// The toggle reads the local table back into the same array held in initials, so its first
		// entry becomes ABC.
		assertFalse((boolean) Peek(gameover, "show_online"));
		assertEquals("ABC", initials[0]);
	}

	// 15
	@Test
	public void ReplayStartsANewRoundInPlace() throws Exception
	{
		Table table = Game("master");
		GameOver gameover = TimeUp(table, false);
		Dismiss();
		launcher.Wait(1000);
		// (179, Row 4) and (301, Row 4) are the Replay and Quit buttons of the game-over screen;
		// Replay keeps the Game activity and starts again at level 1.
		launcher.Tap(179, Row(4));
		WaitFor(launcher, () -> !gameover.open && table.ready && !table.closetable, 5000);
		assertTrue(launcher.activity instanceof Game);
		assertTrue(launcher.seen.contains("tracker event Game/Replay/master/0"));
		WaitFor(launcher, () -> Board(launcher).isAlive() && !Board(launcher).isBusy(), 15000);
		assertEquals(1, Board(launcher).LevelEarned());
	}

	@Test
	public void QuitAtGameOverGoesToTheTitle() throws Exception
	{
		Table table = Game("master");
		TimeUp(table, false);
		Dismiss();
		launcher.Wait(1000);
		launcher.Tap(301, Row(4));
		launcher.Wait(1500);
		assertTrue(launcher.seen.contains("tracker event Game/Natural Quit/master/0"));
		assertTrue(launcher.seen.contains("activity RunPoint skipintro=true"));
	}

	// 16
	@Test
	public void MenusAndModesAreTracked() throws Exception
	{
		Title();
		launcher.Tap(240, Row(3));
		launcher.Wait(300);
		assertTrue(launcher.seen.contains("tracker event Menus/Settings/Title/0"));
	}

	// 17
	@Test
	public void AGameLeftAndResumedComesBackPaused() throws Exception
	{
		Table table = Game("beginner");
		// Going home destroys the table's thread but keeps it paused; returning rebuilds it, still
		// paused with the pause menu open.
		launcher.Home();
		assertTrue(table.paused && table.destroyed);
		launcher.Return();
		assertTrue(table.paused && !table.destroyed);
		assertTrue(((Menu) Peek(table, "menu")).open);
	}

	@Test
	public void AScreenOffPauseRestartsTheThreadOnResume() throws Exception
	{
		Title title = Title();
		PowerManager power = (PowerManager) launcher.activity.getSystemService(Context.POWER_SERVICE);
		// The screen reported off during the pause marks the title destroyed; turning it back on
		// and resuming restores it within three frames.
		shadowOf(power).setIsInteractive(false);
		launcher.controller.pause();
		assertTrue(title.destroyed);
		shadowOf(power).setIsInteractive(true);
		launcher.controller.resume();
		launcher.Frames(3);
		assertFalse(title.destroyed);
	}

	@Test
	public void AGameWithoutAModeOrRecreatedGoesToTheTitle() throws Exception
	{
		launcher.Start(new Intent(RuntimeEnvironment.getApplication(), Game.class));
		launcher.Wait(100);
		// A Game with no mode sends the player to the title with skipintro set, as the first
		// recorded line shows.
		assertEquals("activity RunPoint skipintro=true", launcher.seen.get(0));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Game.class).putExtra("mode", "beginner");
		Bundle saved = new Bundle();
		ActivityController<Game> first = Robolectric.buildActivity(Game.class, intent).create();
		// A Game created again from this saved state finishes at once and starts the title with
		// skipintro.
		first.saveInstanceState(saved);
		Activity second = Robolectric.buildActivity(Game.class, intent).create(saved).get();
		assertTrue(second.isFinishing());
		Intent next = shadowOf(second).getNextStartedActivity();
		assertNotNull(next);
		assertTrue(next.getBooleanExtra("skipintro", false));
	}
}
