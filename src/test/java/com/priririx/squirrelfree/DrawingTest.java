/*
 * Renders and touches drawing helpers outside a running game: fitting text to a box, a score
 * particle with a second line, tap handling between buttons, and the landscape background. Helpers
 * that share game settings get them through a static setSettings call before they are built, here
 * with Beginner settings.
 */
package com.priririx.squirrelfree;

import static com.priririx.squirrelfree.Player.Peek;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.priririx.squirrelfree.helpers.GameSettings;
import com.priririx.squirrelfree.helpers.GradientButton;
import com.priririx.squirrelfree.helpers.TextHelper;
import com.priririx.squirrelfree.helpers.TextParticle;
import com.priririx.squirrelfree.helpers.TouchEvent;
import com.priririx.squirrelfree.table.RotatingBackground;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Text sizing, score particles, buttons and the scrolling landscape.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawingTest
{
	private final Resources resources = RuntimeEnvironment.getApplication().getResources();
	private final GameSettings settings = new GameSettings("beginner", resources, 160);

	@Test
	public void BlankTextGetsTheEmptySizeInsteadOfGrowingForever() throws Exception
	{
		int[] size = {-1};
		// The measurement runs on a daemon thread joined for at most 5 s, so a call that never
		// returns leaves size at -1 and fails the assert instead of hanging the run.
		Thread measure = new Thread(() -> size[0] = TextHelper.getFontMaxSize(" ", 100, 100));
		measure.setDaemon(true);
		measure.start();
		measure.join(5000);
		assertEquals(1, size[0]);
	}

	@Test
	public void ASecondLineWithoutPopInSitsBelowAtHalfSize()
	{
		TextParticle.setSettings(settings);
		TextParticle particle = new TextParticle("150", "x3", 0, -1);
		// The second line is expected at half the 40 passed first here, which is 20.
		particle.StartSpecial(40, 500f, 100, 100, "nopop");
		particle.Update();
		// Screen y grows downward, so a larger y2 places the second line below the first.
		assertTrue((int) Peek(particle, "y2") > (int) Peek(particle, "y"));
		assertEquals(20f, ((Paint) Peek(particle, "text2_paint")).getTextSize(), 0f);
	}

	@Test
	public void ADisabledButtonLeavesATapToTheOthers()
	{
		GradientButton.setSettings(settings);
		GradientButton disabled = Button(0);
		GradientButton other = Button(100);
		disabled.Disable();
		TouchEvent touch = new TouchEvent();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
		{
			// The tap at (100, 125) lies inside the other button's rect, top 100 to 150, and
			// outside the disabled one's, 0 to 50; each event goes into the TouchEvent and is
			// updated before both buttons read it.
			touch.Event(MotionEvent.obtain(0, 0, action, 100, 125, 0));
			touch.Update();
			disabled.Touch(touch);
			other.Touch(touch);
		}
		assertTrue(other.isPressed());
	}

	private GradientButton Button(int top)
	{
		GradientButton button = new GradientButton("Go", Color.GRAY, Color.DKGRAY, Color.WHITE, Color.BLACK, Color.YELLOW, 4, Color.WHITE);
		button.Resize(new Rect(0, top, 200, top + 50));
		return button;
	}

	@Test
	public void TheLandscapeDrawsAtItsBaseWidth()
	{
		RotatingBackground background = new RotatingBackground(settings, resources);
		background.Resize(0, 0, 800, 1000);
		// There is no assertion: the test passes as long as rendering at this 800-pixel width
		// throws nothing.
		background.Render(new Canvas(Bitmap.createBitmap(800, 1000, Bitmap.Config.ARGB_8888)));
	}
}
