package me.quanerex.goddess.bean.http;

/**
 * 领取礼物: on success data.msg is the thank-you message the server sent to the giver in the
 * receiver's name, to be added to the private chat.
 */
public class ReceiveGiftResponse extends HttpBaseResponse {
	private GiftData data;

	public GiftData getData() {
		return data;
	}

	public void setData(GiftData data) {
		this.data = data;
	}

	public static class GiftData {
		private GiftInfo msg;

		public GiftInfo getMsg() {
			return msg;
		}

		public void setMsg(GiftInfo msg) {
			this.msg = msg;
		}

		/**
		 * A private chat message with the UserMsg keys; msgid, timeline, uid and version come as
		 * text here.
		 */
		public static class GiftInfo {
			private String uid;
			private String nickname;
			private String version;
			private String msgid;
			private long mymsgid;
			private int style;
			private String msg;
			private String remark;
			private String link;
			private int sendertype;
			private int goto_type;
			private String x_y;
			private String timeline;
			private String timestamp;

			public String getUid() {
				return uid;
			}

			public void setUid(String uid) {
				this.uid = uid;
			}

			public String getNickname() {
				return nickname;
			}

			public void setNickname(String nickname) {
				this.nickname = nickname;
			}

			public String getVersion() {
				return version;
			}

			public void setVersion(String version) {
				this.version = version;
			}

			public String getMsgid() {
				return msgid;
			}

			public void setMsgid(String msgid) {
				this.msgid = msgid;
			}

			public long getMymsgid() {
				return mymsgid;
			}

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

			public int getSendertype() {
				return sendertype;
			}

			public void setSendertype(int sendertype) {
				this.sendertype = sendertype;
			}

			public int getGoto_type() {
				return goto_type;
			}

			public void setGoto_type(int goto_type) {
				this.goto_type = goto_type;
			}

			public String getX_y() {
				return x_y;
			}

			public void setX_y(String x_y) {
				this.x_y = x_y;
			}

			public String getTimeline() {
				return timeline;
			}

			public void setTimeline(String timeline) {
				this.timeline = timeline;
			}

			public String getTimestamp() {
				return timestamp;
			}

			public void setTimestamp(String timestamp) {
				this.timestamp = timestamp;
			}
		}
	}
}
