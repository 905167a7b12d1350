/*
 * The stand-in server's data (part of stubs/server), in memory: users with the fields that
 * UserInformation reads, and groups (parties are groups) with their members.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

	/** uid to the user's JSON fields, as UserInformation and Friend read them. */
	public static final Map<Integer, Map<String, Object>> users = new HashMap<Integer, Map<String, Object>>();
	public static final Map<String, Integer> phones = new HashMap<String, Integer>();
	public static final Map<Integer, String> passwords = new HashMap<Integer, String>();
	/** group id to the group's JSON fields; "members" holds the uids. */
	public static final Map<Integer, Map<String, Object>> groups = new HashMap<Integer, Map<String, Object>>();

	private static int nextUid = 10001;
	private static int nextGroupId = 501;

	/** A new user of a phone number (or a WeChat openid) with its password. */
	public static synchronized Map<String, Object> newUser(String phone, String password) {
		int uid = nextUid++;
		Map<String, Object> user = StubServer.map("uid", uid, "token", UUID.randomUUID().toString(),
				"sign", "sign-" + uid, "push_sign", "push-" + uid, "user_switch", 1,
				"nickname", "", "sex", 0, "age", 0, "userface", "", "user_type", 1, "user_level", 1,
				"master_level", 0, "perfect_info", 0, "version", 1, "max_width", 720, "max_height", 1280,
				"coin", 0, "exchange_gift", 0, "occupation", "", "hobby", "", "birthday", "",
				"weibo_url", "", "regtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()), "xyz", "", "x_y", "",
				"idiograph", "", "qr_code", "");
		users.put(uid, user);
		phones.put(phone, uid);
		passwords.put(uid, password);
		return user;
	}

	/** A user whose personal data is filled in, as a test's own set-up. */
	public static Map<String, Object> newUser(String phone, String password, String nickname) {
		Map<String, Object> user = newUser(phone, password);
		user.put("nickname", nickname);
		user.put("sex", 1);
		user.put("perfect_info", 1);
		return user;
	}

	/** The user that a request names with its uid and token, or null. */
	public static Map<String, Object> user(StubServer.Request r) {
		Map<String, Object> user = users.get(Integer.valueOf(r.get("uid").length() == 0 ? "0" : r.get("uid")));
		return user != null && user.get("token").equals(r.get("token")) ? user : null;
	}

	public static synchronized Map<String, Object> newGroup(int masterUid, String name) {
		int gid = nextGroupId++;
		List<Integer> members = new ArrayList<Integer>();
		members.add(masterUid);
		Map<String, Object> group = StubServer.map("groupid", gid, "name", name, "img", "", "desc", "",
				"uid", masterUid, "version", 1, "members", members);
		groups.put(gid, group);
		return group;
	}
}
