/*
 * Stand-in for the WeChat open SDK: SendAuth, the sign-in request and its answer.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		/** Requested rights, e.g. "snsapi_userinfo". */
		public String scope;
		/** Value WeChat echoes back in Resp.state. */
		public String state;
	}

	public static class Resp extends BaseResp {
		/** Grant code, null when nothing was granted. */
		public String code;
		/** The Req.state that was sent. */
		public String state;
	}
}
