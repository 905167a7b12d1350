/*
 * First step of password recovery. The user types a phone number; after a format check it posts a
 * captcha request of type "find". Success opens ForgetResetActivity with the phone, countdown and
 * captcha. ret 1011 shows a dialog offering registration for that number, and any other reply
 * shows the server message.
 */
package me.quanerex.goddess.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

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

public class ForgetInputActivity extends BaseLoginActivity implements View.OnClickListener{
	private ImageView mBackView;
	private ImageView mTitleSetTv;
	private TextView mTitleMidTv;
	private EditText mInputTelNum;//输入手机号码的位置
	private TextView mNextTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_input);
		initview();
	}
	private void initview(){
		mInputTelNum = (EditText)findViewById(R.id.forget_input_et);
		// The phone field gets an EditTextFilter built with 11.
		mInputTelNum.setFilters(new InputFilter[]{new EditTextFilter(11)});
		mBackView = (ImageView)findViewById(R.id.chat_title_back_img);
		mTitleMidTv = (TextView)findViewById(R.id.chat_title_room);
		mTitleSetTv = (ImageView)findViewById(R.id.chat_title_set_img);
		//将原先的隐藏掉
		mTitleSetTv.setImageResource(R.drawable.next_selector);
		mTitleSetTv.setVisibility(View.GONE);
		mTitleMidTv.setText(getString(R.string.forget_title));
		mBackView.setOnClickListener(this);
		mTitleSetTv.setOnClickListener(this);
		//下一步
		mNextTv = (TextView)findViewById(R.id.chat_title_set_textview);
		mNextTv.setVisibility(View.VISIBLE);
		mNextTv.setText("下一步");
		mNextTv.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.chat_title_back_img:
				finish();
				break;
			// The text "next" button is the one that validates the number and starts the request.
			case R.id.chat_title_set_textview:
				String phoneNum = mInputTelNum.getText().toString();
				// Empty input or a number that fails Util.isMobileNO shows a format tip and sends
				// nothing.
				if(phoneNum==null||"".equals(phoneNum)||!Util.isMobileNO(phoneNum)){
					Util.ShowTips(this, getString(R.string.forget_input_right_format));
					return;
				}
				getMobileNumState(phoneNum);
				break;
			default:
				break;
		}
	}
	/**
	 * The progress shown here is dismissed at the start of both callbacks.
	 */
	public void getMobileNumState(final String phone_num){
		showProgress();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("meid", Tools.getImeinum(this));
		params.put("phone_num", phone_num);
		params.put("app_name", "mobile");
		// type "find" marks this captcha request as password recovery rather than sign-up.
		params.put("type", "find");
		KXShowRestClient.post(Consts.API_REG_CAPCHA, new RequestParams(params), 
				new JSONHttpResponseHandler(TestingResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
				super.onSuccess(response);
				dismissProgress();
				// ret 1 passes the phone as "openid", plus the countdown and captcha.
				// ForgetResetActivity reads them back and uses 60 when "time" is absent.
				if (response.getRet() == 1) {
					TestingResponse test = (TestingResponse) response;
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), ForgetResetActivity.class);
					intent.putExtra("openid", phone_num);// 手机号码
					intent.putExtra("time", test.getData().getTime_over());// 倒计时
					intent.putExtra("capcha", test.getData().getCaptcha());// 验证码
					startActivity(intent);
				} else if(response.getRet() == 1011){//跳转到注册
					goRegister(response.getMsg(), phone_num);
				}else {
					Util.ShowTips(getApplicationContext(), response.getMsg());
				}
			}
			@Override
			public void onFailure(String error) {
				super.onFailure(error);
				dismissProgress();
				Util.ShowTips(getApplicationContext(), getString(R.string.failde_to_network));
			}
		});
	}
	@Override
	public void goRegister(String message, final String telphone){
		final KXDialog kxDialog=new KXDialog(this);
        kxDialog.setMessage(message);
        kxDialog.setNegativeButton("确定", Color.RED, 0, 0,new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ForgetInputActivity.this, NewRegisterActivity.class);
                intent.putExtra("phone", telphone);
                startActivity(intent);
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
