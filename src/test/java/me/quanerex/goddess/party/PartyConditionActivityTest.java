/*
 * Robolectric tests that drive the party page against a stub server whose in-memory Store holds
 * users and groups. The helpers here build a party straight in Store, then each test logs a user
 * in, opens the page through the nearby tab's search, clicks through it, and checks both the
 * screen and Store. PartyTestCase's helpers do the taps, drags and dialog clicks, and waitFor
 * polls until the asynchronous replies have reached the views. The page and these helpers share
 * Store's group maps, so a member added with join() appears on the page only after the page loads
 * again.
 */
package me.quanerex.goddess.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.bean.common.BigTableInformation;
import me.quanerex.goddess.bean.tcp.receiver.PersonCMDResponse;
import me.quanerex.goddess.chat.AddGroupRemenberActivity;
import me.quanerex.goddess.chat.ChatActivity;
import me.quanerex.goddess.dynamic.DynamicPersonActivity;
import me.quanerex.goddess.person.JuBaoActivity;
import me.quanerex.goddess.view.dialog.LoadingDialog;
import stubserver.PartyApi;
import stubserver.Store;

/**
 * A party's page: its members, joining and quitting, the creator's tools, the header's links. On
 * a tall phone, so that the members' rows show below the page's header.
 */
@Config(qualifiers = "h1600dp")
public class PartyConditionActivityTest extends PartyTestCase {

	/** A party of a new user, with the given new users as its members. */
	private static PartyApi.Party party(String master, String... members) {
		// The uid is cast to Integer because Store's user maps hold Object values. Every party
		// made here has the title "周末烧烤", which the tests later match on the page and in chat
		// intents.
		PartyApi.Party party = PartyApi.newParty((Integer) Store.newUser(master, "123456", "主人").get("uid"),
				"周末烧烤", "");
		// Members join in the order given, so the first phone's user is the first row after the
		// creator.
		for (String phone : members) {
			join(party, phone);
		}
		return party;
	}

	/**
	 * The cast is unchecked because a group is a Map<String, Object>. The list returned is the one
	 * held in Store, so adding to or removing from it changes the server's group directly.
	 */
	@SuppressWarnings("unchecked")
	private static List<Integer> uids(PartyApi.Party party) {
		return (List<Integer>) Store.groups.get(party.gid).get("members");
	}

	private static void join(PartyApi.Party party, String phone) {
		// A phone already in Store keeps its existing user and fields, such as a sex set before
		// joining. A new user gets a nickname built from the phone's digits from index 7 on:
		// "13807000110" gives "用户0110".
		if (!Store.phones.containsKey(phone)) {
			Store.newUser(phone, "123456", "用户" + phone.substring(7));
		}
		// The uid goes straight into the server's member list without any request from the page,
		// so the page only sees it on its next load.
		uids(party).add(Store.phones.get(phone));
	}

	@Test
	public void listsTheMembersAllOfThemFromTheFooterAndReloadsOnPull() throws Exception {
		String[] phones = new String[24];
		for (int i = 0; i < 24; i++) {
			// The phones run from "13807000110" (i = 0) to "13807000133" (i = 23), so with the
			// creator the party has 25 members.
			phones[i] = "138070001" + (10 + i);
		}
		PartyApi.Party party = party("13807000100", phones);
		final PartyConditionActivity page = openParty(partyTab("13807000101"), party.gid);
		final ListView list = members(page);
		// 没有缓存时显示加载框
		boolean loading = false;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The dialog's context wraps the activity, so comparing the base context picks out a
			// loading dialog of this page only.
			loading |= dialog instanceof LoadingDialog && ((ContextWrapper) dialog.getContext()).getBaseContext() == page;
		}
		assertTrue(loading);
		assertEquals("周末烧烤", text(page, R.id.title));
		assertEquals("群成员(25人)", text(page, R.id.joinpeople));
		// 头部、前 20 个成员、"加载更多"
		assertEquals(22, list.getCount());
		// Position 0 is the header, so the creator is at position 1 and carries the "群主" tag.
		assertEquals("主人", text(row(list, 1), R.id.name));
		assertEquals("群主", text(row(list, 1), R.id.addgroup));
		assertEquals("用户0110", text(row(list, 2), R.id.name));

