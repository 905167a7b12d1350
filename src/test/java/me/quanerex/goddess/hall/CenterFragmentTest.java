/*
 * Tests the user-centre tab of a logged-in user whose store record is changed after login, so that
 * what the tab shows must come from a fresh server reply. It then checks that each entry starts
 * the expected screen, binds and unbinds Sina Weibo through the SDK's test hooks, and logs out.
 * The open helper consumes one started intent per click and checks its class, and confirm taps an
 * entry, accepts its dialog and lets the main looper run.
 */
package me.quanerex.goddess.hall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.LoginActivity;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.cost.CostActivity;
import me.quanerex.goddess.dynamic.DynamicPersonActivity;
import me.quanerex.goddess.person.ModifyInfoActivity;
import me.quanerex.goddess.release.PhotoListActivity;
import me.quanerex.goddess.setting.MoreActivity;
import stubserver.Store;

/** The user centre: the user's data from the server, its entries, Weibo binding, log out. */
public class CenterFragmentTest extends AppTestCase {

	@Test
	public void showsTheUserOpensItsEntriesBindsWeiboAndLogsOut() throws Exception {
		final MainActivity main = login("13805040001");
		Map<String, Object> user = Store.users.get(Store.phones.get("13805040001"));
		// Changed after login, so the name and balance shown can only come from the refresh made
		// when the tab opens.
		user.put("nickname", "新名字");
		user.put("coin", 30);
		main.findViewById(R.id.main_tab_center).performClick();
		// Runs the posted fragment work so the tab's views exist before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		final View center = main.findViewById(R.id.main_fragment_layout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "新名字".equals(text(center, R.id.name));
			}
		});
		assertEquals("ID:" + user.get("uid"), text(center, R.id.accoutid));
		// A balance of 30 coins is shown as the text below.
		assertEquals("余额：30金币", text(center, R.id.number));
		// The refresh also replaces the application's cached user.
		assertEquals("新名字", GoddessPlanApplication.getApplication().getUserInformation().getNickname());

		// 各个入口
		assertEquals(String.valueOf(user.get("uid")), open(main, R.id.gocenterlayout, DynamicPersonActivity.class)
				.getStringExtra("otheruid"));
		// Each open call takes the intent its click started, so every entry is checked on its own
		// intent.
		open(main, R.id.costlayout, CostActivity.class);
		open(main, R.id.editdata, ModifyInfoActivity.class);
		open(main, R.id.otherlayout, MoreActivity.class);
		main.findViewById(R.id.mydynamic).performClick();
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menulist);
		// Position 1 of the menu that the dynamic entry shows starts the photo list.
		menu.performItemClick(null, 1, 1);
		assertEquals(PhotoListActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// 绑定新浪微博：没有登录微博时什么也不做；登录后绑定，再解除
		SsoHandler.resetForTest();
		// With no token queued, the bind request does nothing and the label stays unbound.
		confirm(main, R.id.sina_bind_rl);
		assertEquals("未绑定", text(center, R.id.sina_bind_tv));
		// The queued token makes the next authorization succeed with uid 5550001, which ends the
		// stored Weibo address.
		SsoHandler.queueTokenForTest("5550001", "token", 3600);
		confirm(main, R.id.sina_bind_rl);
		waitForToast("绑定成功");
		assertEquals("已绑定", text(center, R.id.sina_bind_tv));
		assertTrue(((String) user.get("weibo_url")).endsWith("/5550001"));
		assertEquals(user.get("weibo_url"), GoddessPlanApplication.getApplication().getUserInformation().getWeibo_url());
		// Confirming again while bound unbinds, which sets the stored address to an empty string.
		confirm(main, R.id.sina_bind_rl);
		waitForToast("已解除绑定");
		assertEquals("未绑定", text(center, R.id.sina_bind_tv));
		assertEquals("", user.get("weibo_url"));

		// 退出登录
		confirm(main, R.id.exit_login_ll);
		// Logging out finishes the main screen, clears the cached user and starts the login
		// screen.
		assertTrue(main.isFinishing());
		assertNull(GoddessPlanApplication.getApplication().getUserInformation());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Clicks the entry, then takes the intent it started, checks its class and returns it so the
	 * caller can check extras.
	 */
	private static Intent open(MainActivity main, int entry, Class<?> type) {
		main.findViewById(entry).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps the entry and the red button of the dialog it shows. */
	private static void confirm(MainActivity main, int entry) {
		main.findViewById(entry).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// In these dialogs the confirming action is the negative button.
		dialog.findViewById(R.id.d_dialog_negative).performClick();
		// Lets the work the click posted run before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
