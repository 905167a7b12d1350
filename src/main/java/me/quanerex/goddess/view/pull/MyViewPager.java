/*
 * Decides for each gesture who gets the touches. On down it stops the parent from intercepting. On
 * each move it keeps that block only while the horizontal distance from the down point is at least
 * the vertical one. On up or cancel it lifts the block.
 */
package me.quanerex.goddess.view.pull;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在列表头部的 ViewPager（用户头像页）：手指横向滑动时不让外层列表截走事件，
 * 竖向滑动时仍由外层列表滚动。
 */
public class MyViewPager extends ViewPager {

	/**
	 * The point where the current gesture went down. It is set on ACTION_DOWN and compared against
	 * on every later ACTION_MOVE.
	 */
	private float mDownX;
	private float mDownY;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向多于竖向就自己处理，否则交回外层列表
			boolean horizontal = Math.abs(ev.getX() - mDownX) >= Math.abs(ev.getY() - mDownY);
			// The test uses >=, so a tie counts as horizontal: a move of 10 across and 10 down
			// leaves the pager in charge.
			getParent().requestDisallowInterceptTouchEvent(horizontal);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		// Every event still reaches ViewPager; only the parent's permission to intercept changes.
		return super.dispatchTouchEvent(ev);
	}
}
