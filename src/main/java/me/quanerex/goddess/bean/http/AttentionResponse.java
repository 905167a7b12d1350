package me.quanerex.goddess.bean.http;

/**
 * 关注 reply: data is the user now followed, null when the follow failed.
 */
public class AttentionResponse extends HttpBaseResponse {
	private AttentionUser data;

	/**
	 * Null when the follow failed, so test it before reading any field.
	 */
	public AttentionUser getData() {
		return data;
	}
}
