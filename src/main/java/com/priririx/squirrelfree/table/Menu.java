package com.priririx.squirrelfree.table;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.priririx.squirrelfree.RenderThread;
import com.priririx.squirrelfree.helpers.GameSettings;
import com.priririx.squirrelfree.helpers.GradientButton;
import com.priririx.squirrelfree.helpers.TouchEvent;

/**
 * A column of gradient buttons below a logo band. Title menus draw the game's logo in the band
 * and carry a Facebook button, which whichPressed reports as -1. Callers poll isPressed and
 * whichPressed after Touch.
 */
public class Menu
{
	/*********************************************************************************************/
	// Privates
	private static final int SLIDE_PERIOD = 440;
	private static final int SLIDE_DELAY = 66;
	
	/**
	 * Height of the logo band at the top of the screen, shared with GameOver so its rows line up
	 * with the menus. Set by the last Resize.
	 */
	public static int render_logo_height = 0;
	
	/*********************************************************************************************/
	// Context/Layout
	public boolean open = false;						// Follows the last Open/Close call at once
	public Rect rect = new Rect();						// the rectangle real-estate of the menu
	
	private boolean ready = false;
	private boolean title = false;
	private Resources resources = null;
	
	/*********************************************************************************************/
	// Touches
	private boolean pressed = false;
	private int pressed_index = 0;
	private boolean facebook_highlighted = false;
	
	/*********************************************************************************************/
	// Sub-Objects
	private GradientButton[] buttons = null;
	private Bitmap logo = null;
	private Bitmap facebook = null;
	private Rect logo_rect = new Rect();
	private Rect facebook_rect = new Rect();
	private Paint render_paint = new Paint();
	
	/*********************************************************************************************/
	// Reuseable Temporaries
	private boolean t_bool = false;
	private int t_int = 0;
	private int t_int2 = 0;
	private Rect t_rect = new Rect();
	
	/*********************************************************************************************/
	public Menu(GameSettings settings, Resources set_resources, String[] items, boolean set_title)
	{
		resources = set_resources;
		title = set_title;
		
		render_paint.setFilterBitmap(true);
		
		GradientButton.setSettings(settings);
		buttons = new GradientButton[items.length];
		for(t_int = 0; t_int < items.length; t_int++)
			buttons[t_int] = new GradientButton(items[t_int], settings.color_background_menu_light, settings.color_background_menu_dark, settings.color_text_menu_normal, settings.color_text_menu_disabled, settings.color_text_menu_highlight, GameSettings.render_borderwidth*2, settings.color_border_light);
	}
	
	/*********************************************************************************************/
	
	public void Resize(int x, int y, int x2, int y2, int effectivebuttoncount)
	{
		rect.set(x,y,x2,y2);
		// The logo takes the top quarter. The rows below it are laid out as GameOver.Resize lays
		// out its own: one row height each, inset by that height on both sides.
		render_logo_height = rect.height()/4;
		t_int2 = (rect.height()-render_logo_height)/effectivebuttoncount-GameSettings.render_borderwidth;
		t_rect.set(rect.left,render_logo_height,rect.right,render_logo_height+t_int2);
		t_rect.inset(t_int2,0);
		for(t_int = 0; t_int < buttons.length; t_int++)
		{
			buttons[t_int].Resize(t_rect);
			t_rect.offset(0, t_int2);
		}
		
		if(title)
		{
			// Facebook button: a square a third of the band high, in its top right corner
			t_int = render_logo_height/3;
			facebook_rect.set(rect.right-t_int-GameSettings.render_borderwidth*2, rect.top+GameSettings.render_borderwidth*2, rect.right-GameSettings.render_borderwidth*2, rect.top+GameSettings.render_borderwidth*2+t_int);
			if(facebook == null)
				facebook = LoadBitmap("facebook");
			
			// Logo: as large as fits between the Facebook button and the band's edges, aspect kept
			if(logo == null)
				logo = LoadBitmap("logo_free");
			t_rect.set(rect.left+facebook_rect.width(), rect.top, rect.right-facebook_rect.width(), render_logo_height);
			t_rect.inset(GameSettings.render_borderwidth*4, GameSettings.render_borderwidth*4);
			t_int = t_rect.width();
			t_int2 = t_int*logo.getHeight()/logo.getWidth();
			if(t_int2 > t_rect.height())
			{
				t_int2 = t_rect.height();
				t_int = t_int2*logo.getWidth()/logo.getHeight();
			}
			logo_rect.set(0, 0, t_int, t_int2);
			logo_rect.offset(t_rect.centerX()-t_int/2, t_rect.centerY()-t_int2/2);
		}
		
		ready = true;
	}
	
