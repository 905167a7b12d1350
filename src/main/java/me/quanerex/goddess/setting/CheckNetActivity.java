/*
 * Help page opened from the chat list when the server can't be reached. It shows how to check the
 * network and offers a button that opens the system wireless settings, while the title-bar back
 * image closes it. One click handler serves both views and tells them apart by id.
 */
package me.quanerex.goddess.setting;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;

/**
 * 聊天列表连不上服务器时点提示条进入：告诉用户怎样检查网络，并可打开系统的网络设置。
 */
public class CheckNetActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_net_activity);
		((TextView) findViewById(R.id.chat_title_room)).setText(R.string.check_net_page_title);
		findViewById(R.id.chat_title_back_img).setOnClickListener(this);
		findViewById(R.id.check_net_setting_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_title_back_img:
			finish();
			break;
		case R.id.check_net_setting_btn:
			// Opens the system screen for wireless and network settings as a separate activity,
			// leaving this page on the back stack.
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			break;
		default:
			break;
		}
	}
}
