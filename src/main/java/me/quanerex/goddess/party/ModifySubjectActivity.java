/*
 * Screen that edits a party subject and returns it as the "back_subject" extra. onCreate fills the
 * edit box from the "subject" extra as given, with no placeholder handling. It also shows a spec
 * line built from two string resources joined by "&". The title back image and the back key both
 * hide the keyboard, set RESULT_OK with the current text and finish. Analytics sessions follow
 * onResume and onPause.
 */
package me.quanerex.goddess.party;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.emoji.EmojiconEditText;
import me.quanerex.goddess.util.Util;

/**
 * activity of modifying party subject
 */
public class ModifySubjectActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView mTitleLeftBackImg = null;
	private EmojiconEditText mSubjectEt = null;

	private String mSubjectStr = "";
	/**
	 * Shows the two subject spec strings that onCreate joins.
	 */
	private TextView mSubjectSpecTv;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_party_subject);
		// Unlike the other edit screens, the placeholder text is not cleared here, so the box
		// shows whatever the caller passed.
		mSubjectStr = getIntent().getStringExtra("subject");
		mTitleLeftBackImg = (ImageView) findViewById(R.id.modify_party_subject_back_img);

		mTitleLeftBackImg.setOnClickListener(this);

		mSubjectEt = (EmojiconEditText) findViewById(R.id.modify_subject_et);
		mSubjectEt.setText(mSubjectStr);

		mSubjectSpecTv = (TextView) findViewById(R.id.modify_party_subject_spec_tv);
		String specStr = getString(R.string.party_spec_subject_text_1) + "&"
				+ getString(R.string.party_spec_subject_text_2);
		mSubjectSpecTv.setText(specStr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.modify_party_subject_back_img:
				if (null == mSubjectEt.getText()
						|| mSubjectEt.getText().toString().equals("")) {
					Util.ShowTips(this, "聚会主题不能为空哦!");
				}
				Util.setInputShow(false, this, v);
				Intent intent = new Intent();
				intent.putExtra("back_subject", mSubjectEt.getText()
						.toString());
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key mirrors the back image handler, hiding the keyboard against the edit
			// box because no clicked view exists in a key handler.
			if (null == mSubjectEt.getText()
					|| mSubjectEt.getText().toString().equals("")) {
				Util.ShowTips(this, "聚会主题不能为空哦!");
			}
			Util.setInputShow(false, this, mSubjectEt);
			Intent intent = new Intent();
			intent.putExtra("back_subject", mSubjectEt.getText().toString());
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
