package com.priririx.squirrelfree.table;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.priririx.squirrelfree.helpers.AudioPlayer;
import com.priririx.squirrelfree.helpers.GameSettings;
import com.priririx.squirrelfree.helpers.TextParticle;

/**
 * All tiles share the static palette, paint, settings and state counters. setSettings must be
 * called before any tile is built, because the constructor reads settings.
 */
public class Tile 
{
	// The tile's type, and also it's x and y board coordinates
    public int type, x, y;
    
    // The speed that all tiles move/animate at
    private static int animation_speed = 5;
    
    // counters for the game to read how many tiles are in which state on the board
    static private int count_alive = 0;
    static private int count_dead = 0;
    static private int count_resetting = 0;
    static private int count_waiting = 0;
    static private int count_swapping = 0;
    static private int count_dying = 0;
    static private int count_falling = 0;
    static private int count_hinting = 0;
    static private int count_bombs = 0;
    static private int count_wilds = 0;
    
    // Size of fonts used by text particles
    static private int font_size = 1;
    
    // The static paint object use to draw the tiles
    private static final Paint paint = new Paint();
    
    // The position of the tiles on the table
    public Rect rect = new Rect();
    
    // Some checks to make sure that the tile has been resized, and making sure that all the needed images are loaded
    private boolean ready = false;
    
    // Alive basically means that the tile is in play
    // Dying means that it is animating it's death
    private boolean alive = false, resetting = false, waiting = false, swapping = false, recentswap = false, dying = false, falling = false, random = false, hinting = false;
    
    // the top position the tile has to reach before the resetting flag is cleared
    private int resetting_break = 0;
    
    // Vanity animations will play grin at random intervals
    private boolean vanity = false;
    
    // Bonus will play the bonus animation used by wilds and bombs
    private boolean bonus = false;
    
    // the board index the tile had before its last move
    private int previous_tile_index = 0;
    
    // left, top, right, bottom
    // the area on the palette that will be used by the tile
    private Rect palette_rect = new Rect();
    
    // these rects are the areas on the table that the palette is rendered into
    // the animation rects are the starting and ending points for position animations
    // the animation_to_rect is were the tile is heading towards
    // in theory, animation_rect is constantly trying to equal animation_to_rect until it comes close enough
    // bonus rect is the render rect moved up by the height of the bonus graphic
    private Rect render_rect = new Rect(), animation_rect = new Rect(), animation_to_rect = new Rect(), bonus_rect = new Rect();
    
    // The frame that this tile is currently showing of the animation
    private int animation_frame = 0;
    
    // Frame period is how often the current frame should change. Delay is used to count up to period, and then tick a frame.
    // Cycles is used by the hints to run for a certain number of cycles, not on any specific animation state
    private int animation_cycles = 0;
    private int animation_frame_delay = 0;
    private int animation_frame_period = 0;
    
    // Hint offset is how much the hint is offset
    private int animation_hint_offset = 0;
    
    // Hint direction is which way to change the hint offset. set to one, -1 for negative
    private int animation_hint_direction = 0;
    
    // Hint amount is how much in pixels the hints may be offset
    private int animation_hint_amount = 1;
    
    // Hint period is how long a hint should last. 
    private int animation_hint_period = 0;
    
    // Bonus cycles count up to period before the bonus finishes
    private int animation_bonus_period = 0;
    private int animation_bonus_cycles = 0;
    
    // random tile is the tile shown while cycling in random mode
    private int animation_random_tile = 0;
    
    // wiggle offset is how much the tile is moving during warn mode
    private int animation_wiggle_offset = 0;
    
    // Which direction, up if 1, down if -1, to continue the wiggle.
    private int animation_wiggle_direction = 1;
    
    // Vanity delay and max is the tile waits before playing the vanity animation
    private int animation_vanity_delay = 0;
    private int animation_vanity_delay_max = 0;
    
    // Bitmap used by the tiles
    private static Bitmap palette;
    private static int palette_dimentions_width, palette_dimentions_height, palette_bonus_height;
    
