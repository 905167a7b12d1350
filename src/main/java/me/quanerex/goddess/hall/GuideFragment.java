/*
 * Shows the first-launch guide pager and the login and register entry points. onActivityCreated
 * sets up preferences, reads the loginCount argument, finds views on the host activity and runs
 * initData. initData fills the pager with five images, and its scroll listener fades the pager out
 * once the user reaches the last page, then reveals the logo, index image and bottom buttons. When
 * loginCount is above 0 that end state is shown at once. The buttons start WeChat authorization,
 * mobile login or registration.
 */
package me.quanerex.goddess.hall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import me.quanerex.goddess.R;
import me.quanerex.goddess.adapter.IndexAdapter;
import me.quanerex.goddess.base.AbstractFragment;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.base.MobileLoginActivity;
import me.quanerex.goddess.base.NewRegisterActivity;
import me.quanerex.goddess.util.Qos;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.UserPreferences;
import me.quanerex.goddess.util.Util;

public class GuideFragment extends AbstractFragment implements View.OnClickListener {
	private BaseActivity activity;
	private ViewPager viewPager;
	private IndexAdapter adapter;
	private ImageView pagePoint;// 显示引导点容器
	private int[] imgs;// 引导页图片
	private ImageView nextLoginLogoImg;
	private ImageView indexImageView = null;
	/**
	 * Read from the arguments; any value above 0 skips straight to the login screen.
	 */
	private int mLoginCount = 0;
	private LinearLayout mParentRL = null;

	private TextView mRegistBtn = null;
	private LinearLayout mLoginBtn = null;
	private LinearLayout mWeixinlogin = null;

	public static final int SHOW_INDEX = 100;
	/**
	 * Offset in pixels from the previous scroll callback, compared against the next one to tell
	 * forward drags.
	 */
	private int lastValue = -1;
	/**
	 * A SHOW_INDEX message rebuilds the pager through initData on the thread that created this
	 * handler.
	 */
	Handler handler_index = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_INDEX:

				initData();

				break;

