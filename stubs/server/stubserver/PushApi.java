/*
 * Stand-in for the app's TCP push server (part of stubs/server), in memory, on loopback at the
 * push_host of the update check. It speaks ChatServer's frames: a user logs in (701) with the
 * push_sign of its login answer as the A section (bare, or in {"sign","uid","timestamp"}) and
 * gets BS_LOGIN; each heartbeat (702) gets BS_KA. A push (USER_MSG or GROUP_MSG with push_title
 * and push_content, as PushMsgResponse and PushGroupMsgresponse read them) goes to a user whose
 * push connection is logged in and whose chat connection is down. Test hooks: push, isOnline,
 * keepAlives.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class PushApi {

	static final int MSGID_LOGIN = 701, MSGID_KEEP_ALIVE = 702;
	/** The id of a push frame; the app reads only its "cmd". */
	static final int MSGID_PUSH = 703;
	/** Heartbeat period announced at login, in ms. */
	static final int TTL = 10000;

	/** Uid to its push connection that logged in. */
	private static final Map<Integer, Socket> online = new HashMap<Integer, Socket>();
	/** Uid to the number of heartbeats it sent. */
	private static final Map<Integer, Integer> keepAlives = new HashMap<Integer, Integer>();
	private static final Gson gson = new Gson();

	private final StubServer server;

	PushApi(StubServer server) {
		this.server = server;
	}

	void register() {
		try {
			final ServerSocket socket = new ServerSocket(StubServer.PUSH_PORT, 50, InetAddress.getByName(StubServer.HOST));
			Thread accept = new Thread("push-server") {
				public void run() {
					while (true) {
						try {
							serve(socket.accept());
						} catch (IOException e) {
							return;
						}
					}
				}
			};
			accept.setDaemon(true);
			accept.start();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Reads the connection's frames on a thread of its own until it closes. */
	private static void serve(final Socket socket) {
		Thread conn = new Thread("push-conn") {
			public void run() {
				int uid = 0;
				try {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					while (true) {
						ChatServer.Frame f = new ChatServer.Frame(in);
						if (f.id == MSGID_LOGIN) {
							uid = login(socket, f.a.startsWith("{") ? JsonParser.parseString(f.a).getAsJsonObject().get("sign").getAsString() : f.a);
						} else if (f.id == MSGID_KEEP_ALIVE && uid != 0) {
							keepAlive(socket, uid);
						}
					}
				} catch (IOException e) {
					synchronized (PushApi.class) {
						if (online.get(uid) == socket) {
							online.remove(uid);
						}
					}
				}
			}
		};
		conn.setDaemon(true);
		conn.start();
	}

	/** BS_LOGIN: 200 with the ttl for a user's push_sign, else 401; returns the uid (0 if refused). */
	private static synchronized int login(Socket socket, String sign) {
		for (Map<String, Object> u : Store.users.values()) {
			if (u.get("push_sign").equals(sign)) {
				int uid = (Integer) u.get("uid");
				online.put(uid, socket);
				send(socket, MSGID_LOGIN, StubServer.map("cmd", "BS_LOGIN", "ecode", 200, "ttl", TTL));
				return uid;
			}
		}
		send(socket, MSGID_LOGIN, StubServer.map("cmd", "BS_LOGIN", "ecode", 401));
		return 0;
	}

	private static synchronized void keepAlive(Socket socket, int uid) {
		keepAlives.put(uid, keepAlives(uid) + 1);
		send(socket, MSGID_KEEP_ALIVE, StubServer.map("cmd", "BS_KA"));
	}

	private static void send(Socket socket, int id, Map<String, Object> json) {
		try {
			OutputStream out = socket.getOutputStream();
			out.write(ChatServer.frame(id, null, gson.toJson(json)));
			out.flush();
		} catch (IOException e) {
			// 连接已断，读线程会移除它
		}
	}

	/** Whether the user has a push connection that logged in. */
	public static synchronized boolean isOnline(int uid) {
		return online.containsKey(uid);
	}

	/** The number of heartbeats that the user's push connections sent. */
	public static synchronized int keepAlives(int uid) {
		return keepAlives.containsKey(uid) ? keepAlives.get(uid) : 0;
	}

	/**
	 * Pushes a message from the sender (to the user alone when groupid is 0, else of the group)
	 * with its title and text, if the user's push connection is up and its chat connection is
	 * down; returns whether it was sent.
	 */
	public static synchronized boolean push(int uid, int sender, int groupid, String title, String content) {
		Socket socket = online.get(uid);
		if (socket == null || ChatServer.isOnline(uid)) {
			return false;
		}
		Map<String, Object> m = StubServer.map("cmd", groupid == 0 ? "USER_MSG" : "GROUP_MSG", "uid", sender,
				"timeline", (int) (System.currentTimeMillis() / 1000), "push_title", title,
				"push_content", content, "push_img", "");
		if (groupid != 0) {
			m.put("groupid", groupid);
		}
		send(socket, MSGID_PUSH, m);
		return true;
	}
}
