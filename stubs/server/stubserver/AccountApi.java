/*
 * Stand-in for the app's account API (part of stubs/server), in memory: captchas, register and
 * log in (phone or WeChat), find and change the password.
 */
package stubserver;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AccountApi {

	/** Seconds before the app may ask for a captcha again; a test may shorten it. */
	public static int captchaSeconds = 60;
	/** The last captcha sent to each phone number (for registering or for a reset). */
	private static final Map<String, String> captchas = new HashMap<String, String>();
	private static final Random random = new Random();

	private final StubServer server;

	AccountApi(StubServer server) {
		this.server = server;
	}

	void register() {
		// 验证码：注册时号码不能已注册（1012），找回密码（type=find）时号码必须已注册（1011）
		server.route("/user/reg_captcha", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				String phone = r.get("phone_num");
				boolean known = Store.phones.containsKey(phone);
				if ("find".equals(r.get("type")) && !known) {
					return StubServer.answer(1011, "该号码还没有注册，是否现在注册？");
				}
				if (!"find".equals(r.get("type")) && known) {
					return StubServer.answer(1012, "该号码已经注册，是否直接登录？");
				}
				String captcha = String.valueOf(100000 + random.nextInt(900000));
				captchas.put(phone, captcha);
				return StubServer.ok(StubServer.map("captcha", captcha, "time_over", captchaSeconds));
			}
		});
		// 注册或登录：openid 为手机号（或微信授权码），access_token 为密码；带 captcha 为注册
		server.route("/user/register", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				String openid = r.get("openid");
				if ("weixin".equals(r.get("app_name"))) {
					// 微信用户与手机号分开保存，第一次授权时新建
					openid = "weixin:" + openid;
				}
				Integer uid = Store.phones.get(openid);
				if (uid == null) {
					if ("mobile".equals(r.get("app_name")) && r.get("captcha").length() == 0) {
						return StubServer.answer(1011, "该号码还没有注册，是否现在注册？");
					}
					if ("mobile".equals(r.get("app_name")) && !r.get("captcha").equals(captchas.get(openid))) {
						return StubServer.answer(0, "验证码错误");
					}
					captchas.remove(openid);
					return StubServer.ok(Store.newUser(openid, r.get("access_token")));
				}
				if ("mobile".equals(r.get("app_name")) && !Store.passwords.get(uid).equals(r.get("access_token"))) {
					return StubServer.answer(0, "密码错误");
				}
				return StubServer.ok(Store.users.get(uid));
			}
		});
		// 找回密码：验证码对了就换成新密码
		server.route("/user/find_password", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				String phone = r.get("phone_num");
				Integer uid = Store.phones.get(phone);
				if (uid == null) {
					return StubServer.answer(1011, "该号码还没有注册，是否现在注册？");
				}
				if (!r.get("captcha").equals(captchas.get(phone))) {
					return StubServer.answer(0, "验证码错误");
				}
				captchas.remove(phone);
				Store.passwords.put(uid, r.get("password"));
				return StubServer.answer(1, "密码重置成功");
			}
		});
		// 修改密码：旧密码对了就换成新密码
		server.route("/user/change_password", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> user = Store.user(r);
				if (user == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				Integer uid = (Integer) user.get("uid");
				if (!Store.passwords.get(uid).equals(r.get("old_pwd"))) {
					return StubServer.answer(0, "旧密码错误");
				}
				Store.passwords.put(uid, r.get("new_pwd"));
				return StubServer.answer(1, "修改成功");
			}
		});
	}
}
