package com.priririx.squirrelfree.table;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;

import com.priririx.squirrelfree.helpers.GameSettings;
import com.priririx.squirrelfree.helpers.GradientButton;
import com.priririx.squirrelfree.helpers.TextHelper;
import com.priririx.squirrelfree.helpers.TouchEvent;

import java.text.DecimalFormat;

/**
 * Game-over screen. It ranks the last score against ten saved per mode and asks the caller for
 * initials. It can switch to an online board and draws the table with quit, reset and toggle
 * buttons. Callers poll the Waiting and Requesting methods and answer through the matching Done
 * methods.
 */
public class GameOver extends TextHelper
{
	/*********************************************************************************************/
	// Privates 
	private static final DecimalFormat DF = new DecimalFormat("###,###");
	private static final String SETTINGS_PREF_FILE = "squirrel_scores";
	private static final String SETTINGS_PREF_VER_TAG = "squirrel_scores_version";
	private static final String SETTINGS_PREF_VER = "1.0";
	private static final int MAX_SCORE_HISTORY = 10;
	private static final String CHAR_ESCAPE = "\\";
	private static final String CHAR_DIVIER = "~"; 
	private static final String CHAR_NEWLINE = "^";
	
	private static Paint render_paint = new Paint();	// Rendering
	
	/*********************************************************************************************/
	// Context/Layout
	public boolean ready = false;						// Object ready?
	public boolean open = false;						// Currently shown
	public boolean release = true;						// false from Open until Reset; keeps rendering after Close
	public Rect rect = new Rect();						// the rectangle real-estate of game over
	
	private GameSettings settings = null;						// font graphic styles
	
	/*********************************************************************************************/
	// State Tracking
	private boolean needs_initials = false;
	private boolean needs_retry = false;
	private boolean needs_retry_request = false;
	private boolean needs_onlinescore = false;
	private boolean needs_onlinescore_request = false;

	/*********************************************************************************************/
	// Score Data
	private boolean scoredata_saveonline = false;
	private String scoredata_mode = "";
	private String scoredata_initials = "???";
	private int scoredata_highscoreindex = -1;
	private int scoredata_combo = 0;
	private int scoredata_level = 0;
	private long scoredata_score = 0;
	private boolean show_online = false;
	private String scoredata_offline_cache = null;
	private String scoredata_online_cache = null;

	/*********************************************************************************************/
	// Touches 
	private boolean pressed_quit = false;
	private boolean pressed_reset = false;
	private boolean pressed_boardtoggle = false;
	private boolean pressed_boardtoggle_history = false;
	private boolean pressed_autoscoredownload = false;
	
	/*********************************************************************************************/
	// Button Text
	private String mode_text = "";
	private String boardtoggle_text_waiting = "";
	private String boardtoggle_text_online = "";
	private String boardtoggle_text_offline = "";
	
	/*********************************************************************************************/
	// Score Data
	private String[] score_raw = null;
	private String[] score_chunck = null;
	private String[] score_initials = new String[MAX_SCORE_HISTORY];
	private long[] score_values = new long[MAX_SCORE_HISTORY];
	private int[] score_combos = new int[MAX_SCORE_HISTORY];
	private int[] score_levels = new int[MAX_SCORE_HISTORY];
	
	/*********************************************************************************************/
	// Fontifying
	private Paint left_paint = new Paint();
	private Paint right_paint = new Paint();
	private Paint large_paint = new Paint();
	private Paint medium_paint = new Paint();
	
	/*********************************************************************************************/
	// Layout positions
	private int render_gameover_y = 0;
	private int render_mode_y = 0;
	private int render_scores_y = 0;
	private int render_centered_x = 0;
	private int render_left_x = 0;
	private int render_left_x2 = 0;
	private int render_right_x = 0;
	private int render_scores_height = 0;

	/*********************************************************************************************/
	// Reuseable Temporaries
	private boolean t_bool = false;
	/**
	 * These temporaries are shared by several methods. A loop over t_int must not call another
	 * method that loops on t_int, or the two counters collide.
	 */
	private int t_int = 0;
	private int t_int2 = 0;
	private Rect t_rect = new Rect();
	private String t_string = "";
	
