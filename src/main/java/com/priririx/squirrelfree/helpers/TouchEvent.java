package com.priririx.squirrelfree.helpers;

import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * Holds only the latest down, move or up event. Several events arriving between two Updates
 * overwrite each other, and only the last is processed.
 */
public class TouchEvent {
	public static final int ACTION_SWIPED_UP = 1;
	public static final int ACTION_SWIPED_DOWN = 2;
	public static final int ACTION_SWIPED_LEFT = 3;
	public static final int ACTION_SWIPED_RIGHT = 4;

	// Not all movement is intended, so ignore small movements
	private final static int MOVEMENT_TOLORANCE = 3;

	private boolean down = false;

	private int down_x = 0;
	private int down_y = 0;
	private int up_x = 0;
	private int up_y = 0;

	private float hist_x = 0;
	private float hist_y = 0;
	private int swipe_event = 0;
	
	private MotionEvent event = null;

	// Temporary variables
	private float t_x = 0;
	private float t_y = 0;

	// Constructor
	public TouchEvent() {
		down = false;
		down_x = -1;
		down_y = -1;
		up_x = -1;
		up_y = -1;
		swipe_event = 0;
	}

	// Event: store down, move and up events for the next Update
	//////////////////////////////////////////////////////////////////////////
	public void Event(MotionEvent set_event) {
		// Any other action, such as cancel, is dropped and leaves the stored event as it was.
		if (set_event.getAction() == MotionEvent.ACTION_DOWN || set_event.getAction() == MotionEvent.ACTION_MOVE || set_event.getAction() == MotionEvent.ACTION_UP) {
			// A copy, since the framework recycles its event once dispatch returns.
			event = MotionEvent.obtain(set_event);
		}
	}
	
	
	// Update
	public void Update() {
		if(event != null){
			// DOWN: record the press position
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				down = true;
				hist_x = event.getX();
				hist_y = event.getY();
				down_x = (int) hist_x;
				down_y = (int) hist_y;
				up_x = -1;
				up_y = -1;
			} 
	
			// MOVE: check for swipe events
			if (down && event.getAction() == MotionEvent.ACTION_MOVE) {
				// hist_x and hist_y are set only on DOWN, so distance is measured from the press
				// point. swipe_event is reassigned on every move while the finger stays down.
				t_x = Math.abs(hist_x - event.getX());
				t_y = Math.abs(hist_y - event.getY());
	
				// Decifer what type of movement to swipe event to fire
				if (t_x > MOVEMENT_TOLORANCE && t_x > t_y) {
					t_x = event.getX() - hist_x;
					if (t_x < 0)
						swipe_event = ACTION_SWIPED_LEFT;
					if (t_x > 0)
						swipe_event = ACTION_SWIPED_RIGHT;
				} else if (t_y > MOVEMENT_TOLORANCE && t_y > t_x) {
					t_y = event.getY() - hist_y;
					if (t_y < 0)
						swipe_event = ACTION_SWIPED_UP;
					if (t_y > 0)
						swipe_event = ACTION_SWIPED_DOWN;
				}
				// If our movement threshold wasn't met, do nothing
			}
	
			// UP: record the release position, reset flags
			if (event.getAction() == MotionEvent.ACTION_UP) {
				down = false;
				down_x = -1;
				down_y = -1;
				up_x = (int) event.getX();
				up_y = (int) event.getY();
				// The swipe is cleared on release, so it must be read before the Update that
				// handles the UP.
				swipe_event = 0;
			}
			event = null;
		}
	}
	
	public boolean isTouched(Rect rect){
		return (down && down_x >= rect.left && down_x <= rect.right && down_y >= rect.top && down_y <= rect.bottom);
	}

	public boolean isReleased(Rect rect){
		return (!down && up_x >= rect.left && up_x <= rect.right && up_y >= rect.top && up_y <= rect.bottom);
	}
	
	public boolean isTouchMissed(Rect rect){
		// True when no press is held (UP cleared down_x and down_y) and the release point lies
		// outside rect.
		return (down_x == -1 && down_y == -1 && !isReleased(rect));
	}
	
	public boolean hasEvent() {
		return (swipe_event != 0);
	}

	public int getEvent() {
		return (swipe_event);
	}

	/**
	 * down_x and down_y are kept, so isTouched fails after this while isTouchMissed also stays
	 * false until the next UP.
	 */
	public void clearEvent() {
		swipe_event = 0;
		down = false;
		up_x = -1;
		up_y = -1;
	}
}