    static private Bitmap palette_bonus;
    
    // Shared game settings
    private static GameSettings settings;
    
    // Reference to the AudioPlayer from the creating module.
    private static AudioPlayer sound;

    // Reference to the text particle drawn on the same grid as the tiles.
    private TextParticle textparticle;   
    
    // A tile that is not on the board.
    public Tile(boolean offboardtile)
    {
    	// This constructor does not touch the counters or create a text particle, and the tile
    	// stays not ready until Resize.
    	type = 0;
    	x = 0;
    	y = 0;
    }
    
    public Tile(int set_type, int board_x, int board_y)
    {
    	type = set_type;
    	x = board_x;
    	y = board_y;
    	
    	// paint is static, so every constructed tile reconfigures the same shared Paint.
    	paint.setColor(Color.WHITE);
    	paint.setAntiAlias(true);
    	paint.setFilterBitmap(true);
    	
    	textparticle = new TextParticle("", 0, -1);
    	textparticle.setColor( settings.color_text_light );
    	
    	// Set the vanity delay to an unknown amount. It will be set on the reset.
    	animation_vanity_delay_max = 227;
    	// nextInt needs a positive bound. 227 gives delays from 0 to 226 updates.
    	animation_vanity_delay = settings.random.nextInt(animation_vanity_delay_max);
    	
    	// A new tile counts as dead until a Reset makes it alive.
    	count_dead++;
    	
    	// updates to wait between animation frames
    	animation_frame_period = 4;
    	// updates to wait before a hint finishes itself
    	animation_hint_period = 227;
    	// updates to wait before the bonus ends
    	animation_bonus_period = 68;
    }
    
    // Resize board determines the area of the table that the tile should occupy.
    //    Based on the tile x and y, and the rect of the table, this method will set the rect
    public void Resize(Rect board_rect, int tile_dimentions_width, int tile_dimentions_height)
    {
    	// Example: board left 10, tile width 40, x = 2 gives left 90 and right 130.
    	rect.set( 
			board_rect.left + (x * tile_dimentions_width), 
			board_rect.top + (y * tile_dimentions_height), 
			board_rect.left + (x * tile_dimentions_width) + tile_dimentions_width, 
			board_rect.top + (y * tile_dimentions_height) + tile_dimentions_height
		);
    	animation_rect.set(rect);
    	
    	// Set the hint amount to how many pixels should we move left and right before restarting.
    	animation_hint_amount = rect.width() / 15;
    	// so small devices dont get too small of a hint amount after dividing.
    	if(animation_hint_amount < 2)
    		animation_hint_amount = 2;
    	
    	// Once the table had determined the size of the tiles, we can 
    	// start rendering the tiles.... ie: ready to go
    	ready = true;
    }
    
