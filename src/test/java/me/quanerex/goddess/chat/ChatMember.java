package me.quanerex.goddess.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import stubserver.ChatServer;
import stubserver.Store;
import stubserver.StubServer;

/**
 * The second member of a chat test: a plain socket client of the stand-in chat server that logs
 * in with its sign and token and speaks the app's frames.
 */
public class ChatMember {

	public final int uid;
	private final Socket socket;
	/** Everything the server sent, as JSON. */
	final List<JsonObject> received = new ArrayList<JsonObject>();
	/**
	 * Frames already handed out by waitFor, so the same frame is never returned twice.
	 */
	private final List<JsonObject> seen = new ArrayList<JsonObject>();
	/**
	 * Starts at 1 so every message sent carries a nonzero mymsgid, which next uses to skip echoes.
	 */
	private long nextId = 1;

	public ChatMember(String phone, String nickname) throws Exception {
		Map<String, Object> user = Store.newUser(phone, "123456", nickname);
		uid = (Integer) user.get("uid");
		socket = new Socket(StubServer.HOST, StubServer.CHAT_PORT);
		Thread reader = new Thread() {
			public void run() {
				read();
			}
		};
		// Daemon, so a reader blocked on an open socket does not keep the test JVM alive.
		reader.setDaemon(true);
		reader.start();
		// Frame 201 logs in, carrying the sign as its second field.
		send(201, (String) user.get("sign"), "{\"token\":\"" + user.get("token") + "\",\"group_list\":{}}");
		// The server's OFFMSG marks the login as done, so no message is sent before it.
		waitFor("OFFMSG");
	}

	private void read() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				ChatServer.Frame f = new ChatServer.Frame(in);
				// The reader thread appends while the test thread scans in next; both lock the
				// list.
				synchronized (received) {
					received.add(JsonParser.parseString(f.b).getAsJsonObject());
				}
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void send(int id, String a, String b) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write(ChatServer.frame(id, a, b));
		out.flush();
	}

	/** Sends a text to a group (groupid) or to a user (tuid). */
	public void say(String target, int id, String text) throws IOException {
		say(target, id, 0, text, "0");
	}

	/** Sends a message of the style (1 picture, 2 voice: text is the uploaded path) with its remark. */
	void say(String target, int id, int style, String text, String remark) throws IOException {
		String cmd = "groupid".equals(target) ? "GROUP_MSG" : "USER_MSG";
		JsonObject json = new JsonObject();
		json.addProperty("cmd", cmd);
		json.addProperty(target, id);
		json.addProperty("msg", text);
		json.addProperty("style", style);
		json.addProperty("mymsgid", nextId++);
		json.addProperty("remark", remark);
		json.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
		// Messages go out as frame 203, without a sign.
		send(203, null, json.toString());
	}

	/** The next message of the command from the server (not an echo of its own), waiting for it. */
	public JsonObject waitFor(final String cmd) throws Exception {
		AppTestCase.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return next(cmd) != null;
			}
		});
		// Only this thread marks frames as seen, so this finds the same frame the wait found.
		JsonObject json = next(cmd);
		seen.add(json);
		return json;
	}

	private JsonObject next(String cmd) {
		synchronized (received) {
			for (JsonObject json : received) {
				// seen.contains compares JSON by content, so a frame equal to one already seen is
				// skipped too.
				if (cmd.equals(json.get("cmd").getAsString()) && !seen.contains(json)
						&& !(json.has("mymsgid") && json.get("mymsgid").getAsLong() != 0)) {
					return json;
				}
			}
		}
		return null;
	}
}
