package me.quanerex.goddess.bean.http;

/**
 * 展示红包: who sent the red packet, its words, and whether this user may still open it.
 */
public class ShowHongbaoResponse extends HttpBaseResponse {
	private ShowHongbaoInfo data;

	public ShowHongbaoInfo getData() {
		return data;
	}

	public static class ShowHongbaoInfo {
		private String nickname;
		private String userface;
		private String title;
		/**
		 * 1 may be opened; any other value says why not, with the text in tips.
		 */
		private int status;
		private String tips;

		public String getNickname() {
			return nickname;
		}

		public String getUserface() {
			return userface;
		}

		public String getTitle() {
			return title;
		}

		public int getStatus() {
			// Offer to open only when this is 1. Any other value shows tips, as
			// OpenHongbaoResponse does for its failures.
			return status;
		}

		public String getTips() {
			return tips;
		}
	}
}
