/*
 * Runs two group red-packet flows against the stub server. In the first, a member with 1500 coins
 * opens the send screen from the chat's fold menu. Empty, too small and too large amounts are
 * refused, 2000 coins leads to the top-up screen, and 1000 coins reaches the other member as a
 * GROUP_MSG and lowers the balance in both the store and the app. In the second, the other
 * member's 1000-coin bonus is opened once for 500 coins. A second open shows the grabbed state
 * without paying again, and the help link opens the help screen.
 */
package me.quanerex.goddess.redbag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.chat.ChatActivity;
import me.quanerex.goddess.chat.ChatMember;
import me.quanerex.goddess.chat.ChatTestCase;
import me.quanerex.goddess.cost.CostActivity;
import me.quanerex.goddess.setting.HelpActivity;
import stubserver.GiftApi;
import stubserver.Store;

/** Red packets of a group: sending one from the chat's fold menu, and opening one. */
public class RedbagTest extends ChatTestCase {

	@Test
	public void aRedPacketIsCheckedPaidForAndReachesTheGroup() throws Exception {
		ChatMember other = new ChatMember("13810000032", "小红");
		int me = user("13810000031", "小明");
		int gid = group("红包群", other.uid, me);
		// The balance is set to 1500 so that the send screen's top counter can be checked and 2000
		// exceeds it.
		Store.users.get(me).put("coin", 1500);
		// The other member posts first, so the group already holds one message before the packet
		// is sent.
		other.say("groupid", gid, "发个红包吧");
		MainActivity main = login("13810000031");
		ChatActivity chat = openRoom(main, chatList(main, 1), 0);
		chat.findViewById(R.id.img_unfold).performClick();
		chat.findViewById(R.id.addsigal_part_hongbao_3).performClick();
		final SendRedbagActivity send = next(chat, SendRedbagActivity.class);
		assertEquals("1500", text(send.getWindow().getDecorView(), R.id.send_hongbao_top_money_num_tv));

		// 空的、太小的、太大的金额都不发
		type(send, R.id.send_hongbao_hongbao_money_et, "");
		send.findViewById(R.id.send_hongbao_send_img).performClick();
		assertEquals("您的红包还没有包好哦", ShadowToast.getTextOfLatestToast());
		// 999 is one below the 1000 minimum and 500001 one above the 500000 maximum. Both bounds
		// must give the same toast.
		for (String amount : new String[] { "999", "500001" }) {
			type(send, R.id.send_hongbao_hongbao_money_et, amount);
			send.findViewById(R.id.send_hongbao_send_img).performClick();
			assertEquals("红包的大小在1000~500000金币之间哦", ShadowToast.getTextOfLatestToast());
		}

		// 金币不够时提示去充值
		type(send, R.id.send_hongbao_hongbao_money_et, "2000");
		send.findViewById(R.id.send_hongbao_send_img).performClick();
		// The shortage dialog appears asynchronously, so the poll waits until it is showing and
		// has its message view.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.d_dialog_message) != null;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("你的金币不够发这个红包了", text(dialog.getWindow().getDecorView(), R.id.d_dialog_message));
		dialog.findViewById(R.id.d_dialog_positive).performClick();
		// The dialog's positive button starts CostActivity from the send screen.
		assertEquals(CostActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());

		// 发出的红包到了群里
		type(send, R.id.send_hongbao_hongbao_money_et, "1000");
		send.findViewById(R.id.send_hongbao_send_img).performClick();
		JsonObject got = other.waitFor("GROUP_MSG");
		assertEquals(8, got.get("style").getAsInt());
		assertEquals(4, got.get("goto_type").getAsInt());
		// 1500 − 1000 = 500 coins remain in the store.
		assertEquals(500, Store.users.get(me).get("coin"));
		later(300);
		waitFor(finishing(send));
		final ListView messages = (ListView) chat.findViewById(R.id.chat_content_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The count is two: the other member's earlier message and the packet at index 1.
				return messages.getAdapter().getCount() == 2;
			}
		});
		assertEquals("小明发了一个红包，快来抢", text(messages.getAdapter().getView(1, null, messages), R.id.group_dynamic_top_tv));
		// The app's own user information also reflects the 500 coins, not only the store.
		assertEquals(500, GoddessPlanApplication.getApplication().getUserInformation().getCoin());
	}

	@Test
	public void aMemberOpensARedPacketOnceAndReadsTheHelp() throws Exception {
		ChatMember other = new ChatMember("13810000042", "小红");
		int me = user("13810000041", "小明");
		int gid = group("红包群", other.uid, me);
		// The sender holds exactly the 1000 coins that the bonus sends.
		Store.users.get(other.uid).put("coin", 1000);
		GiftApi.sendBonus(other.uid, gid, 1000);
		MainActivity main = login("13810000041");
		ChatActivity chat = openRoom(main, chatList(main, 1), 0);

		final OpenRedbagActivity open = openRedbag(chat);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "恭喜发财，大吉大利".equals(text(open.getWindow().getDecorView(), R.id.open_hongbao_say_tv));
			}
		});
		assertEquals("小红", text(open.getWindow().getDecorView(), R.id.open_hongbao_name_tv));
		open.findViewById(R.id.open_hongbao_hongbao_rl).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "500".equals(text(open.getWindow().getDecorView(), R.id.open_sucess_money_tv));
			}
		});
		assertEquals(View.VISIBLE, open.findViewById(R.id.open_hongbao_sucess_rl).getVisibility());
		// After the first open, the store and the app both hold 500 coins for this user.
		assertEquals(500, Store.users.get(me).get("coin"));
		assertEquals(500, GoddessPlanApplication.getApplication().getUserInformation().getCoin());

		// 再次打开：已抢过，显示状态和提示
		final OpenRedbagActivity again = openRedbag(chat);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "你已抢到500金币".equals(text(again.getWindow().getDecorView(), R.id.open_hongbao_spec_tv));
			}
		});
		assertEquals(View.VISIBLE, again.findViewById(R.id.open_hongbao_spec_img).getVisibility());
		// A second open leaves the coins at 500, so the packet pays only once.
		assertEquals(500, Store.users.get(me).get("coin"));

		again.findViewById(R.id.send_hongbao_help_tv).performClick();
		HelpActivity help = next(again, HelpActivity.class);
		assertEquals("帮助", text(help.getWindow().getDecorView(), R.id.chat_title_room));
	}

	/** Taps the red packet, the chat's first message. */
	private static OpenRedbagActivity openRedbag(ChatActivity chat) throws Exception {
		ListView messages = (ListView) chat.findViewById(R.id.chat_content_list);
		// Row 0 is built fresh through the adapter and its packet area clicked. This relies on the
		// packet being the chat's first message.
		messages.getAdapter().getView(0, null, messages).findViewById(R.id.group_dynamic_rl).performClick();
		return next(chat, OpenRedbagActivity.class);
	}

	/**
	 * Like finished in the photo browser test, but for any Activity.
	 */
	private static Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}
}
