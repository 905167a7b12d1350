/*
 * Stand-in for the WeChat open SDK: IWXAPI, the app's handle on the WeChat client. The one
 * WXAPIFactory hands out says WeChat is not installed unless a test says it is.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/** API level of the installed client, 0 when there is none. */
	int getWXAppSupportAPI();

	/** Hands a request to WeChat; false when it could not be sent. */
	boolean sendReq(BaseReq req);

	/** Passes WeChat's answer carried by the intent to the handler; false when there is none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
