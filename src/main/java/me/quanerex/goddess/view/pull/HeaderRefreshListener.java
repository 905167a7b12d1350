/*
 * The only argument is the PullToRefreshView that fires the callback, so one listener can tell
 * several views apart.
 */
package me.quanerex.goddess.view.pull;

/**
 * PullToRefreshView 的下拉刷新回调：松手开始刷新时调用
 */
public interface HeaderRefreshListener {

	public void onHeaderRefresh(PullToRefreshView view);

}
