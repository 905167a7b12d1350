/*
 * Stand-in for the app's TCP chat server (part of stubs/server), in memory, on loopback. It speaks
 * the frames of TokenPacket and KXCodecFactory, all little-endian: a head of message id (2 bytes)
 * and body length (4 bytes), then sections of a tag 'A' or 'B', a length (4 bytes) and UTF-8 JSON.
 * A user logs in with the sign of its login answer and its token; then it gets S_LOGIN and OFFMSG
 * (the groups whose version it lacks, and the messages that wait for it), S_KA for each
 * heartbeat, GROUP_MSG and USER_MSG from others, and the echo of its own messages with its
 * mymsgid and timestamp, or MSG_ERROR when it may not send it (not in the group, no such user).
 * A message stays waiting for a member until the member confirms it (MSG_CONFIRM). Hooks for
 * the tests and the other modules: groupCommand, systemMessage, close, drop, frame, Frame.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatServer {

	static final int MSGID_LOGIN = 201, MSGID_KEEP_ALIVE = 202, MSGID_MESSAGE = 203;
	/** Heartbeat period announced at login, in ms. */
	static final int TTL = 10000;

	/** Uid to its newest connection. */
	private static final Map<Integer, Conn> online = new LinkedHashMap<Integer, Conn>();
	/** Uid to the messages that wait for its confirmation. */
	private static final Map<Integer, List<Map<String, Object>>> waiting = new LinkedHashMap<Integer, List<Map<String, Object>>>();
	/** Every message that users sent, as the server passed it on (with "cmd" and "msgid"). */
	public static final List<Map<String, Object>> messages = new CopyOnWriteArrayList<Map<String, Object>>();
	/** Every MSG_CONFIRM that users sent, with the sender's "uid". */
	public static final List<Map<String, Object>> confirms = new CopyOnWriteArrayList<Map<String, Object>>();

	private static long nextMsgId = 1;
	private static final Gson gson = new Gson();

	static void start() throws IOException {
		final ServerSocket socket = new ServerSocket(StubServer.CHAT_PORT, 50, InetAddress.getByName(StubServer.HOST));
		Thread accept = new Thread("chat-server") {
			public void run() {
				while (true) {
					try {
						new Conn(socket.accept()).start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	/** One frame read from a socket: its id and the text of its A and B sections (null if absent). */
	public static class Frame {
		public int id;
		public String a, b;

		public Frame(DataInputStream in) throws IOException {
			byte[] head = new byte[6];
			in.readFully(head);
			ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
			id = h.getShort() & 0xffff;
			byte[] body = new byte[h.getInt()];
			in.readFully(body);
			ByteBuffer s = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
			while (s.remaining() >= 5) {
				byte tag = s.get();
				byte[] text = new byte[s.getInt()];
				s.get(text);
				if (tag == 'A') {
					a = new String(text, "UTF-8");
				} else if (tag == 'B') {
					b = new String(text, "UTF-8");
				}
			}
		}
	}

	/** One client connection; it reads frames until the socket closes. */
	static class Conn extends Thread {
		final Socket socket;
		int uid;

		Conn(Socket socket) {
			super("chat-conn");
			this.socket = socket;
			setDaemon(true);
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					Frame f = new Frame(in);
					received(this, f.id, f.a, f.b);
				}
			} catch (IOException e) {
				synchronized (ChatServer.class) {
					if (online.get(uid) == this) {
						online.remove(uid);
					}
				}
			}
		}

		/** Sends one frame with the JSON as its B section. */
		synchronized void send(int id, Map<String, Object> json) {
			try {
				byte[] text = gson.toJson(json).getBytes("UTF-8");
				ByteBuffer buf = ByteBuffer.allocate(6 + 5 + text.length).order(ByteOrder.LITTLE_ENDIAN);
				buf.putShort((short) id).putInt(5 + text.length).put((byte) 'B').putInt(text.length).put(text);
				OutputStream out = socket.getOutputStream();
				out.write(buf.array());
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static synchronized void received(Conn conn, int id, String a, String b) {
		if (id == MSGID_LOGIN) {
			login(conn, a, JsonParser.parseString(b).getAsJsonObject());
		} else if (id == MSGID_KEEP_ALIVE) {
			conn.send(MSGID_KEEP_ALIVE, StubServer.map("cmd", "S_KA"));
		} else if (id == MSGID_MESSAGE && conn.uid != 0 && b != null) {
			JsonObject json = JsonParser.parseString(b).getAsJsonObject();
			String cmd = json.get("cmd").getAsString();
			if ("GROUP_MSG".equals(cmd)) {
				groupMessage(conn, json);
			} else if ("USER_MSG".equals(cmd)) {
				userMessage(conn, json);
			} else if ("MSG_CONFIRM".equals(cmd)) {
				confirm(conn.uid, json);
			}
		}
	}

	/** A: the sign, bare or in {"uid","timestamp","sign"}; B: the token and the group versions. */
	private static void login(Conn conn, String a, JsonObject b) {
		String sign = a != null && a.startsWith("{") ? JsonParser.parseString(a).getAsJsonObject().get("sign").getAsString() : a;
		Map<String, Object> user = null;
		for (Map<String, Object> u : Store.users.values()) {
			if (u.get("sign").equals(sign) && u.get("token").equals(b.get("token").getAsString())) {
				user = u;
			}
		}
		if (user == null) {
			conn.send(MSGID_LOGIN, StubServer.map("cmd", "S_LOGIN", "ecode", 401));
			return;
		}
		conn.uid = (Integer) user.get("uid");
		online.put(conn.uid, conn);
		conn.send(MSGID_LOGIN, StubServer.map("cmd", "S_LOGIN", "ecode", 200, "ttl", TTL));

		// 版本与应用不同的群，以及应用还有而已不在其中的群（版本 -1）
		JsonObject known = b.has("group_list") ? b.getAsJsonObject("group_list") : new JsonObject();
		List<Object> groups = new ArrayList<Object>();
		for (Map<String, Object> g : Store.groups.values()) {
			String gid = String.valueOf(g.get("groupid"));
			if (((List<?>) g.get("members")).contains(conn.uid)
					&& (!known.has(gid) || known.getAsJsonArray(gid).get(0).getAsInt() != (Integer) g.get("version"))) {
				groups.add(groupInfo(g, conn.uid));
			}
		}
		for (Map.Entry<String, JsonElement> e : known.entrySet()) {
			Map<String, Object> g = Store.groups.get(Integer.valueOf(e.getKey()));
			if (g == null || !((List<?>) g.get("members")).contains(conn.uid)) {
				groups.add(StubServer.map("groupid", Integer.valueOf(e.getKey()), "version", -1));
			}
		}
		// 等待确认的消息：群消息按群分组
		List<Object> userMsgs = new ArrayList<Object>();
		Map<Object, List<Object>> byGroup = new LinkedHashMap<Object, List<Object>>();
		for (Map<String, Object> m : waitingFor(conn.uid)) {
			if ("USER_MSG".equals(m.get("cmd"))) {
				userMsgs.add(m);
			} else {
				if (!byGroup.containsKey(m.get("groupid"))) {
					byGroup.put(m.get("groupid"), new ArrayList<Object>());
				}
				byGroup.get(m.get("groupid")).add(m);
			}
		}
		List<Object> groupMsgs = new ArrayList<Object>();
		for (Map.Entry<Object, List<Object>> e : byGroup.entrySet()) {
			groupMsgs.add(StubServer.map("groupid", e.getKey(), "detail", e.getValue()));
		}
		conn.send(MSGID_MESSAGE, StubServer.map("cmd", "OFFMSG", "data",
				StubServer.map("groups", groups, "group_msg", groupMsgs, "user_msg", userMsgs)));
	}

	/**
	 * A group's fields as GroupInformation reads them, for the user: its role (4 for a star of
	 * the party) and whether it hears the group's notices (setup), and the group's party.
	 */
	static Map<String, Object> groupInfo(Map<String, Object> g, int uid) {
		Map<String, Object> info = new LinkedHashMap<String, Object>(g);
		info.remove("members");
		PartyApi.Party party = PartyApi.parties.get(g.get("groupid"));
		info.put("role", role(g, uid));
		info.put("setup", party != null && party.noticeOff.contains(uid) ? 0 : 1);
		info.put("partyId", party == null ? 0 : party.partyId);
		return info;
	}

	private static int role(Map<String, Object> g, int uid) {
		PartyApi.Party party = PartyApi.parties.get(g.get("groupid"));
		return party != null && party.stars.contains(uid) ? 4 : 0;
	}

	private static List<Map<String, Object>> waitingFor(int uid) {
		if (!waiting.containsKey(uid)) {
			waiting.put(uid, new ArrayList<Map<String, Object>>());
		}
		return waiting.get(uid);
	}

	/** A message to the group: to each other member (kept until confirmed), echoed to the sender. */
	private static void groupMessage(Conn conn, JsonObject json) {
		int gid = json.get("groupid").getAsInt();
		Map<String, Object> group = Store.groups.get(gid);
		if (group == null || !((List<?>) group.get("members")).contains(conn.uid)) {
			refuse(conn, gid, json, "你已不在该群中，消息发送失败");
			return;
		}
		Map<String, Object> m = message("GROUP_MSG", conn.uid, json.get("style").getAsInt(),
				json.get("msg").getAsString(), text(json, "remark"), 0);
		toGroup(group, m, conn.uid);
		conn.send(MSGID_MESSAGE, echo(m, json));
	}

	/** A message to one user, kept until confirmed, and echoed to the sender under the peer's uid. */
	private static void userMessage(Conn conn, JsonObject json) {
		int tuid = json.get("tuid").getAsInt();
		Map<String, Object> peer = Store.users.get(tuid);
		if (peer == null) {
			refuse(conn, 0, json, "该用户不存在，消息发送失败");
			return;
		}
		Map<String, Object> m = message("USER_MSG", conn.uid, json.get("style").getAsInt(),
				json.get("msg").getAsString(), text(json, "remark"), 0);
		toUser(tuid, m);
		Map<String, Object> e = echo(m, json);
		e.put("uid", tuid);
		e.put("nickname", peer.get("nickname"));
		e.put("version", peer.get("version"));
		e.put("sendertype", 1);
		conn.send(MSGID_MESSAGE, e);
	}

	private static Map<String, Object> message(String cmd, int uid, int style, String msg, String remark, int gotoType) {
		Map<String, Object> sender = Store.users.get(uid);
		return StubServer.map("cmd", cmd, "uid", uid, "nickname", sender.get("nickname"),
				"version", sender.get("version"), "x_y", sender.get("x_y"), "msgid", nextMsgId++,
				"timeline", (int) (System.currentTimeMillis() / 1000), "style", style, "msg", msg,
				"remark", remark, "link", "", "img", "", "voice", "", "goto_type", gotoType,
				"mymsgid", 0, "timestamp", "");
	}

	private static void toGroup(Map<String, Object> group, Map<String, Object> m, int except) {
		m.put("groupid", group.get("groupid"));
		m.put("gversion", group.get("version"));
		m.put("sender_role", role(group, (Integer) m.get("uid")));
		messages.add(m);
		for (Object member : (List<?>) group.get("members")) {
			if (!member.equals(except)) {
				waitingFor((Integer) member).add(m);
				send((Integer) member, m);
			}
		}
	}

	private static void toUser(int uid, Map<String, Object> m) {
		m.put("sendertype", 0);
		messages.add(m);
		waitingFor(uid).add(m);
		send(uid, m);
	}

	private static Map<String, Object> echo(Map<String, Object> m, JsonObject json) {
		Map<String, Object> e = new LinkedHashMap<String, Object>(m);
		e.put("mymsgid", json.get("mymsgid").getAsLong());
		e.put("timestamp", text(json, "timestamp"));
		return e;
	}

	/** MSG_ERROR: the sender's group (0 in a private chat, then uid is the peer), mymsgid and timestamp. */
	private static void refuse(Conn conn, int gid, JsonObject json, String reason) {
		conn.send(MSGID_MESSAGE, StubServer.map("cmd", "MSG_ERROR", "group_id", gid,
				"uid", json.has("tuid") ? json.get("tuid").getAsInt() : conn.uid,
				"mymsgid", json.get("mymsgid").getAsLong(), "timestamp", text(json, "timestamp"), "msg", reason));
	}

	/** chat_type 0 confirms a group's messages up to msg_id; 1 confirms the listed private ones. */
	private static void confirm(int uid, JsonObject json) {
		Map<String, Object> c = StubServer.map("uid", uid, "chat_type", json.get("chat_type").getAsInt(),
				"msg_id", text(json, "msg_id"), "gid", json.get("gid").getAsInt());
		confirms.add(c);
		List<Long> ids = new ArrayList<Long>();
		for (String id : text(json, "msg_id").split(",")) {
			if (id.length() > 0) {
				ids.add(Long.valueOf(id));
			}
		}
		for (Iterator<Map<String, Object>> it = waitingFor(uid).iterator(); it.hasNext();) {
			Map<String, Object> m = it.next();
			long msgid = (Long) m.get("msgid");
			if ((Integer) c.get("chat_type") == 0 ? "GROUP_MSG".equals(m.get("cmd"))
					&& m.get("groupid").equals(c.get("gid")) && !ids.isEmpty() && msgid <= ids.get(ids.size() - 1)
					: "USER_MSG".equals(m.get("cmd")) && ids.contains(msgid)) {
				it.remove();
			}
		}
	}

	private static String text(JsonObject json, String name) {
		return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
	}

	private static void send(int uid, Map<String, Object> json) {
		Conn conn = online.get(uid);
		if (conn != null) {
			conn.send(MSGID_MESSAGE, json);
		}
	}

	/** Whether the user has a connection that logged in. */
	public static synchronized boolean isOnline(int uid) {
		return online.containsKey(uid);
	}

	/**
	 * JOIN_GROUP, QUIT_GROUP, KICK_GROUP or DISBAND_GROUP: changes the group's members in the Store
	 * and tells the user (every member for DISBAND_GROUP) if connected.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized void groupCommand(String cmd, int gid, int uid) {
		Map<String, Object> group = Store.groups.get(gid);
		List<Integer> members = (List<Integer>) group.get("members");
		Map<String, Object> json = StubServer.map("cmd", cmd, "gid", gid);
		if ("JOIN_GROUP".equals(cmd)) {
			if (!members.contains(uid)) {
				members.add(uid);
			}
			json.put("data", groupInfo(group, uid));
			send(uid, json);
		} else if ("DISBAND_GROUP".equals(cmd)) {
			Store.groups.remove(gid);
			for (Integer member : members) {
				send(member, json);
			}
		} else {
			members.remove(Integer.valueOf(uid));
			send(uid, json);
		}
	}

	/**
	 * A message that the server makes for a user (a notice, a red packet, a gift): GROUP_MSG to
	 * the group "to" or USER_MSG to the user "to", kept until confirmed, with the style, text,
	 * remark (JSON text), link and goto_type that ChatMsgAdapter reads.
	 */
	public static synchronized Map<String, Object> systemMessage(String cmd, int uid, int to, int style, String msg,
			String remark, String link, int gotoType) {
		Map<String, Object> m = message(cmd, uid, style, msg, remark, gotoType);
		m.put("link", link);
		if ("GROUP_MSG".equals(cmd)) {
			toGroup(Store.groups.get(to), m, 0);
		} else {
			toUser(to, m);
		}
		return m;
	}

	/** S_CLOSE with the code (497 kicked, 499 logged in elsewhere, 401 bad sign), then closes. */
	public static synchronized void close(int uid, int ecode) {
		Conn conn = online.remove(uid);
		if (conn != null) {
			conn.send(MSGID_MESSAGE, StubServer.map("cmd", "S_CLOSE", "ecode", ecode));
			conn.close();
		}
	}

	/** Drops the user's connection without a word, as a broken network does. */
	public static synchronized void drop(int uid) {
		Conn conn = online.remove(uid);
		if (conn != null) {
			conn.close();
		}
	}

	/** Frames as the app sends them, for a test's own client: one section of each given tag. */
	public static byte[] frame(int id, String a, String b) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String[] section : new String[][] { { "A", a }, { "B", b } }) {
			if (section[1] != null) {
				byte[] text = section[1].getBytes("UTF-8");
				body.write(section[0].charAt(0));
				body.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(text.length).array());
				body.write(text);
			}
		}
		ByteBuffer head = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).putShort((short) id).putInt(body.size());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(head.array());
		out.write(body.toByteArray());
		return out.toByteArray();
	}
}
