/*
 * Tests inviting a friend into a party chat. The stub server holds the user's party with one other
 * member and a friend outside it. The user opens the room, goes through the party screen to its
 * invite button, picks the friend and submits. The friend's socket must receive JOIN_GROUP with
 * the party's gid and name, and the server's member list must then contain the friend.
 */
package me.quanerex.goddess.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.concurrent.Callable;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.party.PartyConditionActivity;
import stubserver.PartyApi;

public class AddGroupRemenberActivityTest extends ChatTestCase {

	@Test
	public void inviteAFriendFromTheMemberPicker() throws Exception {
		int me = user("13806000051", "小明");
		ChatMember friend = new ChatMember("13806000052", "小红");
		ChatMember guest = new ChatMember("13806000053", "小刚");
		friends(me, friend.uid);
		final int gid = PartyApi.newParty(me, "读书会", "").gid;
		members(gid).add(guest.uid);
		guest.say("groupid", gid, "大家好");
		MainActivity main = login("13806000051");
		ChatActivity chat = openRoom(main, chatList(main, 1), 0);

		chat.findViewById(R.id.chat_title_set_img).performClick();
		final PartyConditionActivity party = next(chat, PartyConditionActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A null view and a hidden view both keep the wait going, since the invite button
				// shows only after the party screen fills in.
				return party.findViewById(R.id.invatefriend) != null && party.findViewById(R.id.invatefriend).isShown();
			}
		});
		party.findViewById(R.id.invatefriend).performClick();
		final AddGroupRemenberActivity picker = next(party, AddGroupRemenberActivity.class);
		later(600);
		final ListView list = (ListView) picker.findViewById(R.id.listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});
		assertEquals("小红", text(list.getAdapter().getView(0, null, list), R.id.name));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// After the pick, the title counts 3 of 100: the user, the guest already in the party, and
		// the chosen friend.
		assertEquals("添加群成员(3/100)", text(picker.getWindow().getDecorView(), R.id.titlename));
		picker.findViewById(R.id.submit).performClick();
		JsonObject join = friend.waitFor("JOIN_GROUP");
		assertEquals(gid, join.get("gid").getAsInt());
		assertEquals("读书会", join.getAsJsonObject("data").get("name").getAsString());
		assertTrue(members(gid).contains(friend.uid));
		waitForToast("邀请成功");
		assertTrue(picker.isFinishing());
	}
}
