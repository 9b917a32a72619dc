package com.priririx.squirrelfree;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.priririx.squirrelfree.helpers.AudioPlayer;
import com.priririx.squirrelfree.helpers.GameSettings;
import com.priririx.squirrelfree.helpers.GradientButton;
import com.priririx.squirrelfree.helpers.ScreenWipe;
import com.priririx.squirrelfree.helpers.TextHelper;
import com.priririx.squirrelfree.helpers.TouchEvent;
import com.priririx.squirrelfree.table.Background;
import com.priririx.squirrelfree.table.Board;
import com.priririx.squirrelfree.table.Clock;
import com.priririx.squirrelfree.table.GameOver;
import com.priririx.squirrelfree.table.HintBox;
import com.priririx.squirrelfree.table.LevelBoard;
import com.priririx.squirrelfree.table.Menu;
import com.priririx.squirrelfree.table.ScoreBoard;
import com.priririx.squirrelfree.table.SquirrelPopper;
import com.priririx.squirrelfree.table.SquirrelRunner;
import com.priririx.squirrelfree.table.Tile;

/*
 *	This is the Table class.  This is the main class for the game. It sits
 *	directly on the SurfaceView. This class basically just calls other
 *	classes to do all the work of running the game, and it passes touch
 *	events to those classes so they can do their work.
*/

public class Table extends SurfaceView implements SurfaceHolder.Callback {
	// Variables
	private RenderThread thread;
	private MediaPlayer musicplayer;
	public Rect rect = new Rect();
	public boolean paused = false;
	public boolean quitting = false;
	public boolean ready = false;
	public boolean destroyed = false;
	public boolean killboard = false;
	public boolean showhint = false;
	public boolean firstlevel = true;
	public boolean closetable = false;
	public boolean closetable_killparent = false;
	public boolean needshutdown = false;
	public boolean needsreset = false;
	public boolean haltrender = false;
	public int haltrenderdelay = 0;
	
	private int level = 0;
	private int musicposition = 0;
	
