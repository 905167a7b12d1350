/*
 * Stand-in for the WeChat open SDK: WXMediaMessage, the message carried by a share request.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public String title;
	public String description;
	/** Thumbnail image bytes. */
	public byte[] thumbData;
	/** What is shared; here always a web page. */
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject object) {
		mediaObject = object;
	}
}
