/*
 * Stand-in for the WeChat open SDK: BaseResp, the answer WeChat hands back through
 * IWXAPI.handleIntent. A share or pay answer is a plain BaseResp; a sign-in answer is a
 * SendAuth.Resp.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	/** 0 is success; the other values are WeChat's error codes (-2 user cancelled, ...). */
	public int errCode;
}
