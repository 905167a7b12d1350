package me.quanerex.goddess;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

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

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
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
}
