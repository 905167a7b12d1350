/*
 * Screen that edits a party address and hands it back to the caller. onCreate reads the "addr"
 * extra, blanks it when it equals the unsure placeholder string, and fills the edit box. The title
 * back image and the hardware back key both hide the keyboard, return the text as "back_addr" with
 * RESULT_OK and finish. Analytics sessions are opened and closed in onResume and onPause.
 */
package me.quanerex.goddess.party;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.emoji.EmojiconEditText;
import me.quanerex.goddess.util.Util;

/**
 * modify party addr activity
 */
public class ModifyAddrActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView mTitleLeftBackImg = null;
	private EmojiconEditText mAddrEt = null;

	private String mAddrStr = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_party_addr);
		// The caller must put an "addr" extra, since equals is called on it next.
		mAddrStr = getIntent().getStringExtra("addr");
		// The placeholder becomes an empty field, so the box starts empty instead of showing the
		// placeholder as text.
		if (mAddrStr.equals(getString(R.string.party_detail_unsure_text)))
			mAddrStr = "";
		mTitleLeftBackImg = (ImageView) findViewById(R.id.modify_party_addr_back_img);

		mTitleLeftBackImg.setOnClickListener(this);

		mAddrEt = (EmojiconEditText) findViewById(R.id.modify_addr_et);
		mAddrEt.setText(mAddrStr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.modify_party_addr_back_img:
				Util.setInputShow(false, this, v);
				// An empty field sends back an empty string, never null.
				String back_str = "";
				if ((null != mAddrEt.getText() && !mAddrEt.getText().toString()
						.equals(""))) {
					back_str = mAddrEt.getText().toString();
				}
				Intent intent = new Intent();
				intent.putExtra("back_addr", back_str);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key ends the screen the same way as the back image, so either exit returns the
		// current text.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// The keyboard is hidden against the edit box, since no clicked view is available
			// here.
			Util.setInputShow(false, this, mAddrEt);
			String back_str = "";
			if (null != mAddrEt.getText()
					&& !mAddrEt.getText().toString().equals("")) {
				back_str = mAddrEt.getText().toString();
			}
			Intent intent = new Intent();
			intent.putExtra("back_addr", back_str);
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
