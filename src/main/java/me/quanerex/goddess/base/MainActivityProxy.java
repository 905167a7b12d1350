/*
 * Starts MainActivity with CLEAR_TOP and GO_MAIN, then finishes so this forwarding screen does not
 * stay in the back stack.
 */
package me.quanerex.goddess.base;

import android.content.Intent;
import android.os.Bundle;

/**
 * 从网页（BrowserJumpActivity）回到应用主界面：清掉主界面上面的页面，
 * 没有登录的用户由主界面再转去登录页。
 */
public class MainActivityProxy extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(GO_MAIN, true);
		startActivity(intent);
		finish();
	}
}