	/*********************************************************************************************/
	// Sub-Objects 
	private SharedPreferences scores = null;
	private SharedPreferences.Editor scores_editor = null;
	private GradientButton button_quit = null;
	private GradientButton button_reset = null;
	private GradientButton button_boardtoggle = null;
	
	/*********************************************************************************************/
	public GameOver(Activity parent, GameSettings set_settings, String quit_name, String reset_name, String boardtoggle_name_waiting, String boardtoggle_name_online, String boardtoggle_name_offline)
	{
		settings = set_settings;
		
		// Initialize
		scores = parent.getSharedPreferences(SETTINGS_PREF_FILE, Context.MODE_PRIVATE);
		scores_editor = scores.edit();
		
		// Graphics
		render_paint.setColor(Color.RED);
		render_paint.setFilterBitmap(true);
		
		// Display Buttons
		GradientButton.setSettings(set_settings);
		button_quit = new GradientButton(quit_name,settings.color_background_menu_light, settings.color_background_menu_dark, settings.color_text_menu_normal, settings.color_text_menu_disabled, settings.color_text_menu_highlight, settings.render_borderwidth*2, settings.color_border_light);
		button_reset = new GradientButton(reset_name,settings.color_background_menu_light, settings.color_background_menu_dark, settings.color_text_menu_normal, settings.color_text_menu_disabled, settings.color_text_menu_highlight, settings.render_borderwidth*2, settings.color_border_light);
		button_boardtoggle = new GradientButton(boardtoggle_name_offline, settings.color_background_menu_light, settings.color_background_menu_dark, settings.color_text_menu_normal, settings.color_text_menu_disabled, settings.color_text_menu_highlight, settings.render_borderwidth*2, settings.color_border_light);
		boardtoggle_text_waiting = boardtoggle_name_waiting;
		boardtoggle_text_online = boardtoggle_name_online;
		boardtoggle_text_offline = boardtoggle_name_offline;			
		
		// Text Stylization
		left_paint.setAntiAlias(true);
		left_paint.setColor(settings.color_text_light);
		// Placeholder size; Open sizes every paint to the layout.
		left_paint.setTextSize(1.0f);
		left_paint.setTypeface(font_typeface);
		left_paint.setShadowLayer(0.1f,0,settings.render_borderwidth,settings.color_shadow);
		left_paint.setTextAlign(Align.LEFT);
		// The copies take left_paint's current settings, so left_paint must be fully set up first.
		right_paint.set(left_paint);
		right_paint.setTextAlign(Align.RIGHT);
		large_paint.set(left_paint);
		large_paint.setTextAlign(Align.CENTER);
		medium_paint.set(large_paint);
		
		// Initialize score display
		for(t_int = 0; t_int < MAX_SCORE_HISTORY; ++t_int)
		{
			score_initials[t_int] = "???";
			score_values[t_int] = 0;
			score_combos[t_int] = 0;
			score_levels[t_int] = 0;
		}
	}
	
	/*********************************************************************************************/
	
	public void Touch(TouchEvent touch)
	{
		if(ready)
		{
			if(open == true)
			{
				// Quit button
				button_quit.Touch(touch);
				// Buttons are tried in order, so one touch presses at most one of them. A touch
				// that none of them takes is cleared.
				if(button_quit.isPressed())
					pressed_quit = true;					
				else
				{
					// Reset Button
					button_reset.Touch(touch);					
					if(button_reset.isPressed())
						pressed_reset = true;
					else
					{
						// Toggle online score data
						button_boardtoggle.Touch(touch);					
						if(button_boardtoggle.isPressed())
							pressed_boardtoggle = true;
						else
							touch.clearEvent();
					}
				}
			}
		}
	}
	
	/*********************************************************************************************/
	
