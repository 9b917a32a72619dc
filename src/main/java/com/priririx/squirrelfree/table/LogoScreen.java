package com.priririx.squirrelfree.table;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.priririx.squirrelfree.RenderThread;
import com.priririx.squirrelfree.helpers.GameSettings;

/**
 * The studio logo centred on a full-screen plain background. Show starts it, and release turns
 * true once its time is up; the caller hides it.
 */
public class LogoScreen
{
	public Rect rect = new Rect();
	public boolean showing = false;
	public boolean release = false;

	private GameSettings settings;
	private Resources resources;

	private boolean ready = false;
	private Bitmap palette = null;
	private Rect render_rect = new Rect();
	private final Paint render_paint = new Paint();

	/**
	 * Updates left before release, counted at about 22 ms each as ScreenWipe does.
	 */
	private int delay = 0;

	private int t_int = 0;

	public LogoScreen(GameSettings set_settings, Resources set_resources)
	{
		settings = set_settings;
		resources = set_resources;

		render_paint.setFilterBitmap(true);
	}

	public void Resize(int x, int y, int x2, int y2)
	{
		rect.set(x, y, x2, y2);

		if (palette == null)
		{
			t_int = resources.getIdentifier("logo_gd", "drawable", "com.priririx.squirrelfree");
			palette = BitmapFactory.decodeResource(resources, t_int);
		}

		// Half the screen width, aspect kept, centred
		t_int = rect.width() / 2;
		render_rect.set(0, 0, t_int, t_int * palette.getHeight() / palette.getWidth());
		render_rect.offset(rect.centerX() - render_rect.width() / 2, rect.centerY() - render_rect.height() / 2);

		ready = true;
	}

	public void Show(int milliseconds)
	{
		showing = true;
		release = false;
		delay = milliseconds / RenderThread.FPS_FRAME_PERIOD;
	}

	public void Hide()
	{
		showing = false;
	}

	public void Update()
	{
		if (ready && showing && !release)
		{
			delay--;
			if (delay <= 0)
			{
				release = true;
			}
		}
	}

	public void Render(Canvas canvas)
	{
		if (ready && showing)
		{
			canvas.drawColor(settings.color_background_dark);
			canvas.drawBitmap(palette, null, render_rect, render_paint);
		}
	}

	public void Destroy()
	{
		ready = false;
		palette = null;
	}
}
