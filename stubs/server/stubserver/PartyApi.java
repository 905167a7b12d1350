/*
 * Stand-in for the app's API of parties (part of stubs/server), in memory. A party is a group of
 * Store.groups (its members are the group's "members") with the party's own fields kept here:
 * where it was started, its stars, its blacklist and each member's notice switch. The nearby list
 * is sorted by the distance from the position that the user sent last (/user/location).
 */
package stubserver;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PartyApi {

	/** Parties a user may have at once, members shown on the party's page, parties a page. */
	static final int MAX_PARTY_NUM = 1, MEMBER_PAGE = 20, PARTY_PAGE = 10, GROUP_MAX = 100;

	/** A party's own fields; gid is its group in Store.groups. */
	public static class Party {
		public int partyId, gid;
		String addr = "", city = "";
		Double lat, lng;
		public final Set<Integer> stars = new HashSet<Integer>();
		public final Set<Integer> black = new HashSet<Integer>();
		public final Set<Integer> noticeOff = new HashSet<Integer>();
	}

	/** group id to its party */
	public static final Map<Integer, Party> parties = new HashMap<Integer, Party>();
	/** The party fields of groups that are no party (the group grid's), which no party list shows. */
	private static final Map<Integer, Party> groupPages = new HashMap<Integer, Party>();
	private static int nextPartyId = 3001;

	private final StubServer server;

	PartyApi(StubServer server) {
		this.server = server;
	}

	/**
	 * Starts a party of the user with the name and the place (the JSON that the app sends as xyz:
	 * latitude, longitude, addrStr, city, province); the user is its only member.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized Party newParty(int uid, String name, String xyz) {
		Map<String, Object> group = Store.newGroup(uid, name);
		Party party = new Party();
		party.partyId = nextPartyId++;
		party.gid = (Integer) group.get("groupid");
		Map<String, Object> place = xyz.length() == 0 ? null : new Gson().fromJson(xyz, Map.class);
		if (place != null) {
			party.lat = Double.valueOf(String.valueOf(place.get("latitude")));
			party.lng = Double.valueOf(String.valueOf(place.get("longitude")));
			party.addr = str(place.get("addrStr"));
			party.city = str(place.get("city")).length() > 0 ? str(place.get("city")) : str(place.get("province"));
		}
		parties.put(party.gid, party);
		return party;
	}

	void register() {
		// 上传位置：location 为定位的 JSON，经纬度已是 WGS-84；存为 x_y（"经度:纬度"）
		server.route("/user/location", new StubServer.Route() {
			@SuppressWarnings("unchecked")
			public Object answer(StubServer.Request r) {
				Map<String, Object> user = Store.user(r);
				if (user == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				Map<String, Object> place = new Gson().fromJson(r.get("location"), Map.class);
				user.put("x_y", place.get("longitude") + ":" + place.get("latitude"));
				return StubServer.ok(null);
			}
		});
		server.route("/party/homepage", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				final Map<String, Object> user = Store.user(r);
				if (user == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				List<Party> all;
				synchronized (PartyApi.class) {
					all = new ArrayList<Party>(parties.values());
				}
				// 由近到远，同样远的新的在前
				Collections.sort(all, new Comparator<Party>() {
					public int compare(Party a, Party b) {
						int c = Double.compare(distance(user, a), distance(user, b));
						return c != 0 ? c : b.partyId - a.partyId;
					}
				});
				int page = r.get("page").length() == 0 ? 0 : Integer.parseInt(r.get("page"));
				List<Object> list = new ArrayList<Object>();
				for (int i = page * PARTY_PAGE; i < all.size() && i < (page + 1) * PARTY_PAGE; i++) {
					list.add(partyInfo(all.get(i)));
				}
				return StubServer.ok(StubServer.map("has_more", all.size() > (page + 1) * PARTY_PAGE ? 1 : 0,
						"index_data", list));
			}
		});
		// 按聚会 ID（即群号）查找
		server.route("/party/search", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Party party = party(r.get("group_id"));
				if (party == null || !parties.containsValue(party)) {
					return StubServer.answer(0, "没有找到这个聚会");
				}
				return StubServer.ok(StubServer.map("party_id", party.partyId));
			}
		});
		server.route("/party/count", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> user = Store.user(r);
				if (user == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				return StubServer.ok(StubServer.map("num", count(user), "max_party_num", MAX_PARTY_NUM));
			}
		});
		server.route("/party/create", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> user = Store.user(r);
				if (user == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				if (count(user) >= MAX_PARTY_NUM) {
					return StubServer.answer(0, "您最多可以建立" + MAX_PARTY_NUM + "个聚会");
				}
				Party party = newParty((Integer) user.get("uid"), r.get("name"), r.get("xyz"));
				ChatServer.groupCommand("JOIN_GROUP", party.gid, (Integer) user.get("uid"));
				return StubServer.ok(StubServer.map("party_id", party.partyId));
			}
		});
		// 聚会页：群资料和第一页成员；新建的聚会只带 party_id
		server.route("/group/info_v2", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> user = Store.user(r);
				Party party = party(r.get("gid"));
				if (party == null) {
					synchronized (PartyApi.class) {
						for (Party p : parties.values()) {
							if (String.valueOf(p.partyId).equals(r.get("party_id"))) {
								party = p;
							}
						}
					}
				}
				if (user == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				if (party == null) {
					return StubServer.answer(0, "聚会不存在");
				}
				Map<String, Object> group = Store.groups.get(party.gid);
				int uid = (Integer) user.get("uid");
				List<Object> members = members(party);
				return StubServer.ok(StubServer.map("gid", party.gid, "gprov", party.city,
						"gname", group.get("name"), "gdesc", group.get("desc"), "gmasterid", group.get("uid"),
						"link", "", "gmax", GROUP_MAX, "gface", group.get("img"),
						"gin", uids(party).contains(uid) ? 1 : 0, "galert", party.noticeOff.contains(uid) ? 0 : 1,
						"has_more_member", members.size() > MEMBER_PAGE ? 1 : 0, "member_num", members.size(),
						"member", members.subList(0, Math.min(MEMBER_PAGE, members.size()))));
			}
		});
		server.route("/group/whole_member", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Party party = party(r.get("group_id"));
				if (party == null) {
					return StubServer.answer(0, "聚会不存在");
				}
				return StubServer.ok(StubServer.map("whole_member", members(party)));
			}
		});
		// 加入聚会，或别的页面里的群（DynamicPersonActivity）
		server.route("/group/join", new StubServer.Route() {
			@SuppressWarnings("unchecked")
			public Object answer(StubServer.Request r) {
				Map<String, Object> user = Store.user(r);
				if (user == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				Integer uid = (Integer) user.get("uid");
				synchronized (PartyApi.class) {
					Map<String, Object> group = r.get("group_id").length() == 0 ? null
							: Store.groups.get(Integer.valueOf(r.get("group_id")));
					if (group == null) {
						return StubServer.answer(0, "这个群已不存在");
					}
					Party party = parties.get(group.get("groupid"));
					List<Integer> uids = (List<Integer>) group.get("members");
					if (party != null && party.black.contains(uid)) {
						return StubServer.answer(0, "你已被移出这个聚会，不能再加入");
					}
					if (!uids.contains(uid)) {
						if (uids.size() >= GROUP_MAX) {
							return StubServer.answer(0, "群人数已满");
						}
						ChatServer.groupCommand("JOIN_GROUP", (Integer) group.get("groupid"), uid);
					}
				}
				return StubServer.answer(1, "加入成功");
			}
		});
		// 退出（other_uid 是自己）或由群主移出
		server.route("/group/quit", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				return remove(r, false);
			}
		});
		server.route("/group/quit_black", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				return remove(r, true);
			}
		});
		server.route("/group/pro_star", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				return star(r, true);
			}
		});
		server.route("/group/down_star", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				return star(r, false);
			}
		});
		server.route("/group/dis_v2", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Party party = party(r.get("gid"));
				if (party == null || !isMaster(r, party)) {
					return StubServer.answer(0, "只有创建者可以解散聚会");
				}
				synchronized (PartyApi.class) {
					parties.remove(party.gid);
					ChatServer.groupCommand("DISBAND_GROUP", party.gid, 0);
				}
				return StubServer.answer(1, "聚会已解散");
			}
		});
		server.route("/group/set_notice", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> user = Store.user(r);
				Party party = party(r.get("group_id"));
				if (user == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				if (party == null) {
					return StubServer.answer(0, "聚会不存在");
				}
				synchronized (PartyApi.class) {
					if ("1".equals(r.get("setup"))) {
						party.noticeOff.remove(user.get("uid"));
						return StubServer.answer(1, "已开启聚会消息提醒");
					}
					party.noticeOff.add((Integer) user.get("uid"));
				}
				return StubServer.answer(1, "已关闭聚会消息提醒");
			}
		});
	}

	private static Object remove(StubServer.Request r, boolean black) {
		Map<String, Object> user = Store.user(r);
		Party party = party(r.get("group_id"));
		Integer other = Integer.valueOf(r.get("other_uid"));
		if (user == null || party == null || (!other.equals(user.get("uid")) && !isMaster(r, party))) {
			return StubServer.answer(0, "只有创建者可以移出成员");
		}
		synchronized (PartyApi.class) {
			ChatServer.groupCommand(other.equals(user.get("uid")) ? "QUIT_GROUP" : "KICK_GROUP", party.gid, other);
			party.stars.remove(other);
			if (black) {
				party.black.add(other);
			}
		}
		return StubServer.answer(1, black ? "已移出并拉黑" : "已移出聚会");
	}

	private static Object star(StubServer.Request r, boolean star) {
		Party party = party(r.get("group_id"));
		Integer other = Integer.valueOf(r.get("other_uid"));
		if (party == null || !isMaster(r, party)) {
			return StubServer.answer(0, "只有创建者可以设置明星");
		}
		synchronized (PartyApi.class) {
			if (!uids(party).contains(other)) {
				return StubServer.answer(0, "此人已不在聚会中");
			}
			if (star) {
				party.stars.add(other);
			} else {
				party.stars.remove(other);
			}
			return StubServer.ok(StubServer.map("role", role(party, other)));
		}
	}

	private static boolean isMaster(StubServer.Request r, Party party) {
		Map<String, Object> user = Store.user(r);
		return user != null && user.get("uid").equals(Store.groups.get(party.gid).get("uid"));
	}

	/** The party of the group, for any group that the server holds: its page is a party's page. */
	private static synchronized Party party(String gid) {
		if (gid.length() == 0) {
			return null;
		}
		Integer id = Integer.valueOf(gid);
		if (parties.containsKey(id) || !Store.groups.containsKey(id)) {
			return parties.get(id);
		}
		if (!groupPages.containsKey(id)) {
			groupPages.put(id, new Party());
			groupPages.get(id).gid = id;
		}
		return groupPages.get(id);
	}

	@SuppressWarnings("unchecked")
	static List<Integer> uids(Party party) {
		return (List<Integer>) Store.groups.get(party.gid).get("members");
	}

	/** The parties that the user started and has not dismissed. */
	private static synchronized int count(Map<String, Object> user) {
		int n = 0;
		for (Party p : parties.values()) {
			if (user.get("uid").equals(Store.groups.get(p.gid).get("uid"))) {
				n++;
			}
		}
		return n;
	}

	/** Bits of Member.role: 2 a goddess (user_type 1), 4 a star, 8 the creator. */
	private static int role(Party party, Integer uid) {
		Map<String, Object> user = Store.users.get(uid);
		return (Integer.valueOf(1).equals(user.get("user_type")) ? 2 : 0) | (party.stars.contains(uid) ? 4 : 0)
				| (uid.equals(Store.groups.get(party.gid).get("uid")) ? 8 : 0);
	}

	/** The members as Member reads them, the creator first. */
	private static synchronized List<Object> members(Party party) {
		List<Object> list = new ArrayList<Object>();
		for (Integer uid : uids(party)) {
			Map<String, Object> u = Store.users.get(uid);
			list.add(StubServer.map("uid", uid, "name", u.get("nickname"), "face", u.get("userface"),
					"sex", u.get("sex"), "age", u.get("age"), "occupation", u.get("occupation"),
					"user_type", u.get("user_type"), "time", "", "x_y", u.get("x_y"), "role", role(party, uid)));
		}
		return list;
	}

	private static synchronized Map<String, Object> partyInfo(Party party) {
		Map<String, Object> group = Store.groups.get(party.gid);
		Map<String, Object> master = Store.users.get(group.get("uid"));
		List<Object> members = members(party);
		return StubServer.map("party_id", String.valueOf(party.partyId), "group_id", party.gid,
				"name", group.get("name"), "party_time", "", "party_address", party.addr, "prov", party.city,
				"cost_txt", "", "master_name", master.get("nickname"), "master_face", master.get("userface"),
				"member", members.subList(0, Math.min(4, members.size())));
	}

	/** Metres from the user's last position ("longitude:latitude") to the party; far when unknown. */
	private static double distance(Map<String, Object> user, Party party) {
		String xy = str(user.get("x_y"));
		if (xy.indexOf(':') < 0 || party.lat == null) {
			return Double.MAX_VALUE;
		}
		double lng = Double.parseDouble(xy.substring(0, xy.indexOf(':')));
		double lat = Double.parseDouble(xy.substring(xy.indexOf(':') + 1));
		double dLat = Math.toRadians(party.lat - lat), dLng = Math.toRadians(party.lng - lng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
				* Math.cos(Math.toRadians(party.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}
}
