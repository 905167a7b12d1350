package me.quanerex.goddess.picture;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * GalleryViewPager deals with touch events for locking the image view
 * scrolling and keeping the viewPager fixed to that view.
 */
public class GalleryViewPager extends ViewPager
{

	/** The mCurrentView is the image currently being zoomed */
	public TouchImageView mCurrentView;

	/** The touch point recorded on the last ACTION_DOWN */
	PointF last;

	/**
	 * handleMotionEvent returns the x,y difference from the touch point
	 * recorded on the last down event for move and up events, null otherwise
	 * 
	 * @param event The motion event type
	 * @return dif : The x,y difference array
	 */
	private float[] handleMotionEvent(MotionEvent event)
	{
		// The result is null for DOWN and any other action, and the callers treat null as "no
		// direction".
		float dif[] = null;
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// Only the first pointer is tracked. This assumes a DOWN came earlier, since last
				// is null until then.
				PointF current = new PointF(event.getX(0), event.getY(0));
				dif = new float[2];
				// A negative dif[0] means the finger moved left, e.g. from 300 to 250 gives -50.
				dif[0] = current.x - last.x;
				dif[1] = current.y - last.y;
				break;
			case MotionEvent.ACTION_DOWN:
				last = new PointF(event.getX(0), event.getY(0));
				break;

		}
		return dif;
	}

	public GalleryViewPager(Context context)
	{
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Lets the pager intercept the event only when the current image allows
	 * paging, or when it is scrolled to one edge and the user keeps moving
	 * beyond that edge.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// UP is always passed to super first, so the pager ends its drag state even when it does
		// not intercept. IllegalArgumentException from the pager is caught.
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
		{
			try
			{
				super.onInterceptTouchEvent(ev);
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}
		float dif[] = handleMotionEvent(ev);
		boolean val = false;
		/**
		 * If current view is at the right end of the image and we are moving
		 * more right or if the current view is at the left end and we are
		 * moving more left let super decide on what to do with the touch event.
		 * For all other cases don't intercept and let it reach the touch event
		 * method.
		 */
		if (mCurrentView.pagerCanScroll())
		{
			try
			{
				val = super.onInterceptTouchEvent(ev);
			}
			catch (IllegalArgumentException e)
			{

				e.printStackTrace();
			}
		}
		else if (dif != null && mCurrentView.onRightSide && dif[0] < 0)
		{
			val = super.onInterceptTouchEvent(ev);
		}
		else if (dif != null && mCurrentView.onLeftSide && dif[0] > 0)
		{
			val = super.onInterceptTouchEvent(ev);
		}
		else if (dif == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide))
			val = super.onInterceptTouchEvent(ev);
		return val;
	}

	/**
	 * Passes the event to the pager only when the current image allows paging,
	 * or when it is scrolled to one edge and the user keeps moving beyond that
	 * edge.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// As in the intercept method, UP always reaches super so a drag in progress is settled.
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
		{
			super.onTouchEvent(ev);
		}
		float dif[] = handleMotionEvent(ev);
		boolean val = false;
		/**
		 * If current view is at the right end of the image and we are moving
		 * more right or if the current view is at the left end and we are
		 * moving more left let super decide on what to do with the touch event.
		 * For all other cases don't pass touch events to super.
		 */
		if (mCurrentView.pagerCanScroll())
		{
			val = super.onTouchEvent(ev);
		}
		else if (dif != null && mCurrentView.onRightSide && dif[0] < 0)
		{
			val = super.onTouchEvent(ev);
		}
		else if (dif != null && mCurrentView.onLeftSide && dif[0] > 0)
		{
			val = super.onTouchEvent(ev);
		}
		else if (dif == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide))
		{
			val = super.onTouchEvent(ev);
		}
		return val;
	}
}
