/*
 * Hosts a web payment page in a WebView and reports success back to the calling activity. The URL
 * comes from the "url" intent extra. When the page navigates to an address containing
 * "result=success", the activity returns RESULT_OK with "aliWapPayResult" set to "success" and
 * closes itself. The back button just finishes, which leaves no result set.
 */
package me.quanerex.goddess.cost;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;

public class PayWebViewActivity extends BaseActivity {
	private String url = "";
	private WebView mWebView;
	private ImageView mBack_img;
	private String payResult = "";
	ArrayList<Products.ProductDetail> mproductlist;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 获取时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle inState) {
		super.onCreate(inState);
		setContentView(R.layout.paywebview);
		url = getIntent().getStringExtra("url");
		mWebView = (WebView) findViewById(R.id.webview);
		mBack_img = (ImageView) findViewById(R.id.chat_title_back_img);
		(findViewById(R.id.chat_title_set_img)).setVisibility(View.GONE);
		((TextView) (findViewById(R.id.chat_title_room)))
				.setText("支付宝网页支付");
		mBack_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// JavaScript is turned on because the payment page needs it to run.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(url);
		// This client replaces the one set before loadUrl, so it is the one that watches every
		// later navigation.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				log.e("url==" + url);
				int result = url.indexOf("result=success");
				url.indexOf("returnButton=true");
				if (result >= 0) {
					payResult = "success";
					/** 支付跳转 */
					Intent intent = new Intent();
					intent.putExtra("aliWapPayResult", payResult);
					setResult(RESULT_OK, intent);
					finish();
				}
				// Falls back to the default behaviour, so the WebView keeps loading the link even
				// after finish has been called.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}

}
