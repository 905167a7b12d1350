/*
 * Receives WeChat SDK callbacks for this app. onCreate registers the app id and hands the
 * launching intent to the SDK, which calls back onReq or onResp on this activity. A valid auth
 * response starts a login through the inherited registerlogin. Any other response has its error
 * code broadcast to observers filtered for the share action.
 */
package me.quanerex.goddess.wxapi;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import me.quanerex.goddess.base.BaseLoginActivity;
import me.quanerex.goddess.hall.GoddessFragment;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.ObserverFilter;
import me.quanerex.goddess.util.Qos;
import me.quanerex.goddess.util.Util;

public class WXEntryActivity extends BaseLoginActivity implements
		IWXAPIEventHandler {

	private IWXAPI mIwxapi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 mIwxapi = WXAPIFactory.createWXAPI(this,
				 "YOUR_WEIXIN_APP_ID", true);
		 mIwxapi.registerApp("YOUR_WEIXIN_APP_ID");
		 // Routes the result carried by the launching intent to onReq or onResp.
		 mIwxapi.handleIntent(getIntent(), this);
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
	@Override
	public void onReq(BaseReq arg0) {
		// Incoming requests are not processed; the activity just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp arg0) {
		
		if (arg0 instanceof SendAuth.Resp) {
			SendAuth.Resp resp = (SendAuth.Resp) arg0;
			// Login goes ahead only when state matches this tag and a code is present.
			if ("wechat_sdk_goddess".equals(resp.state) && resp.code != null) {
				String code = resp.code;
				showProgress("加载中...");
				// Unlike the failure branch, finish is not called here, so the activity stays open
				// while the progress indicator shows.
				this.registerlogin(code, "", null, "weixin", null);
			} else {
				Util.ShowTips(this, "授权登录失败");
				finish();
			}
			// Runs for both successful and failed auth responses.
			Qos.getInstance().set_login_state("weixinlogin", Qos.QoSEvent.EVENT_LOGIN_RECEIVE, resp.toString());
		}else {
			MessageObserver.getInstance().notifyDataChanged(arg0.errCode, new ObserverFilter(GoddessFragment.ACTION_WEIXIN_SHARE));
			finish();
		}
	}
}
