/*
 * Screen for sending a coin red packet to a group: the user sets an amount between 1000 and 500000
 * coins, by typing or with minus and plus buttons that step by 500, and sends it to the server.
 * The text watcher and the step buttons both go through setReduce_Add_Status so that the button
 * images follow the amount. loadSendHongbao posts the group id and amount and updates the shown
 * balance. On success it plays a fly-up animation and closes the screen through finishHandler;
 * when coins are short it opens a dialog that leads to the top-up page.
 */
package me.quanerex.goddess.redbag;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.SendHongbaoResponse;
import me.quanerex.goddess.bean.http.SendHongbaoResponse.Hongbao;
import me.quanerex.goddess.cost.CostActivity;
import me.quanerex.goddess.hall.HallActivity;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.dialog.KXDialog;

public class SendRedbagActivity extends BaseActivity implements
		OnClickListener {
	
	private ImageView mTitleBackImg = null;			//返回按钮
	private ImageView mChargeImg = null;			//充值
	private ImageView mReduceImg = null;			//每按一下减500的减号
	private ImageView mAddImg = null;				//每按一下加500的加号
	private ImageView mSendImg = null;				//发送按钮
	private EditText mChargeEt = null;				//红包金额
	private TextView mMoneyTv = null;				//剩余金额
	private TextView mHelpTv = null;				//红包帮助
	private RelativeLayout mHongBaoParentRl = null;	//红包父页面
	private final int MAX_MONEY = 500000;		//最多可以发送的金额
	/**
	 * Read from the "group_id" intent extra in onCreate, 0 when absent, and sent unchanged as the
	 * group_id request parameter.
	 */
	private int groupId = 0;						//群id
	
	private ObjectAnimator animUp = null;
	private final int FINISH_MSG = 4001;			//结束当前页面消息
	private KXDialog mSendDialog = null;
	/**
	 * Full display height in pixels; showUpAnim moves the packet layout to minus this value so
	 * that it leaves the screen from the top.
	 */
	private int mScreenHeight = 0;
	private DisplayMetrics displayMetrics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_redbag);		

	    displayMetrics = new DisplayMetrics();    
	    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);  
	    mScreenHeight = displayMetrics.heightPixels;
		
		
		// Must be read before any send, since loadSendHongbao uses groupId as it stands.
		groupId = getIntent().getIntExtra("group_id", 0);

		initTitle();
		
		initView();
	}
	
	private void initTitle() {
		mTitleBackImg = (ImageView)findViewById(R.id.send_hongbao_left_cancel_img);
		mTitleBackImg.setOnClickListener(this);
	}
	
	private void initView() {
		mMoneyTv = (TextView)findViewById(R.id.send_hongbao_top_money_num_tv);
		// The balance shown at start comes from the application's cached user information; after a
		// send it is replaced by the coin value the server returns.
		int selfMoney = GoddessPlanApplication.getApplication().getUserInformation().getCoin();
		mMoneyTv.setText(selfMoney + "");
		mHelpTv = (TextView)findViewById(R.id.send_hongbao_help_tv);
		mHelpTv.setOnClickListener(this);
		mHongBaoParentRl = (RelativeLayout)findViewById(R.id.send_hongbao_bg_rl);
		mHongBaoParentRl.setOnClickListener(this);
		mChargeImg = (ImageView)findViewById(R.id.send_hongbao_top_charge_img);
		mChargeImg.setOnClickListener(this);
		mReduceImg = (ImageView)findViewById(R.id.send_hongbao_hongbao_reduce_img);
		mReduceImg.setOnClickListener(this);
		// Minus starts disabled because the default amount set below, 1000, is already the
		// minimum.
		mReduceImg.setImageResource(R.drawable.redbag_minus_disable);
		mReduceImg.setClickable(false);
		mAddImg = (ImageView)findViewById(R.id.send_hongbao_hongbao_add_img);
		mAddImg.setOnClickListener(this);
		mSendImg = (ImageView)findViewById(R.id.send_hongbao_send_img);
		mSendImg.setOnClickListener(this);
		mChargeEt = (EditText)findViewById(R.id.send_hongbao_hongbao_money_et);
		mChargeEt.setText("1000");
		mChargeEt.setSelection("1000".length());
		mChargeEt.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the EditText to handle the touch itself, so focus and
				// cursor placement still work; the listener only makes the cursor visible again.
				mChargeEt.setCursorVisible(true);
				return false;
			}
		});
		mChargeEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String moneyStr = s.toString();
				// An empty field leaves both buttons in their previous state.
				if(moneyStr != null && !"".equals(moneyStr)) {
					
					// For example 800 or 1000 disables minus, 500000 or more disables plus, and
					// 2500 enables both.
					float money = parseMoneyOrZero(moneyStr);
					if(money <= 1000) {
						setReduce_Add_Status(false, true);
					}else if(money >= 500000) {
						setReduce_Add_Status(true, false);
					}else {
						setReduce_Add_Status(true, true);
					}
					
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.send_hongbao_left_cancel_img:
			SendRedbagActivity.this.finish();
			break;
		case R.id.send_hongbao_top_charge_img:
			gotoChargePage();
			break;
		case R.id.send_hongbao_help_tv:
			// The help page is opened inside HallActivity through its "url" extra, with the user's
			// uid and token appended as query parameters.
			String linkStr = Consts.API_SERVER_DOMIN + "/event/bonus_question?";
			linkStr += "&uid=";
			linkStr += GoddessPlanApplication.getApplication().getUserInformation().getUid();
			linkStr += "&token=";
			linkStr += GoddessPlanApplication.getApplication().getUserInformation().getToken();
			Intent hallIntent = new Intent(this, HallActivity.class);
			hallIntent.putExtra("url", linkStr);
			startActivity(hallIntent);
			break;
		case R.id.send_hongbao_bg_rl:
			// Tapping the background hides the soft keyboard.
			Util.setInputShow(false, this, v);
			break;
		case R.id.send_hongbao_send_img:
			//发送红包
			String moneyStr = mChargeEt.getText().toString();
			if(moneyStr != null && !"".equals(moneyStr)) {
				// Decimals pass the range check and are truncated by the int cast, so "1500.9"
				// sends 1500; text that is not a number parses as 0 and gets the range tip.
				float money_send = parseMoneyOrZero(moneyStr);
				if(1000 <= money_send && money_send <= 500000) {
					
					showProgress("红包发送中");
					loadSendHongbao((int)money_send);
				}else {
					Util.ShowTips(this, "红包的大小在1000~500000金币之间哦");
				}
			}else {
				Util.ShowTips(this, "您的红包还没有包好哦");
			}
			break;
		case R.id.send_hongbao_hongbao_reduce_img:
			//减钱
			int money_r = 0;
			if(mChargeEt.getText() != null && !"".equals(mChargeEt.getText().toString())) {
				money_r = (int)parseMoneyOrZero(mChargeEt.getText().toString());
			}
			
			if(money_r <= 1000) {
				setReduce_Add_Status(false, true);
			}else if(1000 < money_r && money_r <= 1500) {
				money_r = 1000;
				mChargeEt.setText(new StringBuilder().append(money_r).toString());
				setReduce_Add_Status(false, true);
			}else {
				money_r -= 500;
				mChargeEt.setText(new StringBuilder().append(money_r).toString());
				
				if(money_r < 500000) {
					setReduce_Add_Status(true, true);
				}else {
					setReduce_Add_Status(true, false);
				}
				
			}
			break;
		case R.id.send_hongbao_hongbao_add_img:
			//加钱
			int money_add = 0;
			if(mChargeEt.getText() != null && !"".equals(mChargeEt.getText().toString())) {
				money_add = (int)parseMoneyOrZero(mChargeEt.getText().toString());
			}
			if(money_add >= 500000) {
				setReduce_Add_Status(true, false);
			}else if(499500 < money_add && money_add <= 500000) {
				money_add = 500000;
				mChargeEt.setText(new StringBuilder().append(money_add).toString());
				setReduce_Add_Status(true, false);
			}else {
				money_add += 500;
				mChargeEt.setText(new StringBuilder().append(money_add).toString());
				
				// Only an empty or very small amount lands here, for example 0 + 500 = 500, which
				// is still below the minimum.
				if(money_add <= 1000) {
					setReduce_Add_Status(false, true);
				}else {
					setReduce_Add_Status(true, true);
				}
			}
			break;
			default:
				break;
		}
	}
	
	//发送红包
	private void loadSendHongbao(int bonus) {
		// The shared request parameters from getPublicParams are extended with the group id and
		// the amount as strings.
		HashMap<String, String> params = getPublicParams();
		params.put("group_id", String.valueOf(groupId));
		params.put("bonus", String.valueOf(bonus));
		KXShowRestClient.post(this, Consts.API_SEND_BONUS, new RequestParams(
				params), new JSONHttpResponseHandler(SendHongbaoResponse.class) {
			
			@Override
			public void onSuccess(HttpBaseResponse response) {
				dismissProgress();
				// The handler was built with SendHongbaoResponse.class, so the response is cast to
				// that type.
				SendHongbaoResponse sendHongbao = (SendHongbaoResponse)response;
				if(sendHongbao.getRet() == 1) {
					//发送成功
					Hongbao hongBao = sendHongbao.getData();
					if(hongBao != null) {
						int coin = hongBao.getCoin();
						mMoneyTv.setText(coin+"");
						// The new balance is passed to Util.updateCoin as well as shown here.
						Util.updateCoin(coin);
					}
					showUpAnim();
					// The finish message fires 300 ms after the 500 ms fly-up animation starts, so
					// the screen closes while the packet is still moving.
					finishHandler.sendEmptyMessageDelayed(FINISH_MSG, 300);
				}else if(sendHongbao.getRet() == 1003) {
					//钱不够
					Hongbao hongBao = sendHongbao.getData();
					if(hongBao != null) {
						int coin = hongBao.getCoin();
						mMoneyTv.setText(coin+"");
					}
					// A failed send keeps the screen open and offers a top-up instead.
					showHongbaoDialog();
				}else {
					Util.ShowTips(SendRedbagActivity.this, sendHongbao.getMsg());
				}
			}
			
			@Override
			public void onFailure(String error) {
				dismissProgress();
				Util.ShowTips(SendRedbagActivity.this, error);
			}
			
		});
	}
	
	//金币不足
	private void showHongbaoDialog() {
		// One dialog is created lazily and reused; its message and both buttons are set again on
		// each call.
		if(mSendDialog == null) {
			mSendDialog = new KXDialog(this);
		}
		
		mSendDialog.setMessage(R.string.send_hongbao_money_not_enough_text, 1);
		mSendDialog.setPositiveButton(getString(R.string.send_hongbao_goto_charge_text), Color.RED, 0, 0, new OnClickListener() {

					@Override
					public void onClick(View view) {
						// The dialog is dismissed after the top-up page is started; this screen
						// stays on the back stack.
						gotoChargePage();
						mSendDialog.dismiss();
					}
				});
		mSendDialog.setNegativeButton("取消", Color.BLACK, 0, 0,
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						mSendDialog.dismiss();
					}

				});
		mSendDialog.show();
	}
	
	//显示飞出去动画
	private void showUpAnim(){
		// The animation starts from the layout's top edge inside its parent and ends at minus the
		// screen height.
		int height = mHongBaoParentRl.getTop();
		animUp = ObjectAnimator.ofFloat(mHongBaoParentRl, "y", height, -mScreenHeight).setDuration(500);
		animUp.start();
	}
	
	private void gotoChargePage() {
		Intent chargeIntent = new Intent(this, CostActivity.class);
		SendRedbagActivity.this.startActivity(chargeIntent);
	}
	
	/**
	 * Handles only FINISH_MSG, which loadSendHongbao posts after a successful send; other messages
	 * are ignored.
	 */
	private Handler finishHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH_MSG:
				SendRedbagActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * A lone "." or another text that is no number counts as 0, like an empty field.
	 */
	private float parseMoneyOrZero(String moneyStr) {
		try {
			// For example "2e3" parses to 2000, while "abc" or "." returns 0.
			return Float.parseFloat(moneyStr);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/*
	 * 设置加减按钮是否可用样式
	 * 
	 * @param: reduce(减按钮是否可用)
	 * @param: add（加按钮是否可用）
	 * */
	private void setReduce_Add_Status(boolean reduce, boolean add) {
		// Each button's drawable is swapped between its active selector and its disabled image,
		// and minus is made clickable only when reduce is true.
		if(reduce) {
			mReduceImg.setImageResource(R.drawable.hongbao_reduce_coin_selector);
			mReduceImg.setClickable(true);
		}else {
			mReduceImg.setImageResource(R.drawable.redbag_minus_disable);
			mReduceImg.setClickable(false);
		}
		
		if(add) {
			mAddImg.setImageResource(R.drawable.hongbao_add_coin_selector);
			mAddImg.setClickable(true);
		}else {
			mAddImg.setImageResource(R.drawable.redbag_add_disable);
			mAddImg.setClickable(true);
		}
	}
}
