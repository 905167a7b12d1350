/*
 * ListView-backed pull-to-refresh whose list gets an empty, unselectable header view at position
 * 0, which the edge checks allow for. A missing or empty adapter allows pulls at both ends;
 * otherwise the top or bottom visible row must lie inside the padding.
 */
package me.quanerex.goddess.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * 内容为 ListView 的下拉刷新控件
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// 和原库一样，列表的第 0 行是放下拉提示的头部（这里是空的，不能点）
		listView.addHeaderView(new FrameLayout(context), null, false);
		return listView;
	}

	/**
	 * 滚动监听直接设给里面的 ListView
	 */
	public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
		// Goes straight to the inner list; the container itself keeps no scroll listener.
		getRefreshableView().setOnScrollListener(listener);
	}

	/**
	 * 列表为空，或第一项完全露出
	 */
	@Override
	protected boolean isReadyForPullStart() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// 第 0 行是头部，不可选中的头部可能停在上边缘之外
		if (listView.getFirstVisiblePosition() <= 1) {
			// Whether the header or the first item is the first visible row, its top must be
			// inside the top padding.
			View firstVisibleChild = listView.getChildAt(0);
			if (firstVisibleChild != null) {
				return firstVisibleChild.getTop() >= listView.getPaddingTop();
			}
		}
		return false;
	}

	/**
	 * 列表为空，或最后一项完全露出
	 */
	@Override
	protected boolean isReadyForPullEnd() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// getCount includes the header row, so this is the position of the last adapter item.
		final int lastItemPosition = listView.getCount() - 1;
		final int lastVisiblePosition = listView.getLastVisiblePosition();
		if (lastVisiblePosition >= lastItemPosition) {
			// Example: first visible 3 and last 10 give child index 7.
			View lastVisibleChild = listView.getChildAt(lastVisiblePosition - listView.getFirstVisiblePosition());
			if (lastVisibleChild != null) {
				return lastVisibleChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
			}
		}
		return false;
	}

}
