/*
 * Loading header that shows a fill-level image while the user pulls and a progress view while it
 * refreshes. onPullImpl passes the pull scale into a single ImageLoadDrawable and sets that
 * drawable on the header image. The state callbacks then switch the image and progress views
 * between visible and hidden, and the image stays hidden when pulling from the end.
 */
package me.quanerex.goddess.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import me.quanerex.goddess.R;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshBase;
import me.quanerex.goddess.util.Logger;

public class GoddessLoadingLayout extends LoadingLayout {

	private Logger log;

	public GoddessLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
		log = Logger.getLogger();
		drawable = new ImageLoadDrawable(getResources());
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.loading1;
	}

	private ImageLoadDrawable drawable;	

	/**
	 * Resizes the header image view to the drawable's intrinsic width and height. A null drawable
	 * leaves the layout as it is.
	 */
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
		
		if (null != imageDrawable) {

			// Size the header image to the drawable's intrinsic size
			int dHeight = imageDrawable.getIntrinsicHeight();
			int dWidth = imageDrawable.getIntrinsicWidth();

			ViewGroup.LayoutParams lp = mHeaderImage.getLayoutParams();
			lp.width = dWidth;
			lp.height = dHeight;

			mHeaderImage.requestLayout();
		}
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
		
		// The scale is used directly as the fill fraction, so 0.5 fills half the image and 1 or
		// more shows the end bitmap instead.
		drawable.setRate(scaleOfLayout);
		drawable.invalidateSelf();
		mHeaderImage.setImageDrawable(drawable);
	
	}

	@Override
	protected void pullToRefreshImpl() {
		log.i("mMode: " + mMode);
		if(mMode == PullToRefreshBase.Mode.PULL_FROM_END){

			mHeaderImage.setVisibility(View.INVISIBLE);
		}
		else
		{
			mHeaderImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void refreshingImpl() {
		log.d("refreshingImpl");
		mHeaderImage.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	@Override
	protected void releaseToRefreshImpl() {
		log.d("releaseToRefreshImpl");
	}

	@Override
	protected void resetImpl() {
		// Hides both views so that the next pull starts with neither one shown.
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderImage.setVisibility(View.INVISIBLE);
	}

}
