package me.quanerex.goddess.bean.http;

/**
 * 抢红包: status 8 means this user got bonus_coin coins and now has coin; any other status is
 * shown as in ShowHongbaoResponse, with tips.
 */
public class OpenHongbaoResponse extends HttpBaseResponse {
	private OpenHongbao data;

	public OpenHongbao getData() {
		return data;
	}

	public static class OpenHongbao {
		private int status;
		/**
		 * Coins won by this open only; coin is already the new total, so the two must not be
		 * added.
		 */
		private int bonus_coin;
		private int coin;
		private String tips;

		public int getStatus() {
			return status;
		}

		public int getBonus_coin() {
			return bonus_coin;
		}

		public int getCoin() {
			return coin;
		}

		public String getTips() {
			return tips;
		}
	}
}