    // Advances the tile's movement and animation state by one step.
    public void Update()
    {
    	// No sense in wasting time on any of these contortions
    	// it just isn't ready.
    	if(ready)
    	{
    		// Text particles always update, even dead ones.
    		textparticle.Update();
    		
    		// Animate if this tile is alive
    		if(waiting != true && alive == true)
    		{
				// Movement handles one axis per update: horizontal distance is closed first, then
				// vertical. Any overshoot snaps the whole rect to animation_to_rect.
				if(swapping == true || falling == true)
				{
					// The resetting flag is cleared once the tile has reached its reset position.
					// The resetter will skip quietly here along if the flag isn't even set.
					_clearReset();
					// Cut down on the code and repetitiveness by moving everything towards the animation_to_rect, instead of using swap/fall/etc flags as abstracts
					// In theory, a tile drops on top and drops away, or swaps from one to another. It shouldn't drop to a new x, or swap to a new y for those animations
					// So for Horizontal X moves, we will just compare X.... for Y drops, we'll just compare Y.
					// Using this method gives us one unified movement, instead of if elseif trees for every animation that we will add
					if(animation_rect.left > animation_to_rect.left)
					{
						animation_rect.left = animation_rect.left-animation_speed;
						animation_rect.right = animation_rect.right-animation_speed;
						// If we traveled right past the intended final stop, then change the rect to the intended rect
						if(animation_rect.left < animation_to_rect.left)
							animation_rect.set(animation_to_rect);
					}
					else if(animation_rect.left < animation_to_rect.left)
					{
						animation_rect.left = animation_rect.left+animation_speed;
						animation_rect.right = animation_rect.right+animation_speed;
						// Check for overshot again, and fix if needed
						if(animation_rect.left > animation_to_rect.left)
							animation_rect.set(animation_to_rect);
					}
					else if(animation_rect.top > animation_to_rect.top)
					{
						animation_rect.top = animation_rect.top-animation_speed;
						animation_rect.bottom = animation_rect.bottom-animation_speed;
						// Check for overshot again, and fix if needed
						if(animation_rect.top < animation_to_rect.top)
							animation_rect.set(animation_to_rect);
					}
					else if(animation_rect.top < animation_to_rect.top)
					{
						animation_rect.top = animation_rect.top+animation_speed;
						animation_rect.bottom = animation_rect.bottom+animation_speed;
						// Check for overshot again, and fix if needed
						if(animation_rect.top > animation_to_rect.top)
							animation_rect.set(animation_to_rect);
					}
					// A tile that fell off the board while dying is now dead
					else if(falling == true && dying == true)
					{
						_clearDying();
						_clearFalling();
						_setDead();
						resetAnimationTools();
					}
					else
					{
						// Reaching the target leaves falling or swapping set and adds waiting. The
						// tile then stays untouchable until FinishWaiting clears all three.
						_setWaiting();
					}
				}
				
				// Bombs play their vanity animation continuously
				if(type == settings.tile_type_special_bomb)
				{
					// With the delay held at 0, a bomb restarts its vanity animation as soon as
					// the previous one ends.
					animation_vanity_delay = 0;
				}

				// Count down to the next vanity animation
	    		if(dying != true && random != true && vanity != true)
	    		{
	    			// The delay counts whole updates, not animation frames.
	    			animation_vanity_delay--;
	    			
	    			if(animation_vanity_delay <= 0)
	    			{
	    				vanity = true;
	    				// reset the vanity delay for the next one. Can't reset to the max, because that wouldn't be random enough
	    				animation_vanity_delay = settings.random.nextInt(animation_vanity_delay_max);
	    			}
	    		}
	    		
	    		// Hints expire after a while.
	    		if(hinting == true && bonus != true)
	    		{
	    			animation_cycles++;
	    			if(animation_cycles >= animation_hint_period)
	    				_clearHinting();
	    		}
	    		
	    		// bonus will hang around for a while
	    		if(bonus == true)
	    		{
	    			animation_bonus_cycles++;
	    			if(animation_bonus_cycles >= animation_bonus_period)
	    				_clearBonus();
	    		}
		    	
	    		// Update frame delay.... dying, hints, etc... all use this
	    		animation_frame_delay++;
	    		// With a period of 4, frame-based effects advance on every fourth update.
	    		if(animation_frame_delay >= animation_frame_period)
	    		{
	    			animation_frame_delay = 0;
	    			
	    			// The frame-based death only runs for a tile that is standing still. A tile
	    			// dying by falling is finished by the movement code instead.
	    			if(dying == true && falling != true && swapping != true)
	    			{
	    				// the first iteration of dying is 0, when we'll do the poof particle
	    				if(animation_frame == 0)
	    				{
		    				// From the first dying frame on, the type is the dying type. Special
		    				// counters were already removed in Die.
		    				type = settings.tile_type_special_dying;
		    				
		    				if(settings.Popups() == true)
		    				{
		    					textparticle.StartSpecial(font_size, 500.0f, rect.left+rect.width()/2, rect.top+rect.height()/2, "nopop");
		    				}
		    			}
	    				
	    				// The frame counter is shared by the vanity and dying animations. Die
	    				// zeroes it first so the death starts at frame 0.
	    				animation_frame++;
	    				// once we've cycled through this animation we can finally be counted as dead
	    				if(animation_frame >= settings.tile_frame_count)
	    				{
	    					_clearDying();
	    					_setDead();
	    				}
	    			}
	    			// If we're not in any other high level cycle, then go ahead and play with warnings and hints
	    			else
	    			{
	    				// Really simple way to wiggle back and forth, just using the one 'warning' boolean.
	    				if(dying != true && swapping != true && ((warning == true && hinting != true) || type == settings.tile_type_special_bomb))
	    				{
	    					// Starting from 0 with direction 1, the offset runs
	    					// 1,1,0,-1,-1,0,1,1,… and takes one step per frame period.
	    					animation_wiggle_offset = animation_wiggle_offset + animation_wiggle_direction;
	    					// once we hit 1, stay at 1 and reverse direction
	    					if(animation_wiggle_offset > 1)
	    					{
	    						animation_wiggle_offset = 1;
	    						animation_wiggle_direction *= -1;
	    					}
	    					// once we hit -1, stay at -1 and reverse direction
	    					if(animation_wiggle_offset < -1)
	    					{
	    						animation_wiggle_offset = -1;
	    						animation_wiggle_direction *= -1;
	    					}
	    				}
	    				else
	    				{
	    					animation_wiggle_offset = 0;
	    				}
	    				

	    				// When hinting cycle through the hint animation.
	    				// Move in the hint direction by one at a time.
	    				// If we pass some magical amount of pixels, switch the hint direction
	    				if(hinting == true)
	    				{
	    					// The offset bounces between -amount and +amount. With amount 4 it
	    					// runs 1,2,3,4,4,3,…,-4,-4,-3,…
	    					animation_hint_offset += animation_hint_direction;
	    					// should the direction be reversed, up or down positive or negative?
	    					if(animation_hint_offset > animation_hint_amount)
	    					{
	    						animation_hint_offset = animation_hint_amount;
	    						animation_hint_direction = animation_hint_direction * -1;
	    					}
	    					if(animation_hint_offset < (0 - animation_hint_amount))
	    					{
	    						animation_hint_offset = 0 - animation_hint_amount;
	    						animation_hint_direction = animation_hint_direction * -1;
	    					}
	    				}

	    				if(vanity == true)
	    				{
	    					animation_frame++;
		    				// once we've cycled through this animation reset the frame counter
		    				if(animation_frame >= settings.tile_frame_count)
		    				{
		    					animation_frame = 0;
		    					// turn off the vanity animation
		    					vanity = false;
		    				}
	    				}
	    				
	    				// Rotate through all the other tiles when showing a randomness.
	    				if(random == true)
	    				{
	    					animation_random_tile++;
	    					// Cycles the preview through types 0 to tile_type_active − 1.
	    					if(animation_random_tile >= settings.tile_type_active)
	    						animation_random_tile = 0;
	    				}
	    			}
	    		}
	    		
	    		// Set the proper palette section
	    		if(random == true && dying != true)
	    		{
	    			// The palette is laid out as one column per tile type and one row per
	    			// animation frame. The random preview always uses row 0.
	    			palette_rect.set( animation_random_tile * palette_dimentions_width, 0, (animation_random_tile * palette_dimentions_width) + palette_dimentions_width, palette_dimentions_height );
	    		}
	    		else if(dying == true && falling != true)
	    		{
	    			palette_rect.set( settings.tile_type_special_dying * palette_dimentions_width, animation_frame * palette_dimentions_height, (settings.tile_type_special_dying * palette_dimentions_width) + palette_dimentions_width, (animation_frame * palette_dimentions_height) + palette_dimentions_height );
	    		}
	    		else
	    		{
	    			palette_rect.set( type * palette_dimentions_width, animation_frame * palette_dimentions_height, (type * palette_dimentions_width) + palette_dimentions_width, (animation_frame * palette_dimentions_height) + palette_dimentions_height );
	    		}

	    		// Adjust the render rect if needed by hinting and wiggling
	    		render_rect.set( 
	    			animation_rect.left+2+animation_hint_offset+animation_wiggle_offset,
	    			animation_rect.top+2+animation_hint_offset+(animation_wiggle_offset*-1), 
	    			animation_rect.right-2-animation_hint_offset-animation_wiggle_offset, 
	    			animation_rect.bottom-2-animation_hint_offset-(animation_wiggle_offset*-1)
	    		);
	    		
	    		// The bonus graphic is drawn directly above the rendered tile, offset by its own
	    		// height.
	    		bonus_rect.set(render_rect);
	    		bonus_rect.offset(0, -palette_bonus_height);
    		}
    	}
    }
    
