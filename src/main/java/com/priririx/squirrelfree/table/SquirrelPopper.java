/*
 * Cuts a squirrel drawable into body, happy face, sad face and speech bubble, rescales them into
 * one palette bitmap, and animates them diagonally in from beyond the bottom-right corner of its
 * area and back out with a fade. Resize must run first; ready gates both Update and Render until
 * it does. StartQuickPop or StartHoldPop sets the off-corner start rects, then each frame Update
 * moves the animate_* rects that Render draws with render_paint's alpha. A quick pop reverses on
 * its own after a frame delay, while a hold pop stays until EndHoldPop clears animating_hold.
 */
package com.priririx.squirrelfree.table;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.priririx.squirrelfree.RenderThread;
import com.priririx.squirrelfree.helpers.AudioPlayer;
import com.priririx.squirrelfree.helpers.GameSettings;
import com.priririx.squirrelfree.helpers.TextHelper;

public class SquirrelPopper
	extends TextHelper
{
	
	/**
	 * Heights and offsets are in source-bitmap pixels; the drawable stacks body, happy face, sad
	 * face and speech bubble top to bottom, and Resize scales each by width divided by the source
	 * width.
	 */
	public static final int PALETTE_BODY_HEIGHT = 523;
	public static final int PALETTE_FACE_HEIGHT = 141;
	public static final int PALETTE_FACE_OFFSET = 183;
	public static final int PALETTE_SPEACH_HEIGHT = 199;
	public static final int PALETTE_SPEACH_OFFSET = -100;
	
	/**
	 * Cleared when a pop starts and set again on each Update frame spent between animations once
	 * no hold is active.
	 */
	public boolean release = true;
	public Rect rect = new Rect();
	public boolean animating = false;
	public boolean animating_actively = false;
	public boolean animating_hold = false;
	public int animating_direction = -1;

	private static AudioPlayer sound;
	private GameSettings settings;
	private Resources resources;
	
	private boolean ready = false;
	private boolean ishappy = false;
	
	/**
	 * palette_* are regions inside the scaled palette bitmap; render_* are the resting screen
	 * positions; animate_* are the current positions; animate_*2 keep the off-corner start so the
	 * roll-out can return to it.
	 */
	private Rect palette_body = new Rect();
	private Rect palette_face_happy = new Rect();
	private Rect palette_face_sad = new Rect();
	private Rect palette_speach = new Rect();
	
	private Rect render_body = new Rect();
	private Rect render_face = new Rect();
	private Rect render_speach = new Rect();
	private int render_font_size = 1;
	
	private Rect animate_body = new Rect();
	private Rect animate_face = new Rect();
	private Rect animate_speach = new Rect();
	private int animate_alpha = 255;
	private Rect animate_body2 = new Rect();
	private Rect animate_face2 = new Rect();
	private Rect animate_speach2 = new Rect();
	private int animation_frame_delay = 0;
	private int animation_frame_delay_counter = 0;
	private int animation_speed = 1;
	private int animation_speed_fade = 1;
	private Paint render_paint = new Paint();
	
	private String text = "";
	private float scale = 0.0f;
	private Rect text_rect = new Rect();
	private Paint text_paint = new Paint();
	private int text_vert_offset = 0;
	
	private int resourceId = 0;
	private Bitmap palette;
	private int width = 0;
	private int height = 0;
	private Bitmap sourceBitmap = null;
	private Canvas paletteCanvas = new Canvas();
	
	
	public SquirrelPopper(GameSettings set_settings, Resources set_resources)
	{
		settings = set_settings;
		resources = set_resources;

		render_paint.setColor(Color.RED);
		render_paint.setFilterBitmap(true);
	
		text_paint.setAntiAlias(true);
		text_paint.setColor(settings.color_text_special);
		text_paint.setTextSize(1);
		text_paint.setTypeface(font_typeface);
		text_paint.setTextAlign(Paint.Align.CENTER);                 

	}
	
	public void Resize(int x, int y, int x2, int y2) 
	{
		
		rect.set(x, y, x2, y2);
		
		Rect tempRect = new Rect();
		
		// Subtracting the floored half gives the rounded-up half, e.g. a width of 301 gives 301 -
		// 150 = 151.
		width = rect.width() - (rect.width() / 2);
		height = 0;
		
		resourceId = resources.getIdentifier(settings.palette_resource_squirrel, "drawable", "com.priririx.squirrelfree");
		sourceBitmap = BitmapFactory.decodeResource(resources, resourceId);
		// Each section's scaled height is floor(width * sourceHeight / sourceWidth), e.g. a
		// 400-wide source drawn 200 wide gives a body of floor(200 * 1.3075) = 261.
		float ratio = (float)PALETTE_BODY_HEIGHT / (float)sourceBitmap.getWidth();
		height = (int)Math.floor(width * ratio);
		palette_body.set(0, 0, width, height);
		
		ratio = (float)PALETTE_FACE_HEIGHT / (float)sourceBitmap.getWidth();
		height = (int)Math.floor(width * ratio);
		palette_face_happy.set(0, palette_body.bottom, width, palette_body.bottom + height);
		palette_face_sad.set(0, palette_face_happy.bottom, width, palette_face_happy.bottom + height);

		ratio = (float)PALETTE_SPEACH_HEIGHT / (float)sourceBitmap.getWidth();
		height = (int)Math.floor(width * ratio);
		palette_speach.set(0, palette_face_sad.bottom, width, palette_face_sad.bottom + height);
		
		// The palette ends at the bubble's bottom, so its height is the sum of the four scaled
		// section heights.
		height = palette_speach.bottom;
		palette = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    paletteCanvas.setBitmap(palette);
		tempRect.set(0, 0, sourceBitmap.getWidth(), PALETTE_BODY_HEIGHT);
		paletteCanvas.drawBitmap(sourceBitmap, tempRect, palette_body, render_paint);
		tempRect.set(0, PALETTE_BODY_HEIGHT, sourceBitmap.getWidth(), PALETTE_BODY_HEIGHT + PALETTE_FACE_HEIGHT);
		paletteCanvas.drawBitmap(sourceBitmap, tempRect, palette_face_happy, render_paint);
		tempRect.offset(0, PALETTE_FACE_HEIGHT);
		paletteCanvas.drawBitmap(sourceBitmap, tempRect, palette_face_sad, render_paint);
		tempRect.set(0, PALETTE_BODY_HEIGHT + PALETTE_FACE_HEIGHT * 2, sourceBitmap.getWidth(),PALETTE_BODY_HEIGHT + PALETTE_FACE_HEIGHT * 2 + PALETTE_SPEACH_HEIGHT);
		paletteCanvas.drawBitmap(sourceBitmap, tempRect, palette_speach, render_paint);
		
		render_body.set(0, 0, palette_body.width(), palette_body.height());
		render_face.set(0, 0, palette_face_happy.width(), palette_face_happy.height());
		render_speach.set(0, 0, palette_speach.width(), palette_speach.height());
		
		// The face sits below the body's top by the scaled face offset, while the negative speech
		// offset moves the bubble up and left by the same scaled amount.
		ratio = (float)PALETTE_FACE_OFFSET / (float)sourceBitmap.getWidth();
		height = (int)Math.floor(width * ratio);
		render_face.offset(0, height);
		
		ratio = (float)PALETTE_SPEACH_OFFSET / (float)sourceBitmap.getWidth();
		height = (int)Math.floor(width * ratio);
		render_speach.offset(height, height);
		
		sourceBitmap.recycle();				//Our palette is painted, we don't need the source any more
		sourceBitmap = null;
		
		// Shifts all three rects together so the body's bottom-right corner lands on (x2, y2).
		width = x2 - render_body.width();
		height = y2 - render_body.height();
		render_body.offset(width, height);
		render_face.offset(width, height);
		render_speach.offset(width, height);
		
		// The slide step grows with the body height, e.g. 400 / 18.181818 gives 22 pixels a frame,
		// and it never drops below 1.
		scale = render_body.height() / 18.181818f;
		animation_speed = (int)scale;
		if(animation_speed < 1) 
			animation_speed = 1;
		
		// 255 / 18.181818 truncates to 14 and the increment makes 15, so the alpha falls from 255
		// to 0 in 17 frames.
		scale = 255 / 18.181818f;
		animation_speed_fade = (int)scale;
		if(animation_speed_fade < 1) 
			animation_speed_fade = 1;
		animation_speed_fade++;
		
		// text_rect is a zero-size point at the bubble centre, drawn with centred alignment.
		width = render_speach.left + (render_speach.width() / 2);
		height = render_speach.top + (render_speach.height() / 2);		
		text_rect.set(width, height, width, height);
		
		// Font size comes from the inherited getFontMaxSize for a sample string and the bubble's
		// size; the point is then lowered by half the inherited getFontHeight result for that
		// size.
		render_font_size = getFontMaxSize("9Game Over!9", render_speach.width(), render_speach.height());
		text_vert_offset = getFontHeight("9Game Over!9", render_font_size) / 2;
		text_rect.offset(0, text_vert_offset);
		text_paint.setTextSize(render_font_size);
		
		ready = true;
	}

	/**
	 * Advances one frame: roll-in while animating_direction is negative, roll-out while it is
	 * positive, and a delay count in between; it does nothing until Resize and a Start call.
	 */
	public void Update() 
	{
		if(ready && animating) 
		{

			text_paint.setAntiAlias(true);
			
			if(animating_actively) 
			{

				if(animating_direction < 0) 
				{		//ROLL-IN
					
					// The step can overshoot the resting spot, so the next check snaps every rect
					// and the text point back onto it.
					if(animate_body.top > render_body.top) 
					{
						animate_body.offset(-animation_speed, -animation_speed);
						animate_face.offset(-animation_speed, -animation_speed);
						animate_speach.offset(-animation_speed, -animation_speed);
						text_rect.offset(-animation_speed, -animation_speed);
					}
					if(animate_body.top <= render_body.top) 
					{
						animate_body.set(render_body);
						animate_face.set(render_face);
						animate_speach.set(render_speach);
						width = animate_speach.left + (animate_speach.width() / 2);
						height = animate_speach.top + (animate_speach.height() / 2);		
						text_rect.set(width, height, width, height);
						text_rect.offset(0, text_vert_offset);
						
					}
					// Once the body rests in place, the code below starts the between-animation
					// count in this same call.
					if(animate_body.top == render_body.top) 
					{
						animating_actively = false;
					}
					
				} 
				else { //ROLL-OUT
				
					// Alpha fades only on the way out; render_paint picks it up at the end of this
					// method.
					animate_alpha = animate_alpha - animation_speed_fade;
					if(animate_alpha < 0)
						animate_alpha = 0; 
					if(animate_body.top < animate_body2.top)
					{
						animate_body.offset(animation_speed, animation_speed);
						animate_face.offset(animation_speed, animation_speed);
						animate_speach.offset(animation_speed, animation_speed);
						text_rect.offset(animation_speed, animation_speed);
					}
					if(animate_body.top >= animate_body2.top) 
					{
						animate_body.set(animate_body2);
						animate_face.set(animate_face2);
						animate_speach.set(animate_speach2);
						width = animate_speach.left + (animate_speach.width() / 2);
						height = animate_speach.top + (animate_speach.height() / 2);		
						text_rect.set(width, height, width, height);
						text_rect.offset(0, text_vert_offset);
						
					}
					// Reaching the start position ends the pop; Render then draws nothing until
					// another Start call.
					if(animate_body.top == animate_body2.top) 
					{
						animating_actively = false;
						animating = false;
					}
					
				}
				
			}
			
			if(!animating_actively) 
			{		//Time INBETWEEN animations
				
				if(!animating_hold) 
				{
					// A hold pop stays here until EndHoldPop; after that its delay of 0 reverses
					// direction on the next frame.
					animation_frame_delay_counter++;
					if(animation_frame_delay_counter >= animation_frame_delay) 
					{
						animation_frame_delay_counter = 0;
						animating_direction = animating_direction * -1;
						animating_actively = true;
					}
					release = true;
				}
			}
			
			render_paint.setAlpha(animate_alpha);
			
		}
	}

	public void Render(Canvas canvas) 
	{
		if(ready && animating)
		{
			
			canvas.drawBitmap(palette,palette_body,animate_body,render_paint);
			if(ishappy)
				canvas.drawBitmap(palette,palette_face_happy,animate_face,render_paint);
			else
				canvas.drawBitmap(palette,palette_face_sad,animate_face,render_paint);
			// The bubble and text appear only for a non-empty string, so a hold pop shows just the
			// body and face.
			if(!text.isEmpty()) 
			{
				canvas.drawBitmap(palette,palette_speach,animate_speach,render_paint);
				canvas.drawText(text,text_rect.left,text_rect.top,text_paint);
			}
			
		}
	}
	
	/**
	 * Ignored while a hold pop is active; otherwise restarts the roll-in from the off-corner
	 * position whatever state the previous pop was in.
	 */
	public void StartQuickPop(String set_string, float set_delay_period, boolean set_ishappy)
	{
		if(!animating_hold) 
		{
			
			animating = true;
			animating_actively = true;
			animate_alpha = 255;
			release = false;
			
			ishappy = set_ishappy;
			
			animate_body.set(render_body);
			animate_face.set(render_face);
			animate_speach.set(render_speach);
			// Moving by the body height on both axes puts the body fully past the bottom-right
			// corner of its resting spot.
			animate_body.offset(render_body.height(), render_body.height());
			animate_face.offset(render_body.height(), render_body.height());
			animate_speach.offset(render_body.height(), render_body.height());
			
			width = animate_speach.left + (animate_speach.width() / 2);
			height = animate_speach.top + (animate_speach.height() / 2);		
			text_rect.set(width, height, width, height);
			text_rect.offset(0, text_vert_offset);
			
			animate_body2.set(animate_body);
			animate_face2.set(animate_face);
			animate_speach2.set(animate_speach);
			
			// The wait before the roll-out, in frames, is the period divided by
			// RenderThread.FPS_FRAME_PERIOD and truncated.
			scale = set_delay_period / RenderThread.FPS_FRAME_PERIOD;
			animation_frame_delay = (int)scale;
			animation_frame_delay_counter = 0;
			animating_direction = -1;
			
			// setSound must have been called before a pop plays with sound enabled.
			if(settings.Sound())
			{
				//if win SOUND
				if(ishappy)
					sound.PlayCheer();
				else
					sound.PlaySad();
			}
			
			SetString(set_string);

		}
	}
	
	/**
	 * Same start as StartQuickPop, but it sets animating_hold so Update never counts down to the
	 * roll-out, and it plays no sound.
	 */
	public void StartHoldPop(boolean set_ishappy)
	{
		if(!animating_hold) 
		{
			
			animating = true;
			animating_actively = true;
			animating_hold = true;
			animate_alpha = 255;
			release = false;

			ishappy = set_ishappy;
			
			animate_body.set(render_body);
			animate_face.set(render_face);
			animate_speach.set(render_speach);
			animate_body.offset(render_body.height(), render_body.height());
			animate_face.offset(render_body.height(), render_body.height());
			animate_speach.offset(render_body.height(), render_body.height());

			width = animate_speach.left + (animate_speach.width() / 2);
			height = animate_speach.top + (animate_speach.height() / 2);		
			text_rect.set(width, height, width, height);
			text_rect.offset(0, text_vert_offset);

			animate_body2.set(animate_body);
			animate_face2.set(animate_face);
			animate_speach2.set(animate_speach);
			
			animation_frame_delay = 0;
			animation_frame_delay_counter = 0;
			animating_direction = -1;

			SetString("");
			
		}
	}
	
	public void EndHoldPop() 
	{
		animating_hold = false;
	}
	
	public void SetString(String set_string) 
	{
		text = set_string;
	}
	
	/**
	 * Bottom edge of the bubble's resting position, set by Resize.
	 */
	public int SpeachBottom()
	{
		return render_speach.bottom;
	}
	
	public void Destroy()
	{
		ready = false;
		palette = null;
		sourceBitmap = null;
	}
	
	
	//GETTERS & SETTERS
	
	public static void setSound(AudioPlayer set_audioplayer)
	{
		sound = set_audioplayer;
	}

}
