package me.quanerex.goddess.bean.http;

/**
 * Order for paying through the Alipay WAP page; the fields are joined into the page url.
 */
public class AliPayInWapOrderInfoResponse extends HttpBaseResponse {
	private AliPayInWapOrderInfo data;

	public AliPayInWapOrderInfo getData() {
		return data;
	}

	public static class AliPayInWapOrderInfo {
		/**
		 * Page url up to and including "?".
		 */
		private String action;
		/**
		 * Gson maps by name, so the leading underscore must stay to match the server key.
		 */
		private String _input_charset;
		private String format;
		private String partner;
		private String req_data;
		private String req_id;
		private String sec_id;
		private String service;
		private String v;
		private String sign;

		/**
		 * Already ends with "?". Append the "key=value" pairs joined by '&' directly, with no
		 * extra separator.
		 */
		public String getAction() {
			return action;
		}

		public String get_input_charset() {
			return _input_charset;
		}

		public String getFormat() {
			return format;
		}

		public String getPartner() {
			return partner;
		}

		public String getReq_data() {
			return req_data;
		}

		public String getReq_id() {
			return req_id;
		}

		public String getSec_id() {
			return sec_id;
		}

		public String getService() {
			return service;
		}

		public String getV() {
			return v;
		}

		public String getSign() {
			return sign;
		}
	}
}
