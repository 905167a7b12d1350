/*
 * GridView-backed pull-to-refresh whose edge checks decide when a drag may begin: a missing or
 * empty adapter allows pulls at both ends. Otherwise the first or last item must be visible, with
 * its edge inside the padding.
 */
package me.quanerex.goddess.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

/**
 * 内容为 GridView 的下拉刷新控件（群组网格）
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context, attrs);
	}

	/**
	 * 网格为空，或第一项完全露出
	 */
	@Override
	protected boolean isReadyForPullStart() {
		GridView gridView = getRefreshableView();
		Adapter adapter = gridView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// Only the first child's top is checked, the row that holds position 0.
		if (gridView.getFirstVisiblePosition() <= 0) {
			View firstVisibleChild = gridView.getChildAt(0);
			if (firstVisibleChild != null) {
				return firstVisibleChild.getTop() >= gridView.getPaddingTop();
			}
		}
		return false;
	}

	/**
	 * 网格为空，或最后一项完全露出
	 */
	@Override
	protected boolean isReadyForPullEnd() {
		GridView gridView = getRefreshableView();
		Adapter adapter = gridView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		final int lastItemPosition = gridView.getCount() - 1;
		final int lastVisiblePosition = gridView.getLastVisiblePosition();
		if (lastVisiblePosition >= lastItemPosition) {
			// The child index is relative to the first visible position: first 12 and last 17 give
			// child 5.
			View lastVisibleChild = gridView.getChildAt(lastVisiblePosition - gridView.getFirstVisiblePosition());
			if (lastVisibleChild != null) {
				// The last child must end inside the bottom padding, so a row cut off at the
				// bottom blocks pulling up.
				return lastVisibleChild.getBottom() <= gridView.getHeight() - gridView.getPaddingBottom();
			}
		}
		return false;
	}

}