    // Only render the tile when alive. Effects will fade themselves out when they dont need to be rendered anymore.
    public void Render(Canvas canvas)
    {
    	// Only a tile that is both ready and alive is drawn, and the palette must have been set by
    	// then.
    	if(ready == true && alive == true)
    		canvas.drawBitmap(palette, palette_rect, render_rect, paint);
    }
    
    // Render text particle and overlaid tile effects
    public void RenderEffects(Canvas canvas)
    {
    	if(ready == true)
    	{
    		textparticle.Render(canvas);
    		if(bonus == true)
    			canvas.drawBitmap(palette_bonus, bonus_rect.left, bonus_rect.top, paint);
    	}
    }
    
    // Change the tile type, keeping the special tile counters in step
    public void ChangeType(int set_type)
    {
    	// The counters follow the type change whether or not the tile is alive.
    	if(type == settings.tile_type_special_wild)
    	{
    		count_wilds--;
    		random = false;
    	}
    	if(type == settings.tile_type_special_bomb)
    	{
    		count_bombs--;
    	}
    	
    	type = set_type;
    	
    	if(type == settings.tile_type_special_bomb)
    		count_bombs++;
       	if(type == settings.tile_type_special_wild)
       	{
       		random = true;
       		count_wilds++;
       	}
    }
    
