/*
 * Shows one red envelope, identified by the send_uid, cost_id and group_id extras, and lets the
 * user claim it. onCreate reads the extras and starts a loading animation. It then posts to the
 * show endpoint, whose status decides the hint image and text. Only status 1 makes the envelope
 * clickable, starts a rotating light and schedules a shake that repeats every 3 s through
 * shakeHandler. Clicking posts to the open endpoint. Status 8 shows the won coins in a panel that
 * slides up from the screen bottom, and finishHandler closes the activity 1 s after that slide
 * ends.
 */
package me.quanerex.goddess.redbag;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.OpenHongbaoResponse;
import me.quanerex.goddess.bean.http.ShowHongbaoResponse;
import me.quanerex.goddess.emoji.EmojiconTextView;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.setting.HelpActivity;
import me.quanerex.goddess.util.BitmapTools;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Util;

/**
 *	点击红包领取的Activity
 */
public class OpenRedbagActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These are the intent extra keys read in onCreate. Callers must use these keys, and the three
	 * ids must be put as ints.
	 */
	public static String HEAD_URL = "head_url";
	public static String NICKNAME = "nickname";
	public static String SEND_UID = "send_uid";
	public static String COST_ID = "cost_id";
	public static String GROUP_ID = "group_id";
	
	private DisplayMetrics displayMetrics;
	private AnimationDrawable loadingAnim;
	private ImageView loadingImg;
	
	private int mScreenHeight;
	private ImageView mTitleBackImg = null;
	
	private String mHeadUrl = "";
	private String mNickName = "";
	private int mSendUid = 0;
	private int mCostId = 0;
	private int mGroupId = 0;
	
	
	private ImageView mHeadImg = null;
	private EmojiconTextView mNameTv = null;
	private TextView mSayTv = null;
	private ImageView mSpecImg = null;
	private TextView mSpecTv = null;
	private TextView mMoneyTv = null;
	
	private RelativeLayout mOpenSucessRl = null;
	private RelativeLayout mHongBaoParentRl = null;
	private ImageView mLightAnimImg = null;
	private ImageView mSmallHongbaoImg = null;
	
	private RelativeLayout mOpenSucessBlackBgRl = null;
	
	/**
	 * These are the message ids for the two handlers and their timings in milliseconds.
	 * SHAKE_DEGREE is the rotation swing in degrees. FINISH_MSG is used as a message id, not a
	 * time.
	 */
	private final int REDBAG_SHAKE_MSG = 1001;
	private final int REDBAG_SHAKE_TIME = 3000;
	private final int REDBAG_ANIM_UP_TIME = 600;
	private final int FINISH_MSG = 4000;
	private final int FINISH_MSG_TIME = 1000;
	private final int SHAKE_DEGREE = 6;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_redbag);
		
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The screen height becomes the starting y of the success panel's slide-up in showUpAnim.
		mScreenHeight = displayMetrics.heightPixels;
		
		mHeadUrl = getIntent().getStringExtra(HEAD_URL);
		mNickName = getIntent().getStringExtra(NICKNAME);
		// Missing ids default to 0 and are still sent to the server as "0".
		mSendUid = getIntent().getIntExtra(SEND_UID, 0);
		mCostId = getIntent().getIntExtra(COST_ID, 0);
		mGroupId = getIntent().getIntExtra(GROUP_ID, 0);
		
		initTitle();
		initView();
		// The views must be bound before this request, because its callbacks write to them.
		loadShowHongbao();
	}
	
	@Override
	protected void onDestroy() {
		// Removing pending shake messages stops the self-rescheduling shake loop. Without this,
		// the handler would keep animating views after destroy. Pending finish messages are not
		// removed here.
		shakeHandler.removeMessages(REDBAG_SHAKE_MSG);
		super.onDestroy();
	}
	
	/**
	 * 	初始化头部布局
	 */
	private void initTitle() {
		mTitleBackImg = (ImageView)findViewById(R.id.open_hongbao_left_cancel_img);
		mTitleBackImg.setOnClickListener(this);
		findViewById(R.id.send_hongbao_help_tv).setOnClickListener(this);
	}
	
	/**
	 * 	初始化布局
	 */
	private void initView() {
		loadingImg = (ImageView)findViewById(R.id.open_hongbao_anim_img);
		// The image's background must be an AnimationDrawable; anything else throws
		// ClassCastException here.
		loadingAnim = (AnimationDrawable) loadingImg.getBackground();
		loadingAnim.start();
		mLightAnimImg = (ImageView)findViewById(R.id.open_hongbao_light_img);
		mSmallHongbaoImg = (ImageView)findViewById(R.id.open_hongbao_small_hongbao_img);
		
		mHeadImg = (ImageView)findViewById(R.id.open_hongbao_head_img);
		mHeadImg.setOnClickListener(this);
		// The head image from the intent extra is shown at once, and is replaced by the server's
		// userface once the show call succeeds.
		ImageLoader.getInstance().displayImage(mHeadUrl, mHeadImg, BitmapTools.getCyleImgOpt(R.drawable.moren_man, 160));
		mNameTv = (EmojiconTextView)findViewById(R.id.open_hongbao_name_tv);
		mNameTv.setOnClickListener(this);
		mNameTv.setText(mNickName);
		mSayTv = (TextView)findViewById(R.id.open_hongbao_say_tv);
		mSayTv.setOnClickListener(this);
		mSpecImg = (ImageView)findViewById(R.id.open_hongbao_spec_img);
		mSpecTv = (TextView)findViewById(R.id.open_hongbao_spec_tv);
		mSpecTv.setOnClickListener(this);
		
		// No click listener is set here. fillSpecImg sets one only for status 1, so the envelope
		// cannot be opened before the server says it is available.
		mHongBaoParentRl = (RelativeLayout)findViewById(R.id.open_hongbao_hongbao_rl);
		
		mOpenSucessBlackBgRl = (RelativeLayout)findViewById(R.id.open_hongbao_sucess_black_bg_rl);
		mOpenSucessBlackBgRl.setOnClickListener(this);
		
		mOpenSucessRl = (RelativeLayout)findViewById(R.id.open_hongbao_sucess_rl);
		mMoneyTv = (TextView)findViewById(R.id.open_sucess_money_tv);
	}

	@Override
	public void onClick(View v) {
		// The head, name, say, status text and black background also send clicks here, but their
		// ids fall to default and do nothing.
		switch (v.getId()) {
		case R.id.open_hongbao_left_cancel_img:
			finish();
			break;
			
		case R.id.open_hongbao_hongbao_rl:
			loadOpenHongbao();
			break;
		case R.id.send_hongbao_help_tv:
			Intent helpIntent = new Intent(this, HelpActivity.class);
			startActivity(helpIntent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 	加载展示红包数据
	 */
	private void loadShowHongbao() {
		// The show and open calls send the same three ids on top of the shared public parameters.
		HashMap<String, String> params = getPublicParams();
		params.put("send_uid", String.valueOf(mSendUid));
		params.put("cost_id", String.valueOf(mCostId));
		params.put("group_id", String.valueOf(mGroupId));
		
		KXShowRestClient.post(this, Consts.API_SHOW_BONUS,
				new RequestParams(params), new JSONHttpResponseHandler(
						ShowHongbaoResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						// The loading animation is hidden on both success and failure, so it never
						// keeps spinning after the reply.
						if (loadingAnim != null) {
							loadingImg.setVisibility(View.INVISIBLE);
							loadingAnim.stop();
						}
						ShowHongbaoResponse showHongbao = (ShowHongbaoResponse) response;
						// ret 1 means the data is usable; any other value just shows the server's
						// msg, and the envelope stays unclickable.
						if (showHongbao.getRet() == 1) {
							ShowHongbaoResponse.ShowHongbaoInfo showInfo = showHongbao.getData();
							
							mNameTv.setText(showInfo.getNickname());
							mSayTv.setText(showInfo.getTitle());
							
							String headUrl = showInfo.getUserface();
							ImageLoader.getInstance().displayImage(headUrl, mHeadImg, BitmapTools.getCyleImgOpt(R.drawable.moren_man, 160));
							
							initShowData(showInfo.getStatus(), showInfo.getTips());
						} else {
							Util.ShowTips(OpenRedbagActivity.this,
									showHongbao.getMsg());
						}

					}

					@Override
					public void onFailure(String message) {
						if (loadingAnim != null) {
							loadingImg.setVisibility(View.INVISIBLE);
							loadingAnim.stop();
						}
						Util.ShowTips(OpenRedbagActivity.this, message);
					}
				});
	}
	
	/**
	 * 	领取红包
	 */
	private void loadOpenHongbao() {
		HashMap<String, String> params = getPublicParams();
		params.put("send_uid", String.valueOf(mSendUid));
		params.put("cost_id", String.valueOf(mCostId));
		params.put("group_id", String.valueOf(mGroupId));
		
		KXShowRestClient.post(this, Consts.API_OPEN_BONUS,
				new RequestParams(params), new JSONHttpResponseHandler(
						OpenHongbaoResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						OpenHongbaoResponse getHongbao = (OpenHongbaoResponse) response;
						if (getHongbao.getRet() == 1) {
							OpenHongbaoResponse.OpenHongbao openInfo = getHongbao.getData();
							if (openInfo != null) {
								int status = openInfo.getStatus();
								// Status 8 is the claimed case: it shows the won amount, updates
								// the stored coin count, reveals the success panel and dim
								// background, and hides the status image. Any other status
								// re-renders the hint through initShowData.
								if (status == 8) {
									mMoneyTv.setText(openInfo
											.getBonus_coin()
											+ "");
									Util.updateCoin(openInfo
											.getCoin());// 更新主题币数量
									mOpenSucessRl.setVisibility(View.VISIBLE);
									mOpenSucessBlackBgRl.setVisibility(View.VISIBLE);
									mSpecImg.setVisibility(View.INVISIBLE);
									showUpAnim();
								} else {
									initShowData(status, openInfo.getTips());
								}
							}
						} else {
							Util.ShowTips(OpenRedbagActivity.this,
									getHongbao.getMsg());
						}

						// This runs after both branches, so even a shake that initShowData just
						// scheduled for status 1 is cancelled. After any successful response the
						// envelope stops shaking. The failure callback does not stop it.
						shakeHandler.removeMessages(REDBAG_SHAKE_MSG);
					}

					@Override
					public void onFailure(String message) {
						Util.ShowTips(OpenRedbagActivity.this, message);
					}
					
				});
	}
	
	/**
	 *	根据抢红包的状态初始化相关的数据显示 
	 * @param status 红包状态
	 * @param tipsStr 提示语
	 */
	private void initShowData(int status, String tipsStr) {
		fillSpecImg(status);
		mSpecTv.setText(tipsStr);
	}
	
	/**
	 * 	填充状态图片
	 * @param status 红包状态，1为可以抢红包
	 */
	private void fillSpecImg(int status) {
		mSpecImg.setVisibility(View.VISIBLE);
		// Status 1 is the only claimable state. It makes the envelope clickable, shows the small
		// envelope and light, and starts the first shake 3000 ms later.
		if (status == 1) {
			mSpecImg.setImageResource(R.drawable.redbag_font_1);
			mHongBaoParentRl.setOnClickListener(this);
			
			mSmallHongbaoImg.setVisibility(View.VISIBLE);
			mLightAnimImg.setVisibility(View.VISIBLE);
			showLightRotateAnim();
			
			shakeHandler.sendEmptyMessageDelayed(REDBAG_SHAKE_MSG, REDBAG_SHAKE_TIME);
		} else {
			mSmallHongbaoImg.setVisibility(View.INVISIBLE);
			mLightAnimImg.setVisibility(View.INVISIBLE);
			if (status == 2) {
				mSpecImg.setImageResource(R.drawable.redbag_font_2);
			} else if (status == 3) {
				mSpecImg.setImageResource(R.drawable.redbag_font_3);
			} else if (status == 4) {
				mSpecImg.setImageResource(R.drawable.redbag_font_4);
			} else if (status == 5) {
				mSpecImg.setImageResource(R.drawable.redbag_font_5);
			} else {
				mSpecImg.setImageResource(R.drawable.redbag_font_6);
			}
		}
	}
	
	/**
	 * 	光圈旋转动画
	 */
	private void showLightRotateAnim() {
		Animation operatingAnim = AnimationUtils.loadAnimation(this,R.anim.light_rotate_anim);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the light's rotation at constant speed instead of easing at
		// each cycle.
		operatingAnim.setInterpolator(lin);
		mLightAnimImg.startAnimation(operatingAnim);
	}
	
	/**
	 * This is created with the activity on the main thread, so it runs there. Each shake message
	 * animates the envelope and queues the next one 3000 ms later. The loop runs until
	 * removeMessages is called in the open callback or in onDestroy.
	 */
	private Handler shakeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REDBAG_SHAKE_MSG:
				showShakeAnim();
				shakeHandler.sendEmptyMessageDelayed(REDBAG_SHAKE_MSG, REDBAG_SHAKE_TIME);
				break;
			}
		}
	};
	
	/**
	 * 	执行抖动动画 
	 */
	private void showShakeAnim() {
		// Nine rotation steps swing the envelope 0 to -6, then back and forth between -6 and +6,
		// then back to 0. setDuration on the set gives each step 100 ms, so one shake lasts 900 ms
		// within the 3000 ms period.
		AnimatorSet set = new AnimatorSet(); 
		//左右抖动
		Animator A1 = ObjectAnimator.ofFloat(mHongBaoParentRl, "rotation", 0, -SHAKE_DEGREE);
		Animator B1 = ObjectAnimator.ofFloat(mHongBaoParentRl, "rotation", -SHAKE_DEGREE, SHAKE_DEGREE);
		Animator C1 = ObjectAnimator.ofFloat(mHongBaoParentRl, "rotation", SHAKE_DEGREE, -SHAKE_DEGREE);
		Animator D1 = ObjectAnimator.ofFloat(mHongBaoParentRl, "rotation", -SHAKE_DEGREE, SHAKE_DEGREE);
		Animator E1 = ObjectAnimator.ofFloat(mHongBaoParentRl, "rotation", SHAKE_DEGREE, -SHAKE_DEGREE);
		Animator F1 = ObjectAnimator.ofFloat(mHongBaoParentRl, "rotation", -SHAKE_DEGREE, SHAKE_DEGREE);
		Animator G1 = ObjectAnimator.ofFloat(mHongBaoParentRl, "rotation", SHAKE_DEGREE, -SHAKE_DEGREE);
		Animator H1 = ObjectAnimator.ofFloat(mHongBaoParentRl, "rotation", -SHAKE_DEGREE, SHAKE_DEGREE);
		Animator I1 = ObjectAnimator.ofFloat(mHongBaoParentRl, "rotation", SHAKE_DEGREE, 0);
		set.playSequentially(A1, B1, C1, D1, E1, F1, G1, H1, I1);
		set.setDuration(100).start();
	}
	
	/**
	 * Only the end event is used: 1000 ms after the slide-up ends, finishHandler closes the
	 * activity.
	 */
	private Animator.AnimatorListener upListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator arg0) {
			
		}

		@Override
		public void onAnimationRepeat(Animator arg0) {
			
		}

		@Override
		public void onAnimationEnd(Animator arg0) {
			finishHandler.sendEmptyMessageDelayed(FINISH_MSG, FINISH_MSG_TIME);
		}

		@Override
		public void onAnimationCancel(Animator arg0) {
			
		}
		
	};
	
	/**
	 * 	领取成功布局从屏幕底部向上移动的动画
	 */
	private void showUpAnim() {
		// The panel's y animates from the screen height to its laid-out top over 600 ms. For
		// example, on a 1920-pixel-tall screen with top 500, y goes 1920 → 500.
		int height = mOpenSucessRl.getTop();
		ObjectAnimator animUp = ObjectAnimator.ofFloat(mOpenSucessRl, "y", mScreenHeight, height).setDuration(REDBAG_ANIM_UP_TIME);
		animUp.start();
		// The listener is added after start(). It still receives the end event because the
		// animation finishes later on the same thread.
		animUp.addListener(upListener);
	}
	
	/**
	 * FINISH_MSG closes the activity; this is the only automatic exit after a successful claim.
	 */
	private Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH_MSG:
				OpenRedbagActivity.this.finish();
				break;
			}
		}
	};
}
