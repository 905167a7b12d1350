package me.quanerex.goddess.chat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.net.tcp.ChatTCPSocket;
import me.quanerex.goddess.observer.MessageObserver;
import stubserver.DynamicApi;
import stubserver.Store;

/**
 * Chat tests: the user of the app and a second member on its own connection, the chat list and
 * its rooms. The app's chat connection is closed after each test.
 */
public abstract class ChatTestCase extends AppTestCase {

	@After
	public void closeChat() {
		// The client is null when the test never logged in.
		ChatTCPSocket socket = GoddessPlanApplication.getApplication().getChat_tcp_client();
		if (socket != null) {
			socket.stop();
		}
		// the screens of this test stay alive: they hear no later test's messages
		MessageObserver.getInstance().unregisterAllObserver();
	}

	/** A user of the app with its personal data, made on the server; returns its uid. */
	public static int user(String phone, String nickname) {
		return (Integer) Store.newUser(phone, "123456", nickname).get("uid");
	}

	/** The two users follow each other on the server: friends, whose private chats show singly. */
	public static void friends(int a, int b) {
		// Friendship is following in both directions, so each user is added to the other's set.
		for (int[] pair : new int[][] { { a, b }, { b, a } }) {
			// A user's set is made on its first follow.
			if (!DynamicApi.attentions.containsKey(pair[0])) {
				DynamicApi.attentions.put(pair[0], new HashSet<Integer>());
			}
			DynamicApi.attentions.get(pair[0]).add(pair[1]);
		}
	}

	/** A group of the master with the members; returns its id. */
	public static int group(String name, int master, int... members) {
		int gid = (Integer) Store.newGroup(master, name).get("groupid");
		for (int uid : members) {
			members(gid).add(uid);
		}
		return gid;
	}

	/** The members of the group on the server. */
	@SuppressWarnings("unchecked")
	static List<Integer> members(int gid) {
		return (List<Integer>) Store.groups.get(gid).get("members");
	}

	/** Opens the chat tab of the main screen and waits for its list to show the rooms. */
	public static ListView chatList(final MainActivity main, final int rooms) throws Exception {
		main.findViewById(R.id.main_tab_chat).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) main.findViewById(R.id.chat_content_list);
				// The list is null until the chat tab is built. The count must match exactly, so a
				// wait for one room does not pass at zero.
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() == rooms;
			}
		});
		return (ListView) main.findViewById(R.id.chat_content_list);
	}

	/** The row of the list at the position, as the list shows it. */
	static View row(ListView list, int position) {
		// A fresh view with no convertView, so what is read never depends on recycled rows.
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps a room of the chat list and returns the chat it opens, its history loaded. */
	public static ChatActivity openRoom(MainActivity main, ListView list, int position) throws Exception {
		list.performItemClick(row(list, position), position, position);
		final ChatActivity chat = next(main, ChatActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is set once the room's history has loaded.
				return ((ListView) chat.findViewById(R.id.chat_content_list)).getAdapter() != null;
			}
		});
		return chat;
	}

	/** Lets the app's main looper run the delayed work of the given time (reconnects, players). */
	public static void later(long millis) {
		// idleFor moves the main looper's clock ahead and runs every task due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
