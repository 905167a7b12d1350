package me.quanerex.goddess.bean.common;

/**
 * 群推送消息: a push message that also names the group it came from.
 */
public class PushGroupMsg extends PushMsg {
	/**
	 * Filled only by Gson from the "groupid" key. There is no setter, so it stays 0 unless parsed.
	 */
	private int groupid;

	public int getGroupid() {
		return groupid;
	}
}
