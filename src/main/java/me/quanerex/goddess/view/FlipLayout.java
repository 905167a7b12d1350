/*
 * Treats its first two children as the faces of a card and swaps them with a two-stage turn about
 * the vertical axis. The visible face rotates to 90°, edge-on, and is hidden; then the other face
 * rotates in from -90° to 0°. mFlipping blocks another flip() until the second stage ends. The
 * listener hears onClick and onFlipStart at the start and onFlipEnd at the end. The face showing
 * is read from the first child's visibility, so setFrontOrBack decides where the next flip starts.
 */
package me.quanerex.goddess.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 可以翻面的卡片：第一个子控件是正面，第二个是背面，同一时间只显示一面。
 * flip() 绕竖直轴转半圈翻到另一面。
 */
public class FlipLayout extends FrameLayout {

	/** 翻一次的总时长，前一半转走当前面，后一半转出另一面 */
	private static final int FLIP_DURATION = 300;

	/**
	 * 翻面过程的回调
	 */
	public interface OnFlipListener {
		/** 卡片被点了要翻面 */
		public void onClick(FlipLayout view);

		public void onFlipStart(FlipLayout view);

		public void onFlipEnd(FlipLayout view);
	}

	private OnFlipListener mListener;
	private boolean mFlipping = false;

	public FlipLayout(Context context) {
		super(context);
	}

	public FlipLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlipLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnFlipListener(OnFlipListener listener) {
		mListener = listener;
	}

	/**
	 * front 为 true 显示正面，否则显示背面
	 */
	public void setFrontOrBack(boolean front) {
		View frontView = getChildAt(0);
		View backView = getChildAt(1);
		frontView.setRotationY(0);
		backView.setRotationY(0);
		frontView.setVisibility(front ? View.VISIBLE : View.GONE);
		backView.setVisibility(front ? View.GONE : View.VISIBLE);
	}

	/**
	 * 翻到另一面；正在翻时再调用不起作用
	 */
	public void flip() {
		if (mFlipping) {
			return;
		}
		mFlipping = true;
		final boolean frontShowing = getChildAt(0).getVisibility() == View.VISIBLE;
		final View from = frontShowing ? getChildAt(0) : getChildAt(1);
		final View to = frontShowing ? getChildAt(1) : getChildAt(0);
		if (mListener != null) {
			mListener.onClick(this);
			mListener.onFlipStart(this);
		}
		from.animate().rotationY(90).setDuration(FLIP_DURATION / 2).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// ViewPropertyAnimator keeps its listener for later animations on the same view.
				// Clearing it stops this callback from firing again on that view's next animation.
				from.animate().setListener(null);
				from.setVisibility(View.GONE);
				from.setRotationY(0);
				// Starting at -90 makes the new face continue the same turn instead of swinging
				// back.
				to.setRotationY(-90);
				to.setVisibility(View.VISIBLE);
				to.animate().rotationY(0).setDuration(FLIP_DURATION / 2).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						to.animate().setListener(null);
						mFlipping = false;
						if (mListener != null) {
							mListener.onFlipEnd(FlipLayout.this);
						}
					}
				});
			}
		});
	}
}
