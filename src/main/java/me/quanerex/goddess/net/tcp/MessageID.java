package me.quanerex.goddess.net.tcp;

/**
 * 包头中的消息号。聊天服务 2xx，推送服务 7xx。
 */
public enum MessageID {
	/** 聊天登录（A 段认证信息，B 段设备与群列表） */
	MSGID_LOGIN(201),
	/** 聊天心跳，只有包头 */
	MSGID_KEEP_ALIVE(202),
	/** 聊天消息与消息确认 */
	MSGID_MESSAGE(203),
	/** 推送登录 */
	MSGID_PUSH_LOGIN(701),
	/** 推送心跳 */
	MSGID_PUSH_KEEP_ALIVE(702);

	private int value;

	private MessageID(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
