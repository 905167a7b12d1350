/*
 * Stand-in for the app's API of the chat's HTTP endpoints and its TCP chat server (part of stubs/server), in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ChatApi {

	private final StubServer server;

	ChatApi(StubServer server) {
		this.server = server;
	}

	@SuppressWarnings("unchecked")
	void register() {
		try {
			ChatServer.start();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		// 群资料
		server.route("/group/information", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> me = Store.user(r);
				if (me == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				Map<String, Object> group = Store.groups.get(Integer.valueOf(r.get("group_id")));
				return group == null ? StubServer.answer(0, "该群不存在")
						: StubServer.ok(ChatServer.groupInfo(group, (Integer) me.get("uid")));
			}
		});
		// 邀请好友入群：other_uids 以 "|" 分隔；被邀请的人收到 JOIN_GROUP
		server.route("/group/invite_join", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> me = Store.user(r);
				if (me == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				Map<String, Object> group = Store.groups.get(Integer.valueOf(r.get("group_id")));
				if (group == null || !((List<Integer>) group.get("members")).contains(me.get("uid"))) {
					return StubServer.answer(0, "你不在该群中，不能邀请好友");
				}
				for (String uid : r.get("other_uids").split("\\|")) {
					if (Store.users.containsKey(Integer.valueOf(uid))) {
						ChatServer.groupCommand("JOIN_GROUP", (Integer) group.get("groupid"), Integer.valueOf(uid));
					}
				}
				return StubServer.answer(1, "邀请成功");
			}
		});
		// 互相关注的好友：other_uids（以 "|" 分隔）是应用已有的，add_ret 为新的好友，edit_ret 为已不再互相关注的
		server.route("/user/attention_mutual", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> me = Store.user(r);
				if (me == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				Integer myUid = (Integer) me.get("uid");
				List<String> known = java.util.Arrays.asList(r.get("other_uids").split("\\|"));
				List<Object> added = new ArrayList<Object>(), edited = new ArrayList<Object>();
				for (Integer uid : Store.users.keySet()) {
					boolean mutual = DynamicApi.care(myUid, uid) == 2;
					Map<String, Object> u = Store.users.get(uid);
					if (mutual && !known.contains(String.valueOf(uid))) {
						added.add(StubServer.map("uid", uid, "nickname", u.get("nickname"), "userface", u.get("userface"),
								"sex", u.get("sex"), "user_type", u.get("user_type"), "now_xyz", u.get("x_y"),
								"birthday", u.get("birthday"), "version", u.get("version"), "relation", 2));
					} else if (!mutual && known.contains(String.valueOf(uid))) {
						edited.add(StubServer.map("uid", uid, "relation", DynamicApi.care(myUid, uid)));
					}
				}
				return StubServer.ok(StubServer.map("add_ret", added, "edit_ret", edited));
			}
		});
		// 通讯录：与用户同在一个群里的人
		server.route("/page/contacts", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> me = Store.user(r);
				StringBuilder page = new StringBuilder("<html><head><title>通讯录</title></head><body><ul>");
				Set<Integer> listed = new HashSet<Integer>();
				for (Map<String, Object> group : Store.groups.values()) {
					List<Integer> members = (List<Integer>) group.get("members");
					if (me != null && members.contains(me.get("uid"))) {
						for (Integer uid : members) {
							if (!uid.equals(me.get("uid")) && listed.add(uid)) {
								page.append("<li>").append(Store.users.get(uid).get("nickname")).append("</li>");
							}
						}
					}
				}
				return page.append("</ul></body></html>").toString();
			}
		});
	}
}
