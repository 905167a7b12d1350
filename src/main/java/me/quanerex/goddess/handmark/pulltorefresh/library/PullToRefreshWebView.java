/*
 * WebView-backed pull-to-refresh: pulling down is allowed at scroll 0, and pulling up once the
 * scroll reaches the bottom of the scaled content.
 */
package me.quanerex.goddess.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 内容为 WebView 的下拉刷新控件
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context) {
		super(context);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context, AttributeSet attrs) {
		return new WebView(context, attrs);
	}

	/**
	 * 网页滚到了最上面
	 */
	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	/**
	 * 网页滚到了最下面（内容高度按缩放比例换成像素）
	 */
	@Override
	protected boolean isReadyForPullEnd() {
		WebView webView = getRefreshableView();
		// Example: a content height of 1000 at scale 1.5 is 1500 px; with a view 800 high, a
		// scrollY of 700 or more allows pulling up.
		float exactContentHeight = (float) Math.floor(webView.getContentHeight() * webView.getScale());
		return webView.getScrollY() >= (exactContentHeight - webView.getHeight());
	}

}
