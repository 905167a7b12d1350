/*
 * Phone-and-password login on top of BaseLoginActivity. onClick checks the number and password
 * length before calling registerlogin, and the forgot link opens ForgetInputActivity. goRegister
 * shows a dialog that leads to NewRegisterActivity, passing the number along.
 */
package me.quanerex.goddess.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import me.quanerex.goddess.R;
import me.quanerex.goddess.util.EditTextFilter;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.dialog.KXDialog;

/**
 * 手机号加密码登录；号码还没有注册时提示去注册，也可以从这里找回密码。
 */
public class MobileLoginActivity extends BaseLoginActivity implements View.OnClickListener {
	private EditText mPhoneEt;
	private EditText mPasswordEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobilelogin);
		initview();
	}

	private void initview() {
		((TextView) findViewById(R.id.chat_title_room)).setText(R.string.mobile_login_title);
		findViewById(R.id.chat_title_back_img).setOnClickListener(this);

		mPhoneEt = (EditText) findViewById(R.id.mobile_login_phone_et);
		mPhoneEt.setFilters(new InputFilter[] { new EditTextFilter(11) });
		// 从注册页过来时带着已经注册过的号码
		String phone = getIntent().getStringExtra("phone");
		if (phone != null) {
			mPhoneEt.setText(phone);
		}
		mPasswordEt = (EditText) findViewById(R.id.mobile_login_password_et);
		mPasswordEt.setFilters(new InputFilter[] { new EditTextFilter(20) });

		findViewById(R.id.mobile_login_btn).setOnClickListener(this);
		findViewById(R.id.mobile_login_forget_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_title_back_img:
			Util.setInputShow(false, this, v);
			finish();
			break;
		case R.id.mobile_login_btn:
			String phone = mPhoneEt.getText().toString();
			String pwd = mPasswordEt.getText().toString();
			// The empty check comes first, then Util.isMobileNO. Failing either returns before the
			// keyboard is hidden, so the user can correct the entry directly.
			if ("".equals(phone) || !Util.isMobileNO(phone)) {
				Util.ShowTips(this, "输入正确的手机格式");
				return;
			}
			// Only the lower bound of 6 is checked here; the password's characters are not
			// checked.
			if (pwd.length() < 6) {
				Util.ShowTips(this, "密码为6-20位英文或数字");
				return;
			}
			Util.setInputShow(false, this, v);
			// 手机号即 openid，密码作 access_token；成功后 BaseLoginActivity 进入主界面
			registerlogin(phone, pwd, null, "mobile", null);
			break;
		case R.id.mobile_login_forget_tv:
			Intent intent = new Intent();
			intent.setClass(this, ForgetInputActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 号码还没有注册（ret 1011）：提示后去注册页，带上这个号码
	 */
	@Override
	public void goRegister(String message, final String telphone) {
		final KXDialog kxDialog = new KXDialog(this);
		kxDialog.setMessage(message);
		// The negative button carries the confirm action (go register), and the positive button
		// carries cancel.
		kxDialog.setNegativeButton("确定", Color.RED, 0, 0, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(MobileLoginActivity.this, NewRegisterActivity.class);
				intent.putExtra("phone", telphone);
				startActivity(intent);
				// The dialog closes after the register screen starts; this login screen stays open
				// underneath it.
				kxDialog.dismiss();
			}
		});
		kxDialog.setPositiveButton("取消", Color.BLACK, 0, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				kxDialog.dismiss();
			}
		});
		kxDialog.show();
	}
}
