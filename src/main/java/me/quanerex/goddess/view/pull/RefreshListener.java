/*
 * Takes no arguments, so the listener learns nothing about the pull itself.
 */
package me.quanerex.goddess.view.pull;

/**
 * DampView 的下拉刷新回调：头部图片回弹结束且拉动够远时调用
 */
public interface RefreshListener {

	public void onRefresh();

}