	public void Resize(int x, int y, int x2, int y2, int effectivebuttoncount)
	{
		// Compute rect for quit/reset buttons
		rect.set(x,y,x2,y2);
		// This is the height of one button row below the logo. With a 1000 pixel rect, a 200 pixel
		// logo, 4 buttons and a border of 5: 800/4-5 = 195. effectivebuttoncount must be at least
		// 1.
		t_int2 = (rect.height()-Menu.render_logo_height)/effectivebuttoncount-settings.render_borderwidth;
		t_rect = new Rect(rect.left,Menu.render_logo_height,rect.right,Menu.render_logo_height+t_int2);
		t_rect.inset(t_int2,0);
		// Move to the bottom row, which quit and reset share as halves.
		t_rect.offset(0, t_int2*(effectivebuttoncount-1));
		button_quit.ResizeHalf(t_rect,false);
		button_reset.ResizeHalf(t_rect,true);
		// The board toggle takes the row directly above.
		t_rect.offset(0, -t_int2);
		button_boardtoggle.Resize(t_rect);
		// Touch and Update do nothing until the first Resize.
		ready = true;
	}

	/*********************************************************************************************/
	
	public void Update()
	{
		if(ready == true)
		{					
			// Update Quit & Reset buttons
			button_quit.Update();
			button_reset.Update();
			button_boardtoggle.Update();
			if(pressed_boardtoggle)
			{
				if(show_online)
				{
					show_online = false;
					// Switch to NOT VIEWING online score board
					DecodeScores(scoredata_offline_cache);
					scoredata_highscoreindex = FindScorePlacement(scoredata_initials,scoredata_score,scoredata_combo,scoredata_level);
				}
				else
				{
					// No online board yet: request one, and remember to show it once it arrives.
					if(scoredata_online_cache == null)
					{
						// SHOW ONLINE (NOT PREVIOUSLY DOWNLOADED)
						SaveScoreOnline();
						pressed_boardtoggle_history = true;
					}
					else
					{
						// SHOW ONLIVE (PREVIOUSLY DOWNLOADED)
						show_online = true;						
						DecodeScores(scoredata_online_cache);
						
						// Match current score to list of local high scores
						scoredata_highscoreindex = FindScorePlacement(scoredata_initials,scoredata_score,scoredata_combo,scoredata_level);						
					}
				}
				pressed_boardtoggle = false;
				button_boardtoggle.isHighlighted();
			}
				
			// See if pending an auto online score download
			if(pressed_autoscoredownload)
				if(scoredata_online_cache == null)
				{
					// Waiting for async download of online scores
					button_boardtoggle.ChangeText(boardtoggle_text_waiting);
					// While the download is pending, the toggle shows the waiting text and stays
					// disabled. The final else below belongs to the pressed_autoscoredownload
					// check, not to the cache check.
					button_boardtoggle.Disable();
				}
				else
				{
					// Just downloaded online score, if we previous coming back from an online request plan to view those scores
					if(pressed_boardtoggle_history)
					{
						show_online = true;
						pressed_boardtoggle_history = false;
						DecodeScores(scoredata_online_cache);
						scoredata_highscoreindex = FindScorePlacement(scoredata_initials,scoredata_score,scoredata_combo,scoredata_level);												
					}
					pressed_boardtoggle = false;
					pressed_autoscoredownload = false;
					button_boardtoggle.Enable();
				}
			else
				// Toggle button text to match action its going to do not current view status (which might be hidden due to waiting for async request)
				if(show_online)
					button_boardtoggle.ChangeText(boardtoggle_text_online);
				else
					button_boardtoggle.ChangeText(boardtoggle_text_offline);
		}
	}
	
	/*********************************************************************************************/
	
