package me.quanerex.goddess.bean.http;

/**
 * 礼物配置: the gift list that comes in the downloaded gift pack (UpdateResponse.gift); Tools
 * reads the pack's list into GiftConfig items.
 */
public class GiftConfigResponse {

	/**
	 * Only GiftConfig is read from the pack. The outer class holds nothing of its own.
	 */
	public static class GiftConfig {
		private int gift_id;
		private String gift_name;
		private String gift_desc;
		/**
		 * Price in coins.
		 */
		private int price;
		/**
		 * Image of the gift.
		 */
		private String filename;

		public int getGift_id() {
			return gift_id;
		}

		public String getGift_name() {
			return gift_name;
		}

		public String getGift_desc() {
			return gift_desc;
		}

		/**
		 * In coins, the same unit as UserInformation.coin, so the two can be compared directly.
		 */
		public int getPrice() {
			return price;
		}

		public String getFilename() {
			return filename;
		}

		public void setFilename(String filename) {
			this.filename = filename;
		}
	}
}
