/*
 * Launch screen that decides where a user goes next. onCreate reads and bumps a stored launch
 * counter, binds the views and posts a delayed handler message, with a shorter delay on repeat
 * launches. loadUpdateInfo either requests update data when the network is up or goes straight to
 * navigateNext. onUpdateInfo resolves the image and voice hosts into UrlConfig before calling
 * navigateNext. navigateNext sends a logged-in user to HallActivity or MainActivity, and otherwise
 * shows the guide pager or the register and login bar, whose buttons open the matching screens.
 */
package me.quanerex.goddess.base;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.adapter.IndexAdapter;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.http.UpdateResponse;
import me.quanerex.goddess.util.DensityUtils;
import me.quanerex.goddess.util.PrefManager;
import me.quanerex.goddess.util.UiUtils;
import me.quanerex.goddess.util.UrlConfig;
import me.quanerex.goddess.hall.HallActivity;

public class IndexActivity extends BaseActivity
		implements View.OnClickListener {
	private DisplayMetrics mDisplayMetrics;
	PrefManager prefs;
	ImageView indexImg, nextLogo;
	ImageView pagePoint;
	ViewPager pager;
	int[] imgResIds;
	private IndexAdapter adapter;
	String cachedImgUrl;// 缓存图片地址
	private int loginCount = 0;
	/**
	 * Counter values above this are folded back to 5 in onCreate, so the stored count stays
	 * bounded.
	 */
	private final int maxLoginCount = 1000;
	RelativeLayout bottomBtnParent = null;
	Button registBtn = null;
	Button loginBtn = null;
	ImageView iv = null;
	AnimationDrawable animDrawable = null;
	private int screenHeight = 0;
	/**
	 * Delay of the first handler message: the full 500 ms on a first launch, and 250 ms once the
	 * counter is above zero.
	 */
	private int msgDelay = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		prefs = PrefManager.getInstance();
		prefs.init(this);
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		screenHeight = mDisplayMetrics.heightPixels;
		cachedImgUrl = prefs.getString("indeximg");
		// A positive loginCount extra replaces the stored counter and is saved. Zero or a missing
		// extra keeps the stored value.
		int nLogCount = getIntent().getIntExtra("loginCount", 0);
		loginCount = prefs.getInt("loginCount");
		if (nLogCount > 0) {
			loginCount = nLogCount;
			prefs.putInt("loginCount", loginCount);
		}
		// For example, a stored 1001 becomes 5 here and 6 is written back below, while a stored 0
		// stays 0 and 1 is written back.
		if (loginCount > maxLoginCount) {
			loginCount = 5;
		}
		// The incremented value is stored for the next launch, but the field keeps this launch's
		// value. bindViews and the delay choice below read the field, so bindViews must run after
		// this.
		prefs.putInt("loginCount", loginCount + 1);
		bindViews();
		if (loginCount == 0) {
			handler.sendEmptyMessageDelayed(108, msgDelay);
		}
		else {
			handler.sendEmptyMessageDelayed(108, msgDelay / 2);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		com.c.b.g.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.c.b.g.b(this);
	}

	// 按点显示页面
	private void updatePageDots(int currentPosition) {
		Bitmap pointBm = UiUtils.createPointBitmap(imgResIds.length,
				currentPosition % imgResIds.length, this,
				R.drawable.login_point_bg, R.drawable.login_point_select,
				(int) (DensityUtils.getDensity(this) * 15));
		if (pointBm != null) {
			pagePoint.setImageBitmap(pointBm);
		}
	}

	// 初始化控件
	private void bindViews() {
		pager = (ViewPager) findViewById(R.id.indexpage);
		indexImg = (ImageView) findViewById(R.id.indeximg);
		nextLogo = (ImageView) findViewById(R.id.next_login_logo_img);
		bottomBtnParent = (RelativeLayout) findViewById(R.id.bottom_btn_parent_rl);
		registBtn = (Button) findViewById(R.id.regist_btn);
		registBtn.setOnClickListener(this);
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		iv = (ImageView) findViewById(R.id.anim_img);
		pagePoint = (ImageView) findViewById(R.id.pagepoint);
		// The register and login bar appears only for a visitor with no user info who has launched
		// before. When the guide is skipped, navigateNext forces loginCount to 5 and calls this
		// again to reveal the bar.
		if (GoddessPlanApplication.getInstance().getUserInfo() == null && loginCount > 0) {
			bottomBtnParent.setVisibility(View.VISIBLE);
		}
	}

	// 滑动图片
	private void initViewPager() {
		pager.setVisibility(View.VISIBLE);
		pagePoint.setVisibility(View.VISIBLE);
		indexImg.setVisibility(View.GONE);
		// The guide is marked as shown before it is displayed, so shouldShowGuide in navigateNext
		// sends later launches to the button bar instead.
		UiUtils.markGuideShown(this);
		imgResIds = new int[] { R.drawable.guide_1, R.drawable.guide_2,
				R.drawable.guide_3, R.drawable.guide_4, R.drawable.login_regist };
		adapter = new IndexAdapter(this, imgResIds);
		pager.setCurrentItem(0);
		pager.setAdapter(adapter);
		updatePageDots(0);
		pager.setOnPageChangeListener(new IndexPageChangeListener(this));
	}

	@Override
	public void onUpdateInfo(UpdateResponse.Update info) {
		// A host in the update response wins and is cached in preferences. A missing host falls
		// back to the cached one, and if nothing is cached, UrlConfig keeps its current value.
		if (info != null) {
			GoddessPlanApplication.getInstance().updateInfo = info;
			if (info.getImg_host() != null) {
				UrlConfig.imgHost = info.getImg_host();
				prefs.putString("imgurl", info.getImg_host());
			} else {
				if (prefs.getString("imgurl") != null) {
					UrlConfig.imgHost = prefs.getString("imgurl");
				}
			}
			if (info.getVoice_host() != null) {
				UrlConfig.voiceHost = info.getVoice_host();
				prefs.putString("voiceurl", info.getVoice_host());
			} else {
				if (prefs.getString("voiceurl") != null) {
					UrlConfig.voiceHost = prefs.getString("voiceurl");
				}
			}
		}
		else {// 没有更新信息时使用缓存的地址
			if (prefs.getString("voiceurl") != null) {
				UrlConfig.voiceHost = prefs.getString("voiceurl");
			}
			if (prefs.getString("imgurl") != null) {
				UrlConfig.imgHost = prefs.getString("imgurl");
			}
		}
		// Navigation happens on every path, with or without update info.
		navigateNext();
	}

	@Override
	public void loadUpdateInfo() {
		// Offline launches skip the request and navigate with whatever hosts UrlConfig already
		// holds. The request sends the screen width in pixels as a string.
		if (UiUtils.isNetworkAvailable(this)) {
			String width = String.valueOf(DensityUtils.getScreenWidth((Context) this));

			requestUpdateInfo(width, false);
		} else {
			navigateNext();
		}
	}

	/**
	 * 
	 * 根据登录状态跳转页面或显示引导页
	 */
	public void navigateNext() {
		// A push-open action is sent unless the user's settings exist and mark notifications as
		// disabled. A null setting counts as enabled.
		if (GoddessPlanApplication.getInstance().getUserInfo() != null) {
			UserInformation.Setting l = GoddessPlanApplication.getInstance().getUserInfo().getSetting();
			if (l == null || !l.isHasNoNotify()) {
				UiUtils.sendPushAction("push_open", this);
			}
		}
		Intent intent = new Intent();
		if (GoddessPlanApplication.getInstance().getUserInfo() == null) {
			if (UiUtils.shouldShowGuide(this)) {
				initViewPager();
			} else {
				loginCount = 5;
				bindViews();
			}
		} else {
			bottomBtnParent.setVisibility(View.GONE);
			// A perfect_info of 0 opens HallActivity for a result with request code 106 and keeps
			// this screen alive. Any other value opens MainActivity and finishes this one.
			if (GoddessPlanApplication.getInstance().getUserInfo().getPerfect_info() == 0) {
				intent.setClass(this, HallActivity.class);
				intent.putExtra("url", UrlConfig.hallUrl);
				startActivityForResult(intent, 106);
			} else {
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				finish();
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons open their screen without finishing this one, so going back returns here.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.regist_btn :
				intent.setClass(this, NewRegisterActivity.class);
				startActivity(intent);
				break;
			case R.id.login_btn :
				intent.setClass(this, MobileLoginActivity.class);
				startActivity(intent);
				break;

			default :
				break;
		}
	}

	/**
	 * Fades both buttons in from 0.1 alpha and slides the bar up from the bottom edge to four
	 * fifths of the screen height, all over 1000 ms. On a 1920 px screen the bar's y goes from
	 * 1920 to 1536. It relies on screenHeight having been set in onCreate.
	 */
	final void playEntranceAnimation() {
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator rAnim = ObjectAnimator.ofFloat(registBtn, "alpha", 0.1f,
				1f);
		rAnim.setDuration(1000);
		ObjectAnimator lAnim = ObjectAnimator.ofFloat(loginBtn, "alpha", 0.1f,
				1f);
		lAnim.setDuration(1000);
		ObjectAnimator btnAnim = ObjectAnimator.ofFloat(bottomBtnParent, "y",
				screenHeight, screenHeight - screenHeight / 5);
		btnAnim.setDuration(1000);
		set.playTogether(rAnim, lAnim, btnAnim);
		set.start();
		set.addListener(new IndexAnimatorListener(this));
	}
}
