package me.quanerex.goddess.bean.http;

/**
 * 发红包: data.coin is the sender's coin balance after the send, or the balance that was too low
 * (ret 1003).
 */
public class SendHongbaoResponse extends HttpBaseResponse {
	private Hongbao data;

	public Hongbao getData() {
		return data;
	}

	public static class Hongbao {
		/**
		 * Filled both on success and on ret 1003, so it does not prove the send worked.
		 */
		private int coin;

		public int getCoin() {
			return coin;
		}
	}
}
