/*
 * Tests gifts in a one-to-one chat against the stub server, with the other side played by a
 * ChatMember that sends and receives messages. Each test sets the gift version before login so the
 * update check finds a gift pack, waits for the pack to be unpacked, then opens the chat. The
 * first test sends a 100-coin rose, checks the message, the other side's copy and the balance,
 * then shows the recharge prompt when the balance is too low. The second takes a received gift and
 * then checks the sender's view once the other side has taken a sent gift. The shared gift version
 * is reset after every test.
 */
package me.quanerex.goddess.gift;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.Callable;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.chat.ChatActivity;
import me.quanerex.goddess.chat.ChatMember;
import me.quanerex.goddess.chat.ChatTestCase;
import me.quanerex.goddess.cost.CostActivity;
import me.quanerex.goddess.download.UtilPreferences;
import stubserver.Api;
import stubserver.GiftApi;
import stubserver.Store;

/** Gifts in a private chat: the gift pack of the update check, sending, taking, the state. */
public class GiftTest extends ChatTestCase {

	@After
	public void resetVersion() {
		// The gift version is static and read by the stub server, so leaving it at 1 would
		// announce a gift pack to later tests.
		Api.giftVersion = 0;
	}

	@Test
	public void aSentGiftShowsInTheChatAndTooFewCoinsOfferTheRecharge() throws Exception {
		ChatMember other = new ChatMember("13810000012", "小红");
		int me = user("13810000011", "小明");
		friends(other.uid, me);
		// 150 coins pays for one rose at 100 but not a second: 150 - 100 = 50, which is below the
		// price and leads to the recharge dialog further down.
		Store.users.get(me).put("coin", 150);
		// The other member's greeting makes the chat exist before login and becomes message 0, so
		// the gift sent below is message 1.
		other.say("tuid", me, "你好");
		ChatActivity chat = privateChat("13810000011");

		// 礼物包里的第一个礼物
		final SendGiftActivity send = openGift(chat);
		assertEquals("玫瑰", text(send.getWindow().getDecorView(), R.id.giftname));
		assertEquals("100", text(send.getWindow().getDecorView(), R.id.giftprice));
		send.findViewById(R.id.sendgift).performClick();
		// The other member receives the gift as a user message whose style is 9 and whose uid is
		// the sender.
		JsonObject got = other.waitFor("USER_MSG");
		assertEquals(9, got.get("style").getAsInt());
		assertEquals(me, got.get("uid").getAsInt());
		waitFor(finishing(send));
		ListView messages = (ListView) chat.findViewById(R.id.chat_content_list);
		assertEquals(2, messages.getAdapter().getCount());
		assertEquals("送你一个礼物：玫瑰", text(messages.getAdapter().getView(1, null, messages), R.id.right_gift_welcome_tv));
		// The balance drops from 150 to 50 after the one rose.
		assertEquals(50, Store.users.get(me).get("coin"));

		// 金币不够时提示去充值
		final SendGiftActivity again = openGift(chat);
		again.findViewById(R.id.sendgift).performClick();
		// The refusal comes back from the server, so the test waits for a dialog that is showing.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("余额不足，是否前往充值", text(dialog.getWindow().getDecorView(), R.id.d_dialog_message));
		dialog.findViewById(R.id.d_dialog_positive).performClick();
		assertEquals(CostActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// The failed send leaves the balance at 50.
		assertEquals(50, Store.users.get(me).get("coin"));
	}

	@Test
	public void theReceiverTakesAGiftAndTheSenderSeesItTaken() throws Exception {
		ChatMember other = new ChatMember("13810000022", "小红");
		int me = user("13810000021", "小明");
		friends(other.uid, me);
		Store.users.get(other.uid).put("coin", 100);
		Store.users.get(me).put("coin", 100);
		// The gift is created in the stub server before login, so the chat opens with it as
		// message 0 on the received, left-hand side.
		GiftApi.sendGift(other.uid, me, 1, 1);
		ChatActivity chat = privateChat("13810000021");
		ListView messages = (ListView) chat.findViewById(R.id.chat_content_list);

		// 点收到的礼物，领取，看礼物信息
		messages.getAdapter().getView(0, null, messages).findViewById(R.id.left_gift_rl).performClick();
		ReceiveGiftActivity receive = next(chat, ReceiveGiftActivity.class);
		// Taking the gift sends a thank-you to the sender and then leads on to a gift information
		// screen.
		receive.findViewById(R.id.receive_gift_img).performClick();
		assertEquals("我收下了你的玫瑰，谢谢", other.waitFor("USER_MSG").get("msg").getAsString());
		waitFor(finishing(receive));
		final SendGiftActivity info = next(receive, SendGiftActivity.class);
		// The information screen fills its texts from a server reply, so the test waits until the
		// tips text is not empty.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(info.getWindow().getDecorView(), R.id.recevetips).length() > 0;
			}
		});
		assertEquals("收到了\"玫瑰\"", text(info.getWindow().getDecorView(), R.id.receviename));
		assertEquals("价值100金币", text(info.getWindow().getDecorView(), R.id.recevetips));
		assertEquals("我收下了你的玫瑰，谢谢", text(messages.getAdapter().getView(1, null, messages), R.id.right_gift_welcome_tv));
		// Every gift stored for this user as receiver must now have status 1.
		for (Map<String, Object> gift : GiftApi.gifts.values()) {
			if (gift.get("other_uid").equals(me)) {
				assertEquals(1, gift.get("status"));
			}
		}

		// 送出的礼物被对方领取后，送礼的人点开看到已被领取
		SendGiftActivity send = openGift(chat);
		send.findViewById(R.id.sendgift).performClick();
		// The message's remark field is itself a JSON string; its goto_info.id is the gift id the
		// other side needs to take the gift.
		JsonObject remark = JsonParser.parseString(other.waitFor("USER_MSG").get("remark").getAsString()).getAsJsonObject();
		waitFor(finishing(send));
		// The other side takes the gift straight through the stub API, with no second app running.
		GiftApi.receiveGift(other.uid, remark.getAsJsonObject("goto_info").get("id").getAsInt());
		// The gift just sent is the chat's last row.
		int last = messages.getAdapter().getCount() - 1;
		messages.getAdapter().getView(last, null, messages).findViewById(R.id.right_gift_rl).performClick();
		final SendGiftActivity state = next(chat, SendGiftActivity.class);
		waitFor(new Callable<Boolean>() {
			// The taken state appears only after a server reply, so the test waits for that text.
			public Boolean call() {
				return "礼物已被领取".equals(text(state.getWindow().getDecorView(), R.id.sendgfitstate));
			}
		});
		assertEquals(View.VISIBLE, state.findViewById(R.id.sendgfitstate).getVisibility());
	}

	/** Logs in once the gift pack is announced, waits for it, and opens the one private chat. */
	private static ChatActivity privateChat(String phone) throws Exception {
		// Set before login so that the update check made while logging in sees a gift pack.
		Api.giftVersion = 1;
		MainActivity main = login(phone);
		// The gift screen needs the unpacked pack, so the chat is opened only once the unpack flag
		// is set.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UtilPreferences.getInstance().isUnzipGift();
			}
		});
		return openRoom(main, chatList(main, 1), 0);
	}

	/** The gift of the chat's fold menu. */
	private static SendGiftActivity openGift(ChatActivity chat) throws Exception {
		chat.findViewById(R.id.img_unfold).performClick();
		chat.findViewById(R.id.addsigal_part_gift_4).performClick();
		return next(chat, SendGiftActivity.class);
	}

	/**
	 * Shared condition for waitFor that holds once the given activity is finishing.
	 */
	private static Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}
}