	public void Render(Canvas canvas)
	{
		// Drawing keeps going after Close until Reset sets release again. Nothing is drawn while
		// initials are pending.
		if(open == true || release == false)
		{
			if(ready == true && needs_initials == false)
			{
				// Draw game mode text
				canvas.drawText(mode_text, render_centered_x, render_gameover_y, large_paint);
				
				// Draw score mode text
				if(show_online && scoredata_online_cache != null)
					canvas.drawText(boardtoggle_text_offline, render_centered_x, render_mode_y, medium_paint);					
				else
					canvas.drawText(boardtoggle_text_online, render_centered_x, render_mode_y, medium_paint);					
				
				// Draw header fields
				canvas.drawText("Init", render_left_x, render_scores_y, left_paint);
				canvas.drawText("Score", render_left_x2, render_scores_y, left_paint);
				canvas.drawText("Best Chain", render_right_x, render_scores_y, right_paint);
			
				// Draw scores
				t_int2 = render_scores_y;
				for(t_int = 0; t_int < MAX_SCORE_HISTORY; t_int++)
				{					
					t_int2 += render_scores_height;
					// The paints are shared by every row, so the highlight colour is set for this
					// row only and restored right after it is drawn.
					if(t_int == scoredata_highscoreindex)
					{
						left_paint.setColor(settings.color_text_special);
						right_paint.setColor(settings.color_text_special);
					}
					canvas.drawText(score_initials[t_int], render_left_x, t_int2, left_paint);
					canvas.drawText(DF.format(score_values[t_int]), render_left_x2, t_int2, left_paint);
					canvas.drawText("x"+Integer.toString(score_combos[t_int]), render_right_x, t_int2, right_paint);
					if(t_int == scoredata_highscoreindex)
					{
						left_paint.setColor(settings.color_text_light);
						right_paint.setColor(settings.color_text_light);
					}
				}
				
				// Draw latest score below the list when it didn't make it into the history
				if(scoredata_highscoreindex == -1)
				{
					// This uses the eleventh slot that Open reserves below the ten rows.
					t_int2 += render_scores_height;
					left_paint.setColor(settings.color_text_special);
					right_paint.setColor(settings.color_text_special);						
					canvas.drawText("***", render_left_x, t_int2, left_paint);
					canvas.drawText(DF.format(scoredata_score), render_left_x2, t_int2, left_paint);
					canvas.drawText("x"+Integer.toString(scoredata_combo), render_right_x, t_int2, right_paint);				
					left_paint.setColor(settings.color_text_light);
					right_paint.setColor(settings.color_text_light);
				}
				
				// Draw Menus
				button_reset.Render(canvas);
				button_quit.Render(canvas);
				button_boardtoggle.Render(canvas);
			}			
		}
	}
	
	/*********************************************************************************************/
	
	public void Open(String mode, long score, int combo, int level)
	{
		int font_size_left = 0;
		int font_size_right = 0;
		
		// Status
		open = true;
		release = false;
		
		// Button
		pressed_quit = false;
		pressed_reset = false;
		pressed_boardtoggle = false;
		
		// Initialize Scoring Variables
		scoredata_initials = "???";
		scoredata_score = score;
		scoredata_combo = combo;
		scoredata_level = level;
		scoredata_mode = mode;	
		
		// Button text
		mode_text = settings.game_title;
		// Forget any board downloaded for an earlier game, so the toggle fetches again.
		scoredata_online_cache = null;
		
		// Read in previous score data
		ReadLocalScores(scoredata_mode);		

		// Initial Highscore placement
		scoredata_highscoreindex = HighScorePlacement(score);
		
		// Needs to prompt for initials?
		if(scoredata_highscoreindex > -1)
			needs_initials = true;
		else
			needs_initials = false;
		
		// Layout game over menu based on space of difference between logo bottom and reset button top
		t_rect.set(button_boardtoggle.rect);
		// The top margin repeats the gap between the quit button's bottom and the screen bottom.
		// The bottom edge sits t_rect.top pixels above the toggle button.
		t_rect.top = rect.top+(rect.bottom-button_quit.rect.bottom);
		t_rect.bottom = button_boardtoggle.rect.top-t_rect.top;
		
		// How much space to reserver for "Game Over" plus min-gap above and below
		render_centered_x = rect.width()/2;
		render_left_x = t_rect.left;
		render_right_x = t_rect.right;
		render_gameover_y = t_rect.top;
		font_size_left = getFontMaxSize("01234567890",t_rect.width(),t_rect.width());
		large_paint.setTextSize(font_size_left);
		render_gameover_y += getFontHeight("9", font_size_left);
		render_mode_y = render_gameover_y+settings.render_borderwidth*2+getFontHeight("9", font_size_left);
		font_size_left = getFontMaxSize("0123456789012345",t_rect.width(),t_rect.width());
		medium_paint.setTextSize(font_size_left);
		render_scores_y = render_mode_y+settings.render_borderwidth*2+getFontHeight("9", font_size_left)*2;
		// Rows are measured from the header baseline. Eleven rows fit below it: ten history rows
		// plus the unplaced latest score. For example, 440 pixels give 40 per row.
		t_rect.top = render_scores_y;

		// How much space to reserve for scores
		render_scores_height = t_rect.height()/(MAX_SCORE_HISTORY+1);
		font_size_right = render_scores_height-settings.render_borderwidth*2;		
		t_string = DF.format(score_values[0])+"   x"+Integer.toString(score_combos[0]);
		// Sized for three initials plus score and chain text across the width, limited to the row
		// height less two borders.
		font_size_left = getFontMaxSize("WWW345678901234567890", t_rect.width(), font_size_right);
		// The score column starts after three W's and two spaces, room for the widest initials.
		render_left_x2 = render_left_x+getFontWidth("WWW  ", font_size_left);
		left_paint.setTextSize(font_size_left);
		right_paint.setTextSize(font_size_left);	
	}

