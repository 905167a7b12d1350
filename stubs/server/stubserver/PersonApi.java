/*
 * Stand-in for the app's API of editing user data and reports (part of stubs/server), in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PersonApi {

	/** 举报类型，各种举报（网页、人、群组、动态、图片）共用；subtype 为下标 + 1 */
	public static final String[] REASONS = { "色情低俗", "广告骚扰", "诈骗", "政治敏感", "其他" };
	/** 收到的举报：uid、type、other_id、detail_id、subtype、desc */
	public static final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();

	private final StubServer server;

	PersonApi(StubServer server) {
		this.server = server;
	}

	void register() {
		server.route("/user/inform_pre", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				if (Store.user(r) == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				List<Object> detail = new ArrayList<Object>();
				for (int i = 0; i < REASONS.length; i++) {
					detail.add(StubServer.map("name", REASONS[i], "subtype", i + 1));
				}
				return StubServer.ok(StubServer.map("detail", detail));
			}
		});
		server.route("/user/inform_v2", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> user = Store.user(r);
				if (user == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				int subtype = Integer.parseInt(r.get("subtype").length() == 0 ? "0" : r.get("subtype"));
				if (subtype < 1 || subtype > REASONS.length) {
					return StubServer.answer(0, "举报类型不存在");
				}
				synchronized (reports) {
					reports.add(StubServer.map("uid", user.get("uid"), "type", r.get("type"),
							"other_id", r.get("other_id"), "detail_id", r.get("detail_id"),
							"subtype", subtype, "desc", r.get("desc")));
				}
				return StubServer.answer(1, "举报成功");
			}
		});
	}
}
