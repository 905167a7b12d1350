package me.quanerex.goddess.bean.http;

/**
 * Envelope shared by every HTTP reply: {"ret":1,"msg":"...","data":...}. Gson fills ret and msg
 * by name; subclasses add their own data field.
 * ret 1 means success; 1002 means the login token is no longer valid (JSONHttpResponseHandler
 * sends it to observers instead of onSuccess); other codes are failures whose text is in msg,
 * e.g. 1003 when the coin balance is too low.
 */
public class HttpBaseResponse {
	/**
	 * 0 when the reply has no ret key. That counts as failure, because only 1 is success.
	 */
	private int ret;
	private String msg;

	public int getRet() {
		return ret;
	}

	/**
	 * May be null when the reply has no msg key.
	 */
	public String getMsg() {
		return msg;
	}
}
