/*
 * Stand-in for the app's API of paying (part of stubs/server), in memory: the price list and the
 * pay ways, orders for Alipay (client and web page) and WeChat, the check of a paid Alipay order
 * and the pay records. Nothing is paid here: an order's coins are added only when the check
 * (is_verify) finds the pay way's answer "paid" with the order's own sign.
 */
package stubserver;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayApi {

	/** 价格表：rmb 元买 coin 个女神币 */
	public static final List<Map<String, Object>> prices = new ArrayList<Map<String, Object>>();
	/** 开通的付款方式：1 支付宝客户端，2 支付宝网页，4 微信；0 不能充值 */
	public static int on = 7;
	/** 订单，新的在后：billno、uid、coin、paycoin（元）、platform、status（0 未付款，1 已经完成）、timeline */
	public static final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
	/** 商户签名用的密钥（签名为 MD5(内容 + 密钥)） */
	private static final String KEY = "stand-in-key";
	private static final String PARTNER = "2088000000000000";
	private static final int PAGE_SIZE = 10;

	static {
		int[][] list = { { 10, 100 }, { 50, 500 }, { 100, 1000 } };
		for (int i = 0; i < list.length; i++) {
			prices.add(StubServer.map("rmb", list[i][0], "coin", list[i][1]));
		}
	}

	private final StubServer server;

	PayApi(StubServer server) {
		this.server = server;
	}

	/** A new unpaid order of uid for the price of rmb yuan, or null when there is no such price. */
	public static synchronized Map<String, Object> newOrder(int uid, String rmb, String platform) {
		for (Map<String, Object> price : prices) {
			if (String.valueOf(price.get("rmb")).equals(rmb)) {
				Map<String, Object> order = StubServer.map("pay_id", orders.size() + 1, "uid", uid,
						"billno", "GD" + (100001 + orders.size()), "coin", price.get("coin"), "paycoin", rmb,
						"platform", platform, "status", 0, "save_type", 0, "af_coin", 0,
						"timeline", String.valueOf(System.currentTimeMillis() / 1000), "sys", "android");
				orders.add(order);
				return order;
			}
		}
		return null;
	}

	static synchronized Map<String, Object> order(String billno) {
		for (Map<String, Object> order : orders) {
			if (order.get("billno").equals(billno)) {
				return order;
			}
		}
		return null;
	}

	static String sign(String content) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest((content + KEY).getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digest.length; i++) {
			sb.append(String.format("%02x", digest[i] & 0xff));
		}
		return sb.toString();
	}

	/** The order that a request's total_fee makes for its user, or an error answer. */
	private static Object newOrder(StubServer.Request r, String platform) {
		Map<String, Object> user = Store.user(r);
		if (user == null) {
			return StubServer.answer(1002, "请重新登录");
		}
		Map<String, Object> order = newOrder((Integer) user.get("uid"), r.get("total_fee"), platform);
		return order == null ? StubServer.answer(0, "没有这个价格") : order;
	}

	void register() {
		// 余额、价格表和开通的付款方式
		server.route("/pay/price", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> user = Store.user(r);
				if (user == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				return StubServer.ok(StubServer.map("coin", user.get("coin"), "on", on, "price", prices));
			}
		});
		// 支付宝客户端：下单并签名，订单信息为 key="value" 以 & 相连，末尾是 sign 和 sign_type
		server.route("/pay/get_sign", new StubServer.Route() {
			public Object answer(StubServer.Request r) throws Exception {
				Object order = newOrder(r, "alipay");
				if (((Map<?, ?>) order).containsKey("ret")) {
					return order;
				}
				Map<?, ?> o = (Map<?, ?>) order;
				String info = "partner=\"" + PARTNER + "\"&seller=\"" + PARTNER + "\"&out_trade_no=\""
						+ o.get("billno") + "\"&subject=\"充值\"&body=\"" + o.get("coin") + "女神币\"&total_fee=\""
						+ o.get("paycoin") + "\"";
				String signData = info + "&sign=\"" + sign(info) + "\"&sign_type=\"MD5\"";
				return StubServer.ok(StubServer.map("sign_data", signData));
			}
		});
		// 支付宝客户端付款后的验证：content 为订单信息加 &success="true"，sign 须是这份订单的签名
		server.route("/pay/is_verify", new StubServer.Route() {
			public Object answer(StubServer.Request r) throws Exception {
				Map<String, Object> user = Store.user(r);
				if (user == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				String content = URLDecoder.decode(r.get("content"), "UTF-8");
				String sign = URLDecoder.decode(r.get("sign"), "UTF-8");
				int end = content.indexOf("&success=");
				if (end < 0 || !content.endsWith("&success=\"true\"")
						|| !sign(content.substring(0, end)).equals(sign)) {
					return StubServer.answer(0, "验证失败");
				}
				int at = content.indexOf("out_trade_no=\"") + "out_trade_no=\"".length();
				Map<String, Object> order = order(content.substring(at, content.indexOf('"', at)));
				synchronized (PayApi.class) {
					if (order == null || !order.get("uid").equals(user.get("uid"))
							|| !order.get("status").equals(0)) {
						return StubServer.answer(0, "订单无效");
					}
					order.put("status", 1);
					user.put("coin", (Integer) user.get("coin") + (Integer) order.get("coin"));
				}
				return StubServer.answer(1, "充值成功");
			}
		});
		// 支付宝网页：下单，字段由客户端拼成付款页的地址
		server.route("/pay/wap", new StubServer.Route() {
			public Object answer(StubServer.Request r) throws Exception {
				Object order = newOrder(r, "alipaywap");
				if (((Map<?, ?>) order).containsKey("ret")) {
					return order;
				}
				String billno = (String) ((Map<?, ?>) order).get("billno");
				String reqData = "<auth_and_execute_req><request_token>" + billno
						+ "</request_token></auth_and_execute_req>";
				return StubServer.ok(StubServer.map("action", StubServer.DOMAIN + "/pay/wap_page?",
						"_input_charset", "utf-8", "format", "xml", "partner", PARTNER,
						"req_data", URLEncoder.encode(reqData, "UTF-8"), "req_id", billno, "sec_id", "MD5",
						"service", "alipay.wap.auth.authAndExecute", "v", "2.0", "sign", sign(billno)));
			}
		});
		// 网页付款页：列出订单；这里付不了款，页面不会转到 result=success
		server.route("/pay/wap_page", new StubServer.Route() {
			public Object answer(StubServer.Request r) throws Exception {
				Map<String, Object> order = order(r.get("req_id"));
				if (order == null || !sign(r.get("req_id")).equals(r.get("sign"))) {
					return "<html><body><p>订单不存在</p></body></html>";
				}
				return "<html><head><meta charset=\"utf-8\"><title>支付宝网页支付</title></head><body>"
						+ "<p>订单号：" + order.get("billno") + "</p><p>金额：￥" + order.get("paycoin") + "（"
						+ order.get("coin") + "女神币）</p><p>" + (order.get("status").equals(0) ? "未付款" : "已付款")
						+ "</p></body></html>";
			}
		});
		// 微信：下单，答出客户端交给微信的付款参数
		server.route("/pay/wx", new StubServer.Route() {
			public Object answer(StubServer.Request r) throws Exception {
				Object order = newOrder(r, "weixin");
				if (((Map<?, ?>) order).containsKey("ret")) {
					return order;
				}
				String billno = (String) ((Map<?, ?>) order).get("billno");
				String time = String.valueOf(System.currentTimeMillis() / 1000);
				return StubServer.ok(StubServer.map("appid", "YOUR_WX_APP_ID", "partnerid", PARTNER,
						"prepayid", billno, "noncestr", sign(time).substring(0, 16), "timestamp", time,
						"packagevalue", "Sign=WXPay", "sign", sign(billno + time)));
			}
		});
		// 充值记录：新的在前，每页 PAGE_SIZE 条，page 从 0 起；has_more 1 为还有下一页
		server.route("/pay/record", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> user = Store.user(r);
				if (user == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
				synchronized (PayApi.class) {
					for (int i = orders.size() - 1; i >= 0; i--) {
						if (orders.get(i).get("uid").equals(user.get("uid"))) {
							mine.add(orders.get(i));
						}
					}
				}
				int from = Math.min(mine.size(), Integer.parseInt("0" + r.get("page")) * PAGE_SIZE);
				int to = Math.min(mine.size(), from + PAGE_SIZE);
				return StubServer.ok(StubServer.map("has_more", to < mine.size() ? 1 : 0,
						"pay_data", new ArrayList<Map<String, Object>>(mine.subList(from, to))));
			}
		});
	}
}
