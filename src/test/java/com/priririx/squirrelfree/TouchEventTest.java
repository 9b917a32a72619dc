/*
 * Feeds synthetic MotionEvents into one TouchEvent, calling Update after each, then asks it for
 * swipes and for presses, lifts and misses against rectangles.
 */
package com.priririx.squirrelfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.priririx.squirrelfree.helpers.TouchEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchEventTest
{
	private final TouchEvent touch = new TouchEvent();

	private void Feed(int action, int x, int y)
	{
		// Event only takes the motion; the queries see it after Update.
		touch.Event(MotionEvent.obtain(0, 0, action, x, y, 0));
		touch.Update();
	}

	/** The swipe a drag from 100,100 by dx,dy gives, 0 for none. */
	private int Swipe(int dx, int dy)
	{
		Feed(MotionEvent.ACTION_DOWN, 100, 100);
		Feed(MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
		// The swipe is read after the move and before the lift, and any waiting event is consumed
		// here so the next drag starts clean.
		int swipe = touch.hasEvent() ? touch.getEvent() : 0;
		Feed(MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
		return swipe;
	}

	@Test
	public void DragsSwipeTheWayTheyGoMost()
	{
		// The larger of the two offsets decides the direction; screen y grows downward, so dy of
		// -20 is up.
		assertEquals(TouchEvent.ACTION_SWIPED_UP, Swipe(4, -20));
		assertEquals(TouchEvent.ACTION_SWIPED_DOWN, Swipe(-4, 20));
		assertEquals(TouchEvent.ACTION_SWIPED_LEFT, Swipe(-20, 4));
		assertEquals(TouchEvent.ACTION_SWIPED_RIGHT, Swipe(20, -4));
	}

	@Test
	public void SmallMovesAndAFreshTouchAreNoSwipe()
	{
		assertFalse(touch.hasEvent());
		Feed(MotionEvent.ACTION_DOWN, 100, 100);
		assertFalse(touch.hasEvent());
		// A drag of 3 by 2 pixels is too small to count as a swipe.
		assertEquals(0, Swipe(3, 2));
	}

	@Test
	public void AnEventIsReadAsItCameAfterTheFrameworkRecyclesIt()
	{
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
		touch.Event(down);
		down.recycle();
		// The next obtain can hand back the recycled object with new values, so TouchEvent must
		// have copied the down at 100,100 rather than keeping the event itself.
		MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 300, 0);
		touch.Update();
		assertTrue(touch.isTouched(new Rect(50, 50, 150, 150)));
	}

	@Test
	public void ALiftInsideIsAPressAndOutsideAMiss()
	{
		Rect button = new Rect(50, 50, 150, 150);
		Feed(MotionEvent.ACTION_DOWN, 100, 100);
		assertTrue(touch.isTouched(button));
		Feed(MotionEvent.ACTION_UP, 120, 120);
		assertTrue(touch.isReleased(button));
		Feed(MotionEvent.ACTION_DOWN, 100, 100);
		// A press inside followed by a lift outside counts as a miss, not a release.
		Feed(MotionEvent.ACTION_UP, 300, 300);
		assertTrue(touch.isTouchMissed(button) && !touch.isReleased(button));
	}
}
