/*
 * Shows an about screen with the app's version name and code and two tappable entries that each
 * open LoadActivity with a "title" and a "url" extra. The official site entry passes a fixed
 * address built from the server domain, and the user agreement entry passes Consts.USER_AGREEMENT
 * run through getRequestParams. The back image finishes the screen, and onResume and onPause
 * report the page to MobclickAgent.
 */
package me.quanerex.goddess.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Tools;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	
	/**官方网站地址*/
	private static final String WEBSITE = Consts.API_SERVER_DOMIN + "/";
	
	/**返回*/
	private ImageView mBack;
	
	/** 版本号 */
	private TextView mVersion;
	
	/** 官方网站 */
	private TextView mWebsite;
	
	/** 用户协议 */
	private TextView mAgreement;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mBack = (ImageView) findViewById(R.id.chat_title_back_img);
		((TextView)findViewById(R.id.chat_title_room)).setText("关于本应用");
		// The shared title bar's settings image is hidden, and no click handler is attached to it
		// here.
		findViewById(R.id.chat_title_set_img).setVisibility(View.GONE);
		
		mVersion = (TextView) findViewById(R.id.version);
		mWebsite = (TextView) findViewById(R.id.website);
		mAgreement = (TextView) findViewById(R.id.agreement);
		
		// Produces text like "Android 1.2 build: 5" from the version name and version code read
		// through Tools.
		mVersion.setText("Android "+ Tools.getVersionName(this) + " build: " + Tools.getVersionCode(this));
		mWebsite.setText("官方网站");
		mAgreement.setText("用户协议");
		
		// Only these three views are routed to onClick, so they are the only ids the switch below
		// can receive.
		mBack.setOnClickListener(this);
		mWebsite.setOnClickListener(this);
		mAgreement.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_title_back_img:
			finish();
			break;
		case R.id.website:
			Intent intent = new Intent();
			intent.setClass(this, LoadActivity.class);
			intent.putExtra("title", "官方网站");
			intent.putExtra("url", WEBSITE);
			startActivity(intent);
			break;
		case R.id.agreement:
			Intent intent1 = new Intent();
			intent1.setClass(this, LoadActivity.class);
			intent1.putExtra("title", "用户协议");
			// Unlike the site entry, the agreement address is not used as-is but passed through
			// getRequestParams first.
			intent1.putExtra("url", getRequestParams(Consts.USER_AGREEMENT));
			startActivity(intent1);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
