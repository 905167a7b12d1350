/*
 * Second step of phone registration: it takes the phone number, an optional pre-filled code and a
 * countdown length from the starting Intent, then lets the user type the code and a password and
 * submits them through the inherited registerlogin. A Timer drives the inner Task once a second,
 * and Task updates the resend label on the UI thread and keeps it unclickable until the count
 * reaches zero. Tapping resend calls getCaptcha for the same number and starts a new 60-second
 * countdown. Callbacks from the captcha request write the returned code into the shared capcha
 * field and the code input.
 */
package me.quanerex.goddess.base;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import me.quanerex.goddess.R;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.TestingResponse;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.EditTextFilter;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.Util;

public class MobileRegisterActivity extends SmsReceiverActivity implements
		OnClickListener {

	private EditText password;
	private ImageView mTitleSetTv;
	private ImageView mBackView;
	private TextView mTitleMidTv;
	private TextView tryagain;
	private String capcha;
	private int time;
	private String openid;
	private Timer timer;
	private Task task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobileregister);
		openid = getIntent().getStringExtra("openid");
		capcha = getIntent().getStringExtra("capcha");
		// When the starting Intent carries no "time" extra, the countdown starts from 60 seconds.
		time = getIntent().getIntExtra("time", 60);
		initview();
	}

	private void initview() {
		mAuthCodeEditText = (EditText) findViewById(R.id.testing);
		if (capcha != null) {
			mAuthCodeEditText.setText(capcha);
		}
		// The filter caps the code at 6 characters, and onClick rejects fewer than 6, so only a
		// code of exactly 6 characters is submitted.
		mAuthCodeEditText.setFilters(new InputFilter[] { new EditTextFilter(6) });// 6
		password = (EditText) findViewById(R.id.password);
		// The filter caps the password at 20 characters and onClick rejects fewer than 6, which
		// gives the 6-20 range named in the tip.
		password.setFilters(new InputFilter[] { new EditTextFilter(20) });
		mBackView = (ImageView) findViewById(R.id.chat_title_back_img);
		mTitleMidTv = (TextView) findViewById(R.id.chat_title_room);
		mTitleSetTv = (ImageView) findViewById(R.id.chat_title_set_img);
		mTitleSetTv.setVisibility(View.GONE);
		TextView t = (TextView) findViewById(R.id.chat_title_set_textview);
		t.setText("完成");
		t.setVisibility(View.VISIBLE);
		t.setOnClickListener(this);
		tryagain = (TextView) findViewById(R.id.tryagin);
		mTitleMidTv.setText("手机验证码");
		mBackView.setOnClickListener(this);
		tryagain.setBackgroundResource(R.drawable.tryagin_selector);
		tryagain.setText("重新获取(" + time + ")");
		tryagain.setOnClickListener(this);
		task = new Task(time);
		timer = new Timer();
		// The first tick comes one second after scheduling, so the label shows the full time at
		// first and then time-1 after the first tick.
		timer.schedule(task, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops the task from posting label updates to an activity that has been
		// destroyed.
		task.cancel();
		timer.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tryagin:
			getCaptcha(openid);
			timer = new Timer();
			// The resend countdown is always 60, whatever "time" value the Intent supplied.
			task = new Task(60);
			timer.schedule(task, 1000, 1000);
			break;
		case R.id.chat_title_back_img:
			Util.setInputShow(false, this, v);
			finish();
			break;
		// The checks run in order: code length, then password length, then password characters.
		// The first check that fails shows a tip and returns without submitting.
		case R.id.chat_title_set_textview:
			String capche = mAuthCodeEditText.getText().toString();
			String pwd = password.getText().toString();
			if (capche == null) {
				Util.ShowTips(this, "验证码不能为空");
				return;
			}
			if (pwd == null) {
				Util.ShowTips(this, "密码不能为空");
				return;
			}

			if ("".equals(capche) || capche.length() < 6) {
				Util.ShowTips(this, "验证码是6位数字");
				return;
			}
			if ("".equals(pwd) || pwd.length() < 6) {
				Util.ShowTips(getApplicationContext(), "密码为6-20位英文或数字");
				return;
			}
			// Util.stringFilter decides which characters are allowed; the tip shown on failure
			// names digits and letters.
			if (!"".equals(pwd) && !Util.stringFilter(pwd)) {
				Util.ShowTips(this, "密码只能输入数字和字母");
				return;
			}
			registerlogin(openid, pwd, capche, "mobile", null);
			break;
		default:
			break;
		}
	}

	/**
	 * 发送获取的验证码
	 */
	public void getCaptcha(final String phone_num) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("meid", Tools.getImeinum(this));
		params.put("phone_num", phone_num);
		params.put("app_name", "mobile");
		KXShowRestClient.post(Consts.API_REG_CAPCHA, new RequestParams(params),
				new JSONHttpResponseHandler(TestingResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse resp) {
						super.onSuccess(resp);
						// A ret of 1 means the server sent a new code, which replaces capcha and
						// fills the field; any other ret shows the server's message.
						if (resp.getRet() == 1) {
							TestingResponse test = (TestingResponse) resp;
							if (test.getData() != null) {
								capcha = test.getData().getCaptcha();
								if (capcha != null) {
									mAuthCodeEditText.setText(capcha);
								}
							}
						} else {
							Util.ShowTips(getApplicationContext(),
									resp.getMsg());
						}
					}

					@Override
					public void onFailure(String m) {
						super.onFailure(m);
					}

				});
	}

	/**
	 * Holds the remaining seconds for one countdown; a new Task is created for each countdown.
	 */
	class Task extends TimerTask {
		private int count = 60;

		public Task(int th) {
			count = th;
		}

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The count changes on the UI thread along with the label. Example: starting
					// at 60, the first tick shows 59, and the 60th tick brings it to 0, which
					// restores the retry text, cancels the task and re-attaches the click
					// listener.
					count--;
					tryagain.setText("重新获取(" + count + ")");
					// The listener is cleared on every tick, so resend cannot be tapped while the
					// count is running.
					tryagain.setOnClickListener(null);
					if (count < 1) {
						tryagain.setText("获取验证码");
						task.cancel();
						tryagain.setOnClickListener(MobileRegisterActivity.this);
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the session resume to the analytics agent; onPause reports the matching pause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
