/*
 * Stand-in for the app's API of the hall: goddess list, groups, pages (part of stubs/server), in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class HallApi {

	/** Entries in one page of the goddess list and of the group grid. */
	static final int PAGE_SIZE = 10;

	private final StubServer server;

	HallApi(StubServer server) {
		this.server = server;
	}

	void register() {
		// 女神列表：其他已完善资料的用户，新注册的在前，分页
		server.route("/user/god_list_v2", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> me = Store.user(r);
				if (me == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				List<Object> users = new ArrayList<Object>();
				synchronized (Store.users) {
					for (Integer uid : newestFirst(Store.users.keySet())) {
						Map<String, Object> u = Store.users.get(uid);
						if (u != me && Integer.valueOf(1).equals(u.get("perfect_info"))) {
							users.add(StubServer.map("uid", uid, "userface", u.get("userface"),
									"nickname", u.get("nickname"), "idiograph", u.get("idiograph"),
									"xyz", u.get("xyz"), "now_xyz", u.get("xyz"), "attention_num", DynamicApi.fans(uid),
									"sex", u.get("sex"), "age", u.get("age")));
						}
					}
				}
				return page(r, users, "goddess");
			}
		});
		server.route("/user/search", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				if (Store.user(r) == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				boolean found = r.get("search_uid").matches("\\d{1,9}")
						&& Store.users.containsKey(Integer.valueOf(r.get("search_uid")));
				return found ? StubServer.answer(1, "") : StubServer.answer(0, "该用户不存在");
			}
		});
		// 群组网格：服务器上的群，新建的在前，分页；背面是成员的头像
		server.route("/group/list_new", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				if (Store.user(r) == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				List<Object> list = new ArrayList<Object>();
				for (Integer gid : newestFirst(Store.groups.keySet())) {
					Map<String, Object> g = Store.groups.get(gid);
					List<?> members = (List<?>) g.get("members");
					List<Object> faces = new ArrayList<Object>();
					int goddesses = 0;
					for (Object uid : members) {
						Map<String, Object> u = Store.users.get(uid);
						faces.add(u == null ? "" : u.get("userface"));
						if (u != null && Integer.valueOf(2).equals(u.get("sex"))) {
							goddesses++;
						}
					}
					Map<String, Object> front = StubServer.map("gprov", text(g, "addr"), "gimg", text(g, "img"),
							"gdesc", text(g, "desc"), "goddess_num", String.valueOf(goddesses),
							"member_num", String.valueOf(members.size()));
					list.add(StubServer.map("gid", String.valueOf(gid), "gname", g.get("name"), "gtype", "0",
							"front_data", front, "back_data", StubServer.map("back_desc", text(g, "desc"), "imgs", faces)));
				}
				return page(r, list, "list");
			}
		});
		server.route("/group/is_group", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				if (Store.user(r) == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				boolean found = r.get("groupid").matches("\\d{1,9}")
						&& Store.groups.containsKey(Integer.valueOf(r.get("groupid")));
				return found ? StubServer.answer(1, "") : StubServer.answer(0, "该群不存在");
			}
		});
		// 绑定（op_type 1）或解除绑定（0）新浪微博：用户的 weibo_url 随之改变
		server.route("/user/bind_sina_weibo", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> user = Store.user(r);
				if (user == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				if (!"1".equals(r.get("op_type"))) {
					user.put("weibo_url", "");
					return StubServer.answer(1, "已解除绑定");
				}
				String url = StubServer.DOMAIN + "/page/weibo/" + r.get("wb_uid");
				user.put("weibo_url", url);
				Map<String, Object> m = StubServer.answer(1, "绑定成功");
				m.put("data", StubServer.map("wb_uid", r.get("wb_uid"), "wb_nickname", "", "wb_url", url));
				return m;
			}
		});
		// 网页地址（Consts 的网页、建群链接、活动页）：一个只有标题的页面
		StubServer.Route page = new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				return "<html><head><meta charset=\"utf-8\"><title>" + r.path + "</title></head><body>"
						+ r.path + "</body></html>";
			}
		};
		server.route("/page/", page);
		server.route("/event/", page);
	}

	/** The entries of the asked page under key, with has_more and the create-group link. */
	private static Map<String, Object> page(StubServer.Request r, List<Object> all, String key) {
		int page = r.get("page").length() == 0 ? 0 : Integer.parseInt(r.get("page"));
		int from = Math.min(page * PAGE_SIZE, all.size());
		int to = Math.min(from + PAGE_SIZE, all.size());
		return StubServer.ok(StubServer.map("add_group_link", StubServer.DOMAIN + "/page/add_group",
				"has_more", to < all.size() ? 1 : 0, key, new ArrayList<Object>(all.subList(from, to))));
	}

	private static List<Integer> newestFirst(java.util.Set<Integer> ids) {
		List<Integer> list = new ArrayList<Integer>(ids);
		Collections.sort(list, Collections.reverseOrder());
		return list;
	}

	private static String text(Map<String, Object> m, String key) {
		return m.get(key) == null ? "" : String.valueOf(m.get(key));
	}
}
