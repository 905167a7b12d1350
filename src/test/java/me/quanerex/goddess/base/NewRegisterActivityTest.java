/*
 * Covers registration from the start screen. It checks the phone format, sends an already
 * registered number to login, and tests the captcha screen with its wrong-captcha and
 * password-character checks. It also tests the countdown that controls asking for another captcha.
 * askCaptcha and clickDialog are shared helpers; MobileLoginActivityTest uses clickDialog too.
 */
package me.quanerex.goddess.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.R;
import me.quanerex.goddess.dynamic.PersonDataActivity;
import me.quanerex.goddess.view.dialog.KXDialog;
import stubserver.AccountApi;
import stubserver.Store;

/** Registering a phone number with the captcha that the server sends. */
public class NewRegisterActivityTest extends AppTestCase {

	@Test
	public void aNewNumberIsRegisteredWithItsCaptcha() throws Exception {
		Store.newUser("13804000002", "123456", "已注册");
		LoginActivity start = startApp();
		start.findViewById(R.id.regist_btn).performClick();
		NewRegisterActivity reg = next(start, NewRegisterActivity.class);
		// The toast is read without waiting, which shows that the format check runs on the click
		// itself.
		type(reg, R.id.mobile, "1380400");
		reg.findViewById(R.id.chat_title_set_textview).performClick();
		assertEquals("输入正确的手机格式", ShadowToast.getTextOfLatestToast());

		// 已注册的号码：确定后去登录，带着号码
		type(reg, R.id.mobile, "13804000002");
		reg.findViewById(R.id.chat_title_set_textview).performClick();
		clickDialog("该号码已经注册，是否直接登录？");
		MobileLoginActivity login = next(reg, MobileLoginActivity.class);
		assertEquals("13804000002", text(login.getWindow().getDecorView(), R.id.mobile_login_phone_et));

		final MobileRegisterActivity code = askCaptcha(reg, "13804000001");
		// The stub server's captcha is shown in the testing field, so the real value is read from
		// the screen.
		String captcha = text(code.getWindow().getDecorView(), R.id.testing);
		assertEquals(6, captcha.length());
		type(code, R.id.testing, "000000");
		type(code, R.id.password, "abc123");
		code.findViewById(R.id.chat_title_set_textview).performClick();
		// The wrong captcha is rejected in an HTTP answer, so this toast is waited for rather than
		// read at once.
		waitForToast("验证码错误");
		type(code, R.id.testing, captcha);
		// The captcha is right now, but the underscore fails the character check. That toast is
		// read immediately, so the check runs on the click.
		type(code, R.id.password, "abc_12");
		code.findViewById(R.id.chat_title_set_textview).performClick();
		assertEquals("密码只能输入数字和字母", ShadowToast.getTextOfLatestToast());

		type(code, R.id.password, "abc123");
		code.findViewById(R.id.chat_title_set_textview).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return code.isFinishing();
			}
		});
		next(code, PersonDataActivity.class);
		assertEquals("abc123", Store.passwords.get(Store.phones.get("13804000001")));
	}

	@Test
	public void theCaptchaCanBeAskedAgainAfterItsCountdown() throws Exception {
		// 服务器给的倒计时秒数（平时 60 秒）
		AccountApi.captchaSeconds = 2;
		LoginActivity start = startApp();
		start.findViewById(R.id.regist_btn).performClick();
		MobileRegisterActivity code = askCaptcha(next(start, NewRegisterActivity.class), "13804000003");
		// Reset straight away, so the re-request below gets the usual 60 again, which the check
		// for (59) relies on. The screen already shows its 2.
		AccountApi.captchaSeconds = 60;
		final View screen = code.getWindow().getDecorView();
		final String first = text(screen, R.id.testing);
		assertEquals("重新获取(2)", text(screen, R.id.tryagin));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(screen, R.id.tryagin).equals("重新获取(1)");
			}
		});
		// 倒计时中点击无效，倒计时完才能重新获取
		assertFalse(code.findViewById(R.id.tryagin).performClick());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(screen, R.id.tryagin).equals("获取验证码");
			}
		});
		assertTrue(code.findViewById(R.id.tryagin).performClick());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The second request must bring a different captcha and restart the countdown from
				// 60.
				return !text(screen, R.id.testing).equals(first) && text(screen, R.id.tryagin).equals("重新获取(59)");
			}
		});
	}

	/** Asks the captcha for a new number; the server's captcha is filled in on the next screen. */
	private MobileRegisterActivity askCaptcha(final NewRegisterActivity reg, String phone) throws Exception {
		type(reg, R.id.mobile, phone);
		reg.findViewById(R.id.chat_title_set_textview).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(reg).peekNextStartedActivity() != null;
			}
		});
		return next(reg, MobileRegisterActivity.class);
	}

	/** Waits for the KXDialog with the message and clicks its "确定". */
	static void clickDialog(final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Another kind of dialog, a hidden one, or a different message keeps the wait
				// going, so a dialog left from an earlier step is never clicked.
				return d instanceof KXDialog && d.isShowing()
						&& message.equals(text(d.findViewById(android.R.id.content), R.id.d_dialog_message));
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.d_dialog_negative).performClick();
	}
}