    // Reset the tile to it's origonal position, sliding in from above.
    public void Reset()
    {
    	if(ready == true)
    	{
    		_clearWaiting();
    		_clearSwapping();
    		_clearDying();
    		_clearFalling();
    		_clearHinting();
    		_clearBonus();
   			// _setReset records rect.top as the break point. rect itself is never offset, only
   			// animation_rect, so the break is the final position.
   			_setFalling();
   			_setReset();
   			_setAlive();
			vanity = false;
			resetAnimationTools();
    		animation_to_rect.set(rect);
			animation_rect.set(rect);
    		// Slide in from the top, starting one tile height above the final position
    		animation_rect.offset(0, -1*rect.height());
    	}
    }
    public void Reset(int set_type)
    {
    	if(ready == true)
    	{
    		// Only a live tile's special type was counted, so only then is it removed from the
    		// counters.
    		if(alive == true)
    		{
    			if(type == settings.tile_type_special_wild)
    				count_wilds--;
    			if(type == settings.tile_type_special_bomb)
    				count_bombs--;
    		}
    		type = set_type;
    		
    		// Wilds and bombs arrive showing the bonus graphic.
    		if(type == settings.tile_type_special_wild || type == settings.tile_type_special_bomb)
   				_setBonus();
    		else
    			_clearBonus();
    		
    		_clearWaiting();
    		_clearSwapping();
    		_clearDying();
    		_clearFalling();
    		_clearHinting();
   			_setFalling();
   			_setReset();
   			_setAlive();
    		// random is cleared first and is set again below only for a wild.
    		random = false;
			vanity = false;
			resetAnimationTools();
			animation_to_rect.set(rect);
			animation_rect.set(rect);
    		// Slide in from the top, starting one tile height above the final position
    		animation_rect.offset(0, -1*rect.height());
    		if(type == settings.tile_type_special_bomb)
    			count_bombs++;
       		if(type == settings.tile_type_special_wild)
       		{
       			random = true;
       			count_wilds++;
       		}
    	}
    }
    
