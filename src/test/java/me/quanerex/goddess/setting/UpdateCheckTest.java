/*
 * Runs the app's update check against a stub server, where Api.appVersion and Api.appForce choose
 * the version it reports and whether the update is forced. The @After method sets them back to 1
 * and 0 for later tests. waitForDialog looks for an update dialog shown after a given count;
 * laterOn presses its cancel button. checkAgain zeroes the check timestamp and opens settings so
 * that a new check runs. assertInstalled waits for the install intent and compares the file it
 * points to with the stub's APK bytes. The tests follow the badges, the later choice and its
 * three-day wait, the download in SoftwareService, and a forced update.
 */
package me.quanerex.goddess.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.download.UtilPreferences;
import me.quanerex.goddess.push.SoftwareService;
import me.quanerex.goddess.view.dialog.UpGgradedialog;
import stubserver.Api;
import stubserver.SettingApi;
import stubserver.StubServer;

/** A newer version from the update check: the badges, the optional and the forced update. */
public class UpdateCheckTest extends AppTestCase {

	@After
	public void resetVersion() {
		Api.appVersion = 1;
		Api.appForce = 0;
	}

	@Test
	public void aNewerVersionShowsBadgesAndItsUpdateDownloadsInTheService() throws Exception {
		// Set before login so that the check run at login already sees version 2.
		Api.appVersion = 2;
		MainActivity main = login("13812000021");
		// 登录时的检查已显示更新对话框
		laterOn(waitForDialog(0));

		// The tab must show the badge; tapping otherlayout hides it on the main screen, while
		// MoreActivity keeps its own badge until updateversion is tapped.
		main.findViewById(R.id.main_tab_center).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.updatetag).getVisibility());
		main.findViewById(R.id.otherlayout).performClick();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.updatetag).getVisibility());
		MoreActivity more = next(main, MoreActivity.class);
		assertEquals(View.VISIBLE, more.findViewById(R.id.updatetag).getVisibility());
		// Counted before the click so that only dialogs opened by this click are considered, not
		// those left over from login.
		int shown = ShadowDialog.getShownDialogs().size();
		more.findViewById(R.id.updateversion).performClick();
		assertEquals(View.INVISIBLE, more.findViewById(R.id.updatetag).getVisibility());
		// 手动检查不管"以后再说"
		laterOn(waitForDialog(shown));
		more.finish();
		// A settings screen opened afresh must not show the badge again.
		assertEquals(View.INVISIBLE, MoreActivityTest.openSettings(main).findViewById(R.id.updatetag).getVisibility());

		// 下一次自动检查：三天之内不显示，三天后显示
		SharedPreferences prefs = main.getSharedPreferences(UtilPreferences.NAME, Activity.MODE_PRIVATE);
		shown = ShadowDialog.getShownDialogs().size();
		// A check run straight after choosing later must show no dialog; one run after moving
		// UPDATE_LATER_TIMESTAMP back 3 × 86400000 = 259200000 ms must show it.
		checkAgain(main, prefs);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		prefs.edit().putLong(UtilPreferences.UPDATE_LATER_TIMESTAMP, System.currentTimeMillis() - 3 * 86400000L).commit();
		checkAgain(main, prefs);
		waitForDialog(shown).findViewById(R.id.upgradesure).performClick();

		Intent service;
		// Skips other queued service starts until the one for SoftwareService.
		do {
			service = shadowOf(main).getNextStartedService();
		} while (!SoftwareService.class.getName().equals(service.getComponent().getClassName()));
		assertEquals(StubServer.DOMAIN + "/file/goddess.apk", service.getStringExtra("url"));
		// The service is started by hand, as Android would, so that it downloads from the url
		// extra.
		Robolectric.buildService(SoftwareService.class, service).create().startCommand(0, 1);
		assertInstalled(main);
	}

	@Test
	public void aForcedUpdateCannotBeCancelledAndDownloadsTheFile() throws Exception {
		// Reports external storage as mounted before the forced download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MoreActivity more = MoreActivityTest.openSettings(login("13812000022"));
		// Set after login, so only the manual check sees version 3 and the force flag.
		Api.appVersion = 3;
		Api.appForce = 1;
		int shown = ShadowDialog.getShownDialogs().size();
		more.findViewById(R.id.updateversion).performClick();
		UpGgradedialog dialog = waitForDialog(shown);
		// The dialog shows the stub's version name, not the version number.
		assertEquals("1.2", text(dialog.getWindow().getDecorView(), R.id.upgradeversion));
		// A forced dialog hides its cancel button and stays open after back is pressed.
		assertEquals(View.GONE, dialog.findViewById(R.id.upgradecancle).getVisibility());
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.upgradesure).performClick();
		assertInstalled(more);
		// Once the installer has the file, the forced update must have killed the app's own
		// process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** Waits for an update dialog among those shown after the first ones. */
	private static UpGgradedialog waitForDialog(final int shownBefore) throws Exception {
		// A one-element array lets the anonymous Callable pass the dialog back, since it can only
		// capture final locals.
		final Dialog[] found = new Dialog[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<Dialog> shown = ShadowDialog.getShownDialogs();
				// Looks only from shownBefore on, and keeps the last dialog that is still showing.
				for (int i = shownBefore; i < shown.size(); i++) {
					if (shown.get(i) instanceof UpGgradedialog && shown.get(i).isShowing()) {
						found[0] = shown.get(i);
					}
				}
				return found[0] != null;
			}
		});
		return (UpGgradedialog) found[0];
	}

	private static void laterOn(UpGgradedialog dialog) {
		dialog.findViewById(R.id.upgradecancle).performClick();
		assertFalse(dialog.isShowing());
	}

	/** Lets the check interval pass and opens a screen, whose start checks again. */
	private static void checkAgain(MainActivity main, final SharedPreferences prefs) throws Exception {
		// A zero timestamp makes the check interval appear to have passed; the check writes a new
		// timestamp, and the wait treats that as the sign it finished.
		prefs.edit().putLong(UtilPreferences.TIMESTAMP, 0).commit();
		MoreActivityTest.openSettings(main);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return prefs.getLong(UtilPreferences.TIMESTAMP, 0) > 0;
			}
		});
	}

	/** Waits for the downloaded APK to be handed to the installer. */
	private static void assertInstalled(Activity activity) throws Exception {
		final ShadowActivity shadow = shadowOf(activity);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadow.peekNextStartedActivity();
				// Waits for an activity start carrying the APK MIME type.
				return next != null && "application/vnd.android.package-archive".equals(next.getType());
			}
		});
		Intent install = shadow.getNextStartedActivity();
		// The APK must be handed over through a content URI, and its bytes must equal the stub's
		// file.
		assertEquals("content", install.getData().getScheme());
		InputStream apk = activity.getContentResolver().openInputStream(install.getData());
		assertArrayEquals(SettingApi.apk(), apk.readAllBytes());
		apk.close();
	}
}