			default:
				break;
			}

		}

	};

	public static GuideFragment newInstance(int loginCount) {
		GuideFragment g = new GuideFragment();
		Bundle args = new Bundle();
		args.putInt("loginCount", loginCount);
		g.setArguments(args);
		return g;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BaseActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_index, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Preferences are initialized before any view work.
		preferences = UserPreferences.getInstance();
		preferences.init(activity);

		// Needs the arguments bundle from newInstance; a missing key reads as 0, which shows the
		// full guide.
		mLoginCount = getArguments().getInt("loginCount");

		initView();
		initData();
	}

	/***
	 * 初始化原始的View
	 */
	private void initView() {
		viewPager = (ViewPager) activity.findViewById(R.id.indexpage);
		indexImageView = (ImageView) activity.findViewById(R.id.indeximg);
		nextLoginLogoImg = (ImageView) activity
				.findViewById(R.id.next_login_logo_img);
		mParentRL = (LinearLayout) activity
				.findViewById(R.id.bottom_btn_parent_rl);
		mRegistBtn = (TextView) activity.findViewById(R.id.regist_btn);
		mRegistBtn.setOnClickListener(this);
		mLoginBtn = (LinearLayout) activity.findViewById(R.id.login_btn);
		mWeixinlogin = (LinearLayout) activity.findViewById(R.id.weixinlogin);
		mWeixinlogin.setOnClickListener(this);

		mLoginBtn.setOnClickListener(this);
		// Kept hidden until the fade ends or loginCount is above 0.
		mParentRL.setVisibility(View.GONE);
		pagePoint = (ImageView) activity.findViewById(R.id.pagepoint);
		weblogo = (TextView) activity.findViewById(R.id.weblogo);
		weblogo.setVisibility(View.INVISIBLE);// stay invisible;
	}

	/**
	 * 初始化数据
	 */
	@SuppressWarnings("deprecation")
	private void initData() {

		viewPager.setVisibility(View.VISIBLE);
		pagePoint.setVisibility(View.VISIBLE);
		// Runs every time initData runs, including when the guide is skipped.
		Util.saveGuideTime(activity);

		// Five pages; index 4, the last one, is where the fade-out is triggered.
		imgs = new int[] { R.drawable.guide_1, R.drawable.guide_2,
				R.drawable.guide_3, R.drawable.guide_4, R.drawable.login_regist };
		adapter = new IndexAdapter(activity, imgs);

		viewPager.setCurrentItem(0);
		viewPager.setAdapter(adapter);

		setPoint(0);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			int currentIndex = 0;
			boolean isIn = false;

			@Override
			public void onPageSelected(int selectPage) {
				setPoint(selectPage);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

				// Only acts while the offset holds or grows; for example, a drag on page 4 after
				// currentIndex already reached 4 calls showAnim, and on earlier pages the buttons
				// are hidden.
				if (lastValue <= positionOffsetPixels) {
					if (currentIndex == imgs.length - 1
							&& position == imgs.length - 1 && !isIn) {
						showAnim();
					} else {
						mParentRL.setVisibility(View.GONE);
					}

					currentIndex = position;
				}
				lastValue = positionOffsetPixels;

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Any scroll-state change after the last page was reached also starts the fade,
				// covering a release on that page.
				if (currentIndex == imgs.length - 1) {
					showAnim();
				}

			}
		});
		if (mLoginCount > 0) {
			viewPager.setVisibility(View.INVISIBLE);
			nextLoginLogoImg.setVisibility(View.VISIBLE);
			pagePoint.setVisibility(View.GONE);
			indexImageView.setVisibility(View.VISIBLE);
			mParentRL.setVisibility(View.VISIBLE);
			weblogo.setVisibility(View.VISIBLE);
		}

	}

	/***
	 * 设置引导点图片
	 * 
	 * @param position
	 */
	private void setPoint(int position) {

		// The modulo keeps the selected dot within 0..4, and the dot size is 15 dp converted to
		// pixels, for example 30 px at density 2.
		Bitmap bitmap = Util.drawPoint(imgs.length, position % imgs.length,
				activity, R.drawable.login_point_bg,
				R.drawable.login_point_select,
				(int) (Tools.getDensity(activity) * 15));
		if (bitmap != null)
			pagePoint.setImageBitmap(bitmap);

	}

	/**
	 * 显示Animation
	 */
	private void showAnim() {
		// When the fade ends, the listener applies the same end state that initData uses for
		// loginCount above 0.
		Animation anim = AnimationUtils.loadAnimation(activity,
				R.anim.exitalpha);

		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				viewPager.setVisibility(View.INVISIBLE);
				nextLoginLogoImg.setVisibility(View.VISIBLE);
				pagePoint.setVisibility(View.GONE);
				indexImageView.setVisibility(View.VISIBLE);
				mParentRL.setVisibility(View.VISIBLE);
				weblogo.setVisibility(View.VISIBLE);
			}
		});
		viewPager.startAnimation(anim);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onResume() {

		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.indexpage:
			showAnim();
			break;

		case R.id.weixinlogin:
			// With WeChat installed and its API supported, the app registers and sends a user-info
			// auth request, and exceptions from sendReq are ignored.
			IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
			if(api.isWXAppInstalled()&&api.isWXAppSupportAPI()){
				api.registerApp("YOUR_WECHAT_APP_ID");
				final SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_goddess";
				try{
					api.sendReq(req);
				}catch(Exception e){
					
				}
				// The login-send event is recorded even if sendReq threw.
				Qos.getInstance().set_login_state("weixinlogin",
						Qos.QoSEvent.EVENT_LOGIN_SEND, "");
			}else if(!api.isWXAppInstalled()){
				Util.ShowTips(activity, getString(R.string.noweixin));
			}else{
				Util.ShowTips(activity, getString(R.string.suportweixin));
			}
			break;

		case R.id.login_btn:
			Intent intentLogin = new Intent();
			intentLogin.setClass(activity, MobileLoginActivity.class);
			// Started from the fragment with request code 1; onActivityResult only passes the
			// result to the superclass.
			startActivityForResult(intentLogin, 1);

			break;
		case R.id.regist_btn:
			Intent intentRegist = new Intent();
			intentRegist.setClass(activity,
			NewRegisterActivity.class);
			startActivity(intentRegist);
			 
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hidden in initView and shown together with the bottom buttons.
	 */
	private TextView weblogo;
	UserPreferences preferences;
}
