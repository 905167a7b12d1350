/*
 * Drives a new account from phone login through the personal-data screen to the main screen, then
 * checks what was saved and how the next launch behaves. The account is created in the stub store
 * first, and the returned map is read again at the end to see what the save request wrote. The
 * data screen is checked in order: the back key's confirmation, the two checks on an empty form,
 * an avatar passed through the album and crop results, and the sex choice. The saved user is then
 * reloaded from a fresh application start, which must skip the login screen.
 */
package me.quanerex.goddess.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.LoginActivity;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.base.MobileLoginActivity;
import stubserver.Store;

/** A new user fills in the personal data; the saved user goes straight in at the next start. */
public class PersonDataActivityTest extends AppTestCase {

	@Test
	public void personalDataIsSavedAndKeptForTheNextStart() throws Exception {
		// The returned map is the store's own record for this user, so the assertions after saving
		// read exactly what the server side stored.
		Map<String, Object> user = Store.newUser("13804000040", "123456");
		LoginActivity start = startApp();
		start.findViewById(R.id.login_btn).performClick();
		final MobileLoginActivity login = next(start, MobileLoginActivity.class);
		type(login, R.id.mobile_login_phone_et, "13804000040");
		type(login, R.id.mobile_login_password_et, "123456");
		login.findViewById(R.id.mobile_login_btn).performClick();
		// The next screen is only known once login has finished, so the test waits for that before
		// asking which activity was started.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		final PersonDataActivity data = next(login, PersonDataActivity.class);
		// 返回键先问是否退出，取消后留在本页
		data.onBackPressed();
		// The back key must not close the screen; tapping the dialog's negative button dismisses
		// it and leaves the page in use for the steps below.
		assertFalse(data.isFinishing());
		assertEquals("确认退出？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.d_dialog_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.d_dialog_negative).performClick();

		// The form is checked field by field: with nothing filled in, the save fails on the
		// nickname, and once a nickname is typed it fails on the sex.
		data.findViewById(R.id.rightlayout).performClick();
		assertEquals("请输入您的昵称", ShadowToast.getTextOfLatestToast());
		type(data, R.id.personname, "小美");
		data.findViewById(R.id.rightlayout).performClick();
		assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());

		// 头像：从相册选一张图，裁剪后带回（手机有存储卡）
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		data.findViewById(R.id.personheader).performClick();
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menulist);
		// The item is clicked with a null view, so only the position reaches the listener;
		// position 1 is the entry that starts the album picker.
		menu.performItemClick(null, 1, 1);
		Intent pick = shadowOf(data).getNextStartedActivity();
		// A real 300 by 200 PNG is written to the cache so that the crop screen has an image file
		// to decode from the returned file URI.
		File picture = new File(data.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// No picker runs under Robolectric, so its successful result is delivered by hand to the
		// intent the data screen started.
		shadowOf(data).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		CropImageActivity crop = next(data, CropImageActivity.class);
		crop.findViewById(R.id.chat_title_set_textview).performClick();
		// The crop screen's own result intent goes back to the data screen, which completes the
		// avatar before the save.
		shadowOf(data).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());

		data.findViewById(R.id.activity_persondata_sex_women_ll).performClick();
		// Choosing a sex shows a notice; its positive button accepts the choice.
		Dialog notice = ShadowDialog.getLatestDialog();
		notice.findViewById(R.id.d_dialog_positive).performClick();
		data.findViewById(R.id.rightlayout).performClick();
		// Saving waits on a server reply, so the test waits until the data screen has started its
		// next activity.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(data).peekNextStartedActivity() != null;
			}
		});
		next(data, MainActivity.class);
		assertEquals("小美", user.get("nickname"));
		// The stored sex value for the women option is 2.
		assertEquals(2, user.get("sex"));
		assertEquals(1, user.get("perfect_info"));
		assertTrue(((String) user.get("userface")).contains("photo/"));

		// 下次启动：保存的用户直接进入主界面
		GoddessPlanApplication app = GoddessPlanApplication.getApplication();
		// Clearing the in-memory user and running onCreate again makes the application load the
		// user from what it saved, so the nickname check proves the data persisted.
		app.setUserInformation(null);
		app.onCreate();
		assertEquals("小美", app.getUserInformation().getNickname());
		LoginActivity again = startApp();
		// With a saved user the login screen finishes at once and its only started activity is the
		// main screen.
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
