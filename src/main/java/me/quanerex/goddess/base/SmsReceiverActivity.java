/*
 * Fills a login page's code field from an incoming SMS. While the activity is resumed, a broadcast
 * receiver joins the text of each message part, and getCaptcha picks out a code only if that text
 * contains 验证码. Subclasses must bind mAuthCodeEditText, otherwise any code found is dropped.
 */
package me.quanerex.goddess.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 接收验证码短信的登录页基类：页面在前台时监听收到的短信，
 * 把短信里的6位验证码填入子类绑定的 mAuthCodeEditText。
 */
public class SmsReceiverActivity extends BaseLoginActivity {

	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	// 验证码输入框，由子类在 initview 中绑定
	protected EditText mAuthCodeEditText;

	// 验证码短信中的6位数字
	private static final Pattern CAPTCHA_PATTERN = Pattern.compile("(?<!\\d)(\\d{6})(?!\\d)");

	private BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			Object[] pdus = (Object[]) bundle.get("pdus");
			if (pdus == null) {
				return;
			}
			StringBuilder body = new StringBuilder();
			// A long SMS arrives as several PDUs, so the parts are joined before matching; this
			// way a code split across parts is still found.
			for (Object pdu : pdus) {
				SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
				if (message != null && message.getMessageBody() != null) {
					body.append(message.getMessageBody());
				}
			}
			String captcha = getCaptcha(body.toString());
			if (captcha != null && mAuthCodeEditText != null) {
				mAuthCodeEditText.setText(captcha);
				// Moves the cursor to the end of the code just filled in.
				mAuthCodeEditText.setSelection(captcha.length());
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registering in onResume and unregistering in onPause keeps the two calls paired, since
		// unregistering a receiver that is not registered throws.
		registerReceiver(mSmsReceiver, new IntentFilter(SMS_RECEIVED_ACTION));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mSmsReceiver);
	}

	/**
	 * 只认含“验证码”字样的短信，取其中第一个6位数字；没有则返回 null
	 */
	private String getCaptcha(String body) {
		if (body.indexOf("验证码") < 0) {
			return null;
		}
		Matcher matcher = CAPTCHA_PATTERN.matcher(body);
		// For example, "验证码123456，5分钟内有效" gives 123456, while 1234567 gives no match because of
		// the digit lookarounds.
		if (matcher.find()) {
			return matcher.group(1);
		}
		return null;
	}
}
