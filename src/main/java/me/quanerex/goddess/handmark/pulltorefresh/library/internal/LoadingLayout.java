/*
 * Base for the header and footer shown by PullToRefreshBase. It inflates one layout, keeps a text
 * for each state and, on each state call from the container, sets the main text and then calls a
 * subclass hook for the image. The constructor picks labels and gravity from the mode, installs
 * the subclass's default drawable and ends with reset, so these subclass hooks run before the
 * subclass constructor body.
 */
package me.quanerex.goddess.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import me.quanerex.goddess.R;
import me.quanerex.goddess.handmark.pulltorefresh.library.ILoadingLayout;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 下拉/上拉时显示的提示布局：一张图、一个进度圈、一行提示文字和一行副标题（上次更新等）。
 * 图片在各状态下怎么变由子类决定。
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

	/**
	 * Holds the visible content; its height is what getContentSize reports.
	 */
	private FrameLayout mInnerLayout;

	protected final ImageView mHeaderImage;
	protected final View mHeaderProgress;
	private final TextView mHeaderText;
	private final TextView mSubHeaderText;

	/**
	 * Which edge this layout serves; fixed at construction.
	 */
	protected final PullToRefreshBase.Mode mMode;

	/**
	 * Labels are read only when a state method runs, so a changed label shows at the next state
	 * change.
	 */
	private CharSequence mPullLabel;
	private CharSequence mRefreshingLabel;
	private CharSequence mReleaseLabel;

	/**
	 * scrollDirection is always VERTICAL here, so the vertical header layout is used; no layout
	 * sets attributes of its own, so attrs is not read.
	 */
	public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context);
		mMode = mode;
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);

		mInnerLayout = (FrameLayout) findViewById(R.id.fl_inner);
		mHeaderText = (TextView) mInnerLayout.findViewById(R.id.pull_to_refresh_text);
		mSubHeaderText = (TextView) mInnerLayout.findViewById(R.id.pull_to_refresh_sub_text);
		mHeaderImage = (ImageView) mInnerLayout.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = mInnerLayout.findViewById(R.id.pull_to_refresh_progress);

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInnerLayout.getLayoutParams();
		if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
			// 底部的布局贴着列表的下边缘
			lp.gravity = Gravity.TOP;
			mPullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
		} else {
			// 头部的布局贴着列表的上边缘
			lp.gravity = Gravity.BOTTOM;
			mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		}

		// getDefaultDrawableResId and onLoadingDrawableSet are subclass methods called from this
		// constructor before the subclass's own fields are set, so they must not depend on those
		// fields.
		setLoadingDrawable(context.getResources().getDrawable(getDefaultDrawableResId()));

		// Puts the pull label in place and lets the subclass reset its image before the first
		// pull.
		reset();
	}

	/**
	 * 布局内容的高度，拉过这个距离就算“松开刷新”
	 */
	public final int getContentSize() {
		// Returns 0 until the layout has been laid out; PullToRefreshBase then skips progress
		// updates.
		return mInnerLayout.getHeight();
	}

	public final void onPull(float scaleOfLayout) {
		// scaleOfLayout is pull distance over content height: 40 px of an 80 px layout gives 0.5,
		// and values above 1 mean the release point has been passed.
		onPullImpl(scaleOfLayout);
	}

	public final void pullToRefresh() {
		mHeaderText.setText(mPullLabel);
		pullToRefreshImpl();
	}

	public final void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		refreshingImpl();
	}

	public final void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
		releaseToRefreshImpl();
	}

	/**
	 * Shows the pull label; there is no separate reset label.
	 */
	public final void reset() {
		mHeaderText.setText(mPullLabel);
		resetImpl();
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// Null or empty hides the subtitle row instead of leaving a blank line.
		if (TextUtils.isEmpty(label)) {
			mSubHeaderText.setVisibility(View.GONE);
		} else {
			mSubHeaderText.setText(label);
			mSubHeaderText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void setLoadingDrawable(Drawable imageDrawable) {
		mHeaderImage.setImageDrawable(imageDrawable);
		onLoadingDrawableSet(imageDrawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		// Only the main text takes the typeface; the subtitle keeps its own.
		mHeaderText.setTypeface(tf);
	}

	/**
	 * Drawable resource the constructor installs as the starting image.
	 */
	protected abstract int getDefaultDrawableResId();

	protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

	protected abstract void onPullImpl(float scaleOfLayout);

	/**
	 * These hooks run after the main text is set, one for each container state.
	 */
	protected abstract void pullToRefreshImpl();

	protected abstract void refreshingImpl();

	protected abstract void releaseToRefreshImpl();

	protected abstract void resetImpl();

}
