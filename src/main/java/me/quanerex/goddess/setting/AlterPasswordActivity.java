/*
 * Lets the user change the password. All three fields get an input filter built with 20, and the
 * Done text checks them locally before any request is sent. Only when all three pass the format
 * check, the new password differs from the old one, and the repeated entry matches does
 * loadChangepwd post them with the shared public parameters. A ret of 1 shows a success image and
 * closes the screen three seconds later through the handler's CLOSE_PAGE message, 1002 is passed
 * to Util.exitCurrentLoginOrUpdateUserToken, and any other ret shows the server's message.
 * onDestroy removes a pending CLOSE_PAGE.
 */
package me.quanerex.goddess.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.RegisterRespnse;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.EditTextFilter;
import me.quanerex.goddess.util.Util;

/**
 * @类说明：修改密码
 */
public class AlterPasswordActivity extends BaseActivity implements View.OnClickListener {
	
	/**旧密码*/
	private EditText mOldpassword;
	/**新密码*/
	private EditText mNewpassword;
	/**再输入密码*/
	private EditText mAgainpassword;
	
	/**退出页面*/
	public static final int CLOSE_PAGE = 0x000b;
	
	private ImageView imgLeft;
	private ImageView imgRight;
	private TextView tvLeft;
	private FrameLayout leftLayout;
	private FrameLayout rightlayout;
	private TextView tvRight;
	private TextView txtTitle;

	/**
	 * Created with no looper argument, so it runs on the thread that builds the activity, and the
	 * delayed CLOSE_PAGE from the response callback finishes the activity there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CLOSE_PAGE :
					finish();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alterpassword);
		initview();
	}

	/**
	 * 初始化界面
	 */
	private void initview() {
		imgLeft = (ImageView)findViewById(R.id.imgback);
		imgRight = (ImageView)findViewById(R.id.imgright);
		tvLeft = (TextView)findViewById(R.id.leftv);
		leftLayout = (FrameLayout)findViewById(R.id.backlayout);
		rightlayout= (FrameLayout)findViewById(R.id.rightlayout);
		tvRight = (TextView) findViewById(R.id.righttv);
		txtTitle= (TextView)findViewById(R.id.pagetitle);
		txtTitle.setText("修改密码");
		tvLeft.setText("取消");
		tvRight.setText("完成");
		mOldpassword = (EditText)findViewById(R.id.oldpassword);
		mNewpassword = (EditText)findViewById(R.id.newpassword);
		mAgainpassword = (EditText)findViewById(R.id.againpassword);
		// The EditTextFilter is built with 20, matching the upper end of the 6-20 length named in
		// checkPwdformat's tip; the lower bound and the character rule are checked only on submit.
		mOldpassword.setFilters(new InputFilter[] { new EditTextFilter(20) });
		mNewpassword.setFilters(new InputFilter[] { new EditTextFilter(20) });
		mAgainpassword.setFilters(new InputFilter[] { new EditTextFilter(20) });
		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftv:
			finish();
			break;
		case R.id.righttv:
			String oldpwd = mOldpassword.getText().toString();
			String newpwd = mNewpassword.getText().toString();
			String againpwd = mAgainpassword.getText().toString();
			// The && chain stops at the first field that fails, so each tap shows at most one
			// format tip, checking the old, new and repeated entry in that order.
			if (checkPwdformat(oldpwd) && checkPwdformat(newpwd)
					&& checkPwdformat(againpwd)) {
				// These comparisons run only after all three formats pass; for example old
				// "abc123" and new "abc123" stop here and no request is sent.
				if (oldpwd.equals(newpwd)) {
					Util.ShowTips(AlterPasswordActivity.this, "新密码不能跟旧密码相同");
				} else if (!newpwd.equals(againpwd)) {
					Util.ShowTips(AlterPasswordActivity.this, "重新输入密码与新密码不一致");
				} else {
					loadChangepwd(oldpwd, newpwd, againpwd);
				}
			}
			break;
		}
	}

	/**
	 * 验证密码格式是否正确
	 * @param pwd 密码
	 * @return boolean
	 */
	private boolean checkPwdformat(String pwd) {
		// Returns true only when pwd is non-null, at least 6 characters long and accepted by
		// Util.stringFilter, and each failing branch shows its own tip. For example "abc12" has 5
		// characters, shows the length tip and returns false. No upper length is checked here.
		boolean isok = false;
		if (pwd == null) {
			Util.ShowTips(AlterPasswordActivity.this, "密码不能为空");
		} else if ("".equals(pwd) || pwd.length() < 6) {
			Util.ShowTips(getApplicationContext(), "密码为6-20位英文或数字");
		} else if ("".equals(pwd) || !Util.stringFilter(pwd)) {
			Util.ShowTips(AlterPasswordActivity.this, "密码只能输入数字和字母");
		} else {
			isok = true;
		}
		return isok;
	}

	public void loadChangepwd(String old, String news, String again) {
		// The progress shown here is dismissed in both onSuccess and onFailure.
		showProgress();
		// Starts from the shared public parameters from the base class and adds the old, new and
		// repeated password under the keys the request sends.
		HashMap<String, String> map = getPublicParams();
		map.put("old_pwd", old);
		map.put("new_pwd", news);
		map.put("r_new_pwd", again);
		// The body is parsed as RegisterRespnse, but only getRet and getMsg of HttpBaseResponse
		// are read in the callback.
		KXShowRestClient.post(Consts.API_CHANGE_PASSWORD, new RequestParams(map), new JSONHttpResponseHandler(
				RegisterRespnse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
            	dismissProgress();
        		if (response.getRet() == 1) {
        			Util.showImageTips(getApplicationContext(), R.drawable.successtag, "修改成功");
        			// The close waits 3000 ms so the success image stays visible, and it goes
        			// through handler as a CLOSE_PAGE message instead of finishing directly.
        			handler.sendEmptyMessageDelayed(CLOSE_PAGE, 3000);
        		} else if(response.getRet() == 1002){
        			// For ret 1002 the activity and false are passed to
        			// Util.exitCurrentLoginOrUpdateUserToken; the progress was already dismissed
        			// above.
        			Util.exitCurrentLoginOrUpdateUserToken(AlterPasswordActivity.this, false);
        		} else{
        			Util.ShowTips(getApplicationContext(), response.getMsg());
        		}
            }
            
            @Override
            public void onFailure(String responseString) {
            	Util.ShowTips(getApplicationContext(), "修改失败");
            	dismissProgress();
            }
        });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a CLOSE_PAGE still waiting from a success in the last three seconds, so the
		// handler does not call finish after the activity is destroyed.
		handler.removeMessages(CLOSE_PAGE);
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
