/*
 * Screen that edits a party fee and returns it as the "back_fee" extra. onCreate loads the "fee"
 * extra, clears it when it equals the unsure placeholder or "0", and sets a phone-style keypad.
 * The title back image and the back key run the same check. An empty field returns "" with
 * RESULT_OK. Non-empty text must be all digits and parse to a non-zero int; otherwise a tip is
 * shown and the screen stays open.
 */
package me.quanerex.goddess.party;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.util.Util;

/**
 * Modify party fee activity
 */
public class ModifyFeeActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mTitleLeftBackImg = null;
	private EditText mFeeEt = null;

	private String mFeeStr = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_party_fee);
		// The caller must put a "fee" extra, since equals is called on it next.
		mFeeStr = getIntent().getStringExtra("fee");
		if (mFeeStr.equals(getString(R.string.party_detail_unsure_text))
				|| mFeeStr.equals("0"))
			mFeeStr = "";
		mTitleLeftBackImg = (ImageView) findViewById(R.id.modify_party_fee_back_img);

		mTitleLeftBackImg.setOnClickListener(this);

		mFeeEt = (EditText) findViewById(R.id.modify_fee_et);
		mFeeEt.setText(mFeeStr);
		// A phone keypad still offers characters such as '+' or '*', so isNumeric checks the text
		// again on exit.
		mFeeEt.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.modify_party_fee_back_img:
				Util.setInputShow(false, this, v);
				Intent intent = new Intent();
				String fee_str = "";
				if ((null != mFeeEt.getText() && !mFeeEt.getText().toString()
						.equals(""))) {
					fee_str = mFeeEt.getText().toString();
					if (!isNumeric(fee_str)) {
						Util.ShowTips(ModifyFeeActivity.this, "输入不合法!");
						return;
					}
					// Zero is rejected; an empty field instead returns "" and clears the fee. Very
					// long digit strings that overflow int are also out of range.
					if (parseFeeOrZero(fee_str) == 0) {
						Util.ShowTips(ModifyFeeActivity.this, "不在范围内");
						return;
					}
				}
				intent.putExtra("back_fee", fee_str);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Walks from the last character to the first and returns false at the first non-digit. An
	 * empty string returns true, which callers avoid by checking for "" first. For "12a" it stops
	 * at 'a' and returns false; for "120" it reaches index -1 and returns true.
	 */
	public boolean isNumeric(String str) {
		int i = str.length();
		boolean res;
		do {
			if (--i < 0) {
				return true;
			}
			res = Character.isDigit(str.charAt(i));
		} while (res == true);
		return false;
	}

	/**
	 * Any text Integer.parseInt rejects maps to 0, which callers treat the same as a real zero
	 * fee.
	 */
	private int parseFeeOrZero(String str) {
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Util.setInputShow(false, this, mFeeEt);
			Intent intent = new Intent();
			String fee_str = "";
			if ((null != mFeeEt.getText() && !mFeeEt.getText().toString()
					.equals(""))) {
				fee_str = mFeeEt.getText().toString();
				if (!isNumeric(fee_str)) {
					Util.ShowTips(ModifyFeeActivity.this, "输入不合法!");
					// Consuming the key event keeps the screen open so the user can correct the
					// fee.
					return true;
				}
				if (parseFeeOrZero(fee_str) == 0) {
					Util.ShowTips(ModifyFeeActivity.this, "不在范围内");
					return true;
				}
			}
			intent.putExtra("back_fee", fee_str);
			setResult(RESULT_OK, intent);
			finish();

		}
		return super.onKeyDown(keyCode, event);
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
