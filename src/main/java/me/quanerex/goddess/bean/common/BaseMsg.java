package me.quanerex.goddess.bean.common;

/**
 * Fields common to the chat and push messages that arrive over TCP as JSON and are read by Gson,
 * so each field name is the key the server sends.
 */
public class BaseMsg {
	/**
	 * Sender uid.
	 */
	private int uid;
	/**
	 * Gson maps the JSON keys to these fields by name. A renamed field is no longer filled and
	 * stays null or 0.
	 */
	private String nickname;
	/**
	 * Sender's profile version; a cached Friend with another version is fetched again.
	 */
	private int version;
	/**
	 * Server message id.
	 */
	private long msgid;
	/**
	 * Local id of the message as the sender stored it, echoed back so the sender can match the
	 * reply to its pending message; 0 for messages sent by others.
	 */
	private long mymsgid;
	/**
	 * Content kind: 0 text, 1 image, 2 voice, 3 gif (MsgBean.MSG_TYPE_*).
	 */
	private int style;
	private String msg;
	private String remark;
	private String link;
	private String img;
	private String voice;
	/**
	 * Server time in seconds.
	 */
	private int timeline;
	/**
	 * Sender's local time as text, echoed back; compared with MsgBean.localTime.
	 */
	private String timestamp;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public long getMsgid() {
		return msgid;
	}

	public void setMsgid(long msgid) {
		this.msgid = msgid;
	}

	public long getMymsgid() {
		return mymsgid;
	}

	/**
	 * Only a nonzero value ties a reply to a pending message. Keep it 0 for messages that did not
	 * start on this device.
	 */
	public void setMymsgid(long mymsgid) {
		this.mymsgid = mymsgid;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public int getTimeline() {
		return timeline;
	}

	/**
	 * Seconds held in an int. Multiply by 1000L, not 1000, to get milliseconds: 1700000000 * 1000
	 * overflows an int.
	 */
	public void setTimeline(int timeline) {
		this.timeline = timeline;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
