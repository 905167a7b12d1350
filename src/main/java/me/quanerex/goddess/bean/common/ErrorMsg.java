package me.quanerex.goddess.bean.common;

/**
 * Server reply that a chat message could not be delivered. It echoes the group, the sender's
 * local id and local time of the failed message, so the send queue can find it, plus the reason
 * in msg. For a private chat group_id is 0 and uid holds the peer.
 */
public class ErrorMsg {
	/**
	 * Only group_id has a setter. Gson fills the rest from the server keys, so the names must stay
	 * as they are.
	 */
	private int group_id;
	private int uid;
	private long mymsgid;
	private String timestamp;
	private String msg;

	public int getGroup_id() {
		return group_id;
	}

	public void setGroup_id(int group_id) {
		this.group_id = group_id;
	}

	/**
	 * Holds the peer only when group_id is 0.
	 */
	public int getUid() {
		return uid;
	}

	public long getMymsgid() {
		return mymsgid;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getMsg() {
		return msg;
	}
}