    public void Die()
    {
    	Die(0,0,false); // nopop
    }
    public void Die(int the_score, int the_multiplier, boolean playsound)
    {
    	// No Die if waiting, falling, swap, or dying!
    	if(ready == true && alive == true && waiting != true && dying != true && falling != true && swapping != true)
    	{
    		// Remove the various special tile counters
    		if(type == settings.tile_type_special_wild)
    			count_wilds--;
    		if(type == settings.tile_type_special_bomb)
				count_bombs--;
    		random = false;
    		_clearHinting();
    		_clearBonus();
			// Update only plays the frame-based death while the tile is neither falling nor
			// swapping.
			_setDying();
    		resetAnimationTools();
    		// A score of 0 leaves the particle's previous text. A multiplier of 2 or more gives
    		// text such as "150x3".
    		if(the_score > 0)
    		{
    			if(the_multiplier < 2)
    				textparticle.SetString(Integer.toString(the_score));
    			else
    				textparticle.SetString(Integer.toString(the_score) + "x" + Integer.toString(the_multiplier));
    		}
    		if(playsound == true && settings.Sound() == true)
    		{
    			sound.PlayPop();
    		}
    	}
    }

    public void FinishWaiting()
    {
    	if(waiting == true)
    	{
	    	_clearFalling();
	    	_clearSwapping();
	    	_clearRecentSwap();
	    	_clearWaiting();
    	}
    }
    public void FinishFalling()
    {
    	_clearFalling();
    }
    
    // Die by falling off the bottom of the board
    public void DieFalling()
    {
    	// Unlike Die, this is allowed while swapping or falling. The tile becomes dead in Update
    	// once it reaches the target below.
    	if(ready == true && alive == true && waiting != true && dying != true)
    	{
    		// Remove the various special tile counters
    		if(type == settings.tile_type_special_wild)
    		{
    			count_wilds--;
    		}
    		if(type == settings.tile_type_special_bomb)
    		{
				count_bombs--;
    		}
    		_clearHinting();
    		_clearBonus();
			_setDying();
			_setFalling();
    		resetAnimationTools();
    		animation_to_rect.set(rect);
    		// Fall downwards by two tile heights
    		animation_to_rect.offset(0, 2*rect.height());
    	}
    }
    
    public void SwapTo(Rect swapto_rect, int swapto_x, int swapto_y)
    {
    	SwapTo(swapto_rect, swapto_x, swapto_y, true);
    }
    public void SwapTo(Rect swapto_rect, int swapto_x, int swapto_y, boolean set_recentswap)
    {
    	if(ready == true && waiting != true && swapping != true && falling != true && dying != true)
    	{
    		// The logical rect changes at once. Only animation_rect catches up over later updates.
    		rect.set(swapto_rect);
    		animation_to_rect.set(swapto_rect);
    		_setSwapping();
    		if(set_recentswap == true)
    		{
    			_setRecentSwap();
    		}
    		// Example: with tile_width 8, x = 3 and y = 2 give index 19.
    		previous_tile_index = x + (y * settings.tile_width);
    		x = swapto_x;
    		y = swapto_y;
    	}
    }
    
    public void FallTo(Rect fallto_rect, int fallto_x, int fallto_y)
    {
    	// A dying tile may only be moved here if it is also falling, as set by DieFalling.
    	// Clearing waiting lets a tile that has settled fall again.
    	if(ready == true && swapping != true && (dying != true || falling == true) )
    	{
	    	rect.set(fallto_rect);
    		animation_to_rect.set(fallto_rect);
    		_clearWaiting();
	    	_setFalling();
	    	previous_tile_index = x + (y * settings.tile_width);
	    	x = fallto_x;
	    	y = fallto_y;
    	}
    }
    
