/*
 * Shows and edits the current user's notification preferences: the master push switch, vibrate,
 * sound, a new-message flag, and a summary of the quiet hours. Every switch reads and writes the
 * Setting object held by the application's UserInformation. Vibrate and sound flip a flag, save it
 * through DBHelper and redraw the icon at once. The master switch and the new-message flag post to
 * the server. Turning the master switch off is applied locally before the reply comes back, while
 * turning it on waits for a successful reply carrying push credentials. onResume refreshes the
 * quiet-time text each time, so edits made in QuietTimeActivity show on return.
 */
package me.quanerex.goddess.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.PushParams;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.push.PushService;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.Util;

/**
 * 通知设置
 * 
 */
public class NotificationActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView mBack;

	private RelativeLayout mNotification; // 通知
	private ImageView mNotifimg;

	private RelativeLayout mVibrate; // 开启震动
	private ImageView mVibrateimg;

	private RelativeLayout mVoice; // 声音设置
	private ImageView mVoiceimg;

	/**
	 * Hidden together with othertips and the quiet-time and hide sections whenever notifications
	 * are off, and shown again when they are on.
	 */
	private LinearLayout detaillayout;
	private TextView othertips;

	@Override
	protected void onResume() {
		super.onResume();
		// 设置静音时间
		UserInformation.Setting setting = getSetting();
		// A missing setting counts as quiet time off, so the label reads the off text instead of
		// an hour range.
		if (setting != null && setting.isHasQuietTime()){
			String strFrom = Util.doNumber(setting.getFromQuietTime());
			String strTo = Util.doNumber(setting.getToQuietTime());
			mQuietTimeTextView.setText(strFrom + " ~ " + strTo);
		}else{		
			mQuietTimeTextView.setText("关闭");
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}
	/**
	 * Rewritten on every resume rather than only in onCreate.
	 */
	private TextView mQuietTimeTextView;
	/**
	 * Toggle for the new-message flag; setChecked only swaps its icon between the on and off
	 * drawables.
	 */
	private ImageView mHiddenImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		initView();
	}

	private void initView() {
		((TextView)findViewById(R.id.chat_title_room)).setText("通知设定");
		mBack = (ImageView) findViewById(R.id.chat_title_back_img);
		findViewById(R.id.chat_title_set_img).setVisibility(View.GONE);

		mNotification = (RelativeLayout) findViewById(R.id.notification);
		mNotifimg = (ImageView) findViewById(R.id.notifimg);
			mVibrate = (RelativeLayout) findViewById(R.id.vibrate);
		mVibrateimg = (ImageView) findViewById(R.id.vibrateimg);
			mVoice = (RelativeLayout) findViewById(R.id.voice);
		mVoiceimg = (ImageView) findViewById(R.id.voiceimg);

		othertips = (TextView) findViewById(R.id.othertips);
		detaillayout = (LinearLayout) findViewById(R.id.detaillayout);
		mQuietTimeTextView = (TextView) findViewById(R.id.quiet_time_textview);
		mHiddenImageView = (ImageView) findViewById(R.id.notifimg_imageview);

		// Must run after every view above is looked up, since it sets their images and visibility.
		initState();

		mBack.setOnClickListener(this);
		mNotification.setOnClickListener(this);

		mVoice.setOnClickListener(this);
		mVibrate.setOnClickListener(this);
		mHiddenImageView.setOnClickListener(this);
		findViewById(R.id.quiet_time_layout).setOnClickListener(this);
	}
	
	/**
	 * Sends user_switch as "1" for true or "0" for false. The local flag, icon and stored copy
	 * change only when ret is 1, so any other reply or a network failure leaves the toggle as it
	 * was.
	 */
	private void setInformationNotify(final boolean b){
		this.showProgress(getString(R.string.setting_progress));
		HashMap<String,String> publicParams = this.getPublicParams();
		publicParams.put("user_switch", String.valueOf(b ? 1: 0));
		KXShowRestClient.post(Consts.API_EDIT_USER, new RequestParams(publicParams), 
				new JSONHttpResponseHandler(HttpBaseResponse.class){

					@Override
					public void onSuccess(HttpBaseResponse response) {
						dismissProgress();
						if(response.getRet() == 1){
							getSetting().setHasInformationNotify(b);
							Util.ShowTips(NotificationActivity.this, getString(R.string.notify_setting_successful));
							setChecked(b);
							
							UserInformation ui = GoddessPlanApplication.getApplication().getUserInformation();  
							UserInformation.Setting setting = getSetting();
							DBHelper.getInstance().updateUserInformationSetting(ui.getUid(),setting);
						}else{
							Util.ShowTips(NotificationActivity.this, getString(R.string.notify_setting_failure));
						}
					}

					@Override
					public void onFailure(String content) {
						super.onFailure(content);
						dismissProgress();
						Util.ShowTips(NotificationActivity.this, getString(R.string.notify_setting_failure));
					}
			
		});
	}

	private void setChecked(boolean isCheck){
		if(isCheck){
			mHiddenImageView.setImageResource(R.drawable.onsate);
		}else{
			mHiddenImageView.setImageResource(R.drawable.offstate);
		}
	}

	/**
	 * 初始化状态
	 */
	private void initState() {
		// With a null setting, notifications, vibrate and sound show as on and the new-message
		// toggle shows as off.
		UserInformation.Setting setting = getSetting();

		// 通知
		if (setting != null && setting.isHasNoNotify()) {
			mNotifimg.setImageResource(R.drawable.offstate);
			detaillayout.setVisibility(View.GONE);
			othertips.setVisibility(View.GONE);
			findViewById(R.id.quiet_parent_layout).setVisibility(View.GONE);
			findViewById(R.id.notification_hide_parent_layout).setVisibility(View.GONE);
		} else {
			mNotifimg.setImageResource(R.drawable.onsate);
			othertips.setVisibility(View.VISIBLE);
			detaillayout.setVisibility(View.VISIBLE);
			findViewById(R.id.quiet_parent_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.notification_hide_parent_layout).setVisibility(View.VISIBLE);
		}

		// 震动
		if (setting != null && setting.isHasNoVibrate()) {
			mVibrateimg.setImageResource(R.drawable.offstate);
		} else {
			mVibrateimg.setImageResource(R.drawable.onsate);
		}

		// 声音
		if (setting != null && setting.isHasNoVoice()) {
			mVoiceimg.setImageResource(R.drawable.offstate);
		} else {
			mVoiceimg.setImageResource(R.drawable.onsate);
		}
		// 新消息通知
		if (setting != null && setting.isHasInformationNotify()){
			setChecked(true);
		}else{
			setChecked(false);
		}
	}
	
	// 获取该用户设置
	private UserInformation.Setting getSetting() {
		// Returns null when no user information is loaded, and callers here branch on that.
		UserInformation ui = GoddessPlanApplication.getApplication()
				.getUserInformation();
		return (ui == null) ? null : ui.getSetting();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notification:
			controlNotification();
			break;
		case R.id.voice:
			controlVoice();
			break;
		case R.id.vibrate:
			controlVibrate();
			break;
		case R.id.notifimg_imageview:
			// A request is sent only when a setting exists, asking for the inverse of the current
			// flag; for example, true sends "0".
			UserInformation.Setting current = getSetting();
			if (current != null) {
				setInformationNotify(!current.isHasInformationNotify());
			}
			break;
		case R.id.quiet_time_layout:
			// Nothing is returned from this screen; onResume reads the edited hours back from the
			// shared setting.
			Intent intent = new Intent(this, QuietTimeActivity.class);
			startActivity(intent);
			break;
		case R.id.chat_title_back_img:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 控制通知
	 */
	private void controlNotification() {
		// Turning off updates the flag, icon and database and stops PushService immediately, with
		// the server told in parallel. Turning on changes nothing locally until setPushState gets
		// a ret of 1.
		UserInformation ui = GoddessPlanApplication.getApplication().getUserInformation();
		UserInformation.Setting setting = getSetting();
		if (setting == null) {
			setting = new UserInformation.Setting();
		}
		
		if(setting.isHasNoNotify()){
			setPushState("push_open");
		}else{
			setPushState("push_close");
			setting.setHasNoNotify(true);
			mNotifimg.setImageResource(R.drawable.offstate);
			ui.setSetting(setting);
			DBHelper.getInstance().updateUserInformationSetting(ui.getUid(),setting);
			
			PushService.actionStop(this);
		}
		
	}
	
	/**
	 * Posts the device id from Tools.getImeinum with the requested state. The reply is parsed as
	 * PushParams so the open case can read the push address, timestamp and sign.
	 */
	private void setPushState(final String state){
		this.showProgress(getString(R.string.setting_progress));
		HashMap<String ,String> params = this.getPublicParams();
		params.put("push_device_id", Tools.getImeinum(this));
		params.put("state", state);
		KXShowRestClient.post(Consts.GET_PUSH_TOKEN, new RequestParams(params), 
				new JSONHttpResponseHandler(PushParams.class){

			@Override
			public void onSuccess(HttpBaseResponse response) {
				dismissProgress();
				// On close, the only UI work left is hiding the sections, because
				// controlNotification already saved the off state.
				if(state.equals("push_close")){
					detaillayout.setVisibility(View.GONE);
					othertips.setVisibility(View.GONE);
					findViewById(R.id.quiet_parent_layout).setVisibility(View.GONE);
					findViewById(R.id.notification_hide_parent_layout).setVisibility(View.GONE);
				}else{
					// On open with ret 1, the push credentials are saved, HasNoNotify is cleared,
					// PushService is started and the hidden sections are shown again.
					if(response.getRet() == 1){
						PushParams push = (PushParams) response;
						Util.savePushToken(push.getData().getChat_push_address(), push.getData().getPush_timestamp(), push.getData().getPush_sign());
						UserInformation ui = GoddessPlanApplication.getApplication().getUserInformation();
						UserInformation.Setting setting = getSetting();
						if (setting == null) {
							setting = new UserInformation.Setting();
						}
						if(state.equals("push_close")){
							setting.setHasNoNotify(true);
							mNotifimg.setImageResource(R.drawable.offstate);
							
							PushService.actionStop(NotificationActivity.this);
						}else{
							setting.setHasNoNotify(false);
							mNotifimg.setImageResource(R.drawable.onsate);
							
							PushService.actionStart(NotificationActivity.this);
						}
						ui.setSetting(setting);
						DBHelper.getInstance().updateUserInformationSetting(ui.getUid(),setting);
						
						detaillayout.setVisibility(View.VISIBLE);
						othertips.setVisibility(View.VISIBLE);
						findViewById(R.id.quiet_parent_layout).setVisibility(View.VISIBLE);
						findViewById(R.id.notification_hide_parent_layout).setVisibility(View.VISIBLE);
						
					}else if(response.getRet() == 1002)
						Util.exitCurrentLoginOrUpdateUserToken(NotificationActivity.this, false);
				}
			}

			@Override
			public void onFailure(String content) {
				super.onFailure(content);
				dismissProgress();
			}
			
		});
	}

	/**
	 * 控制声音
	 */
	private void controlVoice() {
		// A local toggle with no server call. If HasNoVoice is false it becomes true, the setting
		// is written back to the user and the database, and the icon switches to offstate.
		UserInformation ui = GoddessPlanApplication.getApplication()
				.getUserInformation();
		UserInformation.Setting setting = ui.getSetting();
		if (setting == null) {
			setting = new UserInformation.Setting();
		}
		if (setting.isHasNoVoice()) {
			setting.setHasNoVoice(false);
		}else {
			setting.setHasNoVoice(true);
		}
		
		ui.setSetting(setting);
		DBHelper.getInstance().updateUserInformationSetting(ui.getUid(),setting);

		if (setting != null && setting.isHasNoVoice()) {
			mVoiceimg.setImageResource(R.drawable.offstate);
		} else {
			mVoiceimg.setImageResource(R.drawable.onsate);
		}

	}

	/**
	 * 控制震动
	 */
	private void controlVibrate() {
		// Same flow as controlVoice, applied to the HasNoVibrate flag and its icon.
		UserInformation ui = GoddessPlanApplication.getApplication()
				.getUserInformation();
		UserInformation.Setting setting = ui.getSetting();
		if (setting == null) {
			setting = new UserInformation.Setting();
		}
		if (setting.isHasNoVibrate()) {
			setting.setHasNoVibrate(false);
		} else {
			setting.setHasNoVibrate(true);
		}
		
		ui.setSetting(setting);
		DBHelper.getInstance().updateUserInformationSetting(ui.getUid(),setting);

		if (setting != null && setting.isHasNoVibrate()) {
			mVibrateimg.setImageResource(R.drawable.offstate);
		} else {
			mVibrateimg.setImageResource(R.drawable.onsate);
		}

	}

}
