package me.quanerex.goddess;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.quanerex.goddess.base.LoginActivity;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.base.MobileLoginActivity;
import me.quanerex.goddess.download.UtilPreferences;
import me.quanerex.goddess.net.http.KXShowRestClient;
import stubserver.Store;
import stubserver.StubServer;

/**
 * Base of the tests: the stand-in server on loopback, and waiting on the main looper for what
 * the app does on other threads (HTTP answers, the chat socket).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	/**
	 * Each test is a new start of the app; the HTTP client is a static of the process, so a
	 * new one is made, as a new process would have (cancelled requests of earlier tests don't
	 * hold its connections).
	 */
	@Before
	public void newHttpClient() {
		KXShowRestClient.client = new AsyncHttpClient();
	}

	/** Runs the main looper until the condition holds, for at most a minute. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	public static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Starts the app at LoginActivity, as Android does, and waits while a user would look at it:
	 * until the update check has given the chat host, which a login needs to connect.
	 */
	public static LoginActivity startApp() throws Exception {
		LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UtilPreferences.getInstance().getSysChatHost().length() > 0;
			}
		});
		return start;
	}

	/** The screen that an activity started last, built and shown. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The media players made from now on, which fail, as a device does, on a call in a wrong state. */
	public static List<ShadowMediaPlayer> strictPlayers() {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
				players.add(shadow);
			}
		});
		return players;
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Logs a user in through the app's own screens (the user is made on the stand-in server
	 * first, with its personal data filled in) and returns the main screen it opens.
	 */
	public static MainActivity login(String phone) throws Exception {
		if (!Store.phones.containsKey(phone)) {
			Store.newUser(phone, "123456", "用户" + phone.substring(7));
		}
		LoginActivity start = startApp();
		start.findViewById(R.id.login_btn).performClick();
		final MobileLoginActivity login = next(start, MobileLoginActivity.class);
		type(login, R.id.mobile_login_phone_et, phone);
		type(login, R.id.mobile_login_password_et, "123456");
		login.findViewById(R.id.mobile_login_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		return next(login, MainActivity.class);
	}
}
