/*
 * Tests the chat list tab against the stub HTTP and chat servers. It covers room rows with their
 * last message and unread counts, deleting a room, and the contacts page. It also covers offline
 * messages delivered and confirmed on the next login, the warning bar and reconnects after a
 * dropped socket, and logout on close code 499. Finally it checks that rooms survive a restart and
 * that strangers are grouped into one row. Each test seeds users, friendships, groups and messages
 * on the server before logging in. position scans adapter rows by name, so no row order is
 * assumed.
 */
package me.quanerex.goddess.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.Callable;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.LoginActivity;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.bean.common.MsgBean;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.hall.HallActivity;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshWebView;
import me.quanerex.goddess.setting.CheckNetActivity;
import me.quanerex.goddess.util.Consts;
import stubserver.ChatServer;

public class ChatListFragmentTest extends ChatTestCase {

	@Test
	public void theListShowsRoomsWithUnreadCountsDeletesOneAndOpensTheContacts() throws Exception {
		ChatMember other = new ChatMember("13806000002", "小红");
		int me = user("13806000001", "小明");
		friends(other.uid, me);
		int gid = group("周末聚会", other.uid, me);
		other.say("groupid", gid, "大家好");
		other.say("groupid", gid, "在吗");
		other.say("tuid", me, "悄悄话");
		final MainActivity main = login("13806000001");
		final ListView list = chatList(main, 2);
		// Rows fill in after login, so the test waits for the private room before reading any row.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return position(list, "小红") >= 0;
			}
		});
		View private_ = row(list, position(list, "小红"));
		assertEquals("悄悄话", text(private_, R.id.chat_list_item_msg_tv));
		// One private message and two group messages give unread counts of 1 and 2, and the tab
		// badge shows their sum, 3.
		assertEquals("1", text(private_, R.id.chat_list_item_unread_tv));
		int groupRow = position(list, "周末聚会");
		assertEquals("在吗", text(row(list, groupRow), R.id.chat_list_item_msg_tv));
		assertEquals("2", text(row(list, groupRow), R.id.chat_list_item_unread_tv));
		assertEquals("3", text(main.getWindow().getDecorView(), R.id.main_tab_unread_tv));

		// 长按删除群聊的对话
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, groupRow), groupRow, groupRow);
		// d_dialog_negative confirms the delete. Afterwards one row is left, the count of stored
		// messages under PU_ plus the gid is zero, and the badge drops from 3 to 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.d_dialog_negative).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("小红", text(row(list, 0), R.id.chat_list_item_name_tv));
		assertEquals(0, DBHelper.getInstance().selectChatMsgCount("PU_" + gid));
		assertEquals("1", text(main.getWindow().getDecorView(), R.id.main_tab_unread_tv));

		// 联系人打开通讯录页
		main.findViewById(R.id.chat_title_set_textview).performClick();
		Intent contacts = shadowOf(main).getNextStartedActivity();
		assertEquals(HallActivity.class.getName(), contacts.getComponent().getClassName());
		// The contacts page is HallActivity loading the API_CONTACTS URL into its web view.
		assertEquals(Consts.API_CONTACTS, contacts.getStringExtra("url"));
		// 同在两个群的人只列一次
		group("读书会", other.uid, me);
		HallActivity hall = Robolectric.buildActivity(HallActivity.class, contacts).setup().get();
		WebView page = ((PullToRefreshWebView) hall.findViewById(R.id.loading)).getRefreshableView();
		// Splitting the page on the name gives two pieces when the name appears once, even though
		// she now shares two groups with the user.
		assertEquals(2, new String(ChatActivityTest.download(shadowOf(page).getLastLoadedUrl()), "UTF-8").split("小红").length);
	}

	@Test
	public void aMessageSentWhileOfflineShowsAfterTheNextLoginAndIsConfirmed() throws Exception {
		ChatMember other = new ChatMember("13806000072", "小红");
		final int me = user("13806000071", "小明");
		friends(other.uid, me);
		int gid = group("离线群", other.uid, me);
		// Leaving the main screen and waiting until the server sees the user offline makes the
		// next message an offline one.
		login("13806000071").onBackPressed();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ChatServer.isOnline(me);
			}
		});
		other.say("groupid", gid, "明天见");
		LoginActivity start = startApp();
		MainActivity main = next(start, MainActivity.class);
		final ListView list = chatList(main, 1);
		assertEquals("明天见", text(row(list, 0), R.id.chat_list_item_msg_tv));
		ChatActivity chat = openRoom(main, list, 0);
		ListView messages = (ListView) chat.findViewById(R.id.chat_content_list);
		assertEquals("明天见", text(messages.getAdapter().getView(0, null, messages), R.id.left_common_msg_tv));
		// The last message the chat server stored is the one sent while offline. The wait needs a
		// confirm from this user that carries its msgid.
		final Map<String, Object> sent = ChatServer.messages.get(ChatServer.messages.size() - 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Map<String, Object> c : ChatServer.confirms) {
					// The confirm holds msg_id as a string, so the stored msgid is converted
					// before the comparison.
					if (c.get("uid").equals(me) && c.get("msg_id").equals(String.valueOf(sent.get("msgid")))) {
						return true;
					}
				}
				return false;
			}
		});

		// 她在线时第一次私聊（资料已在本地）：对话有她的名字，她是朋友，不在陌生人里
		final int friend = other.uid;
		// Her friend record must reach the local database first, so the private row can take her
		// name from it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DBHelper.getInstance().selectFriendByUid(friend) != null;
			}
		});
		chat.onBackPressed();
		other.say("tuid", me, "私聊你一下");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		// With two rows, the private room is whichever row does not hold 离线群. If the group is at 0
		// this reads row 1, and the other way round.
		View private_ = row(list, 1 - position(list, "离线群"));
		assertEquals("小红", text(private_, R.id.chat_list_item_name_tv));
		assertEquals("私聊你一下", text(private_, R.id.chat_list_item_msg_tv));
	}

	@Test
	public void aDroppedConnectionShowsAndReconnectsAndACloseLogsOut() throws Exception {
		final int me = user("13806000081", "小明");
		final MainActivity main = login("13806000081");
		chatList(main, 0);
		final View bar = main.findViewById(R.id.check_net_layout);
		// The title reads 消息 only while connected, as opposed to the 消息(未连接) checked below.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ChatServer.isOnline(me) && "消息".equals(text(main.getWindow().getDecorView(), R.id.chat_title_room));
			}
		});
		assertEquals(View.GONE, bar.getVisibility());

		// 连接断开：提示条出现，点开检查网络；5 秒后重连
		ChatServer.drop(me);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return bar.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("消息(未连接)", text(main.getWindow().getDecorView(), R.id.chat_title_room));
		assertEquals("无法连接到服务器，请检查网络设置", text(bar, R.id.check_net_title_textview));
		bar.performClick();
		next(main, CheckNetActivity.class);
		// Just short of the five seconds, the user must still be offline. Each following poll
		// calls later(100) until the socket is back and the bar is gone.
		later(4900);
		assertTrue(!ChatServer.isOnline(me));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				later(100);
				return ChatServer.isOnline(me) && bar.getVisibility() == View.GONE;
			}
		});

		// 未知的关闭码：提示后重连
		ChatServer.close(me, 503);
		// The toast includes the close code, 503 here, and the app then reconnects without any
		// user action.
		waitForToast("聊天服务未知错误,努力重试(503)...");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				later(100);
				return ChatServer.isOnline(me);
			}
		});

		// 在别处登录（S_CLOSE 499）：提示后回到登录页
		ChatServer.close(me, 499);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertEquals("你的账号已在另一台设备上登录，请重新登录",
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.d_dialog_message));
		// The user is cleared while the dialog is still open, before its button is pressed.
		assertNull(GoddessPlanApplication.getApplication().getUserInformation());
		ShadowDialog.getLatestDialog().findViewById(R.id.d_dialog_positive).performClick();
		Intent again = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
		// Five seconds on, the user is still offline, so no reconnect follows a 499 close.
		later(5000);
		assertTrue(!ChatServer.isOnline(me));
	}

	@Test
	public void messagesAndRoomsStayInTheDatabaseAcrossARestart() throws Exception {
		ChatMember other = new ChatMember("13806000092", "小红");
		int gid = group("早安群", other.uid, user("13806000091", "小明"));
		other.say("groupid", gid, "早");
		MainActivity main = login("13806000091");
		ChatActivity chat = openRoom(main, chatList(main, 1), 0);
		chat.findViewById(R.id.msg_body).performClick();
		type(chat, R.id.msg_body, "早上好");
		chat.findViewById(R.id.img_send_speak_gift).performClick();
		other.waitFor("GROUP_MSG");
		final ListView sent = (ListView) chat.findViewById(R.id.chat_content_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The test waits for getSend() on the user's own message to become 1 before
				// leaving, so the copy kept across the restart is in that state.
				return ((MsgBean) sent.getAdapter().getItem(1)).getSend() == 1;
			}
		});
		chat.onBackPressed();
		main.onBackPressed();

		// 重新启动应用：聊天室和消息从数据库取回
		GoddessPlanApplication app = GoddessPlanApplication.getApplication();
		app.setUserInformation(null);
		// Clearing the user and running onCreate again mimics a new process, so rooms and messages
		// can only come from the database.
		app.onCreate();
		main = next(startApp(), MainActivity.class);
		ListView list = chatList(main, 1);
		assertEquals("早安群", text(row(list, 0), R.id.chat_list_item_name_tv));
		assertEquals("早上好", text(row(list, 0), R.id.chat_list_item_msg_tv));
		ListView messages = (ListView) openRoom(main, list, 0).findViewById(R.id.chat_content_list);
		// Two messages return: the friend's 早 at position 0, and the user's own at 1, whose
		// loading image stays invisible.
		assertEquals(2, messages.getAdapter().getCount());
		assertEquals("早", text(messages.getAdapter().getView(0, null, messages), R.id.left_common_msg_tv));
		View mine = messages.getAdapter().getView(1, null, messages);
		assertEquals("早上好", text(mine, R.id.right_common_msg_tv));
		assertEquals(View.INVISIBLE, mine.findViewById(R.id.right_common_loading_img).getVisibility());
	}

	@Test
	public void chatsWithStrangersShowAsOneRowThatListsThem() throws Exception {
		int me = user("13806000111", "小明");
		// Two people who are not the user's friends each send one private message before the
		// login.
		new ChatMember("13806000112", "路人甲").say("tuid", me, "你好");
		new ChatMember("13806000113", "路人乙").say("tuid", me, "在吗");
		MainActivity main = login("13806000111");
		final ListView list = chatList(main, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "陌生人".equals(text(row(list, 0), R.id.chat_list_item_name_tv));
			}
		});
		// Both are folded into one 陌生人 row, with an unread count of 2: one per stranger's message.
		assertEquals("2", text(row(list, 0), R.id.chat_list_item_unread_tv));
		list.performItemClick(row(list, 0), 0, 0);
		// Tapping that row opens StrangerChatActivity, which lists each stranger once.
		ListView strangers = (ListView) next(main, StrangerChatActivity.class).findViewById(R.id.chat_content_list);
		assertEquals(2, strangers.getAdapter().getCount());
		assertTrue(position(strangers, "路人甲") >= 0 && position(strangers, "路人乙") >= 0);
	}

	/** The position of the room of that name in the list, or -1. */
	static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(text(row(list, i), R.id.chat_list_item_name_tv))) {
				return i;
			}
		}
		return -1;
	}
}
