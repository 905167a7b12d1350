package me.quanerex.goddess.bean.http;

import me.quanerex.goddess.bean.common.UserMsg;

/**
 * 送礼物: on success data.msg is the gift message sent to the receiver, to be shown in the chat.
 */
public class SendGiftResponse extends HttpBaseResponse {
	private SendGift data;

	public SendGift getData() {
		return data;
	}

	public static class SendGift {
		/**
		 * Already a UserMsg, so unlike the received gift it needs no conversion for the chat.
		 */
		private UserMsg msg;

		public UserMsg getMsg() {
			return msg;
		}
	}
}
