package com.priririx.squirrelfree.table;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

///////////////////////////////////////////////////////////////////////////////
// Background class
///////////////////////////////////////////////////////////////////////////////

public class Background {
	public Rect rect = new Rect(); // Class stored drawing Rect

	private boolean ready = false; // Render switch
	private Rect render_rect = new Rect(); // Class temp drawing Rect
	private int render_background_tileswide = 2; // Number of squares to draw across background horizontally
	private int render_background_size = 1; // Pixel size of backgrounds squares to from tileswide
	private int render_background_limit_x = 1; // For calculating width tiles to draw
	private int render_background_limit_y = 1; // For calculating height tiles to draw
	private int render_background_offset = 0; // For animating background
	private Paint render_background_color1 = new Paint(); // Paint for background color 1
	private Paint render_background_color2 = new Paint(); // Paint for background color 2
	private boolean render_background_colorswitch = false; // For alternating between color 1 and color 2
	
	
	private int animation_frame_delay = 0;          // Current number of frames delayed
	private int animation_frame_period = 0;         // Number of frames to delay until animating

    // For renderer loops
	private int t_x = 0;
	private int t_y = 0;	
	
	// Constructor
	//////////////////////////////////////////////////////////////////////////
	
	public Background(int set_color1, int set_color2, int set_tileswide){
		
		render_background_color1.setColor(set_color1);
		render_background_color2.setColor(set_color2);
		render_background_tileswide = set_tileswide;

		// The scroll advances one pixel every 4 Updates.
		animation_frame_period = 4;
	}

	//Resize
	//////////////////////////////////////////////////////////////////////////
	
	public void Resize(Rect set_rect) {
		rect.set(set_rect);

		// Tile size is width / tileswide. For example, width 480 and tileswide 2 give 240.
		// tileswide 0 throws ArithmeticException. A width below tileswide gives size 0, and the
		// next line then divides by zero.
		render_background_size =  rect.width() / render_background_tileswide;
		// With 480 / 240 the row gets 3 tiles. Rows get two extra tiles because tiles shift up by
		// the offset.
		render_background_limit_x = (rect.width() / render_background_size) + 1; // Draw one more for smooth scroll
		render_background_limit_y = (rect.height() / render_background_size) + 2; 
		
		// The color switch is not reset per row, so an odd count per row flips each row's starting
		// color and gives a checkerboard. An even count would draw stripes.
		if(render_background_limit_x % 2 == 0){
			render_background_limit_x++;
		}
		
		ready = true;
	}

	// Update
	//
	//////////////////////////////////////
	public void Update(){
		if(ready){
			animation_frame_delay++;

			if( animation_frame_delay >= animation_frame_period ) {
				// Reset delay counter
				animation_frame_delay = 0;
				// The offset runs from 0 to render_background_size inclusive, then wraps to 0.
				// Both axes subtract it, so tiles drift up and to the left.
				render_background_offset += 1;

				if(render_background_offset > render_background_size){
					render_background_offset = 0;
				}
			}			
		}
	}

	// Render
	//
	///////////////////////////////////////////////////////////////////////////////////////////////
	public void Render(Canvas canvas){
		if(ready){
	        // Resetting the switch each frame keeps the pattern anchored to the first tile.
	        render_background_colorswitch = false;
	        for( t_y = 0; t_y < render_background_limit_y; t_y++){
	        	for( t_x = 0; t_x < render_background_limit_x; t_x++) {
	        		render_rect.left = rect.left + (t_x * render_background_size) - render_background_offset;
	        		render_rect.top = rect.top + (t_y * render_background_size) - render_background_offset;
	        		render_rect.right = rect.left + (t_x * render_background_size) + render_background_size - render_background_offset;
	        		render_rect.bottom = rect.top + (t_y * render_background_size) + render_background_size - render_background_offset;

		        	if(render_background_colorswitch){	
		        		canvas.drawRect( render_rect, render_background_color1);
		        	}else{
		        		canvas.drawRect( render_rect, render_background_color2);
		        	}
		        	render_background_colorswitch = !render_background_colorswitch;
	        	}
	        }	
		}
	}

//Destroy
////////////////////////////////////////////////////////////////////////////
	public void Destroy(){
		ready = false;
	}
	
}
