/*
 * Holds the gift panel data. Each Group is a list of Gift items, and each Gift carries an id, a
 * display name and a price in coins.
 */
package me.quanerex.goddess.bean.http;

import java.util.ArrayList;

/**
 * Gifts offered in the chat gift panel, one Group per pager page.
 */
public class GiftListResponse extends HttpBaseResponse {

	public static class Group {
		/**
		 * Stays null when the JSON lacks this key, so code that loops over it needs a null check.
		 */
		private ArrayList<Gift> group;

		public ArrayList<Gift> getGroup() {
			return group;
		}

		public void setGroup(ArrayList<Gift> group) {
			this.group = group;
		}
	}

	public static class Gift {
		private int giftid;
		private String gift_name;
		/**
		 * Price in coins.
		 */
		private int coin;

		public int getGiftid() {
			return giftid;
		}

		public void setGiftid(int giftid) {
			this.giftid = giftid;
		}

		public String getGift_name() {
			return gift_name;
		}

		public void setGift_name(String gift_name) {
			this.gift_name = gift_name;
		}

		public int getCoin() {
			return coin;
		}

		public void setCoin(int coin) {
			this.coin = coin;
		}
	}
}
