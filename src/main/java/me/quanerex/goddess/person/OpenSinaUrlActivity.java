/*
 * Shows a Sina Weibo profile page. The address comes from the "sinaUrl" extra, the title bar reads
 * 新浪微博 and its back image closes the screen. JavaScript is enabled, and tapped links keep loading
 * in the same WebView.
 */
package me.quanerex.goddess.person;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;

/**
 * 打开用户绑定的新浪微博主页（ModifyInfoActivity 传入 sinaUrl）
 */
public class OpenSinaUrlActivity extends BaseActivity {
	private WebView mWebView;
	private ImageView mBackImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_sina_url);
		String url = getIntent().getStringExtra("sinaUrl");

		mBackImg = (ImageView) findViewById(R.id.chat_title_back_img);
		((TextView) findViewById(R.id.chat_title_room)).setText("新浪微博");
		mBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true after loading the link here keeps navigation inside this WebView
				// instead of handing the link to another app.
				return true;
			}
		});
		mWebView.loadUrl(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so that Umeng analytics can track this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
