/*
 * Entry screen. If the application restored a user at startup, it forwards to MainActivity with
 * GO_MAIN and finishes. Otherwise it shows the login layout, updates the stored launch count and
 * adds GuideFragment with that count.
 */
package me.quanerex.goddess.base;

import android.content.Intent;
import android.os.Bundle;

import me.quanerex.goddess.R;
import me.quanerex.goddess.hall.GuideFragment;
import me.quanerex.goddess.util.UserPreferences;

/**
 * 启动页：已经登录过的用户直接进入主界面，其他用户看到引导页和登录、注册按钮。
 * 被踢下线或重新登录时 BaseActivity 带着 loginCount 打开这里。
 */
public class LoginActivity extends BaseActivity {

	/** 启动次数：第一次启动为 0，显示引导页；大于 0 时直接显示登录、注册按钮 */
	private static final String LOGIN_COUNT = "loginCount";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 应用启动时已从数据库取回上次登录的用户
		if (mApplication.getUserInformation() != null) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra(GO_MAIN, true);
			startActivity(intent);
			finish();
			// Returning here keeps setContentView and the fragment setup from running on a
			// finishing activity.
			return;
		}
		setContentView(R.layout.activity_login);

		// 传入的次数优先，没有时用保存的次数；保存的是下次启动用的次数
		UserPreferences preferences = UserPreferences.getInstance();
		int loginCount = getIntent().getIntExtra(LOGIN_COUNT, 0);
		// Only a positive extra is used. Example: with no extra and a saved value of 2, the guide
		// gets 2 and 3 is saved; an extra of 5 gives 5 and saves 6.
		if (loginCount <= 0) {
			loginCount = preferences.getIntKeyValue(LOGIN_COUNT);
		}
		preferences.saveIntKeyValue(LOGIN_COUNT, loginCount + 1);

		// 重建时 fragment 由系统恢复，不再重复添加
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.login_fragment_layout, GuideFragment.newInstance(loginCount))
					.commit();
		}
	}
}
