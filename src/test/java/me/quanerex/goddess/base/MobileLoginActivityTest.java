/*
 * Exercises the phone login screen against the stub server. A wrong password toasts an error. An
 * unknown number offers registration through a dialog and carries the number over. The right
 * password finishes the screen and opens MainActivity with the server's nickname loaded.
 */
package me.quanerex.goddess.base;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;

import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import stubserver.Store;

/** Logging in with a phone number and its password. */
public class MobileLoginActivityTest extends AppTestCase {

	@Test
	public void aNumberLogsInWithItsPassword() throws Exception {
		Store.newUser("13804000010", "123456", "登录");
		LoginActivity start = startApp();
		start.findViewById(R.id.login_btn).performClick();
		final MobileLoginActivity login = next(start, MobileLoginActivity.class);
		type(login, R.id.mobile_login_phone_et, "13804000010");
		// The account was created with 123456, so this password is wrong on purpose.
		type(login, R.id.mobile_login_password_et, "654321");
		login.findViewById(R.id.mobile_login_btn).performClick();
		waitForToast("密码错误");

		// 没有注册的号码：确定后去注册，带着号码
		type(login, R.id.mobile_login_phone_et, "13804000011");
		login.findViewById(R.id.mobile_login_btn).performClick();
		NewRegisterActivityTest.clickDialog("该号码还没有注册，是否现在注册？");
		NewRegisterActivity reg = next(login, NewRegisterActivity.class);
		assertEquals("13804000011", text(reg.getWindow().getDecorView(), R.id.mobile));

		// 选中几个字一起删掉
		EditText phone = (EditText) login.findViewById(R.id.mobile_login_phone_et);
		// The field still holds 13804000011. Deleting positions 7 up to 11 removes its last four
		// digits in one step and leaves 1380400.
		phone.getText().delete(7, 11);
		assertEquals("1380400", phone.getText().toString());

		type(login, R.id.mobile_login_phone_et, "13804000010");
		type(login, R.id.mobile_login_password_et, "123456");
		login.findViewById(R.id.mobile_login_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		next(login, MainActivity.class);
		assertEquals("登录", GoddessPlanApplication.getApplication().getUserInformation().getNickname());
	}
}