	/*********************************************************************************************/
	
	public void Touch(TouchEvent touch)
	{
		// Only an open menu at rest takes touches
		if(ready && open && !isSliding())
		{
			for(t_int = 0; t_int < buttons.length; t_int++)
			{
				buttons[t_int].Touch(touch);
				if(buttons[t_int].isPressed())
				{
					pressed = true;
					pressed_index = t_int;
				}
			}
			
			if(title)
			{
				// Pressed when the finger lifts inside the button after first touching it, as
				// GradientButton does
				if(touch.isTouched(facebook_rect))
				{
					touch.clearEvent();
					facebook_highlighted = true;
				}
				else if(facebook_highlighted)
				{
					if(touch.isReleased(facebook_rect))
					{
						touch.clearEvent();
						facebook_highlighted = false;
						pressed = true;
						pressed_index = -1;
					}
					else if(touch.isTouchMissed(facebook_rect))
						facebook_highlighted = false;
				}
			}
		}
	}
	
	/*********************************************************************************************/
	
	public void Update()
	{
		if(ready)
			for(t_int = 0; t_int < buttons.length; t_int++)
				buttons[t_int].Update();
	}
	
	/*********************************************************************************************/
	
	public void Render(Canvas canvas)
	{
		// A closed menu draws nothing once its slide has ended
		if(ready && (open || isSliding()))
		{
			if(title && open)
			{
				canvas.drawBitmap(logo, null, logo_rect, render_paint);
				// Dimmed while pressed
				render_paint.setAlpha(facebook_highlighted ? 128 : 255);
				canvas.drawBitmap(facebook, null, facebook_rect, render_paint);
				render_paint.setAlpha(255);
			}
			for(t_int = 0; t_int < buttons.length; t_int++)
				buttons[t_int].Render(canvas);
		}
	}
	
	/*********************************************************************************************/
	
	// Open, Close and the slides also come from key presses on the UI thread while the render
	// thread runs Update and Render, so their loops keep their own index.
	
	public void Open()
	{
		// A one-update slide puts every button back at home at full alpha, even after a SlideOut
		open = true;
		for(int index = 0; index < buttons.length; index++)
			buttons[index].SlideIn(rect, RenderThread.FPS_FRAME_PERIOD, 0);
	}
	
	public void Close()
	{
		open = false;
		Unhighlight();
	}
	
	public void SlideOpen()
	{
		// The buttons come in one after another
		open = true;
		for(int index = 0; index < buttons.length; index++)
			buttons[index].SlideIn(rect, SLIDE_PERIOD, SLIDE_DELAY*index);
	}
	
	public void SlideClose()
	{
		open = false;
		Unhighlight();
		for(int index = 0; index < buttons.length; index++)
			buttons[index].SlideOut(rect, SLIDE_PERIOD, SLIDE_DELAY*index);
	}
	
	/*********************************************************************************************/
	
	/**
	 * Read-and-clear: returns true once per press.
	 */
	public boolean isPressed()
	{
		t_bool = pressed;
		pressed = false;
		return t_bool;
	}
	
	public int whichPressed()
	{
		return pressed_index;
	}
	
	public void UnhighlightButton(int index)
	{
		buttons[index].isHighlighted();
	}
	
	public void ToggleButton(int index, String on_text, String off_text, boolean value)
	{
		buttons[index].SetToggle(on_text, off_text, value);
	}
	
	/*********************************************************************************************/
	
	public void Destroy()
	{
		// The next Resize loads the bitmaps again
		ready = false;
		logo = null;
		facebook = null;
	}
	
	/*********************************************************************************************/
	
	private boolean isSliding()
	{
		for(t_int2 = 0; t_int2 < buttons.length; t_int2++)
			if(buttons[t_int2].isSliding())
				return true;
		return false;
	}
	
	private void Unhighlight()
	{
		facebook_highlighted = false;
		for(int index = 0; index < buttons.length; index++)
			buttons[index].isHighlighted();
	}
	
	private Bitmap LoadBitmap(String name)
	{
		return BitmapFactory.decodeResource(resources, resources.getIdentifier(name, "drawable", "com.priririx.squirrelfree"));
	}
}