	/*********************************************************************************************/
	
	public boolean isQuitPressed()
	{ 
		// Presses are reported only while the screen is open.
		if(open == false)
			return false;
		return pressed_quit;
	}
	
	/*********************************************************************************************/
	
	public boolean isResetPressed()
	{ 
		if(open == false)
			return false;
		return pressed_reset;
	}
	
	/*********************************************************************************************/
	
	public void Close()
	{
		// We aren't opened
		open = false;
		
		// Reset button
		pressed_quit = false;
		pressed_reset = false;
	}

	/*********************************************************************************************/
	
	public void Destroy()
	{
		// We are no longer ready; the next Resize makes us ready again
		ready = false;
	}
	
	/*********************************************************************************************/
	
	public void SaveScore()
	{
		// Check if this score is a new high score and where it belongs into the list
		t_bool = false;
		t_string = "";
		t_int2 = -1;
		// The whole list is rebuilt. Rows above the first strictly lower score are copied and the
		// current score is written there. Each later row takes the previous row's entry, so the
		// old tenth row falls off. If nothing is beaten, the list is rewritten unchanged.
		for(t_int = 0; t_int < MAX_SCORE_HISTORY; t_int++)
		{
			if(t_bool == false)
			{
				if(scoredata_score > score_values[t_int])
				{
					t_bool = true;
					t_int2 = t_int;						
					t_string += scoredata_initials+CHAR_DIVIER;
					t_string += Long.toString(scoredata_score)+CHAR_DIVIER;
					t_string += Integer.toString(scoredata_combo)+CHAR_DIVIER;
					t_string += Integer.toString(scoredata_level)+CHAR_NEWLINE;
				}
				else
				{
					t_string += score_initials[t_int]+CHAR_DIVIER;
					t_string += Long.toString(score_values[t_int])+CHAR_DIVIER;
					t_string += Integer.toString(score_combos[t_int])+CHAR_DIVIER;
					t_string += Integer.toString(score_levels[t_int])+CHAR_NEWLINE;
				}
			}
			else
			{
				// Shift all remaining scores down one entry
				t_string += score_initials[t_int-1]+CHAR_DIVIER;
				t_string += Long.toString(score_values[t_int-1])+CHAR_DIVIER;
				t_string += Integer.toString(score_combos[t_int-1])+CHAR_DIVIER;
				t_string += Integer.toString(score_levels[t_int-1])+CHAR_NEWLINE;
			}
		}
		scoredata_offline_cache = t_string;
		
		// Save new scores
		scores_editor.putString(scoredata_mode,scoredata_offline_cache);
		// The version tag goes with every save so ReadLocalScores keeps this data.
		scores_editor.putString(SETTINGS_PREF_VER_TAG, SETTINGS_PREF_VER);
		// commit writes synchronously before returning.
		scores_editor.commit();

		// Decode whats actually saved to get score placements right
		DecodeScores(scoredata_offline_cache);		
	}

	/*********************************************************************************************/

