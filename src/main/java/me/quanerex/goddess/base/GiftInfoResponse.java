package me.quanerex.goddess.base;

import me.quanerex.goddess.bean.http.HttpBaseResponse;

/**
 * 礼物详情: whether a sent gift has been claimed.
 */
public class GiftInfoResponse extends HttpBaseResponse {
	private GiftInfo data;

	public GiftInfo getData() {
		return data;
	}

	/**
	 * Static, so it can be built without an enclosing GiftInfoResponse.
	 */
	public static class GiftInfo {
		/**
		 * 0 not claimed yet, 1 claimed.
		 */
		private int status;
		/**
		 * Text shown beside the gold icon once claimed; may be empty.
		 */
		private String tips;

		public int getStatus() {
			return status;
		}

		public String getTips() {
			return tips;
		}
	}
}
