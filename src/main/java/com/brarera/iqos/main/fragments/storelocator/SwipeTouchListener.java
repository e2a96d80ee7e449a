/*
 * Touch listener that passes every event to a GestureDetector and turns a fling into one of four
 * directions. Each direction goes to onSwipeUp, onSwipeDown, onSwipeLeft or onSwipeRight, and all
 * four return false here. On ACTION_UP, performClick runs only when the detector does not consume
 * the event, so click handling still happens.
 */
package com.brarera.iqos.main.fragments.storelocator;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener
{
	private final GestureDetector gestureDetector;

	SwipeTouchListener(Context ctx)
	{
		gestureDetector = new GestureDetector(ctx, new SwipeGestureListener());
	}

	private boolean onSwipeLeft()
	{
		return false;
	}

	private boolean onSwipeRight()
	{
		return false;
	}

	public boolean onSwipeUp()
	{
		return false;
	}

	public boolean onSwipeDown()
	{
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch(event.getAction())
		{
			case MotionEvent.ACTION_UP:
				return gestureDetector.onTouchEvent(event) || v.performClick();
			default:
				return gestureDetector.onTouchEvent(event);
		}
	}

	private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		private static final int SWIPE_NONE = 0;
		private static final int SWIPE_UP = 1;
		private static final int SWIPE_LEFT = 2;
		private static final int SWIPE_DOWN = 3;
		private static final int SWIPE_RIGHT = 4;

		// Classifies the movement by its angle in degrees, with the y axis pointing up
		private int getDirection (float x1,float y1,float x2, float y2)
		{
			// For example, a move from (0,100) to (0,0) gives atan2(100, 0) = 90, an up swipe, and
			// a move from (0,0) to (100,0) gives 0, a right swipe. Exactly 135 counts as up
			// because that test runs first.
			Double angle = Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));

			if(angle>45 && angle<=135)
			{
				return SWIPE_UP;
			}
			else if ((angle>=135 && angle<180) || (angle < -135 && angle > -180) )
			{
				return SWIPE_LEFT;
			}
			else if (angle < -45 && angle>=-135)
			{
				return SWIPE_DOWN;
			}
			else if (angle > -45 && angle<=45)
			{
				return SWIPE_RIGHT;
			}

			return SWIPE_NONE;
		}

		@Override
		public boolean onDown(MotionEvent event)
		{
			// Returning true here lets the detector keep tracking the gesture so it can report the
			// fling.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
		{
			// SWIPE_NONE matches no case, so result stays false and the fling is reported as not
			// consumed.
			boolean result = false;
			switch(getDirection(event1.getX(), event1.getY(), event2.getX(), event2.getY()))
			{
				case SWIPE_UP:
					result = onSwipeUp();
				break;
				case SWIPE_RIGHT:
					result = onSwipeRight();
				break;
				case SWIPE_DOWN:
					result = onSwipeDown();
				break;
				case SWIPE_LEFT:
					result = onSwipeLeft();
				break;
			}

			return result;
		}
	}
}
