/*
 * RelativeLayout that reports every size change to a KeyboardChangeListener and can take over one
 * touch gesture for a Callback. After setTouch(true) with a callback set, the next intercept check
 * runs the callback and clears the flag. It then returns true, so that gesture goes to this layout
 * and not to its children; later gestures pass through as usual.
 */
package me.quanerex.goddess.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class GDRelativeLayout extends RelativeLayout {

	public interface KeyboardChangeListener {
		public void onKeyboardChange(int w, int h, int ow, int oh);
	}

	public interface Callback {
		public void callback();
	}

	private Callback callback;

	public void setTouch(boolean isTouch) {
		this.isTouch = isTouch;
	}

	private boolean isTouch;

	private KeyboardChangeListener listener;

	public GDRelativeLayout(Context context) {
		super(context);
	}

	public GDRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallBack(Callback cb) {
		callback = cb;
	}

	public void setOnKeyboardChangeListener(KeyboardChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			// Fires on any resize, not only keyboard changes, passing the new width and height
			// before the old ones.
			listener.onKeyboardChange(w, h, oldw, oldh);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (callback != null && isTouch) {
			callback.callback();
			// Clearing the flag limits this to one interception per setTouch(true) call.
			isTouch = false;
			return true;
		}
		return super.onInterceptTouchEvent(ev);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

}
