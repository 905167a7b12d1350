/*
 * Screen that edits a party introduction. onCreate loads the "intro" extra into the edit box,
 * replacing the unsure placeholder with an empty field. The title back image and the back key both
 * hide the keyboard, return the current text as "back_intro" with RESULT_OK and finish. Analytics
 * sessions follow onResume and onPause.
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
 * modify party introduce activity
 */
public class ModifyIntroActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView mTitleLeftBackImg = null;
	private EmojiconEditText mIntroduceEt = null;

	private String mIntroduceStr = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_party_intro);
		// The caller must put an "intro" extra, since equals is called on it right away.
		mIntroduceStr = getIntent().getStringExtra("intro");
		if (mIntroduceStr.equals(getString(R.string.party_detail_unsure_text)))
			mIntroduceStr = "";
		mTitleLeftBackImg = (ImageView) findViewById(R.id.modify_party_intro_back_img);

		mTitleLeftBackImg.setOnClickListener(this);

		mIntroduceEt = (EmojiconEditText) findViewById(R.id.modify_intro_et);
		mIntroduceEt.setText(mIntroduceStr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.modify_party_intro_back_img:
				Util.setInputShow(false, this, v);
				String back_str = "";
				// There is no content check here: any text is returned, including an empty one,
				// which becomes an empty string.
				if (null != mIntroduceEt.getText()) {
					back_str = mIntroduceEt.getText().toString();
				}
				Intent intent = new Intent();
				intent.putExtra("back_intro", back_str);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same path as the back image, so both exits return the same
		// result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// The keyboard is hidden against the edit box, since no clicked view is available in a
			// key handler.
			Util.setInputShow(false, this, mIntroduceEt);
			String back_str = "";
			if (null != mIntroduceEt.getText()) {
				back_str = mIntroduceEt.getText().toString();
			}
			Intent intent = new Intent();
			intent.putExtra("back_intro", back_str);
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
