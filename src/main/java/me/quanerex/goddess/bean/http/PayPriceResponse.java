package me.quanerex.goddess.bean.http;

import java.util.ArrayList;

/**
 * 充值: the user's coin balance, the enabled ways to pay and the price list.
 */
public class PayPriceResponse extends HttpBaseResponse {
	private PayData data;

	public PayData getData() {
		return data;
	}

	public static class PayData {
		private int coin;
		/**
		 * Bit mask of enabled payments: 1 Alipay client, 2 Alipay WAP, 4 WeChat; 0 none.
		 */
		private int on;
		private ArrayList<Price> price;

		public int getCoin() {
			return coin;
		}

		/**
		 * Test each way by its bit. For example, on = 5 enables the Alipay client (1) and WeChat
		 * (4) but not Alipay WAP (2).
		 */
		public int getOn() {
			return on;
		}

		public ArrayList<Price> getPrice() {
			return price;
		}
	}

	/**
	 * One price: the coins bought for rmb yuan.
	 */
	public static class Price {
		private int coin;
		/**
		 * Whole yuan, since an int cannot hold fractions.
		 */
		private int rmb;
		/**
		 * Local selection state of the row, not sent by the server.
		 */
		public boolean isChoose;

		public int getCoin() {
			return coin;
		}

		public int getRmb() {
			return rmb;
		}
	}
}
