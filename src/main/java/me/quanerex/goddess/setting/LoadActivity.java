/*
 * Generic web page screen. It takes the title from the "title" extra and the address from the
 * "url" extra and loads the page in a WebView with JavaScript enabled. The progress bar is hidden
 * once a page finishes loading, and links tapped in the page load in the same WebView.
 */
package me.quanerex.goddess.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;

/**
 * 网页页面（官方网站、用户协议、帮助）：标题在 "title"，地址在 "url"。
 */
public class LoadActivity extends BaseActivity implements View.OnClickListener {
	private WebView mWebView;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load);
		((TextView) findViewById(R.id.chat_title_room)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.chat_title_back_img).setOnClickListener(this);

		mProgressBar = (ProgressBar) findViewById(R.id.load_progressbar);
		mWebView = (WebView) findViewById(R.id.load_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 页面里的链接仍在本页打开
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Nothing shows the bar again after this, so later pages load without it.
				mProgressBar.setVisibility(View.GONE);
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chat_title_back_img) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView's resources once the screen is being destroyed.
		mWebView.destroy();
	}
}
