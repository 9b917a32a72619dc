/*
 * A full-screen overlay whose alpha ramps once per Update. FadeIn raises it from 0 to 255 and
 * keeps drawing afterwards, covering the screen; FadeAway lowers it from 255 to 0 and stops
 * drawing once done. Reaching either end arms a 3-update delay before active turns off.
 */
package com.priririx.squirrelfree.helpers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.priririx.squirrelfree.RenderThread;

public class ScreenWipe {

	public boolean active = false;
	public boolean keeprendering = false;
	private int alpha = 0;
	private int alpha_speed = 1;
	private int final_delay = 0;
	/**
	 * Starts with all channels zero and only alpha changes, so the overlay is black.
	 */
	private int color = Color.TRANSPARENT;
	
	private Paint paint = new Paint();
	
	
	public ScreenWipe() {
		paint.setColor(color);
	}
	
	
	public void Update() {
		
		if(active) {
			if(final_delay > 0) {
				final_delay --;
				if(final_delay <= 0)
					active = false;
			} else {
				// At 25 per update from 0, alpha passes 255 on the eleventh update and is clamped;
				// three more updates end it.
				alpha += alpha_speed;
				
				if(alpha_speed > 0 && alpha > 255) {
					alpha = 255;
					final_delay = 3;
				} else if(alpha_speed < 0 && alpha <= 0) {
					alpha = 0;
					final_delay = 3;
				}
				paint.setAlpha(alpha);
				color = paint.getColor();
			}			
		}
	}
	
	public void Render(Canvas canvas) {
		
		if(active || keeprendering) {
			canvas.drawColor(color);
		}
	}
	
	
	public void FadeAway(float fade_period) {
		alpha = 255;
		alpha_speed = 255 / (int) (fade_period / RenderThread.FPS_FRAME_PERIOD); // Assume ~ 45 updates per second
		if(alpha_speed < 1)
			alpha_speed = 1;
		alpha_speed = -alpha_speed; // count down
		active = true;
		keeprendering = false;
		final_delay = 0;
		paint.setAlpha(alpha);
		color = paint.getColor();
	}


	public void FadeIn(float fade_period) {
		alpha = 0;
		alpha_speed = 255 / (int) (fade_period / RenderThread.FPS_FRAME_PERIOD); // Assume ~ 45 updates per second
		if(alpha_speed < 1)
			alpha_speed = 1;
		active = true;
		// Keeps the screen covered after the fade until FadeAway.
		keeprendering = true;
		final_delay = 0;
		paint.setAlpha(alpha);
		color = paint.getColor();
	}
	
	
}
