/*
 * Opens the change-password screen from the settings, whose entry is visible for this mobile
 * login. It checks two refusals shown as toasts: a new password equal to the old one, and a repeat
 * that differs from the new one. It then makes a successful change, which shows a custom-view
 * toast, stores abc123 for the user in the stub store, and lets the screen finish after three
 * seconds of main-looper time.
 */
package me.quanerex.goddess.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import stubserver.Store;

/** Changing the password from the settings, which show the entry for mobile logins. */
public class AlterPasswordActivityTest extends AppTestCase {

	@Test
	public void thePasswordIsChangedFromTheSettings() throws Exception {
		MainActivity main = login("13804000030");
		main.findViewById(R.id.main_tab_center).performClick();
		// Runs the main looper's pending tasks after the tab switch, before the settings entry is
		// tapped.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.otherlayout).performClick();
		MoreActivity more = next(main, MoreActivity.class);
		assertEquals(View.VISIBLE, more.findViewById(R.id.alterpasswordlayout).getVisibility());
		more.findViewById(R.id.alterpasswordlayout).performClick();
		final AlterPasswordActivity alter = next(more, AlterPasswordActivity.class);

		type(alter, R.id.oldpassword, "123456");
		type(alter, R.id.newpassword, "123456");
		type(alter, R.id.againpassword, "123456");
		alter.findViewById(R.id.righttv).performClick();
		assertEquals("新密码不能跟旧密码相同", ShadowToast.getTextOfLatestToast());
		type(alter, R.id.newpassword, "abc123");
		type(alter, R.id.againpassword, "abc124");
		alter.findViewById(R.id.righttv).performClick();
		assertEquals("重新输入密码与新密码不一致", ShadowToast.getTextOfLatestToast());

		type(alter, R.id.againpassword, "abc123");
		alter.findViewById(R.id.righttv).performClick();
		// The success toast appears only after the request completes.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null;
			}
		});
		ViewGroup tip = (ViewGroup) ShadowToast.getLatestToast().getView();
		// The success toast has a custom view, and its text is the second child.
		assertEquals("修改成功", ((TextView) tip.getChildAt(1)).getText().toString());
		assertEquals("abc123", Store.passwords.get(Store.phones.get("13804000030")));
		// Advances the main looper by three seconds so that delayed tasks run, after which the
		// screen is finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(alter.isFinishing());
	}
}
