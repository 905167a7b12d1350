package me.quanerex.goddess.bean.http;

/**
 * WeChat pay request parameters made by the server; they go one to one into the SDK's PayReq.
 */
public class WXPayResponse extends HttpBaseResponse {
	private WXPayParamData data;

	public WXPayParamData getData() {
		return data;
	}

	public static class WXPayParamData {
		private String appid;
		private String partnerid;
		private String prepayid;
		private String noncestr;
		private String timestamp;
		/**
		 * Goes into PayReq's package value. The server signed all of these values, so pass them
		 * unchanged or sign will not match.
		 */
		private String packagevalue;
		private String sign;

		public String getAppid() {
			return appid;
		}

		public String getPartnerid() {
			return partnerid;
		}

		public String getPrepayid() {
			return prepayid;
		}

		public String getNoncestr() {
			return noncestr;
		}

		public String getTimestamp() {
			return timestamp;
		}

		public String getPackagevalue() {
			return packagevalue;
		}

		public String getSign() {
			return sign;
		}
	}
}
