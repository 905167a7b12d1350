/*
 * Passes the DampView along with its new and old scroll origins; t against oldt gives the vertical
 * change.
 */
package me.quanerex.goddess.view.pull;

/**
 * DampView 滚动位置改变的回调，参数同 View.onScrollChanged
 */
public interface ScrollChangeListener {

	public void onScrollChanged(DampView scrollView, int l, int t, int oldl, int oldt);

}
