package me.quanerex.goddess.bean.http;

import java.util.ArrayList;

/**
 * 分享内容 for the "recommend to friends" entry, one list of texts per channel.
 */
public class ShareResponse extends HttpBaseResponse {
	private Share data;

	public Share getData() {
		return data;
	}

	public static class Share {
		/**
		 * WeChat: [title, description, target url, image url]; QQ sharing uses the same list.
		 */
		private ArrayList<String> wx;
		/**
		 * Email: [subject, body].
		 */
		private ArrayList<String> email;
		/**
		 * SMS: index 1 is the message body.
		 */
		private ArrayList<String> dx;

		public ArrayList<String> getWx() {
			return wx;
		}

		public ArrayList<String> getEmail() {
			return email;
		}

		public ArrayList<String> getDx() {
			return dx;
		}
	}
}
