/*
 * Stand-in for the app's account API (part of stubs/server): register and log in, in memory.
 */
package stubserver;

import java.util.Map;

class AccountApi {

	private final StubServer server;

	AccountApi(StubServer server) {
		this.server = server;
	}

	void register() {
		// 注册或登录：openid 为手机号（或微信 openid），access_token 为密码
		server.route("/user/register", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				String openid = r.get("openid");
				Integer uid = Store.phones.get(openid);
				if (uid == null) {
					if ("mobile".equals(r.get("app_name")) && r.get("captcha").length() == 0) {
						return StubServer.answer(1011, "该号码还没有注册，是否现在注册？");
					}
					return StubServer.ok(Store.newUser(openid, r.get("access_token")));
				}
				if ("mobile".equals(r.get("app_name")) && !Store.passwords.get(uid).equals(r.get("access_token"))) {
					return StubServer.answer(0, "密码错误");
				}
				return StubServer.ok(Store.users.get(uid));
			}
		});
	}
}