		page.findViewById(R.id.loadmore).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 27 rows are the header, all 25 members and the footer row, which stays in the
				// count while its load-more view is hidden.
				return list.getCount() == 27;
			}
		});
		assertEquals(View.GONE, page.findViewById(R.id.loadmore).getVisibility());

		// 又有人加入，下拉后重新读出
		join(party, "13807000134");
		// The first argument is the view that receives the drags; pullDown scrolls back to the top
		// first, since loading more left the list scrolled.
		pullDown(list, list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "群成员(26人)".equals(text(page, R.id.joinpeople));
			}
		});
	}

	@Test
	public void anotherUserJoinsChatsUnderThePartysNameAndQuitsAfterConfirming() throws Exception {
		// Only the creator is a member, so the viewing user 13807000201 sees the join button
		// rather than chat.
		final PartyApi.Party party = party("13807000200");
		final PartyConditionActivity page = openParty(partyTab("13807000201"), party.gid);
		int uid = Store.phones.get("13807000201");
		// The first click joins the party, after which the page shows a separate "开始聊天" view.
		page.findViewById(R.id.joindiscusse).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.discusse) != null;
			}
		});
		assertEquals("开始聊天", text(page, R.id.discusse));
		assertTrue(uids(party).contains(uid));
		// Subtracting the header and footer leaves the creator and the new member.
		assertEquals(2, members(page).getCount() - 2);
		// 加入时服务器把群告诉了应用：从聚会页开始的群聊一打开就以群名为标题
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				BigTableInformation group = GoddessPlanApplication.getApplication()
						.findBigTableInformationByGroupId(false, party.gid);
				return group != null && group.getGroupName() != null;
			}
		});
		// Now that the user is a member, the same button opens the group chat instead of joining
		// again.
		page.findViewById(R.id.joindiscusse).performClick();
		assertEquals("周末烧烤", text(next(page, ChatActivity.class), R.id.chat_title_room));

		page.findViewById(R.id.menu).performClick();
		// For a member who is not the creator, menu item 0 is quitting, as the confirmation text
		// shows.
		menu(0);
		assertEquals("确定退出这个聚会吗？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.d_dialog_message));
		confirm();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.discusse) == null;
			}
		});
		assertFalse(uids(party).contains(uid));
		assertEquals(1, members(page).getCount() - 2);
		// 服务器把退出告诉了应用：这个群的聊天被锁住
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// No null check is needed here: the earlier wait already proved the group entry
				// exists.
				return GoddessPlanApplication.getApplication().findBigTableInformationByGroupId(false, party.gid)
						.getExitState() == PersonCMDResponse.QUIT_GROUP;
			}
		});
	}

	@Test
	public void theCreatorStarsRemovesBlacklistsMembersAndDismissesTheParty() throws Exception {
		// 创建者发起聚会，三个人加入后下拉刷新
		final PartyConditionActivity page = createParty(partyTab("13807000300"), "读书会");
		PartyApi.Party party = PartyApi.parties.get(page.condition.getGid());
		// She is created with sex 2 before join(), which keeps that field; she lands in row 2 and
		// is the one starred.
		Store.newUser("13807000301", "123456", "女生").put("sex", 2);
		join(party, "13807000301");
		join(party, "13807000302");
		join(party, "13807000303");
		final ListView list = members(page);
		pullDown(list, list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 6 rows are the header, the creator, the three joiners and the footer.
				return list.getCount() == 6;
			}
		});
		int girl = Store.phones.get("13807000301");

		// 设为明星，再取消
		row(list, 2).findViewById(R.id.opeator).performClick();
		// Menu item 2 toggles the star. Setting it takes effect at once, but removing it (below)
		// waits for a confirmation.
		menu(2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(list, 2).findViewById(R.id.star).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(party.stars.contains(girl));
		row(list, 2).findViewById(R.id.opeator).performClick();
		menu(2);
		confirm();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(list, 2).findViewById(R.id.star).getVisibility() == View.GONE;
			}
		});
		assertFalse(party.stars.contains(girl));

		// 移出第三个人，再移出并拉黑第四个人
		row(list, 3).findViewById(R.id.opeator).performClick();
		// Item 0 removes the member. The list drops to 5 rows, and 13807000303 moves up into row
		// 3.
		menu(0);
		confirm();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 5;
			}
		});
		assertFalse(uids(party).contains(Store.phones.get("13807000302")));
		row(list, 3).findViewById(R.id.opeator).performClick();
		// Item 1 removes and blacklists the member; the page reports this only by a toast, so the
		// test waits on the toast.
		menu(1);
		confirm();
		waitForToast("已移出并拉黑");
		assertTrue(party.black.contains(Store.phones.get("13807000303")));
		// Only the creator and the starred member remain.
		assertEquals(2, uids(party).size());

		// 解散
		page.findViewById(R.id.menu).performClick();
		// On the creator's page, menu item 0 dismisses the whole party, while the same position
		// quits for a plain member.
		menu(0);
		confirm();
		waitForToast("聚会已解散");
		assertTrue(page.isFinishing());
		// Dismissing deletes the group from Store, and the page finishes itself.
		assertFalse(Store.groups.containsKey(party.gid));
	}

	@Test
	public void aMemberSwitchesNoticesReportsAndOpensChatInvitesAndAMembersPage() throws Exception {
		// The viewer is already a member, so the chat button opens chat directly instead of
		// joining.
		PartyApi.Party party = party("13807000400", "13807000401");
		final PartyConditionActivity page = openParty(partyTab("13807000401"), party.gid);
		int uid = Store.phones.get("13807000401");
		int master = Store.phones.get("13807000400");

		// Turning notices off adds the user's uid to the party's noticeOff set and swaps the
		// button's icon.
		page.findViewById(R.id.notification).performClick();
		waitForToast("已关闭聚会消息提醒");
		assertTrue(party.noticeOff.contains(uid));
		assertEquals(R.drawable.offstate, shadowOf(((ImageView) page.findViewById(R.id.notification)).getDrawable()).getCreatedFromResId());

		page.findViewById(R.id.menu).performClick();
		menu(1);
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(JuBaoActivity.class.getName(), intent.getComponent().getClassName());
		// The report page is opened with source code 2 and the party's gid as a long extra.
		assertEquals(2, intent.getIntExtra("jubao_src", -1));
		assertEquals(party.gid, intent.getLongExtra("jubao_src_id", 0));

		page.findViewById(R.id.joindiscusse).performClick();
		intent = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(String.valueOf(party.gid), intent.getStringExtra("groupId"));
		assertEquals("周末烧烤", intent.getStringExtra("titleStr"));
		assertFalse(intent.getBooleanExtra("isPrivate", true));

		page.findViewById(R.id.invatefriend).performClick();
		intent = shadowOf(page).getNextStartedActivity();
		assertEquals(AddGroupRemenberActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(String.valueOf(party.gid), intent.getStringExtra("group_id"));
		// Member uids are joined by '|' in member order, creator first.
		assertEquals(master + "|" + uid, intent.getStringExtra("user_ids"));

		// Position 1 is the creator's row, just below the header.
		members(page).performItemClick(row(members(page), 1), 1, 1);
		intent = shadowOf(page).getNextStartedActivity();
		assertEquals(DynamicPersonActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(String.valueOf(master), intent.getStringExtra("otheruid"));
		assertEquals("主人", intent.getStringExtra("person_name"));
	}
}
