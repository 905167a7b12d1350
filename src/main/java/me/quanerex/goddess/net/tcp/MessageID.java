/*
 * Message numbers written into the first two header bytes; each constant carries the numeric value
 * passed to SocketPackageUtil.encodePackageHead.
 */
package me.quanerex.goddess.net.tcp;

/**
 * 包头中的消息号。
 */
public enum MessageID {
	/** 聊天登录（A 段认证信息，B 段设备与群列表） */
	MSGID_LOGIN(201);

	private int value;

	private MessageID(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
