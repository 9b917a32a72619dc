/*
 * Builds a vertical strip of scaled animation frames from the runner drawable, then moves that
 * sprite rightward across its area while cycling frames. Resize must run before Start; Start
 * places the sprite, and each Update moves it and picks the frame that Render draws. When the left
 * edge passes rect.right, the sprite is moved away and running clears. isTouching tests a
 * one-pixel strip left of the sprite.
 */
package com.priririx.squirrelfree.table;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.priririx.squirrelfree.helpers.GameSettings;

	public class SquirrelRunner 
	{
		
		public static final int PALETTE_FRAME_HEIGHT = 130;
		
		public Rect rect = new Rect();								//HOLDING AREA
		
		private GameSettings settings;
		private Resources resources;
		
		private boolean ready = false;
		private boolean running = false;
		
		private int animation_frame = 1;				//Frame 0 is skipped (default = 1)
		private int animation_frame_delay = 0;
		private int animation_frame_period = 0;
		private int animation_runspeed = 1;
		
		private Rect render_rect = new Rect();					//Where the current frame of the sprite is drawn
		private Rect touch_rect = new Rect();					//Left edge of sprite
		
		private Rect palette_rect = new Rect();
		private Bitmap palette;
		private final Paint render_paint = new Paint();
		
		private float scale;
		
		
		
		public SquirrelRunner(GameSettings set_settings, Resources set_resources)
		{
		
			settings = set_settings;
			resources = set_resources;

			render_paint.setColor(Color.RED);					//DEFAULT SHOULD NEVER SHOW
			render_paint.setAntiAlias(true);
			render_paint.setFilterBitmap(true);
		
		}
	
		/**
		 * Each frame is drawn as tall as the area and as wide as the source width scaled by the
		 * same factor, then stacked into one palette bitmap of runner_frame_count frames.
		 */
		public void Resize(int x, int y, int x2, int y2) 
		{
			
			rect.set(x, y, x2, y2);
			
			Canvas paletteCanvas = new Canvas();
			Bitmap sourceBitmap;
			
			Rect tempRect = new Rect();
			
			int resourceId = resources.getIdentifier(settings.palette_resource_runner, "drawable", "com.priririx.squirrelfree");
			sourceBitmap = BitmapFactory.decodeResource(resources, resourceId);
			int height = rect.height();
			float ratio = (float)sourceBitmap.getWidth() / (float)PALETTE_FRAME_HEIGHT;
			int width = (int)Math.floor(height * ratio);
			render_rect.set(0, 0, width, height);
			palette_rect.set(0, 0, sourceBitmap.getWidth(), PALETTE_FRAME_HEIGHT);
			
			height = render_rect.height() * settings.runner_frame_count;
			palette = Bitmap.createBitmap(render_rect.width(), height, Bitmap.Config.ARGB_8888);
			paletteCanvas.setBitmap(palette);
			
			for(int i=0; i<settings.runner_frame_count; i++) {
				tempRect.set(0, i * render_rect.height(), render_rect.width(), (i + 1) * render_rect.height());
				paletteCanvas.drawBitmap(sourceBitmap, palette_rect, tempRect, render_paint);
				palette_rect.offset(0, PALETTE_FRAME_HEIGHT);
			}
			
			sourceBitmap.recycle();				//Not holding on to the source bitmap
			
			// Frames advance every truncated 27.272728 / frame count ticks, e.g. 6 frames gives 4;
			// at 28 or more frames this is 0 and the frame changes every tick.
			scale = 27.272728f / settings.runner_frame_count;
			animation_frame_period = (int)scale;
			
			// The step grows with the total travel, e.g. (700 + 100) / 79.545456 gives 10 pixels a
			// tick, and it never drops below 1.
			scale = (rect.width() + render_rect.width()) / 79.545456f;
			animation_runspeed = (int)scale;
			if(animation_runspeed < 1) 
				animation_runspeed = 1;
			
			ready = true;
			
		}
		
		public void Start(int x, int y) 
		{
			if(!running) 
			{
				// The right edge lands on x and the top on y, wherever the last run parked it.
				render_rect.offsetTo(x - render_rect.width(),y);
				running = true;
			}
		}
		
		/**
		 * One tick: steps the frame counter, moves the sprite, stops it once off the right side,
		 * and refreshes the collision strip.
		 */
		public void Update() 
		{	
			if(ready && running) 
			{
				
				animation_frame_delay++;						
				//Animation frames, increment and display different face per delay
				if(animation_frame_delay >= animation_frame_period) 
				{
					animation_frame_delay = 0;
					animation_frame++;
					if(animation_frame >= settings.runner_frame_count) 
					{
						animation_frame = 1;
					}
				}
				
				// Frame rows in the palette are render_rect.height() apart, so this selects row
				// animation_frame of the strip.
				int frame_top = animation_frame * render_rect.height();
				palette_rect.set(0, frame_top, render_rect.width(), render_rect.height() + frame_top);     
				
				if(render_rect.left < rect.right)
				{
					render_rect.offset(animation_runspeed,0);
				}
				// The offset makes the right and bottom edges land on 0, so the sprite sits above
				// and left of the origin.
				if(render_rect.left >= rect.right) 
				{
					render_rect.offset(-render_rect.right,-render_rect.bottom);				//OFF SCREEN, NOT VISIBLE
					running = false;
				}
				
				touch_rect.set(render_rect);				//Collision strip one pixel wide along the left edge
				touch_rect.right = touch_rect.left;
				touch_rect.left = touch_rect.left - 1;
				
			}
		}

		public void Render(Canvas canvas) 
		{
			if(ready && running) 
			{
				canvas.drawBitmap(palette,palette_rect,render_rect,render_paint);
			}
		}
		
		
		//CHECK FOR COLLISIONS
		
		public boolean isRunning() 
		{
			return running;
		}

		/**
		 * Checks the given rect against the strip from the last Update; it is not cleared when
		 * running stops.
		 */
		public boolean isTouching(Rect rect) 
		{
			return Rect.intersects(rect, touch_rect);
		}
		
		public void Destroy()
		{
			ready = false;
			palette = null;
		}
		
	}
