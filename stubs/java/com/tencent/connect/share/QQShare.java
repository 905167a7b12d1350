/*
 * Stand-in for the QQ open SDK (Tencent connect): QQShare. There is no QQ client here: each share
 * request (its Bundle of req_type, title, summary, targetUrl, imageUrl, appName) is kept for a
 * test to read (getShareRequestsForTest) and the listener hears that nothing was shared
 * (onCancel).
 */
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import java.util.ArrayList;
import java.util.List;

public class QQShare {

	private static final List<Bundle> shareRequests = new ArrayList<Bundle>();

	public QQShare(Context context, QQToken token) {
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		shareRequests.add(params);
		listener.onCancel();
	}

	/** Test hook: the share requests made so far, oldest first. */
	public static List<Bundle> getShareRequestsForTest() {
		return shareRequests;
	}

	/** Test hook: forget the kept share requests. */
	public static void resetForTest() {
		shareRequests.clear();
	}
}
