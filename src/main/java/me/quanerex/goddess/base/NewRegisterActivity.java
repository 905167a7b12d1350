/*
 * First step of phone registration: the user enters a mobile number, which is pre-filled from the
 * "phone" extra, and the title-bar "next" button validates it and asks the server for a captcha.
 * The server reply decides what happens next. A ret of 1 opens MobileRegisterActivity with the
 * number, the server's countdown and the captcha. A ret of 1012 shows a KXDialog offering to go to
 * MobileLoginActivity. Any other ret shows the server's message. A progress indicator covers the
 * request and is dismissed in both callbacks.
 */
package me.quanerex.goddess.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import me.quanerex.goddess.R;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.TestingResponse;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.EditTextFilter;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.dialog.KXDialog;

public class NewRegisterActivity extends BaseActivity implements
		OnClickListener {

	private EditText testing;
	private ImageView mBackView;
	private TextView mTitleMidTv;
	private TextView mTitleSetTv;
	private String phonenum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newregister);
		phonenum = getIntent().getStringExtra("phone");
		initview();
	}

	private void initview() {
		testing = (EditText) findViewById(R.id.mobile);
		// The field is pre-filled only when a non-empty "phone" extra was passed.
		if (phonenum != null && !"".equals(phonenum)) {
			testing.setText(phonenum);
		}
		// The filter caps the number at 11 characters.
		testing.setFilters(new InputFilter[] { new EditTextFilter(11) });// 11
		mBackView = (ImageView) findViewById(R.id.chat_title_back_img);
		mTitleMidTv = (TextView) findViewById(R.id.chat_title_room);
		View iv = findViewById(R.id.chat_title_set_img);
		iv.setVisibility(View.GONE);
		mTitleSetTv = (TextView) findViewById(R.id.chat_title_set_textview);
		mTitleSetTv.setVisibility(View.VISIBLE);
		mTitleSetTv.setText("下一步");
		mTitleMidTv.setText("注册新用户");
		mBackView.setOnClickListener(this);
		mTitleSetTv.setOnClickListener(this);
		testing.addTextChangedListener(mobilewatcher);
	}

	TextWatcher mobilewatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String moblie = testing.getText().toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_title_back_img:
			Util.setInputShow(false, this, v);
			finish();
			break;
		case R.id.chat_title_set_textview:
			String phonenum = testing.getText().toString();
			// An empty number, or one that Util.isMobileNO rejects, shows the format tip and sends
			// no request.
			if (phonenum == null
					|| "".equals(phonenum)
					|| (!"".equals(phonenum) && !Util.isMobileNO(phonenum))) {
				Util.ShowTips(this, "输入正确的手机格式");
			} else {
				getCaptcha(phonenum);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送获取的验证码
	 */
	public void getCaptcha(final String phone_num) {
		// Both onSuccess and onFailure call dismissProgress, so either outcome closes this
		// indicator.
		showProgress("获取验证码");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("meid", Tools.getImeinum(this));
		params.put("phone_num", phone_num);
		params.put("app_name", "mobile");
		KXShowRestClient.post(Consts.API_REG_CAPCHA, new RequestParams(params),
				new JSONHttpResponseHandler(TestingResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse resp) {
						super.onSuccess(resp);
						dismissProgress();
						if (resp.getRet() == 1) {
							TestingResponse test = (TestingResponse) resp;
							Intent intent = new Intent();
							intent.setClass(NewRegisterActivity.this,
									MobileRegisterActivity.class);
							// MobileRegisterActivity reads this as "openid" and uses it as the
							// phone number when it asks for a new code.
							intent.putExtra("openid", phone_num);
							// The server's time_over becomes the countdown length in the next
							// screen, and the captcha pre-fills its code field.
							intent.putExtra("time", test.getData()
									.getTime_over());
							intent.putExtra("capcha", test.getData()
									.getCaptcha());
							startActivity(intent);
						} else if (resp.getRet() == 1012) {
							// For ret 1012, the server message is shown in a dialog that can pass
							// the number on to the login screen.
							goLogin(resp.getMsg(), phone_num);
						} else {
							Util.ShowTips(getApplicationContext(),
									resp.getMsg());
						}
					}

					@Override
					public void onFailure(String m) {
						super.onFailure(m);
						dismissProgress();
						// A transport failure always shows a generic network-error tip, whatever
						// message m holds.
						Util.ShowTips(getApplicationContext(), "网络连接错误，请检测网络是否可用");
					}

				});
	}

	/**
	 * The negative button is labelled confirm: it opens MobileLoginActivity with the number as
	 * "phone" and closes the dialog. The positive button is labelled cancel and only closes the
	 * dialog.
	 */
	public void goLogin(String message, final String telphone) {
		final KXDialog kxDialog = new KXDialog(this);
		kxDialog.setMessage(message);
		kxDialog.setNegativeButton("确定", Color.RED, 0, 0,
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(NewRegisterActivity.this,
								MobileLoginActivity.class);
						intent.putExtra("phone", telphone);
						startActivity(intent);
						kxDialog.dismiss();
					}
				});

		kxDialog.setPositiveButton("取消", Color.BLACK, 0, 0,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						kxDialog.dismiss();
					}
				});
		kxDialog.show();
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