	public void SaveScoreOnline()
	{
		// Dropping the cache makes Update treat the board as pending until DoneSaveScoreOnline
		// supplies one.
		scoredata_online_cache = null;
		
		// We are waiting for an online score
		needs_onlinescore = true;
		
		// Need to request a save online score
		needs_onlinescore_request = true;
		
		// REQUEST DOWNLOAD
		pressed_autoscoredownload = true;
	}

	/*********************************************************************************************/
	
	public boolean RequestingSaveScoreOnline()
	{
		boolean score_saveonline_requested = false;
		// This is one-shot: the request is reported once, then cleared.
		if(needs_onlinescore_request)
		{
			// REQUESTING ONLINE SCORE SAVE
			score_saveonline_requested = true;

			// Reset request
			needs_onlinescore_request = false;				
		}
		return score_saveonline_requested;
	}
	
	/*********************************************************************************************/

	public String[] RequestingSaveScoreOnlineData()
	{
		// REQUESTED INFORMATION ABOUT ONLINE SCORE CARD
		if(scoredata_saveonline == true)
			return (new String[] {scoredata_mode,scoredata_initials,Long.toString(scoredata_score),Integer.toString(scoredata_level),Integer.toString(scoredata_combo)});
		else
			// Assuming user doesn't want to save the score online still they might want to grab the high scores
			return (new String[] {scoredata_mode,"","","",""});
	}
	
	/*********************************************************************************************/

	public boolean WaitingSaveScoreOnline()
	{
		return needs_onlinescore;
	}
	
	/*********************************************************************************************/
	
	public void DoneSaveScoreOnline(String raw_score_string)
	{
		// Save online string
		scoredata_online_cache = raw_score_string;

		// An empty string marks a failed download. The cache goes back to null and the toggle is
		// re-enabled so the user can try again. This comparison form does not throw on null.
		if("".equals(scoredata_online_cache))
		{
			// We want to retry?
			needs_retry = true;
			needs_retry_request = true;
			pressed_autoscoredownload = false;
			scoredata_online_cache = null;
			pressed_boardtoggle = false;
			show_online = false;
			
			// Online download failured reset button to try again
			button_boardtoggle.isHighlighted();
			button_boardtoggle.Enable();
		}
		
		// Done waiting for a save online score
		needs_onlinescore = false;				
		needs_onlinescore_request = false;
	}
	
	/*********************************************************************************************/
	
	
	public void ReadLocalScores(String mode)
	{
		// Read in previous score data
		scoredata_offline_cache = scores.getString(mode,null);
		
		// Ensure global version number matches
		t_string = scores.getString(SETTINGS_PREF_VER_TAG, null);
		// A stored list is dropped only when a tag exists and differs. With no tag at all the list
		// is kept.
		if(scoredata_offline_cache != null && t_string != null)
			if(t_string.compareTo(SETTINGS_PREF_VER) != 0)
				// Version didn't match clear the value
				scoredata_offline_cache = null;
		
		// Based on previous cache find list of high scores
		DecodeScores(scoredata_offline_cache);
	}
	
	/*********************************************************************************************/

	public int HighScorePlacement(long score)
	{
		// Initial Highscore placement
		t_string = "";
		t_int2 = -1;
		t_bool = false;
		// Returns the first row the score strictly beats, or -1. Ties rank below equal scores:
		// against 500, 300, 300, 0, a score of 300 gets row 3. A score of 0 never places.
		for(t_int = 0; t_int < MAX_SCORE_HISTORY; t_int++)
		{
			if(t_bool == false)
				if(score > score_values[t_int])
				{
					// This is where this score would be placed in the high score list
					t_bool = true;
					t_int2 = t_int;
				}
		}
		return t_int2;
	}
	
	/*********************************************************************************************/
	
	public int FindScorePlacement(String initials, long score, int combo, int level)
	{
		// Find the lowest-ranked entry that exactly matches this score
		t_string = "";
		t_int2 = -1;
		t_bool = false;
		// Scanning upward returns the lowest-ranked identical record. SaveScore puts a new score
		// below equal ones, so that is the newest of several identical entries.
		for(t_int = MAX_SCORE_HISTORY-1; t_int >= 0; t_int--)
			if(t_bool == false)
				if(initials.compareTo(score_initials[t_int]) == 0 && score == score_values[t_int] && combo == score_combos[t_int] && level == score_levels[t_int])
				{
					t_bool = true;
					t_int2 = t_int;
				}
		return t_int2;
	}
	
