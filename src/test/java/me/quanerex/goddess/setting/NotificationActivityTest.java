/*
 * Drives the notification settings screen through one logged-in user and checks where each choice
 * ends up. The two server-kept switches are checked against the stub server's Store and
 * SettingApi. Voice, vibrate and quiet time are changed and then checked only after the app is
 * restarted. openNotification reaches the screen through the settings page, and assertState reads
 * which drawable an ImageView shows.
 */
package me.quanerex.goddess.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import stubserver.SettingApi;
import stubserver.Store;

/** The notification settings: the two switches kept by the server, the others kept on the phone. */
public class NotificationActivityTest extends AppTestCase {

	@Test
	public void switchesReachTheServerAndTheOthersOutliveARestart() throws Exception {
		final NotificationActivity n = openNotification(login("13812000011"));
		// Store.phones maps the login phone to the user id that keys both Store.users and
		// SettingApi.pushStates below.
		final int uid = Store.phones.get("13812000011");
		// A new user starts with the message switch on; the drawable name onsate is used as the
		// code has it.
		assertState(n, R.id.notifimg_imageview, R.drawable.onsate);

		// 新消息通知存在服务器
		n.findViewById(R.id.notifimg_imageview).performClick();
		// The click goes to the server asynchronously, so the test waits for the "设置成功" toast
		// before reading Store.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("设置成功");
			}
		});
		// The server stores the switch as the integer 0 once it is turned off.
		assertEquals(0, Store.users.get(uid).get("user_switch"));
		assertState(n, R.id.notifimg_imageview, R.drawable.offstate);

		// 通知：关掉时其余的设置藏起来，再打开时出现
		n.findViewById(R.id.notification).performClick();
		// The hidden detail layout is the sign that the push request has been handled.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return n.findViewById(R.id.detaillayout).getVisibility() == View.GONE;
			}
		});
		assertEquals("push_close", SettingApi.pushStates.get(uid));
		assertState(n, R.id.notifimg, R.drawable.offstate);
		n.findViewById(R.id.notification).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return n.findViewById(R.id.detaillayout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("push_open", SettingApi.pushStates.get(uid));
		assertState(n, R.id.notifimg, R.drawable.onsate);

		// These two clicks are not asserted here; the restart below proves they were kept.
		n.findViewById(R.id.voice).performClick();
		n.findViewById(R.id.vibrate).performClick();
		n.findViewById(R.id.quiet_time_layout).performClick();
		// The intent the notification screen started is replayed into a real QuietTimeActivity,
		// and setup takes it to resumed.
		ActivityController<QuietTimeActivity> quiet = Robolectric.buildActivity(QuietTimeActivity.class,
				shadowOf(n).getNextStartedActivity()).setup();
		QuietTimeActivity q = quiet.get();
		assertEquals(View.GONE, q.findViewById(R.id.timepicker_layout).getVisibility());
		q.findViewById(R.id.quiet_time_checkbox).performClick();
		assertEquals(View.VISIBLE, q.findViewById(R.id.timepicker_layout).getVisibility());
		// One step up on the start picker and one step down on the end picker must give the text
		// checked next.
		q.findViewById(R.id.from_numberpicker).findViewById(R.id.number_picker_increment).performClick();
		q.findViewById(R.id.to_numberpicker).findViewById(R.id.number_picker_decrement).performClick();
		assertEquals("23:00 ~ 07:00", text(q.getWindow().getDecorView(), R.id.quiet_time_textview));
		// Takes the quiet-time screen through pause, stop and destroy before the restart.
		quiet.pause().stop().destroy();

		// 重新启动应用
		GoddessPlanApplication app = GoddessPlanApplication.getApplication();
		// Clearing the in-memory user and rerunning onCreate means the states asserted on the new
		// screen cannot come from the first screen's memory.
		app.setUserInformation(null);
		app.onCreate();
		NotificationActivity again = openNotification(next(startApp(), MainActivity.class));
		assertState(again, R.id.voiceimg, R.drawable.offstate);
		assertState(again, R.id.vibrateimg, R.drawable.offstate);
		assertState(again, R.id.notifimg, R.drawable.onsate);
		assertState(again, R.id.notifimg_imageview, R.drawable.offstate);
		assertEquals("23:00 ~ 07:00", text(again.getWindow().getDecorView(), R.id.quiet_time_textview));
	}

	private static NotificationActivity openNotification(MainActivity main) throws Exception {
		MoreActivity more = MoreActivityTest.openSettings(main);
		more.findViewById(R.id.notificationlayout).performClick();
		return next(more, NotificationActivity.class);
	}

	/**
	 * Works only when the ImageView's drawable was made from a resource, since the shadow reports
	 * the resource id it was created from.
	 */
	private static void assertState(Activity activity, int id, int drawable) {
		ImageView image = (ImageView) activity.findViewById(id);
		assertEquals(drawable, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