    // Move the tile to a new position without animating
    public void MoveTo(Rect moveto_rect, int moveto_x, int moveto_y)
    {
    	if(ready == true)
    	{
    		// Only the logical rect changes. animation_rect is left alone, and Update only moves
    		// it while swapping or falling.
    		rect.set(moveto_rect);
	    	previous_tile_index = x + (y * settings.tile_width);
	    	x = moveto_x;
	    	y = moveto_y;
    	}
    }
    
    public void Hint()
    {
    	if(ready == true && alive == true && dying != true && hinting != true)
    	{
    		resetAnimationTools();
    		_setHinting();
    	}
    }
    
    /**
     * This also re-randomises the vanity delay and sets the hint direction to 1, so settings must
     * already be set.
     */
    private void resetAnimationTools()
    {
    	animation_cycles = 0;
    	animation_bonus_cycles = 0;
    	animation_wiggle_offset = 0;
    	animation_hint_offset = 0;
    	animation_hint_direction = 1;
    	animation_frame_delay = 0;
    	animation_frame = 0;
    	animation_vanity_delay = settings.random.nextInt(animation_vanity_delay_max);
    	animation_random_tile = 0;
    }
    
    // Set and clear state flags, keeping the counters in step
    private void _setAlive()
    {
    	// The guards keep each counter changing once per actual state change. Becoming alive moves
    	// the tile from the dead count to the alive count.
    	if(alive != true)
    	{
    		alive = true;
    		count_alive++;
    		count_dead--;
    	}
    }
    private void _setDead()
    {
    	if(alive == true)
    	{
    		alive = false;
    		count_alive--;
    		count_dead++;
    	}
    }
    private void _setReset()
    {
    	if(resetting != true)
    	{
    		resetting_break = rect.top;
    		resetting = true;
    		count_resetting++;
    	}
    }
    private void _clearReset()
    {
    	// The flag stays set until the sliding rect has come down to the recorded top.
    	if(resetting == true && animation_rect.top >= resetting_break)
    	{
    		resetting = false;
    		count_resetting--;
    	}
    }
    private void _setWaiting()
    {
    	if(waiting != true)
    	{
    		waiting = true;
    		count_waiting++;
    	}
    }
    private void _clearWaiting()
    {
    	if(waiting == true)
    	{
    		waiting = false;
    		count_waiting--;
    	}
    }
    private void _setSwapping()
    {
    	if(swapping != true)
    	{
    		swapping = true;
    		count_swapping++;
    	}
    }
    private void _clearSwapping()
    {
    	if(swapping == true)
    	{
    		swapping = false;
    		count_swapping--;
    	}
    }
    private void _setRecentSwap()
    {
    	if(recentswap != true)
    	{
    		recentswap = true;
    	}
    }
    private void _clearRecentSwap()
    {
    	if(recentswap == true)
    	{
    		recentswap = false;
    	}
    }
    private void _setFalling()
    {
    	if(falling != true)
    	{
    		falling = true;
    		count_falling++;
    	}
    }
    private void _clearFalling()
    {
    	if(falling == true)
    	{
    		falling = false;
    		count_falling--;
    	}
    }
    private void _setDying()
    {
    	if(dying != true)
    	{
    		dying = true;
    		count_dying++;
    	}
    }
    private void _clearDying()
    {
    	if(dying == true)
    	{
    		dying = false;
    		count_dying--;
    	}
    }
    private void _setHinting()
    {
    	if(hinting != true)
    	{
    		hinting = true;
    		count_hinting++;
    	}
    }
    private void _clearHinting()
    {
    	if(hinting == true)
    	{
    		hinting = false;
    		// Zeroing the offset puts the tile back at its normal size as soon as the hint ends.
    		animation_hint_offset = 0;
    		count_hinting--;
    	}
    }
    private void _setBonus()
    {
    	if(bonus != true)
    	{
    		bonus = true;
    	}
    }
    private void _clearBonus()
    {
    	if(bonus == true)
    	{
    		bonus = false;
    	}
    }
    
