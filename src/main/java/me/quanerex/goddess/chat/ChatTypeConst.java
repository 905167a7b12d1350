/*
 * Integer codes for chat: the MESSAGE_NUM count of 15, MSG_* codes for message kinds, TYPE_* codes
 * 0 to 14 for row layouts split by left or right side, and SPEAK_* codes for who is speaking. The
 * three sets reuse the same numbers, so a value has meaning only within its own set.
 */
package me.quanerex.goddess.chat;

/**
 * Only static final ints, with no state or methods, so the values are read as compile-time
 * constants.
 */
public class ChatTypeConst {
	// 聊天条数
	public static final int MESSAGE_NUM = 15;
	// 普通消息
	public static final int MSG_COMMEN = 0;
	// 普通图片消息
	public static final int MSG_PICTURE = 1;
	// 语音消息
	public static final int MSG_VOICE = 2;
	// 表情消息
	public static final int MSG_GIF = 3;
	// 发红包消息
	public static final int MSG_SEND_HONGBAO = 4;
	// 参与红包消息
	public static final int MSG_GET_HONGBAO = 5;
	// 有人离开群消息
	public static final int MSG_LEAVE_GROUP = 6;
	// 有人加入群消息
	public static final int MSG_JOIN_GROUP = 3;
	// 群解散消息
	public static final int MSG_DISBAND_GROUP = 7;
	// 群动态
	public static final int MSG_GROUP_DYNAMIC = 8;
	// 发赠送礼品
	public static final int MSG_SEND_GIFT = 9;
	// 左侧普通
	public static final int TYPE_LEFT_COMMON = 0;
	// 左侧图片
	public static final int TYPE_LEFT_PICTURE = 1;
	// 左侧语音
	public static final int TYPE_LEFT_VOICE = 2;
	// 右侧普通
	public static final int TYPE_RIGHT_COMMON = 3;
	// 右侧图片
	public static final int TYPE_RIGHT_PICTURE = 4;
	// 右侧语音
	public static final int TYPE_RIGHT_VOICE = 5;
	// 左侧加入群消息
	public static final int TYPE_LEFT_JOIN_GROUP = 6;
	// 右侧加入群消息
	public static final int TYPE_RIGHT_JOIN_GROUP = 7;
	// 左侧领取红包消息
	public static final int TYPE_LEFT_GET_HONGBAO = 8;
	// 右侧领取红包消息
	public static final int TYPE_RIGHT_GET_HONGBAO = 9;
	// 群主解散群
	public static final int TYPE_DISBAND_GROUP = 10;
	// 入群有关联的群动态
	public static final int TYPE_GROUP_DYNAMIC_HAS_LINK = 11;
	// 入群无关联群动态
	public static final int TYPE_GROUP_DYNAMIC_NO_LINK = 12;
	// 左侧礼品
	public static final int TYPE_LEFT_GIFT = 13;
	// 右侧礼品
	public static final int TYPE_RIGHT_GIFT = 14;
	//不说话
	public static final int SPEAK_NONE = 0;
	//自己说话
	public static final int SPEAK_SELF = 1;
	//其他人说话
	public static final int SPEAK_OTHER = 2;
}