	/*********************************************************************************************/

	public void DecodeScores(String raw_scores)
	{
		// Initialize all scores
		for(t_int = 0; t_int < MAX_SCORE_HISTORY; ++t_int)
		{
			score_initials[t_int] = "???";
			score_values[t_int] = 0;
			score_combos[t_int] = 0;
			score_levels[t_int] = 0;
		}

		// Decode if necessary
		if(raw_scores != null)
		{
			// Parse out scores by score delimiter
			score_raw = raw_scores.split(CHAR_ESCAPE+CHAR_NEWLINE);
			
			// Only decode when exactly the expected number of scores is present
			if(score_raw.length == MAX_SCORE_HISTORY)
				for(t_int = 0; t_int < MAX_SCORE_HISTORY; ++t_int)
				{
					score_chunck = score_raw[t_int].split(CHAR_DIVIER);
					score_initials[t_int] = score_chunck[0];
					score_values[t_int] = Long.decode(score_chunck[1]);
					score_combos[t_int] = Integer.decode(score_chunck[2]);
					score_levels[t_int] = Integer.decode(score_chunck[3]);
				}
		}
	
		// Always clean up temporaries
		score_chunck = null;
		score_raw = null;
	}

	/*********************************************************************************************/
	
	public boolean WaitingInitials()
	{
		return needs_initials;
	}
	
	/*********************************************************************************************/
	
	public void DoneInitials(String initials, boolean onlineokay)
	{
		// Record if the user wants online score store
		scoredata_saveonline = onlineokay;
		
		// Save new initials, which might have FAILED to be entered!
		if(initials.length() == 3)
		{
			// Exactly three characters: store the score and, if allowed, send it online.
			scoredata_initials = initials;
			SaveScore();
			if(scoredata_saveonline)
				SaveScoreOnline();
		}
		else
		{
			// Any other length discards the entry, so nothing is saved and no row is highlighted.
			scoredata_initials = "???";
			scoredata_highscoreindex = -1;
		}
		
		// No longer waiting for new initials
		needs_initials = false;		
	}
	
	/*********************************************************************************************/

	public boolean WaitingRetry()
	{
		return needs_retry;
	}
	
	/*********************************************************************************************/
	
	public void DoneRetry(boolean doretry)
	{
		// A retry replays a toggle press. With no online board cached, the next Update requests a
		// new download.
		if(doretry)
		{
			// User decided to try to download again, re-enter the download path
			pressed_boardtoggle = true;
		}
		
		needs_retry = false;
	}
	
	/*********************************************************************************************/

	public boolean RequestingRetry()	
	{
		boolean return_value = false;
		
		// This is one-shot, like RequestingSaveScoreOnline.
		if(needs_retry_request)
		{
			return_value = true;
			needs_retry_request = false;
		}
		
		return return_value;
	}
	
	/*********************************************************************************************/
	
	public void Reset()
	{
		// Rest Data
		release = true;
		// All request and press flags are cleared so a pending download or retry does not carry
		// into the next game.
		scoredata_mode = "";
		scoredata_initials = "???";
		scoredata_highscoreindex = -1;
		scoredata_combo = 0;
		scoredata_level = 0;
		scoredata_score = 0;
		scoredata_online_cache = null;
		scoredata_saveonline = false;
		show_online = false;
		
		// Reset button
		pressed_quit = false;
		pressed_reset = false;
		pressed_boardtoggle = false;
		pressed_autoscoredownload = false;

		// Reset request states
		needs_retry = false;
		needs_initials = false;
		needs_onlinescore = false;
		needs_onlinescore_request = false;
		
		button_quit.isHighlighted();
		button_reset.isHighlighted();
		button_boardtoggle.isHighlighted();
		button_boardtoggle.ChangeText(boardtoggle_text_offline);
		button_boardtoggle.Enable();
	}
	
	/*********************************************************************************************/
}
