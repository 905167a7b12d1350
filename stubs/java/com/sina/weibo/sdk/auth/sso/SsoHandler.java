/*
 * Stand-in for the Sina Weibo SDK: SsoHandler, Weibo's single sign-on. There is no Weibo client
 * here: authorize answers that nothing was signed in (onCancel), unless a test has queued a token
 * (queueTokenForTest); then it answers onComplete with that token's values.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.LinkedList;

public class SsoHandler {

	private static final LinkedList<Bundle> queuedTokens = new LinkedList<Bundle>();

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = queuedTokens.poll();
		if (values == null) {
			listener.onCancel();
		} else {
			listener.onComplete(values);
		}
	}

	/**
	 * The real SDK finishes a sign-in from the Weibo client's activity result; authorize has
	 * already answered here, so there is nothing left to pass on.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	/** Test hook: the next authorize signs in as uid with this token, valid for expiresInSeconds. */
	public static void queueTokenForTest(String uid, String accessToken, long expiresInSeconds) {
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(expiresInSeconds));
		queuedTokens.add(values);
	}

	/** Test hook: drop the queued tokens. */
	public static void resetForTest() {
		queuedTokens.clear();
	}
}
