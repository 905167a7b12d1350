/*
 * Stand-in for the WeChat open SDK: WXAPIFactory and the IWXAPI it creates. There is no WeChat
 * client here: by default the API says WeChat is not installed and sends nothing. A test may say
 * it is installed (setInstalledForTest); then sendReq keeps each request for the test to read
 * (getSentRequestsForTest) and nothing is paid, shared or authorised by itself. handleIntent hands
 * a handler only the answers a test has queued (queueResponseForTest).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WXAPIFactory {

	/** API level reported by an installed client; high enough for payments (0x22000001). */
	private static final int INSTALLED_API_LEVEL = 0x22000001;

	private static boolean installed = false;
	private static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();
	private static final LinkedList<BaseResp> queuedResponses = new LinkedList<BaseResp>();

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		// The context and appId are not kept, unlike the SDK's API.
		return new StandInWXAPI();
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInWXAPI();
	}

	/** Test hook: whether a WeChat client counts as installed (default false). */
	public static void setInstalledForTest(boolean isInstalled) {
		installed = isInstalled;
	}

	/** Test hook: the requests sendReq took while WeChat counted as installed, oldest first. */
	public static List<BaseReq> getSentRequestsForTest() {
		return sentRequests;
	}

	/** Test hook: an answer (BaseResp, SendAuth.Resp) for the next handleIntent to deliver. */
	public static void queueResponseForTest(BaseResp resp) {
		queuedResponses.add(resp);
	}

	/** Test hook: back to the default state (not installed, nothing sent or queued). */
	public static void resetForTest() {
		installed = false;
		sentRequests.clear();
		queuedResponses.clear();
	}

	private static class StandInWXAPI implements IWXAPI {

		@Override
		public boolean registerApp(String appId) {
			return installed;
		}

		@Override
		public boolean isWXAppInstalled() {
			return installed;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return installed;
		}

		@Override
		public int getWXAppSupportAPI() {
			return installed ? INSTALLED_API_LEVEL : 0;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!installed) {
				return false;
			}
			sentRequests.add(req);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			// The intent is never read, unlike the SDK, which builds the response from its extras.
			BaseResp resp = queuedResponses.poll();
			if (resp == null) {
				return false;
			}
			handler.onResp(resp);
			return true;
		}
	}
}