	private Background background;
	private Board board;
	private LevelBoard levelboard;
	private ScoreBoard scoreboard;
	private Clock clock;
	private HintBox hintbox;
	private Menu menu;
	private Menu menu_settings;
	private GameOver gameover;
	private ScreenWipe wipe;
	private TouchEvent touch;
	private SquirrelPopper squirrelpopper;
	private SquirrelRunner squirrelrunner;
	private GameSettings settings;
	private AudioPlayer audioplayer;
	
	
	// Shared with the game
	private Resources resources;
	private String gametype;
	private DisplayMetrics displaymetrics = new DisplayMetrics();
	private Typeface board_main_font;
	
	
	// Temp
	int t_int = 0;
	Paint paint_text = new Paint();
	
	
	// Other Refs
	private Game parent;
	
	
	// Constants
	private final static int RENDER_HALT_DELAY = 1000;
	
	
	
	
	// Constructor
	public Table(Game set_parent, String set_gametype) {
		super(set_parent);
		
		parent = set_parent;
		gametype = set_gametype;
		
		// register our interest in hearing about changes to our surface
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		getHolder().addCallback(this);
	}
	
	
	// Methods
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Start thread up
		StartThread();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Do nothing
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Do nothing
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Trap touch event
		if(ready) {
			// touch is only created in Build, so events before then are dropped. Returning true
			// keeps the rest of each gesture coming to this view.
			touch.Event(event);
		}
		
		
		// Done
		return true;
	}
	
	/**
	 * Runs once from Update on the render thread, after the surface has a size, so getWidth and
	 * getHeight give the real screen. It must finish before ready is set, because Update, Render
	 * and onTouchEvent all read ready to know the objects exist.
	 */
	synchronized public void Build() {
		touch = new TouchEvent();
		resources = getResources();
		parent.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		settings = new GameSettings(gametype, resources, displaymetrics.densityDpi);
		settings.LoadPrefs(parent);
		
		audioplayer = new AudioPlayer(getContext());
		audioplayer.SetPop(R.raw.pop);
		audioplayer.SetCheer(R.raw.cheer);
		audioplayer.SetSad(R.raw.aww);
		
		// The sound player is handed to Tile and SquirrelPopper through static setters, so it is
		// shared by every tile and popper.
		Tile.setSound(audioplayer);
		SquirrelPopper.setSound(audioplayer);
		
		
		// Build menu
		String [] t_string = {"Resume", "Options", "How to Play", "Quit"};
		menu = new Menu(settings, resources, t_string, false);
		t_string = new String[] {"Sound: ", "Music: ", "Score Popups: ", "Back"};
		menu_settings = new Menu(settings, resources, t_string, false);
		
		
		// Build game stuff
		squirrelpopper = new SquirrelPopper(settings, resources);
		squirrelrunner = new SquirrelRunner(settings, resources);
		board = new Board(settings,resources, squirrelpopper, squirrelrunner);
		levelboard = new LevelBoard(settings, resources);
		clock = new Clock(settings, resources);
		hintbox = new HintBox(settings, resources);
		scoreboard = new ScoreBoard(settings);
		
		
		// Build background
		background = new Background(settings.color_background_light, settings.color_background_dark, 10);
		
		
		// Build wipe
		wipe = new ScreenWipe();
		
		
		// Build game over
		gameover = new GameOver(parent, settings, "Quit", "Replay", "One moment ...", "Local Scores", "Worldwide Scores");
		
		
		// Setup text
		paint_text.setColor(Color.BLACK);
		paint_text.setTextAlign(Paint.Align.CENTER);
		
		board_main_font = Typeface.createFromAsset(resources.getAssets(), "fonts/ARNORG__.TTF");
		TextHelper.setFont(board_main_font);
		
		
		// Resize things based on screen width/height
		rect.set(0, 0, this.getWidth(), this.getHeight());
		
		background.Resize(rect);
		// The level board takes the bottom 100 pixels. The clock and hintbox take a top strip of
		// the same height, and the board fills the space between. For example, on an
		// 800-pixel-tall screen with a 100-pixel level board, the board spans 100 to 700.
		levelboard.Resize(rect.left, rect.bottom - 100, rect.right, rect.bottom);
		hintbox.Resize(rect.left, rect.top, rect.right, rect.top + levelboard.rect.height());
		clock.Resize(rect.left, rect.top, rect.right, rect.top + levelboard.rect.height());
		// The scoreboard sits between the hintbox width and the right edge less that width, in the
		// lower half of the top strip.
		scoreboard.Resize(hintbox.rect.width(), hintbox.rect.height()/2, rect.right - hintbox.rect.width(), hintbox.rect.height());
		board.Resize(rect.left, rect.top + clock.rect.height(), rect.right, rect.bottom - levelboard.rect.height());
		squirrelpopper.Resize(board.rect.left, board.rect.top,
			board.rect.right, board.rect.bottom + levelboard.background_offset);
		squirrelrunner.Resize(board.rect.left, board.rect.top, board.rect.right, board.rect.top + board.TileHeight());
		// The runner only starts on a new game, at three quarters of the board height.
		if(firstlevel) {
			squirrelrunner.Start(0, (int) (board.rect.height() * 0.75));
		}
		menu.Resize(rect.left, rect.top, rect.right, rect.bottom, 5);
		menu_settings.Resize(rect.left, rect.top, rect.right, rect.bottom, 5);
		
		
		
		// Prepare wipe
		wipe.FadeAway(350.0F);
		
		
		// Resize gameover menu
		gameover.Resize(rect.left, rect.top, rect.right, rect.bottom, 5);
		
		
		// Prepare other vars
		haltrender = false;
		haltrenderdelay = 0;
		
		
		// Get menus ready
		menu_settings.ToggleButton(0, "On", "Off", settings.Sound());
		menu_settings.ToggleButton(1, "On", "Off", settings.Music());
		menu_settings.ToggleButton(2, "On", "Off", settings.Popups());
		


		// Prepare musicplayer
		musicposition = 0;
		musicplayer = MediaPlayer.create(getContext(), R.raw.music_game);
		musicplayer.setLooping(true);
		musicplayer.seekTo(musicposition);
		if (!paused) {
			if (settings.Music()) {
				musicplayer.start();
			}
		}

				
		// Done
		ready = true;
	}
	
	synchronized public void Update(){
		// If stuff is destroyed, do nothing
		if(destroyed){
			// Do nothing
		}
		// One-time table build
		else if(!ready){
			// Build is deferred to here so it runs after the surface exists; Update does nothing
			// else on that pass.
			Build();
		}
		// Standard logic
		else{
			touch.Update();
			
			audioplayer.Update();
			
			// While a wipe is running, no game logic runs. This also means a close requested by
			// ShutDown is only handled after its fade-in has finished covering the screen.
			if(wipe.active){
				wipe.Update();
				background.Update();
			}
			else if(closetable){
				if(closetable_killparent){
					// Waits for the parent to finish any pending request before quitting. Setting
					// destroyed makes every later Update and Render do nothing.
					if(!parent.isWaiting()){
						// Set vars
						ready = false;
						needshutdown = false;
						needsreset = false;
						closetable = false;
						destroyed = true;
						
						// Shutdown activity
						parent.QuitRequest();
					}
				}
				else{
					// Reset, not killing parent
					Reset();
				}
			}

			else{
				// Either game over, or not game over
				if(gameover.open) {
					// Check if the user has requested a retry
					if(gameover.RequestingRetry()){
						// Request a retry from the parent
						parent.RequestRetry();
					}

			        // Check if the user has requested a score submit
				if(gameover.RequestingSaveScoreOnline()){
	                    // Request a score save
	                    parent.RequestScores(gameover.RequestingSaveScoreOnlineData());
	                }


					// Check the retry progress
					if(gameover.WaitingRetry()){
						if(!parent.WaitingRetry()){
							gameover.DoneRetry(parent.DoneRetry());
						}
					}
					else if(gameover.WaitingInitials()){
						if(!parent.WaitingInitials()){
							gameover.DoneInitials(parent.DoneInitials().Initials(), parent.DoneInitials().OnlineOkay());
							
							// Ask the parent to show the nag
							parent.RequestNag();
						}
					}
					else{

		                //Check the score-save progress
		                if((gameover.WaitingSaveScoreOnline()) && (!parent.WaitingScores())){
		                    gameover.DoneSaveScoreOnline(parent.DoneScores());
		                }


						// Standard usage
						gameover.Touch(touch);
						
						if(gameover.isQuitPressed()){
							gameover.Close();	
							parent.TrackEvent("Game", "Natural Quit", gametype, 0);
						}
						
						// needsreset always holds the latest choice, so ShutDown(needsreset)
						// replays the game if Replay was pressed and quits the activity otherwise.
						if(gameover.isResetPressed()){
							gameover.Close();
							
							needsreset = true;
							
							parent.TrackEvent("Game", "Replay", gametype, 0);
						}
						else{
							needsreset = false;
						}
					}
					gameover.Update();
				}
				// Check if game is over and it needs to shutdown
				else if(needshutdown) {
					// Reached only after the game-over screen has closed, because the
					// gameover.open branch is checked first.
					ShutDown(needsreset);
				}
				// Check if game over
				else if(board.isDead()) {
					// Open gameover menu
						gameover.Open(gametype, scoreboard.score, board.MaxChains(), scoreboard.level);

					// Check to capture the initals
					if(gameover.WaitingInitials()){
						parent.RequestInitials(gameover,"Game","Gameover",gametype,0);
					}
					
					// Set in the same pass that opens the game-over screen, so the shutdown waits
					// for it to close.
					needshutdown = true;
				}
		
		
				// Update menu
				menu.Touch(touch);
				if(menu.isPressed()){
					// Switch on the button pressed
					t_int = menu.whichPressed();
					switch(t_int){
						// Resume
						case 0:
							if(paused){
								Resume();
							}
							break;
						
						// Settings
						case 1:
							menu.SlideClose();
							menu_settings.SlideOpen();
							
							parent.TrackEvent("Menus", "Settings", "In-game", 0);
							break;
						
						// How to play
						case 2:
							parent.HelpRequest("play", "Menus", "Help", "In-game", 0);
							// Help opens outside this view, so the button is unhighlighted here by
							// hand.
							menu.UnhighlightButton(2);
							break;
						
						// Quit
						case 3:
							ShutDown(false);

							parent.TrackEvent("Menus", "Quit", "In-game", 0);
							parent.TrackEvent("Game", "Menu Quit", gametype, 0);
							break;
						
						// Failsafe (shouldn't be triggered)
						default:
							break;
					}
					
					// Any menu press clears the halt so the menu change gets drawn.
					haltrender = false;
					haltrenderdelay = 0;

				}
				menu_settings.Touch(touch);
				if(menu_settings.isPressed()){
					// Switch on the button pressed
					t_int = menu_settings.whichPressed();
					switch(t_int){
						// Sound
						case 0:
							settings.ToggleSound();

							if(settings.Sound()){
								parent.TrackEvent("Menus", "Sound On", "In-game", 0);
							}
							else{
								parent.TrackEvent("Menus", "Sound Off", "In-game", 0);
							}
							break;
						
						// Music
						case 1:
							settings.ToggleMusic();
							
							if(settings.Music()){
								parent.TrackEvent("Menus", "Music On", "In-game", 0);
							}
							else{
								parent.TrackEvent("Menus", "Music Off", "In-game", 0);
							}
							break;
						
						// Score popups
						case 2:
							settings.TogglePopups();
							
							if(settings.Popups()){
								parent.TrackEvent("Menus", "Popups On", "In-game", 0);
							}
							else{
								parent.TrackEvent("Menus", "Popups Off", "In-game", 0);
							}
							break;
						
						// Back
						case 3:
							menu_settings.SlideClose();
							menu.SlideOpen();
							break;
						
						// Failsafe (shouldn't be triggered)
						default:
							break;
					}
							
					haltrender = false;
					haltrenderdelay = 0;

				}
				
				menu.Update();
				menu_settings.Update();
					
				
				// Update things if not paused
				if(paused){
					// Increase the render delay
					if(!haltrender){
						haltrenderdelay++;
					}
					if(haltrenderdelay > RENDER_HALT_DELAY){
						haltrender = true;
						haltrenderdelay = 0;
					}
				}
				else{
					background.Update();
						if(!gameover.open){
							// Update squirrel rain
							squirrelpopper.Update();
							
							// Update clock
							clock.Touch(touch);
							if(clock.isPressed()){
								Pause();
							}
							clock.Jog(board.TilesCleared());
							clock.Update();
							killboard = clock.isTimeout();
							
							// Clock/board warnings
							if(clock.isWarning()){
								if(!Tile.isWarned()){
									Tile.Warn();
								}
							}
							else if(Tile.isWarned()){
								Tile.unWarn();
							}
							
							
							// Update hintbox
							hintbox.Touch(touch);
							if(hintbox.Hint()){
								Hint();
							}
							if(board.BonusHint()){
								hintbox.AddHint();
							}
							hintbox.Update();
							
							
							// Update board
							if(board.isBusy() && !clock.isPauseTime()){
								clock.PauseTime();
							}
							if(board.isBusy() && !hintbox.isPaused()){
								hintbox.Pause();
							}
							if(clock.isPauseTime() && !board.isBusy()){
								clock.ResumeTime();
							}
							if(hintbox.isPaused() && !board.isBusy()){
								hintbox.Resume();
							}
							
							
							// Check if board needs to be killed
							if(killboard){
								// Level goes back to 1 when time runs out, and killboard is
								// cleared so the board dies only once.
								level = 1;
								clock.Kill();
								hintbox.Kill();
								board.Die("Time Up!");
								levelboard.Die();
								killboard = false;
							}
							
							// Reveal any hints
							if(showhint){
								board.HintPossibleClears();
								showhint = false;
							}
							
							
							// If we just started a new game, reset to 1
							if(firstlevel){
								level = 1;
								if (settings.game_title.length()>0) {
									board.Level(settings.game_title, settings.game_subtitle, false);
								} else {
									board.Level(level, false);
								}
								firstlevel = false;
							}
							
							
							// Level up?  But don't update the level if the board is dead.
							if((levelboard.levelup)&&(!board.holdscore)){
								level++;
								if(level > 99){
									level = 99;
								}
							
								// Get expected score and reset other modules
								board.LevelScores(levelboard.getScorelimit());
								levelboard.Level(level);
								clock.Level(level);
								board.Level(level, "Level Up!", true);
								
								parent.TrackEvent("Game", "Level Up", gametype, level);
							}
							
							// Update board
							board.Touch(touch);
							board.Update();
							if(board.isAlive()){
								levelboard.Update(board.tile_score);
								scoreboard.Update(board.ScoreEarned(), board.LevelEarned());
							}
					}
				}
			}
				
				
		}
	}
	
	synchronized public void Render(Canvas canvas) {
		if(ready && !destroyed && !haltrender){
			// Render background, board, popper, and runner
			background.Render(canvas);
			board.Render(canvas);
			squirrelpopper.Render(canvas);
			board.RenderEffects(canvas);
			squirrelrunner.Render(canvas);
			
			// Render the rest, but don't render the scoring stuff if gameover is scrolling off
			if(gameover.release){
				clock.Render(canvas);
				hintbox.Render(canvas);
				scoreboard.Render(canvas);
				levelboard.Render(canvas);
			}
			
			// Dim the screen if paused
			if(paused){
				// Draws a translucent black layer over the game while paused.
				canvas.drawColor(0xAA000000);
			}
			
			// Render gameover menu
			gameover.Render(canvas);
			
			// Render menu last so it's on top
			menu.Render(canvas);
			menu_settings.Render(canvas);
			
			
			
			// Render wipe
			wipe.Render(canvas);
		}
	}
	
	public void HintPress() {
		hintbox.HintPress();
	}
	
	public void Hint() {
		showhint = true;
	}
	
	/**
	 * Does nothing once the game-over screen is open, so the clock can't be paused there.
	 */
	public void Pause(){
		if((!paused)&&(!gameover.open)){
			clock.PauseTime(true);
			menu.Open();
			paused = true;
			
			// Restart the haltdelay
			haltrenderdelay = 0;

			// Pause music (only if the musicplayer is not null, which can happen if you pause before it is initially built)
			if((musicplayer != null) && (musicplayer.isPlaying())) {
				musicplayer.pause();
			}
		}
	}
	
	public void Resume(){
		// Check gameover open before pause, in case pause was taken before gameover and
		// resume was pressed after, still taking time into accord.
		if((paused)&&(!gameover.open)){
			// Get out of the settings menu first
			if(menu_settings.open){
				menu_settings.SlideClose();
				menu.SlideOpen();
				haltrender = false;
				haltrenderdelay = 0;
			}
			else{
				clock.ResumeTime();
				menu.Close();
				paused = false;
				haltrender = false;
				
				// Resume music (only if the musicplayer is not null, which can happen if you try to resume before it is initially built)
				if((musicplayer != null) && (settings.Music())) {
					musicplayer.start();
				}
			}
		}
	}
	
	public void ShutDown(boolean needsreset){
		haltrender = false;
		closetable = true;
		closetable_killparent = !needsreset;
		wipe.FadeIn(350.0F);
	}
	
	/**
	 * Sets firstlevel so the next Update restarts at level 1. The panels are updated here so they
	 * show reset values before the wipe fades away.
	 */
	public void Reset(){
		// Reset all variables
		killboard = false;
		showhint = false;
		firstlevel = true;
		closetable_killparent = false;
		level = 0;
		needshutdown = false;
		needsreset = false;
		closetable = false;
		
		// Reset all objects
		levelboard.Reset();
		scoreboard.Reset();
		clock.Reset();
		board.Reset();
		hintbox.Reset();
		gameover.Reset();
		
		// Update objects
		clock.Update();
		hintbox.Update();
		levelboard.Update(board.tile_score);
		scoreboard.Update(board.ScoreEarned(), board.LevelEarned());
		
		// Fade away screen wipe
		wipe.FadeAway(350.0F);
		
		// Finished
		ready = true;
	}
	
	
	
	
	// Utility
	public void StartThread(){
		// Starts the thread.  This should be done when the previous
		// thread has been stopped and there are objects to run.
		
		thread = new RenderThread(getHolder(), this);
		thread.startThread();
		
		haltrender = false;
		destroyed = false;


		// settings is null on the first surface creation, so Build creates the music then. On
		// later creations the player is remade and resumes at the saved position.
		if (settings != null) {
			// Prepare musicplayer
			musicplayer = MediaPlayer.create(getContext(), R.raw.music_game);
			musicplayer.setLooping(true);
			musicplayer.seekTo(musicposition);

			if (!paused) {
				if (settings.Music()) {
					musicplayer.start();
				}
			}
		}
	}
	
	/**
	 * Saves the music position, releases the player and marks the table destroyed, so Update and
	 * Render do nothing until StartThread. Unless the parent is finishing, the game is paused so
	 * it comes back on the pause menu. It locks like Update, so the player is not released in the
	 * middle of an update.
	 */
	synchronized public void StopThread(boolean isparentfinish){
		if(musicplayer != null) {
			// Remember the music position and release the player
			musicposition = musicplayer.getCurrentPosition();
			musicplayer.release();
		}
		
		thread.stopThread(isparentfinish);
		musicplayer = null;
		destroyed = true;
		
		if((!isparentfinish)&&(!paused)){
			// Safe with musicplayer already null, because Pause checks for null.
			Pause();
		}
	}

	public void DestroyResources(){
		// Destroy
		background.Destroy();
		board.Destroy();
		levelboard.Destroy();
		scoreboard.Destroy();
		clock.Destroy();
		hintbox.Destroy();
		squirrelpopper.Destroy();
		squirrelrunner.Destroy();
		menu.Destroy();
		menu_settings.Destroy();
		gameover.Destroy();

		// Clear caches and palette
		GradientButton.clearCache();
		Tile.setPalette(null);
	}
}
