/*
 * Stand-in for the WeChat open SDK: BaseReq, the base of every request the app sends to WeChat
 * (SendAuth.Req, SendMessageToWX.Req, PayReq).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** Tag chosen by the sender to match the answer to this request. */
	public String transaction;
}
