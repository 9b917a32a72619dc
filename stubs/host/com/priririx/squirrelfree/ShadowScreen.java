package com.priririx.squirrelfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the device's screen under Robolectric, whose SurfaceView holder gives no canvas
 * and never calls surfaceCreated. This holder draws into a Bitmap of the view's size, so the
 * game's own RenderThread, Title and Table run and draw unchanged; Create and Destroy play the
 * surface's callbacks as the device would.
 */
@Implements(SurfaceView.class)
public class ShadowScreen extends ShadowSurfaceView
{
	@RealObject
	private SurfaceView view;

	public final Screen screen = new Screen();

	@Implementation
	protected SurfaceHolder getHolder()
	{
		return screen;
	}

	public class Screen extends FakeSurfaceHolder
	{
		private Bitmap frame = null;
		/** Frames posted so far. */
		public volatile int frames = 0;

		public void Create()
		{
			for (SurfaceHolder.Callback callback : getCallbacks())
			{
				callback.surfaceCreated(this);
				callback.surfaceChanged(this, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
			}
		}

		public void Destroy()
		{
			for (SurfaceHolder.Callback callback : getCallbacks())
				callback.surfaceDestroyed(this);
		}

		@Override
		public Canvas lockCanvas()
		{
			if (frame == null || frame.getWidth() != view.getWidth() || frame.getHeight() != view.getHeight())
				frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			return new Canvas(frame);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas)
		{
			frames++;
		}

		@Override
		public Rect getSurfaceFrame()
		{
			return new Rect(0, 0, view.getWidth(), view.getHeight());
		}

		/** The render thread draws under this holder's lock. */
		public synchronized void Shot(String file) throws IOException
		{
			try (FileOutputStream out = new FileOutputStream(file))
			{
				frame.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
