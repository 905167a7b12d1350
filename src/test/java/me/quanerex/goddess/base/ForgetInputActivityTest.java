/*
 * Walks the forgotten-password flow from the login screen against the stub server. The
 * phone-number input leads to a reset screen that already shows the number and a six-character
 * captcha. A new password then logs the user straight into MainActivity. The test checks the
 * password the server now stores and the nickname loaded into the application.
 */
package me.quanerex.goddess.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import stubserver.Store;

/** A forgotten password: a reset captcha, the new password, and the login with it. */
public class ForgetInputActivityTest extends AppTestCase {

	@Test
	public void aForgottenPasswordIsResetAndTheUserLoggedIn() throws Exception {
		Store.newUser("13804000020", "123456", "忘记");
		LoginActivity start = startApp();
		start.findViewById(R.id.login_btn).performClick();
		MobileLoginActivity login = next(start, MobileLoginActivity.class);
		login.findViewById(R.id.mobile_login_forget_tv).performClick();
		final ForgetInputActivity input = next(login, ForgetInputActivity.class);
		type(input, R.id.forget_input_et, "13804000020");
		input.findViewById(R.id.chat_title_set_textview).performClick();
		// The captcha request goes over HTTP, so the test polls until the input screen has started
		// its next activity. Peeking leaves that intent for next to take.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(input).peekNextStartedActivity() != null;
			}
		});
		final ForgetResetActivity reset = next(input, ForgetResetActivity.class);
		assertEquals("13804000020", text(reset.getWindow().getDecorView(), R.id.tel_num));
		assertEquals(6, text(reset.getWindow().getDecorView(), R.id.testing).length());
		type(reset, R.id.password, "newpw1");
		reset.findViewById(R.id.chat_title_set_img).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reset.isFinishing();
			}
		});
		next(reset, MainActivity.class);
		assertEquals("newpw1", Store.passwords.get(Store.phones.get("13804000020")));
		assertEquals("忘记", GoddessPlanApplication.getApplication().getUserInformation().getNickname());
	}
}