    public boolean Alive()
    {
    	return alive;
    }
    public boolean Dying()
    {
    	return dying;
    }
    public boolean Dead()
    {
    	// A tile whose death animation is still playing does not count as dead.
    	return (alive == false && dying == false);
    }
    public boolean Resetting() {
		return resetting;
	}
    public boolean Touchable()
    {
    	return (alive == true && dying != true && swapping != true && falling != true && waiting != true);
    }
    public boolean Clearable()
    {
    	// A swapped tile that has finished moving (waiting) can be cleared. A falling one cannot.
    	return (alive == true && dying != true && (falling != true && (swapping != true || (swapping == true && waiting == true))));
    }
    public boolean Special()
    {
    	return (type == settings.tile_type_special_wild || type == settings.tile_type_special_bomb);
    }
    public boolean Swapable()
    {
    	return (alive == true && dying != true && swapping != true && falling != true && waiting != true);
    }
    public boolean Fallable()
    {
    	// Unlike Swapable, this also allows waiting and falling tiles.
    	return (alive == true && dying != true && swapping != true);
    }
    public boolean Waiting()
    {
    	return waiting;
    }
    public boolean Swapping()
    {
    	return swapping;
    }
    public boolean RecentSwap()
    {
    	return recentswap;
    }
    public boolean Falling()
    {
    	return falling;
    }
    public boolean Hinting()
    {
    	return hinting;
    }
    public int lastIndex()
    {
    	return previous_tile_index;
    }
    
    // Set the new speed!
    static public void setSpeed(int set_speed)
    {
    	// Speed is in pixels per update. With 0, a moving tile never reaches its target and never
    	// starts waiting.
    	animation_speed = set_speed;
    }
    
    // Set the tile palette and work out the size of a single tile image
    static public void setPalette(Bitmap set_palette)
    {
    	palette = set_palette;
    	if(palette != null)
    	{
	    	// Integer division drops any remainder. Example: a 640-pixel-wide palette with 8 types
	    	// gives 80-pixel columns.
	    	palette_dimentions_width = palette.getWidth() / settings.tile_type_real_count;
	    	palette_dimentions_height = palette.getHeight() / settings.tile_frame_count;
    	}
    }
    static public void setBonusPalette(Bitmap set_palette)
    {
    	palette_bonus = set_palette;
    	if(palette_bonus != null)
    	{
	    	palette_bonus_height = palette_bonus.getHeight();
    	}
    }
    
    // The font size has changed or will change...
    static public void setFontSize( int set_size ) {
    	font_size = set_size;
    }
    
    // Stores a reference to all the loaded settings, so the tiles knows what to do
    static public void setSettings(GameSettings set_settings)
    {
    	// This zeroes the counters, so it should come before tiles are built. Otherwise the dead
    	// count loses the tiles already made.
    	settings = set_settings;
    	count_alive = 0;
        count_dead = 0;
        count_waiting = 0;
        count_swapping = 0;
        count_dying = 0;
        count_falling = 0;
        count_hinting = 0;
        count_bombs = 0;
        count_wilds = 0;
    }
    
    // Stores the audio player used for the pop sound
    static public void setSound(AudioPlayer set_audioplayer)
    {
    	sound = set_audioplayer;
    }
    
    static public int countAlive()
    {
    	return count_alive;
    }
    static public int countDead()
    {
    	return count_dead;
    }
    static public int countWaiting()
    {
    	return count_waiting;
    }
    static public int countBombs()
    {
    	return count_bombs;
    }
    static public int countWilds()
    {
    	return count_wilds;
    }
    static public int countHinting()
    {
    	return count_hinting;
    }
    static public int countDying()
    {
    	return count_dying;
    }
    static public int countSwapping()
    {
    	return count_swapping;
    }
    static public int countFalling()
    {
    	return count_falling;
    }
    
    // Warning makes the tiles wiggle
    static private boolean warning = false;
    /**
     * warning is static, so every tile wiggles together.
     */
    static public void Warn()
    {
    	warning = true;
    }
    static public boolean isWarned()
    {
    	return warning;
    }
    static public void unWarn()
    {
    	warning = false;
    }
}
