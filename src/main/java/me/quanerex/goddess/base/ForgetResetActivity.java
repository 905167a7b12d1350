/*
 * Second step of password recovery. It shows the phone, prefills the captcha and runs a countdown
 * before a new captcha can be requested. The new password is checked, then a find-password request
 * is posted. On success it logs straight in through registerlogin with the phone as openid and the
 * new password as the access token. A timer task updates the resend button once a second on the UI
 * thread.
 */
package me.quanerex.goddess.base;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import me.quanerex.goddess.R;
import me.quanerex.goddess.bean.http.FindPasswordResponse;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.TestingResponse;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.EditTextFilter;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.Util;

public class ForgetResetActivity extends SmsReceiverActivity implements View.OnClickListener {
	private TextView tryagain;
	private int time;
	private Timer timer;
	private Task task;
	private ImageView mBackView;
	private ImageView mTitleSetTv;
	private TextView mTitleMidTv;
	private TextView mTelNumTv;
	private String mPhoneNum;// 手机号码
	private String capcha;
	private EditText password;// 密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_reset);
		//接受传值
		mPhoneNum = getIntent().getStringExtra("openid");
		capcha = getIntent().getStringExtra("capcha");
		time = getIntent().getIntExtra("time", 60);
		initview();
	}

	private void initview() {
		// 验证码
		mAuthCodeEditText = (EditText) findViewById(R.id.testing);
		if (capcha != null) {
			mAuthCodeEditText.setText(capcha);
		}
		mAuthCodeEditText.setFilters(new InputFilter[] { new EditTextFilter(6) });
		// 密码
		password = (EditText) findViewById(R.id.password);
		password.setFilters(new InputFilter[] { new EditTextFilter(20) });
		mBackView = (ImageView) findViewById(R.id.chat_title_back_img);
		mTitleMidTv = (TextView) findViewById(R.id.chat_title_room);
		mTitleSetTv = (ImageView) findViewById(R.id.chat_title_set_img);
		tryagain = (TextView) findViewById(R.id.tryagin);
		mTitleMidTv.setText("设置新密码");
		mTitleSetTv.setImageResource(R.drawable.complete_selector);
		mTitleSetTv.setVisibility(View.VISIBLE);
		mBackView.setOnClickListener(this);
		mTitleSetTv.setOnClickListener(this);
		// 手机号码
		mTelNumTv = (TextView) findViewById(R.id.tel_num);
		mTelNumTv.setText(mPhoneNum);
		// 重新获取验证码
		tryagain.setBackgroundResource(R.drawable.tryagin_selector);
		tryagain.setText("重新获取(" + time + ")");
		tryagain.setOnClickListener(this);
		task = new Task(time);
		timer = new Timer();
		// The first tick comes after one second, then one every second, starting from the received
		// time.
		timer.schedule(task, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both are cancelled so timer ticks stop touching views once the activity is gone.
		task.cancel();
		timer.cancel();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Resend asks for a new captcha and starts a fresh 60-second countdown, replacing the
		// timer and task fields.
		case R.id.tryagin:
			getCaptcha(mPhoneNum);
			timer = new Timer();
			task = new Task(60);
			timer.schedule(task, 1000, 1000);
			break;
		case R.id.chat_title_back_img:
			finish();
			break;
		case R.id.chat_title_set_img:
			String capche = mAuthCodeEditText.getText().toString();
			String passWord = password.getText().toString();
			if (capche == null) {
				Util.ShowTips(this, "验证码不能为空");
				return;
			}
			if (passWord == null) {
				Util.ShowTips(this, "密码不能为空");
				return;
			}
			// A captcha must be at least 6 characters, and a password at least 6 that passes
			// Util.stringFilter. For example, captcha "12345" is rejected, while "123456" with
			// password "abc123" goes on to the request.
			if ("".equals(capche) || capche.length() < 6) {
				Util.ShowTips(this, "验证码是6位数字");
				return;
			} else {
				if ("".equals(passWord) || passWord.length() < 6) {
					Util.ShowTips(getApplicationContext(), "密码为6-20位英文或数字");
					return;
				}
				if (!"".equals(passWord) && !Util.stringFilter(passWord)) {
					Util.ShowTips(this, "密码只能输入数字和字母");
					return;
				}
				getConfirmParams(capche, passWord);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码信息
	 */
	public void getCaptcha(String phone_num) {
		// No progress is shown for a resend; on success the new captcha is written into the field
		// when the server returned one.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("meid", Tools.getImeinum(this));
		params.put("phone_num", phone_num);
		params.put("app_name", "mobile");
		params.put("type", "find");
		KXShowRestClient.post(Consts.API_REG_CAPCHA, new RequestParams(params), new JSONHttpResponseHandler(TestingResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
				super.onSuccess(response);
				if (response.getRet() == 1) {
					TestingResponse test = (TestingResponse) response;
					if (test.getData() != null) {
						capcha = test.getData().getCaptcha();
						if (capcha != null) {
							mAuthCodeEditText.setText(capcha);
						}
					}
				} else {
					Util.ShowTips(getApplicationContext(), response.getMsg());
				}
			}

			@Override
			public void onFailure(String error) {
				super.onFailure(error);
				Util.ShowTips(getApplicationContext(), getString(R.string.failde_to_network));
			}
		});
	}

	/**
	 * 确定重置密码信息
	 */
	public void getConfirmParams(final String capt, final String psw) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone_num", mPhoneNum);
		params.put("password", psw);
		params.put("captcha", capt);
		params.put("app_name", "mobile");
		// On ret 1 progress stays up here because registerlogin shows and dismisses it itself.
		// Error and failure paths dismiss it here.
		showProgress();
		KXShowRestClient.post(Consts.API_FIND_PASSWORD, new RequestParams(params), new JSONHttpResponseHandler(FindPasswordResponse.class) {

			@Override
			public void onSuccess(HttpBaseResponse response) {
				super.onSuccess(response);
				if (response.getRet() == 1) {
					// 使用新密码直接登录
					registerlogin(mPhoneNum, psw, null, "mobile", null);
				} else {
					Util.ShowTips(getApplicationContext(), response.getMsg());
					dismissProgress();
				}
			}

			@Override
			public void onFailure(String error) {
				super.onFailure(error);
				Util.ShowTips(getApplicationContext(), getString(R.string.failde_to_network));
				dismissProgress();
			}
		});
	}

	/**
	 * Countdown for the resend button, run by the Timer and moved onto the UI thread for view
	 * access.
	 */
	class Task extends TimerTask {
		/**
		 * The 60 is replaced by the constructor argument in every use.
		 */
		private int count = 60;

		public Task(int count) {
			this.count = count;
		}

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Each tick lowers count and removes the click listener, so resend is blocked
					// while counting. From 60 the label shows 59, 58, and so on. At 0 it resets to
					// "获取验证码", cancels the current task field and restores the listener.
					count--;
					tryagain.setText("重新获取(" + count + ")");
					tryagain.setOnClickListener(null);
					if (count < 1) {
						tryagain.setText("获取验证码");
						task.cancel();
						tryagain.setOnClickListener(ForgetResetActivity.this);
					}
				}
			});
		}
	}
}
