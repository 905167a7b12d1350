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

	/**
	 * Holds only msg, matching the data.msg nesting of the reply.
	 */
	public static class GiftData {
		private GiftInfo msg;

		public GiftInfo getMsg() {
			return msg;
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
			/**
			 * The only id that arrives as a number. msgid, timeline, uid and version are text and
			 * must be parsed, which can fail, before any numeric use.
			 */
			private long mymsgid;
			private int style;
			private String msg;
			private String remark;
			private String link;
			private int sendertype;
			private int goto_type;
			private String x_y;
			private String timeline;
			/**
			 * Kept apart from timeline; both are text and neither is parsed here.
			 */
			private String timestamp;

			public String getUid() {
				return uid;
			}

			public String getNickname() {
				return nickname;
			}

			public String getVersion() {
				return version;
			}

			public String getMsgid() {
				return msgid;
			}

			public long getMymsgid() {
				return mymsgid;
			}

			public int getStyle() {
				return style;
			}

			public String getMsg() {
				return msg;
			}

			public String getRemark() {
				return remark;
			}

			public String getLink() {
				return link;
			}

			public int getSendertype() {
				return sendertype;
			}

			public int getGoto_type() {
				return goto_type;
			}

			public String getX_y() {
				return x_y;
			}

			public String getTimeline() {
				return timeline;
			}

			public String getTimestamp() {
				return timestamp;
			}
		}
	}
}
