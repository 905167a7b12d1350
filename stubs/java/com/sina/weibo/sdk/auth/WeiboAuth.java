/*
 * Stand-in for the Sina Weibo SDK: WeiboAuth, the app's Weibo sign-in settings (app key,
 * redirect URL, scope) that SsoHandler signs in with.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
